package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Optional;

import net.minecraft.world.entity.player.Player;

/**
 * The calls this mod makes into the cultivation mod's player data, gathered in one place.
 */
public final class CultivationBridge {

    private CultivationBridge() {}

    /**
     * Pours qi into a player's cultivation.
     *
     * @return false when the amount is not positive or the player has no cultivation data
     */
    public static boolean absorb(Player player, int qi) {
        if (qi <= 0) {
            return false;
        }
        Optional<CultivationData> data = CultivationCapability.get(player);
        if (data.isEmpty()) {
            return false;
        }
        data.get().absorbQi(qi);
        return true;
    }

    /**
     * Reads `getCultivationProgress()` ÷ `getMaxCultivation()`.
     *
     * @return the fraction clamped to 0..1, or -1 when there is no data or nothing to divide by
     */
    public static double progressFraction(Player player) {
        Optional<CultivationData> data = CultivationCapability.get(player);
        if (data.isEmpty()) {
            return -1.0;
        }
        CultivationData cultivation = data.get();
        long layerMax = cultivation.getMaxCultivation();
        if (layerMax <= 0) {
            return -1.0; // nothing to divide by
        }
        double fraction = cultivation.getCultivationProgress() / (double) layerMax;
        return Math.max(0.0, Math.min(1.0, fraction));
    }
}
