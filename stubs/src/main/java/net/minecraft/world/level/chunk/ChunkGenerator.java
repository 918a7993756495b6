/* Stand-in for Minecraft's ChunkGenerator (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;

/** What a world's chunks are made from; no terrain is generated here, so a generator's columns are air. */
public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.f_62137_ = biomeSource;
    }

    public BiomeSource m_62218_() {
        return f_62137_;
    }

    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        return new NoiseColumn(heights.m_141937_(), new BlockState[0]);
    }
}
