/*
 * Adds worth lines to a spirit stone's item tooltip on the client. Stacks that are not a spirit
 * stone get nothing. Without the modifier key only a grey hint line is added. With it, the worth
 * lines are added: a lowest-grade note, or a heading, one line per lower grade and a pressed note,
 * then a steeped line after either. Every figure comes from the StoneWorth and SpiritStoneLevels
 * rules and the configured step cost, so this class only formats and colours them.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.content.SectsBridge;
import com.teldavo.realmexpansion.content.SpiritStoneLevels;
import com.teldavo.realmexpansion.content.StoneWorth;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * What a spirit stone is worth in the grades below it, shown in its tooltip
 * while shift is held.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StoneWorthTooltip {

    private StoneWorthTooltip() {}

    /**
     * Prefix shared by every translation key used here; the suffixes are hint, lowest, head, qi,
     * reservoir, pressed, steeped_one and steeped.
     */
    static final String KEY = "tooltip.teldavo_realm_expansion.stone_worth.";

    @SubscribeEvent
    public static void onStoneTooltip(ItemTooltipEvent event) {
        try {
            // rungOf yields null for any stack that is not a spirit stone, and such stacks leave
            // the tooltip untouched.
            SpiritStoneLevels.Rung rung = SpiritStoneLevels.rungOf(event.getItemStack());
            if (rung == null) return;

            List<Component> lines = event.getToolTip();

            // Without the modifier held, nothing is computed: the hint is the only line added.
            if (!Screen.m_96638_()) {
                lines.add(Component.m_237115_(KEY + "hint").m_130940_(ChatFormatting.DARK_GRAY));
                return;
            }

            int grade = rung.grade();
            int level = rung.level();

            if (StoneWorth.Rules.lowest(grade)) {
                lines.add(Component.m_237115_(KEY + "lowest").m_130940_(ChatFormatting.GRAY));
            } else {
                lines.add(Component.m_237115_(KEY + "head").m_130940_(ChatFormatting.GOLD));
                // Whether the reservoir is present is read once per tooltip and handed to the
                // rules, which decide from it whether to fill in the down and up figures.
                boolean reservoir = SectsBridge.present();
                for (StoneWorth.Rules.Below below : StoneWorth.Rules.below(grade, level,
                        StoneConfig.stepCost(), reservoir)) {
                    lines.add(Component.m_237110_(KEY + "qi", name(below.grade()),
                            SpiritStoneLevels.Rules.brief(below.byQi()))
                            .m_130940_(ChatFormatting.GRAY));
                    // The reservoir line needs both amounts positive; a zero on either side leaves
                    // it out.
                    if (below.down() > 0 && below.up() > 0) {
                        lines.add(Component.m_237110_(KEY + "reservoir",
                                SpiritStoneLevels.Rules.brief(below.down()),
                                below.downLevel(),
                                SpiritStoneLevels.Rules.brief(below.up()))
                                .m_130940_(ChatFormatting.DARK_AQUA));
                    }
                }
                if (StoneWorth.Rules.pressed(grade, level)) {
                    lines.add(Component.m_237110_(KEY + "pressed",
                            9).m_130940_(ChatFormatting.GRAY));
                }
            }

            // The steeped line is added for the lowest grade and the higher grades alike; a count
            // of zero or less adds nothing, and exactly one uses the singular key.
            int steeped = StoneWorth.Rules.steeped(grade, level);
            if (steeped == 1) {
                lines.add(Component.m_237115_(KEY + "steeped_one").m_130940_(ChatFormatting.AQUA));
            } else if (steeped > 1) {
                lines.add(Component.m_237110_(KEY + "steeped", steeped)
                        .m_130940_(ChatFormatting.AQUA));
            }
        } catch (Throwable ignored) {
            // A hover line must never raise and unwind into the caller.
        }
    }

    /**
     * Uses the translated name of the grade's level-1 item, falling back to the raw GRADES text
     * when no item is found, and tints it with the grade's colour. A grade outside GRADES would
     * throw here, which the catch in onStoneTooltip absorbs.
     */
    private static MutableComponent name(int grade) {
        Item stone = SpiritStoneLevels.item(grade, 1);
        MutableComponent base = stone == null
                ? Component.m_237113_(SpiritStoneLevels.Rules.GRADES[grade])
                : Component.m_237115_(stone.m_5524_());
        int colour = SpiritStoneLevels.Rules.colour(grade);
        return base.m_130938_(style -> style.m_178520_(colour));
    }
}
