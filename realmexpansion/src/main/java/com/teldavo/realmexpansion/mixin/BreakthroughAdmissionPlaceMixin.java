/*
 * Three hooks on BreakthroughAdmission.roll share two static fields and must run in order: HEAD,
 * then the redirect, then RETURN. HEAD stores the rolling player, the redirect swaps the chance
 * total for BreakthroughPlaces.placedTotal and remembers it, and RETURN clears both fields. If a
 * placed total was drawn, RETURN then reports it to BattleBurst and, when it is above zero, to
 * BreakthroughRivals. Because the state is static and shared by all players, it holds one roll at
 * a time.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.BreakthroughAdmission;
import com.teldavo.cultivation.cultivation.BreakthroughChance;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.BattleBurst;
import com.teldavo.realmexpansion.content.BreakthroughPlaces;
import com.teldavo.realmexpansion.content.BreakthroughRivals;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the place the player rolls from set the breakthrough chance, then tells
 * BattleBurst and BreakthroughRivals about the attempt.
 */
@Mixin(BreakthroughAdmission.class)
public abstract class BreakthroughAdmissionPlaceMixin {

    /**
     * Holds the player only between the HEAD and RETURN hooks, and is null otherwise. If the HEAD
     * hook did not apply, it stays null and the redirect falls back to the plain total.
     */
    @Unique
    private static ServerPlayer realmexp$roller;

    /** Negative until the placed chance has been drawn. */
    @Unique
    private static double realmexp$rolledAt = -1.0;

    @Inject(method = "roll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)Z",
            at = @At("HEAD"), require = 0, remap = false)
    private static void realmexp$rollerStands(ServerPlayer player, CultivationData data, boolean endless, CallbackInfoReturnable<Boolean> cir) {
        // Both fields are reset here because a roll that threw never reaches the RETURN hook.
        // Without the reset, its player and chance could carry over into this roll.
        realmexp$roller = player;
        realmexp$rolledAt = -1.0;
    }

    /**
     * Replaces the chance total with the placed total, falling back to the plain
     * total when there is no roller or the placed total fails.
     */
    @Redirect(method = "roll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)Z",
            at = @At(value = "INVOKE",
            target = "Lcom/teldavo/cultivation/cultivation/BreakthroughChance;total(Lcom/teldavo/cultivation/cultivation/CultivationData;Z)D"),
           require = 0, remap = false)
    private static double realmexp$placedChance(CultivationData data, boolean endless) {
        // When placedTotal throws, rolledAt keeps its -1.0 from HEAD, so the RETURN hook reports
        // nothing for a fallback roll. A placed total of 0.0 is still recorded.
        ServerPlayer roller = realmexp$roller;
        if (roller == null) return BreakthroughChance.total(data, endless);

        try {
            double placed = BreakthroughPlaces.placedTotal(roller, data, endless);
            realmexp$rolledAt = placed;
            return placed;
        } catch (Throwable ignored) {
            return BreakthroughChance.total(data, endless);
        }
    }

    @Inject(method = "roll(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Z)Z",
            at = @At("RETURN"), require = 0, remap = false)
    private static void realmexp$rollerGone(ServerPlayer player, CultivationData data, boolean endless,
                                            CallbackInfoReturnable<Boolean> cir) {
        // The fields are cleared before reporting, so nothing is left behind even if a report
        // throws. Worked cases: a rolledAt of 0.35 tells BattleBurst and BreakthroughRivals, 0.0
        // tells only BattleBurst, and -1.0 tells neither.
        double rolledAt = realmexp$rolledAt;
        realmexp$roller = null;
        realmexp$rolledAt = -1.0;

        // Negative means the placed chance was never drawn.
        if (rolledAt < 0.0) return;

        try {
            BattleBurst.attempted(player, rolledAt);
        } catch (Throwable ignored) {
        }

        // Rivals only answer a roll that had any chance.
        if (rolledAt <= 0.0) return;

        try {
            BreakthroughRivals.attempted(player, data, endless);
        } catch (Throwable ignored) {
        }
    }
}
