/*
 * Connects three CultivationData lifecycle points to NewLife. copyFrom carries the marks from the
 * source into this instance, a reset for a new life begins them again, and a dispersal back to
 * mortal begins them again only when NewLife.Rules accepts the dispersal's result.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.NewLife;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the layer marks in step with a new life: {@code copyFrom} carries them
 * over, while a reset for a new life or a successful dispersal back to mortal
 * starts them over.
 */
@Mixin(value = CultivationData.class)
public abstract class CultivationDataNewLifeMixin {

    /**
     * require = 0 on each of these injections lets the mixin apply even when its target method is
     * not found.
     */
    @Inject(method = "copyFrom(Lcom/teldavo/cultivation/cultivation/CultivationData;)V", at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$carryLayerMarks(CultivationData source, CallbackInfo ci) {
        NewLife.carry(source, (CultivationData) (Object) this);
    }
    @Inject(method = "resetForNewLifePreservingPreferences()V", at = @At("TAIL"), remap = false, require = 0)
    private void realmexp$layersStartOver(CallbackInfo ci) {
        NewLife.begin((CultivationData) (Object) this);
    }

    @Inject(method = "dispersalReturnToMortal()Z", at = @At("RETURN"), remap = false, require = 0)
    private void realmexp$dispersedStartOver(CallbackInfoReturnable<Boolean> cir) {
        // getReturnValueZ reads the boolean that dispersalReturnToMortal returned, after it has
        // run.
        if (NewLife.Rules.dispersalStartsOver(cir.getReturnValueZ())) {
            NewLife.begin((CultivationData) (Object) this);
        }
    }
}
