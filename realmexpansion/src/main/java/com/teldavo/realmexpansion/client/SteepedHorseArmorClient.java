/*
 * Registers one item colour handler for each registered steeped horse armour item. The handler
 * gives layer 0 the colour that the dyeable item reports for the stack, so dyeing the armour
 * recolours it; every other layer gets -1, which leaves the texture untinted.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SteepedHorseArmor;

import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Tints the steeped horse armour dyed-leather style: layer 0 takes the stack's dye colour.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SteepedHorseArmorClient {

    private SteepedHorseArmorClient() {
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // Items that were not registered are skipped.
        for (RegistryObject<Item> made : SteepedHorseArmor.items()) {
            if (!made.isPresent()) {
                continue;
            }
            event.register((stack, layer) -> {
                // The dyeable check is made on the stack's item, so an item that is not
                // DyeableLeatherItem falls through to -1 even on layer 0.
                if (layer == 0 && stack.m_41720_() instanceof DyeableLeatherItem dyed) {
                    return dyed.m_41121_(stack);
                }
                return -1;
            }, made.get());
        }
    }
}
