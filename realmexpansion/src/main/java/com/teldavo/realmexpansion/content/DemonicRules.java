package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Pure rules of the demonic liquid and its springs.
 */
public final class DemonicRules {

    public static final int FIRE_SECONDS = 3;
    public static final int NETHER_LOW = 0;
    public static final int NETHER_HIGH = 2;
    public static final int END_LOW = 3;
    public static final int END_HIGH = 6;

    private DemonicRules() {
    }

    /** The kinds of thing the liquid may be asked to eat. */
    public enum Kind {
        /** Empty air. */
        AIR,
        /** Blocks that cannot be broken. */
        UNBREAKABLE,
        HOLDS,
        /** Demonic liquid; never eaten. */
        DEMONIC,
        /** Spiritual water; eaten only by a demonic grade at least as high. */
        SPIRITUAL,
        /** Any other fluid. */
        FLUID,
        /** Containers; spared when asked. */
        CONTAINER,
        /** Everything else. */
        BLOCK
    }

    /**
     * Whether demonic liquid of grade {@code thisBlock} may eat something of the given kind.
     *
     * @param standingOn the grade of the spiritual water to be eaten
     * @param deeper whether containers are spared
     */
    public static boolean mayEat(Kind kind, WaterGrade standingOn, WaterGrade thisBlock,
            boolean deeper) {
        if (kind == null || thisBlock == null) {
            return false;
        }

        if (kind == Kind.AIR || kind == Kind.UNBREAKABLE || kind == Kind.HOLDS) {
            return false;
        }

        if (kind == Kind.DEMONIC) {
            return false;
        }

        /* spiritual water is eaten only up to this grade */
        if (kind == Kind.SPIRITUAL) {
            return standingOn != null && standingOn.ordinal() <= thisBlock.ordinal();
        }

        if (kind == Kind.CONTAINER) {
            return !deeper;
        }

        return true;
    }

    /**
     * The one-in-N odds of corroding: smaller for higher grades and larger speeds, at least 1,
     * and 0 when there is no grade or no positive speed.
     */
    public static int corrosionOdds(WaterGrade grade, double liquidAmount) {
        if (grade == null || !(liquidAmount > 0)) {
            return 0;
        }
        int base = 7 - grade.ordinal();
        return (int) Math.max(1, Math.round(base / liquidAmount));
    }

    /** Damage dealt per second of contact. */
    public static float damagePerSecond(WaterGrade grade) {
        return grade == null ? 0F : 1F + grade.ordinal();
    }

    /** Poison level: half the grade, at most 3. */
    public static int poisonAmplifier(WaterGrade grade) {
        return grade == null ? 0 : Math.min(3, grade.ordinal() / 2);
    }

    /** Wither level from the top grade up; a negative level is none at all. */
    public static int witherAmplifier(WaterGrade grade) {
        return grade != null && grade.ordinal() >= WaterGrade.TOP.ordinal()
                ? grade.ordinal() - WaterGrade.TOP.ordinal()
                : -1;
    }

    /** Morality taken per second: doubled for each grade, capped at a million. */
    public static int moralityPerSecond(WaterGrade grade, int basePerSecond) {
        if (grade == null || basePerSecond <= 0) {
            return 0;
        }
        long taken = (long) basePerSecond << grade.ordinal();
        return (int) Math.min(1_000_000L, taken);
    }

    public static double strengthBonus(WaterGrade grade) {
        return grade == null ? 0.0 : 0.5 + 0.25 * grade.ordinal();
    }

    public static double speedBonus(WaterGrade grade) {
        return grade == null ? 0.0 : 0.15 + 0.05 * grade.ordinal();
    }

    public static double armourBonus(WaterGrade grade) {
        return grade == null ? 0.0 : 2.0 + 2.0 * grade.ordinal();
    }

    /** Between 0.1 and 1 for any grade. */
    public static double steadiness(WaterGrade grade) {
        return grade == null ? 0.0 : Math.min(1.0, 0.1 + 0.1 * grade.ordinal());
    }

    public static float frenzyDamage(WaterGrade grade) {
        return grade == null ? 0F : 2F + 1.5F * grade.ordinal();
    }

    /** Whether the new grade is deeper than the one had before. */
    public static boolean deepens(WaterGrade had, WaterGrade adding) {
        if (adding == null) {
            return false;
        }
        return had == null || adding.ordinal() > had.ordinal();
    }

    /**
     * The grade of a spring: from the lower bound, one step up each time the coin comes up,
     * never past the upper bound.
     *
     * @return the lowest grade if the coin never comes up
     */
    public static int springGrade(int shallowest, int deepest, BooleanSupplier coin) {
        int grade = Math.max(0, Math.min(shallowest, deepest));
        int top = Math.max(shallowest, deepest);
        while (grade < top && coin.getAsBoolean()) {
            grade++;
        }
        return grade;
    }

    /**
     * The liquid cells of a spring: a disc at the surface and a slightly smaller one below it.
     */
    public static List<int[]> springCells(int reach) {
        List<int[]> cells = new ArrayList<>();
        int r = Math.max(1, reach);
        for (int dy = 0; dy >= -1; dy--) {
            double max = dy == 0 ? r + 0.5 : r - 0.5;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dz * dz <= max * max) {
                        cells.add(new int[] { dx, dy, dz });
                    }
                }
            }
        }
        return cells;
    }

    /**
     * The wall about the liquid: every neighbour of a cell that is not liquid itself, except
     * the blocks above the surface layer.
     *
     * <p>Returned as packed points.
     */
    public static Set<Long> springShell(List<int[]> cells) {
        Set<Long> liquid = new HashSet<>();
        for (int[] c : cells) {
            liquid.add(pack(c[0], c[1], c[2]));
        }
        int[][] sides = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 0, 1 }, { 0, 0, -1 }, { 0, -1, 0 },
                { 0, 1, 0 } };
        Set<Long> shell = new LinkedHashSet<>();
        for (int[] c : cells) {
            for (int[] s : sides) {
                int nx = c[0] + s[0];
                int ny = c[1] + s[1];
                int nz = c[2] + s[2];
                long n = pack(nx, ny, nz);
                if (liquid.contains(n)) {
                    continue;
                }
                /* the surface layer stays open on top */
                if (s[1] == 1 && c[1] == 0) {
                    continue;
                }
                shell.add(n);
            }
        }
        return shell;
    }

    private static final int BIAS = 512;

    /** Packed into one long; each axis is biased into ten bits. */
    public static long pack(int dx, int dy, int dz) {
        return ((long) (dx + BIAS) << 20) | ((long) (dy + BIAS) << 10) | (dz + BIAS);
    }

    public static int[] unpack(long packed) {
        return new int[] {
                (int) ((packed >> 20) & 1023) - BIAS,
                (int) ((packed >> 10) & 1023) - BIAS,
                (int) (packed & 1023) - BIAS
        };
    }

    /** The grade's registry name, with {@code spiritual_water} turned into {@code demonic_liquid}. */
    public static String registryName(WaterGrade grade) {
        return grade.registryName().replace("spiritual_water", "demonic_liquid");
    }

    /** Its tint, as ARGB. */
    public static int tint(WaterGrade grade) {
        return switch (grade) {
            case INFERIOR -> 0xC88A1C24;
            case LOW -> 0xCC7C1630;
            case MID -> 0xD26C123E;
            case HIGH -> 0xD85C0E4C;
            case TOP -> 0xDE4A0A58;
            case SUPREME -> 0xE6380852;
            default -> 0xF0220438;
        };
    }
}
