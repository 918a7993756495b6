/*
 * Hands the mouse's turn of the local player to FreeFlight while it steers: the craft turns, and
 * the camera follows it instead of the plain yaw and pitch change.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.client.FreeFlight;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets free flight take the mouse's {@code Entity.turn}. */
@Mixin(Entity.class)
public abstract class EntityTurnFreeFlightMixin {

    @Inject(method = "m_19884_(DD)V", at = @At("HEAD"), cancellable = true)
    private void realmexp$turnTheCraft(double yRot, double xRot, CallbackInfo ci) {
        if ((Object) this instanceof LocalPlayer player && FreeFlight.turn(player, yRot, xRot)) {
            ci.cancel();
        }
    }
}
