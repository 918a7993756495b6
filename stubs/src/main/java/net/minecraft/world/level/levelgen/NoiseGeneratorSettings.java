/* Stand-in for Minecraft's NoiseGeneratorSettings (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

public class NoiseGeneratorSettings {
}
