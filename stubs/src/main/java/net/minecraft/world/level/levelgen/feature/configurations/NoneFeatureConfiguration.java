/* Stand-in for Minecraft's NoneFeatureConfiguration (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.feature.configurations;

public class NoneFeatureConfiguration {
}
