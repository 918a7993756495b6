/*
 * Lets an attack on a same-sect target go ahead when TreasureRun.unsheltered accepts the pair, by
 * turning a false result of SectCombatHandler.canAffectSameSect into true. Before that, a set of
 * friendship exemptions is checked: a maid with a target it is friendly to, demon-siege allies,
 * and cultivators of the same Qingqiu settlement all keep the original refusal. An error at any
 * point leaves the original answer in place.
 */
package com.teldavo.realmexpansion.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 功能：outsiders never shelter under the treasure's protection. */
@Mixin(com.teldavo.cultivation.event.SectCombatHandler.class)
public abstract class SectCombatGreedMixin {

    @Inject(method = "canAffectSameSect", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private static void realmexp$noShelterForTreasure(LivingEntity attacker, LivingEntity target,
                                                       boolean apply, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) return;                  // 已可攻击：交原逻辑
        try {
            // Exemptions run before the treasure rule, so a pair found friendly here is never
            // opened to attack by it.
            if (realmexp$friendsOutsideTheSect(attacker, target)) return;
            if (com.teldavo.realmexpansion.content.TreasureRun.unsheltered(attacker, target)) {
                cir.setReturnValue(true);                   // 视作宗门互斗
            }
        } catch (Throwable ignored) { }
    }

    @Unique
    private static boolean realmexp$friendsOutsideTheSect(LivingEntity attacker, LivingEntity target) {
        // Null on either side counts as not friends, which leaves the decision to the treasure
        // rule.
        if (attacker == null || target == null) return false;
        try {
            // 功能：女仆护主不受守宝围猎影响。
            if (com.teldavo.cultivation.compat.maid.MaidCultivationAccess.find(attacker) != null
                    && com.teldavo.cultivation.compat.maid.MaidCultivationAccess.friendly(attacker, target)) return true;
            // 功能：魔劫协同不受守宝围猎影响。
            if (com.teldavo.cultivation.cultivation.siege.DemonSiegeAlliance.isFriendly(attacker, target)) return true;
            // 功能：同一青丘聚落的散修不互相误伤。
            if (!(target.m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return false;
            // Both sides are resolved through SummonOwnerRules.rulingActor before comparing. The
            // pair is friendly only when both resolved actors are wandering cultivators of the
            // same settlement.
            LivingEntity a = com.teldavo.cultivation.entity.summon.SummonOwnerRules.rulingActor(attacker, level);
            LivingEntity b = com.teldavo.cultivation.entity.summon.SummonOwnerRules.rulingActor(target, level);
            return a instanceof com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity wa
                    && b instanceof com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity wb
                    && com.teldavo.cultivation.entity.npc.QingqiuSettlementNpc.sameSettlement(wa, wb);
        } catch (Throwable t) {
            // A failed lookup counts as not friends.
            return false;
        }
    }
}
