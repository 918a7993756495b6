/*
 * Holds the mod's tunable settings as public static volatile fields, so a value written on one
 * thread is seen by readers on other threads without locking. Other code reads and assigns these
 * fields directly. Assigning a field notifies no one; only changed() runs the registered onChange
 * callback. reset() writes the initializer values back into every setting field, repeating those
 * literals, and empties the mortal-world list that setMortalWorlds fills with trimmed ids that
 * have no duplicates.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 可调参数：世界门、飞升、重力、空气、袭击等。
 *
 * <p>字段均为 volatile，{@link #reset()} 恢复默认值。
 */
public final class UniverseNumbers {

    /**
     * The class holds only static state, so it is never instantiated.
     */
    private UniverseNumbers() {}

    /**
     * Every initializer from here down is repeated literally in reset(). A changed default must be
     * edited in both places, or the value after a reset will differ from the value at startup.
     */
    public static volatile boolean doors = true;

    public static volatile boolean playersUseDoors = true;

    public static volatile boolean seamlessLanding = true;

    public static volatile boolean cultivatorsTravel = true;

    public static volatile boolean demonicTravel = true;

    public static volatile boolean everythingTravels = false;

    public static volatile int doorCooldownTicks = 40;

    public static volatile double sphereMargin = 4.0;

    public static volatile int landingSpread = 64;

    public static volatile int arrivalBelowSky = 16;

    public static volatile int slowFallSeconds = 15;

    public static volatile int arrivalSpread = 4;

    public static volatile int riseClearance = 50;

    public static volatile int riseSpan = 1000;

    public static volatile boolean huntersFollow = true;

    public static volatile int followSeconds = 10;

    public static volatile int followReach = 64;

    public static volatile double wellReach = 1.5;

    public static volatile int pullHeight = 100;

    public static volatile double wellPull = 0.02;

    public static volatile double wellTerminal = 1.0;

    public static volatile boolean wellsPullPlayers = true;

    public static volatile double spaceChaseSpeed = 0.6;

    public static volatile double spaceSpeedFactor = 2.0;

    public static volatile double spaceBlinkFactor = 10.0;

    /** 没装 Cosmos 时由 {@link UniverseGravity} 落实世界重力。 */
    public static volatile boolean gravityWithoutSpaceMod = true;

    public static volatile boolean voidJumps = true;

    public static volatile int jumpInterval = 4;

    public static volatile double jumpFactor = 1.0;

    public static volatile int jumpPreload = 1;

    public static volatile boolean jumpAvoid = true;

    public static volatile boolean xiaoSystem = true;

    /**
     * Each field is volatile on its own, not as a group. reset() and any caller write these four
     * one at a time, so a reader running at the same moment can see a mix of old and new
     * coordinates.
     */
    public static volatile int starDoorX = 60000;
    public static volatile int starDoorY = 800;
    public static volatile int starDoorZ = -60000;
    public static volatile int starDoorRadius = 200;

    public static volatile boolean homeWorldFloors = true;

    public static volatile int offWorldCultivators = 100;

    public static volatile boolean spiritMoonInSky = true;

    public static volatile boolean skySights = true;

    public static volatile boolean adAstraWorlds = true;
    public static volatile int adAstraOrbitEdge = 2000;

    public static volatile boolean worldMusic = true;

    public static volatile boolean worldAmbience = true;

    public static volatile boolean skyRealm = true;

    public static volatile boolean skyRealmOldDoor = false;

    public static volatile int myriadGateCost = 1000;

    public static volatile int skyRealmDoor = 400;

    public static volatile int skyRealmArrival = 20;

    public static volatile int skyRealmSpaceDoor = 560;

    public static volatile boolean skyPools = true;
    public static volatile boolean skyFalls = true;

    public static volatile int skyMonstersLow = 100;
    public static volatile int skyMonstersMiddle = 50;
    public static volatile int skyMonstersHigh = 0;

    public static volatile boolean skyPondsSafe = true;

    public static volatile int planeSkyPreview = 0;

    public static volatile boolean planeVeil = true;

    public static volatile boolean planeTitles = true;

    public static volatile boolean qiShield = true;

    public static volatile int shieldRealm = 2;

    public static volatile int shieldBreaths = 60;

