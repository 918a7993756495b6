/*
 * Colors each spirit stone's full block and all of its cut shapes on the client, both as placed
 * blocks and as items. For each WaterGrade.Stone value, one tint is read from
 * SpiritStoneBlocks.Rules.tint and shared by the full block and every entry in that stone's cut
 * map, so a stone and its cuts always match. The block and item events repeat the same walk over
 * parallel maps.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritStoneBlocks;
import com.teldavo.realmexpansion.content.SpiritStoneCuts;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵性之石的整块与切制石染色。
 *
 * 切制石的色与那整块之本家同一，色经 SpiritStoneBlocks.Rules 一处查得。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritStoneBlockColors {

    private SpiritStoneBlockColors() {}

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            // Read once per stone and captured by every handler for that stone; the handlers
            // ignore layer, so all layers get this tint.
            int tint = SpiritStoneBlocks.Rules.tint(stone);
            event.register((state, world, pos, layer) -> tint,
                    SpiritStoneBlocks.BLOCK.get(stone).get());
            for (RegistryObject<Block> cut :
                    SpiritStoneCuts.CUTS.get(stone).values()) {
                event.register((state, world, pos, layer) -> tint, cut.get());
            }
        }
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            int tint = SpiritStoneBlocks.Rules.tint(stone);
            event.register((stack, layer) -> tint, SpiritStoneBlocks.ITEM.get(stone).get());
            // CUT_ITEMS must hold a map for every stone value for this lookup to succeed.
            for (RegistryObject<Item> cut :
                    SpiritStoneCuts.CUT_ITEMS.get(stone).values()) {
                event.register((stack, layer) -> tint, cut.get());
            }
        }
    }
}
