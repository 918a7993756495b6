/*
 * At the start of each server connection tick, resets two counters that the listener keeps for the
 * player and for the vehicle being ridden. Each counter is zeroed when UniverseGravity reports its
 * entity as weightless, so weightless drifting is not counted as flying.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.UniverseGravity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 失重漂浮不算飞行：每 tick 把服务端的离地计数清零。
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class MoveCheckWeightlessMixin {

    @Shadow
    private int f_9737_;

    @Shadow
    private int f_9739_;

    /**
     * HEAD placement clears the counters before the tick's own handling reads them.
     */
    @Inject(method = "tick",
            at = @At("HEAD"), require = 0)
    private void realmexp$driftingIsNotFlying(CallbackInfo ci) {
        ServerPlayer sp = ((ServerGamePacketListenerImpl) (Object) this).f_9743_;
        /* the player's own counter */
        if (UniverseGravity.weightless(sp)) f_9737_ = 0;
        /* the counter for the vehicle being ridden */
        if (UniverseGravity.weightless(sp.m_20201_()))
            f_9739_ = 0;
    }
}