    public static volatile double shieldGrowth = 2.0;

    public static volatile boolean shieldForeverAtImmortal = true;

    public static volatile int shieldFreeFill = 10;
    public static volatile int shieldPondFill = 1;

    public static volatile double airlessDamage = 2.0;
    public static volatile int airlessDamageEvery = 40;

    /**
     * raidPartyMin and raidPartyMax are separate fields. Nothing here checks that the first stays
     * at or below the second.
     */
    public static volatile boolean raids = true;
    public static volatile int raidIntervalDays = 3;
    public static volatile int raidPartyMin = 2;
    public static volatile int raidPartyMax = 5;

    public static volatile boolean raidWarning = true;

    public static volatile int raidWarningSeconds = 60;

    public static volatile int raidRealmLift = 2;
    public static volatile int raidWorthPerRaider = 250;
    public static volatile int raidMostExtra = 3;

    public static volatile int raidBarSeconds = 300;

    public static volatile int raidTheftStacks = 2;

    public static volatile int raidFleeShare = 20;

    public static volatile boolean airRooms = true;

    public static volatile int airRoomCap = 50000;

    public static volatile int airCellsPerTick = 4096;
    public static volatile int airRecheckSeconds = 30;
    public static volatile int airProbeSeconds = 3;

    public static volatile double airFullOxygen = 21.0;
    public static volatile double breathRest = 0.25;
    public static volatile double breathWalk = 0.5;
    public static volatile double breathSprint = 1.0;
    public static volatile double breathCreature = 0.25;
    public static volatile double airThinOxygen = 15.0;
    public static volatile double airLowOxygen = 8.0;
    public static volatile double airHighCo2 = 5.0;

    public static volatile double arrayOutput = 5.0;

    public static volatile double arrayScrub = 0.5;

    public static volatile int stoneLow = 200;
    public static volatile int stoneMid = 2000;
    public static volatile int stoneHigh = 20000;
    public static volatile int stoneSupreme = 200000;

    public static volatile double grassOxygen = 0.01;
    public static volatile double plantOxygen = 0.02;
    public static volatile double pondOxygen = 0.5;
    public static volatile double distributorOxygen = 5.0;

    public static volatile double burnTorch = 0.1;
    public static volatile double burnFurnace = 2.0;
    public static volatile double burnCampfire = 1.0;
    public static volatile double burnFire = 1.0;
    public static volatile double burnLava = 5.0;

    public static volatile boolean ascension = true;

    public static volatile int ascensionCountSeconds = 10;

    public static volatile int ascensionVisitSeconds = 600;

    public static volatile int ascensionTrembleRadius = 8;

    public static volatile boolean ascensionBreakWeakBlocks = true;

    public static volatile boolean realmCoresRegrow = false;

    public static volatile int realmCoresRegrowDays = 10;

    public static volatile boolean realmKeystoneAtGate = true;

    public static volatile boolean startWorldChoice = true;

    /** 凡人世界的 id 列表，由 {@link #setMortalWorlds} 设置。 */
    public static final List<String> ascensionMortalWorlds = new CopyOnWriteArrayList<>();

    /** 参数变动后由 {@link #changed()} 调用的回调。 */
    public static volatile Runnable onChange;

    /**
     * 设置凡人世界列表：去掉首尾空白，跳过空项与重复项。
     *
     * @param worlds 世界 id，可为 null
     */
    public static void setMortalWorlds(Collection<?> worlds) {
        // The cleaned ids are collected in a local list first, so the shared list is only touched
        // once all input has been checked.
        List<String> clean = new ArrayList<>();
        if (worlds != null) {
            for (Object world : worlds) {
                // A null element becomes the empty string and is then skipped. Any other object is
                // turned into an id through toString() and trimmed.
                String id = world == null ? "" : world.toString().trim();
                // The check on clean keeps only the first copy of each id and preserves input
                // order. For example, [" a ", null, "a", "", "b"] becomes ["a", "b"].
                if (!id.isEmpty() && !clean.contains(id)) clean.add(id);
            }
        }
        // The old contents are replaced, not merged. A null or empty collection therefore leaves
        // the list empty.
        ascensionMortalWorlds.clear();
        ascensionMortalWorlds.addAll(clean);
    }

