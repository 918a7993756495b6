/* Stand-in for Minecraft's QuartPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {
    }

    /** toBlock: the first block coordinate of a 4-block quart */
    public static int m_175402_(int quart) {
        return quart << 2;
    }
}
