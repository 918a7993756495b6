/*
 * Adds lines to item tooltips on the client, driven by the spiritual-gear root that SpiritualGear
 * finds for the hovered stack. A flight technique that is not gear gets one ungraded flight line.
 * Gear that is not armour gets a flight-speed line. Demonic gear then gets its own lines and stops
 * there. Non-demonic immortal-grade gear that is not yet Unbreakable also shows how many of nine
 * cleansings are done.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.FlightHints;
import com.teldavo.realmexpansion.content.SpiritualGear;
import com.teldavo.realmexpansion.content.SpiritualVesselItem;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Tooltip lines for spiritual gear and flight techniques. */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
		bus = Mod.EventBusSubscriber.Bus.FORGE,
		value = Dist.CLIENT)
public final class GearTooltips {

	private GearTooltips() {}

	@SubscribeEvent
	public static void onTooltip(ItemTooltipEvent event) {
		ItemStack stack = event.getItemStack();
		// A null root means the item is not spiritual gear, and every later step relies on root
		// being non-null.
		SpiritualGear.Root root = SpiritualGear.rootOf(stack.m_41720_());
		if (root == null) {
			/* A flight technique that is not gear still tells a player it carries one
			   rather than saying nothing. */
			if (FlightHints.kindOf(stack) == FlightHints.Kind.TECHNIQUE
					&& !(stack.m_41720_() instanceof SpiritualVesselItem)) {
				// Vessel items are left out even when FlightHints reports a technique.
				event.getToolTip().add(Component.m_237110_(
						"tooltip.teldavo_realm_expansion.flight_sword",
						/* A technique on its own has no grade. */
						SteepedFlight.speedText(null))
						.m_130940_(ChatFormatting.AQUA));
			}
			return;
		}

		if (!(stack.m_41720_() instanceof ArmorItem)) {
			/* A negative hover height means there is no hover speed to show. */
			double hover = SteepedFlight.hoverHeightOf(stack);
			// A negative hover height picks the line with speed alone; otherwise the hover label
			// becomes a second argument, so the two keys take different argument counts.
			MutableComponent line = hover < 0.0
					? Component.m_237110_("tooltip.teldavo_realm_expansion.flight",
							SteepedFlight.speedText(root.grade()))
					: Component.m_237110_("tooltip.teldavo_realm_expansion.flight_hover",
							SteepedFlight.speedText(root.grade()),
							SteepedFlight.Rules.speedLabel(hover));
			event.getToolTip().add(line.m_130940_(ChatFormatting.AQUA));
		}

		if (root.demonic()) {
			// Armour gets a fixed line. A blade shows the wither amplifier plus one, so an
			// amplifier of 0 reads as 1.
			MutableComponent line = stack.m_41720_() instanceof ArmorItem
					? Component.m_237115_("tooltip.teldavo_realm_expansion.demonic_armour")
					: Component.m_237110_("tooltip.teldavo_realm_expansion.demonic_blade",
							SpiritualGear.Demonic.witherAmplifier(root.grade()) + 1);
			event.getToolTip().add(line.m_130940_(ChatFormatting.DARK_RED));
			if (WaterNumbers.demonicGearOnlyForEvil) {
				event.getToolTip().add(Component.m_237115_(
						"tooltip.teldavo_realm_expansion.demonic_evil_only")
						.m_130940_(ChatFormatting.DARK_PURPLE));
			}
			// Returning here means demonic gear never shows the cleansing count, even at immortal
			// grade.
			return;
		}

		if (root.grade() != WaterGrade.IMMORTAL) {
			return;
		}
		CompoundTag tag = stack.m_41783_();
		// A stack with no tag counts as unfinished. Once the Unbreakable flag is true, the counter
		// disappears.
		boolean finished = tag != null && tag.m_128471_("Unbreakable");
		if (finished) {
			return;
		}
		// A stack without a tag starts at zero cleansings, shown against a fixed total of 9, for
		// example "3 / 9".
		int done = tag == null ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings");
		event.getToolTip().add(Component.m_237110_(
				"tooltip.teldavo_realm_expansion.cleansed",
				done, 9)
				.m_130940_(ChatFormatting.GOLD));
	}
}
