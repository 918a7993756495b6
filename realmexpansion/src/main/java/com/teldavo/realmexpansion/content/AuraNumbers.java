package com.teldavo.realmexpansion.content;

/**
 * The tunable numbers of the weapon qi aura, kept in one place.
 */
public final class AuraNumbers {

    // ── The aura ────────────────────────────────────────────────────
    /** Whether the weapon aura is on. */
    public static volatile boolean weaponAura = true;
    /** Blocks of reach gained per realm. */
    public static volatile int reachPerRealm = 1;
    /** …up to this many blocks. */
    public static volatile int reachAtMost = 12;
    /** Cost, in percent. */
    public static volatile int costPercent = 10;
    /** How often the cost is taken. */
    public static volatile int costEvery = 100;
    /** Sleep percentage. */
    public static volatile int sleepPercent = 1;
    /** Width of the aura's arc, in degrees. */
    public static volatile int arcDegrees = 60;

    private AuraNumbers() {}

    /** Restores the defaults. */
    public static void reset() {
        weaponAura = true;
        reachPerRealm = 1;
        reachAtMost = 12;
        costPercent = 10;
        costEvery = 100;
        sleepPercent = 1;
        arcDegrees = 60;
    }
}
