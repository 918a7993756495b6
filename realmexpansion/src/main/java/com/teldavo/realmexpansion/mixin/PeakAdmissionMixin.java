/*
 * Changes four admission checks around the Qi Refining peak. Two HEAD hooks short-circuit the
 * readiness and success-settling checks with true whenever PeakIntent reports waived materials. A
 * RETURN hook only ever turns a true canEndless into false below the last peak layer. A HEAD hook
 * on roll stops an ordinary peak roll that lacks full cultivation. Each hook swallows its own
 * failures, which leaves the stock result in place.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.PeakRouting;
import com.teldavo.realmexpansion.QiLayers;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adjusts breakthrough admission for the Qi Refining peak layers.
 *
 * <p>Whether materials are waived is answered by {@link PeakIntent}.
 */
@Mixin(BreakthroughAdmission.class)
public abstract class PeakAdmissionMixin {

    /**
     * A breakthrough with waived materials is always ready.
     */
    @Inject(
        method = "ready(Lnet/minecraft/world/entity/player/Player;Lcom/teldavo/cultivation/cultivation/CultivationData;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$nothingAsked(Player player, CultivationData data,
                                              CallbackInfoReturnable<Boolean> cir) {
        try {
            if (PeakIntent.materialsWaived(data)) {
                // Setting the return value at HEAD skips the stock readiness check entirely, so no
                // item or other requirement in it is tested.
                cir.setReturnValue(Boolean.TRUE);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * With waived materials, settling a success takes nothing and reports
     * success.
     */
    @Inject(
        method = "settleSuccess(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$nothingTaken(ServerPlayer player, CultivationData data,
                                              CallbackInfoReturnable<Boolean> cir) {
        try {
            if (PeakIntent.materialsWaived(data)) {
                // Returning true at HEAD skips the stock settling body, so whatever it would
                // remove on success is left with the player.
                cir.setReturnValue(Boolean.TRUE);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * Endless breakthrough is refused in Qi Refining until the last peak
     * layer is reached.
     */
    @Inject(
        method = "canEndless(Lcom/teldavo/cultivation/cultivation/CultivationData;)Z",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$eternalFromTheThirteenth(CultivationData data,
                                                          CallbackInfoReturnable<Boolean> cir) {
        // Only a true result is reconsidered; a stock false is never turned into true here.
        if (!Boolean.TRUE.equals(cir.getReturnValue())) {
            return;
        }
        try {
            // Example: in Qi Refining with the layer one below QiLayers.peakLast(), a true result
            // becomes false; at or above that layer, or in any other realm, it stays true.
            if (data.getRealm() == Realm.QI_REFINING
                    && data.getQiLayer() < QiLayers.peakLast()) {
                cir.setReturnValue(Boolean.FALSE);
            }
        } catch (Throwable t) {
            // ignore
        }
    }

    /**
     * At the Qi Refining peak below the last layer, an ordinary roll without
     * full cultivation is refused with the not-ready message.
     */
    @Inject(
        method = "roll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)Z",
        at = @At("HEAD"),
        cancellable = true,
        remap = false,
        require = 0
    )
    private static void realmexp$noLayerForNothing(ServerPlayer player, CultivationData data, boolean endless,
                                                   CallbackInfoReturnable<Boolean> cir) {
        try {
            // Endless rolls and rolls made while PeakRouting is choosing are left to the stock
            // code before any other test.
            if (endless || PeakRouting.choosing()) {
                return;
            }
            // only the Qi Refining peak
            if (data.getRealm() != Realm.QI_REFINING
                    || data.getSubStage() != SubStage.PEAK) {
                return;
            }
            // At or beyond the last peak layer the stock roll runs unchanged.
            if (data.getQiLayer() >= QiLayers.peakLast()) {
                return;
            }
            // full cultivation rolls as usual
            if (data.getCultivationProgress() >= data.getMaxCultivation()) {
                return;
            }
            // Sends the player the stock not-ready translation key, with the same two-argument
            // call the screen code would use, before returning false.
            player.m_5661_(Component.m_237115_(
                    "message.teldavo_cultivation.breakthrough.not_ready"), true);
            // Returning false at HEAD stops the roll before it starts, so nothing in the stock
            // roll is spent or changed.
            cir.setReturnValue(Boolean.FALSE);
        } catch (Throwable t) {
            // ignore
        }
    }
}
