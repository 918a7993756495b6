/* Stand-in for the base mod teldavo_cultivation's SectProtectionDomeHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import net.minecraft.server.level.ServerPlayer;

/** A sect dome over the player takes half of every tribulation bolt ("teldavo_cultivation.under_dome" marks it). */
public final class SectProtectionDomeHandler {
    public static final String UNDER_DOME = "teldavo_cultivation.under_dome";

    private SectProtectionDomeHandler() {
    }

    public static float absorbTribulationDamage(ServerPlayer player, float damage) {
        return player != null && player.getPersistentData().m_128471_(UNDER_DOME) ? damage * 0.5F : damage;
    }
}
