package com.teldavo.realmexpansion.content;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Blink distances in weightless worlds: while the caster's world is weightless, a blink
 * distance is scaled by {@link UniverseNumbers#spaceBlinkFactor}, clamped to the 1..20
 * band. An exception anywhere leaves the distance unchanged.
 */
public final class SpaceBlinks {

    private SpaceBlinks() {}

    /** PURE tariff, knowing no entity. The clamp is real — no caller argument reaches past it. */
    public static final class Rules {

        public static final double LEAST = 1.0;
        public static final double MOST = 20.0;
        public static final double DEFAULT = 10.0;

        private Rules() {}

        /**
         * A world is weightless when it is on the map, not another mod's, and its gravity
         * percent is at most zero.
         */
        public static boolean weightless(boolean onMap, boolean theirs,
                                         double gravityPercent) {
            return onMap && !theirs && UniverseGravity.Rules.percent(gravityPercent) <= 0.0;
        }

        public static double factor(double factor) {
            if (Double.isNaN(factor)) return DEFAULT;
            return Math.max(LEAST, Math.min(MOST, factor));
        }

        /**
         * The caster's own reach: a positive, finite distance is scaled while weightless;
         * anything else passes unchanged.
         */
        public static double reach(double distance, boolean weightless, double factor) {
            if (!weightless
                    || distance <= 0.0
                    || Double.isInfinite(distance)) {
                return distance;
            }
            return distance * factor(factor);
        }
    }

    /** Whether the level's world is weightless. */
    public static boolean weightless(Level level) {
        if (level == null) return false;
        Universe.World world = Universe.worldOf(level.m_46472_());
        return world != null
                && Rules.weightless(true, world.theirs(), world.gravity());
    }

    /** The blink reach in this level. */
    public static double reach(Level level, double distance) {
        try {
            return Rules.reach(
                    distance, weightless(level), UniverseNumbers.spaceBlinkFactor);
        } catch (Throwable leaveItAsItIs) {
            // a failure must never take the cast with it
            return distance;
        }
    }

    /** The blink reach in the caster's level. */
    public static double reach(LivingEntity caster, double distance) {
        return caster == null ? distance : reach(caster.m_9236_(), distance);
    }
}
