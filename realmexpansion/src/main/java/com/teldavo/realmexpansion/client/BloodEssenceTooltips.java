/*
 * Adds blood essence lines to item tooltips. The grade from BeastBloodHunger picks a CLIMBS key,
 * and EssenceThief decides whether a taken line follows.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.BeastBloodHunger;
import com.teldavo.realmexpansion.content.EssenceThief;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tooltip lines for blood essence: that it was hunted, what its grade climbs,
 * and, where it records one, that it was taken.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class BloodEssenceTooltips {

    private BloodEssenceTooltips() {}

    public static final String HUNTED =
            "tooltip.teldavo_realm_expansion.blood_essence_hunted";
    public static final String TAKEN =
            "tooltip.teldavo_realm_expansion.blood_essence_taken";

    /**
     * Tooltip keys by essence grade.
     */
    public static final String[] CLIMBS = {
            "tooltip.teldavo_realm_expansion.blood_essence_climbs.human",
            "tooltip.teldavo_realm_expansion.blood_essence_climbs.cultivator",
            "tooltip.teldavo_realm_expansion.blood_essence_climbs.immortal",
    };

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent e) {
        ItemStack stack = e.getItemStack();
        int grade = BeastBloodHunger.essenceGrade(stack);
        // The grade indexes CLIMBS directly: 0 human, 1 cultivator, 2 immortal. Any other grade,
        // such as a negative one, adds no lines at all, and a new grade shows only once a key is
        // added to CLIMBS.
        if (grade < 0 || grade >= CLIMBS.length) return;
        // Lines go in a fixed order: hunted in dark red, then the climb line in gray, then the
        // taken line last.
        e.getToolTip().add(Component.m_237115_(HUNTED).m_130940_(ChatFormatting.DARK_RED));
        e.getToolTip().add(Component.m_237115_(CLIMBS[grade]).m_130940_(ChatFormatting.GRAY));
        // takenId only has to be non-null; its value never reaches the tooltip.
        if (EssenceThief.takenId(stack) != null) {
            e.getToolTip().add(Component.m_237115_(TAKEN).m_130940_(ChatFormatting.DARK_RED));
        }
    }
}
