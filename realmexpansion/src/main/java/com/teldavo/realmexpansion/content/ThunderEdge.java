/*
 * Stores lightning charges on a melee weapon's tag and turns them into extra damage that arcs to
 * nearby enemies. boltLanded adds a charge when the holder is struck. onThunderEdgeHurt reads the
 * charges on each qualifying hit, raises the damage, and hands half of the extra to leap. The
 * static leaping flag keeps the leap's own hurt calls from adding damage or leaping again. LEAPT
 * limits each player to one leap per game tick. All figures come from Rules; the tooltip and
 * logout handlers only show charges and clear LEAPT.
 */
package com.teldavo.realmexpansion.content;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 雷锋：持刃者被雷击中时，主手的刃蓄一层（至多十层）。
 * 带层的刃亲手近战时，每层在原伤上多添一成雷伤，并把其中一半跳向十格内最近的敌人，
 * 每层多跳一个；跳出的伤害不再引跳。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ThunderEdge {

    private ThunderEdge() {}

    /**
     * Tag key for the integer charge count on the weapon stack.
     */
    public static final String KEY = "teldavo_realm_expansion.thunder_edge";

    /** 跳伤进行中——跳出的伤害不再引跳。 */
    private static boolean leaping;

    /** 玩家 UUID → 上次跳出雷伤的游戏刻，同一刻只跳一次。 */
    private static final Map<UUID, Long> LEAPT = new HashMap<>();

    /** 持刃者被雷击中：主手的刃蓄一层，满了只提示。 */
    public static void boltLanded(LivingEntity entity) {
        // Only a living server player counts, and only the main-hand stack is looked at.
        if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return;
        ItemStack held = player.m_21205_();
        if (!weapon(held)) return;
        int had = bolts(held);
        int now = Rules.refined(had);
        // refined returns the same value only at the cap of 10, so a full blade gets a message and
        // its tag is left untouched.
        if (now == had) {
            player.m_5661_(Component.m_237110_(
                    "message.teldavo_realm_expansion.thunder_edge.full",
                    held.m_41786_(), now, Rules.MOST_BOLTS).m_130940_(ChatFormatting.AQUA), true);
            return;
        }
        held.m_41784_().m_128405_(KEY, now);
        player.m_5661_(Component.m_237110_(
                "message.teldavo_realm_expansion.thunder_edge.refined",
                held.m_41786_(), now, Rules.MOST_BOLTS).m_130940_(ChatFormatting.AQUA), true);
        player.m_284548_().m_8767_(ParticleTypes.f_175830_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 20, 0.4, 0.6, 0.4, 0.1);
    }

    /** 刃上的层数，夹在 [0, MOST_BOLTS]。 */
    public static int bolts(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        // A missing tag or key reads as 0, and out-of-range stored values are clamped, so 15 reads
        // as 10.
        return tag == null ? 0 : Rules.held(tag.m_128451_(KEY));
    }

    /** 能蓄雷的兵刃：剑、斧、三叉戟，或带这两个物品标签之一的物品。 */
    public static boolean weapon(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        // Besides the sword, axe and trident classes, either of two item tags also qualifies.
        return item instanceof SwordItem || item instanceof AxeItem
                || item instanceof TridentItem
                || stack.m_204117_(ItemTags.f_271388_)
                || stack.m_204117_(ItemTags.f_271207_);
    }

    @SubscribeEvent
    public static void onThunderEdgeHurt(LivingHurtEvent event) {
        // True while leap is dealing damage. Those hurt events come back here and must neither add
        // damage nor leap again.
        if (leaping) return;
        try {
            DamageSource source = event.getSource();
            // Only one damage type is handled; every other type passes untouched.
            if (!source.m_276093_(DamageTypes.f_268464_)) return;
            // 只算玩家亲手打出的伤害
            if (!(source.m_7639_() instanceof ServerPlayer player)
                    || source.m_7640_() != player) return;
            LivingEntity hurt = event.getEntity();
            ItemStack held = player.m_21205_();
            if (hurt == player || !weapon(held)) return;
            int bolts = bolts(held);
            // Example: an 8-point hit with 3 charges adds 8 × 30 / 100 = 2.4, so the target takes
            // 10.4. With no charges this is 0 and the method stops.
            float lightning = Rules.lightning(event.getAmount(), bolts);
            if (!(lightning > 0.0F)) return;
            event.setAmount(event.getAmount() + lightning);
            if (!(hurt.m_9236_() instanceof ServerLevel level)) return;
            level.m_8767_(ParticleTypes.f_175830_, hurt.m_20185_(),
                    hurt.m_20186_() + hurt.m_20206_() * 0.5, hurt.m_20189_(), 10, 0.3, 0.3, 0.3, 0.1);
            long now = level.m_46467_();
            Long last = LEAPT.get(player.m_20148_());
            // The bonus is still added to every hit in the tick. Only the leap is limited to once
            // per player per game tick, as when one swing hurts several mobs.
            if (last != null && last == now) return;   // 这一刻已跳过
            LEAPT.put(player.m_20148_(), now);
            // Continuing the example, each of up to 3 nearest enemies takes 2.4 × 50 / 100 = 1.2.
            leap(level, player, hurt, Rules.leapHurt(lightning), Rules.leaps(bolts));
        } catch (Throwable ignored) {
            // 出错不影响伤害事件
        }
    }

    /** 向 from 附近至多 leaps 个敌人各跳出 hurt 点伤害，近者先。 */
    private static void leap(ServerLevel level, ServerPlayer player, LivingEntity from,
                             float hurt, int leaps) {
        if (!(hurt > 0.0F) || leaps <= 0) return;
        // The box is the target's bounds grown by 10 blocks. The filter then keeps only living
        // enemies within a squared distance of 100, a sphere inside the box.
        AABB box = from.m_20191_().m_82400_(Rules.LEAP_REACH);
        List<LivingEntity> near = level.m_6443_(LivingEntity.class, box,
                e -> e != from && e != player && e.m_6084_() && e instanceof Enemy
                        && Rules.within(e.m_20280_(from), Rules.LEAP_REACH));
        if (near.isEmpty()) return;
        // Nearest first, so with fewer charges than enemies the closest ones are hit.
        near.sort(Comparator.comparingDouble(e -> e.m_20280_(from)));
        DamageSource lightning = lightningOf(level, player);
        // Raised only around the hurt calls and lowered in finally, so an exception cannot leave
        // further leaps blocked.
        leaping = true;
        try {
            for (int i = 0; i < Math.min(leaps, near.size()); i++) {
                LivingEntity foe = near.get(i);
                arc(level, from, foe);
                foe.m_6469_(lightning, hurt);
            }
        } finally {
            leaping = false;
        }
        level.m_6263_(null, from.m_20185_(), from.m_20186_(), from.m_20189_(),
                SoundEvents.f_12089_, SoundSource.PLAYERS, 0.3F, 2.0F);
    }

    /** 跳伤的伤害来源，以持者为源；注册表里取不到该类型时退到雷击伤害。 */
    private static DamageSource lightningOf(ServerLevel level, ServerPlayer player) {
        try {
            return new DamageSource(level.m_9598_()
                    .m_175515_(Registries.f_268580_)
                    .m_246971_(DamageTypes.f_268450_), player);
        } catch (RuntimeException noType) {
            return player.m_269291_().m_269548_();
        }
    }

    /** 两者躯干之间连一串电火花。 */
    private static void arc(ServerLevel level, LivingEntity from, LivingEntity to) {
        Vec3 a = from.m_20182_().m_82520_(0.0, from.m_20206_() * 0.5, 0.0);
        Vec3 b = to.m_20182_().m_82520_(0.0, to.m_20206_() * 0.5, 0.0);
        // The inclusive loop gives ARC_STEPS + 1 = 11 points, from the first body's mid-height at
        // 0 to the second's at 1, with one particle each.
        for (int i = 0; i <= Rules.ARC_STEPS; i++) {
            Vec3 at = a.m_165921_(b, i / (double) Rules.ARC_STEPS);
            level.m_8767_(ParticleTypes.f_175830_,
                    at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @SubscribeEvent
    public static void onThunderEdgeTooltip(ItemTooltipEvent event) {
        try {
            int bolts = bolts(event.getItemStack());
            if (bolts <= 0) return;
            List<Component> tip = event.getToolTip();
            // Inserts right after the first line when there is one, otherwise at the top. percent
            // shows 40 for 4 charges.
            tip.add(Math.min(1, tip.size()), Component.m_237110_(
                    "tooltip.teldavo_realm_expansion.thunder_edge",
                    bolts, Rules.MOST_BOLTS, Rules.percent(bolts)).m_130940_(ChatFormatting.AQUA));
        } catch (Throwable ignored) {
            // 出错不影响提示
        }
    }

    @SubscribeEvent
    public static void onThunderEdgeLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops the player's last-leap tick, so the map keeps no entry for players who have left.
        LEAPT.remove(event.getEntity().m_20148_());
    }

    public static final class Rules {

        /** 层数上限。 */
        public static final int MOST_BOLTS = 10;
        /** 每层多添的雷伤，按原伤的百分比。 */
        public static final int PERCENT_PER_BOLT = 10;
        /** 跳出的伤害占雷伤的百分比。 */
        public static final int LEAP_PERCENT = 50;
        /** 跳的距离（格）。 */
        public static final int LEAP_REACH = 10;
        /** 百分比的分母。 */
        public static final int WHOLE = 100;
        /** 蓄层时的火花数。 */
        public static final int REFINE_SPARKS = 20;
        /** 每次出手时的火花数。 */
        public static final int BLOW_SPARKS = 10;
        /** 雷弧的分段数。 */
        public static final int ARC_STEPS = 10;
        /** 跳伤音效的音量与音调，按百分比。 */
        public static final int VOLUME_PERCENT = 30;
        public static final int PITCH_PERCENT = 200;

        private Rules() {}

        /** 记下的层数夹在 [0, MOST_BOLTS]。 */
        public static int held(int recorded) {
            // Negative stored values read as 0 and anything above 10 reads as 10.
            return Math.max(0, Math.min(MOST_BOLTS, recorded));
        }

        /** 再蓄一层，到上限便不再加。 */
        public static int refined(int had) {
            // Example: 10 stays 10, and a stored -3 becomes 0 + 1 = 1.
            return Math.min(MOST_BOLTS, held(had) + 1);
        }

        /** 层数对应的加伤百分比。 */
        public static int percent(int bolts) {
            return held(bolts) * PERCENT_PER_BOLT;
        }

        /** 原伤 blow 上多添的雷伤；原伤不为正则为 0。 */
        public static float lightning(float blow, int bolts) {
            if (!(blow > 0.0F)) return 0.0F;
            // The negated test also catches NaN. Example: 20 damage with 10 charges adds 20 × 100
            // / 100 = 20.
            return blow * percent(bolts) / WHOLE;
        }

        /** 跳出的伤害：雷伤的一半。 */
        public static float leapHurt(float lightning) {
            if (!(lightning > 0.0F)) return 0.0F;
            return lightning * LEAP_PERCENT / WHOLE;
        }

        /** 至多跳向几个敌人：与层数相同。 */
        public static int leaps(int bolts) {
            return held(bolts);
        }

        /** 距离平方是否在 reach 之内。 */
        public static boolean within(double distanceSqr, int reach) {
            // Compares squared distances, so no square root is needed: a reach of 10 allows up to
            // 100.
            return distanceSqr <= (double) reach * reach;
        }
    }
}
