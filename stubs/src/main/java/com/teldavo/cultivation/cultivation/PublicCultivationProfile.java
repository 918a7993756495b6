/* Stand-in for the base mod teldavo_cultivation's PublicCultivationProfile (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import net.minecraft.network.chat.Component;

/** How a cultivator's realm shows to others. */
public final class PublicCultivationProfile {
    private PublicCultivationProfile() {
    }

    /** "Realm · Stage", or the realm alone when there is no stage. */
    public static Component realmStage(Component realm, Component stage) {
        if (stage == null || stage.getString().isEmpty()) return realm == null ? Component.m_237119_() : realm;
        return Component.m_237110_("profile.teldavo_cultivation.realm_stage", realm, stage);
    }
}
