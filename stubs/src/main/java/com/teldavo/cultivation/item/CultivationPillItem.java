/* Stand-in for the base mod teldavo_cultivation's CultivationPillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.item.Item;

/** A pill that pours cultivation into the bar. */
public class CultivationPillItem extends PillItem {
    private final long progress;

    public CultivationPillItem(Item.Properties properties, long progress) {
        super(properties, 0);
        this.progress = progress;
    }

    public long progress() {
        return progress;
    }

    /** The progress after taking a pill of the given amount (negative = fill the bar); never past the bar. */
    public static long progressAfterConsumption(long before, long max, int amount) {
        if (amount < 0) return Math.max(before, max);
        if (before >= max) return before;
        return Math.min(max, before + amount);
    }
}
