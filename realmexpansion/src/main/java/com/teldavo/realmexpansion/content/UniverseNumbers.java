/*
 * Holds the mod's universe settings as mutable static fields that other classes read each time
 * they need a value, so a change takes effect on the next read. Every field is volatile, so a
 * write from one thread is seen by reads on another, but groups of fields are not updated together
 * as a unit. reset() rewrites every field to the value its initializer gives, and setMortalWorlds
 * refills the one list-valued setting. islesShare and islesHeight map a world id to its pair of
 * isle fields, and changed() runs whatever listener is stored in onChange.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tunable numbers and switches for the universe features. */
public final class UniverseNumbers {

    /**
     * Private and empty because every member is static, so no instance is ever needed.
     */
    private UniverseNumbers() {}

    // Doors
    public static volatile boolean doors = true;
    public static volatile boolean playersUseDoors = true;
    public static volatile boolean seamlessLanding = true;
    public static volatile boolean space = false;
    public static volatile boolean seamlessCrossing = true;
    public static volatile boolean cultivatorsTravel = true, demonicTravel = true, everythingTravels = false;
    /**
     * Counted in ticks, so the default 40 is two seconds at the game's usual 20 ticks per second.
     */
    public static volatile int doorCooldownTicks = 40;
    public static volatile double sphereMargin = 4;
    public static volatile int landingSpread = 64;
    public static volatile int arrivalBelowSky = 16;
    public static volatile int slowFallSeconds = 15;
    public static volatile int arrivalSpread = 4, riseClearance = 50;
    public static volatile boolean warmWorldsAtStart = true;
    public static volatile int warmChunksPerTick = 10;
    public static volatile boolean huntersFollow = true;
    public static volatile int followSeconds = 10;
    public static volatile int followReach = 64;

    // Gravity
    public static volatile double wellReach = 1.5;
    /**
     * UniverseSpace.draw reads this as the depth of the band above a planet's radius in which its
     * well pulls. With the default 100 and a radius of 50, creatures between 50 and 150 blocks
     * from the centre are pulled, and a value of 0 or less turns every pull off.
     */
    public static volatile int pullHeight = 100;
    /**
     * wellPull is the base strength passed to UniverseSpace.Rules.pull before the planet's weight
     * is applied, and zero or less gives no pull at all. wellTerminal caps the speed a pull may
     * build to, and 0 or less leaves the speed uncapped.
     */
    public static volatile double wellPull = 0.02, wellTerminal = 1.0;
    /**
     * When false, UniverseSpace.draw skips players but still pulls every other creature that is
     * not flying.
     */
    public static volatile boolean wellsPullPlayers = true;
    /**
     * Length of the velocity a hunting mob is given toward its target in space. At 0 or below the
     * mob is not steered and is pulled like any other creature instead.
     */
    public static volatile double spaceChaseSpeed = 0.6;
    public static volatile double spaceSpeedFactor = 2, spaceBlinkFactor = 10;
    public static volatile boolean gravityWithoutSpaceMod = true;
    public static volatile boolean voidJumps = true;
    public static volatile int jumpInterval = 4;
    public static volatile double voidJumpFactor = 2;
    public static volatile int jumpPreload = 1;
    public static volatile boolean jumpAvoid = true;
    public static volatile boolean freeFlight = true;
    public static volatile int freeFlightRollSpeed = 90;
    public static volatile boolean altimeter = true;
    public static volatile boolean altimeterInFlight = true;

    // Space views
    public static volatile boolean cosmicGases = true;
    public static volatile int spaceViewDistance = 10;
    public static volatile boolean xiaoSystem = true;
    public static volatile int starDoorX = 60000;
    public static volatile int starDoorY = 800;
    public static volatile int starDoorZ = -60000;
    public static volatile int starDoorRadius = 200;
    public static volatile boolean homeWorldFloors = true;
    public static volatile int offWorldCultivators = 100;
    public static volatile boolean spiritMoonInSky = true;
    public static volatile boolean homeSkies = true;
    public static volatile boolean skySights = true;
    public static volatile boolean adAstraWorlds = true;
    public static volatile int adAstraOrbitEdge = 2000;
    public static volatile boolean worldMusic = true;
    public static volatile boolean worldAmbience = true;
    public static volatile boolean skyRealm = true;
    public static volatile boolean skyRealmOldDoor = false;
    public static volatile int myriadGateCost = 1000;
    public static volatile int skyRealmDoor = 400;
    public static volatile int skyRealmArrival = 20, skyRealmSpaceDoor = 560;
    public static volatile boolean skyPools = true, skyFalls = true;

