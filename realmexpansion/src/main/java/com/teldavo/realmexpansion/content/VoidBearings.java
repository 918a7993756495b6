/*
 * Maps a direction in the world to one of eight trigrams by the signs of its three components.
 * octant packs those signs into an index from 0 to 7 that matches the Trigram declaration order.
 * Each Trigram builds its lang keys from KEY and its own lowercased name.
 */
package com.teldavo.realmexpansion.content;

import java.util.Locale;

/**
 * Pure facts of the bearings: which trigram names the octant a direction lies in.
 */
public final class VoidBearings {

    /** Lang-key prefix; keys are the prefix plus the lowercased trigram name. */
    public static final String KEY = "bearing.teldavo_realm_expansion.";

    private VoidBearings() {
    }

    /**
     * One trigram and the octant it names: {@code up}, {@code east} and
     * {@code south} tell the side on each axis. The ordinal counts the false
     * ones as bits (up 4, east 2, south 1), so an octant indexes the enum
     * directly.
     */
    public enum Trigram {
        /**
         * The declaration order must stay as listed, because octant indexes values() directly.
         */
        QIAN("☰", true, true, true),
        DUI("☱", true, true, false),
        LI("☲", true, false, true),
        ZHEN("☳", true, false, false),
        XUN("☴", false, true, true),
        KAN("☵", false, true, false),
        GEN("☶", false, false, true),
        KUN("☷", false, false, false);

        public final String sign;
        public final boolean up;
        public final boolean east;
        public final boolean south;

        Trigram(String sign, boolean up, boolean east, boolean south) {
            this.sign = sign;
            this.up = up;
            this.east = east;
            this.south = south;
        }

        public String nameKey() {
            // For example, KAN yields KEY followed by "kan".
            return KEY + name().toLowerCase(Locale.ROOT);
        }

        public String meaningKey() {
            return nameKey() + ".meaning";
        }
    }

    public static final class Rules {
        private Rules() {
        }

        /**
         * The octant of a world delta. Only the signs matter, so nothing needs
         * normalising; a zero delta counts as up, east or south.
         */
        public static Trigram octant(double dx, double dy, double dz) {
            // A negative y adds 4, a negative x adds 2 and a negative z adds 1. dx -3, dy 2, dz -1
            // gives 3, ZHEN: up, but on the west and north sides.
            int index = (dy < 0 ? 4 : 0) + (dx < 0 ? 2 : 0) + (dz < 0 ? 1 : 0);
            return Trigram.values()[index];
        }
    }
}
