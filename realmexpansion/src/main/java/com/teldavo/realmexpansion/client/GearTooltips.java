/*
 * Adds flight, share, demonic and cleansing lines to item tooltips. onTooltip first looks for a
 * SpiritualGear root. Items without one are either vessels, shown with the share of their grade
 * against that grade's top speed, or flight techniques, shown with their speed and, when tiered,
 * their share against the ordinary pace. Rooted gear gets flight lines unless it is armour, then
 * demonic lines that end the tooltip, and otherwise a cleansing count for Immortal gear.
 * shareLines works out the share for the tooltip's player.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.FlightHints;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualVesselItem;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.VesselShare;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tooltip lines for spiritual gear, vessels and flying swords: flight speed,
 * the player's {@link VesselShare share} of it, demonic effects and cleansings.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class GearTooltips {

    private GearTooltips() {}

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        // A null root means the item is not spiritual gear.
        SpiritualGear.Root root = SpiritualGear.rootOf(stack.m_41720_());
        if (root == null) {
            // A vessel shows the share of its grade.
            if (stack.m_41720_() instanceof SpiritualVesselItem) {
                // A vessel with no grade shows nothing, and the return below still skips the
                // technique check.
                WaterGrade grade = SteepedFlight.gradeOf(stack);
                if (grade != null) {
                    shareLines(event, grade, topOf(grade), true);
                }
                return;
            }
            // A flight technique shows its speed and, with a tier, the share.
            if (FlightHints.kindOf(stack) == FlightHints.Kind.TECHNIQUE) {
                event.getToolTip().add(Component.m_237110_(
                        "tooltip.teldavo_realm_expansion.flight_sword",
                        SteepedFlight.speedText(null)).m_130940_(ChatFormatting.AQUA));
                // Without a tier, only the speed line is shown.
                WaterGrade drawn = VesselShare.tierOf(stack);
                if (drawn != null) {
                    // Techniques measure the share against the ordinary pace instead of a grade's
                    // top speed.
                    shareLines(event, drawn, SteepedFlight.Rules.ordinary(), false);
                }
            }
            return;
        }
        // Flight lines for gear that is not armour.
        if (!(stack.m_41720_() instanceof ArmorItem)) {
            // A negative hover height means the gear has none.
            double hover = SteepedFlight.hoverHeightOf(stack);
            // Without a hover height, the line has the speed alone; with one, it also has the
            // hover label.
            event.getToolTip().add((hover < 0
                    ? Component.m_237110_("tooltip.teldavo_realm_expansion.flight",
                            SteepedFlight.speedText(root.grade()))
                    : Component.m_237110_("tooltip.teldavo_realm_expansion.flight_hover",
                            SteepedFlight.speedText(root.grade()), SteepedFlight.Rules.speedLabel(hover)))
                    .m_130940_(ChatFormatting.AQUA));
            // false means a full share adds no line for gear; only vessels announce it.
            shareLines(event, root.grade(), topOf(root.grade()), false);
        }
        // Demonic gear returns after these lines, so it never shows a cleansing count, even at
        // Immortal grade.
        if (root.demonic()) {
            event.getToolTip().add((stack.m_41720_() instanceof ArmorItem
                    ? Component.m_237115_("tooltip.teldavo_realm_expansion.demonic_armour")
                    : Component.m_237110_("tooltip.teldavo_realm_expansion.demonic_blade",
                            SpiritualGear.Demonic.witherAmplifier(root.grade()) + 1))
                    .m_130940_(ChatFormatting.DARK_RED));
            if (WaterNumbers.demonicGearOnlyForEvil) {
                event.getToolTip().add(Component.m_237115_(
                        "tooltip.teldavo_realm_expansion.demonic_evil_only")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            }
            return;
        }
        // Only Immortal gear counts cleansings.
        if (root.grade() != WaterGrade.IMMORTAL) {
            return;
        }
        // Unbreakable gear shows no cleansing count.
        CompoundTag tag = stack.m_41783_();
        if (tag != null && tag.m_128471_("Unbreakable")) {
            return;
        }
        // A missing tag counts as 0 cleansings; a stored count of 3 is shown with the fixed 9.
        int done = tag == null ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings");
        event.getToolTip().add(Component.m_237110_("tooltip.teldavo_realm_expansion.cleansed",
                done, 9).m_130940_(ChatFormatting.GOLD));
    }

    /** Top flight speed of a grade. */
    static double topOf(WaterGrade grade) {
        // Top speed comes from the grade's position in WaterGrade and the configured
        // flightTopSpeed.
        return SteepedFlight.Rules.topSpeed(grade.ordinal(), WaterNumbers.flightTopSpeed);
    }

    /**
     * The share, in figures: what the player gets of it and the pace that
     * leaves of {@code top}, then — when attuned gear has changed the share —
     * a line saying so. A full share only shows a line on a vessel.
     */
    static void shareLines(ItemTooltipEvent event, WaterGrade grade, double top, boolean inVessel) {
        Player subject = event.getEntity();
        // With no player on the event, there is no share to work out, so no lines are added.
        if (subject == null) {
            return;
        }
        int couldNow = VesselShare.shareOf(subject, grade);
        // 1000000 counts as a full share: a full share adds a green line on a vessel and nothing
        // elsewhere.
        if (couldNow >= 1000000) {
            if (inVessel) {
                event.getToolTip().add(Component.m_237115_(
                        "tooltip.teldavo_realm_expansion.vessel_share.full")
                        .m_130940_(ChatFormatting.GREEN));
            }
            return;
        }
        // A partial share adds a red line with its label and the pace that share draws from top.
        event.getToolTip().add(Component.m_237110_(inVessel
                        ? "tooltip.teldavo_realm_expansion.vessel_share.draws"
                        : "tooltip.teldavo_realm_expansion.vessel_share.flight",
                VesselShare.Rules.label(couldNow), VesselShare.drawnPace(top, couldNow)).m_130940_(ChatFormatting.RED));
        int worn = VesselShare.attuned(subject);
        // The eased line appears only when the player has attuned gear and the share differs from
        // the plain share for their realm and this grade; it carries the worn count and the fixed
        // 4.
        if (worn > 0 && couldNow != VesselShare.Rules.share(VesselShare.realmOf(subject), grade.ordinal())) {
            event.getToolTip().add(Component.m_237110_(
                    "tooltip.teldavo_realm_expansion.vessel_share.eased", worn,
                    4).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}
