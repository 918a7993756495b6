/*
 * Holds the Forge config handles for this expansion and serves their values in two ways.
 * publishWaterNumbers copies most values into static fields of WaterNumbers and GlowBars.Rules,
 * some of them clamped or computed by helper methods, and then calls the publish method of several
 * other config classes. Content reads those static fields, so they only change when
 * publishWaterNumbers runs again. The NPC, beast and essence accessors work differently: they read
 * their spec on every call. Each read goes through flag, number or decimal, with a literal value
 * passed alongside the spec.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.content.GlowBars;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Only static members are shown, so nothing here needs an instance; the handle fields are read by
 * the static methods below.
 */
public class RealmExpansionConfig {

    public static final ForgeConfigSpec.DoubleValue LEVITATING_GRASS_QI;

    /**
     * publishWaterNumbers stores this raised to at least 1, so a configured 0 becomes 1.
     */
    public static final ForgeConfigSpec.IntValue LEVITATING_GRASS_CLEANSINGS;

    /**
     * publishWaterNumbers keeps this between 1 and 10 before storing it, so 0 becomes 1 and 25
     * becomes 10.
     */
    public static final ForgeConfigSpec.IntValue LEVITATING_GRASS_REACH;

    public static final ForgeConfigSpec.BooleanValue LEVITATING_GRASS_HOLDS_LEVEL;

    public static final ForgeConfigSpec.BooleanValue LEVITATING_GRASS_GHOST;

    /** How much one Spirit Scoop carries. */
    public static final ForgeConfigSpec.IntValue SPIRIT_SCOOP_CARRIES;

    public static final ForgeConfigSpec.BooleanValue WATER_POND_GROWS_ON_ITS_OWN;
    public static final ForgeConfigSpec.DoubleValue WATER_CATALYST_PER_EDGE;
    public static final ForgeConfigSpec.IntValue WATER_BUCKET_EVAPORATE_SECONDS;
    public static final ForgeConfigSpec.IntValue WATER_EXPOSED_SECONDS;
    public static final ForgeConfigSpec.BooleanValue WATER_MUST_BE_LINED;
    public static final ForgeConfigSpec.IntValue WATER_POND_BREACH_SECONDS;
    public static final ForgeConfigSpec.IntValue WATER_CANISTER_GROWTH_PERCENT;
    public static final ForgeConfigSpec.IntValue WATER_POND_WALK_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue WATER_PONDS_GROW_ROUND;
    public static final ForgeConfigSpec.IntValue WATER_POND_BED_STEP;
    public static final ForgeConfigSpec.IntValue WATER_GREAT_FORCE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue WATER_LINING_HOLDS_FAST;
    public static final ForgeConfigSpec.IntValue GLOW_NEAR_BLOCKS;
    public static final ForgeConfigSpec.IntValue GLOW_FAR_BLOCKS;
    public static final ForgeConfigSpec.IntValue WATER_STEEPS_PER_SOURCE_BLOCK;
    public static final ForgeConfigSpec.BooleanValue WATER_PONDS_KEEP_WHAT_STEEPS;
    public static final ForgeConfigSpec.IntValue WATER_NATURAL_POOL_RARITY;
    public static final ForgeConfigSpec.BooleanValue WATER_STONE_TOSSED_BY_HAND;
    public static final ForgeConfigSpec.IntValue WATER_ESSENCE_REST_SECONDS;
    public static final ForgeConfigSpec.BooleanValue WATER_EVERY_GRADE_GLOWS;
    public static final ForgeConfigSpec.BooleanValue WATER_TERRAFORM;
    public static final ForgeConfigSpec.DoubleValue WATER_TERRAFORM_SPEED;
    public static final ForgeConfigSpec.BooleanValue WATER_ELEMENTS_BY_PLACE;
    /**
     * Copied to WaterNumbers.spreadBase, with WATER_SPREAD_STEP going to spreadStep beside it.
     */
    public static final ForgeConfigSpec.IntValue WATER_SPREAD;
    public static final ForgeConfigSpec.IntValue WATER_SPREAD_STEP;
    public static final ForgeConfigSpec.BooleanValue WATER_SPREAD_SETTLES;
    public static final ForgeConfigSpec.IntValue WATER_MEMBRANE_OPACITY;
    public static final ForgeConfigSpec.BooleanValue WATER_POND_HUM;
    public static final ForgeConfigSpec.BooleanValue WATER_CULTIVATORS_CULTIVATE;
    public static final ForgeConfigSpec.BooleanValue WATER_LAND_REJECTS_EVIL;
    public static final ForgeConfigSpec.DoubleValue WATER_REJECTION_QI_PERCENT;
    public static final ForgeConfigSpec.DoubleValue WATER_REJECTION_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue WATER_ANIMALS_HEAL;
    public static final ForgeConfigSpec.DoubleValue WATER_HEAL_PER_SECOND;
    public static final ForgeConfigSpec.BooleanValue WATER_FRUIT_AGING;
    public static final ForgeConfigSpec.DoubleValue WATER_FRUIT_YEARS_PER_TICK;
    public static final ForgeConfigSpec.DoubleValue WATER_FARMLAND_GROWTH;
    public static final ForgeConfigSpec.DoubleValue WATER_PATH_SPEED;
    public static final ForgeConfigSpec.BooleanValue WATER_SEEDS_TO_HERB_SEEDS;
    public static final ForgeConfigSpec.IntValue WATER_FOOD_QI_PER_HUNGER;
    public static final ForgeConfigSpec.DoubleValue WATER_FLIGHT_TOP_SPEED;
    public static final ForgeConfigSpec.BooleanValue WATER_VESSEL_FLIGHT;
    public static final ForgeConfigSpec.DoubleValue WATER_HOVER_HEIGHT;
    public static final ForgeConfigSpec.BooleanValue WATER_CROSSHAIR_FLIGHT;

