package com.teldavo.realmexpansion.content;

/**
 * Jump heights in blocks, converted to and from jump push velocities by running vanilla's
 * per-tick jump integration (gravity, then drag, repeated while still rising) instead of a
 * closed form. Heights are clamped between the vanilla jump and a configured ceiling.
 */
public final class JumpHeights {

    /** The vanilla jump push. */
    public static final double VANILLA_PUSH = 0.42;

    private JumpHeights() {}

    public static final double VANILLA_HEIGHT = heightFor(VANILLA_PUSH);

    private static final double GRAVITY = 0.08;
    private static final double DRAG = 0.98;

    /** The rise of a push under the vanilla integrator. */
    public static double heightFor(double push) {
        if (!(push > 0)) return 0;
        double y = 0;
        double v = push;
        for (int t = 0; t < 2000 && v > 0; t++) {
            y += v;
            v = (v - GRAVITY) * DRAG;
        }
        return y;
    }

    /** The push that lifts {@code blocks}, by binary search over {@link #heightFor}. At or below
     *  the vanilla height it is the vanilla push; beyond what the upper bound reaches it is that
     *  bound. */
    public static double pushFor(double blocks) {
        if (!(blocks > VANILLA_HEIGHT)) return VANILLA_PUSH;
        double lo = VANILLA_PUSH, hi = 8.0;
        if (heightFor(hi) < blocks) return hi;
        for (int i = 0; i < 60; i++) {
            double mid = (lo + hi) / 2;
            if (heightFor(mid) < blocks) lo = mid; else hi = mid;
        }
        return hi;
    }

    /**
     * The part of a fall forgiven: only the distance above a vanilla jump's height.
     */
    public static float fallForgiven(double fallDistance) {
        return (float) Math.max(0, fallDistance - VANILLA_HEIGHT);
    }

    /**
     * A jump height in blocks. At or below the mortal realm ({@code realmsAboveMortal <= 0}) it
     * rises from the vanilla height to {@code mortalTop} across the {@code layers}; each realm
     * above adds {@code perRealm}, with the layer progress continuing within it. The result is
     * clamped between the vanilla height and {@code highest}.
     */
    public static double height(int realmsAboveMortal, int layer, int layers,
                                double mortalTop, double perRealm, double highest) {
        double base = Math.max(VANILLA_HEIGHT, mortalTop);
        double ceiling = Math.max(VANILLA_HEIGHT, highest);
        double into = layer >= 1 && layers > 1 ? Math.min(1.0, (layer - 1) / (double) (layers - 1)) : 0.0;
        double h;
        if (realmsAboveMortal <= 0) {
            h = VANILLA_HEIGHT + (base - VANILLA_HEIGHT) * into;
        } else {
            h = base + Math.max(0, perRealm) * (realmsAboveMortal - 1 + into);
        }
        return Math.min(ceiling, Math.max(VANILLA_HEIGHT, h));
    }
}
