/* Stand-in for Minecraft's Pack (plain stand-in written from the mod's callers). */
package net.minecraft.server.packs.repository;

public class Pack {
    public static class Position {
    }
}