    /** Copies the current config values into the content classes that read them. */
    public static void publishWaterNumbers() {
        // Several targets are filled from helper methods such as stonesPerStep and growthSpeed
        // rather than read straight from one spec, so changing how those helpers compute will
        // change what gets published here.
        WaterNumbers.stonesPerStep = stonesPerStep();
        WaterNumbers.pondGrowsOnItsOwn = flag(WATER_POND_GROWS_ON_ITS_OWN, false);
        WaterNumbers.growthSpeed = growthSpeed();
        WaterNumbers.pondCatalystPerEdge = decimal(WATER_CATALYST_PER_EDGE, 0.8);
        WaterNumbers.catalystCost = catalystCosts();
        WaterNumbers.bucketEvaporateSeconds = number(WATER_BUCKET_EVAPORATE_SECONDS, 120);
        WaterNumbers.exposedWaterSeconds = number(WATER_EXPOSED_SECONDS, 120);
        WaterNumbers.waterMustBeLined = flag(WATER_MUST_BE_LINED, true);
        WaterNumbers.pondBreachSeconds = number(WATER_POND_BREACH_SECONDS, 120);
        WaterNumbers.canisterGrowthPercent = number(WATER_CANISTER_GROWTH_PERCENT, 10);
        WaterNumbers.pondWalkBlocks = number(WATER_POND_WALK_BLOCKS, 4000);
        WaterNumbers.pondsGrowRound = flag(WATER_PONDS_GROW_ROUND, true);
        WaterNumbers.pondBedStep = number(WATER_POND_BED_STEP, 1);
        WaterNumbers.greatForceDamage = number(WATER_GREAT_FORCE_DAMAGE, 5_000);
        WaterNumbers.liningHoldsFast = flag(WATER_LINING_HOLDS_FAST, false);
        // These two values go into GlowBars.Rules rather than WaterNumbers, so code that reads the
        // glow distances must look there.
        GlowBars.Rules.nearBlocks = number(GLOW_NEAR_BLOCKS, 10);
        GlowBars.Rules.farBlocks = number(GLOW_FAR_BLOCKS, 20);
        WaterNumbers.steepsPerSourceBlock = number(WATER_STEEPS_PER_SOURCE_BLOCK, 10);
        WaterNumbers.pondsKeepWhatSteeps = flag(WATER_PONDS_KEEP_WHAT_STEEPS, true);
        WaterNumbers.naturalPoolRarity = number(WATER_NATURAL_POOL_RARITY, 10);
        // Only the ordinal is stored, so the published int depends on the order of the
        // StoneThrowers constants. Reordering the enum changes what an existing setting means to
        // anything that reads the number. stoneThrowers never hands back null from its shown
        // paths, so ordinal() here has a value to work on.
        WaterNumbers.stoneThrowers = stoneThrowers().ordinal();
        WaterNumbers.stoneTossedByHand = flag(WATER_STONE_TOSSED_BY_HAND, true);
        WaterNumbers.essenceOdds = essenceOdds();
        WaterNumbers.essenceRestSeconds = number(WATER_ESSENCE_REST_SECONDS, 600);
        WaterNumbers.qiPerTier = qiPerTier();
        WaterNumbers.reachStep = reachStep();
        WaterNumbers.amplifierCap = amplifierCap();
        WaterNumbers.safeZoneDamage = safeZoneDamage();
        WaterNumbers.tribulationShelter = tribulationShelter();
        WaterNumbers.immortalLight = immortalLight();
        WaterNumbers.immortalWarms = immortalWarms();
        WaterNumbers.everyGradeGlows = flag(WATER_EVERY_GRADE_GLOWS, false);
        WaterNumbers.terraform = flag(WATER_TERRAFORM, true);
        WaterNumbers.terraformSpeed = decimal(WATER_TERRAFORM_SPEED, 1.0);
        WaterNumbers.elementsByPlace = flag(WATER_ELEMENTS_BY_PLACE, true);
        WaterNumbers.farmlandGrowth = decimal(WATER_FARMLAND_GROWTH, 1.0);
        WaterNumbers.pathSpeed = decimal(WATER_PATH_SPEED, 10.0);
        WaterNumbers.seedsToHerbSeeds = flag(WATER_SEEDS_TO_HERB_SEEDS, true);
        WaterNumbers.foodQiPerHunger = number(WATER_FOOD_QI_PER_HUNGER, 15);
        WaterNumbers.flightTopSpeed = decimal(WATER_FLIGHT_TOP_SPEED, 50.0);
        WaterNumbers.vesselFlight = flag(WATER_VESSEL_FLIGHT, true);
        WaterNumbers.hoverHeight = decimal(WATER_HOVER_HEIGHT, 5.0);
        WaterNumbers.crosshairFlight = flag(WATER_CROSSHAIR_FLIGHT, true);
        WaterNumbers.flightHints = flag(WATER_FLIGHT_HINTS, true);
        WaterNumbers.vesselEffects = number(WATER_VESSEL_EFFECTS, 100);
        // The grade numbers are published partway through, after the flight and vessel values and
        // before the spread values. Anything in publishGradeNumbers that reads WaterNumbers fields
        // set later in this method will see their previous values.
        publishGradeNumbers();
        WaterNumbers.spreadBase = number(WATER_SPREAD, 13);
        WaterNumbers.spreadStep = number(WATER_SPREAD_STEP, 2);
        WaterNumbers.spreadSettles = flag(WATER_SPREAD_SETTLES, false);
        WaterNumbers.membraneOpacity = number(WATER_MEMBRANE_OPACITY, 25);
        WaterNumbers.pondHum = flag(WATER_POND_HUM, true);
        WaterNumbers.cultivatorsCultivate = flag(WATER_CULTIVATORS_CULTIVATE, true);
        WaterNumbers.cultivatorsCovet = flag(WATER_CULTIVATORS_COVET, true);
        WaterNumbers.snatchChance = number(WATER_SNATCH_CHANCE, 25);
        WaterNumbers.dropOnDeath = flag(WATER_DROP_ON_DEATH, true);
        WaterNumbers.demonicCorrodes = flag(DEMONIC_CORRODES, true);
        WaterNumbers.demonicCorrosionSpeed = decimal(DEMONIC_CORROSION_SPEED, 1.0);
        WaterNumbers.demonicSparesContainers = flag(DEMONIC_SPARES_CONTAINERS, false);
        WaterNumbers.demonicMoralityPerSecond = number(DEMONIC_MORALITY_PER_SECOND, 1);
        WaterNumbers.demonicTurnsCreatures = flag(DEMONIC_TURNS_CREATURES, true);
        WaterNumbers.demonicNaturalSprings = flag(DEMONIC_NATURAL_SPRINGS, true);
        WaterNumbers.demonicTurnsLand = flag(DEMONIC_TURNS_LAND, true);
        WaterNumbers.demonicLandRejects = flag(DEMONIC_LAND_REJECTS_RIGHTEOUS, true);
        WaterNumbers.demonicGearOnlyForEvil = flag(DEMONIC_GEAR_ONLY_FOR_EVIL, true);
        WaterNumbers.levitatingGrassQi = decimal(LEVITATING_GRASS_QI, 2.0);
        // A floor of one, so a configured 0 or a negative value is published as 1.
        WaterNumbers.levitatingGrassCleansings = Math.max(1, number(LEVITATING_GRASS_CLEANSINGS, 3));
        // The value is kept within 1 to 10. For example, 0 becomes 1, 3 stays 3, and 12 becomes
        // 10.
        WaterNumbers.levitatingGrassReach = Math.max(1, Math.min(10, number(LEVITATING_GRASS_REACH, 3)));
        WaterNumbers.levitatingGrassHoldsLevel = flag(LEVITATING_GRASS_HOLDS_LEVEL, true);
        WaterNumbers.levitatingGrassGhost = flag(LEVITATING_GRASS_GHOST, true);
        // The value is kept within 10 to 10,000. For example, 5 becomes 10, 4096 stays 4096, and
        // 20000 becomes 10000.
        WaterNumbers.scoopCarries = Math.max(10, Math.min(10_000, number(SPIRIT_SCOOP_CARRIES, 4096)));
        WaterNumbers.demonicGearMoralityPerSecond = number(DEMONIC_GEAR_MORALITY_PER_SECOND, 1);
        WaterNumbers.spiritualLandRejects = flag(WATER_LAND_REJECTS_EVIL, true);
        WaterNumbers.rejectionQiPercent = decimal(WATER_REJECTION_QI_PERCENT, 5.0);
        WaterNumbers.rejectionDamage = decimal(WATER_REJECTION_DAMAGE, 1.0);
        WaterNumbers.animalsHeal = flag(WATER_ANIMALS_HEAL, true);
        WaterNumbers.healPerSecond = decimal(WATER_HEAL_PER_SECOND, 0.5);
        WaterNumbers.fruitAging = flag(WATER_FRUIT_AGING, true);
        WaterNumbers.fruitYearsPerTick = decimal(WATER_FRUIT_YEARS_PER_TICK, 300.0);
        // The other config classes publish last, after every WaterNumbers field above has been
        // set, so their publish methods can rely on those fields being current.
        UniverseConfig.publish();
        FollowerConfig.publish();
        AuraConfig.publish();
        StoneConfig.publish();
        HeavenConfig.publish();
    }

