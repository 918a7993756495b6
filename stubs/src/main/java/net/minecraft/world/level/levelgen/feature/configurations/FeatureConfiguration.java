/* Stand-in for Minecraft's FeatureConfiguration (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.feature.configurations;

/** The settings a feature is placed with. */
public interface FeatureConfiguration {
}
