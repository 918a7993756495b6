/*
 * Turns an overfed catalyst into a burst. Rules converts the catalyst tally into a strain count
 * and picks the column's cell and each player's push, and burst applies these to the level.
 * Starting from the middle of the walked cells, burst climbs and descends through spirit water and
 * shows particles and sounds above the top. It then pushes every non-spectating player within ten
 * blocks and removes one spirit obsidian block: the floor under the water if it can, otherwise the
 * meal's lining, and only when PondClaims finds that block free. All of burst runs inside one
 * catch, so after a failure whatever was already done stays done.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The burst a catalyst throws up from spirit water. */
public final class PondGeyser {

    static final String KEY = "message.teldavo_realm_expansion.pond_geyser.";

    private PondGeyser() {
    }

    /** The numbers behind the burst, kept apart from the level. */
    public static final class Rules {

        /** The strain a burst has to exceed. */
        public static final int MOST_MEALS = 10;

        /** How far the burst reaches, in blocks. */
        public static final int REACH = 10;

        /** The upward push, in hundredths. */
        public static final int UP_HUNDREDTHS = 100;

        /** The outward push, in hundredths. */
        public static final int OUT_HUNDREDTHS = 50;

        /** The height of the particle column. */
        public static final int COLUMN = 10;

        /** The most blocks climbed or descended through spirit water. */
        public static final int MOST_DEPTH = 30;

        private Rules() {
        }

        /** The meals poured past the first, or zero when not even one was. */
        public static long strain(long tally, int need) {
            // A non-positive need, or a tally below one meal, gives no strain. Otherwise the
            // result is whole meals minus the first: a tally of 25 with need 5 is 5 meals, which
            // is strain 4.
            if (need <= 0 || tally < need) return 0;
            return tally / need - 1L;
        }

        /** Whether the strain is high enough for a burst. */
        public static boolean bursts(long tally, int need) {
            // The strain must be strictly above MOST_MEALS. With need 5, a tally of 55 gives
            // strain 10 and no burst, while a tally of 60 gives 11 and bursts.
            return strain(tally, need) > MOST_MEALS;
        }

        /** Whether there is any strain to show. */
        public static boolean shows(long tally, int need) {
            // Needs at least two whole meals: with need 5, a tally of 10 gives strain 1 and shows.
            return strain(tally, need) > 0;
        }

        /** The walked cell nearest the horizontal middle, ties going to the highest. */
        public static PondCatalyst.Rules.Cell middle(List<PondCatalyst.Rules.Cell> walked) {
            // Null or empty input gives null, which burst treats as nothing to do.
            if (walked == null || walked.isEmpty()) return null;
            // The mean x and z are doubles, so the middle can fall between cells; y takes no part
            // in the distance.
            double x = 0;
            double z = 0;
            for (PondCatalyst.Rules.Cell cell : walked) {
                x += cell.x();
                z += cell.z();
            }
            x /= walked.size();
            z /= walked.size();
            PondCatalyst.Rules.Cell best = null;
            double bestSq = Double.MAX_VALUE;
            for (PondCatalyst.Rules.Cell cell : walked) {
                double dx = cell.x() - x;
                double dz = cell.z() - z;
                double sq = dx * dx + dz * dz;
                // On equal distance the higher cell wins, and the earlier cell in the list is kept
                // when y also ties. For example, cells at x 0 and x 2 on the same z give a mean of
                // 1 and both sit at squared distance 1, so the one with the greater y is chosen.
                if (best == null || sq < bestSq
                        || (sq == bestSq && cell.y() > best.y())) {
                    best = cell;
                    bestSq = sq;
                }
            }
            return best;
        }

        /** Whether a body is within ten blocks of the column's base. */
        public static boolean flung(double distSq) {
            // Compares a squared distance with 10 squared, so a body exactly 10 blocks away is
            // still flung.
            return distSq <= 10 * 10;
        }

        /** The push away from the column: straight up, and out at half speed where there is a direction. */
        public static double[] fling(double dx, double dz) {
            double length = Math.sqrt(dx * dx + dz * dz);
            // A horizontal offset under 0.001 blocks has no usable direction, so the push is
            // straight up.
            if (length < 1.0E-3) return new double[]{0.0, 1.0, 0.0};
            // The outward part is the unit direction times 0.5. An offset of (3, 4) has length 5
            // and gives (0.3, 1.0, 0.4).
            return new double[]{dx / length * 0.50, 1.0, dz / length * 0.50};
        }
    }

