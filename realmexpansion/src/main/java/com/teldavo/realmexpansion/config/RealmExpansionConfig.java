/*
 * Holds the mod's Forge config handles for a realm-expansion feature: per-grade tunables, demonic
 * corrosion, NPC behaviour, mortal-tier rewards and peak-route settings. Per-grade settings are
 * grouped into GradeValues objects stored in GRADE_VALUES, whose indexes line up with GRADE_WORDS
 * and the two default arrays. Per-realm NPC settings sit in maps keyed by the Realm enum, and dao
 * toggles sit in a string-keyed map. Every field is a ForgeConfigSpec value handle rather than a
 * plain number, so callers read the current value through get() each time.
 */
/*
 * Builds the one Forge configuration spec for the realm-layer expansion. A single static
 * initializer walks the shared BUILDER through nested tables in a fixed order: autoScaling,
 * values, peakRoute, the HUD and body tables, spiritual water, water grades, demonic liquid, wild
 * cultivators, Mortal rewards and the per-realm layer tables. Every returned handle is kept in a
 * public static field. Other config classes then add their own tables to the same builder, and
 * build() freezes the result into SPEC. Each comment(...) labels only the next push or define, and
 * every push needs its matching pop, so the order of statements is the layout of the TOML file.
 */
/*
 * Declares the mod's Forge config spec on one shared builder and gives guarded reads and writes of
 * its values. Section helpers push a path on BUILDER, define cost or reward entries with generated
 * comment text, then pop back, so every push must be closed before the next section starts. The
 * cost entries are collected into REALM_VALUES, SUB_STAGE_VALUES and LAYER_VALUES as they are
 * defined. The getters wrap single values, some with bounds or fallbacks. The curve-preset methods
 * write the chosen preset, save it, then run a value sync and a resync of every record, in that
 * order.
 */
/*
 * Holds the Forge config handles for this expansion and serves their values in two ways.
 * publishWaterNumbers copies most values into static fields of WaterNumbers and GlowBars.Rules,
 * some of them clamped or computed by helper methods, and then calls the publish method of several
 * other config classes. Content reads those static fields, so they only change when
 * publishWaterNumbers runs again. The NPC, beast and essence accessors work differently: they read
 * their spec on every call. Each read goes through flag, number or decimal, with a literal value
 * passed alongside the spec.
 */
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
import com.teldavo.realmexpansion.content.GlowBars;
import com.teldavo.realmexpansion.content.GradeNumbers;
import com.teldavo.realmexpansion.content.RecordResync;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * All members are static, so the whole class acts as one shared settings holder and is never used
 * through instances.
 */
/**
 * Holds only static state. Every handle is created once, during class initialisation, and read
 * later through Forge's get(). Static initialisers run in textual order, and the static block
 * reads BUILDER and GENERIC_REALM_LAYERS. Their declarations, which carry their own initialisers,
 * must therefore stay above that block.
 */
/**
 * Realm Expansion's configuration: the spec it builds and live reads of its values.
 */
/**
 * Only static members are shown, so nothing here needs an instance; the handle fields are read by
 * the static methods below.
 */
/**
 * A static holder only; the private constructor keeps it from being created.
 */
public class RealmExpansionConfig {
    /**
     * The one builder every table of this spec goes through. It is public so that the other config
     * classes called near the end can add to it before SPEC is built. Its current push depth is
     * shared state: a helper that pushes without popping moves every later key into the wrong
     * table.
     */
    /**
     * Every define in this class goes through this one builder, so an entry's key path is whatever
     * push calls are open when it is defined; a missing pop would nest every later entry inside
     * the wrong section.
     */
    /**
     * Shared by every definition here; gradeValues pushes and pops sections on it, so keys defined
     * after it stay at the level they were meant for.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned once, as the very last step of the static block, so it covers every key defined
     * above it, including those the other config classes add through define(BUILDER).
     */
    public static final ForgeConfigSpec SPEC;

    // -------------------------------------------------------------------
    // Automatic math genius: one seed requirement drives the entire curve.
    // -------------------------------------------------------------------

    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_SCALING;
    /**
     * A LongValue because its range is given in long literals. It runs from 1 to 1,000,000,000
     * with a default of 500, under autoScaling.autoScalingSeedRequirement.
     */
    public static final ForgeConfigSpec.LongValue AUTO_SCALING_SEED_REQUIREMENT;
    /**
     * Layer-step multiplier, 1.0 to 3.0, default 1.12. It is the smallest of the three rates, so
     * it sets the slope within one Early, Middle or Late bucket.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_LAYER_STEP_RATE;
    /**
     * Sub-stage crossing multiplier, 1.0 to 5.0, default 1.45. Its range and default sit between
     * the layer rate and the realm rate.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_SUBSTAGE_STEP_RATE;
    /**
     * Realm-entry multiplier, 1.0 to 10.0, default 2.2. A Peak step costing 10,000 would make the
     * next realm's first layer 22,000.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_REALM_STEP_RATE;

    // -------------------------------------------------------------------
    // Generic per-realm layer config (Qi Refining, Foundation Establishment).
    // -------------------------------------------------------------------

    public static final ForgeConfigSpec.BooleanValue ENABLE_QI_REFINING_LAYERS;
    /**
     * Qi Refining's lifespan years per in-bucket layer, a double from 0.0 to 1000.0. Its default
     * comes from PresetRewards.Rules.SHIPPED_YEARS[1]. That is the same shipped table the curve
     * presets scale, with Mortal at index 0 and Qi Refining at 1.
     */
    public static final ForgeConfigSpec.DoubleValue QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS;
    /**
     * Zhenyuan points per Qi Refining layer, an int from 0 to 1000, defaulting to
     * SHIPPED_ZHENYUAN[1]. Drawing the default from the shipped table keeps a fresh file equal to
     * the Brutal x1.00 figures its text describes.
     */
    public static final ForgeConfigSpec.IntValue QI_REFINING_LAYER_ZHENYUAN_REWARD;
    /**
     * Points added to every attribute per Qi Refining layer, 0 to 100,000. The default is
     * SHIPPED_ATTRIBUTE_GAIN[1], the same table and index convention as the two fields above.
     */
    public static final ForgeConfigSpec.IntValue QI_REFINING_LAYER_ATTRIBUTE_GAIN;

    /**
     * Not a key of its own. The static block assigns it the very ENABLE_LAYERS object, as it does
     * for Qi Refining, so reading it reads values.enableLayers.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FOUNDATION_BUILDING_LAYERS;
    /**
     * Foundation Establishment's lifespan years per in-bucket layer, 0.0 to 1000.0, defaulting to
     * SHIPPED_YEARS[2], the next index after Qi Refining.
     */
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS;
    /**
     * Foundation Establishment's Zhenyuan per layer, 0 to 1000, defaulting to SHIPPED_ZHENYUAN[2].
     */
    public static final ForgeConfigSpec.IntValue FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD;
    /**
     * Foundation Establishment's all-attribute gain per layer, 0 to 100,000, defaulting to
     * SHIPPED_ATTRIBUTE_GAIN[2].
     */
    public static final ForgeConfigSpec.IntValue FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN;

    // -------------------------------------------------------------------
    // Per-realm layer config for every realm above Foundation Establishment.
    // -------------------------------------------------------------------

    public static final Map<Realm, RealmLayerSettings> GENERIC_REALM_LAYERS = new EnumMap<>(Realm.class);

    /**
     * Copied from the RealmLayerSettings that defineRealmLayers returns for Golden Core. That same
     * object is stored in GENERIC_REALM_LAYERS, so this field and
     * GENERIC_REALM_LAYERS.get(Realm.GOLDEN_CORE).enable are one handle.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_GOLDEN_CORE_LAYERS;
    /**
     * Golden Core's lifespanBonusYears, taken from the same settings object as the switch above,
     * so both routes read the same value.
     */
    public static final ForgeConfigSpec.DoubleValue GOLDEN_CORE_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Nascent Soul's pair follows the Golden Core pattern. Both fields are set from the object
     * defineRealmLayers returns for the nascentSoul key.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_NASCENT_SOUL_LAYERS;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Soul Formation's pair, set from the soulFormation settings object, which is also put into
     * GENERIC_REALM_LAYERS.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_SOUL_FORMATION_LAYERS;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Void Refining's pair, set from the voidRefining settings object.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_VOID_REFINING_LAYERS;
    public static final ForgeConfigSpec.DoubleValue VOID_REFINING_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Body Integration's pair, set from the bodyIntegration settings object.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_BODY_INTEGRATION_LAYERS;
    public static final ForgeConfigSpec.DoubleValue BODY_INTEGRATION_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Mahayana's pair, set from the mahayana settings object; its two name arguments are the same
     * word.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_MAHAYANA_LAYERS;
    public static final ForgeConfigSpec.DoubleValue MAHAYANA_LAYER_LIFESPAN_BONUS_YEARS;

    /**
     * Tribulation Transcendence's pair, the last realm given a generic layer table and the last
     * entry put into GENERIC_REALM_LAYERS.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_TRIBULATION_TRANSCENDENCE_LAYERS;
    public static final ForgeConfigSpec.DoubleValue TRIBULATION_TRANSCENDENCE_LAYER_LIFESPAN_BONUS_YEARS;

    /** How a wider tier's number is divided among the tiers under it: evenly, or along the curve. */
    public static final ForgeConfigSpec.BooleanValue SPLIT_EVENLY;

    /** Whether to split realms into layers at all. Off reverts the world to Early/Middle/Late/Peak exactly. */
    /** The master switch. */
    public static final ForgeConfigSpec.BooleanValue ENABLE_LAYERS;

    /**
     * A string under values.curvePreset, limited by defineInList to CurvePreset.names(). It starts
     * at NONE's display text. When Forge loads the file, it replaces a value not in the list with
     * that default.
     */
    public static final ForgeConfigSpec.ConfigValue<String> CURVE_PRESET;

    /** The Nine Heavens curve; always the opposite of {@link #USE_GAME_NUMBERS}. */
    public static final ForgeConfigSpec.BooleanValue NINE_HEAVENS_PRESET;

    /** Read requirements from the base mod's own numbers instead of the realm pages. */
    public static final ForgeConfigSpec.BooleanValue USE_GAME_NUMBERS;

    /**
     * Switch for the replacement health bar, under healthBar.enableHealthBar, default on.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEALTH_BAR;

    /**
     * Jump handles, all under the jump table. At their defaults, Mortal runs from 1.25 to 5.5
     * blocks and Qi Refining tops out at 5.5 + 1.5 = 7.0. Foundation Establishment reaches 8.5 and
     * Golden Core 10.0, where highest caps every realm above.
     */
    public static final ForgeConfigSpec.BooleanValue JUMP_GROWS;
    /**
     * Range 1.25 to 64.0. The floor equals the ordinary 1.25-block jump of Mortal's first layer,
     * so Mortal's top can never sit below its bottom.
     */
    public static final ForgeConfigSpec.DoubleValue JUMP_MORTAL_TOP;
    /**
     * 0.0 is allowed, which leaves every realm above Mortal at mortalTop.
     */
    public static final ForgeConfigSpec.DoubleValue JUMP_PER_REALM;
    /**
     * 1.25 to 128.0 blocks. A value below mortalTop caps Mortal's own upper layers as well.
     */
    public static final ForgeConfigSpec.DoubleValue JUMP_HIGHEST;
    /**
     * On by default. Per its text, the extra height a cultivator's jump adds is taken off a fall,
     * so a jump in place does no harm.
     */
    public static final ForgeConfigSpec.BooleanValue JUMP_SOFT_LANDING;

    /**
     * Breath handles under the breath table. Mortal's first layer keeps the ordinary fifteen
     * seconds, 300 ticks.
     */
    public static final ForgeConfigSpec.BooleanValue BREATH_GROWS;
    /**
     * At the default 2.0, Mortal gets 15 s, Qi Refining 30, Foundation Establishment 60, Golden
     * Core 120, Nascent Soul 240, Soul Formation 480 and Void Refining 960. Body Integration's
     * 1920 is held at the 1500-second default cap.
     */
    public static final ForgeConfigSpec.DoubleValue BREATH_PER_REALM;
    /**
     * The upper bound of 1638 comes from 1638 s x 20 ticks = 32,760 ticks, just under 32,767, the
     * largest short, which is the type the game saves air in. The lower bound of 15 is the
     * ordinary breath.
     */
    public static final ForgeConfigSpec.IntValue BREATH_MOST_SECONDS;

    /**
     * Master switch for cultivation beads, under cultivationBeads.enabled, default on.
     */
    public static final ForgeConfigSpec.BooleanValue BEADS_ON;

    /** The grade names, low to high. */
    public static final String[] GRADE_WORDS =
            {"inferior", "low", "mid", "high", "top", "supreme", "immortal"};

    /** Default catalyst cost per grade. */
    /**
     * Indexed by grade, and its length, not the setting array's, fixes how many costs
     * catalystCosts returns.
     */
    public static final int[] CATALYST_COST_DEFAULT = {
            1, 1, 1, 2, 5, 10, 20
    };


    /** Default essence odds per grade. */
    public static final int[] ESSENCE_ODDS_DEFAULT = {
            800, 640, 480, 320, 240, 160, 80
    };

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
    public static final ForgeConfigSpec.BooleanValue DEMONIC_TURNS_LAND;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_LAND_REJECTS_RIGHTEOUS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_GEAR_ONLY_FOR_EVIL;
    public static final ForgeConfigSpec.IntValue DEMONIC_GEAR_MORALITY_PER_SECOND;

    // NPC settings.
// ===== NPC progression =====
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
    // The Mortal Peak setting as read from the file when the value boxes are built.
    private static boolean mortalPeakBuilt;

    // ---- Mortal-tier rewards. ----
// ===== Mortal Realm layers and progression =====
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
// ===== The mortal realm's own peak =====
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
    /**
     * Keyed by route id in the order definePeakRouteDao is called; defining the same id twice
     * keeps only the later switch here.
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


    /**
     * One realm's layer settings.
     */
    public static final class RealmLayerSettings {
        /**
         * These are handles to live config entries, not copied numbers; enable is the shared
         * master switch rather than a per-realm entry, so toggling it affects every realm's layers
         * at once.
         */
        public final ForgeConfigSpec.BooleanValue enable;
        public final ForgeConfigSpec.DoubleValue lifespanBonusYears;
        public final ForgeConfigSpec.IntValue zhenyuanReward;
        public final ForgeConfigSpec.IntValue attributeGain;

        /**
         * The constructor is package-private, and in this class only defineRealmLayers builds one.
         */
        RealmLayerSettings(ForgeConfigSpec.BooleanValue enable, ForgeConfigSpec.DoubleValue lifespanBonusYears,
                           ForgeConfigSpec.IntValue zhenyuanReward, ForgeConfigSpec.IntValue attributeGain) {
            this.enable = enable;
            this.lifespanBonusYears = lifespanBonusYears;
            this.zhenyuanReward = zhenyuanReward;
            this.attributeGain = attributeGain;
        }
    }

    /**
     * Filled by defineRealmValues, one entry per realm it is called for. The inner sub-stage maps
     * hold only sub-stages with at least one layer, and each layer list holds layer n at index n -
     * 1.
     */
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

    public static final ForgeConfigSpec.BooleanValue REBIRTH_LANDING;
    public static final ForgeConfigSpec.IntValue BEADS_FIRST_REALM;
    public static final ForgeConfigSpec.IntValue BEADS_SHARE_PERCENT;
    public static final ForgeConfigSpec.IntValue BEADS_PER_MINUTE;
    public static final ForgeConfigSpec.LongValue HEALTH_BAR_ABOVE;
    public static final ForgeConfigSpec.BooleanValue HEALTH_BAR_SHOW_NUMBERS;
    public static final ForgeConfigSpec.IntValue HEALTH_BAR_WIDTH;
    public static final ForgeConfigSpec.BooleanValue HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION;
    public static final ForgeConfigSpec.BooleanValue HUD_ALWAYS_SHOWN;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ForgeConfigSpec.IntValue HUD_SCALE;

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
    public static final ForgeConfigSpec.BooleanValue WATER_CREATIVE_FULL_SHARE;
    public static final ForgeConfigSpec.BooleanValue WATER_FLIGHT_HINTS;
    public static final ForgeConfigSpec.IntValue WATER_VESSEL_EFFECTS;
    public static final ForgeConfigSpec.BooleanValue WATER_CULTIVATORS_COVET;
    public static final ForgeConfigSpec.IntValue WATER_SNATCH_CHANCE;
    public static final ForgeConfigSpec.BooleanValue WATER_DROP_ON_DEATH;
    public static final ForgeConfigSpec.BooleanValue WATER_STEEP_BUILDING_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue WATER_STEEP_BUILDING_SHAPES;
    public static final ForgeConfigSpec.ConfigValue<String> WATER_STONE_THROWERS;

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

    /** The layer count every realm with a Peak is built with: three, three and three, then the four Peak steps. */
    public static final LayerPreset LOCKED_PRESET = LayerPreset.STANDARD_13;

    /** Mortal without its Peak: Early, Middle and Late with three apiece. */
    public static final int MORTAL_LAYERS = 9;

    public static final class Choice {
        /** null where there is no toggle. */
        public final ForgeConfigSpec.BooleanValue useDefault;
        public final ForgeConfigSpec.LongValue value;

        Choice(ForgeConfigSpec.BooleanValue useDefault, ForgeConfigSpec.LongValue value) {
            this.useDefault = useDefault;
            this.value = value;
        }

        /** The number, never below 1; 1 when it cannot be read. */
        public long number() {
            try {
                return Math.max(1L, value.get());
            } catch (Throwable notReadable) {
                return 1L;
            }
        }

        /**
         * Write a number, clamped into the allowed range. Returns whether anything actually
         * changed.
         */
        public boolean write(long now) {
            try {
                long clamped = Math.max(1L, Math.min(now, MAX_REQUIREMENT));
                if (value.get() == clamped) return false;
                value.set(clamped);
                return true;
            } catch (Throwable notWritable) {
                return false;
            }
        }

        /** Write the number to the file, not just the live value. */
        public void persist() {
            try { value.save(); } catch (Throwable ignored) {}
        }

        /**
         * The typed number, or null while its toggle is on default, when it is not above
         * zero, or when it cannot be read.
         */
        public Long chosen() {
            try {
                if (useDefault != null && useDefault.get()) return null;
                long typed = value.get();
                return typed > 0 ? typed : null;
            } catch (Throwable notReadable) {
                return null;
            }
        }
    }

    public static final CurvePreset DEFAULT_CURVE = CurvePreset.NINE_HEAVENS;

    /** One layer's cost under the default curve, used as the suggested value in the file. */
    private static long suggestedLayer(Realm realm, SubStage subStage, int layerInStage) {
        int layersInRealm = layerCountFor(realm);
        boolean peak = hasPeak(realm);
        int globalLayer = MonotonicLayerCalculator.getGlobalLayerIndex(subStage, layerInStage, layersInRealm, peak);
        return Math.max(1L, DEFAULT_CURVE.layerCost(realm, globalLayer, layersInRealm, peak));
    }

