/*
 * Reads ahead the tribulation a climbing immortal's next breakthrough calls: the storm into the
 * next heaven realm, which this mod raises itself. read takes the figures HeavenRealms would use,
 * lets karma change the counts as it will, softens one strike as the bolt will be (morality, the
 * sect dome, the ground underfoot) and notes whether the Qi Shield stands between the bolt and the
 * body. Rules.Storm carries the reading to the client, where it is worded; the derived figures
 * (every bolt, the first gold wave, what the whole storm lands, whether it can be borne) come from
 * the ten numbers alone. Anywhere else, or when a read fails, the forecast is none.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.HeavenLadder;

import net.minecraft.server.level.ServerPlayer;

/**
 * The storm ahead: how many waves and bolts, how hard one strikes, what gets through the shield,
 * and whether the body can bear it all.
 */
public final class TribulationForecast {

    private TribulationForecast() {}

    /** Pure rules: the reading and what follows from it. */
    public static final class Rules {

        private Rules() {}

        /** No storm ahead. */
        public static final int NONE = 0;
        /** The heavens' storm between two heaven realms. */
        public static final int HEAVENS = 2;

        /** The percent of a bolt the Qi Shield holds off. */
        public static final int HELD = HeavenLadder.Rules.SHIELD_HOLDS_TENTHS * 10;

        /**
         * One storm ahead.
         *
         * @param kind    {@link #NONE} or {@link #HEAVENS}
         * @param waves   waves in the storm
         * @param bolts   bolts in each wave
         * @param strike  one bolt as it reaches the body, before its wave's colour
         * @param through what of one strike gets through the shield (all of it without one)
         * @param health  the body's health
         * @param shield  whether the Qi Shield is raised
         * @param held    the percent of a strike the shield holds off
         * @param karma   the percent karma changed the storm by
         * @param highest whether the closing wave comes as blood
         */
        public record Storm(int kind, int waves, int bolts, int strike, int through, int health,
                            boolean shield, int held, int karma, boolean highest) {

            /** Whether there is a storm to tell of. */
            public boolean told() {
                return kind != NONE && waves > 0 && bolts > 0;
            }

            /** Every bolt of the storm. */
            public int allBolts() {
                return (int) Math.min(Integer.MAX_VALUE, (long) Math.max(0, waves) * Math.max(0, bolts));
            }

            /** The first gold wave; one past the last when none is. */
            public int firstGold() {
                return BoltColours.Rules.firstGold(waves, highest);
            }

            /** What the whole storm lands on the body, each wave's bolts scaled by its colour. */
            public int landed() {
                long sum = 0L;
                for (int w = 1; w <= waves; w++) {
                    int colour = BoltColours.Rules.colour(w, waves, highest);
                    sum += (long) Math.max(0, bolts) * Math.max(0, through) * BoltColours.Rules.percent(colour) / 100L;
                    if (sum >= Integer.MAX_VALUE) return Integer.MAX_VALUE;
                }
                return (int) sum;
            }

            /** Whether the body comes through the whole storm alive. */
            public boolean borne() {
                return landed() < health;
            }
        }

        /** No storm. */
        public static Storm none() {
            return new Storm(NONE, 0, 0, 0, 0, 0, false, 0, 0, false);
        }

        /** {@code part} of {@code whole} in whole percent, rounded; 0 when there is no whole. */
        public static int percent(int part, int whole) {
            if (whole <= 0) return 0;
            return (int) Math.min(Integer.MAX_VALUE, Math.round(100.0 * Math.max(0, part) / whole));
        }

        /** What of a strike gets through: the part the shield does not hold, or all of it. */
        public static int through(int strike, boolean shield) {
            return shield ? (int) ((long) strike * (100 - HELD) / 100L) : strike;
        }
    }

    /** The storm the player's next breakthrough calls; none when it calls none. */
    public static Rules.Storm read(ServerPlayer player, CultivationData data) {
        if (player == null || data == null) return Rules.none();
        try {
            // Only a climber standing at the top of a realm faces the storm into the next.
            if (!HeavenLadder.climbing(data)) return Rules.none();
            String realm = data.getRealm().name();
            if (HeavenLadder.Rules.stepFrom(realm, HeavenLadder.layerOf(data)) != HeavenLadder.Rules.Step.TRIBULATION) {
                return Rules.none();
            }
            // { waves, bolts per wave, damage per bolt }, the counts then changed by karma.
            int[] figures = HeavenRealms.stormFigures(realm);
            int karma = TribulationKarma.share(player);
            int[] counts = TribulationKarma.Rules.karmic(figures[0], figures[1], karma);
            int strike = (int) Math.ceil(TribulationGround.drawn(player, HeavenRealms.softened(player, figures[2])));
            boolean shield = QiShield.capacityOf(player) > 0L;
            return new Rules.Storm(Rules.HEAVENS, counts[0], counts[1], strike, Rules.through(strike, shield),
                    (int) Math.ceil(player.m_21233_()), shield, shield ? Rules.HELD : 0, karma,
                    BoltColours.highest(player));
        } catch (Throwable unreadable) {
            return Rules.none();
        }
    }
}
