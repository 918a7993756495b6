/*
 * Holds the mod's Forge config spec and turns every setting into a typed read that never throws:
 * getters go through number, decimal, whole or flag, which fall back to a built-in value when a
 * setting is missing or unreadable, and many clamp further. Two setters, pickNpcCurve and
 * pickNpcPace, check their input, write it and save, and answer false on any failure. Per-grade
 * water settings are defined section by section with gradeValues into GRADE_VALUES, then copied in
 * one pass into GradeNumbers by publishGradeNumbers. The resolve methods read the three value
 * maps, answering null whenever the game's own numbers are on or nothing is set.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.content.GradeNumbers;
import com.teldavo.realmexpansion.content.WaterGrade;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * A static holder only; the private constructor keeps it from being created.
 */
public class RealmExpansionConfig {

    /**
     * Shared by every definition here; gradeValues pushes and pops sections on it, so keys defined
     * after it stay at the level they were meant for.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final Map<Realm, Choice> REALM_VALUES = new EnumMap<>(Realm.class);
    /**
     * Keyed by realm, then by sub-stage; read only through resolveSubStageTotal.
     */
    public static final Map<Realm, Map<SubStage, Choice>> SUB_STAGE_VALUES = new EnumMap<>(Realm.class);
    /**
     * Each list holds one Choice per layer of that sub-stage, layer 1 at index 0, as
     * resolveLayerValue expects.
     */
    public static final Map<Realm, Map<SubStage, List<Choice>>> LAYER_VALUES = new EnumMap<>(Realm.class);
    public static final ForgeConfigSpec.BooleanValue ENABLE_LAYERS;
    public static final ForgeConfigSpec.BooleanValue NINE_HEAVENS_PRESET;
    public static final ForgeConfigSpec.BooleanValue USE_GAME_NUMBERS;

// ===== Spiritual water =====
    public static final ForgeConfigSpec.IntValue WATER_STONES_PER_RUNG;
    public static final ForgeConfigSpec.IntValue WATER_STONE_BLOCK_WORTH;
    public static final ForgeConfigSpec.DoubleValue WATER_GROWTH_SPEED;

    /**
     * One entry per WaterGrade; catalystCosts reads any missing slot as its default.
     */
    public static final ForgeConfigSpec.IntValue[] WATER_CATALYST_COST = new ForgeConfigSpec.IntValue[WaterGrade.values().length];
    public static final ForgeConfigSpec.IntValue[] WATER_ESSENCE_ODDS = new ForgeConfigSpec.IntValue[WaterGrade.values().length];
    public static final ForgeConfigSpec.DoubleValue WATER_QI_PER_TIER;
    public static final ForgeConfigSpec.IntValue WATER_REACH_STEP;
    public static final ForgeConfigSpec.IntValue WATER_EFFECT_LEVEL_CAP;
    public static final ForgeConfigSpec.IntValue WATER_SAFE_ZONE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue WATER_TRIBULATION_SHELTER;
    public static final ForgeConfigSpec.IntValue WATER_IMMORTAL_LIGHT;
    public static final ForgeConfigSpec.BooleanValue WATER_IMMORTAL_WARMS;

    /**
     * Indexed by grade, and its length, not the setting array's, fixes how many costs
     * catalystCosts returns.
     */
    public static final int[] CATALYST_COST_DEFAULT = {
            1, 1, 1, 2, 5, 10, 20
    };

    public static final int[] ESSENCE_ODDS_DEFAULT = {
            800, 640, 480, 320, 240, 160, 80
    };

