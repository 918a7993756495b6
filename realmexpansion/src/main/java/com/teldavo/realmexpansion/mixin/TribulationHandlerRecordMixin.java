/*
 * Records a cultivator's state around each completed breakthrough. A hook at the start of
 * completeBreakthrough takes a CultivationRecord.Before snapshot and keeps it in a static map
 * keyed by the player's UUID. A hook at the method's return removes that snapshot and hands it,
 * with the tribulation flag, to CultivationRecord.landed. The two hooks share only that map, so
 * for a given player the head hook must run before the return hook.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.content.CultivationRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TribulationHandler.class)
public abstract class TribulationHandlerRecordMixin {
    /**
     * Holds one pending snapshot per player; a second put for the same UUID before the return hook
     * runs replaces the first.
     */
    @Unique
    private static final Map<UUID, CultivationRecord.Before> REALMEXP_BEFORE = new HashMap<>();

    @Inject(
        method = "completeBreakthrough(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Lcom/teldavo/cultivation/cultivation/realm/Realm;Lcom/teldavo/cultivation/cultivation/realm/SubStage;ZZ)V",
        at = @At("HEAD"),
        remap = false,
        require = 0
    )
    private static void realmexp$recordBefore(ServerPlayer player, CultivationData data, Realm oldRealm, SubStage oldStage, boolean tribulation, boolean animated, CallbackInfo ci) {
        // Any failure is swallowed, so a problem while recording never stops the breakthrough
        // itself.
        try {
            CultivationRecord.Before before = CultivationRecord.before(player, data);
            // A null snapshot leaves the map untouched.
            if (before != null) {
                REALMEXP_BEFORE.put(player.m_20148_(), before);
            }
        } catch (Throwable ignored) {}
    }

    @Inject(
        method = "completeBreakthrough(Lnet/minecraft/server/level/ServerPlayer;Lcom/teldavo/cultivation/cultivation/CultivationData;Lcom/teldavo/cultivation/cultivation/realm/Realm;Lcom/teldavo/cultivation/cultivation/realm/SubStage;ZZ)V",
        at = @At("RETURN"),
        remap = false,
        require = 0
    )
    private static void realmexp$recordAfter(ServerPlayer player, CultivationData data, Realm oldRealm, SubStage oldStage, boolean tribulation, boolean animated, CallbackInfo ci) {
        try {
            // The snapshot is removed rather than read, so the map does not keep it after landed
            // runs. With a null player no lookup is made, and landed still runs with a null
            // snapshot.
            CultivationRecord.Before before = player == null ? null : REALMEXP_BEFORE.remove(player.m_20148_());
            CultivationRecord.landed(player, data, before, tribulation);
        } catch (Throwable ignored) {}
    }
}
