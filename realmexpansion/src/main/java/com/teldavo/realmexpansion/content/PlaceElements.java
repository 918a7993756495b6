package com.teldavo.realmexpansion.content;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.common.Tags;

public final class PlaceElements {

    private PlaceElements() {
    }

    /**
     * The kinds of terrain a block's biome can be tagged with.
     */
    public enum Kind {
        OCEAN, RIVER, BEACH, SWAMP, JUNGLE, FOREST, SAVANNA, BADLANDS, DESERT, MOUNTAIN, SNOWY, MUSHROOM, NETHER, END
    }

    /**
     * A place read from a block and its biome: whether it is submerged, whether lava
     * is near, its height against sea level, the biome's warmth and rain, and the
     * biome's kinds.
     */
    public record Place(boolean underwater, boolean lavaNear, int y, int seaLevel,
                        float temperature, boolean rain, Set<Kind> kinds) {
    }

    /**
     * The elements of a place, by its surroundings alone.
     */
    public static final class Rules {

        private Rules() {
        }

        /** Within this many blocks, lava makes the fire element. */
        public static final int LAVA_REACH = 3;
        /** At least this far above the sea, a place is metal. */
        public static final int HIGH_ABOVE_SEA = 50;
        /** At or above this temperature, dry land is earth and fire. */
        public static final float HOT = 1.0f;
        /** Below this temperature, land is water and metal. */
        public static final float COLD = 0.15f;

        private static final SpiritualLand.Element METAL = SpiritualLand.Element.METAL;
        private static final SpiritualLand.Element WOOD = SpiritualLand.Element.WOOD;
        private static final SpiritualLand.Element WATER = SpiritualLand.Element.WATER;
        private static final SpiritualLand.Element FIRE = SpiritualLand.Element.FIRE;
        private static final SpiritualLand.Element EARTH = SpiritualLand.Element.EARTH;

        /**
         * The candidate elements of a place, the first matching rule winning.
         */
        public static List<SpiritualLand.Element> of(Place place) {
            Set<Kind> kinds = place.kinds();
            if (place.underwater()) {
                /* Submergence outranks every other reading. */
                return List.of(WATER);
            }
            if (place.lavaNear()) {
                return List.of(FIRE);
            }
            if (kinds.contains(Kind.NETHER)) {
                return List.of(FIRE, EARTH);
            }
            if (kinds.contains(Kind.END)) {
                return List.of(METAL, EARTH);
            }
            if (place.y() >= place.seaLevel() + HIGH_ABOVE_SEA) {
                return List.of(METAL);
            }
            if (kinds.contains(Kind.MOUNTAIN)) {
                return List.of(METAL, EARTH);
            }
            if (kinds.contains(Kind.OCEAN) || kinds.contains(Kind.RIVER) || kinds.contains(Kind.BEACH)) {
                return List.of(WATER);
            }
            if (kinds.contains(Kind.SWAMP)) {
                return List.of(WATER, WOOD);
            }
            if (kinds.contains(Kind.DESERT) || kinds.contains(Kind.BADLANDS) || kinds.contains(Kind.SAVANNA)
                    || (place.temperature() >= HOT && !place.rain())) {
                return List.of(EARTH, FIRE);
            }
            if (kinds.contains(Kind.JUNGLE)) {
                return List.of(WOOD, WATER);
            }
            if (kinds.contains(Kind.SNOWY) || place.temperature() < COLD) {
                return List.of(WATER, METAL);
            }
            if (kinds.contains(Kind.MUSHROOM)) {
                return List.of(EARTH, WOOD);
            }
            if (kinds.contains(Kind.FOREST)) {
                return List.of(WOOD);
            }
            return List.of(WOOD, EARTH);
        }

        /**
         * One element among several, per column: the column's hash modulo the count.
         * With no candidates, the column's own element.
         */
        public static SpiritualLand.Element pick(List<SpiritualLand.Element> elements, int x, int z) {
            if (elements == null || elements.isEmpty()) {
                return SpiritualLand.Element.of(x, z);
            }
            return elements.get(Math.floorMod(SpiritualLand.Element.hash(x, z), elements.size()));
        }
    }

