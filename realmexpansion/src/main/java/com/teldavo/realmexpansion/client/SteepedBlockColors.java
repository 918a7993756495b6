/*
 * Registers block and item colour handlers that tint steeped blocks by grade through
 * SpiritualGearColors.castOf. Only registry entries that are present get handlers, and nothing is
 * registered when none are. The tint index is never read, and anything that is not a steeped
 * block, or an item with no Info, gets 0xFFFFFF.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SteepedBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SteepedBlockColors {

	private SteepedBlockColors() {}

	@SubscribeEvent
	public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
		List<Block> blocks = new ArrayList<>();
		for (RegistryObject<Block> made : SteepedBlocks.blocks())
			if (made.isPresent()) blocks.add(made.get());
		if (blocks.isEmpty()) return;

		// The colour comes only from the Steeped block's info grade, so every state and position
		// of one block tints the same.
		event.register((state, level, pos, index) -> {
			Block block = state.m_60734_();
			return block instanceof SteepedBlocks.Steeped steeped
					? SpiritualGearColors.castOf(steeped.info().grade())
					: 0xFFFFFF;
		}, blocks.toArray(new Block[0]));
	}

	@SubscribeEvent
	public static void onItemColors(RegisterColorHandlersEvent.Item event) {
		List<ItemLike> items = new ArrayList<>();
		for (RegistryObject<Item> made : SteepedBlocks.items())
			if (made.isPresent()) items.add(made.get());
		if (items.isEmpty()) return;

		event.register((stack, index) -> {
			// Items are looked up through infoOf on the stack's item, so a null Info gives
			// 0xFFFFFF.
			SteepedBlocks.Info info = SteepedBlocks.infoOf(stack.m_41720_());
			return info == null ? 0xFFFFFF : SpiritualGearColors.castOf(info.grade());
		}, items.toArray(new ItemLike[0]));
	}
}
