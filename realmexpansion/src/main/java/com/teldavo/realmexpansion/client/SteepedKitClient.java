/*
 * Gives the kit's items their client-side look through two separate registrations that share no
 * state. At client setup, each registered fishing rod in the kit gets a "cast" item property that
 * the rod's model can switch on. When item colours are registered, every registered kit item gets
 * one shared handler that tints layer 0 by the item's water grade, using the same grade colour as
 * SpiritualGearColors.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SteepedKit;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Client half of the kit: the cast pose of the rods, and the colour of each
 * item by the grade of its water.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SteepedKitClient {

    private SteepedKitClient() {
    }

    /**
     * Registers the "cast" property for rods: set while the rod is held and
     * the holder's line is out.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // ItemProperties.register is queued onto the main thread rather than run directly in the
        // setup handler.
        event.enqueueWork(() -> {
            for (RegistryObject<Item> made : SteepedKit.items()) {
                if (!made.isPresent() || !(made.get() instanceof FishingRodItem)) {
                    continue;
                }
                ItemProperties.register(made.get(), new ResourceLocation("cast"), (stack, level, entity, seed) -> {
                    if (entity == null) {
                        return 0.0F;
                    }
                    // Identity comparison: a stack only counts as held when it is the very stack
                    // in that hand.
                    boolean main = entity.m_21205_() == stack;
                    boolean off = entity.m_21206_() == stack;
                    // A rod in the main hand wins. With a rod in each hand and the line out, the
                    // main-hand stack returns 1 and the off-hand stack returns 0, so only one rod
                    // shows as cast.
                    if (entity.m_21205_().m_41720_() instanceof FishingRodItem) {
                        off = false;
                    }
                    // Entities that are not players always get 0, as does a player whose f_36083_
                    // is null.
                    return (main || off) && entity instanceof Player player && player.f_36083_ != null ? 1.0F
                            : 0.0F;
                });
            }
        });
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        List<ItemLike> items = new ArrayList<>();
        for (RegistryObject<Item> made : SteepedKit.items()) {
            if (made.isPresent()) {
                items.add(made.get());
            }
        }
        // With nothing registered, no handler is added.
        if (items.isEmpty()) {
            return;
        }
        event.register((stack, layer) -> {
            WaterGrade grade = SteepedKit.gradeOf(stack.m_41720_());
            // An item with no grade, or any layer other than 0, gets white (0xFFFFFF), which
            // leaves it untinted.
            return grade != null && layer == 0 ? SpiritualGearColors.castOf(grade) : 0xFFFFFF;
        }, items.toArray(new ItemLike[0]));
    }
}
