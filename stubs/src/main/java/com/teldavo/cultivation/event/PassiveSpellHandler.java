/* Stand-in for the base mod teldavo_cultivation's PassiveSpellHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.spell.Spell;

import net.minecraft.server.level.ServerPlayer;

/** Passive spells a body loses when it falls below the realm they need. */
public final class PassiveSpellHandler {
    private PassiveSpellHandler() {
    }

    public static void endRealmSpellsLostByDemotion(ServerPlayer player, CultivationData data) {
        if (SwordFlightHandler.isActive(data)
                && data.getRealm().ordinal() < Spell.SWORD_FLIGHT.requires().ordinal()) {
            SwordFlightHandler.stopIfActive(player, data, true);
        }
    }
}
