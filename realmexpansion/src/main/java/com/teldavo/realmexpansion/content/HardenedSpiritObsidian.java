/*
 * Registers a very hard, blast-resistant block that pistons cannot push, plus its item with a
 * one-line tooltip. It also provides the checks that let HOLDS-tagged blocks suppress their
 * neighbours. touches and under read the world and return booleans; Rule turns those into grow,
 * take and enter decisions without reading the world itself. register must receive the mod bus so
 * both deferred registers and the creative-tab listener are attached.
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
import net.minecraft.world.level.ItemLike;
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

/**
 * 硬化灵黑曜石 —— 极坚硬、极耐爆、推不动的方块。
 *
 * 带 {@link #HOLDS} 标签的方块会压制周围：
 *
 *   • 紧挨它的地方不生长、不可取用；
 *   • 脚下是它时不可进入。
 *
 * 规则 —— 纯数据，可单测。
 */
public final class HardenedSpiritObsidian {
    private HardenedSpiritObsidian() {
    }

    /** 硬度。 */
    private static final float HARDNESS = 75.0F;

    /** 极高的爆炸抗力。 */
    private static final float BLAST_RESISTANCE = 1200.0F;

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** 起压制作用的方块标签。 */
    public static final TagKey<Block> HOLDS = BlockTags.create(
            new ResourceLocation("teldavo_realm_expansion", "hardened_spirit_obsidian"));

    static BlockBehaviour.Properties properties() {
        // Hardness 75 and blast resistance 1200 are set in one call. The chain builds a new
        // properties object each time it runs, so each supplier call gets its own.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283749_)
                .m_60918_(SoundType.f_154680_)
                .m_60913_(HARDNESS, BLAST_RESISTANCE)
                .m_60999_()
                // 不可被活塞推动。
                .m_278166_(PushReaction.BLOCK);
    }

    /** 硬化灵黑曜石方块。 */
    public static final RegistryObject<Block> BLOCK =
            BLOCKS.register("hardened_spirit_obsidian", () -> new Block(properties()));

    /** 方块物品，带一行提示文字。 */
    public static final RegistryObject<Item> ITEM =
            ITEMS.register("hardened_spirit_obsidian", () -> new BlockItem(
                    BLOCK.get(), new Item.Properties().m_41497_(Rarity.RARE)) {
                // The base tooltip is kept and one gray translated line is appended after it.
                @Override
                public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
                    super.m_7373_(stack, level, tooltip, flag);
                    tooltip.add(Component.m_237115_("tooltip.teldavo_realm_expansion.hardened_spirit_obsidian")
                            .m_130940_(ChatFormatting.GRAY));
                }
            });

    /** 规则 —— 纯数据，可单测。 */
    public static final class Rule {
        private Rule() {
        }

        /** 可生长：需被供养，且不紧挨此方块。 */
        public static boolean mayGrow(boolean fed, boolean touchesHardened) {
            // Both conditions must hold: fed with a touching neighbour gives false, and an unfed
            // block never grows whatever surrounds it.
            return fed && !touchesHardened;
        }

        /** 可取用：不紧挨此方块。 */
        public static boolean mayTake(boolean touchesHardened) {
            // Depends only on adjacency; unlike mayGrow, nothing else is required.
            return !touchesHardened;
        }

        /** 可进入：脚下不是此方块。 */
        public static boolean mayEnter(boolean hardenedBelow) {
            // Only the block below matters here, not side neighbours.
            return !hardenedBelow;
        }
    }

    /** 六面任一相邻方块带 HOLDS 标签。 */
    public static boolean touches(BlockGetter level, BlockPos pos) {
        // All six directions, up and down included, are checked, and the first tagged neighbour
        // ends the loop. Tag membership decides, so any block in HOLDS counts, not only BLOCK.
        for (Direction side : Direction.values())
            if (level.m_8055_(pos.m_121945_(side)).m_204336_(HOLDS))
                return true;
        return false;
    }

    /** 正下方方块带 HOLDS 标签。 */
    public static boolean under(BlockGetter level, BlockPos pos) {
        // Only the single block directly under pos is read; a tagged block beside pos or two below
        // does not count.
        return level.m_8055_(pos.m_7495_()).m_204336_(HOLDS);
    }

    // ---------- 入列 ----------

    /** 加进 SpiritualWater 的创造栏，随后接上 CondensedObsidianSet 与 GlowBars 的条目。 */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        // The obsidian goes in first. CondensedObsidianSet.fillAfter then runs with the obsidian
        // stack, and its return value is handed to GlowBars.fillAfter, so the tab order follows
        // this nesting.
        event.accept(ITEM);
        GlowBars.fillAfter(event, CondensedObsidianSet.fillAfter(event, new ItemStack((ItemLike) ITEM.get())));
    }

    public static void register(IEventBus modBus) {
        // Blocks are attached before items; ITEM's supplier calls BLOCK.get(), so the block must
        // already be registered when the item is built.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(HardenedSpiritObsidian::fillCreativeTab);
    }
}
