/*
 * Draws gas passing through a wall block of an AirRooms.Room as particles. into and outOf find the
 * face of the wall that touches the room or outside air. stream then spawns up to MOST_PUFFS puffs
 * a tick off that face, and Rules turns a flow rate into a puff count.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;

/**
 * Gas streaming through the wall of a room, shown as particle puffs.
 */
public final class GasFlow {

    private GasFlow() {}

    /**
     * The stream as pure numbers: how many puffs a flow makes, how fast they
     * move, how far they stray and how far off the wall they start.
     */
    public static final class Rules {

        /** Most puffs one tick. */
        public static final int MOST_PUFFS = 10;
        /** Gas puff travel speed. */
        public static final double SPEED = 0.15;
        /** How far puffs stray sideways from the wall line. */
        public static final double STRAY = 0.3;
        /**
         * Start offsets from the wall's centre along the chosen side: OUT_FROM for puffs leaving
         * the room, IN_FROM for puffs entering it.
         */
        public static final double OUT_FROM = 0.6;
        public static final double IN_FROM = 1.5;

        private Rules() {}

        /** Puffs for a flow rate: 1..MOST_PUFFS while anything moves, else none. */
        public static int puffs(double rate) {
            // The negated test returns 0 for NaN as well as for zero or less. A rate of 0.3 rounds
            // to 0 but still gives 1 puff, 4.6 gives 5, and 25 is capped at 10.
            if (!(rate > 0)) {
                return 0;
            }
            return (int) Math.max(1, Math.min(MOST_PUFFS, Math.round(rate)));
        }
    }

    /** The side of the wall that opens onto the room, if any. */
    static Direction into(AirRooms.Room room, BlockPos wall) {
        // Returns the first face, in Direction.values() order, whose neighbour the room holds, or
        // null when none does.
        for (Direction d : Direction.values()) {
            BlockPos beyond = wall.m_121945_(d);
            if (room.holds(beyond.m_123341_(), beyond.m_123342_(), beyond.m_123343_())) {
                return d;
            }
        }
        return null;
    }

    /**
     * The first side of the wall that opens onto air outside the room, or
     * null if there is none.
     */
    static Direction outOf(ServerLevel level, AirRooms.Room room, BlockPos wall) {
        for (Direction d : Direction.values()) {
            BlockPos beyond = wall.m_121945_(d);
            if (!room.holds(beyond.m_123341_(), beyond.m_123342_(), beyond.m_123343_())
                    && level.m_8055_(beyond).m_60795_()) {
                return d;
            }
        }
        return null;
    }

    /**
     * One tick of puffs off the given side of the wall: they start further
     * off it and drift back toward it when intoRoom, start close and drift
     * away from it otherwise.
     */
    static void stream(ServerLevel level, BlockPos wall, Direction inward, double rate, boolean intoRoom) {
        int puffs = Rules.puffs(rate);
        // A null inward is what into and outOf give when no face fits, so callers can pass their
        // result straight in.
        if (puffs == 0 || inward == null) {
            return;
        }
        double sx = inward.m_122429_();
        double sy = inward.m_122430_();
        double sz = inward.m_122431_();
        double distance = intoRoom ? Rules.IN_FROM : Rules.OUT_FROM;
        double toward = intoRoom ? -1.0 : 1.0;
        for (int i = 0; i < puffs; i++) {
            // Each draw is shifted and scaled by STRAY: a draw of 0.8 gives (0.8 - 0.5) * 2 * 0.3
            // = 0.18. All three are drawn every time, even though the axis along the stream
            // discards its value.
            double sxJ = (level.f_46441_.m_188500_() - 0.5) * 2 * Rules.STRAY;
            double syJ = (level.f_46441_.m_188500_() - 0.5) * 2 * Rules.STRAY;
            double szJ = (level.f_46441_.m_188500_() - 0.5) * 2 * Rules.STRAY;
            // Stray only across the stream, never along it.
            double x = wall.m_123341_() + 0.5 + sx * distance + (sx == 0 ? sxJ : 0);
            double y = wall.m_123342_() + 0.5 + sy * distance + (sy == 0 ? syJ : 0);
            double z = wall.m_123343_() + 0.5 + sz * distance + (sz == 0 ? szJ : 0);
            // A count of 0 makes the offsets the puff's direction, scaled by SPEED.
            level.m_8767_(ParticleTypes.f_123796_, x, y, z, 0,
                    sx * toward, sy * toward, sz * toward, Rules.SPEED);
        }
    }

}
