/* Stand-in for the base mod teldavo_cultivation's CultivatorOverheadRenderer (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client.renderer;

import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.entity.npc.CultivatorLike;

import net.minecraft.network.chat.Component;

/** The realm tag shown over cultivators' heads. */
public final class CultivatorOverheadRenderer {
    private CultivatorOverheadRenderer() {
    }

    public static Component realmStage(CultivatorLike cultivator) {
        if (cultivator == null) return Component.m_237119_();
        return PublicCultivationProfile.realmStage(cultivator.realmDisplayName(), cultivator.stageDisplayName());
    }
}
