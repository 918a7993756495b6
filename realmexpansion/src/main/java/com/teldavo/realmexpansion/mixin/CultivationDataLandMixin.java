/*
 * Blocks all qi absorption while LivingLand.absorbing reports false for this CultivationData. Each
 * of the three absorbQi overloads gets the same check at its head and returns 0 without running
 * its own body. Because of require = 0, an overload missing from CultivationData is skipped
 * instead of failing the mixin.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.QiElement;
import com.teldavo.realmexpansion.content.LivingLand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every absorbQi overload absorbs nothing while the living land rejects absorption.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataLandMixin {
    @Inject(method = "absorbQi(I)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$rejected(int amount, CallbackInfoReturnable<Integer> cir) {
        // On a cancellable callback, setReturnValue also cancels, so the original absorption never
        // runs and the caller sees 0 absorbed.
        if (!LivingLand.absorbing(this))
            cir.setReturnValue(0);
    }

    @Inject(method = "absorbQi(ILcom/teldavo/cultivation/cultivation/QiElement;)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$rejectedElement(
            int amount, QiElement element, CallbackInfoReturnable<Integer> cir) {
        if (!LivingLand.absorbing(this))
            cir.setReturnValue(0);
    }

    /**
     * The worldsGain flag plays no part here; the land check alone decides.
     */
    @Inject(method = "absorbQi(IZ)I", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$rejectedEveryDoor(
            int amount, boolean worldsGain, CallbackInfoReturnable<Integer> cir) {
        if (!LivingLand.absorbing(this))
            cir.setReturnValue(0);
    }
}