    private static long suggestedSubStage(Realm realm, SubStage subStage) {
        int layerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, layerCountFor(realm), hasPeak(realm));
        if (layerCount < 1) return 0L;
        long total = 0L;
        for (int i = 1; i <= layerCount; i++) total += suggestedLayer(realm, subStage, i);
        return Math.max(1L, total);
    }

    private static long suggestedRealm(Realm realm) {
        long total = 0L;
        for (SubStage subStage : SubStage.values()) total += suggestedSubStage(realm, subStage);
        return Math.max(1L, total);
    }

    /**
     * Is there a Peak in this realm? Every realm above Mortal has one; Mortal has one only
     * if mortalPeak was on when the game started.
     */
    public static boolean hasPeak(Realm realm) {
        return realm != Realm.MORTAL || mortalPeakBuilt;
    }

    /**
     * What Mortal's mortalPeak setting says in the file on disk. Read from the file itself
     * because the layer boxes are built before the spec's values are loaded.
     */
    public static boolean mortalPeakOnDisk() {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
            Boolean disk = TomlPeek.flag(path, "values.mortalPeak");
            return disk != null && disk;
        } catch (Throwable unreadable) {
            return false;
        }
    }

    /** A startup-only boolean's value on disk -- the asked side of a "takes effect on restart". */
    public static boolean startupFlagOnDisk(String key, boolean runningValue) {
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
            Boolean disk = TomlPeek.flag(path, key);
            return disk == null ? runningValue : disk;
        } catch (Throwable unreadable) {
            return runningValue;
        }
    }

    public static int layerCountFor(Realm realm) {
        return hasPeak(realm) ? LOCKED_PRESET.layerCount() : MORTAL_LAYERS;
    }

    static {
        // Opens the autoScaling table; these lines become its header in the TOML. The 117 in it is
        // nine layered realms, Qi Refining to Tribulation Transcendence, at thirteen layers each.
        BUILDER.comment(
                "\"Automatic math genius\" mode: instead of setting values by hand under",
                "[values], set ONE seed number here and this mod computes the entire",
                "117-breakthrough curve - every layer, every sub-stage, every realm from Qi",
                "Refining through Tribulation Transcendence, thirteen layers apiece - by",
                "scaling up from it.",
                "",
                "This changes what counts as \"the default\" everywhere in [values]: a tier",
                "whose useDefault toggle is on takes its number from this curve rather than",
                "from the base mod. A tier whose toggle is OFF still uses the number you",
                "typed, and still wins - so you can hand-tune individual exceptions on top",
                "of the auto-scaled curve, and the dividing under [values] follows this",
                "curve's proportions rather than the base mod's.",
                "",
                "Disabled by default: nothing changes for you unless you turn this on.")
                .push("autoScaling");
        // Off by default, so the seed and the three rates below sit in the file unused until a
        // player turns this on.
        ENABLE_AUTO_SCALING = BUILDER
                .comment("Turn on the automatic scaling curve described above.")
                .define("enableAutoScaling", false);
        // Every argument is a long literal so the long overload of defineInRange is chosen and a
        // LongValue comes back. Int literals would pick the int overload and return an IntValue,
        // which does not fit the field's type.
        AUTO_SCALING_SEED_REQUIREMENT = BUILDER
                .comment(
                        "The ONE number everything else scales from: the exact Qi requirement for",
                        "Qi Refining's very first layer (layer 1 -> 2). Every other breakthrough in",
                        "every layered realm is generated from this by repeatedly multiplying by",
                        "one of the three rates below - nothing else is ever set directly.")
                .defineInRange("autoScalingSeedRequirement", 500L, 1L, 1_000_000_000L);
        // Worked by the rule its text states: with the 500 seed, layer 2 -> 3 costs 500 x 1.12 =
        // 560. A rate of 1.0, the floor, makes a layer step cost exactly what the one before it
        // did, never less.
        AUTO_SCALING_LAYER_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for an ordinary LAYER breakthrough - advancing within",
                        "the same Early/Middle/Late bucket (e.g. layer 2 -> 3). This is the smallest",
                        "of the three rates and fires the most often. 1.12 means each such layer",
                        "needs 12% more Qi than the one before it.",
                        "",
                        "Kept below the sub-stage and realm rates automatically (see this mod's",
                        "AutoScalingCalculator) even if you set it higher by mistake, so the curve",
                        "can never accidentally end up backwards.")
                .defineInRange("autoScalingLayerStepRate", 1.12, 1.0, 3.0);
        // Continuing the same example: the Early-to-Middle crossing, layer 3 -> 4, would cost 560
        // x 1.45 = 812. The 5.0 ceiling is above the layer rate's 3.0 and below the realm rate's
        // 10.0.
        AUTO_SCALING_SUBSTAGE_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for a SUB-STAGE breakthrough - crossing Early ->",
                        "Middle, Middle -> Late, or Late -> Peak, while staying in the same realm.",
                        "Meant to sit between the layer rate and the realm rate. 1.45 means that",
                        "crossing needs 45% more Qi than the layer right before it.")
                .defineInRange("autoScalingSubStageStepRate", 1.45, 1.0, 5.0);
        // 2.2 - 1 = 1.2, the 120% rise its text quotes. At the three defaults a realm jump
        // outweighs a sub-stage crossing, which outweighs a layer step.
        AUTO_SCALING_REALM_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for a full REALM breakthrough - clearing one realm's",
                        "Peak and entering the next realm's layer 1 (e.g. Qi Refining Peak ->",
                        "Foundation Establishment layer 1). The biggest jump of the three, by",
                        "design - a whole new realm should demand noticeably more than one more",
                        "sub-stage would. 2.2 means that jump needs 120% more Qi than the Peak",
                        "layer you just cleared.")
                .defineInRange("autoScalingRealmStepRate", 2.2, 1.0, 10.0);
        // Closes autoScaling. Without this pop the values table would nest inside it and every key
        // path below would change.
        BUILDER.pop();

        // Opens the values table. It holds the global switches defined next and, through
        // defineRealmValues, one page per realm, and it closes at the pop after Tribulation
        // Transcendence. Worked from its text: 15000 on Golden Core divides over four sub-stages,
        // and each share divides over its own layers, 3 + 3 + 3 + 4 = 13.
        BUILDER.comment(
                "THE VALUES: exactly what every breakthrough in the game costs.",
                "",
                "Three tiers, and all of them work the same way - a useDefault toggle, and",
                "a number on the line under it. Leave the toggle ON and that tier is left",
                "alone: the game's own figure is used and nothing changes. Turn the toggle",
                "OFF and the number under it takes over. There is no word to type anywhere",
                "and nothing is a magic value.",
                "",
                "The tiers, widest to narrowest:",
                "  [values.<realm>]              useDefault / value - the WHOLE realm",
                "  [values.<realm>.<subStage>]   useDefault / value - one sub-stage",
                "  [values.<realm>.<subStage>]   layerNUseDefault / layerNValue - one layer",
                "",
                "THEY STAY IN SYNC. A number set at a wider tier is divided among the tiers",
                "under it, and the parts always add back up to exactly what you set. Put",
                "15000 on Golden Core and its four sub-stages divide that 15000 between",
                "them; each sub-stage's share is then divided among that sub-stage's own",
                "layers. Early, Middle and Late have three layers each here and Peak has",
                "four - its steps, layers 10 to 13 of the realm's thirteen - so Peak's",
                "share is what the four steps cost together, each a little dearer than",
                "the one before.",
                "",
                "ONE THING SITS ABOVE THE DIVISION: the Peak floor. Peak is the route",
                "that skips the breakthrough materials, so its four steps together are",
                "held at a multiple of the whole Late stage (see enforcePeakFloor below).",
                "When that floor lifts Peak above its share, climbing a realm ALL THE WAY",
                "THROUGH PEAK costs more than the realm total you set. The ordinary route",
                "- up to the ninth layer, then break through with materials - still costs",
                "exactly its share of it. That is the trade the floor exists to make, not",
                "the division going wrong.",
                "",
                "A NARROWER TIER WINS where it is set. Turn one sub-stage's toggle off and",
                "that sub-stage uses its own number; the realm's other three sub-stages go",
                "on dividing the realm total between them, so the realm no longer adds up",
                "to the number you typed on it. That is the setting doing as it was told,",
                "but it is the kind of thing that reads as a bug, so: it is not one.",
                "",
                "The numbers already in this file are suggestions, not the game's real",
                "figures - they are this mod's own escalating ladder, and they are already",
                "in sync with each other (every realm total is exactly the sum of its four",
                "sub-stages, every sub-stage exactly the sum of its layers), so you can see",
                "the arithmetic working before you change anything. To find out what YOUR",
                "install really charges, leave a layer on default and read latest.log.")
                .push("values");

        // values.splitEvenly, default false. An even split worked through: 10000 over three parts
        // is 3333 and 3333, and the leftover 1 goes on the last part, 3334, so the parts add back
        // up to 10000.
        SPLIT_EVENLY = BUILDER
                .comment(
                        "How a wider tier's number is divided among the tiers under it.",
                        "",
                        "FALSE (the default) keeps the shape of the curve: the parts come out in",
                        "the same proportions the game already uses, so later layers still cost",
                        "more than earlier ones. 15000 across a realm's four sub-stages comes out",
                        "uneven, and still adds up to 15000.",
                        "",
                        "TRUE divides into equal parts instead: 15000 across four sub-stages is",
                        "3750 each, and each of those across three layers is 1250 each. Easy to",
                        "read and to predict, at the cost of a flat progression - the last layer",
                        "of a realm then costs exactly what its first one did.",
                        "",
                        "Either way the parts add up to exactly the number you set; any remainder",
                        "from the division goes onto the last part, so nothing is lost or gained.")
                .define("splitEvenly", false);

        // values.enableLayers, default true. The Qi Refining and Foundation Establishment switches
        // are later set to this same object, so one switch governs them. The 126 in its text is
        // nine layered realms at 13 each, 117, plus Mortal's nine.
        ENABLE_LAYERS = BUILDER
                .comment(
                        "Split every realm into layers.",
                        "",
                        "ON (the default) - each realm's Early, Middle and Late become three",
                        "layers apiece and its Peak four steps, layers 10 to 13 - thirteen to a",
                        "realm, the cultivation mod's own count - and Mortal becomes nine. A",
                        "hundred and twenty-six breakthroughs from a dirt hut to the heavens",
                        "instead of about thirty.",
                        "",
                        "OFF - every realm goes back to the base mod's Early / Middle / Late /",
                        "Peak exactly, as if this mod were not installed. Everything in this",
                        "file stops applying.",
                        "",
                        "One switch for all of them on purpose. Layers on some realms and not",
                        "others is not a world anybody sets out to build - it is what you get",
                        "by forgetting a checkbox, and it reads as the mod being broken.")
                .define("enableLayers", true);

        // A string choice among CurvePreset.names(), starting at NONE's display text. The reward
        // factors in its text, worked on a shipped figure of 10: Gentle x0.20 gives 2, Brutal
        // gives 10 unchanged, Nine Heavens x2.00 gives 20 and Marathon Plus x5.00 gives 50.
        CURVE_PRESET = BUILDER
                .comment(
                        "A WHOLE DIFFICULTY CURVE, PICKED FROM A LIST.",
                        "",
                        "This page holds about two hundred numbers. That is the right amount of",
                        "control and the wrong amount of typing. Pick a preset and every layer of",
                        "every realm is filled in from one coherent curve; edit whatever you like",
                        "afterwards and your edits stand.",
                        "",
                        "They are nowhere near each other, on purpose. A preset list whose",
                        "entries differ by a third is a list of one preset, because nobody can feel",
                        "the difference. Of the eight rate-built curves, each is at least three",
                        "times the one below it at Qi Refining and nearly nine times across the",
                        "whole climb, and end to end the spread is about four hundred million fold.",
                        "Listed gentlest first, by what the whole climb costs:",
                        "",
                        "  Gentle          the realms as flavour - the whole ladder in an evening",
                        "  Gentle Plus     the same shape, a long weekend",
                        "  Standard        a realm is a project; a layer is an evening",
                        "  Standard Plus   Standard with nine times the weight",
                        "  Brutal          cultivation as the whole game; the Peak route stops",
                        "                  being optional",
                        "  Brutal Plus     for a server expecting to run for months",
                        "  Nine Heavens    THE DEFAULT. Priced in nines - 9,999 for Mortal, then",
                        "                  ten times per realm to 9,999,999,999,999 at the top.",
                        "                  This is what a fresh install already contains, so",
                        "                  picking it here puts the page back where it started.",
                        "  Marathon        the upper realms become a group project",
                        "  Marathon Plus   the ceiling - as far as the numbers go",
                        "",
                        "\"None\" changes nothing and is what this sits at once a preset has been",
                        "applied - the name stays so you can see where the page started.",
                        "",
                        "A CURVE ALSO SETS WHAT A BREAKTHROUGH PAYS. Applying one writes every",
                        "layer reward - Zhenyuan, attributes and years, Mortal's included - from",
                        "the shipped figures times its reward factor: Gentle x0.20, Gentle Plus",
                        "x0.40, Standard x0.60, Standard Plus x0.80, Brutal x1.00 (the shipped",
                        "figures exactly), Brutal Plus x1.50, Nine Heavens x2.00, Marathon x3.00,",
                        "Marathon Plus x5.00. A figure of ten or more ends in a zero, and nothing",
                        "above zero is cut to nothing. A world that applied a curve before this",
                        "keeps the rewards it has until a curve is applied again.",
                        "",
                        "APPLYING ONE OVERWRITES EVERY VALUE IN THIS SECTION. That is what it is",
                        "for. It also turns useGameNumbers off, because picking a curve is asking",
                        "for that curve to be the one in force.")
                .defineInList("curvePreset", CurvePreset.NONE.display, CurvePreset.names());

        // values.nineHeavensPreset, default true. useGameNumbers below defaults to false, so a
        // fresh file starts with the two opposite. The top figure, 9,999,999,999,999, is past the
        // int range, so any total from this curve has to be held in a long.
        NINE_HEAVENS_PRESET = BUILDER
                .comment(
                        "THE NINE HEAVENS PRESET - the long road, and what this mod ships with.",
                        "",
                        "ON (the default) - cultivation is priced in nines, and it is long:",
                        "",
                        "    Mortal                          9,999",
                        "    Qi Refining                    99,999",
                        "    Foundation Establishment      999,999",
                        "    Golden Core                 9,999,999",
                        "    Nascent Soul               99,999,999",
                        "    Soul Formation            999,999,999",
                        "    Void Refining           9,999,999,999",
                        "    Body Integration       99,999,999,999",
                        "    Mahayana              999,999,999,999",
                        "    Tribulation Transcendence",
                        "                        9,999,999,999,999",
                        "",
                        "Every realm ten times the one below it, across a hundred and twenty-six",
                        "breakthroughs. This is a long game on purpose - it is the climb the",
                        "layers exist for.",
                        "",
                        "OFF - the ORIGINAL MOD's own numbers instead, scaled by your physique",
                        "exactly as they always were. The realms are still split into thirteen",
                        "layers; those layers just divide Teldavo Cultivation World's own total",
                        "rather than this curve.",
                        "",
                        "THIS AND useGameNumbers BELOW ARE ONE CHOICE WITH TWO NAMES. They are",
                        "always opposites: turn this off and the original mod's numbers come",
                        "back; turn useGameNumbers off and this comes back. Set both the same way",
                        "by hand and the file is corrected within a quarter of a second - Nine",
                        "Heavens wins a tie, because it is what the mod ships as.",
                        "",
                        "TURNING THIS ON REWRITES EVERY VALUE IN THIS SECTION. That is what it",
                        "is for. Hand-edits you made are overwritten by the curve, which is the",
                        "whole point of a preset switch; turning it off again leaves the numbers",
                        "where they are and simply stops reading them.")
                .define("nineHeavensPreset", true);

        // values.useGameNumbers, default false. Forge checks each key on its own and has no rule
        // tying two keys together, so a hand edit can leave this and nineHeavensPreset the same.
        // Its text says such a tie is settled in Nine Heavens' favour.
        USE_GAME_NUMBERS = BUILDER
                .comment(
                        "Where every realm's requirements come from.",
                        "",
                        "FALSE (the default) - use the numbers on the realm pages. Out of the",
                        "box those are the NINE HEAVENS curve: 9,999 for the whole of Mortal,",
                        "ten times that for Qi Refining, and ten times again for every realm",
                        "after it, up to 9,999,999,999,999 at Tribulation Transcendence. Type a",
                        "realm's total and the sub-stages and layers under it divide themselves",
                        "to match, about a quarter of a second later.",
                        "",
                        "TRUE - use TELDAVO CULTIVATION WORLD'S OWN numbers instead, scaled",
                        "by your physique exactly as they always were. The realms are still",
                        "split into thirteen layers; those layers just divide the base mod's",
                        "own total rather than one of yours. Every number on every realm page",
                        "is then ignored, and kept up to date for reference.",
                        "",
                        "WHY THIS DEFAULTS TO FALSE. The point of this mod is the curve. It",
                        "used to ship pointed at the base mod's numbers, which meant the",
                        "hundred-odd breakthroughs it adds were as many smaller slices of exactly",
                        "the old difficulty - and the curve a player installed it for sat in the",
                        "file doing nothing until they found this switch. The layers are the",
                        "shape; the curve is the point.",
                        "",
                        "Set this to TRUE for the old behaviour, and nothing else needs",
                        "changing - every figure on every realm page is left where it is and",
                        "simply stops being read.",
                        "",
                        "One switch for every realm, for the same reason the layers switch is:",
                        "a world where Golden Core uses your numbers and Nascent Soul uses the",
                        "base mod's is not a world anybody sets out to build.")
                .define("useGameNumbers", false);

        // Stored in KEEP_ASCENDING under the key stopLayersGettingCheaper, default false; the
        // field name and the key differ. Worked from its text: layers typed as 5000, 300 and 200
        // come out as 5000, 5000 and 5000 when on, and stay as typed when off.
        KEEP_ASCENDING = BUILDER
                .comment("STOP LAYERS GETTING CHEAPER - never let a layer cost less than the",
                        "layer before it.",
                        "",
                        "A worked example, because \"ascending\" on its own says nothing:",
                        "",
                        "  You set Qi Refining layer 1 to 5000 and layer 2 to 300.",
                        "",
                        "  OFF (the default): layer 1 costs 5000, layer 2 costs 300. Your",
                        "  numbers are left exactly where you put them. A player who reaches",
                        "  layer 2 clears it almost at once, because that is what you typed.",
                        "",
                        "  ON: layer 1 costs 5000 and layer 2 is lifted to 5000 as well - not",
                        "  the 300 you typed, because 300 would have been a step DOWN. Layer 3",
                        "  is then held at 5000 too unless its own number is higher, and so on",
                        "  through Middle, Late and Peak. The ladder only ever climbs.",
                        "",
                        "It works across the WHOLE realm, not just inside one sub-stage: the",
                        "first layer of Middle is held above the last layer of Early.",
                        "",
                        "ON is for when you want a tidy curve without checking every rung by",
                        "hand. OFF is for when you are placing numbers deliberately and want",
                        "them left alone - including a dip, if a dip is what you meant.")
                .define("stopLayersGettingCheaper", false);

        // values.enforcePeakFloor, default true. peakFloorMultiplier below is consulted only while
        // this is on.
        ENFORCE_PEAK_FLOOR = BUILDER
                .comment(
                        "Hold Peak above the Late stage.",
                        "",
                        "Peak is the long way round: climb its four steps and a realm's",
                        "breakthrough no longer needs the materials gathered for it. That only",
                        "means something if Peak is genuinely harder than simply clearing the",
                        "ninth layer and breaking through the ordinary way, so by default the",
                        "four steps together are floored at a multiple of the whole Late stage.",
                        "",
                        "Turn this off and Peak is four more layers, free to come out cheaper",
                        "than the ninth - which makes the resource-free route the easy route too.")
                .define("enforcePeakFloor", true);

        // values.peakFloorMultiplier, 1.0 to 100.0, default 10.0. Worked: Late layers of 1000,
        // 1100 and 1200 sum to 3300, so Peak's four steps together must cost at least 33,000. A
        // Peak already summing to 40,000 keeps its own figure. At 1.0 the floor is the Late
        // stage's own sum.
        PEAK_FLOOR_MULTIPLIER = BUILDER
                .comment(
                        "How many times the whole Late stage Peak's four steps must cost",
                        "together, at least.",
                        "",
                        "TEN by default. Peak is the road that replaces a breakthrough's",
                        "materials, so it has to be the dearer road - otherwise cultivating to",
                        "Peak is simply quicker than looking for pills, and the materials stop",
                        "meaning anything. At ten, the whole Late stage over again ten times is",
                        "a serious commitment, and a player who can find the items will. Raise",
                        "it to make the resource-free route a longer one still; lower it toward",
                        "1.0 to make the four steps barely dearer than the three Late layers.",
                        "",
                        "What it multiplies is the WHOLE LATE STAGE: layers 7, 8 and 9 added",
                        "together. Not the ninth layer alone, which is what this used to be and",
                        "which made Peak about three more of the layer before it. The floor is",
                        "shared over the four steps in their own proportions, so they still rise.",
                        "",
                        "Only consulted while enforcePeakFloor is true. It is a floor, not a",
                        "setting: a Peak that already costs more than this keeps its own number.")
                .defineInRange("peakFloorMultiplier", 10.0, 1.0, 100.0);

        // values.mortalPeak, default false. Off, Mortal has 3 + 3 + 3 = 9 rungs and two crossings.
        // On, it has 13 rungs and three crossings, and Mortal's total spreads over 13 rungs, so
        // each of the first nine gets a smaller share.
        MORTAL_PEAK = BUILDER
                .comment(
                        "Whether Mortal has a Peak sub-stage. OFF by default.",
                        "",
                        "OFF - Mortal is NINE layers. Early, Middle and Late with three",
                        "apiece, and the top of Late is the top of Mortal. Clearing the ninth",
                        "makes you a cultivator.",
                        "",
                        "ON - Mortal is THIRTEEN layers, with a Peak of four steps on the end",
                        "like every realm above it, and the thirteenth is the one that leaves.",
                        "",
                        "WHY IT SHIPS OFF. A Peak earns its place by what it WAIVES: sitting",
                        "in it is how a cultivator buys time to go and find the materials the",
                        "next breakthrough asks for. A mortal has no foundation to lay and no",
                        "core to form, so a Mortal Peak waives nothing and is simply four",
                        "more rungs paying out nothing.",
                        "",
                        "WHY IT IS A SWITCH AT ALL. That reason is a fact about the base mod",
                        "rather than about cultivation. If a later version of Teldavo",
                        "Cultivation World gives a Mortal Peak something to be worth - a",
                        "stronger foundation carried into everything after it, say - turning",
                        "this on is the whole of the change.",
                        "",
                        "WHAT MOVES WITH IT. The sub-stage crossings go from two to three, and",
                        "the rung that leaves Mortal goes from the ninth to the thirteenth.",
                        "Mortal's total is divided over thirteen rungs instead of nine, so each",
                        "of the first nine is cheaper - and the four on the end are a Peak like",
                        "any other: while enforcePeakFloor is on they cost at least the whole",
                        "Late stage times peakFloorMultiplier together, which makes the climb",
                        "out of Mortal longer.",
                        "",
                        "TAKES EFFECT ON RESTART. The Peak's rungs are boxes in this file, and",
                        "the boxes are built once when the game starts. Flip this, then",
                        "restart, and Mortal's page has thirteen layers instead of nine.")
                .define("mortalPeak", false);

        // Read once, before any realm page is defined, so every page in this run sees the same
        // answer. It comes from mortalPeakOnDisk() rather than MORTAL_PEAK.get(), because a Forge
        // config value cannot be read until the built spec has been loaded, and inside this block
        // it has not been.
        mortalPeakBuilt = mortalPeakOnDisk();

        // Ten realm pages in ladder order, Mortal first; the order of these calls is the order the
        // pages appear under values. All of them run after mortalPeakBuilt is set and before the
        // pop that closes values.
        defineRealmValues(Realm.MORTAL, "mortal", "Mortal");
        defineRealmValues(Realm.QI_REFINING, "qiRefining", "Qi Refining");
        // The enum constant for Foundation Establishment is FOUNDATION_BUILDING and its
        // lower-camel name is foundationBuilding, as elsewhere in this class. Only the spaced
        // display name uses Establishment.
        defineRealmValues(Realm.FOUNDATION_BUILDING, "foundationBuilding", "Foundation Establishment");
        defineRealmValues(Realm.GOLDEN_CORE, "goldenCore", "Golden Core");
        defineRealmValues(Realm.NASCENT_SOUL, "nascentSoul", "Nascent Soul");
        defineRealmValues(Realm.SOUL_FORMATION, "soulFormation", "Soul Formation");
        defineRealmValues(Realm.VOID_REFINING, "voidRefining", "Void Refining");
        defineRealmValues(Realm.BODY_INTEGRATION, "bodyIntegration", "Body Integration");
        defineRealmValues(Realm.MAHAYANA, "mahayana", "Mahayana");
        // The last and costliest page: Tribulation Transcendence, which the Nine Heavens text
        // prices at 9,999,999,999,999.
        defineRealmValues(Realm.TRIBULATION_TRANSCENDENCE, "tribulationTranscendence", "Tribulation Transcendence");

        // Closes values. For this pop to land on values, each realm helper above must leave the
        // builder at the depth it found it.
        BUILDER.pop();

        // Opens peakRoute. Its four Peak steps, layers 10 to 13, pair off with the four
        // foundations named here: step 10 Human, 11 Blood, 12 Earth, and a full step 13 Heaven.
        BUILDER.comment(
                "THE PEAK ROUTE: climbing a realm's Peak instead of gathering the",
                "materials its breakthrough asks for.",
                "",
                "The base mod gates a foundation on items - zhuji pills, blood pills, dao",
                "fruit, a secret manual. That is a fair ask and a poor only-ask: a player",
                "who cannot find them is stuck behind a loot table rather than behind their",
                "own cultivation, and the answer to \"I have been Qi Refining Peak for three",
                "hours\" should not be \"keep opening chests\".",
                "",
                "So Peak is the second road. Its four steps - layers 10, 11, 12 and 13,",
                "the last of them Perfection - are four horizons: from any step you may",
                "break out of the realm, and the step you leave from decides what you",
                "carry. The foundations listed below open without their materials one a",
                "step - Human from the first, Blood from the second, Earth from the third -",
                "and Heaven only from a finished Perfection, which also gives every stat",
                "once and waives the materials every other realm's breakthrough asks for.",
                "",
                "Materials are never taken away: a player who HAS them is eligible exactly",
                "as they are now, whether or not they cleared Peak. This only ever adds a",
                "way in.")
                .push("peakRoute");

        // peakRoute.enablePeakFoundationRoute, default true. Per its text, off means materials are
        // the only way to a foundation, whatever the per-foundation switches below say.
        ENABLE_PEAK_FOUNDATION_ROUTE = BUILDER
                .comment(
                        "Let a cleared Peak stand in for the breakthrough materials.",
                        "",
                        "Off restores the base mod exactly: materials are the only way to a",
                        "foundation, and Peak is simply a long layer with nothing on the other",
                        "side of it.")
                .define("enablePeakFoundationRoute", true);

        // Stored as peakRoute.openTiersInSegments, not under the field's name. Worked: with four
        // tiers over the four steps, each step opens one, and step 13 counts only once its bar is
        // full.
        PEAK_ROUTE_SEGMENTS = BUILDER
                .comment(
                        "Open the tiers one Peak step at a time, rather than all at the end.",
                        "",
                        "With it on, each step of the Peak opens the next tier: the first step",
                        "(layer 10) Human, the second Blood, the third Earth - and the top one,",
                        "Heaven, only a finished Perfection (layer 13 with its bar full). The",
                        "requirement list shows each tier as satisfied from the step that opens",
                        "it, and a breakthrough taken from that step carries it.",
                        "",
                        "The steps are worked out from how many tiers there are rather than typed",
                        "in, so a tier added by a cultivation mod update spreads over the same",
                        "steps on its own.",
                        "",
                        "THIS DECIDES WHEN, NOT WHETHER. The switches below still decide which",
                        "tiers the route opens at all.",
                        "",
                        "Off: nothing until Perfection is finished, then everything the switches",
                        "allow. At a finished Perfection the two agree.")
                .define("openTiersInSegments", true);

        // Key breakThroughAnytime, default true. Only the full-bar test changes, and only at Peak.
        // A full bar on step 11 climbs to step 12; a half-full bar on step 11 leaves the realm
        // with what steps 10 and 11 open, Human and Blood.
        PEAK_BREAKTHROUGH_ANYTIME = BUILDER
                .comment(
                        "Let a character on any step of the Peak break out of the realm before",
                        "the bar is full.",
                        "",
                        "On a step below Perfection a full bar climbs to the next step, as every",
                        "layer is climbed; a bar not yet full breaks out of the realm with what",
                        "that step opens. On Perfection every breakthrough breaks out. A player in",
                        "the middle of a fight who needs the next realm to survive it can take",
                        "what they have earned.",
                        "",
                        "What the attempt gives is unchanged: the route opens its tiers by step",
                        "and the materials open theirs, and a character with neither is refused",
                        "by the cultivation mod exactly as before. Only the \"is the bar full\"",
                        "question is answered differently, and only at Peak. Every other layer",
                        "still needs a full bar.",
                        "",
                        "Off: the Peak's steps are climbed with a full bar, and only Perfection's",
                        "full bar breaks out.")
                .define("breakThroughAnytime", true);

        // Key leavingEarlyAsksTwice, default true. The second press must come within ten seconds
        // of the first, and a finished Perfection is never asked twice.
        PEAK_LEAVE_ASKS_TWICE = BUILDER
                .comment(
                        "Ask twice before a breakthrough leaves the realm from the Peak without a",
                        "finished Perfection.",
                        "",
                        "The press that climbs a Peak step with a full bar leaves the realm with a",
                        "bar not yet full - and a step just climbed has an empty bar. On, the",
                        "first such press is answered in chat with where you stand and what",
                        "leaving now gives up - the steps above, and Perfection's gift - and the",
                        "same press again within ten seconds leaves all the same. A finished",
                        "Perfection is never asked twice.",
                        "",
                        "Off: one press leaves, as before.")
                .define("leavingEarlyAsksTwice", true);

        // Key perfectionStatBonus, 0 to 100,000, default 100. It is paid once per realm, so two
        // different realms' Perfections at the default add 200 to each of the five stats, 1000 in
        // all.
        PERFECTION_STAT_BONUS = BUILDER
                .comment(
                        "What a finished Perfection gives when it breaks into the next realm: this",
                        "much to every one of the five stats, once for each realm - Constitution,",
                        "Physique, Agility, Spell Power and Qi Sea, the stat itself and not points",
                        "to spend.",
                        "",
                        "Perfection - layer 13, the Peak's last step - is the hardest step of every",
                        "realm, and breaking out of it with its bar full is worth more than leaving",
                        "early. Each realm's Perfection pays once, however often it is climbed again.",
                        "",
                        "0 turns the gift off.")
                .defineInRange("perfectionStatBonus", 100, 0, 100_000);

        // Key perfectionWaivesMaterials, default true. It covers the realms above the foundation
        // and golden core, whose tiers the route already opens step by step.
        PERFECTION_WAIVES_MATERIALS = BUILDER
                .comment(
                        "Let a finished Perfection break into the next realm without the materials",
                        "the breakthrough asks for - the Void Crystal, the Dharma Bone, the Dao",
                        "Trace, the Tribulation Stone, the Nascent Breakthrough Pill and the Heart",
                        "Inquiry Pill alike; nothing is taken from your pack.",
                        "",
                        "The foundation's and the golden core's tiers are the route's own and open",
                        "step by step on the way; this is the same gift for every realm above them.",
                        "Off: a finished Perfection asks for the materials as any breakthrough does.")
                .define("perfectionWaivesMaterials", true);

        // The first of four per-foundation switches, each passed a key, a display name, a default
        // and its own text. All four default to true, in the step order the section header gives.
        definePeakRouteDao("human", "Human", true,
                "The ordinary foundation. On by default - a route that opened the dearer",
                "foundations but not the plainest one would be a strange shape.");
        // Blood's switch, the second step's tier.
        definePeakRouteDao("blood", "Blood", true,
                "On by default. Normally gated behind blood pills, which is exactly the",
                "kind of item a player can be unlucky with for a very long time.");
        // Earth's switch, the third step's tier.
        definePeakRouteDao("earth", "Earth", true,
                "On by default. The deep foundation, normally a long gathering project -",
                "Peak is the other long project that reaches it.");
        // Heaven's switch. It is passed the same true default as the other three, but its text
        // ties it to a finished Perfection rather than to a step of its own.
        definePeakRouteDao("heaven", "Heaven", true,
                "On by default, and only ever at a finished Perfection - layer 13 with its",
                "bar full, the hardest step of the realm. Heaven is the best foundation",
                "there is, so it is the one tier the steps alone never open. Turn it off",
                "for a world where Heaven is meant to come from the materials alone.");

        // Closes peakRoute.
        BUILDER.pop();

        // Opens healthBar. Every key in it changes only what is drawn on the client, per its
        // header.
        BUILDER.comment(
                "THE HEALTH BAR: what to draw instead of a wall of hearts.",
                "",
                "Minecraft draws one heart per two health and starts a new row every ten",
                "hearts. That is fine at twenty health. At twenty thousand it is a wall of",
                "hearts climbing the screen, over the hotbar, over the chat, over most of",
                "what you were trying to look at - and cultivation is exactly what takes",
                "you there.",
                "",
                "So past a point the hearts are replaced by a single bar with the numbers",
                "on it. Nothing about your actual health changes - not the amount, not how",
                "it is worked out, not anything a server sees. Only what is drawn.",
                "",
                "This is the one part of this mod that is purely visual, and it is",
                "client-side: it affects your screen and nobody else's.")
            .push("healthBar");

        // healthBar.enableHealthBar, default true. Off keeps the game's own heart rows however
        // many there are.
        ENABLE_HEALTH_BAR = BUILDER.comment("Draw a bar instead of hearts once there are too many hearts.",
                "", "Off leaves Minecraft's own heart rows exactly as they are, however",
                "many rows that turns out to be.")
            .define("enableHealthBar", true);

        // Stored in HEALTH_BAR_ABOVE as a long from 1 to 1,000,000,000, compared with max health
        // in points, not hearts. 40 points is 20 hearts, two rows of ten. At the default of 1,
        // every max health above 1 gets the bar.
        HEALTH_BAR_ABOVE = BUILDER.comment(
                "Replace the hearts once MAX health is above this.",
                "",
                "In health points, not hearts - 40 is twenty hearts, which is two full",
                "rows and about where the rows start eating the screen. Below this",
                "number the ordinary hearts are drawn, so an early character's screen",
                "looks exactly like vanilla and nothing changes until it needs to.",
                "",
                "1 - THE DEFAULT - means from the very first heart, so a new world",
                "opens with a bar and never changes shape later. That is the point of",
                "it: a bar reading 20/20 is no worse than ten hearts, and a display",
                "that swaps itself out halfway through a save is a display you have to",
                "learn twice.",
                "",
                "Raise it to keep vanilla's hearts while there are few enough to count",
                "- 40 is twenty hearts, two full rows, about where they start eating",
                "the screen - and have the bar take over above that.")
            .defineInRange("replaceAboveMaxHealth", 1L, 1L, 1_000_000_000L);

        // healthBar.showNumbers, default true: current health out of maximum written on the bar.
        HEALTH_BAR_SHOW_NUMBERS = BUILDER.comment(
                "Write the numbers on the bar - current health out of maximum.",
                "", "The whole reason to want a bar at high health is to know the actual",
                "figure, which counting hearts cannot tell you. Off gives a plain bar",
                "with no text, for a cleaner screen.")
            .define("showNumbers", true);

        // healthBar.barWidth, 20 to 400 pixels, default 81. Ten hearts sit eight pixels apart and
        // are each nine wide: nine gaps of 8 plus one heart of 9 is 81.
        HEALTH_BAR_WIDTH = BUILDER.comment(
                "How wide the bar is, in pixels.",
                "", "81 by default, which is exactly the width of the ten hearts it",
                "replaces, so the bar sits in the space the hearts used to occupy and",
                "nothing else on the screen shifts.")
            .defineInRange("barWidth", 81, 20, 400);

        // healthBar.leaveToConfigExtension, default true. Its text says which bar draws is decided
        // once when the game starts, so a change is seen after a restart.
        HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION = BUILDER.comment(
                "With the Teldavo Config Extension installed, let its health bar be",
                "the one drawn and keep this one out of the way.",
                "",
                "Both mods replace the heart row, and two bars over one row is a",
                "layout nobody chose. The Config Extension's bar has the styles, the",
                "colours and the HUD editor, so it is the one that draws - decided once",
                "when the game starts. Without the Config Extension this setting does",
                "nothing: the bar here is the only one there is.",
                "",
                "OFF draws this mod's bar even beside the Config Extension, whose own",
                "bar then stands down from the hearts - one bar either way.")
            .define("leaveToConfigExtension", true);

        // Closes healthBar.
        BUILDER.pop();

        // Opens cultivationHud. Per its text, the HUD editor writes offsetX, offsetY and
        // scalePercent when it closes, and 0, 0 and 100 mean the base mod's own place and size.
        BUILDER.comment(
                "THE CULTIVATION HUD: the panel in the corner with your portrait, your realm",
                "and your two bars.",
                "",
                "The cultivation mod shows it only once a technique is equipped, so a new",
                "character starts the game with no HUD at all. Here it is there from the",
                "first moment.",
                "",
                "It can be moved and resized too: press the HUD editor's key (H, unless you",
                "have changed it under Controls), drag the HUD to move it and drag one of",
                "its corners to make it bigger or smaller. Reset, Reset All or a right-click",
                "on it puts it back where the cultivation mod draws it, at its own size. The",
                "editor writes the three figures below when it closes; they can be typed",
                "here as well, and 0, 0 and 100 are its own place.",
                "",
                "With the Teldavo Config Extension installed, the HUD has one place: while",
                "that mod's own HUD Position is in use it places the HUD and these figures",
                "go back to 0, 0 and 100; moving or resetting the HUD in this editor takes",
                "it back and switches that position off.",
                "",
                "Purely visual, and client-side: it changes your screen and nobody else's.")
            .push("cultivationHud");

        // cultivationHud.alwaysShown, default true. F1 still hides the HUD either way.
        HUD_ALWAYS_SHOWN = BUILDER.comment(
                "Show the cultivation HUD for every character, with a technique",
                "equipped or not.",
                "", "OFF leaves it to the cultivation mod: the HUD appears once a",
                "technique is equipped, while your soul is out of your body, or while",
                "a spirit shield or a set badge is showing. F1 hides it either way.")
            .define("alwaysShown", true);

        // cultivationHud.offsetX, -2000 to 2000 GUI-scaled pixels, default 0. It is measured from
        // whichever top corner the base mod is set to use, and negative moves left.
        HUD_OFFSET_X = BUILDER.comment(
                "How far the HUD sits to the right of its usual place, in the screen's",
                "own pixels at your GUI scale. Negative moves it left. 0 is where the",
                "cultivation mod puts it: the top left corner, or the top right if",
                "you chose that in its own settings - that choice still counts, and",
                "this moves the HUD from there.",
                "",
                "However far it is set, the whole HUD stays on the screen: a smaller",
                "window pushes it in from the edge, and the figure is kept.")
            .defineInRange("offsetX", 0, -2000, 2000);

        // cultivationHud.offsetY, same range. Positive moves down, and 0 is the top of the screen.
        HUD_OFFSET_Y = BUILDER.comment(
                "How far the HUD sits below its usual place, in the screen's own",
                "pixels at your GUI scale. Negative moves it up. 0 is where the",
                "cultivation mod puts it, at the top of the screen.",
                "",
                "However far it is set, the whole HUD stays on the screen: a smaller",
                "window pushes it in from the edge, and the figure is kept.")
            .defineInRange("offsetY", 0, -2000, 2000);

        // cultivationHud.scalePercent, 50 to 300, default 100; at 150 a HUD 100 pixels wide is
        // drawn 150 wide. The editor moves in tens, but a typed 137 is inside the range and is
        // accepted.
        HUD_SCALE = BUILDER.comment(
                "How big the HUD is drawn, in percent of its usual size: 100 is the",
                "cultivation mod's own size, 50 half of it, 300 three times. Typed",
                "here it grows from the HUD's top left corner; in the editor, from",
                "the corner across from the one you drag. The editor moves it in",
                "steps of 10.")
            .defineInRange("scalePercent", 100, 50, 300);

        // Closes cultivationHud.
        BUILDER.pop();

        // Opens jump. Per its header, the height is the game's own jump pushed harder, so Agility
        // and Jump Boost still add on top and the result is never lower than vanilla.
        BUILDER.comment(
                "JUMP: a cultivator jumps higher the further they have climbed.",
                "",
                "Mortal's first layer jumps as anyone does, a block and a quarter. Its last",
                "layer jumps mortalTop. Every realm above Mortal adds perRealm more across",
                "its layers, and nothing jumps past highest. The jump is the game's own,",
                "pushed harder: Agility and Jump Boost still count, and this never makes",
                "a jump lower.")
            .push("jump");

        // jump.grows, default true. Off, every character jumps as before.
        JUMP_GROWS = BUILDER.comment(
                "Whether jump height grows with cultivation. Off, everyone jumps as before.")
            .define("grows", true);

        // jump.mortalTop, default 5.5. That is the height at Mortal's ninth layer, or at its
        // thirteenth with mortalPeak on, with the earlier layers taking shares of the climb from
        // 1.25.
        JUMP_MORTAL_TOP = BUILDER.comment(
                "Blocks a jump reaches at Mortal's last layer - its ninth, or its Peak",
                "with Mortal Peak on. The layers before it are shares of the way up.")
            .defineInRange("mortalTop", 5.5D, 1.25D, 64.0D);

        // jump.perRealm, default 1.5. It is spread over each realm's layers, so Qi Refining climbs
        // from 5.5 at its start to 7.0 at its top.
        JUMP_PER_REALM = BUILDER.comment(
                "Blocks added for every realm above Mortal, spread across its layers:",
                "Qi Refining climbs from mortalTop to mortalTop plus this.")
            .defineInRange("perRealm", 1.5D, 0.0D, 64.0D);

        // jump.highest, default 10.0. With the other defaults it is first reached at Golden Core's
        // top, 5.5 + 3 x 1.5 = 10.0.
        JUMP_HIGHEST = BUILDER.comment(
                "The highest any cultivator jumps, in blocks.")
            .defineInRange("highest", 10.0D, 1.25D, 128.0D);

        // jump.softLanding, default true. Its text compares the reduction to Jump Boost, which
        // takes a block off a fall per level.
        JUMP_SOFT_LANDING = BUILDER.comment(
                "Whether the height a cultivator's jump adds is taken off a fall before",
                "it hurts, as Jump Boost takes off a block a level - so jumping on the",
                "spot never hurts.")
            .define("softLanding", true);

        // Closes jump.
        BUILDER.pop();

        // Opens breath. Per its header, surfacing refills the larger lungs as fast as anyone's,
        // and the bubbles show the share left rather than seconds.
        BUILDER.comment(
                "BREATH: a cultivator holds their breath longer the further they have climbed.",
                "",
                "Mortal's first layer breathes as anyone does - fifteen seconds under water.",
                "Every realm above multiplies it by perRealm, its layers taking it there a",
                "step at a time, and nobody holds it past mostSeconds. A breath at the",
                "surface fills the bigger lungs as fast as anyone's, and the bubbles over",
                "the hotbar show the share left.")
            .push("breath");

        // breath.grows, default true. Off, everyone holds fifteen seconds.
        BREATH_GROWS = BUILDER.comment(
                "Whether breath grows with cultivation. Off, everyone holds it fifteen seconds.")
            .define("grows", true);

        // breath.perRealm, 1.0 to 16.0. At 1.0 every realm holds fifteen seconds. At 16.0, Qi
        // Refining's 240 and Foundation Establishment's 3840 would already pass the 1500-second
        // default cap.
        BREATH_PER_REALM = BUILDER.comment(
                "How many times longer each realm holds its breath than the one below:",
                "at 2.0, Qi Refining twice Mortal's, Foundation Establishment four times,",
                "Golden Core eight. 1.0 and nobody breathes longer.")
            .defineInRange("perRealm", 2.0D, 1.0D, 16.0D);

        // breath.mostSeconds, 15 to 1638, default 1500 seconds, twenty-five minutes.
        BREATH_MOST_SECONDS = BUILDER.comment(
                "The longest anybody holds their breath, in seconds. 1638 at most - about",
                "27 minutes, the longest the game keeps in a save.")
            .defineInRange("mostSeconds", 1500, 15, 1638);

        // Closes breath.
        BUILDER.pop();

        // Opens cultivationBeads. Worked from its text: a 500-point bar at 10% gives 50, which is
        // lifted to the 100 floor, while a 5,000-point bar gives beads of 500.
        BUILDER.comment(
                "CULTIVATION BEADS: what spills past a full bar condenses instead of being lost.",
                "",
                "With the bar full, qi drawn in - from the air, spiritual water, herbs or food -",
                "has nowhere to go. Once a bead's worth has spilt, it condenses into a",
                "Cultivation Bead of the drawer's realm, to swallow after the breakthrough or",
                "give to a friend of that realm or below. A bead never holds less than a",
                "hundred - a tenth of the cultivation mod's own Mortal bar - so the small bars",
                "of Mortal's layers, full again in moments, never shower beads.")
            .push("cultivationBeads");

        // cultivationBeads.enabled, default true. Beads already made can still be swallowed when
        // it is off.
        BEADS_ON = BUILDER.comment(
                "Whether beads condense at all. Off, what spills past a full bar is lost,",
                "as it is in the cultivation mod. Beads already made can still be swallowed.")
            .define("enabled", true);

        // cultivationBeads.firstRealm, 0 to 9, default 1. The index order, 0 Mortal to 9
        // Tribulation Transcendence, is the same realm order the wild-cultivator ladders below
        // use.
        BEADS_FIRST_REALM = BUILDER.comment(
                "The first realm whose spill condenses into beads: 0 Mortal, 1 Qi Refining,",
                "2 Foundation Building, 3 Golden Core, 4 Nascent Soul, 5 Soul Formation,",
                "6 Void Refining, 7 Body Integration, 8 Mahayana, 9 Tribulation",
                "Transcendence. 1 by default: a Mortal's bar is small and fills again in",
                "moments, and a Mortal's bead is worth little to anyone. The Immortal realms",
                "never spill - their full bars are banked on the ladder.")
            .defineInRange("firstRealm", 1, 0, 9);

        // cultivationBeads.sharePercent, 10 to 100, default 10. The range floor keeps a bead at a
        // tenth of its bar or more, before the 100-point minimum.
        BEADS_SHARE_PERCENT = BUILDER.comment(
                "How much one bead holds, as a share of the full bar it spilt from, in a",
                "hundred. 10 by default - a tenth of a bar a bead. Never less than a hundred",
                "cultivation, whatever this says.")
            .defineInRange("sharePercent", 10, 10, 100);

        // cultivationBeads.perMinute, 10 to 1000, default 10. Spill past the limit in a minute is
        // lost, not saved for the next minute.
        BEADS_PER_MINUTE = BUILDER.comment(
                "The most beads that condense for one cultivator in a minute. 10 by default.",
                "What spills past them that minute is lost, as it would have been.")
            .defineInRange("perMinute", 10, 10, 1000);

        // Closes cultivationBeads.
        BUILDER.pop();

        // Opens rebirth, a one-key table.
        BUILDER.comment(
                "REBIRTH: a world with no ground under its spawn still takes the reborn.",
                "",
                "Meng Po sets a reborn soul down on the first safe ground near its world's",
                "spawn. A void world - one made with no layers - has none there, and every",
                "rebirth into it was refused: no safe arrival, and no qi spent.")
            .push("rebirth");

        // rebirth.landingPlatform, default true. Its text gives the landing as five blocks wide;
        // off, the rebirth is refused as in the base mod.
        REBIRTH_LANDING = BUILDER.comment(
                "Whether a rebirth into a spawn whose column holds nothing at all lays a",
                "landing of Spirit Obsidian, five blocks wide, under the spawn and sets the",
                "reborn down on it - and whether a world whose only ground is its lowest",
                "layer sets them down on that. The landing stays. Off, such a rebirth is",
                "refused, as it is in the cultivation mod.")
            .define("landingPlatform", true);

        // Closes rebirth.
        BUILDER.pop();

        // Opens spiritualWater, the largest table here, which runs to the pop before waterGrades.
        // Its header promises each value is read at use time, so none of them should be cached
        // when the config loads.
        BUILDER.comment(
                "SPIRITUAL WATER: every number the liquid runs on.",
                "",
                "Seven tiers - Inferior, Low, Mid, High, Top, Supreme, Immortal - climbed",
                "by throwing spirit stones in, grown a block at a time by a pond lined with",
                "Spirit Obsidian eating its lining when it has been fed enough catalyst, and",
                "felt as qi, regeneration and haste by whoever stands in it or near it.",
                "",
                "Every figure below is read live: change it, save, and the next pond, the",
                "next throw and the next tick use the new number. Nothing here changes a",
                "pond that already exists except how it behaves from now on.")
            .push("spiritualWater");

        // spiritualWater.stonesPerRung, 1 to 999, default 16 per source block. A nine-block pond
        // of plain water needs 9 x 16 = 144 Low stones to become Inferior, and ten Low stones
        // count as one Mid.
        WATER_STONES_PER_RUNG = BUILDER.comment(
                "How many spirit stones of a rung's own grade climb one rung of the",
                "ladder, for every source block of the pond.",
                "",
                "16 by default - a quarter of a stack a block. The pond keeps what it has",
                "been fed with the world, so the stones can arrive in any number of",
                "throws. A block of plain water is priced at this many LOW stones to",
                "become Inferior; each tier above at this many of its own stone a block.",
                "Any grade pays at its worth - ten low stones do what a mid stone does -",
                "and the stone that finishes a rung gives back what it paid over.")
            .defineInRange("stonesPerRung", 16, 1, 999);

        // spiritualWater.stoneBlockWorth, 1 to 100, default 10. A block is pressed from nine
        // stones and always breaks back into nine, so at the default a block used whole is worth
        // one stone more than its parts.
        WATER_STONE_BLOCK_WORTH = BUILDER.comment(
                "How many stones a spirit stone block counts for when it is used.",
                "",
                "10 by default: nine stones press into a block at the refining furnace,",
                "and the block counts for ten of its grade - thrown into a pond, or",
                "drawn on for qi. It always breaks back into nine at a crafting table,",
                "whatever this says, so pressing and breaking never makes stones.")
            .defineInRange("stoneBlockWorth", 10, 1, 100);

        // levitatingGrassQi, 0.0 to 100.0, default 2.0, a multiple of what Immortal water of the
        // same floor size gives.
        LEVITATING_GRASS_QI = BUILDER.comment(
                "How much qi a floor of Levitating Spirit Grass gives whoever stands on",
                "it, as a multiple of what Immortal spiritual water of the same size",
                "gives. A floor is sized as a pond is: one block a seep, three by three",
                "a pool, up to nine by nine a blessed land. 2.0 by default - twice",
                "Immortal water. 0 gives none.")
            .defineInRange("levitatingGrassQi", 2.0, 0.0, 100.0);

        // levitatingGrassCleansings, 1 to 9, default 3. At ten seconds a cleansing, that is thirty
        // seconds in Immortal water.
        LEVITATING_GRASS_CLEANSINGS = BUILDER.comment(
                "How many ten-second cleansings in Immortal spiritual water it takes to",
                "wake Unawakened Spirit Grass into Levitating Spirit Grass. 3 by default.")
            .defineInRange("levitatingGrassCleansings", 3, 1, 9);

        // levitatingGrassReach, 1 to 10 blocks ahead of the eyes, default 3.
        LEVITATING_GRASS_REACH = BUILDER.comment(
                "How far ahead of your eyes, in blocks, Levitating Spirit Grass is set when",
                "you use it toward open air. 3 by default; 10 at the most.")
            .defineInRange("levitatingGrassReach", 3, 1, 10);

        // levitatingGrassHoldsLevel, default true. On, a new block goes at the edge of the floor
        // underfoot; off, it goes along the look.
        LEVITATING_GRASS_HOLDS_LEVEL = BUILDER.comment(
                "Whether, standing on Levitating Spirit Grass and using it toward open air,",
                "the next block is set at the edge of the floor you stand on, on its level,",
                "in the way you face - so a floor grows flat, a block at a time, as you lay",
                "it. Off, it is set ahead along your look, high or low as you look.")
            .define("levitatingGrassHoldsLevel", true);

        // levitatingGrassGhost, default true: a preview outline of where the next block goes.
        LEVITATING_GRASS_GHOST = BUILDER.comment(
                "Whether holding Levitating Spirit Grass shows, as a hollow outline with a",
                "faint block in it, where the grass will be set when you use it.")
            .define("levitatingGrassGhost", true);

        // spiritScoopCarries, 10 to 10,000, default 4096, a 64 by 64 platform one block thick. Per
        // its text, crouching always lifts one block.
        SPIRIT_SCOOP_CARRIES = BUILDER.comment(
                "How many joined blocks of Levitating Spirit Grass the Spirit Scoop lifts at",
                "once when used standing - the whole platform up to this many. 4096 by",
                "default, 10,000 at the most; crouching always lifts one.")
            .defineInRange("spiritScoopCarries", 4096, 10, 10_000);

        // pondGrowsOnItsOwn, default false. growthSpeed below changes nothing while this is off,
        // and catalyst feeding works either way.
        WATER_POND_GROWS_ON_ITS_OWN = BUILDER.comment(
                "Whether a pond beside Spirit Obsidian grows on its own, now and then,",
                "with nothing dropped in.",
                "",
                "Off by default: spiritual water never spreads by itself. A pond lined",
                "with Spirit Obsidian grows only when it is fed a catalyst - another",
                "mod's item in the pond_catalysts tag, Black Tech's Dark Matter today -",
                "and then it eats its own lining: the nearest stone of the lining turns",
                "to water and the block beyond it turns to Spirit Obsidian, so the",
                "lining moves one block outward. A pond with no Spirit Obsidian to eat",
                "takes nothing. On, a pond also grows by itself, slowly, at the pace",
                "Growth Speed sets: a source touching the stone first fills the open",
                "blocks of its basin - air, plain water, the run of its own pour - and",
                "with the basin full the pond eats its own lining a stone at a time,",
                "the stone inside it first and then the stone of its rim nearest its",
                "middle, so it widens round. It stops by itself at a thousand blocks.")
            .define("pondGrowsOnItsOwn", false);

        // growthSpeed, 0.0 to 50.0. At 2.0, Inferior's twenty minutes a block becomes ten; at 0.5
        // it becomes forty; 0 stops unfed growth entirely.
        WATER_GROWTH_SPEED = BUILDER.comment(
                "How fast a pool grows beside Spirit Obsidian on its own, when Pond Grows",
                "On Its Own is turned on. A multiplier; it changes nothing while that",
                "switch is off, and the catalyst's feeding is never slowed or quickened",
                "by it.",
                "",
                "1.0 is the base pace - roughly twenty minutes a block for Inferior",
                "and five for Immortal, at the default random tick speed. 2.0 is twice",
                "as fast, 0.5 half. 0 stops the growth on its own altogether.")
            .defineInRange("growthSpeed", 1.0D, 0.0D, 50.0D);

        // pondCatalystPerEdgeBlock, 0.0 to 100.0. The count is 0.8 x sqrt(blocks), rounded up and
        // never below 1. One block gives 0.8 -> 1; nine give 2.4 -> 3; 81 give 7.2 -> 8; 1000 give
        // 25.3 -> 26. The grade multipliers defined next scale that count.
        WATER_CATALYST_PER_EDGE = BUILDER.comment(
                "How many pieces of catalyst a pond asks for every block of its EDGE",
                "before it eats one block of its lining - the edge being the square",
                "root of the pond's blocks, so a bigger pond asks more, but not block",
                "for block.",
                "",
                "0.8 by default: a single block asks 1 piece, a three-by-three 3, a",
                "nine-by-nine 8, a pond of a thousand blocks 26 (the count is rounded",
                "up, and never below 1). Taken against the pond's area instead, a",
                "nine-by-nine would ask 65, which is why it is the edge. The grade's",
                "own cost below multiplies the count. Each piece dropped in is one",
                "piece of the tally, one a second while the stack floats, and the",
                "action bar shows the tally against what the pond asks; the pond keeps",
                "the tally with the world. A pond is counted up to a thousand blocks.")
            .defineInRange("pondCatalystPerEdgeBlock", 0.8D, 0.0D, 100.0D);

        // One catalystCost key per grade word. WATER_CATALYST_COST and CATALYST_COST_DEFAULT are
        // indexed by the same grade number, so both must be at least as long as GRADE_WORDS, or
        // class initialisation fails with an index error.
        for (int grade = 0; grade < GRADE_WORDS.length; grade++) {
            String word = GRADE_WORDS[grade];
            // Upper-cases the grade word's first letter, so the key reads as camel case:
            // catalystCost followed by the capitalised word, with the same form used in the text.
            String shown = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            // Range 1 to 1000, so no grade can make catalyst free. Worked with the shipped
            // multipliers: a three-by-three pond asks 3 pieces at multiplier 1, 3 x 10 = 30 at
            // Supreme and 3 x 20 = 60 at Immortal.
            WATER_CATALYST_COST[grade] = BUILDER.comment(
                    "The " + shown + " grade's multiplier on the catalyst a pond asks: the count",
                    "from Pond Catalyst Per Edge Block times this. " + CATALYST_COST_DEFAULT[grade]
                            + " by default - a multiplier",
                    "on the water's own ladder, so a pond of better water eats dearer",
                    "than the same pond of poorer water. Inferior, Low and Mid 1, High 2,",
                    "Top 5, Supreme 10, Immortal 20 as shipped: a three-by-three of",
                    "Supreme asks 30 pieces a block.")
                    .defineInRange("catalystCost" + shown, CATALYST_COST_DEFAULT[grade], 1, 1000);
        }

        // bucketEvaporateSeconds, 0 to 36,000 (ten hours), default 120. A bucket lying on the
        // ground is not counted down; 0 keeps the water for ever.
        WATER_BUCKET_EVAPORATE_SECONDS = BUILDER.comment(
                "How many seconds a plain bucket holds spiritual water before the water",
                "evaporates out of it, leaving an empty bucket where it sat.",
                "",
                "120 by default, two minutes - time to find a place to pour it, not time",
                "to carry it across the world. The bucket's tooltip counts the time",
                "down; a bucket lying on the ground is not counted, and evaporates the",
                "moment it is picked up if its time has passed. 0 turns the evaporation",
                "off and a bucket keeps the water for ever.")
            .defineInRange("bucketEvaporateSeconds", 120, 0, 36_000);

        // exposedWaterSeconds, same range and default as the bucket timer. The open top face never
        // counts, and 0 means water never dries.
        WATER_EXPOSED_SECONDS = BUILDER.comment(
                "How many seconds spiritual water lasts once it is out of its lining.",
                "",
                "120 by default, the same two minutes a bucket holds it. Spiritual water",
                "keeps in a spiritual vessel or in a pool lined with Spirit Obsidian, and",
                "nowhere else: a block of it - a source or a spill, every grade - with a",
                "side or its floor open - air, flowing water, or anything water washes",
                "away - where the water could run off, goes this long after it was",
                "opened, in a puff of steam with a fizz; one in a basin with a hole a",
                "bucket left in it is still in its lining and stays. The open face on top",
                "never counts. Line it again before the time is up and it stays. With",
                "Water Must Be Lined on, water on anything but Spirit Obsidian goes the",
                "same way. The water the worlds place - their lakes, springs and pools -",
                "is lined where it is made. 0 and the water never dries.")
            .defineInRange("exposedWaterSeconds", 120, 0, 36_000);

        // waterMustBeLined, default true. Its text says existing unlined pools dry a block at a
        // time on random ticks, not all at once.
        WATER_MUST_BE_LINED = BUILDER.comment(
                "Whether spiritual water must be lined with Spirit Obsidian to stay.",
                "",
                "On by default: only Spirit Obsidian in any shape, Condensed Spirit",
                "Obsidian and its building blocks, and Spirit Obsidian Glass keep the",
                "water - beside another source, a chest or the world's floor it is safe",
                "too - and a source or a spill on any other side or floor dries in the",
                "time above. A pool left unlined from before this update dries too, a",
                "block at a time as the game ticks it at random, never all at once. Off,",
                "solid ground keeps a pool as the stone does, and only water that is",
                "open dries.")
            .define("waterMustBeLined", true);

        // pondBreachSeconds, 0 to 36,000, default 120. Within that time, a stone put back or a
        // catalyst fed saves the pond. At 0, a breach is not judged whole and the water dries
        // block by block instead.
        WATER_POND_BREACH_SECONDS = BUILDER.comment(
                "How many seconds a breached pond has before the whole of it evaporates.",
                "",
                "120 by default, two minutes. Spirit Obsidian with spiritual water against",
                "it is a living lining: it cannot be mined, a piston cannot move it and an",
                "ordinary blast cannot break it. If a lining stone is lost anyway - to a",
                "great force, or anything else - the pond is breached and everyone within",
                "thirty blocks is told. Put a stone back in the hole so no water is left",
                "out of its lining, or feed the pond a catalyst, within this time and it",
                "lives; otherwise every block of it goes up in a puff over a few seconds,",
                "and its lining is left dry, to be mined for dust. 0 and a breached pond",
                "is not judged whole: its water dries a block at a time, as any water out",
                "of its lining does.")
            .defineInRange("pondBreachSeconds", 120, 0, 36_000);

        // canisterGrowthPercent, 0 to 100, default 10 per grade step. That gives Inferior 10%
        // through Supreme 60% of random ticks, and at 20 Supreme would reach 120%, held at every
        // tick. Replanting harvests climb by ten per grade, sixty at Supreme.
        WATER_CANISTER_GROWTH_PERCENT = BUILDER.comment(
                "How much faster a crop grows once the Watering Canister has poured",
                "Diluted Spiritual Water on it: the share of its random ticks that grow it",
                "for certain, in percent, for Inferior water - each grade adds as much again.",
                "",
                "10 by default: 10, 20, 30, 40, 50 and 60 from Inferior to Supreme, never",
                "past every tick. Diluted water keeps no farmland moist; poured from the",
                "canister it marks a crop, which grows faster and, harvested ripe, plants",
                "itself again from its own drop for as many harvests as its grade gives -",
                "ten for Inferior, ten more each grade up. 0 and a watered crop grows at",
                "its own pace, though it still plants itself again.")
            .defineInRange("canisterGrowthPercent", 10, 0, 100);

        // pondWalkBlocks, 100 to 20,000, default 4000 source blocks joined face to face. Anything
        // larger is treated as a sea and never evaporates whole.
        WATER_POND_WALK_BLOCKS = BUILDER.comment(
                "How many blocks of water a pond can be and still die whole when breached.",
                "",
                "4000 by default. A pond is its source blocks joined face to face; a body",
                "of water larger than this is a sea, and a sea is never judged whole - a",
                "breach in it dries only the water out of its lining, a block at a time.")
            .defineInRange("pondWalkBlocks", 4_000, 100, 20_000);

        // pondsGrowRound, default true. Off, a ring is every stone around the pond and a square
        // pond stays square; nothing already built changes either way.
        WATER_PONDS_GROW_ROUND = BUILDER.comment(
                "Whether a spiritual pond grows round.",
                "",
                "On by default. A ring - a full stack of the catalyst, a Dark Matter",
                "Block or a condensed one - widens the pond as a circle about its",
                "middle, and a layer deepens it as a bowl, each layer of its bed a",
                "step in from the one over it. A pond that is not round - dug square",
                "by hand, or grown before this update - keeps every block: it fills",
                "toward the circle that holds it, then widens that circle a block a",
                "ring. A piece at a time takes the stone nearest that same middle.",
                "Off, a ring is every stone round the pond at every depth, corners",
                "and all, and a layer the whole floor: a square pond stays square.",
                "Nothing already in the world changes either way.")
            .define("pondsGrowRound", true);

        // pondBedStep, 0 to 10, default 1. A pond 21 across narrows to 19 and then 17, reaching a
        // single block after (21 - 1) / 2 = 10 layers. At 2 it deepens every second ring, and at 0
        // its walls are straight.
        WATER_POND_BED_STEP = BUILDER.comment(
                "How many blocks in from the layer over it each layer of a round pond's",
                "bed lies, while Ponds Grow Round is on.",
                "",
                "1 by default: a pond 21 across at the top is 19 across a block down",
                "and 17 below that, and every ring it widens leaves room for one more",
                "layer. 2 and its bed is half as steep, deepening every second ring;",
                "0 and its walls are straight - a round well. 10 at the most. A pond",
                "as deep as its width allows takes no new floor until it has widened;",
                "what is already dug is never filled in.")
            .defineInRange("pondBedStep", 1, 0, 10);

        // greatForceDamage, 0 to 1,000,000,000, default 5000. A vanilla blast's heart is 14 x
        // radius + 1, so TNT at radius 4 reaches 57, far short of the default. At 0 nothing breaks
        // a living lining.
        WATER_GREAT_FORCE_DAMAGE = BUILDER.comment(
                "How much damage it takes to break a living lining.",
                "",
                "5000 by default - Mahayana's power. A blast that deals this much at its",
                "heart breaks the Spirit Obsidian of a pond it reaches, to dust as mining",
                "would, and breaches the pond: a cultivation technique's blast by its own",
                "damage, any other blast by the game's own reckoning of a blast's heart,",
                "fourteen times its radius and one. Nothing weaker breaks it. 0 and",
                "nothing does.")
            .defineInRange("greatForceDamage", 5_000, 0, 1_000_000_000);

        // liningHoldsFast, default false. Off, a wet lining mines like dry stone and a lost stone
        // breaches the pond; on, only greatForceDamage breaks it.
        WATER_LINING_HOLDS_FAST = BUILDER.comment(
                "Whether a pond's water holds its lining fast.",
                "",
                "Off by default: Spirit Obsidian with spiritual water against it mines",
                "as the dry stone does - four dust, or the block whole under Silk Touch -",
                "and a pond that loses a lining stone is breached: mend it or feed it in",
                "time, or the pond evaporates. Nobody is walled in under a pond.",
                "",
                "On, the older rule: a lining with water against it cannot be mined by",
                "hand or tool, in survival or creative, a piston does not move it and a",
                "lesser blast does not break it - only Great Force Damage does.")
            .define("liningHoldsFast", false);

        // glowNearBlocks, 0 to 100, default 10. Between near 10 and far 20, the light steps down
        // 15, 12, 8 and 4 as a player walks away, then goes dark.
        GLOW_NEAR_BLOCKS = BUILDER.comment(
                "How close you must come to a Spirit Obsidian Glow Bar or Lamp for it to",
                "shine at full light.",
                "",
                "10 blocks by default. The lamps sense whoever is nearest, once a second:",
                "full light (15, the brightest the game has) within this many blocks,",
                "dark from Glow Far Blocks on, and between the two they step down through",
                "12, 8 and 4 as you walk away.")
            .defineInRange("glowNearBlocks", 10, 0, 100);

        // glowFarBlocks, 0 to 200, default 20. Set at or below glowNearBlocks, the middle steps
        // vanish and the lamp only switches between 15 and dark.
        GLOW_FAR_BLOCKS = BUILDER.comment(
                "How far you must be from a Spirit Obsidian Glow Bar or Lamp for it to go",
                "dark.",
                "",
                "20 blocks by default. Set it no further than Glow Near Blocks and the",
                "lamps only switch between full light and dark.")
            .defineInRange("glowFarBlocks", 20, 0, 200);

        // steepsPerSourceBlock, 0 to 10, default 10. At ten seconds a steep, a source lasts 100
        // seconds of steeping; at 0, steeping never uses water up.
        WATER_STEEPS_PER_SOURCE_BLOCK = BUILDER.comment(
                "How many steeps a source block of spiritual water holds before it is",
                "consumed. Every ten seconds a thing spends in the water steeping - a stack",
                "turned, a piece cleansed, grass woken - takes one from the source block it",
                "happens in, and at nought the block is gone, with a puff and a fizz: the",
                "pond is a block smaller, which is why a pond is grown. A steep at the",
                "flowing edge of a pond is charged to the pond's nearest source.",
                "",
                "10 by default, and 10 at most - a fresh source always carries the full",
                "count, and a lower figure here is applied as each block is read. Nothing",
                "else uses the water up: standing in it, drinking from it and carrying it",
                "cost it nothing. 0 and steeping never consumes the water.")
            .defineInRange("steepsPerSourceBlock", 10, 0, 10);

        // pondsKeepWhatSteeps, default true. Once the water stops working on an item, it gets the
        // game's usual five-minute despawn timer from that moment.
        WATER_PONDS_KEEP_WHAT_STEEPS = BUILDER.comment(
                "Whether a dropped thing the water is working on stays in it until the work",
                "is done, instead of vanishing five minutes after it falls as everything",
                "dropped does: a spirit stone climbing its levels, of any grade; gear,",
                "blocks, pills and food steeping; a piece drinking a source for its mark;",
                "shards becoming essence; Dark Matter a pond is eating; the rest of a stack",
                "of stones a pond has begun to take. Once the water stops working on it -",
                "the stone at its last level, the piece lifted out, the pond with nothing",
                "left to take - it has the game's own five minutes from then, like anything",
                "dropped. Picking it up is as ever.",
                "",
                "On by default. The server's: off, the five minutes count from the moment",
                "a thing falls, in the water or out of it, as for anything else - and what",
                "is lying in the water when it is turned off goes within five minutes.")
            .define("pondsKeepWhatSteeps", true);

        // naturalPoolRarity, 0 to 1000, default 10: one in ten of the pools the worlds would
        // place. A Low lake is tried one chunk in thirty and placed one in three hundred; at 0
        // none is placed. It applies only to chunks generated after a change.
        WATER_NATURAL_POOL_RARITY = BUILDER.comment(
                "How rare the pools of spiritual water found in the world are: one in this",
                "many of the pools a world would have placed is placed. The found pools of",
                "the Sky Realm's high crowns, the spiritual lakes of the Xiao System's",
                "worlds, the Immortal lakes of the Spirit Moon and the hot springs of the",
                "Myriad Planes all go through it.",
                "",
                "10 by default - a tenth of the worlds' own spread, which is itself a third",
                "of what it was or less: a Low lake is tried one chunk in thirty and placed",
                "one in three hundred, a Top pool tried one crown in twenty and placed one",
                "in two hundred. 1 is the worlds' own spread whole; 0 places no pool at",
                "all. Read as each chunk is made, so a change here is felt",
                "in every chunk made after it - a world's chunks already made keep the",
                "pools they have, and a new world takes the figure from its first chunk.")
            .defineInRange("naturalPoolRarity", 10, 0, 1_000);

        // stoneThrowers, a string limited to StoneThrowers.names(). The choices line is joined
        // from that same list while the class loads, so the text always names exactly the allowed
        // values.
        WATER_STONE_THROWERS = BUILDER.comment(
                "Whose thrown spirit stone turns water spiritual. Only a stone that someone",
                "threw does it, and only a stone up to a Mid-grade Spirit Stone of level 1,",
                "each making the grade it always made - Low stones Inferior and Low water,",
                "Mid stones Mid; a stronger stone sinks with a hiss and makes nothing, and no",
                "thrown stone raises water past Mid. Finer water is found in the worlds.",
                "  Players     - a stone a player threw, and no other (as shipped).",
                "  Cultivators - a player's, or a cultivator's: a creature the",
                "                cultivation mod counts as a cultivator, in human form -",
                "                its wandering cultivators, and another mod's built on",
                "                it - and anything in the",
                "                teldavo_realm_expansion:cultivators entity tag; never",
                "                a beast or a summoned soldier.",
                "  Anything    - any stone in the water, thrown or dropped - the stones a",
                "                beast or a fish drops as it dies over a pond too.",
                "Choices: " + String.join(", ", StoneThrowers.names()))
            .defineInList("stoneThrowers", StoneThrowers.DEFAULT.display, StoneThrowers.names());

        // stoneTossedByHand, default true. It narrows the Players and Cultivators choices above to
        // stones thrown from a player's own hand or inventory.
        WATER_STONE_TOSSED_BY_HAND = BUILDER.comment(
                "Whether a player's spirit stone makes water only when they threw it in",
                "themselves - tossed from their hand or out of their inventory - and never",
                "when it only fell there in their name: some mods write a monster's dropped",
                "loot to the player who slew it, and with this on those stones float on,",
                "plain stone, whatever dies over a pond.",
                "  true  - a player's own throw, and no other stone of theirs (as shipped).",
                "  false - any stone the game names a player as the thrower of.")
            .define("stoneTossedByHand", true);

        // One essenceChances key per grade, built the same way as the catalyst keys.
        // WATER_ESSENCE_ODDS and ESSENCE_ODDS_DEFAULT must be at least as long as GRADE_WORDS.
        for (int grade = 0; grade < GRADE_WORDS.length; grade++) {
            String word = GRADE_WORDS[grade];
            String shown = Character.toUpperCase(word.charAt(0)) + word.substring(1);
            // Range 0 to 100,000, with ten chances in this many random ticks. At random tick speed
            // 3 a block is picked about every 68 seconds. Immortal's 80 is a one-in-eight chance,
            // about every 8 x 68 = 544 s, nine minutes; Inferior's 800 is one in 80, about 5440 s,
            // an hour and a half.
            WATER_ESSENCE_ODDS[grade] = BUILDER.comment(
                    "How often Spirit Obsidian lining a brimming pond of " + shown + " water grows",
                    "Spiritual Essence: ten chances in this many of the stone's random ticks. "
                            + ESSENCE_ODDS_DEFAULT[grade] + " by default - ten in 800 is one in 80.",
                    "",
                    "A pond is brimming when the water stands beside the stone, at its own",
                    "height; a stone below the water's top grows nothing on the rim above it.",
                    "When the odds come up, one face of the stone that is not toward the",
                    "water buds, or its bud grows a step: a small, a medium and a large bud,",
                    "then the grown cluster. The best water the stone touches sets the odds.",
                    "At the game's random tick speed of 3 a block is ticked about once every",
                    "68 seconds, so Immortal (80) steps about every nine minutes and",
                    "Inferior (800) about every hour and a half - a quarter faster than",
                    "before. 0 grows nothing at this grade.")
                    .defineInRange("essenceChances" + shown, ESSENCE_ODDS_DEFAULT[grade], 0, 100_000);
        }

        // essenceRestSeconds, 0 to 36,000, default 600. Essence growth waits this long after a
        // pond's last piece of catalyst, and at 0 resumes once the tally is spent.
        WATER_ESSENCE_REST_SECONDS = BUILDER.comment(
                "How many seconds a pond rests after it last took a piece of catalyst before",
                "its Spirit Obsidian lining grows Spiritual Essence again.",
                "",
                "600 by default, ten minutes. A pond being fed eats its lining, so it grows",
                "nothing on it: not while it holds a tally of catalyst, and not until this",
                "long after its last piece. 0 and a pond grows again the moment its tally",
                "is spent.")
            .defineInRange("essenceRestSeconds", 600, 0, 36_000);

        // qiPerTier, 1.0 to 10.0, default 2.0. Six steps from Inferior to Immortal give 2^6 = 64
        // times Inferior's qi.
        WATER_QI_PER_TIER = BUILDER.comment(
                "How much more qi each tier gives than the one below it.",
                "",
                "2.0 by default: Low gives twice Inferior, Mid four times, up to",
                "sixty-four times at Immortal. 1.0 makes every tier pay the same.")
            .defineInRange("qiPerTier", 2.0D, 1.0D, 10.0D);

        // reachStep, 0 to 50, default 10. Six tier steps add 60 blocks, which takes a
        // three-by-three pond from 30 at Inferior to 90 at Immortal.
        WATER_REACH_STEP = BUILDER.comment(
                "How many extra blocks of reach each tier adds to a pond that reaches out.",
                "",
                "10 by default: a three-by-three reaches thirty at Inferior and ninety",
                "at Immortal. Larger reaches cost more to search for and more to draw.")
            .defineInRange("reachStep", 10, 0, 50);

        // effectLevelCap, 1 to 999, default 10. Above a Blessed Land the level is its level x
        // blocks / 81: 162 blocks gives 10 x 2 = 20, and 8,100 blocks gives 1000, held at 999. The
        // effects themselves stop at 128.
        WATER_EFFECT_LEVEL_CAP = BUILDER.comment(
                "The highest level the water's effects can reach, up to 999.",
                "",
                "10 by default, which only an Immortal blessed land touches. Raise it and",
                "a pond bigger than a Blessed Land climbs past ten: the level its Blessed",
                "Land has, times its blocks over 81 - an Immortal pond of 162 blocks is",
                "level 20, of 8,100 level 999. The effects themselves stop at 128, the",
                "most the game carries; the readout shows the full level. Lower it to",
                "keep Regeneration and Haste within reason on a harder pack.")
            .defineInRange("effectLevelCap", 10, 1, 999);

        // safeZoneDamage, 0 to 200 per second, default 20. At 0 hostile mobs are still pushed out
        // but no longer hurt.
        WATER_SAFE_ZONE_DAMAGE = BUILDER.comment(
                "How much a hostile mob is hurt every second it spends inside a pond's reach.",
                "",
                "20 by default. 0 turns the safe zone off; the mobs are still pushed.")
            .defineInRange("safeZoneDamage", 20, 0, 200);

        // tribulationShelter, default true.
        WATER_TRIBULATION_SHELTER = BUILDER.comment(
                "Whether standing in spiritual water softens a tribulation's bolts and",
                "stops them knocking you out of the pool.")
            .define("tribulationShelter", true);

        // immortalLight, 0 to 15, default 9. Its text says the change needs a restart.
        WATER_IMMORTAL_LIGHT = BUILDER.comment(
                "How much light Immortal spiritual water gives off, 0 to 15.",
                "",
                "9 by default: softer than a torch, bright enough to keep eight blocks",
                "around a pool free of hostile spawns. Takes effect on restart.")
            .defineInRange("immortalLight", 9, 0, 15);

        // immortalWarms, default true: it melts ice and snow beside the water and thaws whoever
        // walks in frozen.
        WATER_IMMORTAL_WARMS = BUILDER.comment(
                "Whether Immortal spiritual water melts ice and snow beside it and",
                "thaws anything that walks in frozen.")
            .define("immortalWarms", true);

        // everyGradeGlows, default false, also applied on restart. On, light runs from 1 at
        // Inferior to 6 at Supreme, never above immortalLight.
        WATER_EVERY_GRADE_GLOWS = BUILDER.comment(
                "Whether every grade of spiritual water gives off a little light, not",
                "only Immortal: one at Inferior, a step more each grade, six at Supreme,",
                "and never more than Immortal Light. Off by default. Takes effect on",
                "restart.")
            .define("everyGradeGlows", false);

        // terraform, default true. Its text promises land changes kind rather than being removed.
        WATER_TERRAFORM = BUILDER.comment(
                "Whether a pond that reaches out slowly turns the land inside its reach",
                "spiritual: grass to spiritual grass, grass and ferns to herbs of the five",
                "elements, the sea's plants and corals to spiritual ones, flowers to",
                "spiritual flowers, trees to",
                "spiritual trees, farmland and paths to spiritual",
                "farmland and paths, and bare soil open to the light to spiritual grass.",
                "Nothing is destroyed; it changes kind.")
            .define("terraform", true);

        // terraformSpeed, 0.0 to 50.0, default 1.0. At 0 it works the same as terraform off.
        WATER_TERRAFORM_SPEED = BUILDER.comment(
                "How fast the land turns. A multiplier.",
                "",
                "1.0 is a handful of blocks a second per pond, more for a better tier;",
                "a ninety-block reach takes days of play to turn over. Spirit stones thrown",
                "in quicken it on top of this. 0 is the same as turning it off.")
            .defineInRange("terraformSpeed", 1.0D, 0.0D, 50.0D);

        // elementsByPlace, default true. Off, every column picks among all five elements.
        WATER_ELEMENTS_BY_PLACE = BUILDER.comment(
                "Whether the herbs and trees the land turns to take the elements of where",
                "they grow: under water and by the sea water; beside lava fire; deserts,",
                "badlands and savannas earth and fire; high up metal, the mountains metal",
                "and earth; swamps water and wood; jungles wood and water; the cold water",
                "and metal; forests wood; open grassland wood and earth; the Nether fire",
                "and earth. Off, every column picks among all five.")
            .define("elementsByPlace", true);

        // landRejectsEvil, default true. It applies to players and wandering cultivators alike.
        WATER_LAND_REJECTS_EVIL = BUILDER.comment(
                "Whether the spiritual land rejects the evil: anyone on the evil path",
                "standing on spiritual land - its grass, farmland or paths - has their",
                "qi drained every second, takes a little harm every second once it is",
                "gone, and gathers no qi while they stand there. Players and wandering",
                "cultivators alike.")
            .define("landRejectsEvil", true);

        // rejectionQiPercent, 0.0 to 100.0, default 5.0 on Inferior land, added again for each
        // grade. Immortal takes 7 x 5 = 35% of the pool a second, and the demonic land uses the
        // same figure.
        WATER_REJECTION_QI_PERCENT = BUILDER.comment(
                "How much of the whole qi pool the land drains every second, in percent,",
                "on Inferior land - and that again for every grade above, so Immortal",
                "land takes seven times as much. The demonic land drains the righteous",
                "by the same figure.")
            .defineInRange("rejectionQiPercent", 5.0D, 0.0D, 100.0D);

        // rejectionDamage, 0.0 to 1000.0, default 1.0 on Inferior land. It rises with grade, and
        // the demonic land uses it too.
        WATER_REJECTION_DAMAGE = BUILDER.comment(
                "The harm a second once the qi is gone, on Inferior land; half as much",
                "again for every grade above. The same for the demonic land.")
            .defineInRange("rejectionDamage", 1.0D, 0.0D, 1000.0D);

        // animalsHeal, default true. Wandering cultivators who are not evil are healed as well.
        WATER_ANIMALS_HEAL = BUILDER.comment(
                "Whether injured animals heal inside a pond's reach - and wandering",
                "cultivators who are not evil with them.")
            .define("animalsHeal", true);

        // healPerSecond, 0.0 to 100.0, multiplied by grade: 0.5 gives 0.5 at Inferior and 7 x 0.5
        // = 3.5 at Immortal.
        WATER_HEAL_PER_SECOND = BUILDER.comment(
                "Health a second they heal, for every grade: 0.5 heals half a heart's",
                "worth a second at Inferior and three and a half at Immortal.")
            .defineInRange("healPerSecond", 0.5D, 0.0D, 100.0D);

        // fruitAging, default true. Per its text, the trees themselves are never terraformed.
        WATER_FRUIT_AGING = BUILDER.comment(
                "Whether the cultivation mod's fruit ages faster inside a pond's reach.",
                "The trees that bear it are never turned.")
            .define("fruitAging", true);

        // fruitYearsPerTick, 0.0 to 1,000,000.0, at Immortal, divided by five for each grade
        // below. 300 gives Supreme 60, Top 12, High 2.4, Mid 0.48, Low 0.096 and Inferior 0.0192.
        WATER_FRUIT_YEARS_PER_TICK = BUILDER.comment(
                "Years a fruit gains every tick inside Immortal water's reach. Each grade",
                "below gives a fifth as many: with 300, Supreme 60, Top 12, High 2.4,",
                "Mid about half a year, Low about a tenth, Inferior a fiftieth.")
            .defineInRange("fruitYearsPerTick", 300.0, 0.0, 1_000_000.0);

        // farmlandGrowth, 0.0 to 9.0, default 1.0 extra growth chance per grade step. Inferior
        // gets 1 + 1 = 2 chances, about twice as fast; Immortal gets 1 + 7 = 8.
        WATER_FARMLAND_GROWTH = BUILDER.comment(
                "How many extra chances to grow a crop on spiritual farmland gets every",
                "time the game looks at the farmland, for every grade step. With 1, a crop on",
                "Inferior farmland gets one more - about twice as fast - and on Immortal",
                "seven more, about eight times as fast. Spiritual farmland is spiritual",
                "grass tilled with a hoe, or plain farmland inside a pond's reach; it",
                "never dries out and is never trampled. 0 and it grows like plain moist",
                "farmland.")
            .defineInRange("farmlandGrowth", 1.0D, 0.0D, 9.0D);

        // pathSpeed, 0.0 to 100.0 percent per grade step: 10 gives Inferior +10% and Immortal 7 x
        // 10 = +70%.
        WATER_PATH_SPEED = BUILDER.comment(
                "How much quicker anything walking on a spiritual path is, in percent,",
                "for every grade step: with 10, Inferior paths add ten percent and",
                "Immortal paths seventy. A spiritual path is spiritual grass flattened",
                "with a shovel, or a plain path inside a pond's reach. Players, animals,",
                "cultivators, mounts and monsters alike. 0 and a path is only a path.")
            .defineInRange("pathSpeed", 10.0D, 0.0D, 100.0D);

        // seedsBecomeHerbSeeds, default true, one seed for one seed after ten seconds in water of
        // any grade.
        WATER_SEEDS_TO_HERB_SEEDS = BUILDER.comment(
                "Whether wheat seeds left in spiritual water of any grade come out, after",
                "ten seconds, as the cultivation mod's Spirit Herb Seeds, one for one. They",
                "grow its Spirit Herb Crop, harvested for Spirit Herbs, on its Spirit Fields",
                "only - not on farmland.")
            .define("seedsBecomeHerbSeeds", true);

        // foodQiPerHunger, 0 to 100,000, default 15 per point, before the grade's qi multiplier.
        // Bread is 5 hunger + 6 saturation = 11 points x 15 = 165 qi. A steak is 8 + 12.8 = 20.8
        // points, 312 qi.
        WATER_FOOD_QI_PER_HUNGER = BUILDER.comment(
                "The qi a steeped food gives when eaten, for every point it is worth, before",
                "its grade's qi multiplier. A food is worth a point for every point of hunger",
                "it fills, a point for every point of saturation it gives, and a point for",
                "every second of every effect it carries (two a second at level two). Bread,",
                "apples, cooked beef and the golden apples steep in the water like anything",
                "else. 15 is a pool's second of qi a point: Inferior bread (11 points) gives",
                "165 qi, an Inferior steak 312, an Inferior golden apple 2,154 and an",
                "Inferior enchanted golden apple 17,004. 0 and steeped food only feeds.")
            .defineInRange("foodQiPerHunger", 15, 0, 100_000);

        // flightTopSpeed, 1.0 to 100.0 blocks a tick at full sprint for Immortal, default 50. Each
        // grade below is the same fraction slower, about 1.73 times, down to Inferior's 1.9; half
        // speed without sprinting.
        WATER_FLIGHT_TOP_SPEED = BUILDER.comment(
                "How fast an Immortal weapon or tool flies under Sword Flight, in blocks a",
                "tick at full sprint (a tick is a twentieth of a second). Each grade below",
                "flies the same fraction slower, down to an ordinary sword's pace below",
                "Inferior: with 50, Inferior 1.9, Low 3.2, Mid 5.6, High 9.7, Top 16.8,",
                "Supreme 28.9 and Immortal 50. Not sprinting, half that. A spiritual vessel",
                "flies at its own grade's speed. An ordinary sword flies about 1.1.")
            .defineInRange("flightTopSpeed", 50.0D, 1.0D, 100.0D);

        // vesselFlight, default true. Off, a vessel carries a rider only under Sword Flight.
        WATER_VESSEL_FLIGHT = BUILDER.comment(
                "Whether a spiritual vessel flies on its own: right-click with it while",
                "looking up at the open sky and you stand on it and fly - no technique",
                "learned, no qi spent, a Mortal included. Come down to the ground and",
                "crouch for half a second to step off. Off, and only Sword Flight carries",
                "you on one.")
            .define("vesselFlight", true);

        // creativeFullShare, default true. It never changes survival or adventure play.
        WATER_CREATIVE_FULL_SHARE = BUILDER.comment(
                "Whether a player in creative mode draws all of every spiritual vessel,",
                "flying sword and steeped piece they ride or hold, whatever their realm:",
                "creative builds and tries things, and is never held to a share. Off, a",
                "creative player draws the share their realm gives, as anyone else does.",
                "Survival and adventure are never touched.")
            .define("creativeFullShare", true);

        // hoverHeight, 0.0 to 64.0, default 5.0 at Inferior. Low hovers twice as high, 10 at the
        // default, and Mid and above fly freely; at 0 every grade flies freely.
        WATER_HOVER_HEIGHT = BUILDER.comment(
                "How high Inferior gear hovers over the ground under Sword Flight, in",
                "blocks. Below Mid a steeped piece is a hoverboard: it holds that height",
                "over whatever is beneath it - ground or water - rising with a hill and",
                "sinking with a valley by itself, and crouching lets you down. Low hovers",
                "twice as high, and a vessel as its own grade's gear does. Mid and above",
                "fly freely. 0 lets every grade fly freely.")
            .defineInRange("hoverHeight", 5.0D, 0.0D, 64.0D);

        // crosshairFlight, default true. Off, flight is level and steered with jump and sneak; a
        // hoverboard keeps level flight either way.
        WATER_CROSSHAIR_FLIGHT = BUILDER.comment(
                "Whether a flight under Sword Flight - on a flying sword, a steeped",
                "weapon or tool, or a spiritual vessel - goes where the crosshair points,",
                "as wings do: hold forward and you climb and dive with your look, at the",
                "same speed the item always flew. Taking off, landing and stepping off",
                "are as they were; a hoverboard keeps its own level flight. Off, the",
                "movement keys steer as the cultivation mod's own flight does: level,",
                "with jump and sneak to rise and fall.")
            .define("crosshairFlight", true);

        // flightHints, default true. Each kind of mount is hinted once per player, and that is
        // remembered with the player.
        WATER_FLIGHT_HINTS = BUILDER.comment(
                "Whether the first time you hold each kind of thing that can carry you -",
                "a flying sword or treasure, a steeped weapon or tool, a spiritual vessel -",
                "a short line over the hotbar tells you how to take off on it. Each kind",
                "is told once per player and remembered with the player.")
            .define("flightHints", true);

        // vesselEffects, 0 to 100, default 100. At 50 the glow, motes and bob are all halved;
        // heading, banking and trail are drawn at every setting.
        WATER_VESSEL_EFFECTS = BUILDER.comment(
                "How much of a flying spiritual vessel's shine is drawn, from 0 to 100:",
                "the gentle bob while it hovers, the soft glow under it and the motes of",
                "qi that drift off it, each in its grade's colour. 100 is all of it, 50",
                "half as bright, half as many motes and half the bob; 0 none of them.",
                "The vessel still faces the way it flies, banks and climbs, and its trail",
                "is still drawn. Drawn on your own screen only.")
            .defineInRange("vesselEffects", 100, 0, 100);

        // spread, 0 to 15, default 13, for Inferior only. Each higher grade travels spreadStep
        // less, so at 13 and 2 the grades run 13, 11, 9, 7, 5, 3, 1. The ceiling of 15 is the most
        // flow distance the water can record.
        WATER_SPREAD = BUILDER.comment(
                "How far sideways a fresh block of INFERIOR water travels, in blocks.",
                "",
                "Every grade falls into any hole beneath it for free; this is the",
                "sideways reach, and each grade above Inferior travels less by the step",
                "below. With 13 and a step of 2: Inferior 13, Low 11, Mid 9, High 7, Top",
                "5, Supreme 3, Immortal 1 - so one Immortal block in the open becomes a",
                "three-by-three and stops, and one Inferior block fills a basin thirteen",
                "blocks out in every direction. Where the water comes to rest it becomes a",
                "source and spreads again from there, until its reach is spent.",
                "",
                "15 is the most the water can remember; 0 means no grade spreads at all.")
            .defineInRange("spread", 13, 0, 15);

        // spreadStep, 0 to 15, default 2. At 0 every grade spreads as far as Inferior.
        WATER_SPREAD_STEP = BUILDER.comment(
                "How much less each grade above Inferior travels, in blocks.",
                "",
                "2 with the default spread gives the ladder above. 0 makes every grade",
                "travel as far as Inferior.")
            .defineInRange("spreadStep", 2, 0, 15);

        // restingBecomesSource, default false. On, a pour fills what it reaches with sources, so
        // one poured block can become a whole basin.
        WATER_SPREAD_SETTLES = BUILDER.comment(
                "Whether water that comes to rest within its reach becomes a source.",
                "",
                "Off, as it ships: spiritual water flows as plain water does - the block",
                "poured is a source and the rest is a spill that drains when the source",
                "goes, running as far as its grade's reach above. A pond grows only",
                "by eating its Spirit Obsidian lining when it is fed a catalyst. On, a pour fills",
                "what it reaches with source blocks - a basin, a chasm - and the pond is",
                "as big as the water travelled.")
            .define("restingBecomesSource", false);

        // membraneOpacity, 0 to 100, default 25. At 0 only the ring of motes along the ground is
        // drawn.
        WATER_MEMBRANE_OPACITY = BUILDER.comment(
                "How strongly the membrane over a blessed land is drawn, 0 to 100.",
                "",
                "The membrane is a thin tinted skin exactly the reach away from the",
                "pond's bank - a dome from outside, a different sky from inside - and",
                "brighter where you are about to pass through it. 25 is clearly there",
                "without hiding the view; 0 hides it and leaves only the ring of motes",
                "along the ground. Drawn on your own screen only.")
            .defineInRange("membraneOpacity", 25, 0, 100);

        // pondHum, default true. It plays on the Ambient slider and only in the listening player's
        // own game.
        WATER_POND_HUM = BUILDER.comment(
                "Whether standing inside a pond's reach plays its hum, deeper as the pond",
                "grows: a light trickle of water in a seep or a pool, the game's beacon",
                "hum in a spring and lower in a wellspring, a temple bell in a blessed",
                "land and the deepest bell in a great pond of a thousand blocks - louder",
                "the better the water. On the Ambient slider, and heard on your own game",
                "only.")
            .define("pondHum", true);

        // cultivatorsCultivate, default true. Its text says it does nothing on a base mod whose
        // wandering cultivators do not cultivate.
        WATER_CULTIVATORS_CULTIVATE = BUILDER.comment(
                "Whether the wandering cultivators cultivate inside a blessed land.",
                "",
                "A cultivator inside a pond's reach takes in the reach's qi each second,",
                "and the water's own figure standing in it, and its cultivation bar rises",
                "as a player's would. Needs a base mod in which wandering cultivators",
                "cultivate at all; with an older one this does nothing.")
            .define("cultivatorsCultivate", true);

        // cultivatorsCovet, default true. Regard drops by 4 a second for an Inferior treasure, up
        // to 16 for Immortal; which treasures count is set by the greed choice in wildCultivators.
        WATER_CULTIVATORS_COVET = BUILDER.comment(
                "Whether cultivators covet what they see in a player's hand: spiritual",
                "water, and in a greedier world spirit stones and pills too (Wild",
                "Cultivators, What They Covet).",
                "",
                "A treasure held in either hand, seen by a wandering cultivator within",
                "twenty-four blocks, lowers that cultivator's regard for the holder every",
                "second - by 4 for an Inferior one up to 16 for an Immortal one - until it",
                "turns hostile and comes for it with its own spells and blades. One who",
                "likes the holder a great deal holds out much longer; a sect-mate will",
                "not strike a sect-mate, except in a ruthless world. Creative players are",
                "not coveted.")
            .define("cultivatorsCovet", true);

        // snatchChance, 0 to 100 percent per blow, default 25. Where the snatched item goes
        // depends on treasureScramble.
        WATER_SNATCH_CHANCE = BUILDER.comment(
                "The chance, in percent, that a cultivator's blow knocks a treasure out",
                "of a player's hand - to the ground to be fought over, or into its own",
                "pack with the scramble off. Killing that cultivator drops it again. 0",
                "means they never snatch.")
            .defineInRange("snatchChance", 25, 0, 100);

        // dropOnDeath, default true. It drops spiritual water even when inventories are kept, but
        // not on a death that something prevents.
        WATER_DROP_ON_DEATH = BUILDER.comment(
                "Whether a player who dies always drops their spiritual water where they",
                "fell - buckets and vessels holding it, from the whole inventory - even",
                "when the world keeps inventories on death. A death that something",
                "prevents (a technique, a totem) keeps it in hand.")
            .define("dropOnDeath", true);

        // steepBuildingBlocks, default true, read at startup, and server and client must match.
        // Its counts: 348 blocks x 8 sets = 2,784, plus 48 light blocks.
        WATER_STEEP_BUILDING_BLOCKS = BUILDER.comment(
                "Whether every block of the game's Building Blocks tab steeps in the water:",
                "a stack left in it ten seconds comes out at the water's grade, and nine",
                "cleansings in Immortal water seal an Immortal stack so nothing breaks it.",
                "348 blocks in eight sets - 2,784 blocks with their items.",
                "The torch, the soul torch, the lantern and the soul lantern steep with",
                "them, at full light in every grade - 48 blocks more, 32 items.",
                "",
                "Read as the game starts: a change waits for a restart, and a server and",
                "its players must agree. Off, steeped blocks already placed in a world",
                "are gone from it the next time it loads.")
            .define("steepBuildingBlocks", true);

        // steepBuildingShapes, default true, also read at startup. Its text puts its share at
        // about 115,000 of the 117,000 added block states.
        WATER_STEEP_BUILDING_SHAPES = BUILDER.comment(
                "Whether the stairs, slabs, walls, fences, gates, doors, trapdoors,",
                "buttons, pressure plates, bars and chain steep too, and not only the",
                "140 full blocks. They bring every state the game gives them - about",
                "115,000 of the 117,000 the steeped blocks add - which is memory a large",
                "pack feels. Read as the game starts, like the switch above.")
            .define("steepBuildingShapes", true);

        // Closes spiritualWater.
        BUILDER.pop();

        // Opens waterGrades. Per its header, a qi multiplier or stones-per-rung of 0 in a grade
        // falls back to the spiritualWater page.
        BUILDER.comment(
                "WATER GRADES: every grade of spiritual water's own numbers.",
                "",
                "One section a grade, Inferior to Immortal, and an 'all' section that",
                "hands a value to every grade at once: change a value there and, a",
                "second after you stop typing, every grade takes it. The 'all' values do",
                "nothing until they are changed.",
                "",
                "A qi multiplier or a stones per rung of 0 follows the Spiritual Water",
                "page - Qi Per Tier and Stones Per Rung; any other number is that grade's",
                "own. Read live.")
            .push("waterGrades");

        // The 'all' section is built first, with -1 where each grade section passes its index. It
        // is kept apart from GRADE_VALUES, and per the header it does nothing until changed.
        ALL_GRADES = gradeValues("all", -1);
        // One section per grade word, stored at the same index in GRADE_VALUES, which must be at
        // least as long as GRADE_WORDS.
        for (int grade = 0; grade < GRADE_WORDS.length; grade++) {
            GRADE_VALUES[grade] = gradeValues(GRADE_WORDS[grade], grade);
        }

        // Closes waterGrades.
        BUILDER.pop();

        // Opens demonicLiquid. Its header lists what holds the liquid back: Condensed Spirit
        // Obsidian, bedrock-like blocks and spiritual water of a higher grade.
        BUILDER.comment(
                "DEMONIC LIQUID: the spiritual water's dark twin, one for every grade.",
                "",
                "It eats what it touches and keeps spreading. Only Condensed Spirit",
                "Obsidian, bedrock and the like, and spiritual water of a HIGHER grade",
                "than it hold it back. Whoever stands in it burns, is poisoned, and loses",
                "morality toward the evil path; a creature that wades in turns demonic.",
                "",
                "Every figure is read live, like the spiritual water's.")
            .push("demonicLiquid");

        // corrodes, default true. Off, the liquid still flows and still harms whoever stands in
        // it.
        DEMONIC_CORRODES = BUILDER.comment(
                "Whether demonic liquid eats the blocks around it.",
                "",
                "A source block now and then takes one block beside it - any side,",
                "up included - and that block becomes more of the same liquid. Off,",
                "it still flows and still harms whoever stands in it, but eats nothing.")
            .define("corrodes", true);

        // corrosionSpeed, 0.0 to 10.0, default 1.0. At 2.0, Inferior's block every eight minutes
        // becomes every four; at 0 it stops eating.
        DEMONIC_CORROSION_SPEED = BUILDER.comment(
                "How fast it eats, as a multiplier on the built-in pace.",
                "",
                "At 1.0 an Inferior source takes a block about every eight minutes and",
                "an Immortal one about every minute, at the default random tick speed.",
                "0 stops it eating altogether.")
            .defineInRange("corrosionSpeed", 1.0D, 0.0D, 10.0D);

        // sparesContainers, default false. Off, a container is eaten along with what is inside it.
        DEMONIC_SPARES_CONTAINERS = BUILDER.comment(
                "Whether it leaves chests, furnaces and every other block that holds",
                "something alone. Off by default - it eats everything, and what was",
                "inside goes with it.")
            .define("sparesContainers", false);

        // moralityPerSecond, 0 to 1000, default 1 at Inferior, doubling each grade. Six doublings
        // give 2^6 = 64 at Immortal, and at 1 a second a cultivator needs 51 seconds in Inferior
        // liquid to go from 0 to below -50.
        DEMONIC_MORALITY_PER_SECOND = BUILDER.comment(
                "How much morality a second in Inferior demonic liquid takes from a",
                "player or a wandering cultivator. Each grade above takes twice the",
                "grade below: 1, 2, 4 and so on to 64 a second in Immortal. Below -50",
                "the cultivation mod counts a cultivator as evil. 0 takes none.")
            .defineInRange("moralityPerSecond", 1, 0, 1000);

        // turnsCreatures, default true. Bosses and wandering cultivators never turn.
        DEMONIC_TURNS_CREATURES = BUILDER.comment(
                "Whether a creature that wades in turns demonic: tougher, stronger and",
                "faster by the liquid's grade, at home in the liquid, and violent toward",
                "every living thing that is not demonic itself. Bosses and wandering",
                "cultivators never turn; a cultivator loses morality instead.")
            .define("turnsCreatures", true);

        // naturalSprings, default true. It affects only chunks generated after the change.
        DEMONIC_NATURAL_SPRINGS = BUILDER.comment(
                "Whether demonic springs form when new land is made: the lower grades in",
                "the Nether, the higher ones in the outer End, the richest the rarest.",
                "Each is a small pool walled in Condensed Spirit Obsidian on every side",
                "but the top, which is open air. It stays put until the wall is broken",
                "or something is set on top of it - that, it eats. Only chunks made",
                "after the change are affected.")
            .define("naturalSprings", true);

        // turnsLand, default true, with reach rising two blocks a grade: 2 at Inferior, 14 at
        // Immortal.
        DEMONIC_TURNS_LAND = BUILDER.comment(
                "Whether a demonic source turns the grass around it demonic, in its own",
                "grade, further out for a better grade: 2 blocks at Inferior, 14 at",
                "Immortal. Spiritual grass of a lower grade is taken too; the water takes",
                "lower demonic grass back the same way.")
            .define("turnsLand", true);

        // landRejectsRighteous, default true. It uses the rejection figures on the spiritualWater
        // page.
        DEMONIC_LAND_REJECTS_RIGHTEOUS = BUILDER.comment(
                "Whether the demonic land rejects the righteous: anyone on the righteous",
                "path standing on demonic grass is drained, then harmed, and takes in no",
                "qi there - by the figures on the Spiritual Water page.")
            .define("landRejectsRighteous", true);

        // gearOnlyForTheEvil, default true. Once a wielder's morality crosses below -50, the gear
        // no longer harms them.
        DEMONIC_GEAR_ONLY_FOR_EVIL = BUILDER.comment(
                "Whether demonic gear is safe only on the evil path. A player or a",
                "wandering cultivator not yet evil, with a demonic weapon or tool in",
                "either hand or a demonic piece of armour worn, is withered by it and",
                "loses morality every second until they cross below -50 - and from",
                "then on the gear is theirs. Off, anyone wields it.")
            .define("gearOnlyForTheEvil", true);

        // gearMoralityPerSecond, 0 to 1000, default 1 per Inferior piece, doubling each grade,
        // with every piece in use counted. Two Inferior pieces and one Low piece take 1 + 1 + 2 =
        // 4 a second.
        DEMONIC_GEAR_MORALITY_PER_SECOND = BUILDER.comment(
                "How much morality a second one piece of Inferior demonic gear takes",
                "from someone not yet evil. Each grade above takes twice the grade",
                "below, and every piece in use counts. 0 takes none - the wither",
                "still bites.")
            .defineInRange("gearMoralityPerSecond", 1, 0, 1000);

        // Closes demonicLiquid.
        BUILDER.pop();

        // Opens wildCultivators, which stays open through the two nested attribute tables and
        // closes at the second of the two pops after them.
        BUILDER.comment(
                "WILD CULTIVATORS: their own ladder, kept apart from the player's.",
                "",
                "With layers on, a wandering cultivator climbs every realm in the same",
                "layers a player does - three to Early, Middle and Late, one to Peak - and",
                "its overhead panel and its Details page say which layer it is on. Each",
                "layer costs what its curve says, times its pace. A layer inside a",
                "sub-stage is crossed on its own the moment the bar fills; the last layer",
                "of a sub-stage is the cultivation mod's own breakthrough, on a cushion.")
            .push("wildCultivators");

        // wildCultivators.layers, default true. Off, they climb only the base mod's sub-stages.
        NPC_LAYERS = BUILDER.comment(
                "Whether wild cultivators climb in layers. Off, they climb the",
                "cultivation mod's own sub-stages exactly as before.")
            .define("layers", true);

        // mortalsStartAtFirstLayer, default true. A cultivator spawned with a sub-stage written
        // into it keeps that sub-stage either way.
        NPC_MORTALS_START_AT_FIRST = BUILDER.comment(
                "Whether a cultivator that comes into the world a Mortal starts at",
                "Mortal's first layer - Early, layer 1 - and climbs from there. Off, it",
                "starts where the cultivation mod rolls it: any sub-stage, any layer of",
                "it. One spawned with its sub-stage written into it keeps that one.")
            .define("mortalsStartAtFirstLayer", true);

        // showBreakthroughs, default true.
        NPC_SHOW_BREAKTHROUGHS = BUILDER.comment(
                "Whether a cultivator's breakthroughs are seen: a notice over its head",
                "- the layer, the stage or the realm it reached - and a burst of light",
                "that grows with its realm, a few sparks for a Mortal's layer up to a",
                "ring of fire for a new realm. Off, a layer gives a small spark as before.")
            .define("showBreakthroughs", true);

        // takeThrownPills, default true. A pill it cannot use yet goes into its pack instead.
        NPC_TAKE_THROWN_PILLS = BUILDER.comment(
                "Whether a cultivator picks up a pill a player throws to it and takes",
                "it, one at a time, with the pill's full effect on it: cultivation,",
                "qi, healing, Clear Mind, Divine Stride, Blood Burn, a qi spring, or",
                "attribute points. A pill it cannot use now, a breakthrough pill",
                "say, goes into its pack.")
            .define("takeThrownPills", true);

        // wildCultivators.peakRoute, default true. Each tier takes a quarter of the bar, so Human
        // opens at 25%, Blood at 50% and Earth at 75%.
        NPC_PEAK_ROUTE = BUILDER.comment(
                "Whether a cultivator's Peak opens its foundation and its golden core",
                "the way a player's does: the tiers the Peak route allows, a quarter of",
                "the bar a tier (Human, Blood, Earth out of the box), the better of that",
                "and the one it already carries. Off, it breaks through on the",
                "foundation and core it carries (Human when it has none), as the",
                "cultivation mod has it. From 0.2 on the cultivation mod asks a",
                "cultivator for no pills or fruit at those breakthroughs.")
            .define("peakRoute", true);

        // beastLayers, default true, counting 3 + 3 + 3 + 4 = 13 layers as the player's ladder
        // does.
        NPC_BEAST_LAYERS = BUILDER.comment(
                "Whether spirit beasts climb in layers too. The cultivation mod's beasts",
                "gather qi on their own and show their realm and stage; with this on",
                "the panel over each of them - the Xuan Gui, the White Serpent, the Cat",
                "Demon, the Azure Dragon, the Taotie and every other - shows its layer as",
                "well - three to Early, Middle and Late and four to Peak, read off the qi",
                "it has gathered - and crossing one gives off a burst of light sized by",
                "its realm. With",
                "Teldavo Sects & Beasts installed, the beasts it gives realms to climb",
                "the same thirteen, the layer in the name over their heads, and grow",
                "stronger a thirteenth of the way to their next realm with each one.")
            .define("beastLayers", true);

        // beastsPreyOnCultivators, default true, for Foundation Building and above. Eating blood
        // essence applies to every beast whatever this says.
        BEASTS_PREY_ON_CULTIVATORS = BUILDER.comment(
                "Whether spirit beasts of Foundation Building and above prefer human",
                "cultivators as prey. A beast that turns on a creature to hunt it turns",
                "instead on the nearest human cultivator it can see within reach - a",
                "player or a wandering cultivator - for the blood essence it eats. A",
                "beast that strikes back at whoever struck it, and a beast someone has",
                "subdued or tamed, keeps its own target. Every beast, whatever this says,",
                "eats the blood essence of a human cultivator it kills and goes to any",
                "human blood essence lying near it.")
            .define("beastsPreyOnCultivators", true);

        // beastPreyReach, 10 to 100, counted in whole tens, so 25 acts as 20 and 99 as 90.
        BEAST_PREY_REACH = BUILDER.comment(
                "How far a hunting beast looks for a human cultivator to prefer, in",
                "blocks, counted in whole tens (25 reads as 20).")
            .defineInRange("beastPreyReach", 20, 10, 100);

        // essenceRises, default true. Off, the essence goes into the corpse as in the base mod.
        ESSENCE_RISES = BUILDER.comment(
                "Whether a human cultivator's blood essence rises from the body at death -",
                "a player's or a wandering cultivator's - glowing and slowly turning above",
                "it, and never goes into a corpse or any inventory, keep inventory or not.",
                "Beasts within reach are drawn to it and fight each other for it; the last",
                "one standing, or the first to reach it alone, eats it and climbs. A",
                "player who takes it is hunted by every beast within reach until they die",
                "or the essence is eaten, and a Blood-Sealing Talisman does not hide them.",
                "Off, the essence goes into the corpse as the cultivation mod has it.")
            .define("essenceRises", true);

        // essenceMinutes, 10 to 120, default 10.
        ESSENCE_MINUTES = BUILDER.comment(
                "How long a risen blood essence floats before it fades, in minutes.")
            .defineInRange("essenceMinutes", 10, 10, 120);

        // essenceReach, 10 to 100, also in whole tens, so 35 acts as 30.
        ESSENCE_REACH = BUILDER.comment(
                "How far beasts are drawn to a risen blood essence, and how far a player",
                "who took one is hunted, in blocks, counted in whole tens (35 reads as 30).")
            .defineInRange("essenceReach", 30, 10, 100);

        // gatherAndCraft, default true. workIron depends on it.
        NPC_GATHER_AND_CRAFT = BUILDER.comment(
                "Whether wild cultivators with no sect fend for themselves: fell a living",
                "tree for wood - the whole tree, log by log, faster with a better axe -",
                "mine bare stone at the surface once they have a pickaxe, and craft at a",
                "crafting table they set down and take back up: planks, sticks, then a",
                "wooden sword, axe and pickaxe, then stone ones. The best sword is drawn",
                "and the best armour worn as the cultivation mod would have it. Only",
                "trees standing in leaves that grew there are felled, never anything",
                "built; nothing is broken where the game's rules keep mobs from changing",
                "the world.")
            .define("gatherAndCraft", true);

        // gatherRadius, 4 to 32 blocks, default 16.
        NPC_GATHER_RADIUS = BUILDER.comment(
                "How far, in blocks, a cultivator looks for a tree to fell, stone to mine",
                "or gear lying about.")
            .defineInRange("gatherRadius", 16, 4, 32);

        // workIron, default true. Its text says it needs gatherAndCraft on.
        NPC_WORK_IRON = BUILDER.comment(
                "Whether a cultivator with a stone pickaxe goes on to iron: it mines iron",
                "ore that shows near it - in a cliff, a cave mouth, a bank - builds a",
                "furnace from eight cobblestone, sets it down and smelts the ore with",
                "coal or wood, then makes an iron sword, pickaxe and axe and a full set",
                "of iron armour, chest first. Only ore lying in the ground is taken,",
                "never ore set in anything built. Needs gatherAndCraft on.")
            .define("workIron", true);

        // steepTheirGear, default true, for water within 24 blocks.
        NPC_STEEP_THEIR_GEAR = BUILDER.comment(
                "Whether a cultivator with spiritual water within 24 blocks that would",
                "raise its sword or a tool it carries walks to it, tosses the piece in,",
                "waits out the steeping and fishes it back out - and wields it.")
            .define("steepTheirGear", true);

        // takeGearLyingAround, default true. Nothing steeping in water is taken.
        NPC_TAKE_GEAR_LYING_AROUND = BUILDER.comment(
                "Whether a cultivator picks up a sword, an axe, a pickaxe, a piece of",
                "armour or a spiritual vessel lying near it that it would rather have",
                "than what it has. Nothing steeping in spiritual water is taken.")
            .define("takeGearLyingAround", true);

        // greed, a string limited to GreedLevel.names(), defaulting to GreedLevel.DEFAULT's
        // display name. The choices line is joined from that same list, so the text and the
        // allowed values agree.
        NPC_GREED = BUILDER.comment(
                "What they covet - seen in a hand, or lying on the ground:",
                "  None     - nothing. Nobody covets anything; nothing is fought over.",
                "  Water    - spiritual water.",
                "  Riches   - spiritual water; a stack of spirit stones (or stone blocks)",
                "             worth a high stone or more; a pill of High grade or better.",
                "  Ruthless - anything of worth, down to one low spirit stone and any",
                "             pill. And a sect is no shelter: a sect-mate turns on whoever",
                "             shows a treasure or runs off with one.",
                "Picking a difficulty curve sets this to match it: Gentle worlds None,",
                "Standard Water, Brutal and Nine Heavens Riches, Marathon Ruthless.",
                "Choices: " + String.join(", ", GreedLevel.names()))
            .defineInList("greed", GreedLevel.DEFAULT.display, GreedLevel.names());

        // treasureScramble, default true. Off, a snatched treasure goes straight into the
        // striker's pack.
        NPC_TREASURE_SCRAMBLE = BUILDER.comment(
                "Whether a treasure on the ground is fought over - whatever the greed",
                "setting above counts as one. A cultivator's blow that knocks one from a",
                "hand sends it to the ground, not into its pack; every cultivator near a",
                "treasure on the ground runs for it; the first to take it drops every",
                "fight and runs, slipping into the void when hurt enough; and every other",
                "cultivator who sees it gives chase. Off, the blow puts it straight into",
                "the striker's pack, as before.")
            .define("treasureScramble", true);

        // fleeSeconds, 5 to 600, default 60. It ends sooner when nobody is within 24 blocks.
        NPC_FLEE_SECONDS = BUILDER.comment(
                "How long a cultivator that took a treasure runs before it settles, in",
                "seconds. It stops sooner when nobody is left within 24 blocks.")
            .defineInRange("fleeSeconds", 60, 5, 600);

        // demonicPathHunts, default true. Sect, favour and trial rules from the base mod still
        // apply.
        NPC_DEMONIC_PATH_HUNTS = BUILDER.comment(
                "Whether a wild cultivator on the demonic path - its morality fallen to",
                "the evil path, by the cultivation mod's own line - hunts every other",
                "cultivator and every player it can see, righteous, neutral or evil, a",
                "player in creative mode included: it attacks, and whether a creative",
                "player is harmed is the game's own rule. The cultivation mod's own",
                "combat law still holds - sect-mates, favour, trials. Off, the demonic",
                "path keeps only the enmities the cultivation mod gives it.")
            .define("demonicPathHunts", true);

        // stealFromPonds, default true. Its text gates it on greed not being None and on no player
        // within six blocks.
        NPC_STEAL_FROM_PONDS = BUILDER.comment(
                "Whether a cultivator with no sect steals spiritual water from ponds with a",
                "bucket, in a world that covets water (What They Covet is not None). It walks",
                "to the water and fills its bucket - one source block gone - and runs with it",
                "as a taker: the others give chase, and killing it gets the bucket back.",
                "Never while a player stands within six blocks of the water. Once it is safe",
                "it drinks what it took for qi and keeps the empty bucket.")
            .define("stealFromPonds", true);

        // stealEveryMinutes, 1 to 1440, a full day at most, default 20.
        NPC_STEAL_EVERY_MINUTES = BUILDER.comment(
                "How long a cultivator waits after one theft before the next, in minutes.")
            .defineInRange("stealEveryMinutes", 20, 1, 1440);

        // bucketChance, 0 to 100 percent, default 50, rolled once per cultivator.
        NPC_BUCKET_CHANCE = BUILDER.comment(
                "The share of cultivators who carry an empty bucket, in percent - rolled",
                "once for each, the first time it is met. One without a bucket makes one",
                "from three iron ingots when it means to steal.")
            .defineInRange("bucketChance", 50, 0, 100);

        // tradeWithEachOther, default true. A coin flip decides who throws first.
        NPC_TRADE_WITH_EACH_OTHER = BUILDER.comment(
                "Whether wild cultivators trade with each other. One that lacks something",
                "another near it has to spare - a cultivation pill or fruit, or a material for",
                "its own next breakthrough - buys it at the seller's own price in spirit stones.",
                "They walk up to each other and throw: a coin decides who goes first, and once",
                "the first throw is caught the other throws back.")
            .define("tradeWithEachOther", true);

        // tradeEveryMinutes, 1 to 1440, default 10.
        NPC_TRADE_EVERY_MINUTES = BUILDER.comment(
                "How long a cultivator waits after a trade before it looks for another, in minutes.")
            .defineInRange("tradeEveryMinutes", 10, 1, 1440);

        // cheatChance, 0 to 100, default 10. It is doubled in a Ruthless world and again on the
        // evil path, so 10 becomes 40, and it is never applied where nothing is coveted.
        NPC_CHEAT_CHANCE = BUILDER.comment(
                "The chance, in percent, that the one who caught the first throw keeps it and",
                "runs - doubled in a Ruthless world, doubled again for a cultivator on the evil",
                "path, and never where nothing is coveted. The one it cheated turns on it, and",
                "every cultivator who sees it gives chase.")
            .defineInRange("cheatChance", 10, 0, 100);

        {
            // The braces keep this list local to the one define. The list is the allowed set, and
            // the default must be in it.
            List<String> curves = new ArrayList<>();
            // Added first, and so listed first; it is also the default passed to defineInList
            // below.
            curves.add("Same as players");
            // Every preset name except NONE's display text is added, since None would mean no
            // curve at all for cultivators.
            for (String name : CurvePreset.names()) {
                if (!CurvePreset.NONE.display.equals(name)) {
                    curves.add(name);
                }
            }
            // wildCultivators.curve, default "Same as players". A preset's name gives cultivators
            // that curve independently of the player's values pages.
            NPC_CURVE = BUILDER.comment(
                    "Which curve their layers cost. \"Same as players\" reads the player's",
                    "own values pages, whatever they say; any other name is that curve,",
                    "worked out for them alone, so the player's pages can be anything.",
                    "Choices: " + String.join(", ", curves))
                    .defineInList("curve", "Same as players", curves);
        }

        // wildCultivators.pace, 0.01 to 100.0, default 1.0. A 1000-point layer costs 500 at 0.5,
        // 2000 at 2.0, and 10 at the 0.01 floor.
        NPC_PACE = BUILDER.comment(
                "A multiplier on what every layer costs them. 1.0 is the curve as it",
                "is; 0.5 halves every layer, so they climb twice as fast; 2.0 doubles",
                "it, so they climb half as fast.")
            .defineInRange("pace", 1.0D, 0.01D, 100.0D);

        // placeCushion, default true. The cushion is picked up again after the breakthrough.
        NPC_PLACE_CUSHION = BUILDER.comment(
                "Whether a cultivator with a full bar at the last layer of a sub-stage",
                "sets its own cultivation cushion down to break through on, when none",
                "is near. The cultivation mod only lets them break through on a",
                "cushion, and wild ones never had one down - which is why they sat at",
                "a full bar for ever. It picks the cushion up again afterwards.")
            .define("placeCushion", true);

        // cushionNearSprings, default true, for water within 32 blocks, placing the cushion 5 to
        // 15 blocks from the edge.
        NPC_CUSHION_NEAR_SPRINGS = BUILDER.comment(
                "Whether the cushion goes down near spiritual water when there is",
                "some within 32 blocks: 5 to 15 blocks from the water's edge, where",
                "the aura is. Otherwise it goes down where the cultivator stands.")
            .define("cushionNearSprings", true);

        // cushionsFall, default true. It applies to every cushion, a player's included.
        NPC_CUSHIONS_FALL = BUILDER.comment(
                "Whether a cultivation cushion with nothing under it - air, water, grass -",
                "comes down to the ground below, and whoever sat on it falls the way anyone",
                "falls. Every cushion, yours too. Off, a cushion stays where it was set,",
                "and so does whoever sits on it.")
            .define("cushionsFall", true);

        // cultivateBySprings, default true, for cultivators with no sect and a reaching pond
        // within 32 blocks.
        NPC_CULTIVATE_BY_SPRINGS = BUILDER.comment(
                "Whether a wild cultivator with no sect goes and sits by spiritual water",
                "to cultivate: when a pond that reaches out is within 32 blocks, it walks",
                "to a spot 5 to 15 blocks from the water's edge, sets its cushion down,",
                "sits on it, cultivates and breaks through there.")
            .define("cultivateBySprings", true);

        // sessionMinutes, 1 to 240, default 10. A cultivator rests as long again before looking
        // for water.
        NPC_SESSION_MINUTES = BUILDER.comment(
                "How long, in minutes, a cultivator sits by the water before it packs its",
                "cushion up and moves on. It rests as long again before it looks for",
                "water once more.")
            .defineInRange("sessionMinutes", 10, 1, 240);

        // cushionQiBonus, 1.0 to 100.0, default 2.0. At 1.0 sitting gives no more than standing.
        NPC_CUSHION_QI_BONUS = BUILDER.comment(
                "How many times the water's qi a cultivator takes in while it sits on its",
                "cushion inside the water's reach. 1.0 is no more than standing there.")
            .defineInRange("cushionQiBonus", 2.0D, 1.0D, 100.0D);

        // peacefulGround, default true. A player who strikes first loses the protection.
        NPC_PEACEFUL_GROUND = BUILDER.comment(
                "Whether cultivators keep the peace around one sitting on its cushion:",
                "nobody starts a fight with it, or with anyone near it, unless they were",
                "attacked first. A player can still strike first - and is then fair game.")
            .define("peacefulGround", true);

        // peaceRadius, 2 to 64 blocks, default 12.
        NPC_PEACE_RADIUS = BUILDER.comment(
                "How far, in blocks, the peace reaches around a cultivator sitting on",
                "its cushion.")
            .defineInRange("peaceRadius", 12, 2, 64);

        // Opens the nested everyAttributePerLayer table inside wildCultivators.
        BUILDER.comment(
                "Points a wild cultivator gains in EVERY attribute for every layer it",
                "clears, by realm - Constitution, Physique, Agility, Spell Power and Qi",
                "Sea alike - on top of the random points below. 1 in Mortal: every Mortal",
                "layer is +1 to all five. Constitution is health: a point of it is one",
                "more point of health, for a cultivator as for you. 0 gives none.")
            .push("everyAttributePerLayer");
        // Defaults per realm in ladder order: 1 for Mortal, 0 everywhere else. This array,
        // everyLadder and everyKeys are read by one shared index, so all three must stay ten long
        // and in the same order.
        int[] npcEvery = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Realm[] everyLadder = {
                Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
                Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
                Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE };
        String[] everyKeys = {"mortal", "qiRefining", "foundationBuilding", "goldenCore",
                "nascentSoul", "soulFormation", "voidRefining", "bodyIntegration",
                "mahayana", "tribulationTranscendence"};
        // Defines one key per realm, 0 to 100, and puts its handle into
        // NPC_EVERY_ATTRIBUTE_PER_LAYER under that realm, so lookups go by Realm rather than by
        // key string.
        for (int i = 0; i < everyLadder.length; i++) {
            NPC_EVERY_ATTRIBUTE_PER_LAYER.put(everyLadder[i], BUILDER
                    .comment("Points in every attribute per layer in " + everyKeys[i] + ".")
                    .defineInRange(everyKeys[i], npcEvery[i], 0, 100));
        }
        // Closes everyAttributePerLayer, returning to wildCultivators.
        BUILDER.pop();

        // Opens the nested pointsPerLayer table, also inside wildCultivators.
        BUILDER.comment(
                "Random attribute points a wild cultivator gains for every layer it",
                "clears, by realm. Each point lands on one of the five attributes at",
                "random - the same roll a player's Mortal layers make - so two",
                "cultivators of one realm come out differently. 0 gives none.")
            .push("pointsPerLayer");
        // Random points per layer, rising by one every two realms: 1, 1, 2, 2, 3, 3, 4, 4, 5, 5.
        // It must stay index-aligned with npcLadder and npcKeys.
        int[] npcPoints = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        Realm[] npcLadder = {
                Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
                Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
                Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE };
        String[] npcKeys = {"mortal", "qiRefining", "foundationBuilding", "goldenCore",
                "nascentSoul", "soulFormation", "voidRefining", "bodyIntegration",
                "mahayana", "tribulationTranscendence"};
        // One 0-to-100 key per realm, with its handle stored in NPC_POINTS_PER_LAYER under that
        // realm.
        for (int i = 0; i < npcLadder.length; i++) {
            NPC_POINTS_PER_LAYER.put(npcLadder[i], BUILDER.comment("Points per layer in "
                    + npcKeys[i] + ".").defineInRange(npcKeys[i], npcPoints[i], 0, 100));
        }
        // Closes pointsPerLayer.
        BUILDER.pop();
        // Closes wildCultivators itself. Both pops are needed, or mortalRewards would nest inside
        // it.
        BUILDER.pop();

        // Opens mortalRewards at the top level. Per its header each Mortal layer pays only the
        // first time, and the last rung has a reward of its own on top of the base mod's.
        BUILDER.comment(
                "MORTAL: how long its ladder is, and what climbing a rung hands back.",
                "",
                "Every realm above Mortal pays a breakthrough in Zhenyuan - points the",
                "player spends afterwards on whichever stat they like. Mortal has no qi to",
                "allocate yet, so it pays in the body instead: the attribute moves the",
                "moment the layer clears, with nothing to come back and spend.",
                "",
                "The base mod grants Mortal nothing, because its one Mortal breakthrough IS",
                "the realm change and that is where its own reward lands. Splitting Mortal",
                "into layers without this section would be nine breakthroughs of nothing.",
                "",
                "TWO SIZES. Crossing from one sub-stage into the next moves every",
                "attribute. Any other layer moves one - rolled, or the one you nominated",
                "below. The LAST rung leaves Mortal altogether, which is the base mod's own",
                "realm breakthrough with its own reward already attached, so it has a",
                "separate setting rather than being counted as either.",
                "",
                "HOW MANY RUNGS depends on the first setting below. Off, which is how this",
                "ships, Mortal is nine layers - Early, Middle and Late with three each, and",
                "nothing above Late - so there are TWO crossings and the ninth rung is the",
                "one that leaves. On, Mortal gains a Peak like every other realm: thirteen",
                "layers, THREE crossings, and the thirteenth rung leaves.",
                "",
                "GRANTED ONCE, EVER. Each layer pays the first time it is cleared and never",
                "again, so a character who is demoted back to Mortal and climbs it a second",
                "time earns nothing a second time. Without that, being demoted on purpose",
                "would be the fastest way to raise a stat in the game.")
            .push("mortalRewards");

        // enableMortalRewards, default true. Off, layers still exist and still cost what values
        // says; they just pay nothing.
        ENABLE_MORTAL_REWARDS = BUILDER.comment(
                "Whether clearing a Mortal layer grants anything at all.",
                "",
                "Off restores the base mod exactly: Mortal's layers still exist and",
                "still cost what this config says, and clearing one simply moves you",
                "to the next. For a world where being mortal is meant to be a wait",
                "rather than a reward.")
            .define("enableMortalRewards", true);

        // allAttributesPerSubStage, 0 to 100,000, default 1. With mortalPeak off it lands twice,
        // +2 to each stat over the climb; on, three times, +3.
        MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE = BUILDER.comment(
                "Added to EVERY attribute for crossing into the next Mortal sub-stage.",
                "",
                "All five - Constitution, Physique, Agility, Spell Power, Qi Sea - go",
                "up by this much at once. Mortal is Early, Middle and Late with three",
                "layers each, so this lands TWICE on the way up as it ships: Early",
                "into Middle, and Middle into Late. Turn Mortal's Peak on and there is",
                "a third, Late into Peak.",
                "",
                "1 is a real but gentle step. 5 matches what the base mod calls a",
                "major reward. Larger numbers are left available deliberately: a world",
                "that wants Mortal to be a serious body-tempering realm rather than a",
                "prologue can set 90 and mean it. Zero turns the crossings into",
                "ordinary layers.",
                "",
                "Picking a difficulty curve writes this from the shipped figure times",
                "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                "Brutal x1.00 being this figure exactly. A curve already in force",
                "changes nothing until it is picked again.")
            .defineInRange("allAttributesPerSubStage", 1, 0, 100_000);

        // allAttributesLeavingMortal, 0 to 100,000, default 1. It lands once, at the ninth rung or
        // the thirteenth with mortalPeak on.
        MORTAL_ALL_ATTRIBUTES_LEAVING = BUILDER.comment(
                "Added to EVERY attribute for clearing Mortal's last rung and becoming",
                "a cultivator at all.",
                "",
                "Separate from the setting above because this one lands ON TOP of the",
                "base mod's own realm-breakthrough reward, which already fires here.",
                "The sub-stage crossings have nothing else attached to them.",
                "",
                "Set it to 0 to leave the biggest moment in Mortal entirely to the",
                "base mod.",
                "",
                "Picking a difficulty curve writes this from the shipped figure times",
                "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                "Brutal x1.00 being this figure exactly. A curve already in force",
                "changes nothing until it is picked again.")
            .defineInRange("allAttributesLeavingMortal", 1, 0, 100_000);

        // statPointsPerLayer, 0 to 10,000, default 1, paid on every layer including crossings.
        // Nine layers at 1 give nine single-stat points.
        MORTAL_STAT_POINTS_PER_LAYER = BUILDER.comment(
                "How many single-attribute points an ORDINARY Mortal layer grants.",
                "",
                "One point raises one attribute by one. Which attribute is decided by",
                "the two settings below - nominated, or rolled.",
                "",
                "This is granted for every Mortal layer cleared, the sub-stage",
                "crossings included, so a crossing pays both this and the all-attribute",
                "bonus above. Zero means ordinary layers grant nothing and only the",
                "crossings pay.",
                "",
                "Picking a difficulty curve writes this from the shipped figure times",
                "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                "Brutal x1.00 being this figure exactly. A curve already in force",
                "changes nothing until it is picked again.")
            .defineInRange("statPointsPerLayer", 1, 0, 10_000);

        // focusAttribute, a string limited to MortalRewards.focusChoices(), defaulting to
        // "RANDOM", which must be one of those choices. It is one value for the whole server, not
        // per player.
        MORTAL_FOCUS_ATTRIBUTE = BUILDER.comment(
                "Which attribute the per-layer points feed.",
                "",
                "RANDOM rolls one of the five each time, which spreads a Mortal climb",
                "across the board and is the fairer default for somebody who does not",
                "yet know what the stats do.",
                "",
                "Name one instead - CONSTITUTION, PHYSIQUE, AGILITY, SPELL_POWER or",
                "QI_SEA - to aim the whole climb at it. That is how a player builds a",
                "body-tempering mortal or a spell-focused one before they have cast",
                "anything.",
                "",
                "ON A SERVER THIS IS ONE VALUE FOR EVERYBODY. It is read from this",
                "config file, not from each player, so a server that wants its players",
                "choosing for themselves should leave it on RANDOM.")
            .defineInList("focusAttribute", "RANDOM", MortalRewards.focusChoices());

        // focusChance, 0 to 100, default 100. At 70, about seven of ten points go to the nominated
        // stat; at 0 it acts as RANDOM.
        MORTAL_FOCUS_CHANCE = BUILDER.comment(
                "How strictly the nominated attribute is honoured, as a percentage.",
                "",
                "100 means every per-layer point goes to it - a pure, single-stat",
                "climb. 70 sends most of them there and scatters the rest, which is",
                "a path that still ends up rounded. 0 ignores the nomination",
                "entirely and is the same as leaving it on RANDOM, so the two settings",
                "cannot contradict each other.",
                "",
                "Has no effect at all while focusAttribute is RANDOM.")
            .defineInRange("focusChance", 100, 0, 100);

        // unallocatedZhenyuanPerLayer, 0 to 10,000. Its default is SHIPPED_ZHENYUAN[0], Mortal's
        // slot in the same shipped table the realm rewards read.
        MORTAL_ZHENYUAN_PER_LAYER = BUILDER.comment(
                "Unspent Zhenyuan granted per Mortal layer cleared.",
                "",
                "ZERO by default, and that is the whole point of this section: Mortal",
                "tempers the body, so it moves attributes directly rather than handing",
                "out points to allocate later. Allocating Zhenyuan is what a cultivator",
                "does, and a mortal is not one yet.",
                "",
                "Raise it for a world that would rather Mortal behaved like the realms",
                "above it. The points go into the base mod's own pool and are spent on",
                "its own screen, exactly as a Qi Refining breakthrough's would be.",
                "",
                "Picking a difficulty curve writes this from the shipped figure times",
                "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                "Brutal x1.00 being this figure exactly. A curve already in force",
                "changes nothing until it is picked again.")
            .defineInRange("unallocatedZhenyuanPerLayer", PresetRewards.Rules.SHIPPED_ZHENYUAN[0], 0, 10_000);

        // Closes mortalRewards.
        BUILDER.pop();

        // Opens the top-level qiRefining table with a nested layers table. These hold only Qi
        // Refining's reward keys.
        BUILDER.push("qiRefining");
        BUILDER.comment(
                "Turning this off restores completely vanilla Qi Refining behavior (a",
                "single Early/Middle/Late/Peak breakthrough each), exactly as if this mod",
                "were not installed.")
            .push("layers");

        // The realm's switch is the global ENABLE_LAYERS object itself, so this table has no
        // enable key and values.enableLayers governs Qi Refining's layers.
        ENABLE_QI_REFINING_LAYERS = ENABLE_LAYERS;

        // Per its text, the years apply only to in-bucket layer steps, not to sub-stage-clearing
        // layers or Peak. The default from SHIPPED_YEARS[1] is what a Brutal curve writes.
        QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS = BUILDER
                .comment(
                        "A small lifespan bonus (in years) granted for each INTRA-substage layer",
                        "breakthrough (e.g. layer 1->2, 2->3 - NOT the sub-stage-clearing layer,",
                        "and not Peak). This is on top of - not instead of - the normal, much larger",
                        "lifespan gain from a full realm breakthrough, which is still governed",
                        "entirely by Teldavo Config Extension's own lifespan settings (or the base",
                        "mod's defaults if Config Extension isn't installed). More layers means more",
                        "of these bonuses add up over a full realm, by design.",
                        "",
                        "Defaults to 0 (off): with many layers per realm, this fires far more often",
                        "than the base mod's own rare sub-stage breakthroughs ever did, so it's",
                        "opt-in rather than on by default. Set above 0 to enable it.")
                .defineInRange("qiRefiningLayerLifespanBonusYears", PresetRewards.Rules.SHIPPED_YEARS[1], 0.0, 1000.0);

        // qiRefiningLayerZhenyuanReward, 0 to 1000, fired on the same layers as the lifespan
        // bonus.
        QI_REFINING_LAYER_ZHENYUAN_REWARD = BUILDER
                .comment(
                        "Unallocated Zhenyuan stat points granted for each INTRA-substage layer",
                        "breakthrough within Qi Refining (same trigger as the lifespan bonus above).",
                        "These go into the base mod's own stat-point pool, spendable on any stat",
                        "(Constitution, Physique, Agility, Spell Power, Qi Sea) from its existing",
                        "stat editor screen. Set to 0 to disable.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again.")
                .defineInRange("qiRefiningLayerZhenyuanReward", PresetRewards.Rules.SHIPPED_ZHENYUAN[1], 0, 1000);

        // qiRefiningLayerAttributeGain, 0 to 100,000, added to all five stats per layer. Its text
        // puts the realm's total at some 30 per stat.
        QI_REFINING_LAYER_ATTRIBUTE_GAIN = BUILDER
                .comment(
                        "Added to EVERY attribute for each layer breakthrough within Qi Refining.",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, rising by two each time, so this realm's layers are worth some 30",
                        "to every single stat.",
                        "",
                        "Set to 0 to turn it off for this realm.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again.")
                .defineInRange("qiRefiningLayerAttributeGain", PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[1], 0, 100_000);

        // Closes layers.
        BUILDER.pop();
        // Closes qiRefining; both pops are needed before the next realm's table.
        BUILDER.pop();

        // Opens foundationBuilding with a nested layers table, the same shape as Qi Refining's.
        BUILDER.push("foundationBuilding");
        BUILDER.comment(
                "Same idea as Qi Refining's layers above, applied to Foundation",
                "Establishment. Turning this off restores completely vanilla Foundation",
                "Establishment behavior.")
            .push("layers");

        // Also the ENABLE_LAYERS object, so Foundation Establishment has no separate enable key
        // here either.
        ENABLE_FOUNDATION_BUILDING_LAYERS = ENABLE_LAYERS;

        // foundationBuildingLayerLifespanBonusYears, 0.0 to 1000.0, defaulting to
        // SHIPPED_YEARS[2].
        FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS = BUILDER
                .comment(
                        "A small lifespan bonus (in years) granted for each INTRA-substage layer",
                        "breakthrough within Foundation Establishment. Same mechanism as Qi",
                        "Refining's version of this setting.",
                        "",
                        "Defaults to 0 (off) for the same reason as Qi Refining's version of this",
                        "setting - see its comment for the full explanation. Set above 0 to enable it.")
                .defineInRange(
                        "foundationBuildingLayerLifespanBonusYears",
                        PresetRewards.Rules.SHIPPED_YEARS[2],
                        0.0,
                        1000.0);

        // foundationBuildingLayerZhenyuanReward, 0 to 1000, defaulting to SHIPPED_ZHENYUAN[2].
        FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD = BUILDER
                .comment(
                        "Unallocated Zhenyuan stat points granted for each INTRA-substage layer",
                        "breakthrough within Foundation Establishment. Same mechanism as Qi",
                        "Refining's version of this setting. Set to 0 to disable.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again.")
                .defineInRange("foundationBuildingLayerZhenyuanReward",
                        PresetRewards.Rules.SHIPPED_ZHENYUAN[2], 0, 1000);

        // foundationBuildingLayerAttributeGain, 0 to 100,000. Its text puts the realm's total at
        // some 50 per stat.
        FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN = BUILDER
                .comment(
                        "Added to EVERY attribute for each layer breakthrough within Foundation Establishment.",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, rising by two each time, so this realm's layers are worth some 50",
                        "to every single stat.",
                        "",
                        "Set to 0 to turn it off for this realm.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again.")
                .defineInRange("foundationBuildingLayerAttributeGain",
                        PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[2], 0, 100_000);

        // Closes layers.
        BUILDER.pop();
        // Closes foundationBuilding.
        BUILDER.pop();

        // Each remaining realm gets its tables from defineRealmLayers, given a lower-camel name,
        // an upper-camel name and a display name. The returned object's enable and
        // lifespanBonusYears go into the named fields, and the object itself goes into
        // GENERIC_REALM_LAYERS, so both routes reach the same handles.
        RealmLayerSettings goldenCore = defineRealmLayers("goldenCore", "GoldenCore", "Golden Core");
        ENABLE_GOLDEN_CORE_LAYERS = goldenCore.enable;
        GOLDEN_CORE_LAYER_LIFESPAN_BONUS_YEARS = goldenCore.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.GOLDEN_CORE, goldenCore);

        RealmLayerSettings nascentSoul = defineRealmLayers("nascentSoul", "NascentSoul", "Nascent Soul");
        ENABLE_NASCENT_SOUL_LAYERS = nascentSoul.enable;
        NASCENT_SOUL_LAYER_LIFESPAN_BONUS_YEARS = nascentSoul.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.NASCENT_SOUL, nascentSoul);

        RealmLayerSettings soulFormation = defineRealmLayers("soulFormation", "SoulFormation", "Soul Formation");
        ENABLE_SOUL_FORMATION_LAYERS = soulFormation.enable;
        SOUL_FORMATION_LAYER_LIFESPAN_BONUS_YEARS = soulFormation.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.SOUL_FORMATION, soulFormation);

        RealmLayerSettings voidRefining = defineRealmLayers("voidRefining", "VoidRefining", "Void Refining");
        ENABLE_VOID_REFINING_LAYERS = voidRefining.enable;
        VOID_REFINING_LAYER_LIFESPAN_BONUS_YEARS = voidRefining.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.VOID_REFINING, voidRefining);

        RealmLayerSettings bodyIntegration = defineRealmLayers("bodyIntegration", "BodyIntegration", "Body Integration");
        ENABLE_BODY_INTEGRATION_LAYERS = bodyIntegration.enable;
        BODY_INTEGRATION_LAYER_LIFESPAN_BONUS_YEARS = bodyIntegration.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.BODY_INTEGRATION, bodyIntegration);

        RealmLayerSettings mahayana = defineRealmLayers("mahayana", "Mahayana", "Mahayana");
        ENABLE_MAHAYANA_LAYERS = mahayana.enable;
        MAHAYANA_LAYER_LIFESPAN_BONUS_YEARS = mahayana.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.MAHAYANA, mahayana);

        // The last of the seven generic realms; after it GENERIC_REALM_LAYERS holds one entry for
        // each of Golden Core through Tribulation Transcendence.
        RealmLayerSettings tribulationTranscendence =
                defineRealmLayers("tribulationTranscendence", "TribulationTranscendence", "Tribulation Transcendence");
        ENABLE_TRIBULATION_TRANSCENDENCE_LAYERS = tribulationTranscendence.enable;
        TRIBULATION_TRANSCENDENCE_LAYER_LIFESPAN_BONUS_YEARS = tribulationTranscendence.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.TRIBULATION_TRANSCENDENCE, tribulationTranscendence);

        // The other config classes add their tables here, after every realm table and before
        // build(). Their keys therefore come last in the file and are part of SPEC.
        UniverseConfig.define(BUILDER);
        FollowerConfig.define(BUILDER);
        AuraConfig.define(BUILDER);
        StoneConfig.define(BUILDER);
        HeavenConfig.define(BUILDER);

        // Freezes everything defined on BUILDER so far into the spec. It must stay the final
        // statement of the static block, since SPEC is final and assigned only here.
        SPEC = BUILDER.build();
    }

    /** The shipped per-layer attribute gain for a section; anything below index 1 takes index 1's. */
    private static int suggestedAttributeGain(String section) {
        // Both a negative index and index 0 fall back to index 1, so the shipped table is never
        // read at a negative position.
        int at = PresetRewards.Rules.indexOfSection(section);
        return at >= 1 ? PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[at] : PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[1];
    }

    /** A realm's [layers] rewards; the enable switch is the shared master switch. */
    private static RealmLayerSettings defineRealmLayers(String section, String pascalSuffix, String displayName) {
        // Opens two levels, the section and then layers, so the entries below sit under
        // section.layers; the two pops at the end close them in reverse order.
        BUILDER.push(section);
        BUILDER.comment(
                        "Same idea as Qi Refining's layers, applied to " + displayName + ".",
                        "Turning this off restores completely vanilla " + displayName + " behavior."
                )
                .push("layers");
        // Reads the master-switch field as it stands at call time, so ENABLE_LAYERS must already
        // be defined when this runs, or the settings carry null.
        ForgeConfigSpec.BooleanValue enable = ENABLE_LAYERS;
        // The key is the section plus a fixed suffix, so a section "x" gives
        // xLayerLifespanBonusYears. The default index is clamped to 0 by Math.max, unlike
        // suggestedAttributeGain, which falls back to index 1.
        ForgeConfigSpec.DoubleValue lifespanBonus = BUILDER.comment(
                        "A small lifespan bonus (in years) granted for each INTRA-substage layer",
                        "breakthrough within " + displayName + ". Same mechanism as Qi Refining's",
                        "version of this setting.",
                        "",
                        "Defaults to 0 (off) for the same reason as Qi Refining's version of this",
                        "setting - see its comment for the full explanation. Set above 0 to enable it."
                )
                .defineInRange(section + "LayerLifespanBonusYears",
                        PresetRewards.Rules.SHIPPED_YEARS[Math.max(0, PresetRewards.Rules.indexOfSection(section))],
                        0.0, 1000.0);
        // Uses the same index clamping as the lifespan entry, with the value held to 0 through
        // 1000.
        ForgeConfigSpec.IntValue zhenyuanReward = BUILDER.comment(
                        "Unallocated Zhenyuan stat points granted for each INTRA-substage layer",
                        "breakthrough within " + displayName + ". Same mechanism as Qi Refining's",
                        "version of this setting. Set to 0 to disable.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange(section + "LayerZhenyuanReward",
                        PresetRewards.Rules.SHIPPED_ZHENYUAN[Math.max(0, PresetRewards.Rules.indexOfSection(section))],
                        0, 1000);
        // Takes its default from suggestedAttributeGain and holds the value to 0 through 100000.
        ForgeConfigSpec.IntValue attributeGain = BUILDER.comment(
                        "Added to EVERY attribute for each layer breakthrough within " + displayName + ".",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, so a Mahayana cultivator is not a stronger Foundation cultivator,",
                        "they are a different kind of thing.",
                        "",
                        "The ladder rises by two per realm - Qi Refining 3, Foundation 5, Golden",
                        "Core 7, and so on - so a realm's layers are worth some thirty, fifty,",
                        "seventy to every stat. Set to 0 to turn it off for this realm.",
                        "",
                        "Mortal is NOT on this ladder: it pays one stat per layer and all five on",
                        "a sub-stage crossing, under [mortalRewards]. A mortal has not started.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange(section + "LayerAttributeGain", suggestedAttributeGain(section), 0, 100000);
        BUILDER.pop();
        BUILDER.pop();
        return new RealmLayerSettings(enable, lifespanBonus, zhenyuanReward, attributeGain);
    }

    /** Defines a realm's total, then each sub-stage's total and its layers. */
    private static void defineRealmValues(Realm realm, String section, String name) {
        BUILDER.comment(
                        name.toUpperCase(Locale.ROOT)
                                + " - its total, its four sub-stages, and every layer in them.",
                        "",
                        "Every toggle in here is on by default, so this whole section changes",
                        "nothing at all until you turn one of them off."
                )
                .push(section);
        // The realm total is defined first, so it sits directly under the realm's section, ahead
        // of the sub-stage sections. Its key total does not clash with each sub-stage's own total,
        // because those sit one path level deeper.
        REALM_VALUES.put(realm, defineRealmTotal(name, suggestedRealm(realm)));

        // layerCount and hasPeak(realm) decide, through MonotonicLayerCalculator, how many layers
        // each sub-stage gets and where those layers fall in the realm's overall numbering.
        int layerCount = layerCountFor(realm);
        Map<SubStage, Choice> subStages = new EnumMap<>(SubStage.class);
        Map<SubStage, List<Choice>> layers = new EnumMap<>(SubStage.class);
        // Walks SubStage in declaration order, which is also the order of the sub-stage sections
        // in the file and the iteration order of the EnumMaps.
        for (SubStage sub : SubStage.values()) {
            String id = sub.name().toLowerCase(Locale.ROOT);
            int subLayers = MonotonicLayerCalculator.getLayerCountForSubStage(sub, layerCount, hasPeak(realm));
            // The skip happens before the push, so no matching pop is owed. The sub-stage is then
            // absent from both subStages and layers rather than mapped to an empty list.
            if (subLayers < 1) {
                // A sub-stage without layers gets no entries.
                continue;
            }
            BUILDER.comment(
                            name + " " + id + " - its own total, then " + (subLayers == 1
                                    ? "its 1 layer."
                                    : "its " + subLayers + " layers.")
                    )
                    .push(id);

            // Qi Refining's Peak gets a fixed note describing four layers whatever subLayers is.
            // Any other Peak with more than one layer gets a note built from its own count, and
            // everything else gets an empty note, which withLines treats as no note.
            boolean qiPeak = realm == Realm.QI_REFINING && sub == SubStage.PEAK;
            // Global index of this sub-stage's first layer, for the Peak's step numbering.
            int firstStep = MonotonicLayerCalculator.getGlobalLayerIndex(sub, 1, layerCount, hasPeak(realm));
            // Worked example for the generic Peak note: with firstStep 7 and subLayers 3 the text
            // reads layers 7 to 9, since the last is firstStep + subLayers - 1.
            String[] qiNote = qiPeak
                    ? new String[] {
                            "",
                            "In Qi Refining the cultivation mod climbs its Peak in four qi layers,",
                            "10, 11, 12 and 13, and this number is what the four cost TOGETHER: it",
                            "is divided over them, each step a little dearer than the one before,",
                            "and the four add up to it exactly. Past 13 the Eternal road keeps the",
                            "cultivation mod's own proportions, scaled by what the 13th costs here."
                    }
                    : (sub == SubStage.PEAK && subLayers > 1)
                    ? new String[] {
                            "",
                            "The Peak is climbed in " + subLayers + " steps, layers " + firstStep + " to "
                                    + (firstStep + subLayers - 1) + ", and this number is",
                            "what the " + subLayers + " cost TOGETHER: it is divided over them, each step a",
                            "little dearer than the one before, and they add up to it exactly. The",
                            "last step is Perfection, and " + name + " may be left from any",
                            "step (see peakRoute)."
                    }
                    : new String[] {};
            // The sub-stage's own total is defined before its layers, so in the file it comes
            // ahead of layer1, layer2 and so on. withLines puts the Peak note after these lines,
            // not before them.
            subStages.put(sub, defineNumber(
            	    "total",
            	    suggestedSubStage(realm, sub),
            	    withLines(
            	    	    qiNote,
            	    	    "What " + name + " " + id + " costs in total.",
            	    	    "",
            	    	    subLayers == 1
            	    	    	    ? "The middle tier. " + id + " is a single layer here, so a number set on it is that layer's requirement outright."
            	    	    	    : "The middle tier. On default this takes its share of " + name + "'s realm total above; turned off, the number below is divided among the " + subLayers + " layers instead."
            	    )
            	));

            // Keys run from layer1 to layerN with n starting at 1, and each value lands at list
            // index n - 1.
            List<Choice> perLayer = new ArrayList<>();
            for (int n = 1; n <= subLayers; n++) {
                // For a Peak with several layers the global layer number is firstStep + n - 1;
                // with firstStep 7, step 2 of 3 is labelled as layer 8 of layerCount.
                perLayer.add(defineNumber(
                    "layer" + n,
                    suggestedLayer(realm, sub, n),
                    withLines(
                        qiNote,
                        "Layer " + n + " of " + name + " " + id
                            + (sub == SubStage.PEAK && subLayers > 1
                                ? " - step " + n + " of " + subLayers + ", layer "
                                    + (MonotonicLayerCalculator.getGlobalLayerIndex(sub, 1, layerCount, hasPeak(realm)) + n - 1)
                                    + " of " + layerCount + " - what it costs to clear."
                                : " - what this one layer costs to clear."),
                        "",
                        "The narrowest tier there is. On default it takes its share of the",
                        "sub-stage total above; turned off, the number below is used outright",
                        "and nothing divides it."
                    )
                ));
            }
            // List.copyOf gives an unmodifiable copy, so readers of LAYER_VALUES cannot add or
            // remove layer entries after definition.
            layers.put(sub, List.copyOf(perLayer));
            // Closes the sub-stage pushed at the top of this iteration; the final pop after the
            // loop closes the realm section pushed before it.
            BUILDER.pop();
        }
        // Both maps receive the realm only after every sub-stage has been defined, while
        // REALM_VALUES already got its entry before the loop.
        SUB_STAGE_VALUES.put(realm, subStages);
        LAYER_VALUES.put(realm, layers);
        BUILDER.pop();
    }

    /**
     * The body lines first, then the head lines when there are any.
     */
    private static String[] withLines(String[] head, String... body) {
        // A null or empty head returns the body array itself, not a copy.
        if (head == null || head.length == 0) {
            return body;
        }
        // Example: a body of 3 lines and a head of 6 give 9 slots, with the body at 0 to 2 and the
        // head at 3 to 8.
        String[] out = new String[body.length + head.length];
        System.arraycopy(body, 0, out, 0, body.length);
        System.arraycopy(head, 0, out, body.length, head.length);
        return out;
    }

    /** A realm's total cost. */
    private static Choice defineRealmTotal(String name, long defaultValue) {
        // The value is held to 1 through 10^15, so a total of zero can never be stored; the first
        // Choice argument is null here.
        ForgeConfigSpec.LongValue total = BUILDER.comment(
                        "What " + name + " costs in total, start to finish.",
                        "",
                        "Change this and the sub-stage and layer numbers below are rewritten",
                        "to divide it. Change one of THEM and this is rewritten to their sum.",
                        "Either way the file always adds up, and what you read here is what the",
                        "game charges - as long as useGameNumbers under [values] is false.",
                        "",
                        "The Sync button on the next line divides it down again on demand."
                )
                .defineInRange("total", defaultValue, 1L, 1000000000000000L);
        return new Choice(null, total);
    }

    /** One cost value with its comment. */
    private static Choice defineNumber(String key, long defaultValue, String... comment) {
        // Uses the same bounds as the realm total. The comment lines go straight to the builder,
        // so the order withLines produced is the order written to the file.
        ForgeConfigSpec.LongValue value = BUILDER.comment(comment).defineInRange(key, defaultValue, 1L, 1000000000000000L);
        return new Choice(null, value);
    }

    public static boolean splitEvenly() { return flag(SPLIT_EVENLY, false); }

    public static boolean keepAscending() { return flag(KEEP_ASCENDING, false); }

    /** One Peak route's switch, keyed by route id. */
    private static void definePeakRouteDao(String id, String name, boolean dflt, String... body) {
        // The comment text is a fixed opening line, a blank line, then the caller's lines in
        // order.
        java.util.ArrayList<String> c = new java.util.ArrayList<>();
        c.add("The Peak opens the " + name + " foundation and golden core without their materials.");
        c.add("");
        for (String line : body) {
            c.add(line);
        }
        // Only the Heaven route's key names Perfection; the others are named after their Dao.
        String key = "heaven".equals(id) ? "opensHeavenDaoAtPerfection" : "opens" + name + "Dao";
        // The switch is stored in the map under id, while the file key is built from name; with
        // name Sword, a route other than heaven is written as opensSwordDao.
        PEAK_ROUTE_DAO.put(id, BUILDER.comment(c.toArray(new String[0])).define(key, dflt));
    }

    public static boolean jumpGrows() { return flag(JUMP_GROWS, true); }

    public static boolean breathGrows() { return flag(BREATH_GROWS, true); }

    /**
     * Clamped from below only: a stored 0.5 reads as 1.0, and large values pass unchanged.
     */
    public static double breathPerRealm() { return Math.max(1.0, decimal(BREATH_PER_REALM, 2.0)); }

    /**
     * Has a floor of 15 and no ceiling, so a stored 10 reads as 15.
     */
    public static int breathMostSeconds() { return Math.max(15, number(BREATH_MOST_SECONDS, 1500)); }

    public static boolean beadsOn() { return flag(BEADS_ON, true); }

    public static boolean rebirthLanding() { return flag(REBIRTH_LANDING, true); }

    /**
     * Clamped both ways to 0 through 9: 12 reads as 9 and -3 as 0.
     */
    public static int beadFirstRealm() { return Math.max(0, Math.min(9, number(BEADS_FIRST_REALM, 1))); }

    /**
     * Clamped to 10 through 100, so a stored 5 reads as 10.
     */
    public static int beadSharePercent() { return Math.max(10, Math.min(100, number(BEADS_SHARE_PERCENT, 10))); }

    /**
     * Clamped to 10 through 1000.
     */
    public static int beadsPerMinute() { return Math.max(10, Math.min(1000, number(BEADS_PER_MINUTE, 10))); }

    /**
     * The jump values are returned without clamping, unlike the breath and bead reads above.
     */
    public static double jumpMortalTop() { return decimal(JUMP_MORTAL_TOP, 5.5); }

    public static double jumpPerRealm() { return decimal(JUMP_PER_REALM, 1.5); }

    public static double jumpHighest() { return decimal(JUMP_HIGHEST, 10.0); }

    public static boolean jumpSoftLanding() { return flag(JUMP_SOFT_LANDING, true); }

    public static boolean healthBarEnabled() { return flag(ENABLE_HEALTH_BAR, true); }

    public static long healthBarAbove() {
        try {
            // A stored value below 1 reads as 1. Any throwable during the read, such as the spec
            // not being loaded yet, gives 40 instead.
            return Math.max(1L, HEALTH_BAR_ABOVE.get());
        } catch (Throwable notReadable) {
            return 40L;
        }
    }

    public static boolean healthBarShowsNumbers() { return flag(HEALTH_BAR_SHOW_NUMBERS, true); }

    public static int healthBarWidth() {
        try {
            // Has a floor of 20 and falls back to 81 when the read throws.
            return Math.max(20, HEALTH_BAR_WIDTH.get());
        } catch (Throwable notReadable) {
            return 81;
        }
    }

    public static boolean healthBarLeftToConfigExtension() { return flag(HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION, true); }

    public static boolean hudAlwaysShown() { return flag(HUD_ALWAYS_SHOWN, true); }

    /**
     * The HUD offsets and scale are returned as stored, with no clamping here.
     */
    public static int hudOffsetX() { return number(HUD_OFFSET_X, 0); }

    public static int hudOffsetY() { return number(HUD_OFFSET_Y, 0); }

    public static int hudScalePercent() { return number(HUD_SCALE, 100); }

    /**
     * Writes the HUD placement, saving only when a value changed. Answers whether anything
     * was written.
     */
    public static boolean setHudPlacement(int x, int y, int scalePercent) {
        boolean wrote = false;
        try {
            // Each field is compared on its own; the Integer from get is unboxed for the != test,
            // so this is a value comparison.
            if (HUD_OFFSET_X.get() != x) {
                HUD_OFFSET_X.set(x);
                wrote = true;
            }
            if (HUD_OFFSET_Y.get() != y) {
                HUD_OFFSET_Y.set(y);
                wrote = true;
            }
            if (HUD_SCALE.get() != scalePercent) {
                HUD_SCALE.set(scalePercent);
                wrote = true;
            }
            if (wrote) {
                // One save covers all three, since Forge saves the whole config file a value
                // belongs to, and all three were defined on the same builder.
                HUD_SCALE.save();
            }
        } catch (Throwable throwable) {
            // Not readable or not writable: report what was changed so far.
        }
        // True means at least one value was set in memory; the save runs only when every step
        // before it completed without throwing.
        return wrote;
    }

    /** The preset named in the file, or NONE when it cannot be read. */
    public static CurvePreset curvePreset() {
        try {
            // The stored text goes through CurvePreset.byName, and any throwable during the read
            // gives NONE.
            return CurvePreset.byName(CURVE_PRESET.get());
        } catch (Throwable notReadable) {
            return CurvePreset.NONE;
        }
    }

    /**
     * Picks a curve preset by name, saves it, then resyncs the values and every record.
     * Answers false when the name is no real preset or it could not be saved.
     */
    public static boolean pickCurvePreset(String requested) {
        CurvePreset preset = CurvePreset.byName(requested);
        // A name that does not yield a real preset is rejected before any write, so a bad name
        // leaves the file untouched.
        if (!preset.real()) {
            return false;
        }
        try {
            // Stored as the preset's display text, which curvePreset later reads back through
            // byName.
            CURVE_PRESET.set(preset.display);
            CURVE_PRESET.save();
        } catch (Throwable throwable) {
            // Not saved, so not picked.
            return false;
        }

        try {
            // Runs only after the save succeeded. A throw here is swallowed, and the record resync
            // below still runs.
            ValueSync.syncAll();
        } catch (Throwable ignored) {
            // A failed sync does not undo the pick.
        }
        // Not inside a try, so a throw from here reaches the caller after the preset is already
        // saved.
        RecordResync.everyone();
        return true;
    }

    /**
     * Sets the preset back to none, leaving every number as it stands.
     */
    public static void clearCurvePreset() {
        try {
            // Returns early when the stored preset already reads as NONE, so clearing twice saves
            // the file only once.
            if (CurvePreset.byName(CURVE_PRESET.get()) == CurvePreset.NONE) {
                return;
            }
            // Only the preset text changes; no sync or record resync follows, so the numbers
            // written by the earlier pick stay as they are.
            CURVE_PRESET.set(CurvePreset.NONE.display);
            CURVE_PRESET.save();
        } catch (Throwable throwable) {
            // Not readable or not writable: the preset stays as it was.
        }
    }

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
