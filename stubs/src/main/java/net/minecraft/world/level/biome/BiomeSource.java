/* Stand-in for Minecraft's BiomeSource (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

/** Gives the biome at each place (in quarter-block steps). */
public abstract class BiomeSource {
    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected abstract Codec<? extends BiomeSource> m_5820_();

    protected abstract Stream<Holder<Biome>> m_274359_();

    public Set<Holder<Biome>> m_207840_() {
        if (possibleBiomes == null) possibleBiomes = m_274359_().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
