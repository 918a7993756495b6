/* Stand-in for Forge's ServerStartedEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
