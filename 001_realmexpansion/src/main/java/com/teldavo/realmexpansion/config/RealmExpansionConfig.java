/*
 * Holds the mod's Forge config handles for a realm-expansion feature: per-grade tunables, demonic
 * corrosion, NPC behaviour, mortal-tier rewards and peak-route settings. Per-grade settings are
 * grouped into GradeValues objects stored in GRADE_VALUES, whose indexes line up with GRADE_WORDS
 * and the two default arrays. Per-realm NPC settings sit in maps keyed by the Realm enum, and dao
 * toggles sit in a string-keyed map. Every field is a ForgeConfigSpec value handle rather than a
 * plain number, so callers read the current value through get() each time.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All members are static, so the whole class acts as one shared settings holder and is never used
 * through instances.
 */
public class RealmExpansionConfig {

    /** The grade names, low to high. */
    public static final String[] GRADE_WORDS =
            {"inferior", "low", "mid", "high", "top", "supreme", "immortal"};

    /** Default catalyst cost per grade. */
    public static final int[] CATALYST_COST_DEFAULT = {1, 1, 1, 2, 5, 10, 20};

    /** Default essence odds per grade. */
    public static final int[] ESSENCE_ODDS_DEFAULT = {800, 640, 480, 320, 240, 160, 80};

    /**
     * A single GradeValues held apart from the GRADE_VALUES array, with the same six settings as
     * one grade.
     */
    public static final GradeValues ALL_GRADES;

    /** The config values of one grade. */
    public static final class GradeValues {
        /**
         * Each field is a spec handle, not a cached number, so reading it with get() gives the
         * value currently loaded from the config.
         */
        public final ForgeConfigSpec.IntValue effectLevelsAdded;
        public final ForgeConfigSpec.IntValue qiMultiplier;
        public final ForgeConfigSpec.IntValue stonesPerRung;
        /**
         * currentStrength is the only double among the six per-grade settings, so it is read as a
         * double rather than an int.
         */
        public final ForgeConfigSpec.DoubleValue currentStrength;
        public final ForgeConfigSpec.IntValue flowDelay;
        public final ForgeConfigSpec.IntValue growthOdds;

        /**
         * The constructor is package-private, so only code in this package can build a
         * GradeValues; its parameters follow the same order as the fields.
         */
        GradeValues(ForgeConfigSpec.IntValue effects, ForgeConfigSpec.IntValue qi,
                    ForgeConfigSpec.IntValue stones, ForgeConfigSpec.DoubleValue current,
                    ForgeConfigSpec.IntValue flow, ForgeConfigSpec.IntValue growth) {
            this.effectLevelsAdded = effects;
            this.qiMultiplier = qi;
            this.stonesPerRung = stones;
            this.currentStrength = current;
            this.flowDelay = flow;
            this.growthOdds = growth;
        }
    }

    /**
     * Sized from GRADE_WORDS.length, which is 7, so index i of this array, GRADE_WORDS,
     * CATALYST_COST_DEFAULT and ESSENCE_ODDS_DEFAULT all describe the same grade; for example,
     * index 3 is "high", with default catalyst cost 2 and default essence odds 320. Slots stay
     * null until a GradeValues is stored in them.
     */
    public static final GradeValues[] GRADE_VALUES = new GradeValues[GRADE_WORDS.length];

    // Demonic corrosion rules.
    public static final ForgeConfigSpec.BooleanValue DEMONIC_CORRODES;
    public static final ForgeConfigSpec.DoubleValue DEMONIC_CORROSION_SPEED;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_SPARES_CONTAINERS;
    public static final ForgeConfigSpec.IntValue DEMONIC_MORALITY_PER_SECOND;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_TURNS_CREATURES;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_NATURAL_SPRINGS;

    // NPC settings.
    public static final ForgeConfigSpec.BooleanValue NPC_LAYERS;
    /**
     * The curve setting is a free-form String value, so any text the config holds reaches callers
     * unchecked by an enum type.
     */
    public static final ForgeConfigSpec.ConfigValue<String> NPC_CURVE;
    public static final ForgeConfigSpec.DoubleValue NPC_PACE;
    public static final ForgeConfigSpec.BooleanValue NPC_PLACE_CUSHION;
    public static final ForgeConfigSpec.BooleanValue NPC_CUSHIONS_FALL;
    public static final ForgeConfigSpec.BooleanValue NPC_CUSHION_NEAR_SPRINGS;
    public static final ForgeConfigSpec.BooleanValue NPC_CULTIVATE_BY_SPRINGS;
    public static final ForgeConfigSpec.IntValue NPC_SESSION_MINUTES;
    public static final ForgeConfigSpec.DoubleValue NPC_CUSHION_QI_BONUS;
    public static final ForgeConfigSpec.BooleanValue NPC_PEACEFUL_GROUND;
    public static final ForgeConfigSpec.IntValue NPC_PEACE_RADIUS;
    /**
     * EnumMap iterates in Realm declaration order, and get() returns null for a realm that was
     * never put in the map.
     */
    public static final Map<Realm, ForgeConfigSpec.IntValue> NPC_POINTS_PER_LAYER =
            new EnumMap<>(Realm.class);
    public static final Map<Realm, ForgeConfigSpec.IntValue> NPC_EVERY_ATTRIBUTE_PER_LAYER =
            new EnumMap<>(Realm.class);
    public static final ForgeConfigSpec.BooleanValue NPC_MORTALS_START_AT_FIRST;
    public static final ForgeConfigSpec.BooleanValue NPC_SHOW_BREAKTHROUGHS;
    public static final ForgeConfigSpec.BooleanValue NPC_TAKE_THROWN_PILLS;
    public static final ForgeConfigSpec.BooleanValue NPC_PEAK_ROUTE;
    public static final ForgeConfigSpec.BooleanValue NPC_BEAST_LAYERS;
    public static final ForgeConfigSpec.BooleanValue BEASTS_PREY_ON_CULTIVATORS;
    public static final ForgeConfigSpec.IntValue BEAST_PREY_REACH;
    public static final ForgeConfigSpec.BooleanValue ESSENCE_RISES;
    public static final ForgeConfigSpec.IntValue ESSENCE_MINUTES;
    public static final ForgeConfigSpec.IntValue ESSENCE_REACH;

