/* Stand-in for the base mod teldavo_cultivation's SpellExplosionMarker (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

/** Holds the centre damage of the technique blast going off right now (negative when none). */
public final class SpellExplosionMarker {
    private static volatile float activeCenterDamage = -1.0F;

    private SpellExplosionMarker() {
    }

    public static void begin(float centerDamage) {
        activeCenterDamage = centerDamage;
    }

    public static void end() {
        activeCenterDamage = -1.0F;
    }

    public static float activeCenterDamageForGameTest() {
        return activeCenterDamage;
    }
}