    // ==================== The NPCs ====================

    public static boolean npcLayers() {
        return flag(RealmExpansionConfig.NPC_LAYERS, true);
    }

    /**
     * The curve NPCs follow, or null to follow the players' own. Also null when the
     * setting cannot be read or names no real preset.
     */
    public static CurvePreset npcCurve() {
        // Unlike the published values, this and the accessors below read the spec on each call, so
        // an edited setting takes effect at the next call.
        try {
            String name = RealmExpansionConfig.NPC_CURVE.get();
            // The "Same as players" check trims the name and ignores case, but byName on the next
            // line gets the untrimmed string.
            if (name == null || "Same as players".equalsIgnoreCase(name.trim())) return null;
            CurvePreset asked = CurvePreset.byName(name);
            // A preset that byName returns but that is not real() is treated the same as no
            // choice, so callers fall back to the players' curve.
            return asked.real() ? asked : null;
        } catch (Throwable notReadable) {
            return null;
        }
    }

    public static double npcPace() {
        return decimal(RealmExpansionConfig.NPC_PACE, 1.0);
    }

    public static boolean npcPlaceCushion() {
        return flag(RealmExpansionConfig.NPC_PLACE_CUSHION, true);
    }

    public static boolean cushionsFall() {
        return flag(RealmExpansionConfig.NPC_CUSHIONS_FALL, true);
    }

