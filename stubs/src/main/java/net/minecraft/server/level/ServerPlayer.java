/* Stand-in for Minecraft's ServerPlayer (plain stand-in written from the mod's callers). */
package net.minecraft.server.level;

public class ServerPlayer {
}
