/*
 * Skips vanilla movement for any player that FreeFlightPilot reports as already moved on this
 * tick.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.FreeFlightPilot;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the free-flight pilot take over {@code Player.travel}.
 *
 * <p>The injection is {@code require = 0}, so a drifted method costs only this
 * injection.
 */
@Mixin(Player.class)
public abstract class PlayerTravelFreeFlightMixin {

    /**
     * Cancels the vanilla travel on the tick the free-flight pilot moved the
     * player. Neutral anywhere else.
     */
    @Inject(method = "travel", at = @At("HEAD"), cancellable = true, require = 0)
    private void realmexp$travelFreely(Vec3 input, CallbackInfo ci) {
        // The double cast is the usual mixin way to reach the target instance. When travelled
        // returns false nothing is cancelled and vanilla travel runs as usual. There is no try
        // here, so an exception from travelled reaches travel's caller.
        if (FreeFlightPilot.travelled((Player) (Object) this)) {
            ci.cancel();
        }
    }
}
