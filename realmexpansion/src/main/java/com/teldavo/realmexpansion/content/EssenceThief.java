/*
 * Tracks stolen essence by id in a string list in each player's persistent data, and sends
 * contending mobs after any player who carries it. Ids are added by pickup events and by a
 * periodic inventory scan. They are removed for every online player when the stamped item is
 * eaten, and the whole list is cleared on death. Every change goes through markOf, then
 * Rules.Mark, then write, which rebuilds the set from NBT and stores it back. The key is deleted
 * when the set is empty, so a plain has-key test tells marked players from unmarked ones. Every 20
 * ticks, at tick remainder 10, contending mobs within reach are made to target each marked player
 * who is fair game.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 身上带着盗来的精气便被标记，附近争抢精气的生物会追上来；吃掉或死亡后标记清除。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EssenceThief {
    private EssenceThief() {}

    public static final class Rules {
        private Rules() {}

        public static boolean hunts(boolean marked, boolean fairGame, boolean contends,
                                    double distance, int reach) {
            // Distance equal to reach still counts: with reach 16, a mob at 16.0 hunts and one at
            // 16.1 does not.
            return marked && fairGame && contends && distance <= reach;
        }

        public static boolean sealHides(boolean sealed, boolean marked) { return sealed && !marked; }

        /** 玩家身上所带盗来精气的编号集合，保持加入顺序。 */
        public static final class Mark {
            /**
             * A linked set drops duplicate ids and keeps first-taken order, so a stored list with
             * an id written twice reloads as one.
             */
            private final Set<String> taken = new LinkedHashSet<>();

            public Mark(List<String> ids) {
                // Null and empty ids are dropped here, so a stored list holding only blanks gives
                // an inactive mark.
                if (ids != null) for (String id : ids) if (id != null && !id.isEmpty()) taken.add(id);
            }

            /** 记上一份；重复或空号皆无为。 */
            public boolean take(String takenId) {
                if (takenId == null || takenId.isEmpty()) return false;
                // Returns false for an id already held, which lets take() skip both the write and
                // the message.
                return taken.add(takenId);
            }

            /** 吃掉一份；未记着的编号无为。 */
            public boolean eaten(String takenId) {
                return takenId != null && taken.remove(takenId);
            }

            /** 身亡即清。 */
            public void died() { taken.clear(); }

            public boolean active() { return !taken.isEmpty(); }

            /**
             * Hands out a new list, so callers cannot change the set through it.
             */
            public List<String> ids() { return new ArrayList<>(taken); }
        }
    }

    /** 玩家持久数据中标记列表的键。 */
    public static final String KEY_MARK = "teldavo_realm_expansion.essence_taken";

    public static boolean marked(Player player) {
        return player != null
                && player.getPersistentData().m_128425_(KEY_MARK, 9)
                && markOf(player).active();
    }

    static Rules.Mark markOf(Player player) {
        List<String> ids = new ArrayList<>();
        CompoundTag data = player.getPersistentData();
        // 9 = 列表标签，8 = 字符串标签
        if (data.m_128425_(KEY_MARK, 9)) {
            ListTag list = data.m_128437_(KEY_MARK, 8);
            // Reading with type 8 keeps only string entries; markOf never writes, so the player's
            // data stays as it was until write runs.
            for (int i = 0; i < list.size(); i++) ids.add(list.m_128778_(i));
        }
        return new Rules.Mark(ids);
    }

    /** 写回：无份时删键。 */
    static void write(Player player, Rules.Mark mark) {
        CompoundTag data = player.getPersistentData();
        if (!mark.active()) {
            // Removing the key when no ids remain keeps the has-key shortcuts in eaten and died
            // accurate.
            data.m_128473_(KEY_MARK);
            return;
        }
        ListTag list = new ListTag();
        for (String id : mark.ids()) list.add(StringTag.m_129297_(id));
        data.m_128365_(KEY_MARK, list);
    }

    /** 新记上一份时才提示玩家。 */
    static void take(ServerPlayer player, String takenId) {
        Rules.Mark mark = markOf(player);
        if (!mark.take(takenId)) return;
        write(player, mark);
        // The message carries the reach that RisenEssence.Rules derives from the config, so it
        // matches the radius the hunt uses.
        player.m_5661_(Component.m_237110_(TAKEN_KEY,
                        RisenEssence.Rules.reach(
                                RealmExpansionConfig.essenceReach()))
                .m_130940_(ChatFormatting.DARK_RED), true);
    }

    /**
     * 编号为 takenId 的精气被吃掉：从所有在线玩家的标记中除去，标记清空时提示。
     */
    static void eaten(MinecraftServer server, String takenId) {
        if (server == null || takenId == null || takenId.isEmpty()) return;
        // Every online player is scanned, because any of them may hold the same id.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.getPersistentData().m_128441_(KEY_MARK)) continue;
            Rules.Mark mark = markOf(player);
            if (!mark.eaten(takenId)) continue;
            write(player, mark);
            // The player is told only when the last id goes, not for each one removed.
            if (!mark.active()) {
                player.m_5661_(Component.m_237115_(EATEN_KEY)
                        .m_130940_(ChatFormatting.GRAY), true);
            }
        }
    }

    @SubscribeEvent
    public static void onTakenEaten(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Fires when an entity finishes using any item, so stacks without an id are filtered out
        // in takenId.
        eatenStack(event.getEntity().m_9236_().m_7654_(), event.getItem());
    }

    /** 吃下的是盗来的精气：按编号清除标记。 */
    static void eatenStack(MinecraftServer server, ItemStack stack) {
        String id = takenId(stack);
        if (id != null) eaten(server, id);
    }

    static void died(Player player) {
        if (player == null || !player.getPersistentData().m_128441_(KEY_MARK)) return;
        Rules.Mark mark = markOf(player);
        mark.died();
        write(player, mark);
    }

    /** 物品标签中盗来精气编号的键。 */
    public static final String KEY_TAKEN = "teldavo_realm_expansion.risen_essence";

    public static String takenId(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41782_()) return null;
        String id = stack.m_41783_().m_128461_(KEY_TAKEN);
        // An empty id is treated as none, so a stamp of empty text never marks anyone.
        return id.isEmpty() ? null : id;
    }

    static void stamp(ItemStack stack, String id) { stack.m_41784_().m_128359_(KEY_TAKEN, id); }

    /** 去掉精气上的编号；标签因此变空时一并清除。 */
    static void forget(ItemStack stack) {
        if (stack == null || !stack.m_41782_()) return;
        stack.m_41783_().m_128473_(KEY_TAKEN);
        // A tag left empty once the id is removed is dropped as well, so the stack does not keep a
        // leftover empty tag.
        if (stack.m_41783_().m_128456_()) stack.m_41751_(null);
    }

    /** 让身上（背包、护甲、副手与光标）带编号的精气升起并移出。 */
    static void riseCarried(ServerPlayer player, boolean keepInventory) {
        List<List<ItemStack>> places = List.of(
                player.m_150109_().f_35974_, player.m_150109_().f_35975_, player.m_150109_().f_35976_);
        for (List<ItemStack> place : places) {
            for (int i = 0; i < place.size(); i++) {
                ItemStack stack = place.get(i);
                // RisenEssence.Rules.carriedRises decides from whether the stack has an id and
                // from the keepInventory rule, and stacks it passes over stay in their slot.
                if (!RisenEssence.Rules.carriedRises(takenId(stack) != null, keepInventory)) continue;
                RisenEssence.riseAll(player, stack);
                // The slot is emptied only after the stack has risen, so the essence leaves the
                // player instead of being duplicated.
                place.set(i, ItemStack.f_41583_);
            }
        }
        // 光标上拿着的物品亦在清点之列
        ItemStack held = player.f_36096_.m_142621_();
        if (RisenEssence.Rules.carriedRises(takenId(held) != null, keepInventory)) {
            RisenEssence.riseAll(player, held);
            player.f_36096_.m_142503_(ItemStack.f_41583_);
        }
    }

    /** 捡起盗来的精气即记入标记。 */
    @SubscribeEvent
    public static void onTakenPickedUp(PlayerEvent.ItemPickupEvent event) {
        String id = takenId(event.getStack());
        if (id != null && event.getEntity() instanceof ServerPlayer player) {
            take(player, id);
        }
    }

    /** 每二十 tick 中在此余数的那一 tick 复核一回。 */
    static final int HUNT_AT = 10;

    @SubscribeEvent
    public static void onThiefHunted(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Ticks 10, 30, 50 of the player's age qualify, which stays off the goal's repath ticks 0,
        // 20, 40; dead players are skipped.
        if (player.f_19797_ % 20 != HUNT_AT || !player.m_6084_()) return;
        // Re-scanning first marks stamped stacks that arrived without a pickup event before the
        // marked test runs.
        markCarried(player);
        if (!marked(player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        // Difficulty must not be peaceful, and two player-state checks must also pass, before
        // anyone is hunted.
        boolean fair = !player.m_7500_() && !player.m_5833_() && level.m_46791_() != Difficulty.PEACEFUL;
        if (!fair) return;
        int reach = RisenEssence.Rules.reach(
                RealmExpansionConfig.essenceReach());
        // The box is expanded by reach on every side, so its corners lie beyond reach; hunts then
        // rechecks true distance.
        AABB around = player.m_20191_().m_82400_(reach);
        for (Mob beast : level.m_6443_(Mob.class, around,
                EssenceScramble::contends)) {
            // marked and contends are passed as true because the checks above and the entity
            // filter have already ensured them.
            if (!Rules.hunts(true, fair, true, beast.m_20270_(player), reach)) continue;
            // The mob must pass its own check against the player, and a mob already targeting the
            // player is left alone, so its target is not reset each pass.
            if (beast.m_6779_(player) && beast.m_5448_() != player) EssenceScramble.aim(beast, player);
        }
    }

    public static final String TAKEN_KEY = "message.teldavo_realm_expansion.essence_taken";
    public static final String EATEN_KEY = "message.teldavo_realm_expansion.essence_taken.eaten";

    /** 身上的精气按编号清点：不动物品，只把编号记入标记。 */
    static void markCarried(ServerPlayer player) {
        for (List<ItemStack> place : List.of(
                player.m_150109_().f_35974_, player.m_150109_().f_35975_, player.m_150109_().f_35976_)) {
            for (ItemStack stack : place) {
                String id = takenId(stack);
                // Only the ids are recorded and the items stay where they are; take() ignores ids
                // that are already held, so repeat scans send no extra messages.
                if (id != null) take(player, id);
            }
        }
    }
}
