/* Stand-in for Forge's Tags (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.biome.Biome;

/** Forge's shared tag names (the "forge" namespace); what they hold comes from data. */
public class Tags {
    /**
     * Forge's own Tags.Blocks and Tags.Biomes hold many more tag keys than the few this stub
     * defines.
     */
    public static class Blocks {
        public static final TagKey<net.minecraft.world.level.block.Block> GLASS = tag("glass");
        public static final TagKey<net.minecraft.world.level.block.Block> GLASS_PANES = tag("glass_panes");

        private static TagKey<net.minecraft.world.level.block.Block> tag(String name) {
            return TagKey.m_203882_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "block")), new ResourceLocation("forge", name));
        }
    }

    public static class EntityTypes {
        public static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("forge", "bosses"));
    }

    public static class Biomes {
        public static final TagKey<Biome> IS_SWAMP = tag("is_swamp");
        public static final TagKey<Biome> IS_CONIFEROUS = tag("is_coniferous");
        public static final TagKey<Biome> IS_DESERT = tag("is_desert");
        public static final TagKey<Biome> IS_PEAK = tag("is_peak");
        public static final TagKey<Biome> IS_SLOPE = tag("is_slope");
        public static final TagKey<Biome> IS_SNOWY = tag("is_snowy");
        public static final TagKey<Biome> IS_MUSHROOM = tag("is_mushroom");

        private static TagKey<Biome> tag(String name) {
            return TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("forge", name));
        }
    }
}
