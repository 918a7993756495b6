/*
 * When a demotion ends realm spells, sword flight that counts as vessel flight is treated as
 * inactive, so it is not ended for lack of realm.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.PassiveSpellHandler;
import com.teldavo.cultivation.event.SwordFlightHandler;
import com.teldavo.realmexpansion.content.SteepedFlight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * 降境时，乘器飞行不算作因境界不足而要结束的飞行。
 */
@Mixin(PassiveSpellHandler.class)
public abstract class PassiveSpellVesselMixin {

    /**
     * Only the first isActive call in endRealmSpellsLostByDemotion is replaced; other calls still
     * see the real flight state.
     */
    @Redirect(method = "endRealmSpellsLostByDemotion(Lnet/minecraft/server/level/ServerPlayer;"
                    + "Lcom/teldavo/cultivation/cultivation/CultivationData;)V",
            at = @At(value = "INVOKE", target = "Lcom/teldavo/cultivation/event/SwordFlightHandler;"
                    + "isActive(Lcom/teldavo/cultivation/cultivation/CultivationData;)Z", ordinal = 0),
            remap = false, require = 0)
    private static boolean realmexp$vesselOwesNoRealm(CultivationData data) {
        // Returns true only for active flight that is not vessel flight.
        return SwordFlightHandler.isActive(data) && !SteepedFlight.isVesselFlight(data);
    }
}
