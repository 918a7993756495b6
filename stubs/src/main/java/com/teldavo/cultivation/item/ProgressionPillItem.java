/* Stand-in for the base mod teldavo_cultivation's ProgressionPillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.SubStage;

import net.minecraft.world.item.Item;

/** A breakthrough pill. A ticket pill is what the breakthrough itself uses up; the others add to the roll. */
public class ProgressionPillItem extends Item {
    public static final int MAX_PILLS = 5;

    private final boolean ticket;

    public ProgressionPillItem(Item.Properties properties, boolean ticket) {
        super(properties);
        this.ticket = ticket;
    }

    public boolean isTicket() {
        return ticket;
    }

    /** Counts toward the roll at a peak, up to the pill limit. */
    public boolean canApply(CultivationData data) {
        return data != null && !ticket && data.getSubStage() == SubStage.PEAK && data.progression().pills() < MAX_PILLS;
    }
}
