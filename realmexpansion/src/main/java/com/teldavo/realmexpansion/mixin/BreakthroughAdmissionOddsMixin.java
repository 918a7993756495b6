/*
 * After BreakthroughAdmission.roll returns, hands the player, the data, the endless flag and the
 * roll's verdict to HeavenDefying.rolled. This hook only observes: it cannot change the result,
 * and anything HeavenDefying throws is dropped.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.HeavenDefying;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Tells HeavenDefying the verdict of every breakthrough roll.
 */
@Mixin(BreakthroughAdmission.class)
public abstract class BreakthroughAdmissionOddsMixin {

    @Inject(method = "roll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)Z",
            at = @At("RETURN"), require = 0, remap = false)
    private static void realmexp$oddsKept(ServerPlayer player, CultivationData data, boolean endless,
                                          CallbackInfoReturnable<Boolean> cir) {
        try {
            // Boolean.TRUE.equals turns a null return value into false instead of failing on
            // unboxing.
            HeavenDefying.rolled(player, data, endless, Boolean.TRUE.equals(cir.getReturnValue()));
        } catch (Throwable ignored) {}
    }
}
