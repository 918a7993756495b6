/* Stand-in for Minecraft's Stats (plain stand-in written from the mod's callers). */
package net.minecraft.stats;

import net.minecraft.world.item.Item;

public class Stats {
    private Stats() {
    }

    /** ITEM_USED */
    public static final StatType<Item> f_12982_ = new StatType<>("used");
}
