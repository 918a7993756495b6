/*
 * Lets HeavenLadder take over server-side breakthrough requests: before the original handler runs,
 * the request goes to HeavenLadder.breakthroughKey. A true result cancels the original handling,
 * while false or any exception lets it run unchanged.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.HeavenLadder;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 突破请求先交给天梯；天梯接管时取消原处理。
 */
@Mixin(RequestBreakthroughPacket.class)
public abstract class HeavenBreakthroughKeyMixin {

    @Inject(method = "processServerRequest(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void realmexp$heavenBreakthrough(ServerPlayer player, RequestBreakthroughPacket packet,
                                                    CallbackInfo ci) {
        try {
            if (HeavenLadder.breakthroughKey.test(player)) {
                ci.cancel();
            }
        } catch (Throwable ignored) {
            /* the original breakthrough stands */
        }
    }
}
