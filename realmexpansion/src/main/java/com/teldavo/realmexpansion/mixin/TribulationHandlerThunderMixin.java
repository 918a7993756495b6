/*
 * Hooks two points of TribulationHandler. When a tribulation starts, ThunderRoll receives the wave
 * count and TribulationGround is told about the player. On each tick, just before a new wave
 * begins, ThunderRoll may cancel the rest of that tick.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.ThunderRoll;
import com.teldavo.realmexpansion.content.TribulationGround;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies ThunderRoll and TribulationGround when a tribulation begins and lets ThunderRoll hush a wave before it starts. */
@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerThunderMixin {

    @Inject(
        method = "beginTribulationInternal(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;IIIZ)V",
        at = @At("HEAD"),
        remap = false,
        require = 0)
    private static void realmexp$stormGathers(ServerPlayer player, CultivationData data, int waves, int bolts, int damage, boolean loose, CallbackInfo ci) {
        // Each listener has its own try, so a failure in ThunderRoll still lets TribulationGround
        // be told.
        try {
            ThunderRoll.gathers(player, waves);
        } catch (Throwable ignored) {}
        try {
            TribulationGround.tell(player);
        } catch (Throwable ignored) {}
    }

    /**
     * With no shift, the hook runs immediately before beginTribulationWave is called. Cancelling
     * returns from tick at that point, so the wave does not begin on that tick and the rest of
     * tick is skipped.
     */
    @Inject(
        method = "tick(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;)V",
        at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/cultivation/CultivationData;beginTribulationWave()V"),
        cancellable = true,
        remap = false,
        require = 0)
    private static void realmexp$waveRolls(ServerPlayer player, CultivationData data, CallbackInfo ci) {
        // Starts false so that an exception in ThunderRoll leaves the tick running as normal.
        boolean hushed = false;
        try {
            // ThunderRoll sees the waves that remain, this one included, at the moment it would begin.
            hushed = ThunderRoll.waveBegins(player, data.getTribulationWavesRemaining());
        } catch (Throwable ignored) {}
        if (hushed) {
            ci.cancel();
        }
    }
}
