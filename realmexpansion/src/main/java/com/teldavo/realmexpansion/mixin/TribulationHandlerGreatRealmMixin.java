/*
 * Runs the great-realm effects around each completeBreakthrough call. HeavenDefying.landing runs
 * before the base code, and GreatRealms.landed and ThunderTempered.weathered run after it returns.
 * The after hooks get the player, the same data object, oldRealm and isTribulation from the call's
 * own arguments.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.GreatRealms;
import com.teldavo.realmexpansion.content.HeavenDefying;
import com.teldavo.realmexpansion.content.ThunderTempered;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the start and end of {@code completeBreakthrough} for the great-realm
 * effects.
 *
 * <p>Every injection is {@code require = 0} and every call is guarded, so a
 * failure never stops the breakthrough.
 */
@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerGreatRealmMixin {

    /** Runs before the breakthrough completes. */
    @Inject(
        method = "completeBreakthrough(Lnet/minecraft/server/level/ServerPlayer;"
                + "Lcom/teldavo/cultivation/cultivation/CultivationData;"
                + "Lcom/teldavo/cultivation/cultivation/realm/Realm;"
                + "Lcom/teldavo/cultivation/cultivation/realm/SubStage;ZZ)V",
        at = @At("HEAD"), remap = false, require = 0
    )
    private static void realmexp$greatRealmOdds(
            ServerPlayer player, CultivationData data, Realm oldRealm, SubStage oldSubStage,
            boolean isTribulation, boolean animated, CallbackInfo ci) {
        try {
            // Only the player is passed here; data and the old realm are not used by this hook.
            HeavenDefying.landing(player);
        } catch (Throwable ignored) {
            // The breakthrough goes on regardless.
        }
    }

    /** Runs after the breakthrough completes; each call is guarded on its own. */
    @Inject(
        method = "completeBreakthrough(Lnet/minecraft/server/level/ServerPlayer;"
                + "Lcom/teldavo/cultivation/cultivation/CultivationData;"
                + "Lcom/teldavo/cultivation/cultivation/realm/Realm;"
                + "Lcom/teldavo/cultivation/cultivation/realm/SubStage;ZZ)V",
        at = @At("RETURN"), remap = false, require = 0
    )
    private static void realmexp$greatRealmLanded(
            ServerPlayer player, CultivationData data, Realm oldRealm, SubStage oldSubStage,
            boolean isTribulation, boolean animated, CallbackInfo ci) {
        // A RETURN hook fires only on a normal return, so a breakthrough that throws gets neither
        // effect.
        try {
            GreatRealms.landed(player, data, oldRealm);
        } catch (Throwable ignored) {
        }
        // A separate try keeps ThunderTempered.weathered running even when GreatRealms.landed
        // throws. isTribulation is passed on unchanged.
        try {
            ThunderTempered.weathered(player, isTribulation);
        } catch (Throwable ignored) {
        }
    }
}
