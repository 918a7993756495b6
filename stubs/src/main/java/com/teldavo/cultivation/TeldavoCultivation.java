/* Stand-in for the base mod teldavo_cultivation's mod entry (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation;

import com.teldavo.cultivation.client.CultivationHud;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.cultivation.registry.ModEffects;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.cultivation.registry.ModItems;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Puts the base registrations (items, effects, entity types) on the mod bus, and the tribulation ticker (and, on a client, the HUD) on the game bus. */
@Mod(TeldavoCultivation.MOD_ID)
public class TeldavoCultivation {
    public static final String MOD_ID = "teldavo_cultivation";

    public TeldavoCultivation(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        ModItems.register(bus);
        ModEffects.register(bus);
        ModEntities.register(bus);
        MinecraftForge.EVENT_BUS.register(TribulationHandler.class);
        if (FMLEnvironment.dist == Dist.CLIENT) MinecraftForge.EVENT_BUS.register(CultivationHud.class);
    }
}
