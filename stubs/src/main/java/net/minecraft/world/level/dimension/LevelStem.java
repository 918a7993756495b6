/* Stand-in for Minecraft's LevelStem (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** A dimension as data: its type and its generator. */
public record LevelStem(Holder<DimensionType> f_63975_, ChunkGenerator f_63976_) {
}
