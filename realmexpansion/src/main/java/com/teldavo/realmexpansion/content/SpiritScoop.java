/*
 * Lifts floating spirit grass out of the world and gives the player ordinary spirit grass block
 * items in return. ScoopItem's use handler checks the clicked block, picks whole-platform or
 * single-block mode from crouching and, on the server, calls lift. lift either flood-fills the
 * connected grass through Rules.platform or takes only the clicked cell, re-checks and removes
 * each cell, then hands over items in stack-sized batches.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵泥铲 —— 对浮空灵草（{@link LevitatingGrass}）使用：不潜行则铲起整片相连之草，潜行则只铲触处一格，所得交给玩家。
 */
public final class SpiritScoop {
    private SpiritScoop() {}

    /** 一次铲起整片之上限。 */
    public static final int PLATFORM_CAP = 4096;

    /** 不依赖 Minecraft 的纯规则。 */
    public static final class Rules {
        private Rules() {}

        /** 不潜行则铲整片。 */
        public static boolean wholePlatform(boolean crouching) {
            return !crouching;
        }

        /**
         * 从起点沿六向广搜相连之草，至多 cap 格；起点非草或 cap 不为正则为空。
         *
         * @param grass 判断某格是否为草。
         */
        public static List<long[]> platform(long[] start, java.util.function.Predicate<long[]> grass, int cap) {
            final List<long[]> out = new java.util.ArrayList<>();
            // Returns an empty list when the cap is zero or negative or the start is not grass, so
            // the caller removes nothing.
            if (cap <= 0 || !grass.test(start)) return out;
            // A position is marked seen when it is queued, not when it is taken, so each cell
            // enters the queue at most once even when it is reached from several sides.
            final java.util.Set<Long> seen = new java.util.LinkedHashSet<>();
            final java.util.Deque<long[]> next = new java.util.ArrayDeque<>();
            next.add(start);
            seen.add(key(start));
            // Stops as soon as cap cells are collected, even if the queue still holds more; a
            // queue that empties first means the whole connected patch was found.
            while (!next.isEmpty() && out.size() < cap) {
                long[] at = next.poll();
                out.add(at);
                // Only face neighbours are followed, so grass that touches only at an edge or
                // corner forms a separate platform.
                for (long[] side : new long[][]{{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0},
                        {0, 0, 1}, {0, 0, -1}}) {
                    long[] near = {at[0] + side[0], at[1] + side[1], at[2] + side[2]};
                    if (seen.contains(key(near)) || !grass.test(near)) continue;
                    seen.add(key(near));
                    next.add(near);
                }
            }
            return out;
        }

        /**
         * Example: (1, 2, 3) gives (1 << 38) | (3 << 12) | 2; negative coordinates keep only their
         * low bits after masking.
         */
        static long key(long[] at) {
            // x、z 各取 26 位，y 取 12 位，拼成一键。
            return ((at[0] & 0x3FFFFFFL) << 38) | ((at[2] & 0x3FFFFFFL) << 12) | (at[1] & 0xFFFL);
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Item> SCOOP = ITEMS.register("spirit_scoop", ScoopItem::new);

    static final String USE_KEY = "tooltip.teldavo_realm_expansion.spirit_scoop.use";

    static final String LIFTED_KEY = "message.teldavo_realm_expansion.spirit_scoop.lifted";

    public static final class ScoopItem extends Item {
        public ScoopItem() {
            super(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        }

        @Override
        public InteractionResult m_6225_(UseOnContext context) {
            final Level level = context.m_43725_();
            final BlockPos at = context.m_8083_();
            final Player player = context.m_43723_();
            // 只对浮空灵草起效；客户端直接算成功。
            if (player == null || !LevitatingGrass.is(level.m_8055_(at))) return InteractionResult.PASS;
            if (level instanceof ServerLevel server) {
                // Crouching selects the single clicked cell; otherwise the whole connected
                // platform is taken.
                int lifted = lift(server, player, at, Rules.wholePlatform(player.m_6144_()));
                if (lifted > 0) player.m_5661_(
                        Component.m_237110_(LIFTED_KEY, lifted), true); // 显示于动作栏
                // Returns CONSUME when something was lifted, and PASS when no cell was still grass
                // by the time lift re-checked it.
                return lifted > 0 ? InteractionResult.CONSUME : InteractionResult.PASS;
            }
            // The client side changes nothing and reports success; only the server branch removes
            // blocks.
            return InteractionResult.SUCCESS;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            lines.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
        }
    }

    /**
     * 铲起浮空灵草，换成灵草方块交给玩家。
     *
     * @return 实铲之数。
     */
    static int lift(ServerLevel level, Player player, BlockPos at, boolean whole) {
        // The predicate reads the live world at each probed cell; coordinates travel as longs and
        // are narrowed to int for BlockPos.
        List<long[]> blocks = whole
                ? Rules.platform(new long[]{at.m_123341_(), at.m_123342_(), at.m_123343_()},
                xyz -> LevitatingGrass.is(level.m_8055_(new BlockPos((int) xyz[0], (int) xyz[1], (int) xyz[2]))),
                PLATFORM_CAP)
                : List.of(new long[]{at.m_123341_(), at.m_123342_(), at.m_123343_()});
        int lifted = 0;
        for (long[] xyz : blocks) {
            BlockPos pos = new BlockPos((int) xyz[0], (int) xyz[1], (int) xyz[2]);
            // 逐格复验，已非浮空灵草者跳过。
            if (!LevitatingGrass.is(level.m_8055_(pos))) continue;
            level.m_7471_(pos, false); // 直接移除，不掉落
            lifted++;
        }
        if (lifted > 0) {
            // 按堆叠上限分批给予；背包满时掉在玩家处。
            Item grass = SpiritualLand.GRASS_BLOCK_ITEM.get();
            int left = lifted;
            while (left > 0) {
                // Batches follow the grass item's max stack size, e.g. 130 lifted with a stack
                // size of 64 gives stacks of 64, 64 and 2.
                int count = Math.min(left, grass.m_41459_());
                ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(grass, count));
                left -= count;
            }
        }
        return lifted;
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Adds the scoop only to the tab named by SpiritualWater.TAB.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(SCOOP);
    }

    /**
     * Must be called with the mod event bus; otherwise the scoop is never registered and the tab
     * listener never fires.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SpiritScoop::fillCreativeTab);
    }
}
