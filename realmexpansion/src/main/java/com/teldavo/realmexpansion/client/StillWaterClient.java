/*
 * Tints each grade's spirit-spring still water. For every WaterGrade, one block handler and one
 * item handler are registered, and both return that grade's tint on layer 0 and -1 (untinted)
 * elsewhere.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.StillWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client half of spirit-spring still water: tints the block and its item by the water's grade.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class StillWaterClient {

    private StillWaterClient() {
    }

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // Each grade's entry in STILLS is used without a presence check, so every grade needs a
        // block there.
        for (WaterGrade grade : WaterGrade.values()) {
            // The mask keeps only the RGB bits. For example, 0x80AABBCC becomes 0xAABBCC. The tint
            // is worked out once per grade and captured by the handler.
            int tint = grade.tint() & 0xFFFFFF;
            event.register((state, level, pos, layer) -> layer == 0 ? tint : -1,
                    StillWater.STILLS.get(grade).get());
        }
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        for (WaterGrade grade : WaterGrade.values()) {
            // The item carries the same tint as the block.
            int tint = grade.tint() & 0xFFFFFF;
            event.register((stack, layer) -> layer == 0 ? tint : -1, StillWater.STILL_ITEMS.get(grade).get());
        }
    }
}
