/* Stand-in for Minecraft's SectionPos (plain stand-in written from the mod's callers). */
package net.minecraft.core;

public class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord: the 16-block section a block coordinate lies in */
    public static int m_123171_(int block) {
        return block >> 4;
    }
}