    /**
     * Each world's share and height are declared as a pair on one line, and islesShare and
     * islesHeight read them by world id. A new world needs a field pair here, a case in both
     * switches and its defaults in reset().
     */
    public static volatile int islesOverworldShare = 10, islesOverworldHeight = 200;
    public static volatile int islesSpiritMoonShare = 20, islesSpiritMoonHeight = 200;
    public static volatile int islesJadeGiantShare = 20, islesJadeGiantHeight = 270;
    public static volatile int islesEmberShare = 20, islesEmberHeight = 180;
    public static volatile int islesFrostveinShare = 20, islesFrostveinHeight = 170;
    public static volatile int islesNinePeaksShare = 20, islesNinePeaksHeight = 380;
    public static volatile int islesAsteroidBeltShare = 20, islesAsteroidBeltHeight = 210;
    public static volatile int islesCometShare = 20, islesCometHeight = 200;
    public static volatile int islesImmortalRealmShare = 30, islesImmortalRealmHeight = 200;
    public static volatile int islesSunscarShare = 20, islesSunscarHeight = 180;
    public static volatile int islesPearlseaShare = 30, islesPearlseaHeight = 200;
    public static volatile int islesStarglassShare = 20, islesStarglassHeight = 190;
    public static volatile int islesWildheartShare = 20, islesWildheartHeight = 200;
    public static volatile int islesAshfallShare = 20, islesAshfallHeight = 180;
    public static volatile int islesSporemoorShare = 20, islesSporemoorHeight = 190;
    public static volatile int islesPetalValeShare = 20, islesPetalValeHeight = 280;
    public static volatile int skyMonstersLow = 100, skyMonstersMiddle = 50, skyMonstersHigh = 0;
    public static volatile boolean skyPondsSafe = true;
    public static volatile int planeSkyPreview = 0;
    public static volatile boolean planeVeil = true, planeTitles = true;

    // Qi shield
    public static volatile boolean qiShield = true;
    public static volatile int shieldRealm = 2;
    public static volatile int shieldBreaths = 60;
    public static volatile double shieldGrowth = 2;
    public static volatile boolean shieldForeverAtImmortal = true;
    public static volatile int shieldFreeFill = 10, shieldPondFill = 1;
    public static volatile double airlessDamage = 2;
    public static volatile int airlessDamageEvery = 40;

    // Cultivator raids
    public static volatile boolean raids = true;
    public static volatile int raidIntervalDays = 3;
    public static volatile int raidPartyMin = 2, raidPartyMax = 5;
    public static volatile boolean raidWarning = true;
    public static volatile int raidWarningSeconds = 60;
    public static volatile int raidRealmLift = 2;
    public static volatile int raidWorthPerRaider = 250;
    public static volatile int raidMostExtra = 3;
    public static volatile int raidBarSeconds = 300;
    public static volatile int raidTheftStacks = 2;
    public static volatile int raidFleeShare = 20;

    // Air rooms
    public static volatile boolean airRooms = true;
    public static volatile int airRoomCap = 50000;
    public static volatile int airCellsPerTick = 4096;
    public static volatile int airRecheckSeconds = 30;
    public static volatile int airProbeSeconds = 3;
    public static volatile int airLeakPercent = 20;
    public static volatile int airLeakForgetSeconds = 60;
    public static volatile int airlockCarryPercent = 100;

    public static volatile boolean airBurst = true;
    public static volatile int airWallStrength = 2000;
    public static volatile boolean airBurstBreaks = true;
    public static volatile boolean airFire = true, airDraught = true, airPoison = true, airCold = true;

