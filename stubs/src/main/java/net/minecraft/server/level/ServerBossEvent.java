/* Stand-in for Minecraft's ServerBossEvent (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

public class ServerBossEvent {
}
