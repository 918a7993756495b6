/* Stand-in for Forge's RegisterCommandsEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
