/* Stand-in for Forge's AddReloadListenerEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class AddReloadListenerEvent {
}
