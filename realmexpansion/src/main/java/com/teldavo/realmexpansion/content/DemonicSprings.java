/*
 * Places a small pool of demonic liquid on the nearest surface as a world-gen feature, walled in
 * hardened spirit obsidian, and registers that feature through a deferred register. The place
 * method finds a surface from the feature origin and rolls the grade from the configured bounds
 * with DemonicRules.springGrade. DemonicRules then lays out the liquid cells and their surrounding
 * shell as offsets. Every cell and shell position is checked before any block is set, so a spring
 * is placed whole or not at all.
 */
package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A world-gen feature placing springs of demonic liquid walled in hardened spirit obsidian.
 */
public final class DemonicSprings {

    private DemonicSprings() {
    }

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "teldavo_realm_expansion");

    public static final RegistryObject<Feature<Config>> SPRING = FEATURES.register(
            "demonic_spring",
            () -> new Spring(Config.CODEC));

    /** How many blocks to search for a surface. */
    private static final int SEARCH = 24;

    /**
     * @param minGrade the lowest grade ordinal a spring may have
     * @param maxGrade the highest
     */
    public record Config(int minGrade, int maxGrade) implements FeatureConfiguration {

        /**
         * Both bounds must lie in 0 to 6 or decoding fails. A minimum above the maximum is
         * accepted, since springGrade starts from the smaller bound and climbs to the larger.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i
                .group(
                        Codec.intRange(0, 6).fieldOf("min_grade").forGetter(Config::minGrade),
                        Codec.intRange(0, 6).fieldOf("max_grade").forGetter(Config::maxGrade))
                .apply(i, Config::new));
    }

    static final class Spring extends Feature<Config> {

        Spring(Codec<Config> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<Config> context) {
            // With natural springs switched off, the feature places nothing and reports failure.
            if (!WaterNumbers.demonicNaturalSprings) {
                return false;
            }

            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();

            // The surface is the solid block itself, so the top liquid layer replaces that block
            // and the lower layer sits one block beneath it.
            BlockPos surface = findSurface(level, context.m_159777_());
            if (surface == null) {
                return false;
            }

            Config config = context.m_159778_();
            /* from the lowest grade, a one-in-three chance to go up each further grade */
            int ordinal = DemonicRules.springGrade(
                    config.minGrade(),
                    config.maxGrade(),
                    () -> random.m_188503_(3) == 0);
            // Clamped so that an ordinal past the last grade picks the last grade instead of
            // throwing. With bounds 0 and 2 the roll gives 0, or 1 with odds one in three, or 2
            // with odds one in nine.
            WaterGrade grade = WaterGrade.values()[Math.min(ordinal, WaterGrade.values().length - 1)];

            int reach = 1 + random.m_188503_(2); // radius one or two
            // With radius 1 this yields nine cells at the surface (dx²+dz² up to 2.25, a 3 by 3
            // square) and one cell beneath the centre (up to 0.25).
            List<int[]> cells = DemonicRules.springCells(reach);

            // Any cell that is outside the build height, unbreakable or holding a block entity
            // cancels the whole spring before a single block is set.
            for (int[] c : cells) {
                if (!fits(level, surface.m_7918_(c[0], c[1], c[2]))) {
                    return false;
                }
            }

            // The shell gets the same check; its offsets are packed longs, so each is unpacked
            // back to dx, dy, dz first.
            Set<Long> shell = DemonicRules.springShell(cells);
            for (long packed : shell) {
                int[] o = DemonicRules.unpack(packed);
                if (!fits(level, surface.m_7918_(o[0], o[1], o[2]))) {
                    return false;
                }
            }

            BlockState liquid =
                    DemonicLiquid.set(grade).block().get().m_49966_();
            BlockState wall = HardenedSpiritObsidian.BLOCK.get().m_49966_();

            /* the walls first, then the liquid */
            for (long packed : shell) {
                int[] o = DemonicRules.unpack(packed);
                // Flag 2 sends the change to clients without notifying neighbouring blocks.
                level.m_7731_(surface.m_7918_(o[0], o[1], o[2]), wall, 2);
            }

            for (int[] c : cells) {
                BlockPos at = surface.m_7918_(c[0], c[1], c[2]);
                level.m_7731_(at, liquid, 2);
                /* cap the surface layer wherever something already stands above it */
                if (c[1] == 0) {
                    BlockPos above = at.m_7494_();
                    // Only top-layer cells are capped, and only where the block above is not air;
                    // cells open to the sky stay uncovered.
                    if (!level.m_8055_(above).m_60795_()) {
                        level.m_7731_(above, wall, 2);
                    }
                }
            }

            return true;
        }

        /**
         * The nearest solid block with air above it: searched upwards from a solid start,
         * downwards otherwise, or null.
         */
        private static BlockPos findSurface(WorldGenLevel level, BlockPos from) {
            BlockPos.MutableBlockPos at = from.m_122032_();
            // A solid start means the origin is buried, so the search climbs; otherwise it
            // descends to find ground.
            boolean upwards = level.m_8055_(at).m_280296_();

            // At most SEARCH (24) positions are tried. Leaving the build height or running out of
            // tries gives null, and the feature then fails.
            for (int i = 0; i < SEARCH; i++) {
                if (level.m_151570_(at)) {
                    return null;
                }
                BlockState here = level.m_8055_(at);
                BlockState above = level.m_8055_(at.m_7494_());
                if (here.m_280296_() && above.m_60795_()) {
                    // An immutable copy is returned because the mutable position is moved on every
                    // step.
                    return at.m_7949_();
                }
                at.m_122184_(0, upwards ? 1 : -1, 0);
            }
            return null;
        }

        /** Inside the build height, breakable, and without a block entity. */
        private static boolean fits(WorldGenLevel level, BlockPos pos) {
            if (level.m_151570_(pos)) {
                return false;
            }
            BlockState state = level.m_8055_(pos);
            // A negative destroy speed marks a block that cannot be broken.
            if (state.m_60800_(level, pos) < 0) {
                return false;
            }
            return !state.m_155947_();
        }
    }

    /**
     * Attaches the feature register to the mod event bus; SPRING can only be resolved after that
     * registration has run.
     */
    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
