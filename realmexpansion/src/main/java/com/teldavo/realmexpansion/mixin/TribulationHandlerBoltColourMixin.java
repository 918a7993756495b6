/*
 * Lets BoltColours alter each tribulation bolt for the entity it strikes. One hook swaps the sky
 * profile passed to strikeLiving and the other swaps the damage. Both receive the call's full
 * argument list but return only their own argument, and each falls back to the value it was given.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.BoltColours;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Paints the tribulation bolt for the entity it strikes and adjusts its damage.
 *
 * <p>Both edit arguments of the {@code strikeLiving} call in
 * {@code spawnTribulationBolt}: the sky profile at {@code index = 4} and the
 * damage at {@code index = 3}. Each is guarded on its own, so neither breaks
 * the other.
 */
@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerBoltColourMixin {

    @ModifyArg(
        method = "spawnTribulationBolt(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;F)V",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/event/TribulationHandler;strikeLiving(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;IFLcom/teldavo/cultivation/cultivation/TribulationSkyProfile;)V"),
        index = 4, remap = false, require = 0
    )
    private static TribulationSkyProfile realmexp$paintedBolt(
            ServerLevel level, LivingEntity entity, int morality, float damage, TribulationSkyProfile sky) {
        try {
            // BoltColours.painted chooses the profile from the struck entity and the base sky; if
            // it throws, the base profile is kept.
            return BoltColours.painted(entity, sky);
        } catch (Throwable ignored) {
            return sky;
        }
    }

    /** Same call, one argument over: the damage at index 3. Falls back to the original damage. */
    @ModifyArg(
        method = "spawnTribulationBolt(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;F)V",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/event/TribulationHandler;strikeLiving(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;IFLcom/teldavo/cultivation/cultivation/TribulationSkyProfile;)V"),
        index = 3, remap = false, require = 0
    )
    private static float realmexp$colouredStrike(
            ServerLevel level, LivingEntity entity, int morality, float damage, TribulationSkyProfile sky) {
        try {
            // TribulationHandlerGroundMixin edits this same damage argument. Neither class sets a
            // priority, so the shown code fixes no order between the two adjustments.
            return BoltColours.struck(entity, damage);
        } catch (Throwable ignored) {
            return damage;
        }
    }
}
