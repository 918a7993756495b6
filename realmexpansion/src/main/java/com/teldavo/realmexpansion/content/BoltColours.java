/*
 * Picks a colour for each tribulation wave falling on a player, then uses it both to repaint the
 * sky profile and to scale bolt damage. colourOf asks ThunderRoll which wave of how many is
 * falling on that player and checks whether the player is at the top major rank. Rules.colour maps
 * that to violet, gold or blood, and percent turns the colour into a damage factor. Strikers that
 * are not players, or have no wave falling, keep their profile and damage.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Colours a player's tribulation bolts by wave, and scales bolt damage by
 * that colour.
 */
public final class BoltColours {
    private BoltColours() {}

    /** Pure rules. */
    public static final class Rules {
        private Rules() {}

        public static final int GOLD = 0;
        public static final int VIOLET = 1;
        public static final int BLOOD = 2;
        public static final int VIOLET_PERCENT = 100;
        public static final int GOLD_PERCENT = 110;
        public static final int BLOOD_PERCENT = 120;
        public static final int WHOLE = 100;
        public static final int THIRDS = 3;
        public static final int GOLD_FROM_THIRD = 2;

        /**
         * The colour of a wave: gold in the last third, violet before it, and
         * blood for the closing wave of a player at the top major rank.
         */
        public static int colour(int wave, int waves, boolean foresightTopRank) {
            // The wave count is raised to at least 1 and the wave is clamped into 1..waves, so
            // out-of-range input still gets a colour.
            int n = Math.max(1, waves);
            int w = Math.max(1, Math.min(n, wave));
            if (foresightTopRank && w == n) return BLOOD;
            // Example: with 6 waves, waves 1 to 4 give (w-1)*3/6 of 0 or 1 and stay violet, while
            // waves 5 and 6 give 2 and turn gold.
            return (w - 1) * THIRDS / n >= GOLD_FROM_THIRD
                    ? GOLD
                    : VIOLET;
        }

        public static int percent(int palette) {
            // Any unknown palette falls back to violet's 100 percent.
            return palette == BLOOD ? BLOOD_PERCENT
                    : palette == GOLD ? GOLD_PERCENT : VIOLET_PERCENT;
        }

        /**
         * The first gold wave; {@code waves + 1} if none is.
         */
        public static int firstGold(int waves, boolean foresightTopRank) {
            // Example: 6 waves give 5; a single wave is never gold, so 2 is returned.
            for (int w = 1; w <= Math.max(1, waves); w++) {
                if (colour(w, waves, foresightTopRank) == GOLD) return w;
            }
            return Math.max(1, waves) + 1;
        }
    }

    /**
     * The given profile recoloured for this striker; blood profiles are left alone.
     */
    public static TribulationSkyProfile painted(LivingEntity striker, TribulationSkyProfile theirs) {
        // A profile that is already blood keeps its look, whatever colour the player's wave would
        // give.
        if (theirs == null || theirs.palette() == Rules.BLOOD) return theirs;
        int colour = colourOf(striker);
        if (colour < 0 || colour == theirs.palette()) return theirs;
        // Only the palette changes; the scale is carried over.
        return new TribulationSkyProfile(colour, theirs.scale());
    }

    /**
     * Scales bolt damage by the percentage of the striker's colour.
     */
    public static float struck(LivingEntity striker, float damage) {
        int colour = colourOf(striker);
        if (colour < 0 || damage <= 0.0F) return damage;
        // Example: 10 damage on a gold wave becomes 11, and on a blood wave 12.
        return damage * Rules.percent(colour) / 100.0F;
    }

    /** The colour of the wave falling on a player, or {@code -1} if none is. */
    static int colourOf(LivingEntity striker) {
        if (!(striker instanceof Player player)) return -1;
        // falling holds the wave number first and the wave count second.
        int[] falling = ThunderRoll.falling(player.m_20148_());
        if (falling == null) return -1;
        return Rules.colour(falling[0], falling[1], highest(player));
    }

    /** At the top major rank already, which turns the closing wave blood. */
    static boolean highest(Player player) {
        // Any failure while reading the capability counts as not being at the top rank.
        try {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null || data.getRealm() == null) return false;
            return data.getRealm().majorRank() >= Realm.TRIBULATION_TRANSCENDENCE.majorRank();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
