/*
 * Hooks both ends of BreakthroughAdmission.completeFailedRoll. GuardingJades.failing runs before
 * the original body, and GuardingJades.failed runs after it returns, both with the same player and
 * data. The endless flag is received but not passed on. With require = 0 a missing target does not
 * fail loading. Any Throwable from GuardingJades is dropped, so the failed roll completes as it
 * would without the hooks.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.GuardingJades;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells GuardingJades before and after a failed breakthrough roll is completed.
 */
@Mixin(BreakthroughAdmission.class)
public abstract class BreakthroughAdmissionJadeMixin {

    /**
     * HEAD placement lets failing see the data before the original body has run on it.
     */
    @Inject(method = "completeFailedRoll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)V",
            at = @At("HEAD"), require = 0, remap = false)
    private static void realmexp$jadeFailing(ServerPlayer player, CultivationData data, boolean endless,
                                             CallbackInfo ci) {
        try {
            GuardingJades.failing(player, data);
        } catch (Throwable ignored) {}
    }

    /**
     * A RETURN injection fires at every return point of the method. A throw inside the method does
     * not reach it, so failed is then never called.
     */
    @Inject(method = "completeFailedRoll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)V",
            at = @At("RETURN"), require = 0, remap = false)
    private static void realmexp$jadeShatters(ServerPlayer player, CultivationData data, boolean endless,
                                              CallbackInfo ci) {
        try {
            GuardingJades.failed(player, data);
        } catch (Throwable ignored) {}
    }
}
