package com.teldavo.realmexpansion.content;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A fall of still spiritual water: a column of still water blocks hanging
 * down beside a solid block, placed only where the open air below it runs
 * at least {@link Rules#LEAST_DROP} + 1 blocks deep.
 */
public final class StillFalls {

    private StillFalls() {}

    /** The placement rules, free of game state. */
    public static final class Rules {
        private Rules() {}

        /** Open blocks needed below the top cell before a fall may hang. */
        public static final int LEAST_DROP = 6;
        /** How deep a fall can run, whatever the config asks. */
        public static final int LONGEST = 64;

        /** The length actually used: the roll between the two limits (inclusive),
         *  guarded against inverted ranges and kept inside {@link #LONGEST}. */
        public static int length(int configMin, int configMax, double noise01) {
            int lo = Math.max(1, Math.min(configMin, configMax));
            int hi = Math.min(LONGEST, Math.max(configMin, configMax));
            if (hi < lo) hi = lo;
            double n = Math.max(0.0, Math.min(0.999999, noise01));
            return lo + (int) Math.floor(n * (hi - lo + 1));
        }

        /** How far a fall reaches: open cells from the top of the column until
         *  the first occupied one, at most {@code length}. {@code clear[0]} is
         *  the block beside the stone. */
        public static int reach(int length, boolean[] clear) {
            int cells = 0;
            while (cells < length && cells < clear.length && clear[cells]) cells++;
            return cells;
        }

        /** Whether the top {@link #LEAST_DROP} + 1 cells of a column are all open. */
        public static boolean hangsFree(boolean[] clear) {
            if (clear.length < LEAST_DROP + 1) return false;
            for (int i = 0; i <= LEAST_DROP; i++) if (!clear[i]) return false;
            return true;
        }
    }

    /** A fall's water grade and length range. */
    public record Config(int grade, int minLength, int maxLength) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.intRange(0, 6).fieldOf("grade").forGetter(Config::grade),
                Codec.intRange(1, 64).fieldOf("min_length").forGetter(Config::minLength),
                Codec.intRange(1, 64).fieldOf("max_length").forGetter(Config::maxLength)
        ).apply(i, Config::new));
    }

    /** The feature: hangs a column of still water beside a solid origin block,
     *  sometimes with a second, shorter column next to it. */
    static final class Fall extends Feature<Config> {
        Fall(Codec<Config> codec) { super(codec); }

        @Override
        public boolean m_142674_(FeaturePlaceContext<Config> ctx) {
            if (!UniverseNumbers.skyFalls) return false;
            WorldGenLevel level = ctx.m_159774_();
            RandomSource random = ctx.m_225041_();
            BlockPos stone = ctx.m_159777_();
            // Falls hang only from a solid block.
            if (!level.m_8055_(stone).m_280296_()) return false;

            // Try the four sides in a random order.
            List<Direction> faces = new ArrayList<>(
                    List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST));
            for (int i = faces.size() - 1; i > 0; i--) {
                int j = random.m_188503_(i + 1);
                Direction t = faces.get(i);
                faces.set(i, faces.get(j));
                faces.set(j, t);
            }
            Config cfg = ctx.m_159778_();
            WaterGrade grade = SkyPools.Rules.grade(cfg.grade());
            Block still = StillWater.STILLS.get(grade).get();
            int longest = Rules.length(cfg.minLength(), cfg.maxLength(), random.m_188500_());

            for (Direction side : faces) {
                BlockPos source = stone.m_121945_(side);
                boolean[] clear = column(level, source, Math.max(longest, Rules.LEAST_DROP + 1));
                if (!Rules.hangsFree(clear)) continue;

                int reach = Rules.reach(longest, clear);
                hang(level, source, reach, still.m_49966_());
                // Sometimes a second, slightly shorter column hangs beside the
                // first, where the stone continues to that side.
                if (random.m_188499_()) {
                    Direction wind = random.m_188499_() ? side.m_122427_() : side.m_122428_();
                    BlockPos second = source.m_121945_(wind);
                    if (level.m_8055_(stone.m_121945_(wind)).m_280296_()) {
                        boolean[] wind2 = column(level, second, Math.max(longest, Rules.LEAST_DROP + 1));
                        if (Rules.hangsFree(wind2)) {
                            int reach2 = Rules.reach(Math.max(1, longest - 1 - random.m_188503_(4)), wind2);
                            hang(level, second, reach2, still.m_49966_());
                        }
                    }
                }
                return true;
            }
            return false;
        }

        /** Which of the {@code length} cells going down from {@code source} are
         *  air inside the build height. Reads only. */
        private static boolean[] column(WorldGenLevel level, BlockPos source, int length) {
            boolean[] clear = new boolean[length];
            BlockPos.MutableBlockPos at = source.m_122032_();
            for (int i = 0; i < length; i++) {
                clear[i] = !level.m_151570_(at)
                        && level.m_8055_(at).m_60795_();
                at.m_122184_(0, -1, 0);
            }
            return clear;
        }

        /** Writes water into the top {@code reach} cells going down from {@code source}. */
        private static void hang(WorldGenLevel level, BlockPos source, int reach, BlockState water) {
            BlockPos.MutableBlockPos at = source.m_122032_();
            for (int i = 0; i < reach; i++) {
                level.m_7731_(at, water, 2);
                at.m_122184_(0, -1, 0);
            }
        }
    }

    public static final DeferredRegister<Feature<?>> FEATURES =
            DeferredRegister.create(ForgeRegistries.FEATURES, "teldavo_realm_expansion");

    public static final RegistryObject<Feature<Config>> FALL =
            FEATURES.register("still_fall", () -> new Fall(Config.CODEC));

    public static void register(IEventBus modBus) {
        FEATURES.register(modBus);
    }
}
