/* Stand-in for the base mod teldavo_cultivation's CultivatorLike (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/** Anything that shows a cultivation realm over its head: wandering cultivators, cultivating beasts. */
public interface CultivatorLike {
    LivingEntity asEntity();

    Component realmDisplayName();

    Component stageDisplayName();

    /** True while the body stands in human form. */
    boolean humanForm();

    /** True for a summoned or crafted body rather than a born one. */
    boolean isManufacturedSummon();
}
