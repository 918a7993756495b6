/* Stand-in for Minecraft's GrassColor (plain stand-in written from the mod's callers). */
package net.minecraft.world.level;

public final class GrassColor {
    private GrassColor() {
    }

    /** The grass colour used where no biome tints it. */
    public static int m_276205_() {
        return 0x48B518;
    }
}
