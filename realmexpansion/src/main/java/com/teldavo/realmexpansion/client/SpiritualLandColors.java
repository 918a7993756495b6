/*
 * Registers client colors for the spiritual land's blocks and items, plus the item properties that
 * pick log and leaf looks. Fixed colors cover the grass block, sea plants, lily pad, meal and
 * unawakened grass. For each water grade, graded grass uses the grade tint, demonic grass uses the
 * DemonicRules tint, and farmland and paths use a washed-out tint. For each element, herbs, logs,
 * leaves and every element wood block take the element's color. Block and item handlers mirror
 * each other over parallel maps, and client setup maps a stored look on each log or leaf stack to
 * a float.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.DemonicRules;
import com.teldavo.realmexpansion.content.ElementWood;
import com.teldavo.realmexpansion.content.LevitatingGrass;
import com.teldavo.realmexpansion.content.SpiritMeal;
import com.teldavo.realmexpansion.content.SpiritualFlowers;
import com.teldavo.realmexpansion.content.SpiritualLand;
import com.teldavo.realmexpansion.content.SpiritualSea;
import com.teldavo.realmexpansion.content.TreeLooks;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵性之地诸方块与物品之染色，及原素木与叶之物品属性。
 */

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritualLandColors {

    private SpiritualLandColors() {}

    /** 灵性草方块之定色。 */
    private static final int GRASS = 0x4A7BFF;

    /** 农田与土径之洗淡色：水之色调与白各半。 */
    static int washed(WaterGrade grade) {
        int rgb = grade.tint() & 0xFFFFFF;
        // Addition binds tighter than the shift, so each channel is (c + 255) >> 1, the same as
        // halving for these nonnegative values; for example, a channel of 100 gives 177.
        int r = ((rgb >> 16) & 0xFF) + 255 >> 1;
        int g = ((rgb >> 8) & 0xFF) + 255 >> 1;
        int b = (rgb & 0xFF) + 255 >> 1;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * 将貌之序号化为物品属性之浮点值，每档 1/64。
     */
    public static float lookValue(int index) {
        // Each look index becomes index / 64; for example, 3 gives 0.046875, and an index of 64
        // already reaches 1.0.
        return index / 64f;
    }

    /** 为原素木与叶之物品注册 wood / kind 属性，按所存之貌选贴。 */
    @SuppressWarnings("deprecation")
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers the registration to the main thread instead of running it during
        // parallel mod setup.
        event.enqueueWork(() -> {
            ResourceLocation wood = new ResourceLocation(
                    "teldavo_realm_expansion", "wood");
            ResourceLocation kind = new ResourceLocation(
                    "teldavo_realm_expansion", "kind");
            for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
                ItemProperties.register(SpiritualLand.LOG_ITEMS.get(element).get(),
                        wood, (stack, level, holder, seed) -> {
                            // The stored id is read from the stack under the key "wood"; an id
                            // that byId cannot match yields null, which falls back to ordinal 0
                            // and value 0.
                            TreeLooks.Wood look = TreeLooks.Wood.byId(
                                    SpiritualLand.LookItem.lookOf(stack, "wood"));
                            return lookValue(look == null ? 0 : look.ordinal());
                        });
                ItemProperties.register(SpiritualLand.LEAF_ITEMS.get(element).get(),
                        kind, (stack, level, holder, seed) -> {
                            // Leaves use the key "kind" the same way, with unknown ids likewise
                            // mapping to 0.
                            TreeLooks.Leaves look = TreeLooks.Leaves.byId(
                                    SpiritualLand.LookItem.lookOf(stack, "kind"));
                            return lookValue(look == null ? 0 : look.ordinal());
                        });
            }
        });
    }

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        event.register((state, world, pos, layer) -> GRASS,
                SpiritualLand.GRASS_BLOCK.get());
        // Kelp, kelp plant, seagrass and tall seagrass share one fixed color through a single
        // handler.
        event.register((state, world, pos, layer) -> 0x66FFD0,
                SpiritualSea.KELP.get(), SpiritualSea.KELP_PLANT.get(),
                SpiritualSea.SEAGRASS.get(), SpiritualSea.TALL_SEAGRASS.get());
        // The lily pad borrows the water element's color rather than the sea plants' constant.
        event.register((state, world, pos, layer) -> SpiritualLand.Element.WATER.color,
                SpiritualSea.LILY_PAD.get());
        /* 粉红花簇：层 0 不染，其余随群系草色。 */
        event.register((state, world, pos, layer) -> layer == 0 ? -1 :
                        (world != null && pos != null
                                ? BiomeColors.m_108793_(world, pos)
                                : GrassColor.m_276205_()),
                SpiritualFlowers.FLOWERS.get(
                        SpiritualFlowers.Flower.PINK_PETALS).get());
        // Each grade gets its own handlers; bright, dark and soil are captured per pass, so colors
        // never leak between grades.
        for (WaterGrade grade : WaterGrade.values()) {
            int bright = grade.tint() & 0xFFFFFF;
            int dark = DemonicRules.tint(grade) & 0xFFFFFF;
            event.register((state, world, pos, layer) -> bright,
                    SpiritualLand.GRADED_GRASS.get(grade).get());
            event.register((state, world, pos, layer) -> dark,
                    SpiritualLand.DEMONIC_GRASS.get(grade).get());
            /* 农田与土径用洗淡之色。 */
            int soil = washed(grade);
            // Farmland and path of the same grade share one handler and one washed color.
            event.register((state, world, pos, layer) -> soil,
                    SpiritualLand.FARMLAND.get(grade).get(),
                    SpiritualLand.PATHS.get(grade).get());
        }
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            // The herb, log and leaf blocks of one element share a handler that returns the
            // element's color for every layer.
            event.register((state, world, pos, layer) -> element.color,
                    SpiritualLand.HERBS.get(element).get(),
                    SpiritualLand.LOGS.get(element).get(),
                    SpiritualLand.LEAVES.get(element).get());
            /* 原素木之料，与原木同染。 */
            for (RegistryObject<Block> wood : ElementWood.BLOCKS_OF.get(element).values()) {
                // Every block in this element's ElementWood map gets its own handler with the same
                // element color.
                event.register((state, world, pos, layer) -> element.color, wood.get());
            }
        }
    }

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        // The item handlers repeat the block colors so held and placed forms match; the meal and
        // unawakened levitating grass colors are set only here.
        event.register((stack, layer) -> GRASS, SpiritualLand.GRASS_BLOCK_ITEM.get());
        event.register((stack, layer) -> 0x66FFD0,
                SpiritualSea.KELP_ITEM.get(), SpiritualSea.SEAGRASS_ITEM.get());
        event.register((stack, layer) -> SpiritualLand.Element.WATER.color,
                SpiritualSea.LILY_PAD_ITEM.get());
        event.register((stack, layer) -> 0x3FE0B0, SpiritMeal.MEAL.get());
        event.register((stack, layer) -> 0x8A93A6,
                LevitatingGrass.UNAWAKENED.get());
        for (WaterGrade grade : WaterGrade.values()) {
            int bright = grade.tint() & 0xFFFFFF;
            int dark = DemonicRules.tint(grade) & 0xFFFFFF;
            event.register((stack, layer) -> bright,
                    SpiritualLand.GRADED_GRASS_ITEMS.get(grade).get());
            event.register((stack, layer) -> dark,
                    SpiritualLand.DEMONIC_GRASS_ITEMS.get(grade).get());
            int soil = washed(grade);
            event.register((stack, layer) -> soil,
                    SpiritualLand.FARMLAND_ITEMS.get(grade).get(),
                    SpiritualLand.PATH_ITEMS.get(grade).get());
        }
        // Log items take the element color and also carry the wood property registered in
        // onClientSetup.
        for (SpiritualLand.Element element : SpiritualLand.Element.values()) {
            event.register((stack, layer) -> element.color,
                    SpiritualLand.HERB_ITEMS.get(element).get(),
                    SpiritualLand.LOG_ITEMS.get(element).get(),
                    SpiritualLand.LEAF_ITEMS.get(element).get());
            /* 原素木之料，同上。 */
            for (RegistryObject<Item> wood : ElementWood.ITEMS_OF.get(element).values()) {
                event.register((stack, layer) -> element.color, wood.get());
            }
        }
    }
}