    /** 通知参数已变动：运行 {@link #onChange}（若有）。 */
    public static void changed() {
        // onChange is read once into a local, so a concurrent write of null between the check and
        // the call cannot cause a NullPointerException.
        Runnable run = onChange;
        if (run != null) run.run();
    }

    /**
     * Restores every setting to its initializer value and clears ascensionMortalWorlds. It leaves
     * onChange as it is and does not call changed() itself.
     */
    public static void reset() {
        doors = true;
        playersUseDoors = true;
        seamlessLanding = true;
        cultivatorsTravel = true;
        demonicTravel = true;
        everythingTravels = false;
        doorCooldownTicks = 40;
        sphereMargin = 4.0;
        landingSpread = 64;
        arrivalBelowSky = 16;
        slowFallSeconds = 15;
        arrivalSpread = 4;
        riseClearance = 50;
        riseSpan = 1000;
        huntersFollow = true;
        followSeconds = 10;
        followReach = 64;
        wellReach = 1.5;
        pullHeight = 100;
        wellPull = 0.02;
        wellTerminal = 1.0;
        wellsPullPlayers = true;
        spaceChaseSpeed = 0.6;
        spaceSpeedFactor = 2.0;
        spaceBlinkFactor = 10.0;
        gravityWithoutSpaceMod = true;
        voidJumps = true;
        jumpInterval = 4; jumpFactor = 1.0; jumpPreload = 1; jumpAvoid = true;
        xiaoSystem = true;
        starDoorX = 60000; starDoorY = 800; starDoorZ = -60000; starDoorRadius = 200;
        homeWorldFloors = true; offWorldCultivators = 100;
        spiritMoonInSky = true; skySights = true;
        adAstraWorlds = true; adAstraOrbitEdge = 2000;
        worldMusic = true; worldAmbience = true;
        skyRealm = true; skyRealmOldDoor = false; myriadGateCost = 1000;
        skyRealmDoor = 400; skyRealmArrival = 20; skyRealmSpaceDoor = 560;
        skyPools = true; skyFalls = true;
        skyMonstersLow = 100; skyMonstersMiddle = 50; skyMonstersHigh = 0;
        skyPondsSafe = true;
        planeSkyPreview = 0;
        planeVeil = true;
        planeTitles = true;
        qiShield = true; shieldRealm = 2; shieldBreaths = 60; shieldGrowth = 2.0;
        shieldForeverAtImmortal = true;
        shieldFreeFill = 10; shieldPondFill = 1;
        airlessDamage = 2.0; airlessDamageEvery = 40;
        raids = true; raidIntervalDays = 3; raidPartyMin = 2; raidPartyMax = 5;
        raidWarning = true; raidWarningSeconds = 60; raidRealmLift = 2;
        raidWorthPerRaider = 250; raidMostExtra = 3; raidBarSeconds = 300;
        raidTheftStacks = 2; raidFleeShare = 20;
        airRooms = true; airRoomCap = 50000; airCellsPerTick = 4096;
        airRecheckSeconds = 30; airProbeSeconds = 3;
        airFullOxygen = 21.0; breathRest = 0.25; breathWalk = 0.5;
        breathSprint = 1.0; breathCreature = 0.25;
        airThinOxygen = 15.0; airLowOxygen = 8.0; airHighCo2 = 5.0;
        arrayOutput = 5.0; arrayScrub = 0.5;
        stoneLow = 200; stoneMid = 2000; stoneHigh = 20000; stoneSupreme = 200000;
        grassOxygen = 0.01; plantOxygen = 0.02; pondOxygen = 0.5;
        distributorOxygen = 5.0;
        burnTorch = 0.1; burnFurnace = 2.0; burnCampfire = 1.0;
        burnFire = 1.0; burnLava = 5.0;
        ascension = true;
        ascensionCountSeconds = 10;
        ascensionVisitSeconds = 600;
        ascensionTrembleRadius = 8;
        ascensionBreakWeakBlocks = true;
        // The mortal-world list starts empty, so clearing it matches its state at class load.
        ascensionMortalWorlds.clear();
        realmCoresRegrow = false;
        realmCoresRegrowDays = 10;
        realmKeystoneAtGate = true;
        startWorldChoice = true;
    }
}
