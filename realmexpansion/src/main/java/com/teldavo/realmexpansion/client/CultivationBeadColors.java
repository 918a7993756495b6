/*
 * Registers one colour handler for CultivationBeads.BEAD during the mod-bus colour registration;
 * only layer 0 depends on the stack.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.CultivationBeads;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tints the bead's first layer with {@link CultivationBeads#tintOf}; other
 * layers are left untinted.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class CultivationBeadColors {

    private CultivationBeadColors() {}

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item e) {
        // 0xFFFFFFFF is opaque white, which leaves the other layers' texture colours as drawn.
        e.register((stack, layer) -> layer == 0 ? CultivationBeads.tintOf(stack) : 0xFFFFFFFF,
                CultivationBeads.BEAD.get());
    }
}
