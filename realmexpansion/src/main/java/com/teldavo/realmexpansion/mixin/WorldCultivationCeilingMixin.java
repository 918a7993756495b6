/*
 * Lets a WorldCultivationState get past its world ceiling when WorldCeiling reports the ceiling
 * lifted for the state's owner. A refused mayAdvance can be turned to true, and gain can return
 * the full attempted amount. WorldCeiling.Rules makes both decisions.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.cultivation.world.WorldCultivationState;
import com.teldavo.realmexpansion.content.WorldCeiling;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 世界修为上限:上限对持有者解除时,放行晋升,修为增益也不再被截断
 */
@Mixin(WorldCultivationState.class)
public abstract class WorldCultivationCeilingMixin {

    @Inject(method = "mayAdvance(Lcom/teldavo/cultivation/cultivation/realm/Realm;"
            + "Lcom/teldavo/cultivation/cultivation/realm/SubStage;)Z", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void realmexp$wayUpOpen(Realm next, SubStage to, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ()) return; // 原本就已放行
        // The owner lookup runs only for refusals; a core approval is never turned back.
        boolean lifted = WorldCeiling.liftedFor(((WorldCultivationState) (Object) this).owner());
        // False is passed as the core verdict, which is already known to be a refusal here.
        if (WorldCeiling.Rules.mayAdvance(false, lifted)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "gain(Lcom/teldavo/cultivation/cultivation/realm/Realm;JJ)J", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void realmexp$gainInFull(Realm realm, long cap, long attempted, CallbackInfoReturnable<Long> cir) {
        // This hook runs at the head, so when the rules allow it the core clamping never runs;
        // e.g. cap 100, attempted 150 and inFull true return 150.
        if (attempted <= cap) return; // 没有增长,交回原逻辑
        boolean lifted = WorldCeiling.liftedFor(((WorldCultivationState) (Object) this).owner());
        if (WorldCeiling.Rules.inFull(cap, attempted, lifted)) {
            cir.setReturnValue(attempted);
        }
    }
}