    /**
     * At the defaults the three oxygen levels fall in descending order: full 21, thin 15, low 8.
     */
    public static volatile double airFullOxygen = 21;
    public static volatile double breathRest = 0.25, breathWalk = 0.5, breathSprint = 1.0, breathCreature = 0.25;
    public static volatile double airThinOxygen = 15, airLowOxygen = 8, airHighCo2 = 5;

    public static volatile double arrayOxygen = 10;
    public static volatile int arrayWater = 40, arrayQi = 10;
    public static volatile double arrayCharcoalScrub = 10;
    public static volatile int charcoalCo2 = 200;
    public static volatile boolean showAirFigures = false;

    /**
     * Four tiers on one line, each ten times the one before at the defaults: 300, 3000, 30000,
     * 300000.
     */
    public static volatile int stoneQiLow = 300, stoneQiMid = 3000, stoneQiHigh = 30000, stoneQiSupreme = 300000;
    public static volatile double grassOxygen = 0.01, plantOxygen = 0.02, pondOxygen = 0.5;
    public static volatile double distributorOxygen = 5;

    public static volatile double burnTorch = 0.1, burnFurnace = 2.0, burnCampfire = 1.0, burnFire = 1.0, burnLava = 5.0;
    public static volatile int pressurizedOxygenPercent = 90, pressurizedSpeedPercent = 100, pressurizedJumpPercent = 100;

    // The Ascension
    public static volatile boolean ascension = true;
    public static volatile int ascensionCountSeconds = 10;
    public static volatile int ascensionVisitSeconds = 600;
    public static volatile int ascensionTrembleRadius = 8;
    public static volatile boolean ascensionBreakWeakBlocks = true;
    public static volatile boolean openWayUp = true;
    public static volatile boolean realmCoresRegrow = false;
    public static volatile int realmCoresRegrowDays = 10;
    public static volatile boolean realmKeystoneAtGate = true;
    public static volatile boolean startWorldChoice = true;
    /**
     * A CopyOnWriteArrayList, so readers can iterate it while another thread replaces its contents
     * without a ConcurrentModificationException. It starts empty, reset() empties it again, and
     * setMortalWorlds is the path that fills it.
     */
    public static final List<String> ascensionMortalWorlds = new CopyOnWriteArrayList<>();

    /** Mirrors an applied dimension list, removing blanks and duplicates while preserving order. */
    public static void setMortalWorlds(Collection<?> worlds) {
        // Entries are gathered into a scratch list first, so blanks and duplicates are dropped
        // before the shared list is touched.
        List<String> clean = new ArrayList<>();
        // A null collection is treated as empty, so the shared list ends up cleared.
        if (worlds != null) {
            for (Object world : worlds) {
                // A null entry becomes an empty id and is dropped below. Any other object is
                // converted with toString and trimmed, so " overworld " and "overworld" count as
                // the same id.
                String id = world == null ? "" : world.toString().trim();
                // Only the first occurrence is kept, so input order survives: [" a", "b", "a",
                // null, ""] becomes [a, b]. contains is a linear scan, so the loop is quadratic in
                // the number of entries.
                if (!id.isEmpty() && !clean.contains(id)) clean.add(id);
            }
        }
        // The old contents are replaced, not merged.
        ascensionMortalWorlds.clear();
        ascensionMortalWorlds.addAll(clean);
    }

    /**
     * A single listener slot, volatile so a listener installed on one thread is seen by changed()
     * on another. Setting it replaces any previous listener.
     */
    public static volatile Runnable onChange;
    /**
     * The field is copied into a local before the test, so a concurrent change of onChange to null
     * between the check and the call cannot cause a NullPointerException. Nothing in this class
     * calls changed(), so code that writes the fields must call it itself.
     */
    public static void changed() { Runnable run = onChange; if (run != null) run.run(); }

