/*
 * Tints every spiritual gear item, demonic pieces included, by the water grade it belongs to. All
 * present items from SpiritualGear.all and allDemonic share a single handler, which asks
 * SpiritualGear.rootOf for each stack's root and picks the demonic or normal cast. Each cast is
 * the grade color brightened halfway toward white.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.DemonicRules;
import com.teldavo.realmexpansion.content.SpiritualGear;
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
 * 灵性装备之色调——给 SpiritualGear 登记的每一件（含魔器），
 * 染上那一等水的色，取其明化之色。无所属者为白。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritualGearColors {

    private SpiritualGearColors() {}

    /** 一等水之色调，与白各半。 */
    public static int castOf(WaterGrade grade) {
        return lightened(grade.tint());
    }

    /** 魔器之色调，同理。 */
    public static int demonicCastOf(WaterGrade grade) {
        return lightened(DemonicRules.tint(grade));
    }

    /**
     * 每一通道与 255 取中，使色变明。
     */
    private static int lightened(int tint) {
        // Each channel is averaged with 255 by integer division; for example, a channel of 64
        // becomes (64 + 255) / 2 = 159, and 0 becomes 127. The shifts and masks drop any alpha
        // byte.
        int r = (tint >> 16) & 0xFF;
        int g = (tint >> 8) & 0xFF;
        int b = tint & 0xFF;
        r = (r + 255) / 2;
        g = (g + 255) / 2;
        b = (b + 255) / 2;
        return (r << 16) | (g << 8) | b;
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        List<ItemLike> pieces = new ArrayList<>();
        for (RegistryObject<Item> made : SpiritualGear.all()) {
            // Absent registry entries are skipped rather than resolved.
            if (made.isPresent()) pieces.add(made.get());
        }
        for (RegistryObject<Item> made : SpiritualGear.allDemonic()) {
            if (made.isPresent()) pieces.add(made.get());
        }
        // With nothing present, no handler is registered at all.
        if (pieces.isEmpty()) return;
        event.register((stack, layer) -> {
            SpiritualGear.Root root = SpiritualGear.rootOf(stack.m_41720_());
            // A stack whose root is not found is tinted plain white.
            if (root == null) {
                return 0xFFFFFF;
            }
            return root.demonic()
                    ? demonicCastOf(root.grade())
                    : castOf(root.grade());
        }, pieces.toArray(new ItemLike[0]));
    }
}