    public static final GradeValues[] GRADE_VALUES = new GradeValues[GRADE_WORDS.length];

// ===== NPC progression =====
    public static final ForgeConfigSpec.ConfigValue<String> NPC_CURVE;
    public static final ForgeConfigSpec.DoubleValue NPC_PACE;
    public static final ForgeConfigSpec.BooleanValue NPC_MORTALS_START_AT_FIRST;
    public static final ForgeConfigSpec.BooleanValue NPC_SHOW_BREAKTHROUGHS;
    public static final ForgeConfigSpec.BooleanValue NPC_TAKE_THROWN_PILLS;

// ===== Mortal Realm layers and progression =====
    public static final ForgeConfigSpec.BooleanValue ENABLE_MORTAL_REWARDS;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_LEAVING;
    public static final ForgeConfigSpec.IntValue MORTAL_STAT_POINTS_PER_LAYER;
    public static final ForgeConfigSpec.ConfigValue<String> MORTAL_FOCUS_ATTRIBUTE;
    public static final ForgeConfigSpec.IntValue MORTAL_FOCUS_CHANCE;
    public static final ForgeConfigSpec.IntValue MORTAL_ZHENYUAN_PER_LAYER;

// ===== The mortal realm's own peak =====
    public static final ForgeConfigSpec.BooleanValue ENABLE_PEAK_FOUNDATION_ROUTE;
    public static final ForgeConfigSpec.BooleanValue PEAK_ROUTE_SEGMENTS;
    public static final ForgeConfigSpec.BooleanValue PEAK_BREAKTHROUGH_ANYTIME;
    public static final ForgeConfigSpec.BooleanValue PEAK_LEAVE_ASKS_TWICE;
    public static final ForgeConfigSpec.IntValue PERFECTION_STAT_BONUS;
    public static final ForgeConfigSpec.BooleanValue PERFECTION_WAIVES_MATERIALS;
    public static final Map<String, ForgeConfigSpec.BooleanValue> PEAK_ROUTE_DAO = new LinkedHashMap<>();
    public static final ForgeConfigSpec.BooleanValue ENFORCE_PEAK_FLOOR;
    public static final ForgeConfigSpec.DoubleValue PEAK_FLOOR_MULTIPLIER;

    public static boolean npcTakeThrownPills() {
        return flag(NPC_TAKE_THROWN_PILLS, true);
    }

    public static boolean npcShowBreakthroughs() {
        return flag(NPC_SHOW_BREAKTHROUGHS, true);
    }

    public static boolean npcMortalsStartAtFirstLayer() {
        return flag(NPC_MORTALS_START_AT_FIRST, true);
    }

