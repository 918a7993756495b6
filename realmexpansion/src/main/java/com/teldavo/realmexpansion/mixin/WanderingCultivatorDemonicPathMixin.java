/*
 * Widens WanderingCultivatorEntity's target check. When isCombatTargetPhysicallyValid would answer
 * false, DemonicPath.creativeIsPrey may turn the answer true, but only if the entity's own
 * canTargetUnderYinYangRules also allows the target.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.content.DemonicPath;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Lets DemonicPath accept extra prey as valid combat targets, still subject to the yin-yang targeting rules. */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorDemonicPathMixin {

    /**
     * Mixin generates the body, which forwards to the entity's canTargetUnderYinYangRules so the
     * hook below can call it.
     */
    @Invoker(value = "canTargetUnderYinYangRules", remap = false)
    abstract boolean realmexp$canTargetUnderYinYangRules(LivingEntity target);

    @Inject(
        method = "isCombatTargetPhysicallyValid(Lnet/minecraft/world/entity/LivingEntity;Z)Z",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        require = 0)
    private void realmexp$creativeIsPrey(LivingEntity target, boolean anyWorld, CallbackInfoReturnable<Boolean> cir) {
        // A true result is left alone, so this hook can only add targets, never remove them.
        if (cir.getReturnValueZ()) {
            return;
        }
        try {
            WanderingCultivatorEntity self = (WanderingCultivatorEntity) (Object) this;
            // Because of the &&, the yin-yang check runs only for targets DemonicPath already
            // calls prey. An exception leaves the original false in place.
            if (DemonicPath.creativeIsPrey(self, target) && realmexp$canTargetUnderYinYangRules(target)) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) {
        }
    }
}
