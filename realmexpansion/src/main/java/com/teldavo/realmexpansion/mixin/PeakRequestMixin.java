/*
 * Steers a breakthrough request that arrives while the player sits at a peak. At the head of
 * processServerRequest any routing mark is cleared, the request is dropped when PeakLeave holds it
 * back, and otherwise PeakIntent pins what was asked. The packet's lambda then sees a raised Qi
 * layer for a pinned early leave. While continueLegacyBreakthrough runs, PeakRouting is entered at
 * its start and exited at its return, and its getSubStage reads report a still-climbing Peak as
 * Late. Each hook falls back to the real value when anything it calls throws.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.network.RequestBreakthroughPacket;
import com.teldavo.realmexpansion.PeakIntent;
import com.teldavo.realmexpansion.PeakLeave;
import com.teldavo.realmexpansion.PeakRouting;
import com.teldavo.realmexpansion.QiLayers;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes a breakthrough request made at the peak.
 *
 * <p>The request is pinned when it arrives, may be held back entirely, and
 * while the legacy breakthrough runs, a Peak sub-stage that is still climbing
 * is read as Late.
 *
 * <p>Every injection is {@code require = 0}, so a drifted method costs only
 * that injection.
 */
@Mixin(RequestBreakthroughPacket.class)
public abstract class PeakRequestMixin {

    /**
     * Descriptor of the legacy method shared by three injections; if it stops matching, all three
     * stop applying together, since each is require = 0.
     */
    private static final String LEGACY = "continueLegacyBreakthrough(Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/teldavo/cultivation/cultivation/CultivationData;"
            + "Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V";

    /** Pins what the player asked for, or cancels the request when it is held back. */
    @Inject(method = "processServerRequest(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void realmexp$pinTheAsk(ServerPlayer player, RequestBreakthroughPacket packet, CallbackInfo ci) {
        // Clears any mark still set, for instance by a legacy run that threw before its RETURN
        // hook could exit. It sits before the try, so it runs even when the rest of this hook
        // fails.
        PeakRouting.exit();
        try {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null) return;

            // Cancelling at HEAD skips the whole server-side handling, so no breakthrough starts
            // and nothing is pinned.
            if (PeakLeave.holdsBack(player, data)) { ci.cancel(); return; }

            // Pinned at HEAD, before the lambda and the legacy method read PeakIntent; both
            // redirects below depend on this order.
            PeakIntent.pin(data);
        } catch (Throwable ignored) {
        }
    }

    /**
     * In Qi Refining, a pinned request to leave early reads the Qi layer as at
     * least the last peak layer.
     */
    @Redirect(method = "lambda$processServerRequest$1(Lcom/teldavo/cultivation/network/RequestBreakthroughPacket;"
            + "Lnet/minecraft/server/level/ServerPlayer;"
            + "Lcom/teldavo/cultivation/cultivation/CultivationData;)V",
            at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/cultivation/CultivationData;getQiLayer()J", ordinal = 0),
            remap = false, require = 0)
    private static long realmexp$toTheFoundation(CultivationData data) {
        long real = data.getQiLayer();
        try {
            if (data.getRealm() != Realm.QI_REFINING) return real;
            if (!PeakIntent.pinnedLeavingEarly(data)) return real;
            // Only the first getQiLayer read in the lambda is replaced, and the layer is never
            // lowered. Say the real layer is 3 and peakLast is 9: the lambda sees 9. At a real
            // layer of 12 it sees 12.
            return Math.max(real, QiLayers.peakLast());
        } catch (Throwable ignored) {
            return real;
        }
    }

    /** Marks the legacy breakthrough as running. */
    @Inject(method = LEGACY, at = @At("HEAD"), remap = false, require = 0)
    private static void realmexp$choosing(ServerPlayer player, CultivationData data,
                                          RequestBreakthroughPacket packet, CallbackInfo ci) {
        PeakRouting.enter();
    }

    @Inject(method = LEGACY, at = @At("RETURN"), remap = false, require = 0)
    private static void realmexp$chosen(ServerPlayer player, CultivationData data,
                                        RequestBreakthroughPacket packet, CallbackInfo ci) {
        PeakRouting.exit();
    }

    /** A Peak sub-stage that is still climbing is read as Late. */
    @Redirect(method = LEGACY,
            at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/cultivation/CultivationData;getSubStage()Lcom/teldavo/cultivation/cultivation/realm/SubStage;"),
            remap = false, require = 0)
    private static SubStage realmexp$aStepIsNotARealm(CultivationData data) {
        SubStage real = data.getSubStage();
        try {
            if (real != SubStage.PEAK) return real;
            if (!PeakIntent.climbing(data)) return real;
            // Only the value returned to the legacy method changes; the stored sub-stage stays
            // PEAK.
            return SubStage.LATE;
        } catch (Throwable ignored) {
            return real;
        }
    }
}
