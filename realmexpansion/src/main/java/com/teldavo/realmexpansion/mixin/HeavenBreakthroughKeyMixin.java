/*
 * Puts a check in front of the server's breakthrough request handler. When
 * HeavenLadder.breakthroughKey accepts the player, the stock handler is skipped. When it declines
 * or throws, the request proceeds as usual.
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
 * Lets the heaven ladder take a breakthrough request first.
 *
 * <p>When it handles the request, the stock handler is cancelled.
 */
@Mixin(RequestBreakthroughPacket.class)
public abstract class HeavenBreakthroughKeyMixin {

    @Inject(
        method = "processServerRequest(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$heavenBreakthrough(ServerPlayer player,
                                                    RequestBreakthroughPacket msg,
                                                    CallbackInfo ci) {
        try {
            // The predicate is expected to do its own work when it returns true; cancelling at
            // HEAD means none of the stock handler runs after it.
            if (HeavenLadder.breakthroughKey.test(player)) {
                ci.cancel();
            }
        } catch (Throwable t) {
            // ignore
        }
    }
}
