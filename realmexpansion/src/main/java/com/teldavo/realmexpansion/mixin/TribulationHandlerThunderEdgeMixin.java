/*
 * Passes every living target of a tribulation bolt to ThunderEdge.boltLanded by hooking
 * strikeLiving in TribulationHandler.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.ThunderEdge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Lets ThunderEdge react to each tribulation bolt once its damage has been applied. */
@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerThunderEdgeMixin {

    /**
     * Shift AFTER places the call just after applyTribulationBoltDamage returns, so this bolt's
     * damage is already on the entity. With require = 0 the mixin still loads without error if
     * that call or method is absent. With remap = false the handler's names are matched as
     * written.
     */
    @Inject(
        method = "strikeLiving(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;IFLcom/teldavo/cultivation/cultivation/TribulationSkyProfile;)V",
        at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/event/TribulationHandler;applyTribulationBoltDamage(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/LightningBolt;FI)V", shift = At.Shift.AFTER),
        remap = false,
        require = 0)
    private static void realmexp$boltRefined(ServerLevel level, LivingEntity entity, int morality, float damage, TribulationSkyProfile sky, CallbackInfo ci) {
        // Errors from ThunderEdge are dropped so the strike carries on.
        try {
            ThunderEdge.boltLanded(entity);
        } catch (Throwable ignored) {}
    }
}
