/*
 * Adds breakthrough-odds lines to the tooltips of non-ticket progression pills and of foundation
 * or golden core materials. It asks the item whether it counts for the local player's cultivation
 * data right now. If not, a pill gets a grey "not now" line and a material gets nothing. If it
 * does, PillOdds.Rules combines the client's current odds and place share into a before/after
 * result whose kind of change picks the message and colour, followed by a line about pills already
 * taken.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.item.FoundationMaterialItem;
import com.teldavo.cultivation.item.GoldenCoreMaterialItem;
import com.teldavo.cultivation.item.ProgressionPillItem;
import com.teldavo.realmexpansion.content.BreakthroughOdds;
import com.teldavo.realmexpansion.content.PillOdds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Breakthrough-odds lines on the tooltips of progression pills and foundation / golden core
 * materials. A pill that cannot be used now says so; an item that counts shows how the breakthrough
 * odds change if it is used.
 *
 * <p>Any failure just leaves the lines out, never an exception from inside the tooltip pass.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class PillOddsTooltip {

    /** Prefix of this tooltip's translation keys. */
    static final String KEY = "tooltip.teldavo_realm_expansion.pill_odds.";

    private PillOddsTooltip() {}

    @SubscribeEvent
    public static void onTooltip(final ItemTooltipEvent event) {
        try {
            final Item item = event.getItemStack().m_41720_();
            // Ticket pills are excluded entirely, so they never get a line, even when unusable.
            final boolean pill = item instanceof ProgressionPillItem p && !p.isTicket();
            final boolean material = item instanceof FoundationMaterialItem
                    || item instanceof GoldenCoreMaterialItem;
            if (!pill && !material) return;
            final var mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            final CultivationData data = CultivationCapability.get(mc.f_91074_).orElse(null);
            // Nothing is added for a player without cultivation data or without a chosen identity.
            if (data == null || !data.hasChosenIdentity()) return;
            // Each kind uses its own test: canApply for pills, grantsChance for either material;
            // the checks above guarantee the casts hold.
            final boolean counts = pill ? ((ProgressionPillItem) item).canApply(data)
                    : item instanceof FoundationMaterialItem foundation
                            ? foundation.grantsChance(data) : ((GoldenCoreMaterialItem) item).grantsChance(data);
            final List<Component> lines = event.getToolTip();
            if (!counts) {
                // Only pills explain a refusal; a material that grants no chance adds nothing.
                if (pill) lines.add(Component.m_237115_(KEY + "not_now")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return;
            }
            // f carries the before and after odds, the kind of change, the pill count and the
            // per-step share, built from the readout's odds(false) and placeShare().
            final var f = PillOdds.Rules.of(CultivatorReadoutClient.odds(false),
                    CultivatorReadoutClient.placeShare());
            // Both odds go through BreakthroughOdds.Rules.whole and get a percent sign, then are
            // passed to the translation as arguments.
            final String before = BreakthroughOdds.Rules.whole(f.before()) + "%";
            final String after = BreakthroughOdds.Rules.whole(f.after()) + "%";
            switch (f.change()) {
                case NO_ROLL -> lines.add(Component.m_237115_(KEY + "no_roll")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                case HELD_AT_CAP -> lines.add(Component.m_237110_(KEY + "capped", before, after)
                        .m_130940_(ChatFormatting.YELLOW));
                case HELD_AT_NOUGHT -> lines.add(Component.m_237110_(KEY + "nought", before, after)
                        .m_130940_(ChatFormatting.YELLOW));
                case WAKES -> lines.add(Component.m_237110_(KEY + "wakes", before, after)
                        .m_130940_(ChatFormatting.AQUA));
                case RISES -> lines.add(Component.m_237110_(KEY + "rises", before, after)
                        .m_130940_(ChatFormatting.GREEN));
                // UNKNOWN adds nothing and returns, which also skips the pills-taken line below.
                case UNKNOWN -> {
                    return;
                }
            }
            // The taken line follows every result except NO_ROLL, and only when at least one pill
            // has been counted.
            if (f.pills() > 0 && f.change() != PillOdds.Rules.Change.NO_ROLL) {
                lines.add(Component.m_237110_(KEY + "taken", f.pills(),
                        BreakthroughOdds.Rules.share(f.perStep()))
                        .m_130940_(ChatFormatting.GRAY));
            }
        } catch (final Throwable ignored) {
            // a tooltip never takes its tab down
        }
    }
}
