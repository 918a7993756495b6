package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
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
 * A world-gen feature for pools on spirit grass: a bowl of spiritual water walled in by
 * spirit obsidian, with the ground in a ring around it turned to spirit land of the
 * same grade. The pool is only placed if every rim and bowl cell fits.
 */
public final class SkyPools {

    private SkyPools() {}

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "teldavo_realm_expansion");

    public static final RegistryObject<Feature<Config>> POOL =
            FEATURES.register("sky_pool", () -> new Pool(Config.CODEC));

    /** How many blocks the surface search walks before giving up. */
    private static final int SEARCH = 24;

    /** Pure rules, with no world access. */
    public static final class Rules {

        /** Smallest surface a pool is meant to have. */
        public static final int LEAST_SURFACE = 9;

        /** The grass only reaches this far back past the bowl's radius. */
        public static final int TURNED_RING = 2;

        private Rules() {}

        /** The grade for an ordinal, clamped to the known grades. */
        public static WaterGrade grade(int ordinal) {
            WaterGrade[] all = WaterGrade.values();
            return all[Math.max(0, Math.min(ordinal, all.length - 1))];
        }

        /** Radii are at least 1. */
        public static int radius(int asked) {
            return Math.max(1, asked);
        }

        /** The water cells: {@link DemonicRules#springCells}. */
        public static List<int[]> bowl(int radius) {
            return DemonicRules.springCells(radius(radius));
        }

        /** The rim: {@link DemonicRules#springShell}. */
        public static Set<Long> basin(List<int[]> bowl) {
            return DemonicRules.springShell(bowl);
        }

        /** The surface proper: how many cells lie on the top layer. */
        public static int surface(List<int[]> bowl) {
            int n = 0;
            for (int[] c : bowl) {
                if (c[1] == 0) n++;
            }
            return n;
        }

        /**
         * The ring that turns to grass: top-layer cells within {@link #TURNED_RING} past
         * the radius that are neither water nor rim.
         */
        public static List<int[]> turned(int radius) {
            int r = radius(radius);
            List<int[]> bowl = bowl(r);
            Set<Long> taken = new HashSet<>(basin(bowl));
            for (int[] c : bowl) taken.add(DemonicRules.pack(c[0], c[1], c[2]));
            double reach = (r + TURNED_RING) + 0.5;
            List<int[]> out = new ArrayList<>();
            int span = r + TURNED_RING;
            for (int dx = -span; dx <= span; dx++) {
                for (int dz = -span; dz <= span; dz++) {
                    if (dx * dx + dz * dz > reach * reach) continue;
                    if (taken.contains(DemonicRules.pack(dx, 0, dz))) continue;
                    out.add(new int[] {dx, 0, dz});
                }
            }
            return out;
        }
    }

    /** The pool's orders: how rich, how wide. */
    public record Config(int grade, int minRadius, int maxRadius)
            implements FeatureConfiguration {

        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                        Codec.intRange(0, 6).fieldOf("grade").forGetter(Config::grade),
                        Codec.intRange(1, 6).fieldOf("min_radius").forGetter(Config::minRadius),
                        Codec.intRange(1, 6).fieldOf("max_radius").forGetter(Config::maxRadius))
                .apply(i, Config::new));
    }

    /** Places one pool on non-demonic spirit grass near the origin. */
    static final class Pool extends Feature<Config> {

        Pool(Codec<Config> codec) {
            super(codec);
        }

        @Override
        public boolean m_142674_(FeaturePlaceContext<Config> context) {
            if (!UniverseNumbers.skyPools) return false;
            WorldGenLevel level = context.m_159774_();
            RandomSource random = context.m_225041_();

            BlockPos surface = findSurface(level, context.m_159777_());
            if (surface == null) return false;
            if (!crown(level.m_8055_(surface))) return false;

            Config config = context.m_159778_();
            WaterGrade grade = Rules.grade(config.grade());
            int low = Rules.radius(Math.min(config.minRadius(), config.maxRadius()));
            int high = Rules.radius(Math.max(config.minRadius(), config.maxRadius()));
            int radius = low + random.m_188503_(high - low + 1);

            List<int[]> bowl = Rules.bowl(radius);
            Set<Long> basin = Rules.basin(bowl);

            // every rim cell must be replaceable, solid ground
            for (long key : basin) {
                int[] o = DemonicRules.unpack(key);
                BlockPos at = surface.m_7918_(o[0], o[1], o[2]);
                if (!fits(level, at) || !level.m_8055_(at).m_280296_())
                    return false;
            }
            // every bowl cell must be replaceable, solid ground, and the top layer needs
            // open air above it
            for (int[] c : bowl) {
                BlockPos at = surface.m_7918_(c[0], c[1], c[2]);
                if (!fits(level, at) || !level.m_8055_(at).m_280296_())
                    return false;
                if (c[1] == 0 && !level.m_8055_(at.m_7494_()).m_60795_()) return false;
            }

            BlockState water =
                    SpiritualWater.set(grade).block().get().m_49966_();
            BlockState wall = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
            BlockState grass = SpiritualLand.untilled(grade);

            for (long key : basin) {
                int[] o = DemonicRules.unpack(key);
                level.m_7731_(surface.m_7918_(o[0], o[1], o[2]), wall, 2);
            }
            for (int[] c : bowl) {
                level.m_7731_(surface.m_7918_(c[0], c[1], c[2]), water, 2);
            }
            for (int[] g : Rules.turned(radius)) {
                BlockPos at = surface.m_7918_(g[0], g[1], g[2]);
                if (crown(level.m_8055_(at)) && level.m_8055_(at.m_7494_()).m_60795_()) {
                    level.m_7731_(at, grass, 2);
                }
            }
            return true;
        }

        /** Non-demonic spirit grass. */
        private static boolean crown(BlockState state) {
            return state.m_60734_() instanceof SpiritualLand.LandGrass grass
                    && !grass.demonic();
        }

        /** Walks up from solid ground, or down from air, to a solid block with air above. */
        private static BlockPos findSurface(WorldGenLevel level, BlockPos from) {
            BlockPos.MutableBlockPos at = from.m_122032_();
            boolean startSolid = level.m_8055_(at).m_280296_();
            for (int i = 0; i < SEARCH; i++) {
                if (level.m_151570_(at)) return null;
                BlockState here = level.m_8055_(at);
                BlockState above = level.m_8055_(at.m_7494_());
                if (here.m_280296_() && above.m_60795_()) {
                    return at.m_7949_();
                }
                at.m_122184_(0, startSolid ? 1 : -1, 0);
            }
            return null;
        }

        /** May the feature place its own blocks here? */
        private static boolean fits(WorldGenLevel level, BlockPos pos) {
            if (level.m_151570_(pos)) return false;
            BlockState state = level.m_8055_(pos);
            return state.m_60800_(level, pos) >= 0.0F && !state.m_155947_();
        }
    }

    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
