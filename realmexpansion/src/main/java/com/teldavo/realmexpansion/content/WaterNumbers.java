/*
 * Holds shared tunable settings as public static volatile fields that other code reads and writes
 * directly, with no accessors or validation. Because each field is volatile, a value written on
 * one thread is visible to later reads on any other thread. The only derived lookup is
 * catalystCost(WaterGrade), which clamps a grade's ordinal into the cost table and guards against
 * a missing grade or table. reset() writes every field back to the same value its initializer
 * gives. It replaces the two arrays with new instances instead of editing them, so code still
 * holding a previous array keeps that array's contents unchanged.
 */
package com.teldavo.realmexpansion.content;

/**
 * Shared tunable numbers for water, qi and the features built on them.
 *
 * <p>{@link #reset()} restores every value to its default.
 */
public final class WaterNumbers {

    /**
     * The private constructor means the class cannot be instantiated, so all state lives in the
     * static fields.
     */
    private WaterNumbers() {
    }

    public static volatile int stonesPerStep = 16;
    public static volatile boolean pondGrowsOnItsOwn = false;
    public static volatile double growthSpeed = 1.0;

    public static volatile double pondCatalystPerEdge = 0.8;

    /** Catalyst cost per grade, indexed by the grade's ordinal. */
    public static volatile int[] catalystCost = {1, 1, 1, 2, 5, 10, 20};

    /**
     * The catalyst cost of a grade. Grades past the end of the table use its last entry; the
     * result is never below 1, and a missing grade or table costs 1.
     */
    public static int catalystCost(WaterGrade grade) {
        // The volatile field is read once into a local so the null check, the length check and the
        // indexing all use the same array, even if another thread assigns a new table or calls
        // reset() in between.
        int[] costs = catalystCost;
        // A null grade, a null table or a zero-length table all fall back to a cost of 1 instead
        // of throwing.
        if (grade == null || costs == null || costs.length == 0) {
            return 1;
        }
        // An ordinal is never negative, so only the upper end needs clamping. With the default
        // seven-entry table, ordinal 3 gives costs[3] = 2, and ordinal 9 gives costs[min(9, 6)] =
        // costs[6] = 20. If a table entry is 0 or negative, Math.max raises it to 1, so callers
        // never get a cost below 1.
        return Math.max(1, costs[Math.min(grade.ordinal(), costs.length - 1)]);
    }

    public static volatile int bucketEvaporateSeconds = 120;
    public static volatile int exposedWaterSeconds = 120;
    public static volatile boolean waterMustBeLined = true;
    public static volatile int pondBreachSeconds = 120;

    public static volatile int canisterGrowthPercent = 10;
    public static volatile int pondWalkBlocks = 4000;
    public static volatile boolean pondsGrowRound = true;
    public static volatile int pondBedStep = 1;

    public static volatile int greatForceDamage = 5000;

    public static volatile boolean liningHoldsFast = false;
    public static volatile int steepsPerSourceBlock = 10;
    public static volatile boolean pondsKeepWhatSteeps = true;
    public static volatile int naturalPoolRarity = 10;

    public static volatile int stoneThrowers = 0;
    public static volatile boolean stoneTossedByHand = true;

    /** Essence drop odds per grade. */
    public static volatile int[] essenceOdds = {800, 640, 480, 320, 240, 160, 80};

    public static volatile int essenceRestSeconds = 600;

    // --- Qi ---

    public static volatile double qiPerTier = 2.0;
    public static volatile int reachStep = 10;
    public static volatile int amplifierCap = 9;

    public static volatile int safeZoneDamage = 20;
    public static volatile boolean tribulationShelter = true;
    public static volatile int immortalLight = 9;
    public static volatile boolean immortalWarms = true;
    public static volatile boolean everyGradeGlows = false;
    public static volatile boolean terraform = true;
    public static volatile double terraformSpeed = 1.0;
    public static volatile boolean elementsByPlace = true;
    public static volatile int spreadBase  = 13;
    public static volatile int spreadStep  = 2;
    public static volatile boolean spreadSettles = false;
    /** Membrane opacity, as a percentage. */
    public static volatile int membraneOpacity = 25;
    public static volatile boolean pondHum = true;
    public static volatile boolean cultivatorsCultivate = true;
    public static volatile boolean cultivatorsCovet = true;
    public static volatile int snatchChance = 25;
    public static volatile boolean dropOnDeath = true;

    public static volatile boolean seedsToHerbSeeds = true;
    public static volatile int foodQiPerHunger = 15;

    // --- Demonic water ---

    public static volatile boolean demonicCorrodes = true;
    public static volatile double demonicCorrosionSpeed = 1.0;
    public static volatile boolean demonicSparesContainers = false;