    /**
     * Matches " same AS players " after trimming and ignoring case, and always stores the
     * canonical "Same as players"; anything else must name a real CurvePreset and is stored under
     * its display name, so the config holds one spelling per choice.
     */
    public static boolean pickNpcCurve(String entry) {
        String stored;
        if (entry != null && "Same as players".equalsIgnoreCase(entry.trim())) {
            stored = "Same as players";
        } else {
            CurvePreset preset = CurvePreset.byName(entry);
            if (!preset.real()) return false;
            stored = preset.display;
        }
        // Both set and save sit in the try, so a spec that is not ready makes the method answer
        // false instead of throwing to the caller.
        try {
            NPC_CURVE.set(stored);
            NPC_CURVE.save();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean pickNpcPace(double multiplier) {
        // Zero, negatives and NaN are refused outright; anything positive is kept within 0.01 to
        // 100, so 250 is stored as 100 and 0.001 as 0.01.
        if (Double.isNaN(multiplier) || multiplier <= 0) return false;
        double held = Math.max(0.01D, Math.min(100.0D, multiplier));
        try {
            NPC_PACE.set(held);
            NPC_PACE.save();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static int stonesPerStep() {
        return number(WATER_STONES_PER_RUNG, 16);
    }

    public static int waterStoneBlockWorth() {
        // At least 1.
        return Math.max(1, number(WATER_STONE_BLOCK_WORTH, 10));
    }

    public static double growthSpeed() {
        return decimal(WATER_GROWTH_SPEED, 1.0);
    }

    /**
     * Builds a fresh array each call, so callers may change it freely; every cost is at least 1,
     * so a configured 0 still costs one catalyst.
     */
    public static int[] catalystCosts() {
        int[] costs = new int[CATALYST_COST_DEFAULT.length];
        for (int i = 0; i < costs.length; i++) {
            costs[i] = Math.max(1, number(i < WATER_CATALYST_COST.length ? WATER_CATALYST_COST[i] : null, CATALYST_COST_DEFAULT[i]));
        }
        return costs;
    }

    /**
     * Unlike costs, odds may be 0 but never negative.
     */
    public static int[] essenceOdds() {
        int[] odds = new int[ESSENCE_ODDS_DEFAULT.length];
        for (int i = 0; i < odds.length; i++) {
            odds[i] = Math.max(0, number(i < WATER_ESSENCE_ODDS.length ? WATER_ESSENCE_ODDS[i] : null, ESSENCE_ODDS_DEFAULT[i]));
        }
        return odds;
    }

    public static double qiPerTier() {
        return decimal(WATER_QI_PER_TIER, 2.0);
    }

    public static int reachStep() {
        return number(WATER_REACH_STEP, 10);
    }

    // The setting is an effect level; amplifiers count from zero, so one is taken off.
    public static int amplifierCap() {
        // With the default level 10 this gives amplifier 9; a level of 0 would give -1 and is held
        // at 0.
        return Math.max(0, number(WATER_EFFECT_LEVEL_CAP, 10) - 1);
    }

    public static int safeZoneDamage() {
        return number(WATER_SAFE_ZONE_DAMAGE, 20);
    }

    public static boolean tribulationShelter() {
        return flag(WATER_TRIBULATION_SHELTER, true);
    }

    public static int immortalLight() {
        return number(WATER_IMMORTAL_LIGHT, 9);
    }

    public static boolean immortalWarms() {
        return flag(WATER_IMMORTAL_WARMS, true);
    }

    // Defines one grade's values under its own heading. A negative grade defines the
    // section that speaks for every grade at once.
    private static GradeValues gradeValues(String heading, int draw) {
        // The unified section still needs an index for its defaults, so it borrows grade 0's
        // growth odds while using fixed defaults of 0 levels, 100 percent current and a flow delay
        // of 5.
        boolean unified = draw < 0;
        int grade = unified ? 0 : draw;
        String subject = unified ? "every grade" : "this grade";
        // Every key below is defined inside this heading, and the pop at the end must stay, or
        // later sections would nest under it.
        BUILDER.push(heading);
        ForgeConfigSpec.IntValue levels = BUILDER.comment(
                "Effect levels " + subject + " adds to its pond's effects. The pond's own",
                "size adds one or two more; up to a Blessed Land's size the total stops",
                "at level ten, or at the grade's own level when that is higher."
        ).defineInRange("effectLevelsAdded", unified ? 0 : GradeNumbers.EFFECT_LEVELS_ADDED[grade], 0, 998);
        ForgeConfigSpec.IntValue qi = BUILDER.comment(
                "What " + subject + " multiplies qi by. 0 follows Qi Per Tier on the",
                "Spiritual Water page."
        ).defineInRange("qiMultiplier", 0, 0, 1000000);
        ForgeConfigSpec.IntValue stones = BUILDER.comment(
                "Stones per source block to climb into " + subject + ". 0 follows Stones",
                "Per Rung on the Spiritual Water page."
        ).defineInRange("stonesPerRung", 0, 0, 999);
        ForgeConfigSpec.DoubleValue current = BUILDER.comment(
                "How hard " + (unified ? "every grade's" : "this grade's") + " current pushes whoever is in it, in",
                "percent of plain water's. 0 does not push at all."
        ).defineInRange("currentStrength", unified ? 100.0D : GradeNumbers.CURRENT[grade], 0.0D, 200.0D);
        ForgeConfigSpec.IntValue flow = BUILDER.comment(
                "Ticks between each step " + (unified ? "every grade" : "this grade") + " flows. Plain water is 5;",
                "higher is thicker."
        ).defineInRange("flowDelay", unified ? 5 : GradeNumbers.FLOW_DELAY[grade], 1, 200);
        ForgeConfigSpec.IntValue growth = BUILDER.comment(
                "One in this many random ticks a source of " + subject + " grows a new block",
                "beside Spirit Obsidian on its own, when Pond Grows On Its Own is turned on.",
                "Smaller is faster; the general growth speed applies on top. A pond fed",
                "a catalyst eats its lining whatever this says."
        ).defineInRange("growthOdds", unified ? GradeNumbers.GROWTH_ODDS[0] : GradeNumbers.GROWTH_ODDS[grade], 1, 10000);
        BUILDER.pop();
        return new GradeValues(levels, qi, stones, current, flow, growth);
    }

    // Copies every grade's configured numbers into GradeNumbers, falling back to the
    // built-in value wherever a setting cannot be read.
    public static void publishGradeNumbers() {
        // Each GradeNumbers default array is indexed by the same i, so it must be at least as long
        // as GRADE_VALUES, and every slot of GRADE_VALUES must be filled before this runs, since a
        // null slot is dereferenced outside any guard.
        int grades = GRADE_VALUES.length;
        int[] levels = new int[grades];
        int[] qi = new int[grades];
        int[] stones = new int[grades];
        double[] current = new double[grades];
        int[] flow = new int[grades];
        int[] growth = new int[grades];
        for (int i = 0; i < grades; i++) {
            GradeValues tier = GRADE_VALUES[i];
            levels[i] = number(tier.effectLevelsAdded, GradeNumbers.EFFECT_LEVELS_ADDED[i]);
            qi[i] = number(tier.qiMultiplier, 0);
            stones[i] = number(tier.stonesPerRung, 0);
            current[i] = decimal(tier.currentStrength, GradeNumbers.CURRENT[i]);
            flow[i] = number(tier.flowDelay, GradeNumbers.FLOW_DELAY[i]);
            growth[i] = number(tier.growthOdds, GradeNumbers.GROWTH_ODDS[i]);
        }
        // All six arrays are built in full before any is swapped in, so readers of GradeNumbers
        // never see a half-filled array.
        GradeNumbers.effectLevelsAdded = levels;
        GradeNumbers.qiMultiplier = qi;
        GradeNumbers.stonesPerRung = stones;
        GradeNumbers.current = current;
        GradeNumbers.flowDelay = flow;
        GradeNumbers.growthOdds = growth;
    }

    /**
     * A null setting and any throwable from reading it, such as a read before the spec is loaded,
     * both give the fallback.
     */
    private static int number(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value == null ? fallback : value.get();
        } catch (Throwable unreadable) {
            return fallback;
        }
    }

    private static double decimal(ForgeConfigSpec.DoubleValue value, double fallback) {
        try {
            return value == null ? fallback : value.get();
        } catch (Throwable unreadable) {
            return fallback;
        }
    }

    public static boolean mortalPeakOn() {
        return hasPeak(Realm.MORTAL);
    }

    public static int mortalLayerCount() {
        return layerCountFor(Realm.MORTAL);
    }

    public static boolean mortalRewardsEnabled() {
        return flag(ENABLE_MORTAL_REWARDS, true);
    }

    public static int mortalAllAttributesPerSubStage() {
        return whole(MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE, 1);
    }

    public static int mortalAllAttributesLeaving() {
        return whole(MORTAL_ALL_ATTRIBUTES_LEAVING, 1);
    }

    public static int mortalStatPointsPerLayer() {
        return whole(MORTAL_STAT_POINTS_PER_LAYER, 1);
    }

    // The focus as an index into the attribute list, or -1 when it cannot be read.
    public static int mortalFocusAttribute() {
        try {
            return MortalRewards.focusIndex(MORTAL_FOCUS_ATTRIBUTE.get());
        } catch (Throwable unreadable) {
            return -1;
        }
    }

    public static int mortalFocusChance() {
        // Held within 0 to 100, so a configured 150 reads as 100.
        return Math.max(0, Math.min(100, whole(MORTAL_FOCUS_CHANCE, 100)));
    }

    public static int[] layersPerStage() {
        return layersPerStage(Realm.QI_REFINING);
    }

    /**
     * One count per SubStage in declaration order, each worked out from the realm's total layers
     * and whether it has a peak; the no-argument form asks this for Qi Refining.
     */
    public static int[] layersPerStage(Realm realm) {
        SubStage[] subs = SubStage.values();
        int[] counts = new int[subs.length];
        int total = layerCountFor(realm);
        for (int i = 0; i < subs.length; i++) {
            counts[i] = MonotonicLayerCalculator.getLayerCountForSubStage(subs[i], total, hasPeak(realm));
        }
        return counts;
    }

    public static int mortalZhenyuanPerLayer() {
        return whole(MORTAL_ZHENYUAN_PER_LAYER, 0);
    }

    // Never negative; the fallback only when the setting cannot be read.
    private static int whole(ForgeConfigSpec.IntValue choice, int fallback) {
        try {
            return Math.max(0, choice.get());
        } catch (Throwable unreadable) {
            return fallback;
        }
    }

    public static boolean peakRouteSegments() {
        return flag(PEAK_ROUTE_SEGMENTS, true);
    }

    public static boolean peakLeaveAsksTwice() {
        return flag(PEAK_LEAVE_ASKS_TWICE, true);
    }

    public static boolean peakBreakthroughAnytime() {
        return flag(PEAK_BREAKTHROUGH_ANYTIME, true);
    }

    public static int perfectionStatBonus() {
        return whole(PERFECTION_STAT_BONUS, 100);
    }

    public static boolean perfectionWaivesMaterials() {
        return flag(PERFECTION_WAIVES_MATERIALS, true);
    }

    public static boolean peakFoundationRouteEnabled() {
        return flag(ENABLE_PEAK_FOUNDATION_ROUTE, true);
    }

    public static boolean peakRouteOpens(String daoId) {
        if (daoId == null) return false;
        // Keys are lowercased with the root locale, so "Sword" and "sword" find the same option;
        // an unknown dao, or an option that cannot be read, keeps the route shut.
        ForgeConfigSpec.BooleanValue option = PEAK_ROUTE_DAO.get(daoId.toLowerCase(Locale.ROOT));
        return option != null && flag(option, false);
    }

    public static boolean mortalLayersEnabled() {
        return layersEnabled();
    }

    // Turns the game's own numbers off, switches the preset on if needed, and lets
    // ValueSync take up the new mode. Any failure leaves things as they were.
    public static void releaseGameNumbers() {
        try {
            // Already off means there is nothing to release, so neither save nor the log runs
            // again.
            if (!USE_GAME_NUMBERS.get()) return;
            USE_GAME_NUMBERS.set(false);
            USE_GAME_NUMBERS.save();
            // The preset is only switched on after the game numbers are saved off, so ValueSync
            // sees both settings in their new state when it adopts the mode.
            if (!NINE_HEAVENS_PRESET.get()) {
                NINE_HEAVENS_PRESET.set(true);
                NINE_HEAVENS_PRESET.save();
            }
            ValueSync.adoptModeSilently();
            RealmExpansionLog.releasedGameNumbers();
        } catch (Throwable ignored) {
        }
    }

    public static boolean usesGameNumbers(Realm realm) {
        // The realm argument is not consulted; one setting governs every realm.
        return flag(USE_GAME_NUMBERS, false);
    }

    public static boolean nineHeavensOn() {
        return flag(NINE_HEAVENS_PRESET, true);
    }

    public static boolean layersEnabled() {
        return flag(ENABLE_LAYERS, true);
    }

    public static boolean enforcePeakFloor() {
        return flag(ENFORCE_PEAK_FLOOR, true);
    }

    // Never below 1.
    public static double peakFloorMultiplier() {
        try {
            double value = PEAK_FLOOR_MULTIPLIER.get();
            // A setting of 0.5, or NaN, which fails the comparison, reads as 1; only an unreadable
            // setting gives 3.
            return value >= 1.0D ? value : 1.0D;
        } catch (Throwable unreadable) {
            return 3.0D;
        }
    }

    /**
     * Unlike number, there is no null check: a null value throws inside the try and so also yields
     * the fallback.
     */
    private static boolean flag(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (Throwable unreadable) {
            return fallback;
        }
    }

// ===== Resolution =====

    // Null while the game's own numbers are in use or nothing is set.
    public static Long resolveRealmTotal(Realm realm) {
        if (realm == null || usesGameNumbers(realm)) return null;
        Choice choice = REALM_VALUES.get(realm);
        // A set Choice may itself answer null from chosen, which passes straight through.
        return choice == null ? null : choice.chosen();
    }

    public static Long resolveSubStageTotal(Realm realm, SubStage subStage) {
        if (realm == null || subStage == null || usesGameNumbers(realm)) return null;
        Map<SubStage, Choice> choices = SUB_STAGE_VALUES.get(realm);
        if (choices == null) return null;
        Choice choice = choices.get(subStage);
        return choice == null ? null : choice.chosen();
    }

    public static Long resolveLayerValue(Realm realm, SubStage subStage, int layerInStage) {
        // Layers count from 1 within a sub-stage, so layer 3 reads list index 2, and anything past
        // the list's end gives null.
        if (realm == null || subStage == null || layerInStage < 1 || usesGameNumbers(realm)) return null;
        Map<SubStage, List<Choice>> stages = LAYER_VALUES.get(realm);
        if (stages == null) return null;
        List<Choice> choices = stages.get(subStage);
        if (choices == null || layerInStage > choices.size()) return null;
        return choices.get(layerInStage - 1).chosen();
    }

    // Every set realm total, each lifted to stay strictly above the one before it.
    public static Map<Realm, Long> orderedRealmTotals() {
        Map<Realm, Long> values = new EnumMap<>(Realm.class);
        long floor = 0L;
        // Walks realms in declaration order; an unset realm is skipped without moving the floor.
        // Totals 100, 80 and 200 come out as 100, 101 and 200, and a first total of 0 or below
        // becomes 1.
        for (Realm realm : Realm.values()) {
            Long total = resolveRealmTotal(realm);
            if (total == null) continue;
            long value = total;
            if (value <= floor) value = floor + 1L;
            values.put(realm, value);
            floor = value;
        }
        return values;
    }

    private RealmExpansionConfig() {
    }
}