    /** The share of sky isles configured for a home world.
     *  @return the share, or 0 for an unknown world */
    public static int islesShare(String world) {
        // Ids must match exactly, in lowercase with no namespace prefix: "petal_vale" maps to
        // islesPetalValeShare, while "Petal_Vale" or any unlisted id returns 0. A switch on a
        // String throws NullPointerException for a null argument, so callers must pass a non-null
        // id.
        switch (world) {
            case "overworld":       return islesOverworldShare;
            case "spirit_moon":     return islesSpiritMoonShare;
            case "jade_giant":      return islesJadeGiantShare;
            case "ember":           return islesEmberShare;
            case "frostvein":       return islesFrostveinShare;
            case "nine_peaks":      return islesNinePeaksShare;
            case "asteroid_belt":   return islesAsteroidBeltShare;
            case "comet":           return islesCometShare;
            case "immortal_realm":  return islesImmortalRealmShare;
            case "sunscar":         return islesSunscarShare;
            case "pearlsea":        return islesPearlseaShare;
            case "starglass":       return islesStarglassShare;
            case "wildheart":       return islesWildheartShare;
            case "ashfall":         return islesAshfallShare;
            case "sporemoor":       return islesSporemoorShare;
            case "petal_vale":      return islesPetalValeShare;
            default:                return 0;
        }
    }

    /** The height at which a home world's sky isles stand.
     *  @return the height, or 0 for an unknown world */
    public static int islesHeight(String world) {
        // Uses the same id list and rules as islesShare: exact match, 0 for anything unlisted, and
        // NullPointerException for a null id. Keep the two switches in step when a world is added.
        switch (world) {
            case "overworld":       return islesOverworldHeight;
            case "spirit_moon":     return islesSpiritMoonHeight;
            case "jade_giant":      return islesJadeGiantHeight;
            case "ember":           return islesEmberHeight;
            case "frostvein":       return islesFrostveinHeight;
            case "nine_peaks":      return islesNinePeaksHeight;
            case "asteroid_belt":   return islesAsteroidBeltHeight;
            case "comet":           return islesCometHeight;
            case "immortal_realm":  return islesImmortalRealmHeight;
            case "sunscar":         return islesSunscarHeight;
            case "pearlsea":        return islesPearlseaHeight;
            case "starglass":       return islesStarglassHeight;
            case "wildheart":       return islesWildheartHeight;
            case "ashfall":         return islesAshfallHeight;
            case "sporemoor":       return islesSporemoorHeight;
            case "petal_vale":      return islesPetalValeHeight;
            default:                return 0;
        }
    }

