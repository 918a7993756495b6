/* Stand-in for the base mod teldavo_cultivation's DemonSiegeAlliance (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.siege;

import com.teldavo.cultivation.cultivation.MoralityHelper;

import net.minecraft.world.entity.LivingEntity;

/** During a demon siege the evil side fights as one: two evil bodies are friends. */
public final class DemonSiegeAlliance {
    private DemonSiegeAlliance() {
    }

    public static boolean isFriendly(LivingEntity a, LivingEntity b) {
        return a != null && b != null && a != b
                && MoralityHelper.isEvil(MoralityHelper.morality(a)) && MoralityHelper.isEvil(MoralityHelper.morality(b));
    }
}
