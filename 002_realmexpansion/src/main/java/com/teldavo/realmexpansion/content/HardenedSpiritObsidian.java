/*
 * Registers one block and its block item under the teldavo_realm_expansion namespace, and offers
 * neighbour checks plus pure yes/no rules for growing, taking and entering. A caller hands the mod
 * event bus to register, which attaches both deferred registers and adds the item to the
 * SpiritualWater creative tab. touches and under only read block states and test them against the
 * HOLDS tag, so any block in that tag blocks, not just this one. The Rule methods take plain
 * booleans, such as those checks return, and turn them into verdicts.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 硬化灵曜石：方块与物品同名；挨着它的地方不生长、不可取用、不可进入。 */
public final class HardenedSpiritObsidian {
    private HardenedSpiritObsidian() {}

    /**
     * Both registers share the mod namespace, and nothing in them exists in the game until
     * register hands them the mod bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** 起阻挡作用的方块标签。 */
    public static final TagKey<Block> HOLDS = BlockTags.create(new ResourceLocation(
            "teldavo_realm_expansion", "hardened_spirit_obsidian"));

    private static final float HARDNESS = 75.0F;
    private static final float BLAST_RESISTANCE = 1200.0F;

    public static final RegistryObject<Block> BLOCK = BLOCKS.register(
            "hardened_spirit_obsidian",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283749_)
                    .m_60918_(SoundType.f_154680_)
                    .m_60913_(HARDNESS, BLAST_RESISTANCE)
                    .m_60999_()
                    .m_278166_(PushReaction.BLOCK)));

    /**
     * BLOCK.get() runs inside the supplier, so it resolves only when the item is built during
     * registration, after blocks are registered.
     */
    public static final RegistryObject<Item> ITEM = ITEMS.register(
            "hardened_spirit_obsidian",
            () -> new BlockItem(BLOCK.get(), new Item.Properties().m_41497_(Rarity.RARE)) {
                @Override
                public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
                    // The parent's lines come first, and the translated tooltip key is appended
                    // after them in gray.
                    super.m_7373_(stack, level, lines, flag);
                    lines.add(Component.m_237115_(
                                    "tooltip.teldavo_realm_expansion.hardened_spirit_obsidian")
                            .m_130940_(ChatFormatting.GRAY));
                }
            });

    /** 阻挡规则。 */
    public static final class Rule {
        private Rule() {}

        /** 有供给且不挨着它才可生长。 */
        public static boolean mayGrow(boolean bearing, boolean claimed) {
            return bearing && !claimed;
        }

        /** 挨着它就不可取用。 */
        public static boolean mayTake(boolean claimed) {
            return !claimed;
        }

        /** 下方是它就不可进入。 */
        public static boolean mayEnter(boolean claimedBelow) {
            return !claimedBelow;
        }
    }

    /** 六个相邻方向中是否有它。 */
    public static boolean touches(BlockGetter level, BlockPos pos) {
        // Checks all six directions, up and down included, and stops at the first neighbour in
        // HOLDS; a position with none gives false.
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_204336_(HOLDS)) return true;
        }
        return false;
    }

    /** 正下方是否是它。 */
    public static boolean under(BlockGetter level, BlockPos pos) {
        return level.m_8055_(pos.m_7495_()).m_204336_(HOLDS);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Any other tab is ignored, so the item shows up only in the SpiritualWater tab.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(ITEM);
    }

    /**
     * Without this call neither the block nor the item is registered and the tab listener never
     * runs.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(HardenedSpiritObsidian::fillCreativeTab);
    }
}
