package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.QiElement;
import com.teldavo.realmexpansion.content.LivingLand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Qi absorption yields nothing while {@link LivingLand} reports that this data
 * is not absorbing.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataLandMixin {

    /**
     * {@code require = 0}: if the target method is absent, the injection is
     * simply skipped.
     */
    @Inject(
            method = "absorbQi(I)I",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$rejected(int amount, CallbackInfoReturnable<Integer> cir) {
        if (!LivingLand.absorbing(this)) cir.setReturnValue(0);
    }

    @Inject(
            method = "absorbQi(ILcom/teldavo/cultivation/cultivation/QiElement;)I",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$rejectedElement(int amount, QiElement element,
                                          CallbackInfoReturnable<Integer> cir) {
        if (!LivingLand.absorbing(this)) cir.setReturnValue(0);
    }
}