    public static boolean npcCushionNearSprings() {
        return flag(RealmExpansionConfig.NPC_CUSHION_NEAR_SPRINGS, true);
    }

    public static boolean npcCultivateBySprings() {
        return flag(RealmExpansionConfig.NPC_CULTIVATE_BY_SPRINGS, true);
    }

    /** How long an NPC's session lasts, in ticks; the setting is in minutes, at least one. */
    public static long npcSessionTicks() {
        // A minute is 1,200 ticks (20 per second). Multiplying by the long literal keeps a large
        // setting from overflowing int. For example, the default 10 gives 12,000 ticks, and 0 or a
        // negative value gives 1,200.
        return 1_200L * Math.max(1, number(RealmExpansionConfig.NPC_SESSION_MINUTES, 10));
    }

    /** The multiplier on an NPC's Qi gain on their own cushion. Never below 1. */
    public static double npcCushionQiBonus() {
        // A configured multiplier below 1, such as 0.5, is returned as 1.0, so the cushion never
        // lowers Qi gain.
        return Math.max(1.0, decimal(RealmExpansionConfig.NPC_CUSHION_QI_BONUS, 2.0));
    }

    public static boolean npcPeacefulGround() {
        return flag(RealmExpansionConfig.NPC_PEACEFUL_GROUND, true);
    }

