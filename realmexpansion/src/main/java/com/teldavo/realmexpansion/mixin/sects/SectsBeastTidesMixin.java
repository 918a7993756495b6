/*
 * Hooks the sect addon's BeastTides so TideTruce sees every dusk and can veto a tide before it
 * starts. Dusk is only observed, while begin may be cancelled. Both hooks swallow any throwable,
 * so a failure in TideTruce does not stop their code.
 */
package com.teldavo.realmexpansion.mixin.sects;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.content.TideTruce;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Связывает звериные приливы сект-аддона ({@code BeastTides}) с {@link TideTruce}.
 *
 * <p>Класс — {@code @Pseudo}: без сект-аддона патч не применяется. Любая ошибка внутри глушится,
 * и их код идёт как обычно.</p>
 */
@Pseudo
@Mixin(targets = "com.teldavo.sectaddon.compat.tm.BeastTides", remap = false)
public abstract class SectsBeastTidesMixin {

    /** Перед их {@code dusk} сообщаем {@link TideTruce} о наступлении сумерек. */
    @Inject(method = "dusk(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerLevel;J)V",
            at = @At("HEAD"), require = 0, remap = false)
    private static void realmexp$duskBegins(MinecraftServer server, ServerLevel level, long dayTime, CallbackInfo ci) {
        // Runs at HEAD without cancelling, so their dusk always follows, whether or not
        // TideTruce.dusk succeeded; server and dayTime are not used here.
        try {
            TideTruce.dusk(level);
        } catch (Throwable ignored) {
            // не вышло — их код идёт как обычно
        }
    }

    /** Отменяет их {@code begin}, если {@link TideTruce#tideHeld} держит прилив у этой точки. */
    @Inject(method = "begin(Lnet/minecraft/server/MinecraftServer;Lnet/minecraft/server/level/ServerLevel;"
                    + "Lnet/minecraft/core/BlockPos;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
                    + "ILcom/teldavo/cultivation/cultivation/realm/Realm;)V",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void realmexp$tideHolds(MinecraftServer server, ServerLevel level, BlockPos centre,
            String first, String second, String third, int size, Realm realm, CallbackInfo ci) {
        try {
            // Only the level and centre decide the hold; the three strings, size and realm pass to
            // their begin untouched when it is not cancelled.
            if (TideTruce.tideHeld(level, centre)) {
                // Cancelling at HEAD skips the whole of their begin, so no part of the tide is set
                // up for this centre.
                ci.cancel();
            }
        } catch (Throwable ignored) {
            // не вышло — прилив начнётся как обычно
        }
    }
}
