/*
 * Gives every sapling block in SpiritSaplings.SAPLINGS and every item in
 * SpiritSaplings.SAPLING_ITEMS the same fixed color BASE. The block and item handlers are
 * registered on separate events but read the same constant.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritSaplings;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵性苗染色——方块与物品同用一个定色。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritSaplingsClient {

    private SpiritSaplingsClient() {}

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // One handler is registered per sapling block; it ignores its arguments, so block state
        // and position never change the color.
        for (RegistryObject<Block> sapling : SpiritSaplings.SAPLINGS.values()) {
            event.register((state, world, pos, layer) -> BASE, sapling.get());
        }
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // Items are walked from a map separate from the blocks, so each map must list every
        // sapling for both forms to be tinted.
        for (RegistryObject<Item> item : SpiritSaplings.SAPLING_ITEMS.values()) {
            event.register((stack, layer) -> BASE, item.get());
        }
    }

    /** 苗之定色。 */
    private static final int BASE = 0x3FE0B0;
}
