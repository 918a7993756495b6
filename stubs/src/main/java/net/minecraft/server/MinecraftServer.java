/* Stand-in for Minecraft's MinecraftServer (plain stand-in written from the mod's callers). */
package net.minecraft.server;

public class MinecraftServer {
}