    /**
     * Climbs to the top of the spirit water above the middle cell, shows the column,
     * flings nearby players and breaks the spirit obsidian under the water, or else the
     * meal's lining, unless a claim holds it. Never throws.
     */
    static void burst(ServerLevel level, ItemEntity item,
                      List<PondCatalyst.Rules.Cell> walked, PondCatalyst.Rules.Meal meal) {
        try {
            PondCatalyst.Rules.Cell middle = Rules.middle(walked);
            // An empty or null walk does nothing, and in that case no claim is asked.
            if (middle == null) return;
            BlockPos at = PondCatalyst.LevelPond.at(middle);
            // Climb to the top of the spirit water.
            BlockPos top = at;
            // Each step checks that the block above is loaded before asking whether it is spirit
            // water, and the walk stops after MOST_DEPTH steps, so top is at most 30 above the
            // middle cell.
            for (int up = 0; up < Rules.MOST_DEPTH && level.m_46749_(top.m_7494_())
                    && SpiritualWaterField.isSpiritual(level, top.m_7494_()); up++) {
                top = top.m_7494_();
            }
            // Descend to the bottom; the floor is the block under it.
            BlockPos floor = at;
            // The descent mirrors the climb and uses the same 30-step limit.
            for (int down = 0; down < Rules.MOST_DEPTH && level.m_46749_(floor.m_7495_())
                    && SpiritualWaterField.isSpiritual(level, floor.m_7495_()); down++) {
                floor = floor.m_7495_();
            }
            // The floor is one below the lowest spirit water reached, even when the depth limit
            // stopped the walk early.
            floor = floor.m_7495_();
            double x = top.m_123341_() + 0.5;
            // The column starts on the top block's upper face, centred in x and z.
            double y = top.m_123342_() + 1.0;
            double z = top.m_123343_() + 0.5;
            // The column.
            for (int h = 0; h < PondGeyser.Rules.COLUMN; h++) {
                level.m_8767_(ParticleTypes.f_123769_, x, y + h, z, 20, 0.3, 0.2, 0.3, 0.1);
                level.m_8767_(ParticleTypes.f_123774_, x, y + h, z, 10, 0.2, 0.2, 0.2, 0.1);
                level.m_8767_(ParticleTypes.f_123810_, x, y + h, z, 10, 0.4, 0.3, 0.4, 0.05);
            }
            level.m_8767_(ParticleTypes.f_123804_, x, y + PondGeyser.Rules.COLUMN, z, 100, 2.0, 0.5, 2.0, 0.0);
            level.m_8767_(ParticleTypes.f_123796_, x, y, z, 20, 1.0, 0.2, 1.0, 0.05);
            level.m_5594_(null, top, SoundEvents.f_12278_, SoundSource.BLOCKS, 1.0F, 0.6F);
            level.m_5594_(null, top, SoundEvents.f_11913_, SoundSource.BLOCKS, 0.6F, 1.2F);
            level.m_5594_(null, top, SoundEvents.f_11775_, SoundSource.BLOCKS, 1.0F, 1.0F);
            // Fling every player in reach who is not spectating.
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_5833_()) continue;
                double dx = player.m_20185_() - x;
                double dz = player.m_20189_() - z;
                double dy = player.m_20186_() - y;
                // The distance check is three-dimensional and measured from the column's base, but
                // the push direction uses only the horizontal offset.
                if (!Rules.flung(dx * dx + dy * dy + dz * dz)) continue;
                double[] fling = Rules.fling(dx, dz);
                player.m_20334_(fling[0], fling[1], fling[2]);
                player.f_19864_ = true;
                // Each flung player gets their own aqua burst message.
                player.m_5661_(Component.m_237115_(KEY + "burst")
                        .m_130940_(ChatFormatting.AQUA), false);
            }
            // Break the floor, else the lining, when it is unclaimed spirit obsidian.
            BlockPos gives = givesWay(level, item, floor);
            if (gives == null && meal != null) {
                gives = givesWay(level, item, PondCatalyst.LevelPond.at(meal.lining()));
            }
            if (gives == null) return;
            // The state is read before the block is cleared, so PondBreach and the level event
            // both see the obsidian that was there.
            BlockState stone = level.m_8055_(gives);
            PondBreach.blasted(level, gives);
            level.m_46796_(2001, gives, Block.m_49956_(stone));
            // Removed last, after PondBreach.blasted and the level event have run against the old
            // block.
            level.m_7731_(gives, Blocks.f_50016_.m_49966_(), 3);
        } catch (Throwable e) {
            // a failed burst is dropped
        }
    }

    /**
     * The position when it is loaded, spirit obsidian without a block entity, and not
     * held by a claim against the feeder; else null.
     */
    private static BlockPos givesWay(ServerLevel level, ItemEntity item, BlockPos at) {
        // Unloaded positions are turned down before any block state is read.
        if (!level.m_46749_(at)) return null;
        BlockState stone = level.m_8055_(at);
        if (!stone.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) return null;
        // A state that carries a block entity is left in place.
        if (stone.m_155947_()) return null;
        // A single-position check under the thrower, or the fake player when there is none; held
        // itself sends no message, so the refusal here is silent.
        if (PondClaims.held(level, PondClaims.feeder(level, item), List.of(at))
                != PondClaims.Rules.Held.FREE) return null;
        return at;
    }
}
