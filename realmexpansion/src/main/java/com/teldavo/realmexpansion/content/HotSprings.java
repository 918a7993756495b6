/*
 * Detects hot springs and applies their effects: a block of spiritual water is hot when its
 * column, followed down at most MOST_DEPTH blocks, ends on a lining block with lava below it. soak
 * runs once per tick for a player and uses hot to decide whether to act. It records each player's
 * last hot soak time in a shared weak map, so the chat notice is shown only when a new bath
 * starts. besideSource separately finds a neighbouring source of a given water grade.
 */
package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hot springs: a column of spiritual water over a spirit-obsidian floor with lava beneath it.
 *
 * <p>Soaking in one heals and clears two effects. Messages use lang keys under [KEY].
 */

public final class HotSprings {

    static final String KEY = "message.teldavo_realm_expansion.hot_spring.";

    private HotSprings() {
    }

    /** The pure decisions of a hot spring. **/
    public static final class Rules {

        private Rules() {
        }

        /** How many blocks a water column is followed. **/
        public static final int MOST_DEPTH = 30;

        public static final int HEAL_TENTHS = 10;

        public static final int STEEP_PERCENT = 200;

        public static final int SOURCES_BESIDE = 1;

        /** How many ticks after the last soak still count as the same bath. **/
        public static final int FRESH_TICKS = 40;

        /** A spring is hot when its floor is a lining block and lava lies below it. **/
        public static boolean hot(boolean floorIsLining, boolean lavaBelow) {
            return floorIsLining && lavaBelow;
        }

        public static int steepTicks(boolean hot) {
            return hot ? 2 : 1;
        }

        /** Health restored per soak. **/
        public static float heal(boolean hot) {
            return hot ? 1.0F : 0.0F;
        }

        public static int drunkBeside(boolean hot) {
            return hot ? 1 : 0;
        }

        /** Whether [then] lies at most [FRESH_TICKS] before [now]. **/
        public static boolean fresh(long now, long then) {
            // Negative or future times are never fresh. With now 1040, a last soak at 1000 is
            // fresh and one at 999 is not.
            return then >= 0 && now >= then && now - then <= FRESH_TICKS;
        }

        /** Whether the soak is announced: only for a hot spring when the player was not soaking just before. **/
        public static boolean tells(boolean hot, boolean soakedJustBefore) {
            return hot && !soakedJustBefore;
        }
    }

    /** Whether a block may floor a hot spring. **/
    static boolean floorStone(BlockState state) {
        return state.m_204336_(SpiritObsidian.ANY_SHAPE)
            || state.m_60713_(SpiritObsidianGlass.GLASS.get())
            || state.m_204336_(HardenedSpiritObsidian.HOLDS);
    }

    /**
     * Whether the water at [water] is a hot spring. Never throws; a query, never a write.   **/
    public static boolean hot(Level level, BlockPos water) {
        try {
            // Unloaded or non-spiritual starting blocks are not hot; each loaded check below keeps
            // the query from loading chunks.
            if(water == null || !level.m_46749_(water)) return false;
            if(!SpiritualWaterField.isSpiritual(level, water)) return false;
            // Follow the column down to its floor; the lava must lie beneath the floor.
            BlockPos at = water;
            for(int down = 0; down < Rules.MOST_DEPTH; down++) {
                BlockPos below = at.m_7495_();
                if(!level.m_46749_(below)) return false;
                // The first non-spiritual block below the column is its floor; only that block and
                // the one beneath it decide the answer. Water at 64 with spiritual water down to
                // 62 checks the floor at 61 and the lava at 60.
                if(!SpiritualWaterField.isSpiritual(level, below)) {
                    BlockPos under = below.m_7495_();
                    return level.m_46749_(under) && Rules.hot(floorStone(level.m_8055_(below)), level.m_6425_(under).m_205070_(FluidTags.f_13132_));
                }
                at = below;
            }
            // A column deeper than MOST_DEPTH never reaches a floor and is not hot.
            return false;
        } catch(Throwable notHot) {
            return false;
        }
    }

    /** Game time of each player's last hot soak. **/
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();

    /**
     * One soak tick: announces a new bath, heals, clears two effects and shows bubbles at the surface.  **/
    public static void soak(ServerLevel level, ServerPlayer player) {
        try {
            // Water at the feet, or else at the block above them.
            BlockPos feet = player.m_20183_();
            // Spiritual water at the feet is used first, otherwise the block above them, so a
            // player whose feet are on the floor still counts.
            BlockPos water = SpiritualWaterField.isSpiritual(level, feet) ? feet: feet.m_7494_();
            if(!hot(level, water)) return;
            long now = level.m_46467_();
            Long last = LAST.get(player);
            boolean soakedJustBefore = last != null && Rules.fresh(now, last);
            // The time is updated on every hot tick, so an unbroken soak keeps being fresh and the
            // notice shows only after a gap longer than FRESH_TICKS.
            LAST.put(player, now);
            if(Rules.tells(true, soakedJustBefore)) player.m_5661_(Component.m_237115_(KEY + "soak").m_130940_(ChatFormatting.GOLD), true);
            float heal = Rules.heal(true);
            // Healing happens only below maximum health.
            if(heal > 0 && player.m_21223_() < player.m_21233_()) player.m_5634_(heal);
            player.m_21195_(MobEffects.f_19597_);
            player.m_21195_(MobEffects.f_19599_);
            // Climb to the surface of the water column for the particles.
            BlockPos top = water;
            // The climb stops at the first non-spiritual or unloaded block, or after MOST_DEPTH
            // steps, so particles appear just above the water surface.
            for(int up = 0; up < Rules.MOST_DEPTH && level.m_46749_(top.m_7494_()) && SpiritualWaterField.isSpiritual(level, top.m_7494_()); up++) {
                top = top.m_7494_();
            }
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), top.m_123342_() + 1.0, player.m_20189_(), 10, 0.4, 0.1, 0.4, 0.02);
        } catch(Throwable ignored) {
        }
    }

    /** A source of grade [water] beside or below [drunk], or null if there is none. **/
    public static BlockPos besideSource(Level level, BlockPos drunk, WaterGrade water) {
        try {
            // Only the four horizontal sides and the block below are searched, never the block
            // above, and the first match in this order wins.
            for(Direction side : new Direction[] {
                Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.DOWN
            }) {
                BlockPos next = drunk.m_121945_(side);
                // A neighbour qualifies only if it is loaded, has the same water grade and holds a
                // source fluid.
                if(level.m_46749_(next) && SpiritualWater.tierOf(level.m_8055_(next)) == water && level.m_6425_(next).m_76170_()) return next;
            }
            return null;
        } catch(Throwable e) {
            return null;
        }
    }
}
