/*
 * Holds spiritual water's tunable values as public static volatile fields that other code reads
 * directly, so a write made on one thread is seen by readers on other threads without locking.
 * Each field's initializer is its default, and reset() assigns the same values again, so the two
 * places must change together. No value is checked here; limits are applied where a value is read,
 * as WaterGrade does with amplifierCap, reachStep and stonesPerStep.
 */
package com.teldavo.realmexpansion.content;

/**
 * WaterNumbers: spiritual water's tunable numbers, in one home, with their defaults here.
 * {@link #reset()} restores every default.
 */
public final class WaterNumbers {

    /**
     * Only static state, so instances are never needed.
     */
    private WaterNumbers() {}

    // ── the altar ──
    public static volatile int stonesPerStep = 16;

    // ── growth & qi ──
    public static volatile double growthSpeed = 1.0;
    /**
     * WaterGrade.qiScale raises this to the tier's ordinal when GradeNumbers names no multiplier:
     * at 2.0, IMMORTAL (ordinal 6) gets 2^6 = 64; a value below 1 rounds down but the result is
     * held at 1 or more.
     */
    public static volatile double qiPerTier = 2.0;

    /** Blocks of reach one grade adds over the last. */
    public static volatile int reachStep = 10;
    /**
     * Read through WaterGrade.amplifierCap(), which clamps it to 0..998, so a negative value
     * behaves as 0 and anything above 998 as 998.
     */
    public static volatile int amplifierCap = 9;
    public static volatile int safeZoneDamage = 20;
    public static volatile boolean tribulationShelter = true;

    /**
     * IMMORTAL's light level, and also the ceiling for the other grades when everyGradeGlows is
     * on: MID (ordinal 2) then glows at min(3, 9) = 3.
     */
    public static volatile int immortalLight = 9;
    /**
     * Only the IMMORTAL grade's warms() reads this.
     */
    public static volatile boolean immortalWarms = true;

    /**
     * While false, every grade below IMMORTAL emits light level 0.
     */
    public static volatile boolean everyGradeGlows = false;

    // ── terraforming ──
    public static volatile boolean terraform = true;
    public static volatile double terraformSpeed = 1.0;

    // ── the origin ring and its sky ──
    public static volatile boolean elementsByPlace = true;
    public static volatile int spreadBase = 13;
    public static volatile int spreadStep = 2;
    public static volatile boolean spreadSettles = false;
    public static volatile int membraneOpacity = 25;
    public static volatile boolean pondHum = true;

    // ── predation ──
    public static volatile boolean cultivatorsCultivate = true;
    public static volatile boolean cultivatorsCovet = true;
    public static volatile int snatchChance = 25;

    // ── dropping ──
    public static volatile boolean dropOnDeath = true;

    // ── demonic water (魔水) ──
    public static volatile boolean demonicCorrodes = true;
    public static volatile double demonicCorrosionSpeed = 1.0;
    public static volatile boolean demonicSparesContainers = false;
    public static volatile int demonicMoralityPerSecond = 1;
    public static volatile boolean demonicGearOnlyForEvil = true;
    public static volatile int demonicGearMoralityPerSecond = 1;

    public static volatile double levitatingGrassQi = 2.0;
    public static volatile int levitatingGrassCleansings = 3;
    public static volatile boolean demonicTurnsCreatures = true;
    public static volatile boolean demonicNaturalSprings = true;
    public static volatile boolean demonicTurnsLand = true;

    // ── what the land rejects ──
    public static volatile boolean spiritualLandRejects = true;
    public static volatile boolean demonicLandRejects = true;
    public static volatile double rejectionQiPercent = 5.0;
    public static volatile double rejectionDamage = 1.0;

    // ── harvest & animals ──
    public static volatile boolean animalsHeal = true;
    public static volatile double healPerSecond = 0.5;
    public static volatile boolean fruitAging = true;
    public static volatile double fruitYearsPerTick = 300.0;
    public static volatile double farmlandGrowth = 1.0;
    public static volatile double pathSpeed = 10.0;
    public static volatile boolean seedsToHerbSeeds = true;
    public static volatile int foodQiPerHunger = 15;

    // ── cultivation & flight ──
    /** Flight top speed. */
    public static volatile double flightTopSpeed = 50.0;

    // ── vessel flight ──
    public static volatile boolean vesselFlight = true;
    public static volatile double hoverHeight = 5.0;

    // ── flight assistance ──
    public static volatile boolean crosshairFlight = true;
    public static volatile boolean flightHints = true;

    /** Restore every value's default. */
    public static void reset() {
        // Every field is written back to the value of its own initializer; a field added above
        // needs a matching assignment here, or reset leaves its changed value in place. Each
        // assignment is a separate volatile write, so a reader running during reset can see some
        // values restored and others not yet.
        stonesPerStep = 16; growthSpeed = 1.0; qiPerTier = 2.0; reachStep = 10;
        amplifierCap = 9; safeZoneDamage = 20; tribulationShelter = true;
        immortalLight = 9; immortalWarms = true; everyGradeGlows = false;
        terraform = true; terraformSpeed = 1.0;
        elementsByPlace = true; spreadBase = 13; spreadStep = 2; spreadSettles = false;
        membraneOpacity = 25; pondHum = true;
        cultivatorsCultivate = true; cultivatorsCovet = true; snatchChance = 25;
        dropOnDeath = true;
        seedsToHerbSeeds = true; foodQiPerHunger = 15;
        demonicCorrodes = true; demonicCorrosionSpeed = 1.0; demonicSparesContainers = false;
        demonicMoralityPerSecond = 1; demonicGearOnlyForEvil = true; demonicGearMoralityPerSecond = 1;
        levitatingGrassQi = 2.0; levitatingGrassCleansings = 3;
        demonicTurnsCreatures = true; demonicNaturalSprings = true; demonicTurnsLand = true;
        spiritualLandRejects = true; demonicLandRejects = true;
        rejectionQiPercent = 5.0; rejectionDamage = 1.0;
        animalsHeal = true; healPerSecond = 0.5; fruitAging = true; fruitYearsPerTick = 300.0;
        farmlandGrowth = 1.0; pathSpeed = 10.0;
        flightTopSpeed = 50.0;
        vesselFlight = true; hoverHeight = 5.0; crosshairFlight = true; flightHints = true;
    }
}
