/*
 * Registers one fixed color, BASE, for the spirit obsidian glass block and for its item, so placed
 * and held glass match.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritObsidianGlass;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 灵性黑曜琉璃染色——方块与物品同用一个定色。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritObsidianGlassColors {

    private SpiritObsidianGlassColors() {}

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // The handler ignores state, position and layer, so every tinted layer of the block gets
        // BASE.
        event.register((state, world, pos, layer) -> BASE,
                SpiritObsidianGlass.GLASS.get());
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        event.register((stack, layer) -> BASE,
                SpiritObsidianGlass.GLASS_ITEM.get());
    }

    /**
     * Read by both handlers; changing it recolors block and item together.
     */
    private static final int BASE = 0x46D6AA;
}
