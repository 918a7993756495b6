/*
 * Passes the damage of each tribulation bolt through TribulationGround.drawn, together with the
 * struck entity, before strikeLiving applies it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.TribulationGround;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Lets the ground under the struck entity adjust the tribulation bolt's damage.
 *
 * <p>One {@code @ModifyArg} at {@code index = 3} of the {@code strikeLiving}
 * call in {@code spawnTribulationBolt}. On failure the original damage is kept.
 */
@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerGroundMixin {

    @ModifyArg(
        method = "spawnTribulationBolt(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/server/level/ServerPlayer;F)V",
        at = @At(value = "INVOKE",
                 target = "Lcom/teldavo/cultivation/event/TribulationHandler;strikeLiving(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/LivingEntity;IFLcom/teldavo/cultivation/cultivation/TribulationSkyProfile;)V"),
        index = 3, remap = false, require = 0
    )
    private static float realmexp$groundedStrike(
            ServerLevel level, LivingEntity entity, int morality, float damage, TribulationSkyProfile sky) {
        try {
            // Only the damage is replaced; the other arguments are read and left as they are.
            // TribulationHandlerBoltColourMixin edits the same argument through
            // BoltColours.struck, and neither class sets a priority.
            return TribulationGround.drawn(entity, damage);
        } catch (Throwable ignored) {
            return damage;
        }
    }
}