    /** Return every knob to its default value. */
    public static void reset() {
        // Every literal here repeats a field initializer above, so changing a default means
        // editing both places, or a reset will restore a different value than a fresh start.
        // reset() does not call changed() and leaves onChange untouched, so listeners learn of a
        // reset only if the caller notifies them.
        doors = true; playersUseDoors = true; seamlessLanding = true; space = false;
        seamlessCrossing = true;
        cultivatorsTravel = true; demonicTravel = true; everythingTravels = false;
        doorCooldownTicks = 40; sphereMargin = 4; landingSpread = 64;
        arrivalBelowSky = 16; slowFallSeconds = 15;
        arrivalSpread = 4; riseClearance = 50;
        warmWorldsAtStart = true; warmChunksPerTick = 10; huntersFollow = true;
        followSeconds = 10; followReach = 64;
        wellReach = 1.5; pullHeight = 100; wellPull = 0.02; wellTerminal = 1.0;
        wellsPullPlayers = true; spaceChaseSpeed = 0.6;
        spaceSpeedFactor = 2; spaceBlinkFactor = 10; gravityWithoutSpaceMod = true;
        voidJumps = true; jumpInterval = 4; voidJumpFactor = 2; jumpPreload = 1; jumpAvoid = true;
        freeFlight = true; freeFlightRollSpeed = 90; altimeter = true; altimeterInFlight = true;
        cosmicGases = true; spaceViewDistance = 10; xiaoSystem = true;
        starDoorX = 60000; starDoorY = 800; starDoorZ = -60000; starDoorRadius = 200;
        homeWorldFloors = true; offWorldCultivators = 100; spiritMoonInSky = true; homeSkies = true; skySights = true;
        adAstraWorlds = true; adAstraOrbitEdge = 2000; worldMusic = true; worldAmbience = true;
        skyRealm = true; skyRealmOldDoor = false;
        myriadGateCost = 1000;
        skyRealmDoor = 400; skyRealmArrival = 20; skyRealmSpaceDoor = 560;
        skyPools = true; skyFalls = true;
        islesOverworldShare = 10;
        islesOverworldHeight = 200;
        islesSpiritMoonShare = 20;
        islesSpiritMoonHeight = 200;
        islesJadeGiantShare = 20;
        islesJadeGiantHeight = 270;
        islesEmberShare = 20;
        islesEmberHeight = 180;
        islesFrostveinShare = 20;
        islesFrostveinHeight = 170;
        islesNinePeaksShare = 20;
        islesNinePeaksHeight = 380;
        islesAsteroidBeltShare = 20;
        islesAsteroidBeltHeight = 210;
        islesCometShare = 20;
        islesCometHeight = 200;
        islesImmortalRealmShare = 30;
        islesImmortalRealmHeight = 200;
        islesSunscarShare = 20;
        islesSunscarHeight = 180;
        islesPearlseaShare = 30;
        islesPearlseaHeight = 200;
        islesStarglassShare = 20;
        islesStarglassHeight = 190;
        islesWildheartShare = 20;
        islesWildheartHeight = 200;
        islesAshfallShare = 20;
        islesAshfallHeight = 180;
        islesSporemoorShare = 20;
        islesSporemoorHeight = 190;
        islesPetalValeShare = 20;
        islesPetalValeHeight = 280;
        skyMonstersLow = 100; skyMonstersMiddle = 50; skyMonstersHigh = 0; skyPondsSafe = true;
        planeSkyPreview = 0; planeVeil = true; planeTitles = true;
        qiShield = true; shieldRealm = 2; shieldBreaths = 60; shieldGrowth = 2;
        shieldForeverAtImmortal = true; shieldFreeFill = 10; shieldPondFill = 1;
        airlessDamage = 2; airlessDamageEvery = 40;
        raids = true; raidIntervalDays = 3; raidPartyMin = 2; raidPartyMax = 5;
        raidWarning = true; raidWarningSeconds = 60; raidRealmLift = 2; raidWorthPerRaider = 250;
        raidMostExtra = 3; raidBarSeconds = 300; raidTheftStacks = 2; raidFleeShare = 20;
        airRooms = true; airRoomCap = 50000; airCellsPerTick = 4096;
        airRecheckSeconds = 30; airProbeSeconds = 3;
        airLeakPercent = 20; airLeakForgetSeconds = 60; airlockCarryPercent = 100;
        airBurst = true; airWallStrength = 2000; airBurstBreaks = true;
        airFire = true; airDraught = true; airPoison = true; airCold = true;
        airFullOxygen = 21;
        breathRest = 0.25; breathWalk = 0.5; breathSprint = 1.0; breathCreature = 0.25;
        airThinOxygen = 15; airLowOxygen = 8; airHighCo2 = 5;
        arrayOxygen = 10; arrayWater = 40; arrayQi = 10; arrayCharcoalScrub = 10; charcoalCo2 = 200;
        showAirFigures = false;
        stoneQiLow = 300; stoneQiMid = 3000; stoneQiHigh = 30000; stoneQiSupreme = 300000;
        grassOxygen = 0.01; plantOxygen = 0.02; pondOxygen = 0.5;
        distributorOxygen = 5;
        burnTorch = 0.1; burnFurnace = 2.0; burnCampfire = 1.0; burnFire = 1.0; burnLava = 5.0;
        pressurizedOxygenPercent = 90; pressurizedSpeedPercent = 100; pressurizedJumpPercent = 100;
        ascension = true; ascensionCountSeconds = 10; ascensionVisitSeconds = 600;
        ascensionTrembleRadius = 8; ascensionBreakWeakBlocks = true; openWayUp = true;
        // Emptying the mortal-world list matches its starting state, since its initializer gives
        // no entries.
        ascensionMortalWorlds.clear(); realmCoresRegrow = false; realmCoresRegrowDays = 10; realmKeystoneAtGate = true;
        startWorldChoice = true;
    }
}
