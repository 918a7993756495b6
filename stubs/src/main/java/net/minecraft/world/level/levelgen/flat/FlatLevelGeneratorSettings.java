/* Stand-in for Minecraft's FlatLevelGeneratorSettings (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.flat;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/** The layers of a flat world, from the bottom up, one block state per block of height. */
public class FlatLevelGeneratorSettings {
    private final List<BlockState> layers;

    public FlatLevelGeneratorSettings(List<BlockState> layers) {
        this.layers = List.copyOf(layers);
    }

    public List<BlockState> m_161917_() {
        return layers;
    }
}
