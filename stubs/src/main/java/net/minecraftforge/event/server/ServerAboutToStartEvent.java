/* Stand-in for Forge's ServerAboutToStartEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.server;

public class ServerAboutToStartEvent {
}
