/* Stand-in for Minecraft's FlatLevelSource (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;

/** A flat world: the same layers in every column from the bottom of the world up. */
public class FlatLevelSource extends ChunkGenerator {
    private final FlatLevelGeneratorSettings settings;

    public FlatLevelSource(FlatLevelGeneratorSettings settings, BiomeSource biomeSource) {
        super(biomeSource);
        this.settings = settings;
    }

    public FlatLevelGeneratorSettings m_64191_() {
        return settings;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor heights, RandomState random) {
        return new NoiseColumn(heights.m_141937_(), settings.m_161917_().toArray(new BlockState[0]));
    }
}