    /** The peaceful radius in blocks, never below 2. */
    public static int npcPeaceRadius() {
        // A configured 0 or 1 is returned as 2.
        return Math.max(2, number(RealmExpansionConfig.NPC_PEACE_RADIUS, 12));
    }

    public static int npcPointsPerLayer(Realm realm) {
        // NPC_POINTS_PER_LAYER is looked up by realm. A realm with no entry yields null, and the
        // method returns 0 without reading anything.
        ForgeConfigSpec.IntValue value = RealmExpansionConfig.NPC_POINTS_PER_LAYER.get(realm);
        return value == null ? 0 : number(value, 0);
    }

    /**
     * How many points of every attribute an NPC gets per layer of the given realm.
     * Zero for a realm without a setting.
     */
    public static int npcEveryAttributePerLayer(Realm realm) {
        ForgeConfigSpec.IntValue value = RealmExpansionConfig.NPC_EVERY_ATTRIBUTE_PER_LAYER.get(realm);
        // Unlike npcPointsPerLayer, the literal passed to number depends on the realm: 1 for
        // Realm.MORTAL and 0 for every other realm.
        return value == null ? 0 : number(value, realm == Realm.MORTAL ? 1 : 0);
    }

    public static boolean npcGatherAndCraft() {
        return flag(RealmExpansionConfig.NPC_GATHER_AND_CRAFT, true);
    }

    /** Whether an NPC works iron; needs gathering and crafting to be on as well. */
    public static boolean npcWorkIron() {
        // The && short-circuits, so NPC_WORK_IRON is not read at all when gathering and crafting
        // is off. Turning iron working on alone therefore has no effect.
        return npcGatherAndCraft() && flag(RealmExpansionConfig.NPC_WORK_IRON, true);
    }

    /** How far an NPC gathers, in blocks, kept between 4 and 32. */
    public static int npcGatherRadius() {
        // For example, 2 becomes 4, 16 stays 16, and 50 becomes 32.
        return Math.max(4, Math.min(32, number(RealmExpansionConfig.NPC_GATHER_RADIUS, 16)));
    }

    public static boolean npcSteepTheirGear() {
        return flag(RealmExpansionConfig.NPC_STEEP_THEIR_GEAR, true);
    }

    /** Whether an NPC picks up gear lying on the ground. */
    public static boolean npcTakeGearLyingAround() {
        return flag(RealmExpansionConfig.NPC_TAKE_GEAR_LYING_AROUND, true);
    }

    /** The configured stone throwers, or the default when unset or unreadable. */
    public static StoneThrowers stoneThrowers() {
        try {
            // byName turns the stored string into a constant. When it returns null, or the read
            // throws, DEFAULT is returned instead.
            StoneThrowers choice = StoneThrowers.byName(RealmExpansionConfig.WATER_STONE_THROWERS.get());
            return choice == null ? StoneThrowers.DEFAULT : choice;
        } catch (Throwable notReadable) {
            return StoneThrowers.DEFAULT;
        }
    }

    /** The configured NPC greed, or the default when unset or unreadable. */
    public static GreedLevel npcGreed() {
        try {
            // This follows the same pattern as stoneThrowers, with GreedLevel.DEFAULT as the
            // fallback for an unknown name or a failed read.
            GreedLevel level = GreedLevel.byName(RealmExpansionConfig.NPC_GREED.get());
            return level == null ? GreedLevel.DEFAULT : level;
        } catch (Throwable notReadable) {
            return GreedLevel.DEFAULT;
        }
    }

