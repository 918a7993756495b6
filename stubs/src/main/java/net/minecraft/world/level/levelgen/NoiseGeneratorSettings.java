/* Stand-in for Minecraft's NoiseGeneratorSettings (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** A noise generator's settings: its stone, its sea's fluid and the sea level. */
public record NoiseGeneratorSettings(BlockState f_64440_, BlockState f_64441_, int f_64444_) {
}