    /**
     * The element at a block, read from its surroundings when enabled, otherwise
     * from its column alone.
     */
    public static SpiritualLand.Element at(ServerLevel level, BlockPos pos) {
        if (!WaterNumbers.elementsByPlace) {
            return SpiritualLand.Element.of(pos.m_123341_(), pos.m_123343_());
        }
        try {
            return Rules.pick(Rules.of(placeOf(level, pos)), pos.m_123341_(), pos.m_123343_());
        } catch (RuntimeException unreadable) {
            return SpiritualLand.Element.of(pos.m_123341_(), pos.m_123343_());
        }
    }

    /**
     * Read the block, its surroundings and its biome's tags into a place.
     */
    static Place placeOf(ServerLevel level, BlockPos pos) {
        Holder<Biome> biome = level.m_204166_(pos);
        Set<Kind> kinds = EnumSet.noneOf(Kind.class);
        if (biome.m_203656_(BiomeTags.f_207603_) || biome.m_203656_(BiomeTags.f_207602_)) {
            kinds.add(Kind.OCEAN);
        }
        if (biome.m_203656_(BiomeTags.f_207605_)) {
            kinds.add(Kind.RIVER);
        }
        if (biome.m_203656_(BiomeTags.f_207604_)) {
            kinds.add(Kind.BEACH);
        }
        if (biome.m_203656_(Tags.Biomes.IS_SWAMP)) {
            kinds.add(Kind.SWAMP);
        }
        if (biome.m_203656_(BiomeTags.f_207610_)) {
            kinds.add(Kind.JUNGLE);
        }
        if (biome.m_203656_(BiomeTags.f_207611_) || biome.m_203656_(BiomeTags.f_207609_)
                || biome.m_203656_(Tags.Biomes.IS_CONIFEROUS)) {
            kinds.add(Kind.FOREST);
        }
        if (biome.m_203656_(BiomeTags.f_215816_)) {
            kinds.add(Kind.SAVANNA);
        }
        if (biome.m_203656_(BiomeTags.f_207607_)) {
            kinds.add(Kind.BADLANDS);
        }
        if (biome.m_203656_(Tags.Biomes.IS_DESERT)) {
            kinds.add(Kind.DESERT);
        }
        if (biome.m_203656_(BiomeTags.f_207606_) || biome.m_203656_(Tags.Biomes.IS_PEAK)
                || biome.m_203656_(Tags.Biomes.IS_SLOPE)) {
            kinds.add(Kind.MOUNTAIN);
        }
        if (biome.m_203656_(Tags.Biomes.IS_SNOWY)) {
            kinds.add(Kind.SNOWY);
        }
        if (biome.m_203656_(Tags.Biomes.IS_MUSHROOM)) {
            kinds.add(Kind.MUSHROOM);
        }
        if (biome.m_203656_(BiomeTags.f_207612_)) {
            kinds.add(Kind.NETHER);
        }
        if (biome.m_203656_(BiomeTags.f_215818_)) {
            kinds.add(Kind.END);
        }
        return new Place(level.m_6425_(pos).m_205070_(FluidTags.f_13131_), lavaNear(level, pos),
                pos.m_123342_(), level.m_5736_(), biome.m_203334_().m_47554_(),
                biome.m_203334_().m_264473_(), kinds);
    }

    /**
     * Lava within reach, the loop scanning the loaded blocks only; an unloaded cell
     * is none.
     */
    static boolean lavaNear(ServerLevel level, BlockPos pos) {
        int reach = Rules.LAVA_REACH;
        BlockPos.MutableBlockPos probe = new BlockPos.MutableBlockPos();
        for (int dy = -reach; dy <= reach; dy++) {
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    probe.m_122178_(pos.m_123341_() + dx, pos.m_123342_() + dy, pos.m_123343_() + dz);
                    if (level.m_46749_(probe) && level.m_6425_(probe).m_205070_(FluidTags.f_13132_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
