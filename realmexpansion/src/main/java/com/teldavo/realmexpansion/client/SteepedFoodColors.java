package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SteepedFood;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * The cast of spirit-spring food, tinted by the grade of the water it was steeped in.
 *
 * <p>
 * The tint is shared with {@link SpiritualGearColors} rather than re-picked, so a grade has exactly
 * one colour.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SteepedFoodColors {

    private SteepedFoodColors() {
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        List<ItemLike> items = new ArrayList<>();
        for (RegistryObject<Item> made : SteepedFood.items()) {
            if (made.isPresent()) {
                items.add(made.get());
            }
        }
        if (items.isEmpty()) {
            return;
        }
        event.register((stack, layer) -> {
            WaterGrade grade = SteepedFood.gradeOf(stack.m_41720_());
            return grade != null && layer == 0 ? SpiritualGearColors.castOf(grade) : 0xFFFFFF;
        }, items.toArray(new ItemLike[0]));
    }
}
