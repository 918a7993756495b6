/* Stand-in for Minecraft's BiomeColors (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.GrassColor;

/** Biome tints; the stand-in has no biome blending, so grass takes the default grass colour. */
public class BiomeColors {
    public static int m_108793_(BlockAndTintGetter level, BlockPos pos) {
        return GrassColor.m_276205_();
    }
}
