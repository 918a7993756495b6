package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.block.CultivationFruitBlock;
import com.teldavo.cultivation.block.CultivationFruitBlockEntity;
import com.teldavo.cultivation.event.CultivationFruitGrowthHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Fruit groves — the pond feeds the trees beside it.
 *
 * <p>Every cultivation fruit within reach of a spiritual-water pond ages each
 * beat, faster the higher the pond's grade. Ageing goes through the fruit's own
 * {@code initialize()} rather than a raw field write. Only loaded chunks are
 * searched.
 */
public final class FruitTrees {
    private FruitTrees() {}

    /** Per-beat arithmetic as a pure function, so it is provable without a game. */
    public static final class Rules {
        /** The factor between neighbouring grades. */
        public static final double STEP = 5.0;

        private Rules() {}

        /**
         * The years a fruit gains per game tick in a pond of {@code grade}:
         * {@code step} at immortal grade, divided by five for each grade below.
         * No grade, or a non-positive {@code step}, ripens nothing.
         */
        public static double yearsPerTick(WaterGrade grade, double step) {
            if (grade == null || step <= 0.0) return 0.0;
            int climbs = WaterGrade.IMMORTAL.ordinal() - grade.ordinal();
            return step / Math.pow(5.0, climbs);
        }

        /**
         * The whole years a beat of {@code warpTicks} game ticks adds to one
         * fruit. The fractional remainder adds one more year with that
         * probability, decided by {@code roll}. Huge products saturate at
         * 2<sup>61</sup>-1.
         */
        public static long yearsThisBeat(double yearsPerTick, int warpTicks, double roll) {
            if (yearsPerTick <= 0.0 || warpTicks <= 0) return 0L;
            double raw = yearsPerTick * warpTicks;
            if (raw >= 9.0e18) return (1L << 61) - 1;
            long wholeYears = (long) Math.floor(raw);
            return wholeYears + (roll < raw - wholeYears ? 1L : 0L);
        }

        /**
         * {@code existing + laid}, clamped to {@code Long.MAX_VALUE} on overflow
         * rather than wrapping.
         */
        public static long plus(long existing, long laid) {
            long sum = existing + laid;
            if (((existing ^ sum) & (laid ^ sum)) < 0L) return Long.MAX_VALUE;
            return sum;
        }
    }

    // ---- Recognising a fruit-bearing tree ----------------------------------------------------

    /**
     * True when a fruit block touches {@code pos} on any side, or when the
     * growth handler resolves {@code pos} to a selected fruit tree.
     */
    public static boolean bearsFruit(ServerLevel level,
                                     BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_60734_()
                    instanceof CultivationFruitBlock) {
                return true;
            }
        }
        // Best-effort: if the growth handler can't answer, only the facing check counts.
        try {
            BlockPos anchor =
                    CultivationFruitGrowthHandler.resolveTreeAnchor(level, pos);
            return anchor != null
                    && CultivationFruitGrowthHandler.isSelectedTree(level, anchor);
        } catch (Throwable notThisBuild) {
            return false;
        }
    }

    // ---- Operations: the beat, written once ---------------------------------------------------

    /** One pond served on this tick, in one dimension. */
    private record Served(String dimension, long core) {}

    private static final Set<Served> SERVED = new HashSet<>();
    private static long servedAt = Long.MIN_VALUE;

    /**
     * Ages every fruit in {@code pond}'s reach on this beat — at most once per
     * pond per game tick.
     */
    public static void serve(ServerLevel level,
                             SpiritualWaterField.Pond pond, int warpTicks) {
        if (level == null || pond == null || !pond.projects() || !WaterNumbers.fruitAging) {
            return;
        }
        // Serve each pond at most once per game tick.
        long now = level.m_46467_();
        if (now != servedAt) {
            SERVED.clear();
            servedAt = now;
        }
        if (!SERVED.add(new Served(level.m_46472_().m_135782_().toString(), pond.core().m_121878_()))) return;
        double perTick = Rules.yearsPerTick(pond.tier(),
                WaterNumbers.fruitYearsPerTick);
        if (perTick <= 0.0) return;

        int reach = pond.reach();
        SpiritualWaterField.Box rim = pond.box();
        int minCx = SectionPos.m_123171_(rim.minX() - reach);
        int maxCx = SectionPos.m_123171_(rim.maxX() + reach);
        int minCz = SectionPos.m_123171_(rim.minZ() - reach);
        int maxCz = SectionPos.m_123171_(rim.maxZ() + reach);
        RandomSource random = level.m_213780_();
        // Today's day number, handed to each fruit along with its new age.
        long today = CultivationFruitBlockEntity.dayFromTime(level.m_46468_());

        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) continue; // never load a chunk to age a tree
                // Snapshot first — never age a block entity mid-iteration.
                List<CultivationFruitBlockEntity> fruit = new ArrayList<>();
                for (BlockEntity be :
                        chunk.m_62954_().values()) {
                    if (be instanceof CultivationFruitBlockEntity f) fruit.add(f);
                }
                for (CultivationFruitBlockEntity be : fruit) {
                    BlockPos at = be.m_58899_();
                    if (!pond.covers(at.m_123341_() + 0.5, at.m_123342_() + 0.5, at.m_123343_() + 0.5)) continue;
                    long years = Rules.yearsThisBeat(perTick, warpTicks, random.m_188500_());
                    if (years <= 0L) continue;
                    be.initialize(Rules.plus(be.getYears(), years), today);
                    if (random.m_188503_(6) == 0) {
                        level.m_8767_(ParticleTypes.f_123748_,
                                at.m_123341_() + 0.5, at.m_123342_() + 0.3, at.m_123343_() + 0.5,
                                2, 0.2, 0.2, 0.2, 0.0);
                    }
                }
            }
        }
    }
}