    /**
     * The greed setting is also a String, like NPC_CURVE.
     */
    public static final ForgeConfigSpec.ConfigValue<String> NPC_GREED;
    public static final ForgeConfigSpec.BooleanValue NPC_GATHER_AND_CRAFT;
    public static final ForgeConfigSpec.IntValue NPC_GATHER_RADIUS;
    public static final ForgeConfigSpec.BooleanValue NPC_WORK_IRON;
    public static final ForgeConfigSpec.BooleanValue NPC_STEEP_THEIR_GEAR;
    public static final ForgeConfigSpec.BooleanValue NPC_TAKE_GEAR_LYING_AROUND;
    public static final ForgeConfigSpec.BooleanValue NPC_TREASURE_SCRAMBLE;
    public static final ForgeConfigSpec.IntValue NPC_FLEE_SECONDS;
    public static final ForgeConfigSpec.BooleanValue NPC_STEAL_FROM_PONDS;
    public static final ForgeConfigSpec.IntValue NPC_STEAL_EVERY_MINUTES;
    public static final ForgeConfigSpec.IntValue NPC_BUCKET_CHANCE;
    public static final ForgeConfigSpec.BooleanValue NPC_TRADE_WITH_EACH_OTHER;
    public static final ForgeConfigSpec.IntValue NPC_TRADE_EVERY_MINUTES;
    public static final ForgeConfigSpec.IntValue NPC_CHEAT_CHANCE;
    public static final ForgeConfigSpec.BooleanValue NPC_DEMONIC_PATH_HUNTS;

    /**
     * A plain String constant rather than a config handle, so its text is fixed and does not
     * change when the config is reloaded.
     */
    public static final String NPC_SAME_AS_PLAYERS = "Same as players";

    public static final ForgeConfigSpec.BooleanValue MORTAL_PEAK;
    /**
     * Private and not final, so it starts false and only code inside this class can change it.
     */
    private static boolean mortalPeakBuilt;

    // ---- Mortal-tier rewards. ----
    public static final ForgeConfigSpec.BooleanValue ENABLE_MORTAL_REWARDS;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_LEAVING;
    public static final ForgeConfigSpec.IntValue MORTAL_STAT_POINTS_PER_LAYER;
    /**
     * The focus attribute is kept as a String, so the attribute name is stored as text.
     */
    public static final ForgeConfigSpec.ConfigValue<String> MORTAL_FOCUS_ATTRIBUTE;
    public static final ForgeConfigSpec.IntValue MORTAL_FOCUS_CHANCE;
    public static final ForgeConfigSpec.IntValue MORTAL_ZHENYUAN_PER_LAYER;

    // ---- Peak foundation route. ----
    public static final ForgeConfigSpec.BooleanValue ENABLE_PEAK_FOUNDATION_ROUTE;
    public static final ForgeConfigSpec.BooleanValue PEAK_ROUTE_SEGMENTS;

    // Peak breakthrough and perfection.
    public static final ForgeConfigSpec.BooleanValue PEAK_BREAKTHROUGH_ANYTIME;
    public static final ForgeConfigSpec.BooleanValue PEAK_LEAVE_ASKS_TWICE;
    public static final ForgeConfigSpec.IntValue PERFECTION_STAT_BONUS;
    public static final ForgeConfigSpec.BooleanValue PERFECTION_WAIVES_MATERIALS;

    /**
     * LinkedHashMap keeps insertion order, so iterating PEAK_ROUTE_DAO visits the dao keys in the
     * order they were added.
     */
    public static final Map<String, ForgeConfigSpec.BooleanValue> PEAK_ROUTE_DAO = new LinkedHashMap<>();
    public static final ForgeConfigSpec.BooleanValue KEEP_ASCENDING;
    public static final ForgeConfigSpec.BooleanValue ENFORCE_PEAK_FLOOR;
    public static final ForgeConfigSpec.DoubleValue PEAK_FLOOR_MULTIPLIER;
    /**
     * Written with digit separators, this is 10^18, below Long.MAX_VALUE of about 9.2 × 10^18, so
     * it fits in a long with headroom; being private, only this class can use it.
     */
    private static final long MAX_REQUIREMENT = 1_000_000_000_000_000L;

}
