/*
 * Lets a wandering cultivator NPC pick up pills that a player threw near it: on the server, every
 * EVERY ticks and while the config switch is on, it finds player-thrown pill item entities in a
 * box around the NPC and picks the closest one. One copy of that pill goes first to take, which
 * switches on the ladder family and index, works out amounts from NpcDoses, PillMeasures and
 * PillEffectSpecs, and applies heals, effects, qi or attribute points. If take returns false, the
 * copy goes to acceptInventoryGift instead. Only when one of these succeeds does the ground stack
 * shrink by one and the particles and sound play.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.alchemy.PillEffectSpecs;
import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.item.AttributePillItem;
import com.teldavo.cultivation.item.PillItem;
import com.teldavo.cultivation.item.ZhenyuanPillItem;
import com.teldavo.cultivation.registry.ModEffects;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * NPC 拾取并服用玩家扔到身边的丹药：能服用的当场服用，不能服用的收进背包。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcPills {

    /**
     * Static event holder; no instances.
     */
    private NpcPills() {}

    /** 每 10 t 一扫（0.5 s）。 */
    static final int EVERY = 10;
    /**
     * Horizontal growth of the NPC bounding box on both sides for the search; the vertical growth
     * is the fixed 0.75 below.
     */
    static final double REACH = 1.75;

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity npc)) return;
        if (!(npc.m_9236_() instanceof ServerLevel level)) return;
        // Tick counter modulo 10 lets ticks 0, 10, 20… through, so the scan runs twice a second
        // per NPC.
        if (npc.f_19797_ % EVERY != 0 || !npc.m_6084_()) return;
        try {
            // 总开关。
            if (!RealmExpansionConfig.npcTakeThrownPills()) return;
            // A candidate must pass all four checks; pills dropped by non-players or with no owner
            // are ignored.
            Predicate<ItemEntity> reach = candidate -> candidate.m_6084_()
                    && !candidate.m_32063_()
                    && thrownByAPlayer(candidate)
                    && isPill(candidate.m_32055_());
            // 身边是否有可取的地面丹药。
            List<ItemEntity> near = level.m_6443_(ItemEntity.class,
                    npc.m_20191_().m_82377_(REACH, 0.75, REACH), reach);
            if (near.isEmpty()) return;
            // Linear scan for the smallest squared distance; on a tie the earlier entry in the
            // list stays.
            ItemEntity nearest = near.get(0);
            for (ItemEntity item : near) {
                if (item.m_20280_(npc) < nearest.m_20280_(npc)) nearest = item;
            }
            // 先试着服用一颗，不能服用就收进背包；都不行则不取。
            ItemStack one = nearest.m_32055_().m_41777_();
            one.m_41764_(1);
            // Short-circuit: the inventory gift is only tried when take returns false, and it
            // receives its own copy.
            boolean taken = take(npc, one) || npc.acceptInventoryGift(one.m_41777_());
            if (!taken) return;
            // Shrinks only after success: a ground stack of 3 is written back as 2, while a stack
            // of 1 becomes empty and the entity is discarded instead.
            ItemStack rest = nearest.m_32055_().m_41777_();
            rest.m_41774_(1);
            if (rest.m_41619_()) nearest.m_146870_();
            else nearest.m_32045_(rest);
            // Six particles spread around 80% of the NPC's height.
            level.m_8767_(ParticleTypes.f_123748_,
                    npc.m_20185_(), npc.m_20186_() + npc.m_20206_() * 0.8, npc.m_20189_(), 6, 0.3, 0.3, 0.3, 0);
            level.m_5594_(null, npc.m_20183_(), SoundEvents.f_11912_,
                    SoundSource.NEUTRAL, 0.6F, 1.1F);
        } catch (Throwable ignored) {
            // 单只 NPC 取丹异常不能冒泡进 server tick。
        }
    }

    /**
     * Empty stacks never count; otherwise a PillItem subclass or any item whose registry name
     * parses as a ladder pill qualifies.
     */
    static boolean isPill(ItemStack stack) {
        return !stack.m_41619_() && (stack.m_41720_() instanceof PillItem
                || GradedPills.Ladder.parse(nameOf(stack.m_41720_())) != null);
    }

    /** 只吃玩家扔出来的丹。 */
    static boolean thrownByAPlayer(ItemEntity item) {
        // A missing owner fails the instanceof and yields false.
        Entity owner = item.m_19749_();
        return owner instanceof Player;
    }

    /**
     * Gives the "namespace:path" registry key, or null for an unregistered item.
     */
    static String nameOf(Item item) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        return key == null ? null : key.toString();
    }

    /**
     * 服用一颗丹：按丹族与阶数生效；不是可服用的梯阶丹或无法生效时返回 false。
     */
    public static boolean take(WanderingCultivatorEntity npc, ItemStack stack) {
        // Pills whose name does not parse as a ladder pill return false here, so the caller falls
        // back to the inventory gift.
        GradedPills.Ladder.Pill pill = GradedPills.Ladder.parse(nameOf(stack.m_41720_()));
        if (pill == null) return false;
        String f = pill.family();
        int i = pill.index();
        switch (f) {
            case "cultivation": {
                long q = figure(f, i);
                // A negative figure means uncapped absorption, passed as Long.MAX_VALUE / 4.
                npc.absorbCultivationQi(q < 0 ? Long.MAX_VALUE / 4 : q); return true; }
            case "qi_recovery": {
                long q = figure(f, i);
                // A negative figure tops qi up to the maximum, e.g. max 100 and current 30 adds
                // 70; Math.max keeps the amount at 0 when current is above max.
                npc.addQi(q < 0 ? Math.max(0L, npc.getMaxQi() - npc.getCurrentQi()) : q); return true; }
            case "rejuvenation": { return rejuvenate(npc, i); }
            case "clear_mind": { return clearMind(npc, i); }
            case "divine_stride": { return stride(npc, i); }
            case "blood_burn": {
                // Health is floored at 0.5 so the burn cost can never kill the NPC.
                npc.m_21153_(Math.max(0.5F, npc.m_21223_() - NpcDoses.burnCost(i)));
                npc.m_7292_(new MobEffectInstance(ModEffects.BLOOD_BURN.get(),
                        NpcDoses.burnTicks(i), NpcDoses.burnLevel(i)));
                return true; }
            case "qi_spring": {
                // Needs the NpcPillTaker mixin; each spring row holds a PillTier ordinal in s[0]
                // and an amount in s[1].
                if (!(npc instanceof NpcPillTaker t)) return false;
                for (long[] s : NpcDoses.springs(i)) {
                    t.realmexp$addQiSpring(PillTier.values()[(int) s[0]], s[1]);
                }
                return true; }
            // Zhenyuan ignores the attribute index (-1) and spreads its points randomly.
            case "zhenyuan": return points(npc, f, i, -1, true);
            default: // 属性类丹药
                // Families with no attribute pill at index 1 yield -1 and are refused.
                int attr = attributeOf(f);
                return attr >= 0 && points(npc, f, i, attr, false);
        }
    }

    /** 梯阶数值：下品与顶阶单独取值，其余按阶数取。 */
    static long figure(String f, int i) {
        // The inferior and top steps have their own lookups; every other index uses figureOf.
        if (i == GradedPills.Step.INFERIOR.index) return PillMeasures.figure(f, GradedPills.Step.INFERIOR);
        if (i == GradedPills.Step.TOP.index) return PillMeasures.figure(f, GradedPills.Step.TOP);
        return PillMeasures.figureOf(f, i);
    }

    /**
     * Indices 0 and 4 have no tier and give null; rejuvenate bridges them from the neighbouring
     * tiers.
     */
    static PillTier tierOf(int i) {
        return switch (i) {
            case 1 -> PillTier.LOW;
            case 2 -> PillTier.MID;
            case 3 -> PillTier.HIGH;
            case 5 -> PillTier.SUPREME;
            case 6 -> PillTier.IMMORTAL;
            default -> null;
        };
    }

    /** 回春：中间阶（0、4）的恢复量与时长取相邻两阶之间的值，辅效等级按目标阶。 */
    static boolean rejuvenate(WanderingCultivatorEntity npc, int i) {
        // Index 0 blends from nothing (-1) to step 1, index 4 blends between steps 3 and 5, and
        // any other index uses from = to = i, e.g. i = 4 gives from 3, to 5.
        int from = i == 0 ? -1 : (i == 4 ? 3 : i), to = i == 0 ? 1 : (i == 4 ? 5 : i);
        Item prev = from < 0 ? null : GradedPills.base("rejuvenation", from);
        Item cur = GradedPills.base("rejuvenation", to);
        // Without a base item for the target step the pill has no effect and is not consumed.
        if (cur == null) return false;
        PillTier pt = from < 0 ? null : tierOf(from), ct = tierOf(to);
        float max = npc.m_21233_();
        float heal = PillEffectSpecs.rejuvenationHeal(cur, ct, max);
        if (i == 0 || i == 4) {
            // With no lower step the lower end of the blend is 0.
            float prevHeal = prev == null ? 0F : PillEffectSpecs.rejuvenationHeal(prev, pt, max);
            heal = GradedPills.Measure.between(prevHeal, heal);
        }
        if (heal > 0) npc.m_5634_(heal);
        int regenTicks = PillEffectSpecs.regenerationTicks(cur, ct);
        int absorpTicks = PillEffectSpecs.absorptionTicks(cur, ct);
        if (i == 0 || i == 4) {
            regenTicks = (int) GradedPills.Measure.between(
                    prev == null ? 0L : PillEffectSpecs.regenerationTicks(prev, pt), regenTicks);
            absorpTicks = (int) GradedPills.Measure.between(
                    prev == null ? 0L : PillEffectSpecs.absorptionTicks(prev, pt), absorpTicks);
        }
        // Amplifiers always come from the target step, even when the duration was blended.
        if (regenTicks > 0) {
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19605_, regenTicks,
                    PillEffectSpecs.regenerationAmplifier(cur, ct)));
        }
        if (absorpTicks > 0) {
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19617_, absorpTicks,
                    PillEffectSpecs.absorptionAmplifier(cur, ct)));
        }
        return true;
    }

    static boolean clearMind(WanderingCultivatorEntity npc, int i) {
        // Harmful effects are collected first so removals don't change the effect collection
        // during the loop.
        List<MobEffectInstance> harmful = new ArrayList<>();
        for (MobEffectInstance e : npc.m_21220_()) {
            if (e.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) harmful.add(e);
        }
        // Halving or lifting affects one random harmful effect; any other index removes every
        // harmful effect.
        if (NpcDoses.halvesOne(i) || NpcDoses.liftsOne(i)) {
            if (!harmful.isEmpty()) {
                MobEffectInstance pick = harmful.get(npc.m_217043_().m_188503_(harmful.size()));
                npc.m_21195_(pick.m_19544_());
                // When halving, the effect comes back with half its duration (integer division,
                // 601 → 300) unless m_267577_ holds; lifting removes it fully.
                int rest = (NpcDoses.halvesOne(i) && !pick.m_267577_())
                        ? pick.m_19557_() / 2 : 0;
                if (rest > 0) npc.m_7292_(new MobEffectInstance(pick.m_19544_(), rest,
                        pick.m_19564_(), pick.m_19571_(), pick.m_19572_(), pick.m_19575_()));
            }
        } else {
            for (MobEffectInstance e : harmful) npc.m_21195_(e.m_19544_());
        }
        // 0 means no ward; -1 is passed on unchanged as the duration.
        int ward = NpcDoses.wardTicks(i);
        if (ward != 0) {
            npc.m_7292_(new MobEffectInstance(ModEffects.CLEAR_MIND.get(),
                    ward == -1 ? -1 : ward, 0));
        }
        return true;
    }

    /**
     * Each of the three effects is applied only when its level is non-negative, all with the same
     * duration t.
     */
    static boolean stride(WanderingCultivatorEntity npc, int i) {
        int t = NpcDoses.strideTicks(i);
        if (NpcDoses.strideSpeed(i) >= 0) {
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19596_, t, NpcDoses.strideSpeed(i)));
        }
        if (NpcDoses.strideJump(i) >= 0) {
            npc.m_7292_(new MobEffectInstance(MobEffects.f_19603_, t, NpcDoses.strideJump(i)));
        }
        if (NpcDoses.strideLevel(i) >= 0) {
            npc.m_7292_(new MobEffectInstance(ModEffects.DIVINE_STRIDE.get(), t, NpcDoses.strideLevel(i)));
        }
        return true;
    }

    /**
     * The family's attribute is read from its index-1 base item as an ordinal.
     */
    static int attributeOf(String family) {
        Item low = GradedPills.base(family, 1);
        if (low instanceof AttributePillItem ap) {
            return ap.family().attribute().ordinal();
        }
        return -1;
    }

    /**
     * 0 when the base item is missing or of the wrong class.
     */
    static int pointsAt(String family, int index, boolean zhenyuan) {
        Item it = GradedPills.base(family, index);
        if (zhenyuan) {
            return it instanceof ZhenyuanPillItem zp ? zp.effectAmount() : 0;
        }
        return it instanceof AttributePillItem ap ? ap.effectAmount() : 0;
    }

    static boolean points(WanderingCultivatorEntity npc, String family, int idx, int attr, boolean zhenyuan) {
        // Attribute indices must fall in 0..4 to fit the five-slot add array.
        if (!zhenyuan && (attr < 0 || attr > 4)) return false;
        if (npc instanceof NpcPillTaker t) {
            // NpcDoses.points gets the amounts at steps 1, 3 and 5, the amount at this index and a
            // random boolean.
            int given = NpcDoses.points(idx, pointsAt(family, 1, zhenyuan), pointsAt(family, 3, zhenyuan),
                    pointsAt(family, 5, zhenyuan), pointsAt(family, idx, zhenyuan),
                    npc.m_217043_().m_188499_());
            // A non-positive grant still returns true, so the pill is used up for nothing.
            if (given <= 0) return true;
            int[] add = new int[5];
            if (zhenyuan) {
                // Zhenyuan hands out points one at a time to random slots, e.g. 3 points might
                // become [1,0,2,0,0].
                for (int k = 0; k < given; k++) {
                    add[npc.m_217043_().m_188503_(add.length)]++;
                }
            } else {
                add[attr] = given;
            }
            t.realmexp$gainAttributes(add);
            return true;
        }
        // NPCs without the mixin return false, so the caller tries the inventory gift.
        return false;
    }
}
