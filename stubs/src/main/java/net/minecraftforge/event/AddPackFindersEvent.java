/* Stand-in for Forge's AddPackFindersEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class AddPackFindersEvent {
}
