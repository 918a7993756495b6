/* Stand-in for Forge's ServerStartingEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.server;

public class ServerStartingEvent {
}
