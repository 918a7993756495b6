package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Still spiritual water: one glowing, glass-like block and its item per water
 * grade. Glass steeps into any grade; a still water steeps only into a higher
 * grade.
 */
public final class StillWater {

    private StillWater() {}

    /**
     * The id rules for still water, as plain string functions free of game
     * state.
     */
    public static final class Rules {
        private Rules() {}

        /** How a grade spells itself in an id. */
        public static String word(WaterGrade grade) {
            return grade.name().toLowerCase(Locale.ROOT);
        }

        /** The id a grade's block and item share. */
        public static String idOf(WaterGrade grade) {
            return word(grade) + "_still_spiritual_water";
        }

        /**
         * The grade an id path names, or {@code null} when it names no still
         * water.
         */
        public static WaterGrade parse(String id) {
            if (id == null) return null;
            for (WaterGrade grade : WaterGrade.values()) {
                if (id.equals(idOf(grade))) return grade;
            }
            return null;
        }

        /** The one vanilla item the steeping accepts. */
        public static final String GLASS = "glass";

        /**
         * The id of the still water an item steeps into at {@code grade}, or
         * {@code null} when nothing steeps. Vanilla glass steeps into any grade;
         * one of our still waters steeps only into a grade above its own.
         */
        public static String steepInto(String ns, String path, WaterGrade grade) {
            if (grade == null || ns == null || path == null) return null;
            if ("minecraft".equals(ns)) {
                return GLASS.equals(path) ? idOf(grade) : null;
            }
            if (!"teldavo_realm_expansion".equals(ns)) return null;
            WaterGrade held = parse(path);
            return held != null && held.ordinal() < grade.ordinal()
                    ? idOf(grade) : null;
        }
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final Map<WaterGrade, RegistryObject<Block>> STILLS =
            new EnumMap<>(WaterGrade.class);
    public static final Map<WaterGrade, RegistryObject<Item>> STILL_ITEMS =
            new EnumMap<>(WaterGrade.class);

    static {
        for (WaterGrade grade : WaterGrade.values()) {
            RegistryObject<Block> block = BLOCKS.register(
                    Rules.idOf(grade), () -> new Still(grade));
            STILLS.put(grade, block);
            STILL_ITEMS.put(grade, ITEMS.register(
                    Rules.idOf(grade), () -> new StillItem(block.get(), grade)));
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(StillWater::fillCreativeTab);
    }

    /** Adds every grade's still water to the spiritual water tab. */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (WaterGrade grade : WaterGrade.values()) {
            event.accept(STILL_ITEMS.get(grade));
        }
    }

    /** The still water item {@code input} steeps into at {@code target}, or
     *  {@code null} when it does not steep or the item is not registered. */
    public static Item steepInto(Item input, WaterGrade target) {
        if (input == null || target == null) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(input);
        if (id == null || Rules.steepInto(id.m_135827_(), id.m_135815_(), target) == null) return null;
        RegistryObject<Item> out = STILL_ITEMS.get(target);
        return out == null || !out.isPresent() ? null : out.get();
    }

    /** Whether an item steeps into still water at the best grade. */
    public static boolean watchable(Item item) {
        return steepInto(item, WaterGrade.best()) != null;
    }

    public static final class Still extends GlassBlock {
        final WaterGrade grade;

        Still(WaterGrade grade) {
            super(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_)
                    .m_284180_(MapColor.f_283745_)
                    .m_60953_(state -> grade.lightLevel())
                    .m_60924_((state, level, pos) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)
                    .m_60922_((state, level, pos, type) -> false));
            this.grade = grade;
        }

        public WaterGrade grade() { return grade; }

        @Override
        public MutableComponent m_49954_() { return StillWater.name(grade); }
    }

    /** The item form of a still water block. */
    public static final class StillItem extends BlockItem {
        final WaterGrade grade;

        StillItem(Block block, WaterGrade grade) {
            super(block, new Item.Properties().m_41497_(grade.rarity()));
            this.grade = grade;
        }

        public WaterGrade grade() { return grade; }

        @Override
        public Component m_7626_(ItemStack stack) {
            return StillWater.name(grade);
        }

        @Override
        public void m_7373_(ItemStack stack,
                            Level level,
                            List<Component> tooltip,
                            TooltipFlag flag) {
            tooltip.add(Component.m_237115_("tooltip.teldavo_realm_expansion.still_spiritual_water")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    static MutableComponent name(WaterGrade grade) {
        return Component.m_237110_(
                "block.teldavo_realm_expansion.still_spiritual_water",
                Component.m_237115_(grade.nameKey()));
    }
}
