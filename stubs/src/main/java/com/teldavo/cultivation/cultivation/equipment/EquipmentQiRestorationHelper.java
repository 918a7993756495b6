/* Stand-in for the base mod teldavo_cultivation's EquipmentQiRestorationHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.equipment;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import net.minecraft.server.level.ServerPlayer;

/** Refills a player's qi (and the treasures that draw on it); returns how much was taken in. */
public final class EquipmentQiRestorationHelper {
    private EquipmentQiRestorationHelper() {
    }

    public static long restore(ServerPlayer player, long amount) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || amount <= 0) return 0L;
        long before = data.getCurrentQi();
        data.setCurrentQi(before + amount);
        return data.getCurrentQi() - before;
    }

    public static long maxQi(ServerPlayer player) {
        return CultivationCapability.get(player).map(CultivationData::getMaxQi).orElse(0L);
    }

    public static long currentQi(ServerPlayer player) {
        return CultivationCapability.get(player).map(CultivationData::getCurrentQi).orElse(0L);
    }
}
