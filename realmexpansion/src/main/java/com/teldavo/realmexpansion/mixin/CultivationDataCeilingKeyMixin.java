/*
 * Runs after CultivationData.worldCeilingMessageKey returns. It passes the key and
 * WorldCeiling.liftedFor(owner) to WorldCeiling.Rules.named, and returns the result only when it
 * differs from the original key.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.WorldCeiling;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets WorldCeiling rename the world ceiling message key for an owner whose ceiling is lifted.
 */
@Mixin(CultivationData.class)
public abstract class CultivationDataCeilingKeyMixin {

    @Inject(method = "worldCeilingMessageKey()Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0, remap = false)
    private void realmexp$noCeilingNamed(CallbackInfoReturnable<String> cir) {
        // A null or empty key, or a missing owner, leaves the original key as it is. Any throw,
        // including a null result from named reaching equals, is caught and also keeps the
        // original key.
        String theirs = cir.getReturnValue();
        if (theirs == null || theirs.isEmpty()) return;

        try {
            LivingEntity owner = ((CultivationData) (Object) this).worldCultivation().owner();
            if (owner == null) return;
            String ours = WorldCeiling.Rules.named(theirs, WorldCeiling.liftedFor(owner));
            if (!ours.equals(theirs)) cir.setReturnValue(ours);
        } catch (Throwable ignored) {
        }
    }
}
