/* Stand-in for Minecraft's Feature (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;

import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;

/** Something placed into a world at a point, such as a tree or a ruin. */
public abstract class Feature<FC extends FeatureConfiguration> {
    private final Codec<FC> configuredCodec;

    public Feature(Codec<FC> codec) {
        this.configuredCodec = codec;
    }

    /** The codec a configured feature's "config" is read with, as the game reads configured features. */
    public Codec<FC> configCodec() {
        return configuredCodec;
    }

    public abstract boolean m_142674_(FeaturePlaceContext<FC> context);

}
