/*
 * Widens the wandering cultivator's combat-target check. After the original check rejects a
 * target, the target is accepted if DemonicPath.creativeIsPrey allows the pair and the entity's
 * own yin-yang targeting rule also passes; that rule is reached through an invoker. Any failure
 * keeps the original false result.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** 魔道散修可把创造模式玩家当作猎物（仍需符合阴阳索敌规则）。 */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorDemonicPathMixin {
    /**
     * Mixin supplies the body, which calls the entity's canTargetUnderYinYangRules on this
     * instance.
     */
    @Invoker(value = "canTargetUnderYinYangRules", remap = false)
    abstract boolean realmexp$canTargetUnderYinYangRules(LivingEntity target);

    @Inject(method = "isCombatTargetPhysicallyValid", at = @At("RETURN"), cancellable = true,
            remap = false, require = 0)
    private void realmexp$creativeIsPrey(LivingEntity target, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) return;             // 已可攻击，交原逻辑
        try {
            // The cast through Object is needed because the mixin class is not declared as a
            // subtype of the entity.
            WanderingCultivatorEntity self = (WanderingCultivatorEntity) (Object) this;
            if (com.teldavo.realmexpansion.content.DemonicPath.creativeIsPrey(self, target)
                    && realmexp$canTargetUnderYinYangRules(target)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) { }
    }
}
