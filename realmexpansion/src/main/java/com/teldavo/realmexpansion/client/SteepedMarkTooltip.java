/*
 * Adds the SteepedMarks lines to the tooltip of any item whose mark count is not zero, placing
 * them right below the first line, or at the start when the tooltip is empty.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SteepedMarks;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SteepedMarkTooltip {
    private SteepedMarkTooltip() {
    }

    @SubscribeEvent
    public static void onSteepedMarkTooltip(ItemTooltipEvent event) {
        if (SteepedMarks.marksOf(event.getItemStack()) == 0) {
            return;
        }
        // 插在首行（物品名）之下; 提示为空时插在开头
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()),
                SteepedMarks.lines(event.getItemStack()));
    }
}
