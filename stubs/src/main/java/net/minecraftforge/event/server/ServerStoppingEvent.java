/* Stand-in for Forge's ServerStoppingEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.server;

public class ServerStoppingEvent {
}