    public static volatile int demonicMoralityPerSecond = 1;
    public static volatile boolean demonicGearOnlyForEvil = true;
    public static volatile int demonicGearMoralityPerSecond = 1;

    public static volatile double levitatingGrassQi = 2.0;
    public static volatile int levitatingGrassCleansings = 3;
    public static volatile int levitatingGrassReach = 3;
    public static volatile boolean levitatingGrassHoldsLevel = true;
    public static volatile boolean levitatingGrassGhost = true;

    public static volatile int scoopCarries = 4096;

    public static volatile boolean demonicTurnsCreatures = true;
    public static volatile boolean demonicNaturalSprings = true;

    public static volatile boolean demonicTurnsLand = true;

    public static volatile boolean spiritualLandRejects = true;
    public static volatile boolean demonicLandRejects = true;

    public static volatile double rejectionQiPercent = 5.0;
    public static volatile double rejectionDamage = 1.0;

    public static volatile boolean animalsHeal = true;
    public static volatile double healPerSecond = 0.5;

    public static volatile boolean fruitAging = true;
    public static volatile double fruitYearsPerTick = 300.0;
    public static volatile double farmlandGrowth = 1.0;

    public static volatile double pathSpeed = 10.0;

    public static volatile double flightTopSpeed = 50.0;
    public static volatile boolean vesselFlight = true;
    public static volatile double hoverHeight = 5.0;

    public static volatile boolean crosshairFlight = true;

    public static volatile boolean flightHints = true;

    public static volatile int vesselEffects = 100;

/**
 * Each assignment is a separate volatile store, so a thread reading while reset() runs may see
 * some fields already restored and others still holding their old values.
 */
public static void reset() {
    // Every default here must match the field's initializer. A field left out of this list keeps
    // whatever value it was last set to when reset() is called.
    stonesPerStep = 16;
    pondGrowsOnItsOwn = false;
    growthSpeed = 1.0;
    pondCatalystPerEdge = 0.8;
    // A new array is built on each call, so element changes made through the previous array, or by
    // anyone still holding it, cannot leak into the restored table.
    catalystCost = new int[] {1, 1, 1, 2, 5, 10, 20};
    bucketEvaporateSeconds = 120;
    exposedWaterSeconds = 120;
    waterMustBeLined = true;
    pondBreachSeconds = 120;
    canisterGrowthPercent = 10;
    pondWalkBlocks = 4000;
    pondsGrowRound = true;
    pondBedStep = 1;
    greatForceDamage = 5000;
    liningHoldsFast = false;
    steepsPerSourceBlock = 10;
    pondsKeepWhatSteeps = true;
    naturalPoolRarity = 10;
    stoneThrowers = 0;
    stoneTossedByHand = true;
    // As with catalystCost, the odds table is replaced by a new instance rather than overwritten
    // element by element.
    essenceOdds = new int[] {800, 640, 480, 320, 240, 160, 80};
    essenceRestSeconds = 600;
    qiPerTier = 2.0;
    reachStep = 10;
    amplifierCap = 9;
    safeZoneDamage = 20;
    tribulationShelter = true;
    immortalLight = 9;
    immortalWarms = true;
    everyGradeGlows = false;
    terraform = true;
    terraformSpeed = 1.0;
    elementsByPlace = true;
    spreadBase  = 13;
    spreadStep  = 2;
    spreadSettles = false;
    membraneOpacity = 25;
    pondHum = true;
    cultivatorsCultivate = true;
    cultivatorsCovet = true;
    snatchChance = 25;
    dropOnDeath = true;
    seedsToHerbSeeds = true;
    foodQiPerHunger = 15;
    demonicCorrodes = true;
    demonicCorrosionSpeed = 1.0;
    demonicSparesContainers = false;
    demonicMoralityPerSecond = 1;
    demonicGearOnlyForEvil = true;
    demonicGearMoralityPerSecond = 1;
    levitatingGrassQi = 2.0;
    levitatingGrassCleansings = 3;
    levitatingGrassReach = 3;
    levitatingGrassHoldsLevel = true;
    levitatingGrassGhost = true;
    scoopCarries = 4096;
    demonicTurnsCreatures = true;
    demonicNaturalSprings = true;
    demonicTurnsLand = true;
    spiritualLandRejects = true;
    demonicLandRejects = true;
    rejectionQiPercent = 5.0;
    rejectionDamage = 1.0;
    animalsHeal = true;
    healPerSecond = 0.5;
    fruitAging = true;
    fruitYearsPerTick = 300.0;
    farmlandGrowth = 1.0;
    pathSpeed = 10.0;
    flightTopSpeed = 50.0;
    vesselFlight = true;
    hoverHeight = 5.0;
    crosshairFlight = true;
    flightHints = true;
    // Like every other line here, this repeats the field's initializer. A new field added to the
    // class needs a matching line in reset().
    vesselEffects = 100;
}
}
