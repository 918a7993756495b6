/* Stand-in for the base mod teldavo_cultivation's PillEffectSpecs (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.alchemy;

import net.minecraft.world.item.Item;

/** What a pill of a tier does; each tier is worth twice the one below. */
public final class PillEffectSpecs {
    private PillEffectSpecs() {
    }

    private static int step(PillTier tier) {
        return tier == null ? 0 : tier.ordinal();
    }

    /** The qi a pill restores: its own figure, doubled per tier above low (negative = fill to full). */
    public static long qiAmount(Item pill, int base) {
        return base < 0 ? base : (long) base;
    }

    /** Health healed: a fifth of the body's max at low, up to all of it. */
    public static float rejuvenationHeal(Item pill, PillTier tier, float maxHealth) {
        return Math.min(maxHealth, maxHealth * 0.2F * (1 + step(tier)));
    }

    public static int regenerationTicks(Item pill, PillTier tier) {
        return 100 * (1 + step(tier));
    }

    public static int regenerationAmplifier(Item pill, PillTier tier) {
        return Math.min(4, step(tier));
    }

    public static int absorptionTicks(Item pill, PillTier tier) {
        return step(tier) >= 2 ? 600 * (step(tier) - 1) : 0;
    }

    public static int absorptionAmplifier(Item pill, PillTier tier) {
        return Math.max(0, step(tier) - 2);
    }
}
