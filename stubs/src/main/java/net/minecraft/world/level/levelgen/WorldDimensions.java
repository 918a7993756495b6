/* Stand-in for Minecraft's WorldDimensions (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.PrimaryLevelData;

/** The dimensions a world is made with. */
public record WorldDimensions(Registry<LevelStem> f_243948_) {
    /**
     * The complete set: this world's own stems, then every stem from the data packs that it does not already
     * name, in their order.
     */
    public Complete bake(Registry<LevelStem> fromPacks) {
        MappedRegistry<LevelStem> all = new MappedRegistry<>(Registries.f_256862_, f_243948_.m_203658_());
        Set<ResourceKey<LevelStem>> named = new HashSet<>();
        for (LevelStem stem : f_243948_) {
            ResourceKey<LevelStem> key = f_243948_.m_7854_(stem).orElse(null);
            if (key != null && named.add(key)) all.m_255290_(key, stem, f_243948_.m_6228_(stem));
        }
        for (LevelStem stem : fromPacks) {
            ResourceKey<LevelStem> key = fromPacks.m_7854_(stem).orElse(null);
            if (key != null && named.add(key)) all.m_255290_(key, stem, fromPacks.m_6228_(stem));
        }
        return new Complete(all.m_203521_(), PrimaryLevelData.SpecialWorldProperty.NONE);
    }

    public record Complete(Registry<LevelStem> f_244049_, PrimaryLevelData.SpecialWorldProperty f_244634_) {
    }
}