    /** Stores the chosen greed level; false when there is none or it cannot be written. */
    public static boolean pickNpcGreed(GreedLevel level) {
        if (level == null) {
            return false;
        }
        try {
            // If the stored string already equals the level's display text exactly (the comparison
            // is case-sensitive), the method returns true without setting or saving, so nothing is
            // written to disk.
            if (level.display.equals(RealmExpansionConfig.NPC_GREED.get())) {
                return true;
            }
            // set comes before save. If save throws, the method returns false even though the
            // in-memory value has already changed.
            RealmExpansionConfig.NPC_GREED.set(level.display);
            RealmExpansionConfig.NPC_GREED.save();
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }

    public static boolean npcTreasureScramble() {
        return flag(RealmExpansionConfig.NPC_TREASURE_SCRAMBLE, true);
    }

    /** Seconds NPCs take to flee, never below 5. */
    public static int npcFleeSeconds() {
        // For example, a configured 2 becomes 5, and 60 stays 60.
        return Math.max(5, number(RealmExpansionConfig.NPC_FLEE_SECONDS, 60));
    }

    public static boolean npcStealFromPonds() {
        return flag(RealmExpansionConfig.NPC_STEAL_FROM_PONDS, true);
    }

    /** Minutes between thefts, at least one. */
    public static int npcStealEveryMinutes() {
        // A configured 0 or a negative value becomes 1 minute.
        return Math.max(1, number(RealmExpansionConfig.NPC_STEAL_EVERY_MINUTES, 20));
    }

    /** The chance, in per cent, that an NPC uses a bucket. */
    public static int npcBucketChance() {
        // The per cent value is kept within 0 to 100. For example, 150 becomes 100 and -5 becomes
        // 0.
        return Math.max(0, Math.min(100, number(RealmExpansionConfig.NPC_BUCKET_CHANCE, 50)));
    }

    public static boolean npcTradeWithEachOther() {
        return flag(RealmExpansionConfig.NPC_TRADE_WITH_EACH_OTHER, true);
    }

    /** Minutes between an NPC's trades, at least one. */
    public static int npcTradeEveryMinutes() {
        // The floor of one minute means a configured 0 cannot make NPCs trade continually.
        return Math.max(1, number(RealmExpansionConfig.NPC_TRADE_EVERY_MINUTES, 10));
    }

    /** The chance, in per cent, that an NPC cheats in a trade. */
    public static int npcCheatChance() {
        // This uses the same 0 to 100 clamp as npcBucketChance. For example, 120 becomes 100.
        return Math.max(0, Math.min(100, number(RealmExpansionConfig.NPC_CHEAT_CHANCE, 10)));
    }

    public static boolean npcDemonicPathHunts() {
        return flag(RealmExpansionConfig.NPC_DEMONIC_PATH_HUNTS, true);
    }

    public static boolean beastLayers() { return flag(RealmExpansionConfig.NPC_BEAST_LAYERS, true); }

    public static boolean beastsPreyOnCultivators() { return flag(RealmExpansionConfig.BEASTS_PREY_ON_CULTIVATORS, true); }

    /**
     * Unlike npcGatherRadius, the value is returned without any clamp, so 0 or a negative reach
     * passes through unchanged.
     */
    public static int beastPreyReach() { return number(RealmExpansionConfig.BEAST_PREY_REACH, 20); }

    // ==================== Essence ====================

    public static boolean essenceRises() { return flag(RealmExpansionConfig.ESSENCE_RISES, true); }

    /**
     * The value is returned as configured, with no floor.
     */
    public static int essenceMinutes() { return number(RealmExpansionConfig.ESSENCE_MINUTES, 10); }

    /** How far, in blocks, the essence reaches. */
    public static int essenceReach() { return number(RealmExpansionConfig.ESSENCE_REACH, 30); }

    /**
     * This is read on each call like the NPC accessors above and is not copied into WaterNumbers.
     */
    public static boolean npcPeakRoute() { return flag(RealmExpansionConfig.NPC_PEAK_ROUTE, true); }

}
