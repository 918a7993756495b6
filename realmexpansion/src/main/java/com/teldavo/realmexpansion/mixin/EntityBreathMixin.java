/*
 * Changes the maximum air supply of players only: the value that getMaxAirSupply would return is
 * passed to CultivatedBreath.maxAir, which gives the final value. Breathing itself is left to the
 * existing code.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.CultivatedBreath;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 不模拟呼吸，只改玩家的最大气量。
 */
@Mixin(Entity.class)
public abstract class EntityBreathMixin {

    @Inject(method = "getMaxAirSupply", at = @At("RETURN"), cancellable = true, require = 0)
    private void realmexp$cultivatedBreath(CallbackInfoReturnable<Integer> cir) {
        // Other entities keep the value the method computed.
        if (((Object) this) instanceof Player player) {
            cir.setReturnValue(CultivatedBreath.maxAir(player, cir.getReturnValue()));
        }
    }
}
