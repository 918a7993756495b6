/*
 * Client-side hookup on the mod event bus: at client setup the array's menu type is bound to a
 * factory that builds AirArrayScreen, and when renderers are registered the gauge's block entity
 * type is paired with AirGaugeRenderer.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.AirArray;
import com.teldavo.realmexpansion.content.AirGauge;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Wires the array's one screen and the gauge's one renderer. */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AirArrayClient {
    private AirArrayClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the binding to the main thread instead of running it on the parallel
        // setup worker.
        event.enqueueWork(() -> MenuScreens.m_96206_(
                AirArray.MENU.get(),
                (menu, inventory, title) -> new AirArrayScreen(menu, inventory, title)));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(AirGauge.ENTITY.get(), AirGaugeRenderer::new);
    }
}
