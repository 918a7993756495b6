/*
 * Builds the mod's common Forge config spec in one static initializer and reads it back through
 * getters that mostly answer a fallback instead of throwing. The initializer pushes and pops
 * tables on one shared builder in a fixed order, then lets five other config classes add theirs
 * before SPEC is built. Requirement boxes become Choice objects kept in enum maps that the resolve
 * methods read, and the publish methods copy water and grade figures into static fields of
 * WaterNumbers and GradeNumbers. Mortal's layer count, and so how many boxes exist, is fixed at
 * class load from a flag read off the file on disk.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.content.GradeNumbers;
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
 * Holds only static members; the private constructor at the end keeps it from being instantiated
 * from outside, so every handle below exists exactly once per class load.
 */
public class RealmExpansionConfig {

    /**
     * One builder shared by the whole static block and by the five other config classes handed it
     * near the end. Each define lands in whichever table was pushed last, so the order of push,
     * define and pop calls alone decides every key's dotted path in the TOML file, and one
     * unbalanced pop would move every key defined after it into a different table.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    /**
     * Assigned only once every table, including those the other config classes add, has been
     * closed on the builder; nothing may be defined after it.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Not a config value: layerCountFor returns this preset's layer count for every realm that has
     * a Peak, so changing it changes how many layerN boxes defineRealmValues creates and therefore
     * the layout of the file itself, not just the numbers in it.
     */
    public static final LayerPreset LOCKED_PRESET = LayerPreset.STANDARD_10;

    // -------------------------------------------------------------------------------------
    // Auto-scaling curve: a single "seed" number for Qi Refining 1->2 fans out into the
    // whole game's layer/sub-stage/realm curve. This section is just the knobs for it.
    // -------------------------------------------------------------------------------------

    public static final ForgeConfigSpec.BooleanValue ENABLE_AUTO_SCALING;
    /**
     * Spec handles for the autoScaling table. The seed is a long limited to 1 through
     * 1,000,000,000 with 500 as default; the three rates below are doubles whose bounds are given
     * where they are defined.
     */
    public static final ForgeConfigSpec.LongValue AUTO_SCALING_SEED_REQUIREMENT;
    /**
     * The layer, sub-stage and realm rates have overlapping ranges (1.0 to 3.0, 1.0 to 5.0 and 1.0
     * to 10.0), so the spec itself accepts a layer rate above the sub-stage rate; any ordering
     * between them is left to whatever reads them.
     */
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_LAYER_STEP_RATE;
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_SUBSTAGE_STEP_RATE;
    public static final ForgeConfigSpec.DoubleValue AUTO_SCALING_REALM_STEP_RATE;

    /**
     * Not a key of its own: the static block assigns it the very handle ENABLE_LAYERS holds, so
     * reading or setting it reads or sets the single enableLayers switch under values.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_QI_REFINING_LAYERS;
    /**
     * Qi Refining's per-layer rewards live in the top-level qiRefining.layers table, not under
     * values.qiRefining, and take their defaults from slot 1 of the PresetRewards.Rules shipped
     * arrays.
     */
    public static final ForgeConfigSpec.DoubleValue QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.IntValue QI_REFINING_LAYER_ZHENYUAN_REWARD;
    public static final ForgeConfigSpec.IntValue QI_REFINING_LAYER_ATTRIBUTE_GAIN;
    /**
     * Same aliasing as the Qi Refining switch: this is the ENABLE_LAYERS object, not a separate
     * entry in the file.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_FOUNDATION_BUILDING_LAYERS;
    /**
     * Foundation Establishment's rewards sit in foundationBuilding.layers and take their defaults
     * from slot 2 of the shipped years, Zhenyuan and attribute-gain arrays.
     */
    public static final ForgeConfigSpec.DoubleValue FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.IntValue FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD;
    public static final ForgeConfigSpec.IntValue FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN;

    /** The four layer settings a realm carries. */
    public static final class RealmLayerSettings {
        /**
         * Every instance is built by defineRealmLayers, which passes the shared ENABLE_LAYERS
         * handle here, so enable is the same object for every realm; the other three fields are
         * per-realm keys.
         */
        public final ForgeConfigSpec.BooleanValue enable;
        public final ForgeConfigSpec.DoubleValue lifespanBonusYears;
        public final ForgeConfigSpec.IntValue zhenyuanReward;
        public final ForgeConfigSpec.IntValue attributeGain;
        /**
         * Package-private, so only code in the config package can build one; the static block
         * keeps the Golden Core-and-up results in GENERIC_REALM_LAYERS and copies two of their
         * handles into named static fields.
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
     * Wraps one requirement box from the values table with an optional use-default toggle. Reads
     * go through number() or chosen(), which differ in what they answer for unreadable or
     * defaulted boxes; writes go through write(), which changes only the live value, followed by
     * persist() when the change must reach the file.
     */
    public static final class Choice {
        /** null where there is no toggle. */
        public final ForgeConfigSpec.BooleanValue useDefault;
        /**
         * A long box defined by defineRealmTotal or defineNumber with bounds 1 to
         * 1,000,000,000,000,000, the same ceiling MAX_REQUIREMENT gives write().
         */
        public final ForgeConfigSpec.LongValue value;

        /**
         * Both builders in this class pass null for the toggle, so for their Choices only the
         * typed number decides what chosen() answers.
         */
        Choice(ForgeConfigSpec.BooleanValue useDefault, ForgeConfigSpec.LongValue value) {
            this.useDefault = useDefault;
            this.value = value;
        }

        /** The number, never below 1; 1 when it cannot be read. */
        public long number() {
            // Never throws: Math.max lifts anything below 1 to 1, and any Throwable from get(),
            // for instance a read before the config file is loaded, yields 1, so callers can
            // divide or scale by the result without checking it.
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
                // Clamps into 1..MAX_REQUIREMENT before anything else: write(0) and write(-5) both
                // store 1, and write(2,000,000,000,000,000) stores 1,000,000,000,000,000.
                long clamped = Math.max(1L, Math.min(now, MAX_REQUIREMENT));
                // Compared with the clamped figure rather than the request, so asking for more
                // than the ceiling while the ceiling is already stored reports no change and the
                // caller can skip a needless save.
                if (value.get() == clamped) return false;
                // Changes the in-memory value only; the file on disk keeps the old number until
                // persist() is called.
                value.set(clamped);
                return true;
            } catch (Throwable notWritable) {
                // A box that cannot be read or set also answers false, the same answer as no
                // change, so a false return does not tell the two apart.
                return false;
            }
        }

        /** Write the number to the file, not just the live value. */
        public void persist() {
            // Saves whatever the live value is at this moment, so a write() belongs before it; a
            // failed save is swallowed and leaves no trace for the caller.
            try { value.save(); } catch (Throwable ignored) {}
        }

        /**
         * The typed number, or null while its toggle is on default, when it is not above
         * zero, or when it cannot be read.
         */
        public Long chosen() {
            try {
                // The toggle is checked first, so while it is on the box is ignored whatever it
                // holds; a null toggle skips this test entirely.
                if (useDefault != null && useDefault.get()) return null;
                long typed = value.get();
                // Zero or below maps to null, the same answer as a defaulted toggle, so callers
                // read null as use the base figure and a positive Long as the user's own number.
                return typed > 0 ? typed : null;
            } catch (Throwable notReadable) {
                return null;
            }
        }
    }

    /**
     * The curve whose costs seed every suggested default in the values table; suggestedLayer asks
     * it for each layer's cost while the static block is still building the spec.
     */
    public static final CurvePreset DEFAULT_CURVE = CurvePreset.NINE_HEAVENS;

    /** One layer's cost under the default curve, used as the suggested value in the file. */
    private static long suggestedLayer(Realm realm, SubStage subStage, int layerInStage) {
        int layersInRealm = layerCountFor(realm);
        boolean peak = hasPeak(realm);
        // Turns the pair of sub-stage and layer within it into one position counted across the
        // whole realm, which is what the curve prices; the realm's layer total and Peak flag are
        // passed because they decide how sub-stages map onto that count.
        int globalLayer = MonotonicLayerCalculator.getGlobalLayerIndex(subStage, layerInStage, layersInRealm, peak);
        // Lifted to at least 1 because the box it seeds is defined with a lower bound of 1, so a
        // curve that priced a layer at 0 would still give an in-range default.
        return Math.max(1L, DEFAULT_CURVE.layerCost(realm, globalLayer, layersInRealm, peak));
    }

    /**
     * Sums the suggested cost of every layer in one sub-stage: a sub-stage reported as three
     * layers priced 100, 120 and 140 suggests 360. Because defineRealmValues seeds the layer boxes
     * from the same suggestedLayer calls, a shipped sub-stage total equals the sum of its shipped
     * layers.
     */
    private static long suggestedSubStage(Realm realm, SubStage subStage) {
        int layerCount = MonotonicLayerCalculator.getLayerCountForSubStage(subStage, layerCountFor(realm), hasPeak(realm));
        // A sub-stage the calculator reports as having no layers adds 0 rather than 1, so
        // suggestedRealm's sum counts only sub-stages that actually get boxes.
        if (layerCount < 1) return 0L;
        long total = 0L;
        for (int i = 1; i <= layerCount; i++) total += suggestedLayer(realm, subStage, i);
        return Math.max(1L, total);
    }

    /**
     * Sums every sub-stage suggestion in SubStage order: sub-stage suggestions of 360, 600, 900
     * and 0 give a realm total of 1,860. Since each of those is itself a sum of layer suggestions,
     * the default realm total equals the sum of every default layer box under it.
     */
    private static long suggestedRealm(Realm realm) {
        long total = 0L;
        for (SubStage subStage : SubStage.values()) total += suggestedSubStage(realm, subStage);
        return Math.max(1L, total);
    }

    /** Layer settings of the realms from Golden Core up. */
    public static final Map<Realm, RealmLayerSettings> GENERIC_REALM_LAYERS = new EnumMap<>(Realm.class);

    /**
     * Each per-realm enable handle from Golden Core up is copied from a RealmLayerSettings whose
     * enable is ENABLE_LAYERS, so all of them are that one switch; only the lifespan handles
     * beside them are distinct keys.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_GOLDEN_CORE_LAYERS;
    public static final ForgeConfigSpec.DoubleValue GOLDEN_CORE_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_NASCENT_SOUL_LAYERS;
    public static final ForgeConfigSpec.DoubleValue NASCENT_SOUL_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SOUL_FORMATION_LAYERS;
    public static final ForgeConfigSpec.DoubleValue SOUL_FORMATION_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_VOID_REFINING_LAYERS;
    public static final ForgeConfigSpec.DoubleValue VOID_REFINING_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_BODY_INTEGRATION_LAYERS;
    public static final ForgeConfigSpec.DoubleValue BODY_INTEGRATION_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_MAHAYANA_LAYERS;
    public static final ForgeConfigSpec.DoubleValue MAHAYANA_LAYER_LIFESPAN_BONUS_YEARS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TRIBULATION_TRANSCENDENCE_LAYERS;
    public static final ForgeConfigSpec.DoubleValue TRIBULATION_TRANSCENDENCE_LAYER_LIFESPAN_BONUS_YEARS;

    /** Each realm's total, start to finish. */
    public static final Map<Realm, Choice> REALM_VALUES = new EnumMap<>(Realm.class);

    /** Each realm's sub-stage totals. */
    public static final Map<Realm, Map<SubStage, Choice>> SUB_STAGE_VALUES = new EnumMap<>(Realm.class);

    /** Each realm's layer values, per sub-stage, layer 1 first. */
    public static final Map<Realm, Map<SubStage, List<Choice>>> LAYER_VALUES = new EnumMap<>(Realm.class);

    /**
     * Read by splitEvenly(), which answers false when the box cannot be read, the same as its
     * default.
     */
    public static final ForgeConfigSpec.BooleanValue SPLIT_EVENLY;

    /**
     * The one layers switch behind every per-realm enable handle; layersEnabled() and
     * mortalLayersEnabled() read it with true as the fallback.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_LAYERS;

    /**
     * Stored as the curve's display string and limited to CurvePreset.names(); curvePreset() turns
     * it back into a CurvePreset, pickCurvePreset writes a real curve's name, and clearCurvePreset
     * puts NONE's name back.
     */
    public static final ForgeConfigSpec.ConfigValue<String> CURVE_PRESET;

    /**
     * Read by nineHeavensOn() with true as the fallback; releaseGameNumbers turns it on whenever
     * it turns useGameNumbers off.
     */
    public static final ForgeConfigSpec.BooleanValue NINE_HEAVENS_PRESET;

    /** The switch to USE the original mod's numbers for realm values instead of this curve's. */
    public static final ForgeConfigSpec.BooleanValue USE_GAME_NUMBERS;

    /**
     * Mortal's layer count when it has no Peak, returned by layerCountFor; with a Peak, Mortal
     * takes LOCKED_PRESET's count like every other realm.
     */
    public static final int MORTAL_LAYERS = 9;
    public static final int MORTAL_LAYERS_WITH_PEAK = 10;

    /**
     * Read by healthBarEnabled(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEALTH_BAR;

    /** Whether a cultivator jumps any higher than anyone else. */
    public static final ForgeConfigSpec.BooleanValue JUMP_GROWS;
    /**
     * Jump figures in blocks, read through jumpMortalTop(), jumpPerRealm() and jumpHighest(),
     * whose fallbacks 5.5, 1.5 and 10.0 equal the defaults given where they are defined.
     */
    public static final ForgeConfigSpec.DoubleValue JUMP_MORTAL_TOP;
    public static final ForgeConfigSpec.DoubleValue JUMP_PER_REALM;
    /** The tallest ANY cultivator jumps, however high they climb. */
    public static final ForgeConfigSpec.DoubleValue JUMP_HIGHEST;
    /**
     * Read by jumpSoftLanding(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue JUMP_SOFT_LANDING;

    /**
     * Read by breathGrows(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue BREATH_GROWS;
    /** The multiple each realm takes of the one under it. */
    public static final ForgeConfigSpec.DoubleValue BREATH_PER_REALM;
    /** The most any cultivator holds their breath, in seconds. */
    public static final ForgeConfigSpec.IntValue BREATH_MOST_SECONDS;

    /**
     * A long defined from 1 to 1,000,000,000; healthBarAbove() floors it at 1 again and answers 40
     * when it cannot be read.
     */
    public static final ForgeConfigSpec.LongValue HEALTH_BAR_ABOVE;
    /**
     * Read by healthBarShowsNumbers(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue HEALTH_BAR_SHOW_NUMBERS;
    /**
     * Pixels, defined from 20 to 400 with 81 as default; healthBarWidth() floors it at 20 and
     * answers 81 when unreadable.
     */
    public static final ForgeConfigSpec.IntValue HEALTH_BAR_WIDTH;
    /**
     * Read by healthBarLeftToConfigExtension(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION;

    /**
     * Most spiritual-water handles from here on are copied into WaterNumbers fields by
     * publishWaterNumbers, each read with a fallback equal to the default given where it is
     * defined, so a failed read publishes the shipped figure rather than throwing.
     */
    public static final ForgeConfigSpec.IntValue WATER_STONES_PER_RUNG;
    /**
     * Read by waterStoneBlockWorth(), which floors it at 1; it is not among the figures
     * publishWaterNumbers copies.
     */
    public static final ForgeConfigSpec.IntValue WATER_STONE_BLOCK_WORTH;
    /**
     * Their keys are steepBuildingBlocks and steepBuildingShapes under spiritualWater, so the
     * dotted paths startupFlagOnDisk needs for them are spiritualWater.steepBuildingBlocks and
     * spiritualWater.steepBuildingShapes.
     */
    public static final ForgeConfigSpec.BooleanValue WATER_STEEP_BUILDING_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue WATER_STEEP_BUILDING_SHAPES;
    /**
     * A multiple of Immortal water's qi, 0.0 to 100.0, copied as levitatingGrassQi.
     */
    public static final ForgeConfigSpec.DoubleValue LEVITATING_GRASS_QI;
    /**
     * Copied into WaterNumbers floored at 1, a second guard on top of the spec's 1-to-9 range.
     */
    public static final ForgeConfigSpec.IntValue LEVITATING_GRASS_CLEANSINGS;
    public static final ForgeConfigSpec.DoubleValue WATER_GROWTH_SPEED;
    public static final ForgeConfigSpec.DoubleValue WATER_QI_PER_TIER;
    public static final ForgeConfigSpec.IntValue WATER_REACH_STEP;
    /**
     * Defined as a level from 1 to 999; amplifierCap() converts it to a zero-based amplifier, so
     * the default 10 publishes as 9 and the minimum 1 as 0.
     */
    public static final ForgeConfigSpec.IntValue WATER_EFFECT_LEVEL_CAP;
    public static final ForgeConfigSpec.IntValue WATER_SAFE_ZONE_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue WATER_TRIBULATION_SHELTER;
    /**
     * A light level from 0 to 15, copied as immortalLight.
     */
    public static final ForgeConfigSpec.IntValue WATER_IMMORTAL_LIGHT;
    public static final ForgeConfigSpec.BooleanValue WATER_IMMORTAL_WARMS;
    public static final ForgeConfigSpec.BooleanValue WATER_EVERY_GRADE_GLOWS;
    public static final ForgeConfigSpec.BooleanValue WATER_TERRAFORM;
    public static final ForgeConfigSpec.DoubleValue WATER_TERRAFORM_SPEED;
    public static final ForgeConfigSpec.BooleanValue WATER_ELEMENTS_BY_PLACE;
    /**
     * Spread and spreadStep are both 0 to 15 and are copied separately as spreadBase and
     * spreadStep; the per-grade reach listed in the table's comment is not worked out here.
     */
    public static final ForgeConfigSpec.IntValue WATER_SPREAD;
    public static final ForgeConfigSpec.IntValue WATER_SPREAD_STEP;
    public static final ForgeConfigSpec.BooleanValue WATER_SPREAD_SETTLES;
    public static final ForgeConfigSpec.IntValue WATER_MEMBRANE_OPACITY;
    public static final ForgeConfigSpec.BooleanValue WATER_POND_HUM;
    public static final ForgeConfigSpec.BooleanValue WATER_CULTIVATORS_CULTIVATE;
    public static final ForgeConfigSpec.BooleanValue WATER_LAND_REJECTS_EVIL;
    /**
     * Percent of the whole qi pool, 0.0 to 100.0, copied as rejectionQiPercent.
     */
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
    public static final ForgeConfigSpec.BooleanValue WATER_FLIGHT_HINTS;
    /**
     * The demonic land and gear handles sit with the water ones because publishWaterNumbers copies
     * them into WaterNumbers too, though they are defined under demonicLiquid.
     */
    public static final ForgeConfigSpec.BooleanValue DEMONIC_TURNS_LAND;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_LAND_REJECTS_RIGHTEOUS;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_GEAR_ONLY_FOR_EVIL;
    public static final ForgeConfigSpec.IntValue DEMONIC_GEAR_MORALITY_PER_SECOND;
    /**
     * Covet, snatch chance and drop-on-death are defined under spiritualWater and copied as
     * cultivatorsCovet, snatchChance and dropOnDeath.
     */
    public static final ForgeConfigSpec.BooleanValue WATER_CULTIVATORS_COVET;
    public static final ForgeConfigSpec.IntValue WATER_SNATCH_CHANCE;
    public static final ForgeConfigSpec.BooleanValue WATER_DROP_ON_DEATH;

    /**
     * Is there a Peak in this realm? Every realm above Mortal has one; Mortal has one only
     * if mortalPeak was on when the game started.
     */
    public static boolean hasPeak(Realm realm) {
        // Reads mortalPeakBuilt, not the live MORTAL_PEAK box, so it reports the layout the boxes
        // were built with; a flip in the file shows up only through mortalPeakWaitsForRestart
        // until the next start. Called during the static block, it relies on mortalPeakBuilt
        // having been assigned before the first realm is defined.
        return realm != Realm.MORTAL || mortalPeakBuilt;
    }

    /**
     * What Mortal's mortalPeak setting says in the file on disk. Read from the file itself
     * because the layer boxes are built before the spec's values are loaded.
     */
    public static boolean mortalPeakOnDisk() {
        // Reads the raw file because the builder runs before Forge has loaded any values into the
        // spec, and the layer boxes need the Peak decision at that moment.
        try {
            // The common config file in Forge's config directory; if the spec is registered under
            // a different file name, this finds nothing and the answer is false.
            Path path = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
            // The dotted key mirrors push("values") followed by define("mortalPeak") in the static
            // block, so moving or renaming either one turns this lookup into false without any
            // error.
            Boolean disk = TomlPeek.flag(path, "values.mortalPeak");
            // A null answer counts as off, matching the box's own default of false.
            return disk != null && disk;
        } catch (Throwable unreadable) {
            // Any failure, such as an unreadable file, also means no Peak, so a first launch with
            // no file yet builds Mortal with MORTAL_LAYERS layers.
            return false;
        }
    }

    /** A startup-only boolean's value on disk -- the asked side of a "takes effect on restart". */
    public static boolean startupFlagOnDisk(String key, boolean runningValue) {
        // For settings read only at startup: e.g.
        // startupFlagOnDisk("spiritualWater.steepBuildingBlocks", true) answers false once the
        // file has been edited to false, while the value in force stays true until restart. The
        // key must be the full dotted path from the file's root.
        try {
            Path path = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
            Boolean disk = TomlPeek.flag(path, key);
            // A key missing from the file counts as unchanged, so the running value comes back.
            return disk == null ? runningValue : disk;
        } catch (Throwable unreadable) {
            // An unreadable file also counts as unchanged, so a failure never reports a pending
            // restart.
            return runningValue;
        }
    }

    /** Has Mortal's peak setting been changed since the layers were made? */
    public static boolean mortalPeakWaitsForRestart() { return flag(MORTAL_PEAK, mortalPeakBuilt) != mortalPeakBuilt; }

    /**
     * Mortal without a Peak gets MORTAL_LAYERS; Mortal with one, and every other realm, gets
     * LOCKED_PRESET's count, so the Peak flag alone decides Mortal's size.
     */
    public static int layerCountFor(Realm realm) {
        return hasPeak(realm) ? LOCKED_PRESET.layerCount() : MORTAL_LAYERS;
    }

    /** Section names of the seven water grades, lowest first. */
    public static final String[] GRADE_WORDS = {
        "inferior", "low", "mid", "high", "top", "supreme", "immortal",
    };

    /** The 'all' section, which hands its values to every grade. */
    public static final GradeValues ALL_GRADES;

    /** One grade's section under [waterGrades]. */
    public static final class GradeValues {
        /**
         * Spec handles for one grade's six figures; publishGradeNumbers reads the seven grade
         * instances into GradeNumbers arrays and does not read the 'all' instance.
         */
        public final ForgeConfigSpec.IntValue effectLevelsAdded;
        public final ForgeConfigSpec.IntValue qiMultiplier;
        public final ForgeConfigSpec.IntValue stonesPerRung;
        public final ForgeConfigSpec.DoubleValue currentStrength;
        public final ForgeConfigSpec.IntValue flowDelay;
        public final ForgeConfigSpec.IntValue growthOdds;

        /**
         * Parameter order effects, qi, stones, current, flow, growth matches the order gradeValues
         * defines the keys in.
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

    /** One per grade, indexed like GRADE_WORDS. */
    public static final GradeValues[] GRADE_VALUES = new GradeValues[GRADE_WORDS.length];

    /**
     * Demonic liquid figures, defined under demonicLiquid and copied into WaterNumbers with
     * fallbacks equal to their defaults.
     */
    public static final ForgeConfigSpec.BooleanValue DEMONIC_CORRODES;
    public static final ForgeConfigSpec.DoubleValue DEMONIC_CORROSION_SPEED;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_SPARES_CONTAINERS;
    public static final ForgeConfigSpec.IntValue DEMONIC_MORALITY_PER_SECOND;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_TURNS_CREATURES;
    public static final ForgeConfigSpec.BooleanValue DEMONIC_NATURAL_SPRINGS;

    /**
     * Wild-cultivator switches and numbers, defined under wildCultivators and read through the npc
     * getters, several of which clamp again to the bounds the spec gives.
     */
    public static final ForgeConfigSpec.BooleanValue NPC_LAYERS;
    /**
     * Holds either "Same as players" or a real curve's display name; npcCurve() answers null for
     * the former.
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
     * Filled by the static block for each of the ten realms in its ladder, under
     * wildCultivators.pointsPerLayer; npcPointsPerLayer answers 0 for a realm with no entry.
     */
    public static final Map<Realm, ForgeConfigSpec.IntValue> NPC_POINTS_PER_LAYER = new EnumMap<>(Realm.class);
    /**
     * Filled the same way under wildCultivators.everyAttributePerLayer, where only Mortal defaults
     * to 1.
     */
    public static final Map<Realm, ForgeConfigSpec.IntValue> NPC_EVERY_ATTRIBUTE_PER_LAYER = new EnumMap<>(Realm.class);
    public static final ForgeConfigSpec.BooleanValue NPC_MORTALS_START_AT_FIRST;
    public static final ForgeConfigSpec.BooleanValue NPC_SHOW_BREAKTHROUGHS;
    public static final ForgeConfigSpec.BooleanValue NPC_TAKE_THROWN_PILLS;
    public static final ForgeConfigSpec.BooleanValue NPC_PEAK_ROUTE;
    public static final ForgeConfigSpec.BooleanValue NPC_BEAST_LAYERS;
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

    /** The wild cultivators' curve choice that reads the player's own values pages. */
    public static final String NPC_SAME_AS_PLAYERS = "Same as players";

    /**
     * The live box for Mortal's Peak. Changing it in a running game does not change hasPeak or the
     * number of Mortal boxes; those follow mortalPeakBuilt, captured from the file when the class
     * loaded.
     */
    public static final ForgeConfigSpec.BooleanValue MORTAL_PEAK;

    /** Whether Mortal's Peak was in the file when the layer boxes were built. Fixed at startup. */
    private static boolean mortalPeakBuilt;

    /**
     * Read by mortalRewardsEnabled() with true as fallback; the counts below go through whole(),
     * which floors them at 0.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_MORTAL_REWARDS;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE;
    public static final ForgeConfigSpec.IntValue MORTAL_ALL_ATTRIBUTES_LEAVING;
    public static final ForgeConfigSpec.IntValue MORTAL_STAT_POINTS_PER_LAYER;
    /**
     * A string limited to MortalRewards.focusChoices() with RANDOM as default;
     * mortalFocusAttribute() turns it into an index.
     */
    public static final ForgeConfigSpec.ConfigValue<String> MORTAL_FOCUS_ATTRIBUTE;
    public static final ForgeConfigSpec.IntValue MORTAL_FOCUS_CHANCE;
    public static final ForgeConfigSpec.IntValue MORTAL_ZHENYUAN_PER_LAYER;

    /**
     * Read by peakFoundationRouteEnabled(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue ENABLE_PEAK_FOUNDATION_ROUTE;
    /**
     * Its file key is openTiersInSegments; peakRouteSegments() reads it with true as fallback.
     */
    public static final ForgeConfigSpec.BooleanValue PEAK_ROUTE_SEGMENTS;
    /**
     * Its file key is breakThroughAnytime; peakBreakthroughAnytime() reads it with true as
     * fallback.
     */
    public static final ForgeConfigSpec.BooleanValue PEAK_BREAKTHROUGH_ANYTIME;
    /**
     * Insertion-ordered, so iteration gives human, blood, earth, heaven in the order
     * definePeakRouteDao was called; keys are lower-case and peakRouteOpens lower-cases its
     * argument before looking up.
     */
    public static final Map<String, ForgeConfigSpec.BooleanValue> PEAK_ROUTE_DAO = new LinkedHashMap<>();

    /**
     * Its file key is stopLayersGettingCheaper; keepAscending() reads it with false as fallback.
     */
    public static final ForgeConfigSpec.BooleanValue KEEP_ASCENDING;
    /**
     * Read by enforcePeakFloor(), falling back to true.
     */
    public static final ForgeConfigSpec.BooleanValue ENFORCE_PEAK_FLOOR;
    /**
     * Defined from 1.0 to 100.0 with 10.0 as default; peakFloorMultiplier() lifts anything below
     * 1.0 to 1.0 and answers 3.0 when unreadable.
     */
    public static final ForgeConfigSpec.DoubleValue PEAK_FLOOR_MULTIPLIER;

    /** The largest requirement any value may hold. */
    private static final long MAX_REQUIREMENT = 1_000_000_000_000_000L;

    static {
        // Tables are built strictly in sequence: each comment-and-push opens a table, the matching
        // pop closes it, and every define in between lands inside. The autoScaling table comes
        // first in the file.
        BUILDER.comment(
                "\"Automatic math genius\" mode: instead of setting values by hand under",
                "[values], set ONE seed number here and this mod computes the entire",
                "90-breakthrough curve - every layer, every sub-stage, every realm from Qi",
                "Refining through Tribulation Transcendence - by scaling up from it.",
                "",
                "This changes what counts as \"the default\" everywhere in [values]: a tier",
                "whose useDefault toggle is on takes its number from this curve rather than",
                "from the base mod. A tier whose toggle is OFF still uses the number you",
                "typed, and still wins - so you can hand-tune individual exceptions on top",
                "of the auto-scaled curve, and the dividing under [values] follows this",
                "curve's proportions rather than the base mod's.",
                "",
                "Disabled by default: nothing changes for you unless you turn this on."
        ).push("autoScaling");

        // Key enableAutoScaling, default false.
        ENABLE_AUTO_SCALING = BUILDER
                .comment("Turn on the automatic scaling curve described above.")
                .define("enableAutoScaling", false);

        // Long bounds make this a LongValue; the seed runs from 1 to 1,000,000,000 with 500 as
        // default.
        AUTO_SCALING_SEED_REQUIREMENT = BUILDER
                .comment(
                        "The ONE number everything else scales from: the exact Qi requirement for",
                        "Qi Refining's very first layer (layer 1 -> 2). Every other breakthrough in",
                        "every layered realm is generated from this by repeatedly multiplying by",
                        "one of the three rates below - nothing else is ever set directly."
                )
                .defineInRange("autoScalingSeedRequirement", 500L, 1L, 1_000_000_000L);

        // Range 1.0 to 3.0, default 1.12; as with the other two rates, a lower bound of 1.0 means
        // multiplying by it can never shrink a figure.
        AUTO_SCALING_LAYER_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for an ordinary LAYER breakthrough - advancing within",
                        "the same Early/Middle/Late bucket (e.g. layer 2 -> 3). This is the smallest",
                        "of the three rates and fires the most often. 1.12 means each such layer",
                        "needs 12% more Qi than the one before it.",
                        "",
                        "Kept below the sub-stage and realm rates automatically (see this mod's",
                        "AutoScalingCalculator) even if you set it higher by mistake, so the curve",
                        "can never accidentally end up backwards."
                )
                .defineInRange("autoScalingLayerStepRate", 1.12, 1.0, 3.0);

        // Range 1.0 to 5.0, default 1.45.
        AUTO_SCALING_SUBSTAGE_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for a SUB-STAGE breakthrough - crossing Early ->",
                        "Middle, Middle -> Late, or Late -> Peak, while staying in the same realm.",
                        "Meant to sit between the layer rate and the realm rate. 1.45 means that",
                        "crossing needs 45% more Qi than the layer right before it."
                )
                .defineInRange("autoScalingSubStageStepRate", 1.45, 1.0, 5.0);

        // Range 1.0 to 10.0, default 2.2.
        AUTO_SCALING_REALM_STEP_RATE = BUILDER
                .comment(
                        "Growth rate applied for a full REALM breakthrough - clearing one realm's",
                        "Peak and entering the next realm's layer 1 (e.g. Qi Refining Peak ->",
                        "Foundation Establishment layer 1). The biggest jump of the three, by",
                        "design - a whole new realm should demand noticeably more than one more",
                        "sub-stage would. 2.2 means that jump needs 120% more Qi than the Peak",
                        "layer you just cleared."
                )
                .defineInRange("autoScalingRealmStepRate", 2.2, 1.0, 10.0);

        // Closes autoScaling; the values table opened next holds the switches and, through
        // defineRealmValues, every realm's requirement boxes.
        BUILDER.pop();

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
                "one, so Peak's share and Peak's single layer are the same number.",
                "",
                "ONE THING SITS ABOVE THE DIVISION: the Peak floor. Peak is the route",
                "that skips the breakthrough materials, so it is held at a multiple of the",
                "ninth layer (see enforcePeakFloor below). When that floor lifts Peak above",
                "its share, climbing a realm ALL THE WAY THROUGH PEAK costs more than the",
                "realm total you set. The ordinary route - up to the ninth layer, then",
                "break through with materials - still costs exactly its share of it. That",
                "is the trade the floor exists to make, not the division going wrong.",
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
                "install really charges, leave a layer on default and read latest.log."
        ).push("values");

        // Key splitEvenly, default false.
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
                        "from the division goes onto the last part, so nothing is lost or gained."
                )
                .define("splitEvenly", false);

        // Key enableLayers, default true; every per-realm enable handle is later set to this same
        // object.
        ENABLE_LAYERS = BUILDER
                .comment(
                        "Split every realm into layers.",
                        "",
                        "ON (the default) - each realm's Early, Middle and Late become three",
                        "layers apiece with Peak as the tenth, and Mortal becomes nine. Ninety",
                        "breakthroughs from a dirt hut to the heavens instead of about thirty.",
                        "",
                        "OFF - every realm goes back to the base mod's Early / Middle / Late /",
                        "Peak exactly, as if this mod were not installed. Everything in this",
                        "file stops applying.",
                        "",
                        "One switch for all of them on purpose. Layers on some realms and not",
                        "others is not a world anybody sets out to build - it is what you get",
                        "by forgetting a checkbox, and it reads as the mod being broken."
                )
                .define("enableLayers", true);

        // defineInList limits the string to CurvePreset.names(), with NONE's display string as
        // default, so a fresh file starts at None.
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
                        "for that curve to be the one in force."
                )
                .defineInList("curvePreset", CurvePreset.NONE.display, CurvePreset.names());

        // Key nineHeavensPreset, default true.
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
                        "Every realm ten times the one below it, across a hundred breakthroughs.",
                        "This is a long game on purpose - it is the climb the layers exist for.",
                        "",
                        "OFF - the ORIGINAL MOD's own numbers instead, scaled by your physique",
                        "exactly as they always were. The realms are still split into ten layers;",
                        "those layers just divide Teldavo Cultivation World's own total rather",
                        "than this curve.",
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
                        "where they are and simply stops reading them."
                )
                .define("nineHeavensPreset", true);

        // Key useGameNumbers, default false; usesGameNumbers() reads it for every realm alike, and
        // the resolve methods answer null while it is on.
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
                        "split into ten layers; those layers just divide the base mod's own",
                        "total rather than one of yours. Every number on every realm page is",
                        "then ignored, and kept up to date for reference.",
                        "",
                        "WHY THIS DEFAULTS TO FALSE. The point of this mod is the curve. It",
                        "used to ship pointed at the base mod's numbers, which meant the",
                        "hundred breakthroughs it adds were a hundred smaller slices of exactly",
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
                        "base mod's is not a world anybody sets out to build."
                )
                .define("useGameNumbers", false);

        // Default false; the field and its key carry different names.
        KEEP_ASCENDING = BUILDER
                .comment(
                        "STOP LAYERS GETTING CHEAPER - never let a layer cost less than the",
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
                        "them left alone - including a dip, if a dip is what you meant."
                )
                .define("stopLayersGettingCheaper", false);

        // Key enforcePeakFloor, default true.
        ENFORCE_PEAK_FLOOR = BUILDER
                .comment(
                        "Hold Peak above the ninth layer.",
                        "",
                        "Peak is the long way round: clear it and a realm's breakthrough no",
                        "longer needs the materials gathered for it. That only means something",
                        "if Peak is genuinely harder than simply clearing the ninth layer and",
                        "breaking through the ordinary way, so by default Peak is floored at a",
                        "multiple of the layer before it.",
                        "",
                        "Turn this off and Peak is just another layer, free to come out cheaper",
                        "than the ninth - which makes the resource-free route the easy route too."
                )
                .define("enforcePeakFloor", true);

        // Key peakFloorMultiplier, 1.0 to 100.0, default 10.0.
        PEAK_FLOOR_MULTIPLIER = BUILDER
                .comment(
                        "How many times the ninth layer's requirement Peak must cost at least.",
                        "",
                        "3.0 by default: clearing Peak is about three more ninth layers of work,",
                        "which is the trade for never gathering the breakthrough materials.",
                        "Raise it to make the resource-free route a serious commitment; lower it",
                        "toward 1.0 to make Peak barely dearer than the layer before it.",
                        "",
                        "TEN by default. Peak is the road that replaces a breakthrough's",
                        "materials, so it has to be the dearer road - otherwise cultivating to",
                        "Peak is simply quicker than looking for pills, and the materials stop",
                        "meaning anything. At ten, the whole Late stage over again ten times is",
                        "a serious commitment, and a player who can find the items will.",
                        "",
                        "What it multiplies is the WHOLE LATE STAGE: layers 7, 8 and 9 added",
                        "together. Not the ninth layer alone, which is what this used to be and",
                        "which made Peak about three more of the layer before it.",
                        "",
                        "Only consulted while enforcePeakFloor is true. It is a floor, not a",
                        "setting: a Peak that already costs more than this keeps its own number."
                )
                .defineInRange("peakFloorMultiplier", 10.0, 1.0, 100.0);

        // Key mortalPeak inside values, the exact path mortalPeakOnDisk reads back; default false.
        MORTAL_PEAK = BUILDER
                .comment(
                        "Whether Mortal has a Peak sub-stage. OFF by default.",
                        "",
                        "OFF - Mortal is NINE layers. Early, Middle and Late with three",
                        "apiece, and the top of Late is the top of Mortal. Clearing the ninth",
                        "makes you a cultivator.",
                        "",
                        "ON - Mortal is TEN layers, with a Peak on the end like every realm",
                        "above it, and the tenth is the one that leaves.",
                        "",
                        "WHY IT SHIPS OFF. A Peak earns its place by what it WAIVES: sitting",
                        "in it is how a cultivator buys time to go and find the materials the",
                        "next breakthrough asks for. A mortal has no foundation to lay and no",
                        "core to form, so a Mortal Peak waives nothing and is simply a tenth",
                        "grind paying out nothing.",
                        "",
                        "WHY IT IS A SWITCH AT ALL. That reason is a fact about the base mod",
                        "rather than about cultivation. If a later version of Teldavo",
                        "Cultivation World gives a Mortal Peak something to be worth - a",
                        "stronger foundation carried into everything after it, say - turning",
                        "this on is the whole of the change.",
                        "",
                        "WHAT MOVES WITH IT. The sub-stage crossings go from two to three, and",
                        "the rung that leaves Mortal goes from the ninth to the tenth. Mortal's",
                        "total is divided over ten rungs instead of nine, so each of the first",
                        "nine is cheaper - and the tenth is a Peak like any other: while",
                        "enforcePeakFloor is on it costs at least the whole Late stage times",
                        "peakFloorMultiplier, which makes the climb out of Mortal longer.",
                        "",
                        "TAKES EFFECT ON RESTART. The tenth rung is a box in this file, and",
                        "the boxes are built once when the game starts. Flip this, then",
                        "restart, and Mortal's page has ten layers instead of nine."
                )
                .define("mortalPeak", false);

        // Must run before the first defineRealmValues call: layerCountFor and hasPeak read
        // mortalPeakBuilt, which holds false until this assignment, so moving it later would build
        // Mortal without a Peak whatever the file says.
        mortalPeakBuilt = mortalPeakOnDisk();

        // One values.<key> table per realm, in ladder order; each call fills REALM_VALUES,
        // SUB_STAGE_VALUES and LAYER_VALUES for its realm, and the key strings here (mortal,
        // qiRefining and so on) are the table names a TOML reader sees.
        defineRealmValues(Realm.MORTAL, "mortal", "Mortal");
        defineRealmValues(Realm.QI_REFINING, "qiRefining", "Qi Refining");
        defineRealmValues(Realm.FOUNDATION_BUILDING, "foundationBuilding", "Foundation Establishment");
        defineRealmValues(Realm.GOLDEN_CORE, "goldenCore", "Golden Core");
        defineRealmValues(Realm.NASCENT_SOUL, "nascentSoul", "Nascent Soul");
        defineRealmValues(Realm.SOUL_FORMATION, "soulFormation", "Soul Formation");
        defineRealmValues(Realm.VOID_REFINING, "voidRefining", "Void Refining");
        defineRealmValues(Realm.BODY_INTEGRATION, "bodyIntegration", "Body Integration");
        defineRealmValues(Realm.MAHAYANA, "mahayana", "Mahayana");
        defineRealmValues(Realm.TRIBULATION_TRANSCENDENCE, "tribulationTranscendence", "Tribulation Transcendence");

        // Closes values; every box defineRealmValues made sits inside it.
        BUILDER.pop();

        // Opens peakRoute, which holds three switches and one opens<Name>Dao switch per dao.
        BUILDER.comment(
                "THE PEAK ROUTE: clearing a realm's Peak layer instead of gathering the",
                "materials its breakthrough asks for.",
                "",
                "The base mod gates a foundation on items - zhuji pills, blood pills, dao",
                "fruit, a secret manual. That is a fair ask and a poor only-ask: a player",
                "who cannot find them is stuck behind a loot table rather than behind their",
                "own cultivation, and the answer to \"I have been Qi Refining Peak for three",
                "hours\" should not be \"keep opening chests\".",
                "",
                "So Peak is the second road. Cultivate a realm all the way through its Peak",
                "layer - with the Peak floor on, about three more ninth layers of work - and",
                "the foundations listed below open without the materials. Gather or grind,",
                "and the two cost roughly the same amount of play.",
                "",
                "Materials are never taken away: a player who HAS them is eligible exactly",
                "as they are now, whether or not they cleared Peak. This only ever adds a",
                "way in."
        ).push("peakRoute");

        // Key enablePeakFoundationRoute, default true.
        ENABLE_PEAK_FOUNDATION_ROUTE = BUILDER
                .comment(
                        "Let a cleared Peak stand in for the breakthrough materials.",
                        "",
                        "Off restores the base mod exactly: materials are the only way to a",
                        "foundation, and Peak is simply a long layer with nothing on the other",
                        "side of it."
                )
                .define("enablePeakFoundationRoute", true);

        // Stored as openTiersInSegments, default true.
        PEAK_ROUTE_SEGMENTS = BUILDER
                .comment(
                        "Open the tiers one at a time as Peak fills, rather than all at the end.",
                        "",
                        "Peak is the longest layer in the game - ten times the whole Late stage by",
                        "default - and without this it gives no sign of being worth anything until",
                        "the instant it ends. With it on, the bar is read in quarters: a quarter of",
                        "the way through, the first tier opens; half way, the second; three",
                        "quarters, the third; at the end, the top one. The requirement list starts",
                        "showing each tier as satisfied as you pass its mark.",
                        "",
                        "The marks are worked out from how many tiers there are rather than typed",
                        "in, so they are quarters because there are four - Human, Blood, Earth,",
                        "Heaven. A tier added by a base mod update would make them fifths on its",
                        "own.",
                        "",
                        "THIS DECIDES WHEN, NOT WHETHER. The switches below still decide which",
                        "tiers the route opens at all, and Heaven is still off by default - so",
                        "reaching 100% reaches Heaven's segment and the switch still says no.",
                        "",
                        "Off restores the old behaviour exactly: nothing until the bar is full,",
                        "then everything the switches allow. At full progress the two agree, so",
                        "turning this on cannot take anything away."
                )
                .define("openTiersInSegments", true);

        // Stored as breakThroughAnytime, default true.
        PEAK_BREAKTHROUGH_ANYTIME = BUILDER
                .comment(
                        "Let a character at Peak attempt the breakthrough at any point, not",
                        "only with a full bar.",
                        "",
                        "Peak is the longest layer in the game, and with the tiers opening in",
                        "segments a character a quarter of the way through already has a",
                        "foundation waiting for them. A player in the middle of a fight who",
                        "needs the next realm to survive it can take what they have earned.",
                        "",
                        "What the attempt gives is unchanged: the route opens its tiers by",
                        "segment and the materials open theirs, and a character with neither is",
                        "refused by the base mod exactly as before. Only the \"is the bar full\"",
                        "question is answered differently, and only at Peak. Every other layer",
                        "still needs a full bar.",
                        "",
                        "Off restores the base mod exactly: Peak must be full to break through."
                )
                .define("breakThroughAnytime", true);

        // Stored in PEAK_ROUTE_DAO under human with file key opensHumanDao; the three calls after
        // it follow the same pattern.
        definePeakRouteDao("human", "Human", true,
                "The ordinary foundation. On by default - a route that opened the dearer",
                "foundations but not the plainest one would be a strange shape.");
        // Map key blood, file key opensBloodDao, default true.
        definePeakRouteDao("blood", "Blood", true,
                "On by default. Normally gated behind blood pills, which is exactly the",
                "kind of item a player can be unlucky with for a very long time.");
        // Map key earth, file key opensEarthDao, default true.
        definePeakRouteDao("earth", "Earth", true,
                "On by default. The deep foundation, normally a long gathering project -",
                "Peak is the other long project that reaches it.");
        // The one dao defined off, so peakRouteOpens("heaven") answers false on a fresh file.
        definePeakRouteDao("heaven", "Heaven", false,
                "OFF by default, and the one worth leaving off. Heaven is the best",
                "foundation there is; handing it out for time spent would make the",
                "materials pointless rather than optional. Turn it on for a world where",
                "cultivation alone is meant to reach the top.");

        // Closes peakRoute.
        BUILDER.pop();

        // Opens healthBar.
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
                "client-side: it affects your screen and nobody else's."
        ).push("healthBar");

        // Key enableHealthBar, default true.
        ENABLE_HEALTH_BAR = BUILDER
                .comment(
                        "Draw a bar instead of hearts once there are too many hearts.",
                        "",
                        "Off leaves Minecraft's own heart rows exactly as they are, however",
                        "many rows that turns out to be."
                )
                .define("enableHealthBar", true);

        // Key replaceAboveMaxHealth; long bounds 1 to 1,000,000,000, default 1.
        HEALTH_BAR_ABOVE = BUILDER
                .comment(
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
                        "the screen - and have the bar take over above that."
                )
                .defineInRange("replaceAboveMaxHealth", 1L, 1L, 1_000_000_000L);

        // Key showNumbers, default true.
        HEALTH_BAR_SHOW_NUMBERS = BUILDER
                .comment(
                        "Write the numbers on the bar - current health out of maximum.",
                        "",
                        "The whole reason to want a bar at high health is to know the actual",
                        "figure, which counting hearts cannot tell you. Off gives a plain bar",
                        "with no text, for a cleaner screen."
                )
                .define("showNumbers", true);

        // Key barWidth, 20 to 400, default 81.
        HEALTH_BAR_WIDTH = BUILDER
                .comment(
                        "How wide the bar is, in pixels.",
                        "",
                        "81 by default, which is exactly the width of the ten hearts it",
                        "replaces, so the bar sits in the space the hearts used to occupy and",
                        "nothing else on the screen shifts."
                )
                .defineInRange("barWidth", 81, 20, 400);

        // Key leaveToConfigExtension, default true.
        HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION = BUILDER
                .comment(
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
                        "bar then stands down from the hearts - one bar either way."
                )
                .define("leaveToConfigExtension", true);

        // Closes healthBar.
        BUILDER.pop();

        // Opens jump; its keys are grows, mortalTop, perRealm, highest and softLanding.
        BUILDER.comment(
                "JUMP: a cultivator jumps higher the further they have climbed.",
                "",
                "Mortal's first layer jumps as anyone does, a block and a quarter. Its last",
                "layer jumps mortalTop. Every realm above Mortal adds perRealm more across",
                "its layers, and nothing jumps past highest. The jump is the game's own,",
                "pushed harder: Agility and Jump Boost still count, and this never makes",
                "a jump lower."
        ).push("jump");

        // Key grows, default true; jumpGrows() reads it with true as fallback.
        JUMP_GROWS = BUILDER
                .comment("Whether jump height grows with cultivation. Off, everyone jumps as before.")
                .define("grows", true);

        // Lower bound 1.25 blocks, upper 64.0, default 5.5.
        JUMP_MORTAL_TOP = BUILDER
                .comment(
                        "Blocks a jump reaches at Mortal's last layer - its ninth, or its Peak",
                        "with Mortal Peak on. The layers before it are shares of the way up."
                )
                .defineInRange("mortalTop", 5.5, 1.25, 64.0);

        // 0.0 to 64.0, default 1.5.
        JUMP_PER_REALM = BUILDER
                .comment(
                        "Blocks added for every realm above Mortal, spread across its layers:",
                        "Qi Refining climbs from mortalTop to mortalTop plus this."
                )
                .defineInRange("perRealm", 1.5, 0.0, 64.0);

        // 1.25 to 128.0, default 10.0.
        JUMP_HIGHEST = BUILDER
                .comment("The highest any cultivator jumps, in blocks.")
                .defineInRange("highest", 10.0, 1.25, 128.0);

        // Key softLanding, default true.
        JUMP_SOFT_LANDING = BUILDER
                .comment(
                        "Whether the height a cultivator's jump adds is taken off a fall before",
                        "it hurts, as Jump Boost takes off a block a level - so jumping on the",
                        "spot never hurts."
                )
                .define("softLanding", true);

        // Closes jump.
        BUILDER.pop();

        // Opens breath. Its grows and perRealm keys share names with jump's but live in another
        // table, so they do not collide.
        BUILDER.comment(
                "BREATH: a cultivator holds their breath longer the further they have climbed.",
                "",
                "Mortal's first layer breathes as anyone does - fifteen seconds under water.",
                "Every realm above multiplies it by perRealm, its layers taking it there a",
                "step at a time, and nobody holds it past mostSeconds. A breath at the",
                "surface fills the bigger lungs as fast as anyone's, and the bubbles over",
                "the hotbar show the share left."
        ).push("breath");

        // Key grows inside breath, default true.
        BREATH_GROWS = BUILDER
                .comment("Whether breath grows with cultivation. Off, everyone holds it fifteen seconds.")
                .define("grows", true);

        // 1.0 to 16.0, default 2.0; breathPerRealm() also floors at 1.0.
        BREATH_PER_REALM = BUILDER
                .comment(
                        "How many times longer each realm holds its breath than the one below:",
                        "at 2.0, Qi Refining twice Mortal's, Foundation Establishment four times,",
                        "Golden Core eight. 1.0 and nobody breathes longer."
                )
                .defineInRange("perRealm", 2.0, 1.0, 16.0);

        // 15 to 1638, default 1500; breathMostSeconds() floors at 15 again.
        BREATH_MOST_SECONDS = BUILDER
                .comment(
                        "The longest anybody holds their breath, in seconds. 1638 at most - about",
                        "27 minutes, the longest the game keeps in a save."
                )
                .defineInRange("mostSeconds", 1500, 15, 1638);

        // Closes breath.
        BUILDER.pop();

        // Opens spiritualWater, the table most WaterNumbers fields are copied from.
        BUILDER.comment(
                "SPIRITUAL WATER: every number the liquid runs on.",
                "",
                "Seven tiers - Inferior, Low, Mid, High, Top, Supreme, Immortal - climbed",
                "by throwing spirit stones in, grown by Spirit Obsidian beside it, and felt",
                "as qi, regeneration and haste by whoever stands in it or near it.",
                "",
                "Every figure below is read live: change it, save, and the next pond, the",
                "next throw and the next tick use the new number. Nothing here changes a",
                "pond that already exists except how it behaves from now on."
        ).push("spiritualWater");

        // Key stonesPerRung, 1 to 999, default 16; stonesPerStep() returns it without further
        // clamping.
        WATER_STONES_PER_RUNG = BUILDER
                .comment(
                        "How many spirit stones of a rung's own grade climb one rung of the",
                        "ladder, for every source block of the pond.",
                        "",
                        "16 by default - a quarter of a stack a block. The pond keeps what it has",
                        "been fed with the world, so the stones can arrive in any number of",
                        "throws. A block of plain water is priced at this many LOW stones to",
                        "become Inferior; each tier above at this many of its own stone a block.",
                        "Any grade pays at its worth - ten low stones do what a mid stone does -",
                        "and the stone that finishes a rung gives back what it paid over."
                )
                .defineInRange("stonesPerRung", 16, 1, 999);

        // Key stoneBlockWorth, 1 to 100, default 10.
        WATER_STONE_BLOCK_WORTH = BUILDER
                .comment(
                        "How many stones a spirit stone block counts for when it is used.",
                        "",
                        "10 by default: nine stones press into a block at the refining furnace,",
                        "and the block counts for ten of its grade - thrown into a pond, or",
                        "drawn on for qi. It always breaks back into nine at a crafting table,",
                        "whatever this says, so pressing and breaking never makes stones."
                )
                .defineInRange("stoneBlockWorth", 10, 1, 100);

        // Key levitatingGrassQi, 0.0 to 100.0, default 2.0.
        LEVITATING_GRASS_QI = BUILDER
                .comment(
                        "How much qi a floor of Levitating Spirit Grass gives whoever stands on",
                        "it, as a multiple of what Immortal spiritual water of the same size",
                        "gives. A floor is sized as a pond is: one block a seep, three by three",
                        "a pool, up to nine by nine a blessed land. 2.0 by default - twice",
                        "Immortal water. 0 gives none."
                )
                .defineInRange("levitatingGrassQi", 2.0, 0.0, 100.0);

        // Key levitatingGrassCleansings, 1 to 9, default 3.
        LEVITATING_GRASS_CLEANSINGS = BUILDER
                .comment(
                        "How many ten-second cleansings in Immortal spiritual water it takes to",
                        "wake Unawakened Spirit Grass into Levitating Spirit Grass. 3 by default."
                )
                .defineInRange("levitatingGrassCleansings", 3, 1, 9);

        // Key growthSpeed, 0.0 to 50.0, default 1.0; read by growthSpeed().
        WATER_GROWTH_SPEED = BUILDER
                .comment(
                        "How fast a pool grows beside Spirit Obsidian. A multiplier.",
                        "",
                        "1.0 is the built-in pace - roughly twenty minutes a block for Inferior",
                        "and five for Immortal, at the default random tick speed. 2.0 is twice",
                        "as fast, 0.5 half. 0 stops growth altogether."
                )
                .defineInRange("growthSpeed", 1.0, 0.0, 50.0);

        // Key qiPerTier, 1.0 to 10.0, default 2.0; read by qiPerTier().
        WATER_QI_PER_TIER = BUILDER
                .comment(
                        "How much more qi each tier gives than the one below it.",
                        "",
                        "2.0 by default: Low gives twice Inferior, Mid four times, up to",
                        "sixty-four times at Immortal. 1.0 makes every tier pay the same."
                )
                .defineInRange("qiPerTier", 2.0, 1.0, 10.0);

        // Key reachStep, 0 to 50, default 10.
        WATER_REACH_STEP = BUILDER
                .comment(
                        "How many extra blocks of reach each tier adds to a pond that reaches out.",
                        "",
                        "10 by default: a three-by-three reaches thirty at Inferior and ninety",
                        "at Immortal. Larger reaches cost more to search for and more to draw."
                )
                .defineInRange("reachStep", 10, 0, 50);

        // Key effectLevelCap, 1 to 999, default 10; published as a zero-based amplifier through
        // amplifierCap().
        WATER_EFFECT_LEVEL_CAP = BUILDER
                .comment(
                        "The highest level the water's effects can reach, up to 999.",
                        "",
                        "10 by default, which only an Immortal blessed land touches. Raise it and",
                        "a pond bigger than a Blessed Land climbs past ten: the level its Blessed",
                        "Land has, times its blocks over 81 - an Immortal pond of 162 blocks is",
                        "level 20, of 8,100 level 999. The effects themselves stop at 128, the",
                        "most the game carries; the readout shows the full level. Lower it to",
                        "keep Regeneration and Haste within reason on a harder pack."
                )
                .defineInRange("effectLevelCap", 10, 1, 999);

        // Key safeZoneDamage, 0 to 200, default 20.
        WATER_SAFE_ZONE_DAMAGE = BUILDER
                .comment(
                        "How much a hostile mob is hurt every second it spends inside a pond's reach.",
                        "",
                        "20 by default. 0 turns the safe zone off; the mobs are still pushed."
                )
                .defineInRange("safeZoneDamage", 20, 0, 200);

        // Key tribulationShelter, default true; read by tribulationShelter().
        WATER_TRIBULATION_SHELTER = BUILDER
                .comment(
                        "Whether standing in spiritual water softens a tribulation's bolts and",
                        "stops them knocking you out of the pool."
                )
                .define("tribulationShelter", true);

        // Key immortalLight, 0 to 15, default 9.
        WATER_IMMORTAL_LIGHT = BUILDER
                .comment(
                        "How much light Immortal spiritual water gives off, 0 to 15.",
                        "",
                        "9 by default: softer than a torch, bright enough to keep eight blocks",
                        "around a pool free of hostile spawns. Takes effect on restart."
                )
                .defineInRange("immortalLight", 9, 0, 15);

        // Key immortalWarms, default true.
        WATER_IMMORTAL_WARMS = BUILDER
                .comment(
                        "Whether Immortal spiritual water melts ice and snow beside it and",
                        "thaws anything that walks in frozen."
                )
                .define("immortalWarms", true);

        // Key everyGradeGlows, default false; copied directly rather than through a named getter.
        WATER_EVERY_GRADE_GLOWS = BUILDER
                .comment(
                        "Whether every grade of spiritual water gives off a little light, not",
                        "only Immortal: one at Inferior, a step more each grade, six at Supreme,",
                        "and never more than Immortal Light. Off by default. Takes effect on",
                        "restart."
                )
                .define("everyGradeGlows", false);

        // Key terraform, default true.
        WATER_TERRAFORM = BUILDER
                .comment(
                        "Whether a pond that reaches out slowly turns the land inside its reach",
                        "spiritual: grass to spiritual grass, grass and ferns to herbs of the five",
                        "elements, the sea's plants and corals to spiritual ones, flowers to",
                        "spiritual flowers, trees to",
                        "spiritual trees, farmland and paths to spiritual",
                        "farmland and paths, and bare soil open to the light to spiritual grass.",
                        "Nothing is destroyed; it changes kind."
                )
                .define("terraform", true);

        // Key terraformSpeed, 0.0 to 50.0, default 1.0.
        WATER_TERRAFORM_SPEED = BUILDER
                .comment(
                        "How fast the land turns. A multiplier.",
                        "",
                        "1.0 is a handful of blocks a second per pond, more for a better tier;",
                        "a ninety-block reach takes days of play to turn over. Spirit stones thrown",
                        "in quicken it on top of this. 0 is the same as turning it off."
                )
                .defineInRange("terraformSpeed", 1.0, 0.0, 50.0);

        // Key elementsByPlace, default true.
        WATER_ELEMENTS_BY_PLACE = BUILDER
                .comment(
                        "Whether the herbs and trees the land turns to take the elements of where",
                        "they grow: under water and by the sea water; beside lava fire; deserts,",
                        "badlands and savannas earth and fire; high up metal, the mountains metal",
                        "and earth; swamps water and wood; jungles wood and water; the cold water",
                        "and metal; forests wood; open grassland wood and earth; the Nether fire",
                        "and earth. Off, every column picks among all five."
                )
                .define("elementsByPlace", true);

        // Key landRejectsEvil, default true; published as spiritualLandRejects.
        WATER_LAND_REJECTS_EVIL = BUILDER
                .comment(
                        "Whether the spiritual land rejects the evil: anyone on the evil path",
                        "standing on spiritual land - its grass, farmland or paths - has their",
                        "qi drained every second, takes a little harm every second once it is",
                        "gone, and gathers no qi while they stand there. Players and wandering",
                        "cultivators alike."
                )
                .define("landRejectsEvil", true);

        // Key rejectionQiPercent, 0.0 to 100.0, default 5.0.
        WATER_REJECTION_QI_PERCENT = BUILDER
                .comment(
                        "How much of the whole qi pool the land drains every second, in percent,",
                        "on Inferior land - and that again for every grade above, so Immortal",
                        "land takes seven times as much. The demonic land drains the righteous",
                        "by the same figure."
                )
                .defineInRange("rejectionQiPercent", 5.0, 0.0, 100.0);

        // Key rejectionDamage, 0.0 to 1000.0, default 1.0.
        WATER_REJECTION_DAMAGE = BUILDER
                .comment(
                        "The harm a second once the qi is gone, on Inferior land; half as much",
                        "again for every grade above. The same for the demonic land."
                )
                .defineInRange("rejectionDamage", 1.0, 0.0, 1000.0);

        // Key animalsHeal, default true.
        WATER_ANIMALS_HEAL = BUILDER
                .comment(
                        "Whether injured animals heal inside a pond's reach - and wandering",
                        "cultivators who are not evil with them."
                )
                .define("animalsHeal", true);

        // Key healPerSecond, 0.0 to 100.0, default 0.5.
        WATER_HEAL_PER_SECOND = BUILDER
                .comment(
                        "Health a second they heal, for every grade: 0.5 heals half a heart's",
                        "worth a second at Inferior and three and a half at Immortal."
                )
                .defineInRange("healPerSecond", 0.5, 0.0, 100.0);

        // Key fruitAging, default true.
        WATER_FRUIT_AGING = BUILDER
                .comment(
                        "Whether the cultivation mod's fruit ages faster inside a pond's reach.",
                        "The trees that bear it are never turned."
                )
                .define("fruitAging", true);

        // Key fruitYearsPerTick, 0.0 to 1,000,000.0, default 300.0.
        WATER_FRUIT_YEARS_PER_TICK = BUILDER
                .comment(
                        "Years a fruit gains every tick inside Immortal water's reach. Each grade",
                        "below gives a fifth as many: with 300, Supreme 60, Top 12, High 2.4,",
                        "Mid about half a year, Low about a tenth, Inferior a fiftieth."
                )
                .defineInRange("fruitYearsPerTick", 300.0, 0.0, 1_000_000.0);

        // Key farmlandGrowth, 0.0 to 9.0, default 1.0.
        WATER_FARMLAND_GROWTH = BUILDER
                .comment(
                        "How many extra chances to grow a crop on spiritual farmland gets every",
                        "time the game looks at the farmland, for every grade step. With 1, a crop on",
                        "Inferior farmland gets one more - about twice as fast - and on Immortal",
                        "seven more, about eight times as fast. Spiritual farmland is spiritual",
                        "grass tilled with a hoe, or plain farmland inside a pond's reach; it",
                        "never dries out and is never trampled. 0 and it grows like plain moist",
                        "farmland."
                )
                .defineInRange("farmlandGrowth", 1.0, 0.0, 9.0);

        // Key pathSpeed, 0.0 to 100.0 percent, default 10.0.
        WATER_PATH_SPEED = BUILDER
                .comment(
                        "How much quicker anything walking on a spiritual path is, in percent,",
                        "for every grade step: with 10, Inferior paths add ten percent and",
                        "Immortal paths seventy. A spiritual path is spiritual grass flattened",
                        "with a shovel, or a plain path inside a pond's reach. Players, animals,",
                        "cultivators, mounts and monsters alike. 0 and a path is only a path."
                )
                .defineInRange("pathSpeed", 10.0, 0.0, 100.0);

        // Key seedsBecomeHerbSeeds, default true; published as seedsToHerbSeeds.
        WATER_SEEDS_TO_HERB_SEEDS = BUILDER
                .comment(
                        "Whether wheat seeds left in spiritual water of any grade come out, after",
                        "ten seconds, as the cultivation mod's Spirit Herb Seeds, one for one. They",
                        "grow its Spirit Herb Crop, harvested for Spirit Herbs, on its Spirit Fields",
                        "only - not on farmland."
                )
                .define("seedsBecomeHerbSeeds", true);

        // Key foodQiPerHunger, 0 to 100,000, default 15.
        WATER_FOOD_QI_PER_HUNGER = BUILDER
                .comment(
                        "The qi a steeped food gives when eaten, for every point it is worth, before",
                        "its grade's qi multiplier. A food is worth a point for every point of hunger",
                        "it fills, a point for every point of saturation it gives, and a point for",
                        "every second of every effect it carries (two a second at level two). Bread,",
                        "apples, cooked beef and the golden apples steep in the water like anything",
                        "else. 15 is a pool's second of qi a point: Inferior bread (11 points) gives",
                        "165 qi, an Inferior steak 312, an Inferior golden apple 2,154 and an",
                        "Inferior enchanted golden apple 17,004. 0 and steeped food only feeds."
                )
                .defineInRange("foodQiPerHunger", 15, 0, 100000);

        // Key flightTopSpeed, 1.0 to 100.0, default 50.0.
        WATER_FLIGHT_TOP_SPEED = BUILDER
                .comment(
                        "How fast an Immortal weapon or tool flies under Sword Flight, in blocks a",
                        "tick at full sprint (a tick is a twentieth of a second). Each grade below",
                        "flies the same fraction slower, down to an ordinary sword's pace below",
                        "Inferior: with 50, Inferior 1.9, Low 3.2, Mid 5.6, High 9.7, Top 16.8,",
                        "Supreme 28.9 and Immortal 50. Not sprinting, half that. A spiritual vessel",
                        "flies at its own grade's speed. An ordinary sword flies about 1.1."
                )
                .defineInRange("flightTopSpeed", 50.0, 1.0, 100.0);

        // Key vesselFlight, default true.
        WATER_VESSEL_FLIGHT = BUILDER
                .comment(
                        "Whether a spiritual vessel flies on its own: right-click with it while",
                        "looking up at the open sky and you stand on it and fly - no technique",
                        "learned, no qi spent, a Mortal included. Come down to the ground and",
                        "crouch for half a second to step off. Off, and only Sword Flight carries",
                        "you on one."
                )
                .define("vesselFlight", true);

        // Key hoverHeight, 0.0 to 64.0, default 5.0.
        WATER_HOVER_HEIGHT = BUILDER
                .comment(
                        "How high Inferior gear hovers over the ground under Sword Flight, in",
                        "blocks. Below Mid a steeped piece is a hoverboard: it holds that height",
                        "over whatever is beneath it - ground or water - rising with a hill and",
                        "sinking with a valley by itself, and crouching lets you down. Low hovers",
                        "twice as high, and a vessel never steeped as Inferior does. Mid and above",
                        "fly freely. 0 lets every grade fly freely."
                )
                .defineInRange("hoverHeight", 5.0, 0.0, 64.0);

        // Key crosshairFlight, default true.
        WATER_CROSSHAIR_FLIGHT = BUILDER
                .comment(
                        "Whether a flight under Sword Flight - on a flying sword, a steeped",
                        "weapon or tool, or a spiritual vessel - goes where the crosshair points,",
                        "as wings do: hold forward and you climb and dive with your look, at the",
                        "same speed the item always flew. Taking off, landing and stepping off",
                        "are as they were; a hoverboard keeps its own level flight. Off, the",
                        "movement keys steer as the cultivation mod's own flight does: level,",
                        "with jump and sneak to rise and fall."
                )
                .define("crosshairFlight", true);

        // Key flightHints, default true.
        WATER_FLIGHT_HINTS = BUILDER
                .comment(
                        "Whether the first time you hold each kind of thing that can carry you -",
                        "a flying sword or treasure, a steeped weapon or tool, a spiritual vessel -",
                        "a short line over the hotbar tells you how to take off on it. Each kind",
                        "is told once per player and remembered with the player."
                )
                .define("flightHints", true);

        // Key spread, 0 to 15, default 13.
        WATER_SPREAD = BUILDER
                .comment(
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
                        "15 is the most the water can remember; 0 means no grade spreads at all."
                )
                .defineInRange("spread", 13, 0, 15);

        // Key spreadStep, 0 to 15, default 2.
        WATER_SPREAD_STEP = BUILDER
                .comment(
                        "How much less each grade above Inferior travels, in blocks.",
                        "",
                        "2 with the default spread gives the ladder above. 0 makes every grade",
                        "travel as far as Inferior."
                )
                .defineInRange("spreadStep", 2, 0, 15);

        // Key restingBecomesSource, default false; published as spreadSettles.
        WATER_SPREAD_SETTLES = BUILDER
                .comment(
                        "Whether water that comes to rest within its reach becomes a source.",
                        "",
                        "Off, as it ships: spiritual water flows as plain water does - the block",
                        "poured is a source and the rest is a spill that drains when the source",
                        "goes, running as far as its grade's reach above. A pond grows only",
                        "beside Spirit Obsidian. On, a pour fills what it reaches with source",
                        "blocks - a basin, a chasm - and the pond is as big as the water",
                        "travelled."
                )
                .define("restingBecomesSource", false);

        // Key membraneOpacity, 0 to 100, default 25.
        WATER_MEMBRANE_OPACITY = BUILDER
                .comment(
                        "How strongly the membrane over a blessed land is drawn, 0 to 100.",
                        "",
                        "The membrane is a thin tinted skin exactly the reach away from the",
                        "pond's bank - a dome from outside, a different sky from inside - and",
                        "brighter where you are about to pass through it. 25 is clearly there",
                        "without hiding the view; 0 hides it and leaves only the ring of motes",
                        "along the ground. Drawn on your own screen only."
                )
                .defineInRange("membraneOpacity", 25, 0, 100);

        // Key pondHum, default true.
        WATER_POND_HUM = BUILDER
                .comment(
                        "Whether standing inside a pond's reach plays a low hum - the game's",
                        "beacon hum, every four seconds as a beacon gives it, louder the better",
                        "the water. On the Ambient slider, and heard on your own game only."
                )
                .define("pondHum", true);

        // Key cultivatorsCultivate, default true.
        WATER_CULTIVATORS_CULTIVATE = BUILDER
                .comment(
                        "Whether the wandering cultivators cultivate inside a blessed land.",
                        "",
                        "A cultivator inside a pond's reach takes in the reach's qi each second,",
                        "and the water's own figure standing in it, and its cultivation bar rises",
                        "as a player's would. Needs a base mod in which wandering cultivators",
                        "cultivate at all; with an older one this does nothing."
                )
                .define("cultivatorsCultivate", true);

        // Key cultivatorsCovet, default true.
        WATER_CULTIVATORS_COVET = BUILDER
                .comment(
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
                        "not coveted."
                )
                .define("cultivatorsCovet", true);

        // Key snatchChance, 0 to 100, default 25.
        WATER_SNATCH_CHANCE = BUILDER
                .comment(
                        "The chance, in percent, that a cultivator's blow knocks a treasure out",
                        "of a player's hand - to the ground to be fought over, or into its own",
                        "pack with the scramble off. Killing that cultivator drops it again. 0",
                        "means they never snatch."
                )
                .defineInRange("snatchChance", 25, 0, 100);

        // Key dropOnDeath, default true.
        WATER_DROP_ON_DEATH = BUILDER
                .comment(
                        "Whether a player who dies always drops their spiritual water where they",
                        "fell - buckets and vessels holding it, from the whole inventory - even",
                        "when the world keeps inventories on death. A death that something",
                        "prevents (a technique, a totem) keeps it in hand."
                )
                .define("dropOnDeath", true);

        // Key steepBuildingBlocks, default true; not published to WaterNumbers.
        WATER_STEEP_BUILDING_BLOCKS = BUILDER
                .comment(
                        "Whether every block of the game's Building Blocks tab steeps in the water:",
                        "a stack left in it ten seconds comes out at the water's grade, and nine",
                        "cleansings in Immortal water seal an Immortal stack so nothing breaks it.",
                        "348 blocks in eight sets - 2,784 blocks with their items.",
                        "The torch, the soul torch, the lantern and the soul lantern steep with",
                        "them, at full light in every grade - 48 blocks more, 32 items.",
                        "",
                        "Read as the game starts: a change waits for a restart, and a server and",
                        "its players must agree. Off, steeped blocks already placed in a world",
                        "are gone from it the next time it loads."
                )
                .define("steepBuildingBlocks", true);

        // Key steepBuildingShapes, default true; not published to WaterNumbers either.
        WATER_STEEP_BUILDING_SHAPES = BUILDER
                .comment(
                        "Whether the stairs, slabs, walls, fences, gates, doors, trapdoors,",
                        "buttons, pressure plates, bars and chain steep too, and not only the",
                        "140 full blocks. They bring every state the game gives them - about",
                        "115,000 of the 117,000 the steeped blocks add - which is memory a large",
                        "pack feels. Read as the game starts, like the switch above."
                )
                .define("steepBuildingShapes", true);

        // Closes spiritualWater.
        BUILDER.pop();

        // Opens waterGrades, which holds an 'all' table followed by one table per grade word.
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
                "own. Read live."
        ).push("waterGrades");

        // Built before the grade loop so the 'all' table comes first in the file; the -1 tells
        // gradeValues to use its every-grade defaults.
        ALL_GRADES = gradeValues("all", -1);
        // Fills GRADE_VALUES in GRADE_WORDS order, slot 0 inferior through slot 6 immortal, the
        // same slot publishGradeNumbers uses for GradeNumbers' default arrays.
        for (int grade = 0; grade < GRADE_WORDS.length; grade++) {
            GRADE_VALUES[grade] = gradeValues(GRADE_WORDS[grade], grade);
        }

        // Closes waterGrades.
        BUILDER.pop();

        // Opens demonicLiquid.
        BUILDER.comment(
                "DEMONIC LIQUID: the spiritual water's dark twin, one for every grade.",
                "",
                "It eats what it touches and keeps spreading. Only Hardened Spirit",
                "Obsidian, bedrock and the like, and spiritual water of a HIGHER grade",
                "than it hold it back. Whoever stands in it burns, is poisoned, and loses",
                "morality toward the evil path; a creature that wades in turns demonic.",
                "",
                "Every figure is read live, like the spiritual water's."
        ).push("demonicLiquid");

        // Key corrodes, default true; published as demonicCorrodes.
        DEMONIC_CORRODES = BUILDER
                .comment(
                        "Whether demonic liquid eats the blocks around it.",
                        "",
                        "A source block now and then takes one block beside it - any side,",
                        "up included - and that block becomes more of the same liquid. Off,",
                        "it still flows and still harms whoever stands in it, but eats nothing."
                )
                .define("corrodes", true);

        // Key corrosionSpeed, 0.0 to 10.0, default 1.0.
        DEMONIC_CORROSION_SPEED = BUILDER
                .comment(
                        "How fast it eats, as a multiplier on the built-in pace.",
                        "",
                        "At 1.0 an Inferior source takes a block about every eight minutes and",
                        "an Immortal one about every minute, at the default random tick speed.",
                        "0 stops it eating altogether."
                )
                .defineInRange("corrosionSpeed", 1.0, 0.0, 10.0);

        // Key sparesContainers, default false.
        DEMONIC_SPARES_CONTAINERS = BUILDER
                .comment(
                        "Whether it leaves chests, furnaces and every other block that holds",
                        "something alone. Off by default - it eats everything, and what was",
                        "inside goes with it."
                )
                .define("sparesContainers", false);

        // Key moralityPerSecond, 0 to 1000, default 1.
        DEMONIC_MORALITY_PER_SECOND = BUILDER
                .comment(
                        "How much morality a second in Inferior demonic liquid takes from a",
                        "player or a wandering cultivator. Each grade above takes twice the",
                        "grade below: 1, 2, 4 and so on to 64 a second in Immortal. Below -50",
                        "the cultivation mod counts a cultivator as evil. 0 takes none."
                )
                .defineInRange("moralityPerSecond", 1, 0, 1000);

        // Key turnsCreatures, default true.
        DEMONIC_TURNS_CREATURES = BUILDER
                .comment(
                        "Whether a creature that wades in turns demonic: tougher, stronger and",
                        "faster by the liquid's grade, at home in the liquid, and violent toward",
                        "every living thing that is not demonic itself. Bosses and wandering",
                        "cultivators never turn; a cultivator loses morality instead."
                )
                .define("turnsCreatures", true);

        // Key naturalSprings, default true.
        DEMONIC_NATURAL_SPRINGS = BUILDER
                .comment(
                        "Whether demonic springs form when new land is made: the lower grades in",
                        "the Nether, the higher ones in the outer End, the richest the rarest.",
                        "Each is a small pool walled in Hardened Spirit Obsidian on every side",
                        "but the top, which is open air. It stays put until the wall is broken",
                        "or something is set on top of it - that, it eats. Only chunks made",
                        "after the change are affected."
                )
                .define("naturalSprings", true);

        // Key turnsLand, default true.
        DEMONIC_TURNS_LAND = BUILDER
                .comment(
                        "Whether a demonic source turns the grass around it demonic, in its own",
                        "grade, further out for a better grade: 2 blocks at Inferior, 14 at",
                        "Immortal. Spiritual grass of a lower grade is taken too; the water takes",
                        "lower demonic grass back the same way."
                )
                .define("turnsLand", true);

        // Key landRejectsRighteous, default true; published as demonicLandRejects.
        DEMONIC_LAND_REJECTS_RIGHTEOUS = BUILDER
                .comment(
                        "Whether the demonic land rejects the righteous: anyone on the righteous",
                        "path standing on demonic grass is drained, then harmed, and takes in no",
                        "qi there - by the figures on the Spiritual Water page."
                )
                .define("landRejectsRighteous", true);

        // Key gearOnlyForTheEvil, default true.
        DEMONIC_GEAR_ONLY_FOR_EVIL = BUILDER
                .comment(
                        "Whether demonic gear is safe only on the evil path. A player or a",
                        "wandering cultivator not yet evil, with a demonic weapon or tool in",
                        "either hand or a demonic piece of armour worn, is withered by it and",
                        "loses morality every second until they cross below -50 - and from",
                        "then on the gear is theirs. Off, anyone wields it."
                )
                .define("gearOnlyForTheEvil", true);

        // Key gearMoralityPerSecond, 0 to 1000, default 1.
        DEMONIC_GEAR_MORALITY_PER_SECOND = BUILDER
                .comment(
                        "How much morality a second one piece of Inferior demonic gear takes",
                        "from someone not yet evil. Each grade above takes twice the grade",
                        "below, and every piece in use counts. 0 takes none - the wither",
                        "still bites."
                )
                .defineInRange("gearMoralityPerSecond", 1, 0, 1000);

        // Closes demonicLiquid.
        BUILDER.pop();

        // Opens wildCultivators; it stays open through the two nested attribute tables and closes
        // only after them.
        BUILDER.comment(
                "WILD CULTIVATORS: their own ladder, kept apart from the player's.",
                "",
                "With layers on, a wandering cultivator climbs every realm in the same",
                "layers a player does - three to Early, Middle and Late, one to Peak - and",
                "its overhead panel and its Details page say which layer it is on. Each",
                "layer costs what its curve says, times its pace. A layer inside a",
                "sub-stage is crossed on its own the moment the bar fills; the last layer",
                "of a sub-stage is the cultivation mod's own breakthrough, on a cushion."
        ).push("wildCultivators");

        // Key layers, default true; read by npcLayers().
        NPC_LAYERS = BUILDER
                .comment(
                        "Whether wild cultivators climb in layers. Off, they climb the",
                        "cultivation mod's own sub-stages exactly as before."
                )
                .define("layers", true);

        // Key mortalsStartAtFirstLayer, default true.
        NPC_MORTALS_START_AT_FIRST = BUILDER
                .comment(
                        "Whether a cultivator that comes into the world a Mortal starts at",
                        "Mortal's first layer - Early, layer 1 - and climbs from there. Off, it",
                        "starts where the cultivation mod rolls it: any sub-stage, any layer of",
                        "it. One spawned with its sub-stage written into it keeps that one."
                )
                .define("mortalsStartAtFirstLayer", true);

        // Key showBreakthroughs, default true.
        NPC_SHOW_BREAKTHROUGHS = BUILDER
                .comment(
                        "Whether a cultivator's breakthroughs are seen: a notice over its head",
                        "- the layer, the stage or the realm it reached - and a burst of light",
                        "that grows with its realm, a few sparks for a Mortal's layer up to a",
                        "ring of fire for a new realm. Off, a layer gives a small spark as before."
                )
                .define("showBreakthroughs", true);

        // Key takeThrownPills, default true.
        NPC_TAKE_THROWN_PILLS = BUILDER
                .comment(
                        "Whether a cultivator picks up a pill a player throws to it and takes",
                        "it, one at a time, with the pill's full effect on it: cultivation,",
                        "qi, healing, Clear Mind, Divine Stride, Blood Burn, a qi spring, or",
                        "attribute points. A pill it cannot use now, a breakthrough pill",
                        "say, goes into its pack."
                )
                .define("takeThrownPills", true);

        // Key peakRoute inside wildCultivators, separate from the top-level peakRoute table;
        // default true.
        NPC_PEAK_ROUTE = BUILDER
                .comment(
                        "Whether a cultivator's Peak opens its foundation and its golden core",
                        "the way a player's does: the tiers the Peak route allows, a quarter of",
                        "the bar a tier (Human, Blood, Earth out of the box), the better of that",
                        "and the one it already carries. Off, it breaks through on the",
                        "foundation and core it carries (Human when it has none), as the",
                        "cultivation mod has it. From 0.2 on the cultivation mod asks a",
                        "cultivator for no pills or fruit at those breakthroughs."
                )
                .define("peakRoute", true);

        // Key beastLayers, default true; read by beastLayers(), which carries no npc prefix.
        NPC_BEAST_LAYERS = BUILDER
                .comment(
                        "Whether spirit beasts climb in layers too. The cultivation mod's beasts",
                        "gather qi on their own and show their realm and stage; with this on",
                        "the Xuan Gui's panel shows its layer as well - three to Early, Middle",
                        "and Late and one to Peak, read off the qi it has gathered - and",
                        "crossing one gives off a burst of light sized by its realm."
                )
                .define("beastLayers", true);

        // Key gatherAndCraft, default true; npcWorkIron() also depends on it.
        NPC_GATHER_AND_CRAFT = BUILDER
                .comment(
                        "Whether wild cultivators with no sect fend for themselves: fell a living",
                        "tree for wood - the whole tree, log by log, faster with a better axe -",
                        "mine bare stone at the surface once they have a pickaxe, and craft at a",
                        "crafting table they set down and take back up: planks, sticks, then a",
                        "wooden sword, axe and pickaxe, then stone ones. The best sword is drawn",
                        "and the best armour worn as the cultivation mod would have it. Only",
                        "trees standing in leaves that grew there are felled, never anything",
                        "built; nothing is broken where the game's rules keep mobs from changing",
                        "the world."
                )
                .define("gatherAndCraft", true);

        // Key gatherRadius, 4 to 32, default 16; npcGatherRadius() clamps to the same bounds.
        NPC_GATHER_RADIUS = BUILDER
                .comment(
                        "How far, in blocks, a cultivator looks for a tree to fell, stone to mine",
                        "or gear lying about."
                )
                .defineInRange("gatherRadius", 16, 4, 32);

        // Key workIron, default true; only counts while gatherAndCraft is on, as npcWorkIron()
        // checks both.
        NPC_WORK_IRON = BUILDER
                .comment(
                        "Whether a cultivator with a stone pickaxe goes on to iron: it mines iron",
                        "ore that shows near it - in a cliff, a cave mouth, a bank - builds a",
                        "furnace from eight cobblestone, sets it down and smelts the ore with",
                        "coal or wood, then makes an iron sword, pickaxe and axe and a full set",
                        "of iron armour, chest first. Only ore lying in the ground is taken,",
                        "never ore set in anything built. Needs gatherAndCraft on."
                )
                .define("workIron", true);

        // Key steepTheirGear, default true.
        NPC_STEEP_THEIR_GEAR = BUILDER
                .comment(
                        "Whether a cultivator with spiritual water within 24 blocks that would",
                        "raise its sword or a tool it carries walks to it, tosses the piece in,",
                        "waits out the steeping and fishes it back out - and wields it."
                )
                .define("steepTheirGear", true);

        // Key takeGearLyingAround, default true.
        NPC_TAKE_GEAR_LYING_AROUND = BUILDER
                .comment(
                        "Whether a cultivator picks up a sword, an axe, a pickaxe, a piece of",
                        "armour or a spiritual vessel lying near it that it would rather have",
                        "than what it has. Nothing steeping in spiritual water is taken."
                )
                .define("takeGearLyingAround", true);

        // Limited to GreedLevel.names(), with GreedLevel.DEFAULT's display string as default; the
        // choices printed in the comment are built from the same names.
        NPC_GREED = BUILDER
                .comment(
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
                        "Choices: " + String.join(", ", GreedLevel.names())
                )
                .defineInList("greed", GreedLevel.DEFAULT.display, GreedLevel.names());

        // Key treasureScramble, default true.
        NPC_TREASURE_SCRAMBLE = BUILDER
                .comment(
                        "Whether a treasure on the ground is fought over - whatever the greed",
                        "setting above counts as one. A cultivator's blow that knocks one from a",
                        "hand sends it to the ground, not into its pack; every cultivator near a",
                        "treasure on the ground runs for it; the first to take it drops every",
                        "fight and runs, slipping into the void when hurt enough; and every other",
                        "cultivator who sees it gives chase. Off, the blow puts it straight into",
                        "the striker's pack, as before."
                )
                .define("treasureScramble", true);

        // Key fleeSeconds, 5 to 600, default 60; npcFleeSeconds() floors at 5.
        NPC_FLEE_SECONDS = BUILDER
                .comment(
                        "How long a cultivator that took a treasure runs before it settles, in",
                        "seconds. It stops sooner when nobody is left within 24 blocks."
                )
                .defineInRange("fleeSeconds", 60, 5, 600);

        // Key demonicPathHunts, default true.
        NPC_DEMONIC_PATH_HUNTS = BUILDER
                .comment(
                        "Whether a wild cultivator on the demonic path - its morality fallen to",
                        "the evil path, by the cultivation mod's own line - hunts every other",
                        "cultivator and every player it can see, righteous, neutral or evil, a",
                        "player in creative mode included: it attacks, and whether a creative",
                        "player is harmed is the game's own rule. The cultivation mod's own",
                        "combat law still holds - sect-mates, favour, trials. Off, the demonic",
                        "path keeps only the enmities the cultivation mod gives it."
                )
                .define("demonicPathHunts", true);

        // Key stealFromPonds, default true.
        NPC_STEAL_FROM_PONDS = BUILDER
                .comment(
                        "Whether a cultivator with no sect steals spiritual water from ponds with a",
                        "bucket, in a world that covets water (What They Covet is not None). It walks",
                        "to the water and fills its bucket - one source block gone - and runs with it",
                        "as a taker: the others give chase, and killing it gets the bucket back.",
                        "Never while a player stands within six blocks of the water. Once it is safe",
                        "it drinks what it took for qi and keeps the empty bucket."
                )
                .define("stealFromPonds", true);

        // Key stealEveryMinutes, 1 to 1440, default 20.
        NPC_STEAL_EVERY_MINUTES = BUILDER
                .comment("How long a cultivator waits after one theft before the next, in minutes.")
                .defineInRange("stealEveryMinutes", 20, 1, 1440);

        // Key bucketChance, 0 to 100 percent, default 50.
        NPC_BUCKET_CHANCE = BUILDER
                .comment(
                        "The share of cultivators who carry an empty bucket, in percent - rolled",
                        "once for each, the first time it is met. One without a bucket makes one",
                        "from three iron ingots when it means to steal."
                )
                .defineInRange("bucketChance", 50, 0, 100);

        // Key tradeWithEachOther, default true.
        NPC_TRADE_WITH_EACH_OTHER = BUILDER
                .comment(
                        "Whether wild cultivators trade with each other. One that lacks something",
                        "another near it has to spare - a cultivation pill or fruit, or a material for",
                        "its own next breakthrough - buys it at the seller's own price in spirit stones.",
                        "They walk up to each other and throw: a coin decides who goes first, and once",
                        "the first throw is caught the other throws back."
                )
                .define("tradeWithEachOther", true);

        // Key tradeEveryMinutes, 1 to 1440, default 10.
        NPC_TRADE_EVERY_MINUTES = BUILDER
                .comment("How long a cultivator waits after a trade before it looks for another, in minutes.")
                .defineInRange("tradeEveryMinutes", 10, 1, 1440);

        // Key cheatChance, 0 to 100, default 10.
        NPC_CHEAT_CHANCE = BUILDER
                .comment(
                        "The chance, in percent, that the one who caught the first throw keeps it and",
                        "runs - doubled in a Ruthless world, doubled again for a cultivator on the evil",
                        "path, and never where nothing is coveted. The one it cheated turns on it, and",
                        "every cultivator who sees it gives chase."
                )
                .defineInRange("cheatChance", 10, 0, 100);

        // The curve choices: "Same as players" first, then every real curve.
        String npcGroup = "Same as players";
        // Choices are "Same as players" followed by every curve name except NONE's, so None cannot
        // be picked for cultivators; the same filtered list feeds both the printed choices and
        // defineInList.
        List<String> npcCurves = new java.util.ArrayList<>();
        npcCurves.add(npcGroup);
        for (String name : CurvePreset.names()) {
            if (!CurvePreset.NONE.display.equals(name)) npcCurves.add(name);
        }

        // Defaults to "Same as players", which npcCurve() reports as null.
        NPC_CURVE = BUILDER
                .comment(
                        "Which curve their layers cost. \"" + npcGroup + "\" reads the player's",
                        "own values pages, whatever they say; any other name is that curve,",
                        "worked out for them alone, so the player's pages can be anything.",
                        "Choices: " + String.join(", ", npcCurves)
                )
                .defineInList("curve", npcGroup, npcCurves);

        // Key pace, 0.01 to 100.0, default 1.0; pickNpcPace clamps to the same bounds before
        // writing.
        NPC_PACE = BUILDER
                .comment(
                        "A multiplier on what every layer costs them. 1.0 is the curve as it",
                        "is; 0.5 halves every layer, so they climb twice as fast; 2.0 doubles",
                        "it, so they climb half as fast."
                )
                .defineInRange("pace", 1.0, 0.01, 100.0);

        // Key placeCushion, default true.
        NPC_PLACE_CUSHION = BUILDER
                .comment(
                        "Whether a cultivator with a full bar at the last layer of a sub-stage",
                        "sets its own cultivation cushion down to break through on, when none",
                        "is near. The cultivation mod only lets them break through on a",
                        "cushion, and wild ones never had one down - which is why they sat at",
                        "a full bar for ever. It picks the cushion up again afterwards."
                )
                .define("placeCushion", true);

        // Key cushionNearSprings, default true.
        NPC_CUSHION_NEAR_SPRINGS = BUILDER
                .comment(
                        "Whether the cushion goes down near spiritual water when there is",
                        "some within 32 blocks: 5 to 15 blocks from the water's edge, where",
                        "the aura is. Otherwise it goes down where the cultivator stands."
                )
                .define("cushionNearSprings", true);

        // Key cushionsFall, default true; read by cushionsFall(), which carries no npc prefix.
        NPC_CUSHIONS_FALL = BUILDER
                .comment(
                        "Whether a cultivation cushion with nothing under it - air, water, grass -",
                        "comes down to the ground below, and whoever sat on it falls the way anyone",
                        "falls. Every cushion, yours too. Off, a cushion stays where it was set,",
                        "and so does whoever sits on it."
                )
                .define("cushionsFall", true);

        // Key cultivateBySprings, default true.
        NPC_CULTIVATE_BY_SPRINGS = BUILDER
                .comment(
                        "Whether a wild cultivator with no sect goes and sits by spiritual water",
                        "to cultivate: when a pond that reaches out is within 32 blocks, it walks",
                        "to a spot 5 to 15 blocks from the water's edge, sets its cushion down,",
                        "sits on it, cultivates and breaks through there."
                )
                .define("cultivateBySprings", true);

        // Key sessionMinutes, 1 to 240, default 10; npcSessionTicks() multiplies it by 1200 ticks
        // a minute, so 10 minutes is 12,000 ticks.
        NPC_SESSION_MINUTES = BUILDER
                .comment(
                        "How long, in minutes, a cultivator sits by the water before it packs its",
                        "cushion up and moves on. It rests as long again before it looks for",
                        "water once more."
                )
                .defineInRange("sessionMinutes", 10, 1, 240);

        // Key cushionQiBonus, 1.0 to 100.0, default 2.0.
        NPC_CUSHION_QI_BONUS = BUILDER
                .comment(
                        "How many times the water's qi a cultivator takes in while it sits on its",
                        "cushion inside the water's reach. 1.0 is no more than standing there."
                )
                .defineInRange("cushionQiBonus", 2.0, 1.0, 100.0);

        // Key peacefulGround, default true.
        NPC_PEACEFUL_GROUND = BUILDER
                .comment(
                        "Whether cultivators keep the peace around one sitting on its cushion:",
                        "nobody starts a fight with it, or with anyone near it, unless they were",
                        "attacked first. A player can still strike first - and is then fair game."
                )
                .define("peacefulGround", true);

        // Key peaceRadius, 2 to 64, default 12.
        NPC_PEACE_RADIUS = BUILDER
                .comment(
                        "How far, in blocks, the peace reaches around a cultivator sitting on",
                        "its cushion."
                )
                .defineInRange("peaceRadius", 12, 2, 64);

        // Opens everyAttributePerLayer inside wildCultivators.
        BUILDER.comment(
                "Points a wild cultivator gains in EVERY attribute for every layer it",
                "clears, by realm - Constitution, Physique, Agility, Spell Power and Qi",
                "Sea alike - on top of the random points below. 1 in Mortal: every Mortal",
                "layer is +1 to all five. Constitution is health: a point of it is one",
                "more point of health, for a cultivator as for you. 0 gives none."
        ).push("everyAttributePerLayer");

        // Defaults matched to everyLadder and everyKeys by index: Mortal 1, every other realm 0.
        // The three arrays must stay the same length, since the loop indexes all three by the
        // ladder's length.
        int[] npcEvery = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        Realm[] everyLadder = {
            Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
            Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
            Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE,
        };
        String[] everyKeys = {
            "mortal", "qiRefining", "foundationBuilding", "goldenCore",
            "nascentSoul", "soulFormation", "voidRefining", "bodyIntegration",
            "mahayana", "tribulationTranscendence",
        };
        // Each realm gets a key named after it with range 0 to 100; index 3, for instance, defines
        // goldenCore with default 0 and stores it under Realm.GOLDEN_CORE.
        for (int i = 0; i < everyLadder.length; i++) {
            NPC_EVERY_ATTRIBUTE_PER_LAYER.put(everyLadder[i], BUILDER
                    .comment("Points in every attribute per layer in " + everyKeys[i] + ".")
                    .defineInRange(everyKeys[i], npcEvery[i], 0, 100));
        }
        // Closes everyAttributePerLayer.
        BUILDER.pop();

        // Opens pointsPerLayer, also inside wildCultivators.
        BUILDER.comment(
                "Random attribute points a wild cultivator gains for every layer it",
                "clears, by realm. Each point lands on one of the five attributes at",
                "random - the same roll a player's Mortal layers make - so two",
                "cultivators of one realm come out differently. 0 gives none."
        ).push("pointsPerLayer");

        // Defaults by index, rising by one every two realms: Mortal and Qi Refining 1, Foundation
        // and Golden Core 2, and so on to Mahayana and Tribulation Transcendence at 5.
        int[] npcPoints = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        Realm[] npcLadder = {
            Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
            Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
            Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE,
        };
        String[] npcKeys = {
            "mortal", "qiRefining", "foundationBuilding", "goldenCore",
            "nascentSoul", "soulFormation", "voidRefining", "bodyIntegration",
            "mahayana", "tribulationTranscendence",
        };
        // Same index pairing as the loop above; npcPointsPerLayer reads these back with 0 as
        // fallback.
        for (int i = 0; i < npcLadder.length; i++) {
            NPC_POINTS_PER_LAYER.put(npcLadder[i], BUILDER
                    .comment("Points per layer in " + npcKeys[i] + ".")
                    .defineInRange(npcKeys[i], npcPoints[i], 0, 100));
        }

        // This pop closes pointsPerLayer; the one after it closes wildCultivators.
        BUILDER.pop();
        BUILDER.pop();

        // Opens mortalRewards.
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
                "one that leaves. On, Mortal gains a Peak like every other realm: ten",
                "layers, THREE crossings, and the tenth rung leaves.",
                "",
                "GRANTED ONCE, EVER. Each layer pays the first time it is cleared and never",
                "again, so a character who is demoted back to Mortal and climbs it a second",
                "time earns nothing a second time. Without that, being demoted on purpose",
                "would be the fastest way to raise a stat in the game."
        ).push("mortalRewards");

        // Key enableMortalRewards, default true.
        ENABLE_MORTAL_REWARDS = BUILDER
                .comment(
                        "Whether clearing a Mortal layer grants anything at all.",
                        "",
                        "Off restores the base mod exactly: Mortal's layers still exist and",
                        "still cost what this config says, and clearing one simply moves you",
                        "to the next. For a world where being mortal is meant to be a wait",
                        "rather than a reward."
                )
                .define("enableMortalRewards", true);

        // Key allAttributesPerSubStage, 0 to 100,000, default 1.
        MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE = BUILDER
                .comment(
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
                        "changes nothing until it is picked again."
                )
                .defineInRange("allAttributesPerSubStage", 1, 0, 100_000);

        // Key allAttributesLeavingMortal, 0 to 100,000, default 1.
        MORTAL_ALL_ATTRIBUTES_LEAVING = BUILDER
                .comment(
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
                        "changes nothing until it is picked again."
                )
                .defineInRange("allAttributesLeavingMortal", 1, 0, 100_000);

        // Key statPointsPerLayer, 0 to 10,000, default 1.
        MORTAL_STAT_POINTS_PER_LAYER = BUILDER
                .comment(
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
                        "changes nothing until it is picked again."
                )
                .defineInRange("statPointsPerLayer", 1, 0, 10_000);

        // Limited to MortalRewards.focusChoices(), default RANDOM.
        MORTAL_FOCUS_ATTRIBUTE = BUILDER
                .comment(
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
                        "choosing for themselves should leave it on RANDOM."
                )
                .defineInList("focusAttribute", "RANDOM", MortalRewards.focusChoices());

        // Key focusChance, 0 to 100, default 100; mortalFocusChance() clamps to the same bounds.
        MORTAL_FOCUS_CHANCE = BUILDER
                .comment(
                        "How strictly the nominated attribute is honoured, as a percentage.",
                        "",
                        "100 means every per-layer point goes to it - a pure, single-stat",
                        "climb. 70 sends most of them there and scatters the rest, which is",
                        "a path that still ends up rounded. 0 ignores the nomination",
                        "entirely and is the same as leaving it on RANDOM, so the two settings",
                        "cannot contradict each other.",
                        "",
                        "Has no effect at all while focusAttribute is RANDOM."
                )
                .defineInRange("focusChance", 100, 0, 100);

        // Default is slot 0 of the shipped Zhenyuan array, the Mortal slot; range 0 to 10,000.
        MORTAL_ZHENYUAN_PER_LAYER = BUILDER
                .comment(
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
                        "changes nothing until it is picked again."
                )
                .defineInRange("unallocatedZhenyuanPerLayer", PresetRewards.Rules.SHIPPED_ZHENYUAN[0], 0, 10_000);

        // Closes mortalRewards. The qiRefining table pushed next is top-level, separate from
        // values.qiRefining.
        BUILDER.pop();
        BUILDER.push("qiRefining");
        BUILDER.comment(
                "Turning this off restores completely vanilla Qi Refining behavior (a",
                "single Early/Middle/Late/Peak breakthrough each), exactly as if this mod",
                "were not installed."
        ).push("layers");

        // An alias, not a new key: nothing is defined for it inside qiRefining.layers.
        ENABLE_QI_REFINING_LAYERS = ENABLE_LAYERS;

        // Default from slot 1 of the shipped years array; 0.0 to 1000.0.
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
                        "opt-in rather than on by default. Set above 0 to enable it."
                )
                .defineInRange("qiRefiningLayerLifespanBonusYears", PresetRewards.Rules.SHIPPED_YEARS[1], 0.0, 1000.0);

        // Default from slot 1 of the shipped Zhenyuan array; 0 to 1000.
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
                        "changes nothing until it is picked again."
                )
                .defineInRange("qiRefiningLayerZhenyuanReward", PresetRewards.Rules.SHIPPED_ZHENYUAN[1], 0, 1000);

        // Default from slot 1 of the shipped attribute-gain array; 0 to 100,000.
        QI_REFINING_LAYER_ATTRIBUTE_GAIN = BUILDER
                .comment(
                        "Added to EVERY attribute for each layer breakthrough within Qi Refining.",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, rising by two each time, so ten layers of this realm are worth 30",
                        "to every single stat.",
                        "",
                        "Set to 0 to turn it off for this realm.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange("qiRefiningLayerAttributeGain", PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[1], 0, 100_000);

        // Closes layers here, and qiRefining with the next pop.
        BUILDER.pop();
        BUILDER.pop();

        BUILDER.push("foundationBuilding");
        BUILDER.comment(
                "Same idea as Qi Refining's layers above, applied to Foundation",
                "Establishment. Turning this off restores completely vanilla Foundation",
                "Establishment behavior."
        ).push("layers");

        // Alias of ENABLE_LAYERS, like Qi Refining's.
        ENABLE_FOUNDATION_BUILDING_LAYERS = ENABLE_LAYERS;

        // Default from slot 2 of the shipped years array, as the Zhenyuan and attribute-gain
        // defaults below take slot 2 of theirs.
        FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS = BUILDER
                .comment(
                        "A small lifespan bonus (in years) granted for each INTRA-substage layer",
                        "breakthrough within Foundation Establishment. Same mechanism as Qi",
                        "Refining's version of this setting.",
                        "",
                        "Defaults to 0 (off) for the same reason as Qi Refining's version of this",
                        "setting - see its comment for the full explanation. Set above 0 to enable it."
                )
                .defineInRange("foundationBuildingLayerLifespanBonusYears", PresetRewards.Rules.SHIPPED_YEARS[2], 0.0, 1000.0);

        FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD = BUILDER
                .comment(
                        "Unallocated Zhenyuan stat points granted for each INTRA-substage layer",
                        "breakthrough within Foundation Establishment. Same mechanism as Qi",
                        "Refining's version of this setting. Set to 0 to disable.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange("foundationBuildingLayerZhenyuanReward", PresetRewards.Rules.SHIPPED_ZHENYUAN[2], 0, 1000);

        FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN = BUILDER
                .comment(
                        "Added to EVERY attribute for each layer breakthrough within Foundation Establishment.",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, rising by two each time, so ten layers of this realm are worth 50",
                        "to every single stat.",
                        "",
                        "Set to 0 to turn it off for this realm.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange("foundationBuildingLayerAttributeGain", PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[2], 0, 100_000);

        // Closes layers here, and foundationBuilding with the next pop.
        BUILDER.pop();
        BUILDER.pop();

        // Each call opens <realm>.layers, defines its three reward keys and returns settings whose
        // enable is ENABLE_LAYERS; the static fields take the enable and lifespan handles, and
        // GENERIC_REALM_LAYERS keeps the whole set per realm.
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

        RealmLayerSettings tribulationTranscendence = defineRealmLayers(
                "tribulationTranscendence", "TribulationTranscendence", "Tribulation Transcendence");
        ENABLE_TRIBULATION_TRANSCENDENCE_LAYERS = tribulationTranscendence.enable;
        TRIBULATION_TRANSCENDENCE_LAYER_LIFESPAN_BONUS_YEARS = tribulationTranscendence.lifespanBonusYears;
        GENERIC_REALM_LAYERS.put(Realm.TRIBULATION_TRANSCENDENCE, tribulationTranscendence);

        // The other config classes add their tables to the same builder after every table here is
        // closed and before build; their publish methods run at the end of publishWaterNumbers.
        UniverseConfig.define(BUILDER);
        FollowerConfig.define(BUILDER);
        AuraConfig.define(BUILDER);
        StoneConfig.define(BUILDER);
        HeavenConfig.define(BUILDER);

        // Built last, once every table is closed.
        SPEC = BUILDER.build();
    }

    /** The shipped attribute gain for a realm section; Qi Refining's when the section is not found. */
    private static int suggestedAttributeGain(String realm) {
        // Looks up the realm's slot in the shipped tables; an index of 1 or more is used as is and
        // anything below 1 falls back to slot 1. The lifespan and Zhenyuan defaults in
        // defineRealmLayers instead clamp a negative index to slot 0.
        int at = PresetRewards.Rules.indexOfSection(realm);
        return at >= 1 ? PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[at]
                       : PresetRewards.Rules.SHIPPED_ATTRIBUTE_GAIN[1];
    }

    /**
     * Defines one realm's reward keys under <serializedName>.layers, each prefixed by
     * serializedName, e.g. goldenCoreLayerLifespanBonusYears; displayName only feeds the comment
     * text.
     */
    private static RealmLayerSettings defineRealmLayers(String serializedName, String pascalName, String displayName) {
        BUILDER.push(serializedName);
        BUILDER.comment(
                "Same idea as Qi Refining's layers, applied to " + displayName + ".",
                "Turning this off restores completely vanilla " + displayName + " behavior."
        ).push("layers");

        // Shared handle: no per-realm enable key is defined, so every realm turns layers on or off
        // together.
        ForgeConfigSpec.BooleanValue enable = ENABLE_LAYERS;

        // indexOfSection finds the realm's slot in the shipped arrays; Math.max(0, ...) turns a
        // negative index into slot 0 rather than an out-of-range read.
        ForgeConfigSpec.DoubleValue lifespanBonus = BUILDER
                .comment(
                        "A small lifespan bonus (in years) granted for each INTRA-substage layer",
                        "breakthrough within " + displayName + ". Same mechanism as Qi Refining's",
                        "version of this setting.",
                        "",
                        "Defaults to 0 (off) for the same reason as Qi Refining's version of this",
                        "setting - see its comment for the full explanation. Set above 0 to enable it."
                )
                .defineInRange(
                        serializedName + "LayerLifespanBonusYears",
                        PresetRewards.Rules.SHIPPED_YEARS[Math.max(0, PresetRewards.Rules.indexOfSection(serializedName))],
                        0.0, 1000.0);

        // Same slot lookup for the Zhenyuan default; 0 to 1000.
        ForgeConfigSpec.IntValue zhenyuanReward = BUILDER
                .comment(
                        "Unallocated Zhenyuan stat points granted for each INTRA-substage layer",
                        "breakthrough within " + displayName + ". Same mechanism as Qi Refining's",
                        "version of this setting. Set to 0 to disable.",
                        "",
                        "Picking a difficulty curve writes this from the shipped figure times",
                        "the curve's reward factor - Gentle x0.20 up to Marathon Plus x5.00,",
                        "Brutal x1.00 being this figure exactly. A curve already in force",
                        "changes nothing until it is picked again."
                )
                .defineInRange(
                        serializedName + "LayerZhenyuanReward",
                        PresetRewards.Rules.SHIPPED_ZHENYUAN[Math.max(0, PresetRewards.Rules.indexOfSection(serializedName))],
                        0, 1000);

        // Default through suggestedAttributeGain; 0 to 100,000.
        ForgeConfigSpec.IntValue attributeGain = BUILDER
                .comment(
                        "Added to EVERY attribute for each layer breakthrough within " + displayName + ".",
                        "",
                        "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea -",
                        "not points to spend. This is the gap between a cultivator and everything",
                        "beneath them, and it is meant to be enormous: the figure climbs with the",
                        "realm, so a Mahayana cultivator is not a stronger Foundation cultivator,",
                        "they are a different kind of thing.",
                        "",
                        "The ladder rises by two per realm - Qi Refining 3, Foundation 5, Golden",
                        "Core 7, and so on - so ten layers of a realm are worth thirty, fifty,",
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
                .defineInRange(
                        serializedName + "LayerAttributeGain",
                        suggestedAttributeGain(serializedName), 0, 100_000);

        // Closes layers here, and the realm's table with the next pop.
        BUILDER.pop();
        BUILDER.pop();

        return new RealmLayerSettings(enable, lifespanBonus, zhenyuanReward, attributeGain);
    }

    /**
     * Defines the realm's total key, 1 to 1,000,000,000,000,000, seeded with the suggested realm
     * sum; the returned Choice has no toggle.
     */
    private static Choice defineRealmTotal(String displayName, long suggestedTotal) {
        ForgeConfigSpec.LongValue total = BUILDER
                .comment(
                        "What " + displayName + " costs in total, start to finish.",
                        "",
                        "Change this and the sub-stage and layer numbers below are rewritten",
                        "to divide it. Change one of THEM and this is rewritten to their sum.",
                        "Either way the file always adds up, and what you read here is what the",
                        "game charges - as long as useGameNumbers under [values] is false.",
                        "",
                        "The Sync button on the next line divides it down again on demand."
                )
                .defineInRange("total", suggestedTotal, 1L, 1_000_000_000_000_000L);
        // Null toggle, so chosen() answers the typed figure whenever it is positive.
        return new Choice(null, total);
    }

    /**
     * Generic box builder for sub-stage totals and layers: same bounds as a realm total, with the
     * key, default and comment lines supplied by the caller, and no toggle.
     */
    private static Choice defineNumber(String name, long suggested, String... comment) {
        ForgeConfigSpec.LongValue value = BUILDER.comment(comment).defineInRange(name, suggested, 1L, 1_000_000_000_000_000L);
        return new Choice(null, value);
    }

    /**
     * Builds values.<key> for one realm: a total, then per sub-stage a table named after the
     * lower-cased SubStage constant holding a total and layer1 to layerN. The results go into the
     * three enum maps, which resolveRealmTotal, resolveSubStageTotal and resolveLayerValue read
     * back.
     */
    private static void defineRealmValues(Realm realm, String key, String displayName) {
        BUILDER.comment(
                displayName.toUpperCase(java.util.Locale.ROOT) + " - its total, its four sub-stages, and every layer in them.",
                "",
                "Every toggle in here is on by default, so this whole section changes",
                "nothing at all until you turn one of them off."
        ).push(key);

        // Seeded with suggestedRealm, the sum of the suggestions defined below it, so the shipped
        // defaults agree with each other.
        REALM_VALUES.put(realm, defineRealmTotal(displayName, suggestedRealm(realm)));

        // For Mortal this depends on mortalPeakBuilt, which is why that flag is read before the
        // first call.
        int layerCount = layerCountFor(realm);
        Map<SubStage, Choice> subValues = new EnumMap<>(SubStage.class);
        Map<SubStage, List<Choice>> layerValues = new EnumMap<>(SubStage.class);

        // SubStage declaration order decides table order in the file.
        for (SubStage stage : SubStage.values()) {
            // Locale.ROOT keeps the lower-casing identical whatever the system locale is, so the
            // keys do not change with the machine's language.
            String name = stage.name().toLowerCase(java.util.Locale.ROOT);
            // How many layers this sub-stage holds; the realm's total count and Peak flag decide
            // the split.
            int layersInStage = MonotonicLayerCalculator.getLayerCountForSubStage(stage, layerCount, hasPeak(realm));
            // A sub-stage with no layers gets no table and no map entries, so the resolve methods
            // answer null for it.
            if (layersInStage < 1) continue;

            // Singular or plural wording picked from the layer count.
            BUILDER.comment(
                    displayName + " " + name + " - its own total, then its " + layersInStage + (layersInStage == 1 ? " layer." : " layers.")
            ).push(name);

            // The sub-stage total, seeded with the sum of its layer suggestions; the comment text
            // switches for a one-layer sub-stage, where total and layer are the same figure.
            subValues.put(stage, defineNumber(
                    "total",
                    suggestedSubStage(realm, stage),
                    "What " + displayName + " " + name + " costs in total.",
                    "",
                    layersInStage == 1
                            ? "The middle tier. " + name + " is a single layer here, so a number set on it is that layer's requirement outright."
                            : "The middle tier. On default this takes its share of " + displayName
                                    + "'s realm total above; turned off, the number below is divided among the " + layersInStage + " layers instead."
            ));

            List<Choice> layers = new java.util.ArrayList<>();
            // Keys are 1-based (layer1, layer2 and on) while the list is 0-based;
            // resolveLayerValue bridges the two with layerInStage - 1.
            for (int layer = 1; layer <= layersInStage; layer++) {
                layers.add(defineNumber(
                        "layer" + layer,
                        suggestedLayer(realm, stage, layer),
                        "Layer " + layer + " of " + displayName + " " + name + " - what this one layer costs to clear.",
                        "",
                        "The narrowest tier there is. On default it takes its share of the",
                        "sub-stage total above; turned off, the number below is used outright",
                        "and nothing divides it."
                ));
            }
            // List.copyOf gives an unmodifiable list, so no caller can add or remove layer boxes
            // once the spec is built.
            layerValues.put(stage, List.copyOf(layers));

            BUILDER.pop();
        }

        // Both maps are stored only once fully filled for this realm.
        SUB_STAGE_VALUES.put(realm, subValues);
        LAYER_VALUES.put(realm, layerValues);

        // Closes values.<key>.
        BUILDER.pop();
    }

    /**
     * Both fall back to false when unreadable, matching their defaults.
     */
    public static boolean splitEvenly() { return flag(SPLIT_EVENLY, false); }
    public static boolean keepAscending() { return flag(KEEP_ASCENDING, false); }

    /**
     * Builds the comment from a fixed first line, a blank line and then the caller's lines, and
     * defines opens<Name>Dao; the map key is the lower-case key argument, e.g. blood for
     * opensBloodDao.
     */
    private static void definePeakRouteDao(String key, String name, boolean defaultOn, String... why) {
        List<String> comment = new java.util.ArrayList<>();
        comment.add("Clearing Peak opens the " + name + " foundation without its materials.");
        comment.add("");
        for (String line : why) comment.add(line);

        // toArray(new String[0]) turns the list into the varargs comment() takes.
        PEAK_ROUTE_DAO.put(key, BUILDER.comment(comment.toArray(new String[0]))
            .define("opens" + name + "Dao", defaultOn));
    }

    /**
     * Falls back to true.
     */
    public static boolean jumpGrows() { return flag(JUMP_GROWS, true); }

    /**
     * Falls back to true.
     */
    public static boolean breathGrows() { return flag(BREATH_GROWS, true); }
    public static double breathPerRealm() {
        // Never below 1, so no realm holds its breath shorter than the one below it.
        return Math.max(1.0, decimal(BREATH_PER_REALM, 2.0));
    }

    /**
     * Floored at 15 seconds; unreadable gives 1500, the default.
     */
    public static int breathMostSeconds() { return Math.max(15, number(BREATH_MOST_SECONDS, 1500)); }

    /**
     * Plain reads with the defaults as fallbacks; the spec's bounds are their only limits.
     */
    public static double jumpMortalTop() { return decimal(JUMP_MORTAL_TOP, 5.5); }
    public static double jumpPerRealm() { return decimal(JUMP_PER_REALM, 1.5); }
    public static double jumpHighest() { return decimal(JUMP_HIGHEST, 10.0); }
    public static boolean jumpSoftLanding() { return flag(JUMP_SOFT_LANDING, true); }

    /**
     * Falls back to true.
     */
    public static boolean healthBarEnabled() { return flag(ENABLE_HEALTH_BAR, true); }

    // Floored at 1.
    public static long healthBarAbove() {
        // Unreadable answers 40.
        try { return Math.max(1L, HEALTH_BAR_ABOVE.get()); } catch (Throwable notReadable) { return 40L; }
    }
    /**
     * Falls back to true.
     */
    public static boolean healthBarShowsNumbers() { return flag(HEALTH_BAR_SHOW_NUMBERS, true); }
    public static int healthBarWidth() {
        // Floored at 20, the spec's lower bound; unreadable answers 81.
        try { return Math.max(20, HEALTH_BAR_WIDTH.get()); } catch (Throwable notReadable) { return 81; }
    }
    public static boolean healthBarLeftToConfigExtension() { return flag(HEALTH_BAR_LEAVE_TO_CONFIG_EXTENSION, true); }

    /**
     * Maps the stored display string back through CurvePreset.byName; a read failure reports NONE.
     */
    public static CurvePreset curvePreset() {
        try {
            return CurvePreset.byName(CURVE_PRESET.get());
        } catch (Throwable notReadable) {
            return CurvePreset.NONE;
        }
    }

    /**
     * Record a real curve as picked and save it, then sync the values. Returns false for a
     * name that is not a real curve or when it cannot be written.
     */
    public static boolean pickCurvePreset(String name) {
        // Validates before touching the box: anything whose real() is false is refused at once.
        CurvePreset preset = CurvePreset.byName(name);
        if (!preset.real()) return false;
        // Set and then saved so the pick survives a restart; if either throws, false comes back
        // and ValueSync is not run.
        try {
            CURVE_PRESET.set(preset.display);
            CURVE_PRESET.save();
        } catch (Throwable notWritable) {
            return false;
        }
        // Runs only once the pick is saved; its failures are swallowed and true is still returned,
        // since the pick itself was recorded.
        try { ValueSync.syncAll(); } catch (Throwable ignored) {}
        return true;
    }

    /** Set the curve preset back to "None", if it is not already. */
    public static void clearCurvePreset() {
        // Returns early when the stored name already maps to NONE, which avoids a needless write
        // and save.
        try {
            if (CurvePreset.byName(CURVE_PRESET.get()) == CurvePreset.NONE) return;
            CURVE_PRESET.set(CurvePreset.NONE.display);
            CURVE_PRESET.save();
        } catch (Throwable ignored) {}
    }

    /** Copy every water, demonic liquid and grade figure into WaterNumbers, then publish the other configs. */
    public static void publishWaterNumbers() {
        // Each figure goes through a getter or helper with a fallback, so an unreadable box
        // publishes its default instead of throwing. publishGradeNumbers runs partway through, and
        // the other config classes publish only after every water figure is copied.
        WaterNumbers.stonesPerStep = stonesPerStep();
        WaterNumbers.growthSpeed = growthSpeed();
        WaterNumbers.qiPerTier = qiPerTier();
        WaterNumbers.reachStep = reachStep();
        // Receives the zero-based amplifier, not the level: the default level 10 arrives as 9.
        WaterNumbers.amplifierCap = amplifierCap();
        WaterNumbers.safeZoneDamage = safeZoneDamage();
        WaterNumbers.tribulationShelter = tribulationShelter();
        WaterNumbers.immortalLight = immortalLight();
        WaterNumbers.immortalWarms = immortalWarms();
        // A few figures are read here directly through flag, decimal or number rather than a named
        // getter; their fallbacks still equal their defaults.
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
        // Replaces the six GradeNumbers arrays before the spread figures are copied.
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
        // Floored at 1 as a second guard on top of the spec's 1-to-9 range.
        WaterNumbers.levitatingGrassCleansings = Math.max(1, number(LEVITATING_GRASS_CLEANSINGS, 3));
        WaterNumbers.demonicGearMoralityPerSecond = number(DEMONIC_GEAR_MORALITY_PER_SECOND, 1);
        WaterNumbers.spiritualLandRejects = flag(WATER_LAND_REJECTS_EVIL, true);
        WaterNumbers.rejectionQiPercent = decimal(WATER_REJECTION_QI_PERCENT, 5.0);
        WaterNumbers.rejectionDamage = decimal(WATER_REJECTION_DAMAGE, 1.0);
        WaterNumbers.animalsHeal = flag(WATER_ANIMALS_HEAL, true);
        WaterNumbers.healPerSecond = decimal(WATER_HEAL_PER_SECOND, 0.5);
        WaterNumbers.fruitAging = flag(WATER_FRUIT_AGING, true);
        WaterNumbers.fruitYearsPerTick = decimal(WATER_FRUIT_YEARS_PER_TICK, 300.0);
        // Runs last, after every water and grade figure is in place.
        UniverseConfig.publish();
        FollowerConfig.publish();
        AuraConfig.publish();
        StoneConfig.publish();
        HeavenConfig.publish();
    }

    /**
     * Falls back to true.
     */
    public static boolean npcLayers() { return flag(NPC_LAYERS, true); }

    /** The wild cultivators' own curve, or null when they follow the player's values. */
    public static CurvePreset npcCurve() {
        // Null means follow the player's own values: a null or "Same as players" entry (any case,
        // surrounding spaces ignored), a name that is not a real curve, or a read failure all give
        // null.
        try {
            String name = NPC_CURVE.get();
            if (name == null || NPC_SAME_AS_PLAYERS.equalsIgnoreCase(name.trim())) return null;
            CurvePreset preset = CurvePreset.byName(name);
            return preset.real() ? preset : null;
        } catch (Throwable notReadable) {
            return null;
        }
    }

    /**
     * No extra clamp; the spec's 0.01 to 100.0 range bounds it.
     */
    public static double npcPace() { return decimal(NPC_PACE, 1.0); }
    /**
     * Each of these falls back to true.
     */
    public static boolean npcPlaceCushion() { return flag(NPC_PLACE_CUSHION, true); }
    public static boolean cushionsFall() { return flag(NPC_CUSHIONS_FALL, true); }
    public static boolean npcCushionNearSprings() { return flag(NPC_CUSHION_NEAR_SPRINGS, true); }
    public static boolean npcCultivateBySprings() { return flag(NPC_CULTIVATE_BY_SPRINGS, true); }

    /** The sitting session in ticks: 1200 a minute. */
    public static long npcSessionTicks() { return 1200L * Math.max(1, number(NPC_SESSION_MINUTES, 10)); }

    /**
     * Floored at 1.0, so sitting on the cushion never takes in less than standing.
     */
    public static double npcCushionQiBonus() { return Math.max(1.0, decimal(NPC_CUSHION_QI_BONUS, 2.0)); }
    public static boolean npcPeacefulGround() { return flag(NPC_PEACEFUL_GROUND, true); }
    /**
     * Floored at 2 blocks.
     */
    public static int npcPeaceRadius() { return Math.max(2, number(NPC_PEACE_RADIUS, 12)); }

    public static int npcPointsPerLayer(Realm realm) {
        // A realm without an entry or an unreadable box gives 0.
        ForgeConfigSpec.IntValue value = NPC_POINTS_PER_LAYER.get(realm);
        return value == null ? 0 : number(value, 0);
    }

    public static int npcEveryAttributePerLayer(Realm realm) {
        ForgeConfigSpec.IntValue value = NPC_EVERY_ATTRIBUTE_PER_LAYER.get(realm);
        // The fallback mirrors the defaults: 1 for Mortal and 0 for every other realm.
        return value == null ? 0 : number(value, realm == Realm.MORTAL ? 1 : 0);
    }

    public static boolean npcGatherAndCraft() { return flag(NPC_GATHER_AND_CRAFT, true); }
    /**
     * Short-circuits, so with gathering off iron work is off whatever its own box says.
     */
    public static boolean npcWorkIron() { return npcGatherAndCraft() && flag(NPC_WORK_IRON, true); }
    /**
     * Clamped to 4..32, the same bounds the spec gives.
     */
    public static int npcGatherRadius() { return Math.max(4, Math.min(32, number(NPC_GATHER_RADIUS, 16))); }
    public static boolean npcSteepTheirGear() { return flag(NPC_STEEP_THEIR_GEAR, true); }
    public static boolean npcTradeWithEachOther() { return flag(NPC_TRADE_WITH_EACH_OTHER, true); }
    /**
     * Floored at 1 minute.
     */
    public static int npcTradeEveryMinutes() { return Math.max(1, number(NPC_TRADE_EVERY_MINUTES, 10)); }
    /**
     * Clamped to 0..100 percent.
     */
    public static int npcCheatChance() { return Math.max(0, Math.min(100, number(NPC_CHEAT_CHANCE, 10))); }
    public static boolean npcDemonicPathHunts() { return flag(NPC_DEMONIC_PATH_HUNTS, true); }
    public static boolean npcStealFromPonds() { return flag(NPC_STEAL_FROM_PONDS, true); }
    /**
     * Floored at 1 minute.
     */
    public static int npcStealEveryMinutes() { return Math.max(1, number(NPC_STEAL_EVERY_MINUTES, 20)); }
    /**
     * Clamped to 0..100 percent.
     */
    public static int npcBucketChance() { return Math.max(0, Math.min(100, number(NPC_BUCKET_CHANCE, 50))); }
    public static boolean npcTakeGearLyingAround() { return flag(NPC_TAKE_GEAR_LYING_AROUND, true); }

    /**
     * A null from byName or a read failure gives GreedLevel.DEFAULT.
     */
    public static GreedLevel npcGreed() {
        try {
            GreedLevel level = GreedLevel.byName(NPC_GREED.get());
            return level == null ? GreedLevel.DEFAULT : level;
        } catch (Throwable notReadable) {
            return GreedLevel.DEFAULT;
        }
    }

    /**
     * Null is refused. When the stored string already equals the level's display name it answers
     * true without writing; otherwise it sets and saves, answering false if either throws.
     */
    public static boolean pickNpcGreed(GreedLevel level) {
        if (level == null) return false;
        try {
            if (level.display.equals(NPC_GREED.get())) return true;
            NPC_GREED.set(level.display);
            NPC_GREED.save();
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }

    public static boolean npcTreasureScramble() { return flag(NPC_TREASURE_SCRAMBLE, true); }
    /**
     * Floored at 5 seconds.
     */
    public static int npcFleeSeconds() { return Math.max(5, number(NPC_FLEE_SECONDS, 60)); }
    public static boolean beastLayers() { return flag(NPC_BEAST_LAYERS, true); }
    public static boolean npcPeakRoute() { return flag(NPC_PEAK_ROUTE, true); }
    public static boolean npcTakeThrownPills() { return flag(NPC_TAKE_THROWN_PILLS, true); }
    public static boolean npcShowBreakthroughs() { return flag(NPC_SHOW_BREAKTHROUGHS, true); }
    public static boolean npcMortalsStartAtFirstLayer() { return flag(NPC_MORTALS_START_AT_FIRST, true); }

    /** Set the wild cultivators' curve: "Same as players" or a real curve's name. */
    public static boolean pickNpcCurve(String name) {
        // Any spelling of "Same as players" is stored in its canonical form; anything else must
        // name a real curve, and that curve's display string is what gets stored.
        String chosen;
        if (name != null && NPC_SAME_AS_PLAYERS.equalsIgnoreCase(name.trim())) {
            chosen = NPC_SAME_AS_PLAYERS;
        } else {
            CurvePreset preset = CurvePreset.byName(name);
            if (!preset.real()) return false;
            chosen = preset.display;
        }
        // Set and then saved; either failing answers false.
        try {
            NPC_CURVE.set(chosen);
            NPC_CURVE.save();
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }

    /** Set the wild cultivators' pace, clamped to 0.01..100; refuses NaN and anything not above 0. */
    public static boolean pickNpcPace(double pace) {
        // NaN and non-positive paces are refused before any clamping; the rest is pinned to
        // 0.01..100.0, so 250 is stored as 100.0 and 0.001 as 0.01.
        if (Double.isNaN(pace) || pace <= 0.0) return false;
        double kept = Math.max(0.01, Math.min(100.0, pace));
        try {
            NPC_PACE.set(kept);
            NPC_PACE.save();
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }

    /**
     * No clamp beyond the spec's 1-to-999 range.
     */
    public static int stonesPerStep() { return number(WATER_STONES_PER_RUNG, 16); }
    /**
     * Floored at 1.
     */
    public static int waterStoneBlockWorth() { return Math.max(1, number(WATER_STONE_BLOCK_WORTH, 10)); }
    public static double growthSpeed() { return decimal(WATER_GROWTH_SPEED, 1.0); }
    public static double qiPerTier() { return decimal(WATER_QI_PER_TIER, 2.0); }
    public static int reachStep() { return number(WATER_REACH_STEP, 10); }

    /** The effect level cap as an amplifier, which counts from 0. */
    public static int amplifierCap() { return Math.max(0, number(WATER_EFFECT_LEVEL_CAP, 10) - 1); }

    /**
     * Plain reads with the defaults as fallbacks.
     */
    public static int safeZoneDamage() { return number(WATER_SAFE_ZONE_DAMAGE, 20); }
    public static boolean tribulationShelter() { return flag(WATER_TRIBULATION_SHELTER, true); }
    public static int immortalLight() { return number(WATER_IMMORTAL_LIGHT, 9); }
    public static boolean immortalWarms() { return flag(WATER_IMMORTAL_WARMS, true); }

    /** One grade's section; a negative grade defines the 'all' section. */
    private static GradeValues gradeValues(String word, int grade) {
        // A negative grade selects the 'all' table: at becomes 0 for default-array lookups and the
        // wording says every grade.
        boolean all = grade < 0;
        int at = all ? 0 : grade;
        String whose = all ? "every grade" : "this grade";
        // Opens the table named by word; it is popped before returning.
        BUILDER.push(word);

        // 0 to 998; 'all' defaults to 0, a grade to its slot in GradeNumbers.EFFECT_LEVELS_ADDED.
        ForgeConfigSpec.IntValue levels = BUILDER
                .comment(
                        "Effect levels " + whose + " adds to its pond's effects. The pond's own",
                        "size adds one or two more; up to a Blessed Land's size the total stops",
                        "at level ten, or at the grade's own level when that is higher."
                )
                .defineInRange("effectLevelsAdded", all ? 0 : GradeNumbers.EFFECT_LEVELS_ADDED[at], 0, 998);

        // 0 to 1,000,000, default 0 in every table; 0 is the value that defers to the page-wide qi
        // figure.
        ForgeConfigSpec.IntValue qi = BUILDER
                .comment(
                        "What " + whose + " multiplies qi by. 0 follows Qi Per Tier on the",
                        "Spiritual Water page."
                )
                .defineInRange("qiMultiplier", 0, 0, 1_000_000);

        // 0 to 999, default 0 everywhere; 0 defers to the page-wide stones figure.
        ForgeConfigSpec.IntValue stones = BUILDER
                .comment(
                        "Stones per source block to climb into " + whose + ". 0 follows Stones",
                        "Per Rung on the Spiritual Water page."
                )
                .defineInRange("stonesPerRung", 0, 0, 999);

        // 0.0 to 200.0 percent; 'all' defaults to 100.0, a grade to its slot in
        // GradeNumbers.CURRENT.
        ForgeConfigSpec.DoubleValue current = BUILDER
                .comment(
                        "How hard " + (all ? "every grade's" : "this grade's") + " current pushes whoever is in it, in",
                        "percent of plain water's. 0 does not push at all."
                )
                .defineInRange("currentStrength", all ? 100.0 : GradeNumbers.CURRENT[at], 0.0, 200.0);

        // 1 to 200 ticks; 'all' defaults to 5, a grade to its slot in GradeNumbers.FLOW_DELAY.
        ForgeConfigSpec.IntValue flow = BUILDER
                .comment(
                        "Ticks between each step " + (all ? "every grade" : "this grade") + " flows. Plain water is 5;",
                        "higher is thicker."
                )
                .defineInRange("flowDelay", all ? 5 : GradeNumbers.FLOW_DELAY[at], 1, 200);

        // 1 to 10,000; 'all' takes inferior's odds from slot 0 as its default, a grade its own
        // slot.
        ForgeConfigSpec.IntValue growth = BUILDER
                .comment(
                        "One in this many random ticks a source of " + whose + " grows a new block",
                        "beside Spirit Obsidian. Smaller is faster; the general growth speed",
                        "applies on top."
                )
                .defineInRange("growthOdds", all ? GradeNumbers.GROWTH_ODDS[0] : GradeNumbers.GROWTH_ODDS[at], 1, 10_000);

        BUILDER.pop();
        // Constructor order matches the define order above.
        return new GradeValues(levels, qi, stones, current, flow, growth);
    }

    /** Copy every grade's figures into GradeNumbers. */
    public static void publishGradeNumbers() {
        // Builds six fresh arrays sized to the seven grades and fills them before assigning, so
        // each GradeNumbers field is swapped for a complete array rather than changed in place.
        // The 'all' table is not read here.
        int count = GRADE_VALUES.length;
        int[] levels = new int[count];
        int[] qi = new int[count];
        int[] stones = new int[count];
        double[] current = new double[count];
        int[] flow = new int[count];
        int[] growth = new int[count];
        for (int i = 0; i < count; i++) {
            GradeValues grade = GRADE_VALUES[i];
            // Fallbacks per grade come from the same GradeNumbers default arrays used to seed the
            // boxes; qi and stones fall back to 0, the follow-the-page value.
            levels[i] = number(grade.effectLevelsAdded, GradeNumbers.EFFECT_LEVELS_ADDED[i]);
            qi[i] = number(grade.qiMultiplier, 0);
            stones[i] = number(grade.stonesPerRung, 0);
            current[i] = decimal(grade.currentStrength, GradeNumbers.CURRENT[i]);
            flow[i] = number(grade.flowDelay, GradeNumbers.FLOW_DELAY[i]);
            growth[i] = number(grade.growthOdds, GradeNumbers.GROWTH_ODDS[i]);
        }
        // Assigned only after the loop has finished.
        GradeNumbers.effectLevelsAdded = levels;
        GradeNumbers.qiMultiplier = qi;
        GradeNumbers.stonesPerRung = stones;
        GradeNumbers.current = current;
        GradeNumbers.flowDelay = flow;
        GradeNumbers.growthOdds = growth;
    }

    /**
     * A null handle or a read that throws gives the fallback.
     */
    private static int number(ForgeConfigSpec.IntValue value, int ifUnreadable) {
        try { return value == null ? ifUnreadable : value.get(); } catch (Throwable notReadable) { return ifUnreadable; }
    }

    /**
     * The same rule for doubles.
     */
    private static double decimal(ForgeConfigSpec.DoubleValue value, double ifUnreadable) {
        try { return value == null ? ifUnreadable : value.get(); } catch (Throwable notReadable) { return ifUnreadable; }
    }

    /**
     * Reports the Peak layout the boxes were built with, not the live box.
     */
    public static boolean mortalPeakOn() { return hasPeak(Realm.MORTAL); }
    /**
     * MORTAL_LAYERS without a Peak, otherwise the locked preset's count.
     */
    public static int mortalLayerCount() { return layerCountFor(Realm.MORTAL); }
    public static boolean mortalRewardsEnabled() { return flag(ENABLE_MORTAL_REWARDS, true); }
    /**
     * whole() floors these at 0; the fallbacks equal the defaults.
     */
    public static int mortalAllAttributesPerSubStage() { return whole(MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE, 1); }
    public static int mortalAllAttributesLeaving() { return whole(MORTAL_ALL_ATTRIBUTES_LEAVING, 1); }
    public static int mortalStatPointsPerLayer() { return whole(MORTAL_STAT_POINTS_PER_LAYER, 1); }

    /** The nominated attribute's index, or -1 when unreadable. */
    public static int mortalFocusAttribute() {
        // The index is whatever MortalRewards.focusIndex makes of the string; only a read failure
        // produces -1 here.
        try {
            return MortalRewards.focusIndex(MORTAL_FOCUS_ATTRIBUTE.get());
        } catch (Throwable notReadable) {
            return -1;
        }
    }

    /**
     * Clamped to 0..100; unreadable gives 100.
     */
    public static int mortalFocusChance() { return Math.max(0, Math.min(100, whole(MORTAL_FOCUS_CHANCE, 100))); }

    /**
     * Uses Qi Refining's split; Mortal's can differ, because its count follows the Peak flag.
     */
    public static int[] layersPerStage() { return layersPerStage(Realm.QI_REFINING); }

    /** How many layers each sub-stage of a realm has, in SubStage order. */
    public static int[] layersPerStage(Realm realm) {
        // One slot per SubStage constant in declaration order, holding that sub-stage's layer
        // count from the same calculator defineRealmValues uses, so the counts match the boxes in
        // the file; a slot below 1 marks a sub-stage that got no boxes.
        SubStage[] order = SubStage.values();
        int[] counts = new int[order.length];
        int total = layerCountFor(realm);
        for (int i = 0; i < order.length; i++) {
            counts[i] = MonotonicLayerCalculator.getLayerCountForSubStage(order[i], total, hasPeak(realm));
        }
        return counts;
    }

    /**
     * Floored at 0; unreadable gives 0, the default.
     */
    public static int mortalZhenyuanPerLayer() { return whole(MORTAL_ZHENYUAN_PER_LAYER, 0); }

    /** A count that is never below zero. */
    private static int whole(ForgeConfigSpec.IntValue value, int ifUnreadable) {
        // It has no explicit null check, but a null handle throws on get() and lands in the catch,
        // giving the fallback.
        try { return Math.max(0, value.get()); } catch (Throwable notReadable) { return ifUnreadable; }
    }

    /**
     * Each falls back to true.
     */
    public static boolean peakRouteSegments() { return flag(PEAK_ROUTE_SEGMENTS, true); }
    public static boolean peakBreakthroughAnytime() { return flag(PEAK_BREAKTHROUGH_ANYTIME, true); }
    public static boolean peakFoundationRouteEnabled() { return flag(ENABLE_PEAK_FOUNDATION_ROUTE, true); }

    /** Whether the Peak route opens this dao's foundation. */
    public static boolean peakRouteOpens(String daoId) {
        // Null gives false; otherwise the id is lower-cased with Locale.ROOT so Heaven and heaven
        // find the same switch. An unknown dao or an unreadable box also gives false.
        if (daoId == null) return false;
        ForgeConfigSpec.BooleanValue allowed = PEAK_ROUTE_DAO.get(daoId.toLowerCase(Locale.ROOT));
        return allowed != null && flag(allowed, false);
    }

    /**
     * The same single layers switch as layersEnabled().
     */
    public static boolean mortalLayersEnabled() { return layersEnabled(); }

    /**
     * Turn useGameNumbers off and Nine Heavens on, save both, and adopt the change. Does
     * nothing while useGameNumbers is already off.
     */
    public static void releaseGameNumbers() {
        // Stops at once if useGameNumbers is already off. Otherwise it turns it off and saves,
        // turns Nine Heavens on and saves only if needed, then lets ValueSync adopt the mode and
        // logs it. Any throw ends the sequence silently, so a failed first save leaves Nine
        // Heavens untouched and nothing is logged.
        try {
            if (!USE_GAME_NUMBERS.get()) return;
            USE_GAME_NUMBERS.set(false);
            USE_GAME_NUMBERS.save();
            if (!NINE_HEAVENS_PRESET.get()) {
                NINE_HEAVENS_PRESET.set(true);
                NINE_HEAVENS_PRESET.save();
            }
            ValueSync.adoptModeSilently();
            RealmExpansionLog.releasedGameNumbers();
        } catch (Throwable writeFailed) {}
    }

    // One switch for every realm; the realm is not consulted.
    public static boolean usesGameNumbers(Realm realm) { return flag(USE_GAME_NUMBERS, false); }
    /**
     * Falls back to true.
     */
    public static boolean nineHeavensOn() { return flag(NINE_HEAVENS_PRESET, true); }

    /**
     * Falls back to true.
     */
    public static boolean layersEnabled() { return flag(ENABLE_LAYERS, true); }

    /**
     * Falls back to true.
     */
    public static boolean enforcePeakFloor() { return flag(ENFORCE_PEAK_FLOOR, true); }

    public static double peakFloorMultiplier() {
        // Values below 1.0 become 1.0 so the multiplier never shrinks anything; an unreadable box
        // gives 3.0.
        try {
            double v = PEAK_FLOOR_MULTIPLIER.get();
            return v >= 1.0 ? v : 1.0;
        } catch (Throwable notReadable) {
            return 3.0;
        }
    }

    private static boolean flag(ForgeConfigSpec.BooleanValue value, boolean ifUnreadable) {
        // A null handle or any throw gives the fallback.
        try { return value.get(); } catch (Throwable notReadable) { return ifUnreadable; }
    }

    /**
     * The user's figure for a realm's total. Null means "use the base mod's own figure":
     * either nobody set one, or useGameNumbers is on.
     */
    public static Long resolveRealmTotal(Realm realm) {
        // A null realm skips the game-numbers test, and EnumMap.get(null) answers null, so the
        // result is null; with useGameNumbers on, every realm answers null whatever is typed.
        if (realm != null && usesGameNumbers(realm)) return null;
        Choice choice = REALM_VALUES.get(realm);
        return choice == null ? null : choice.chosen();
    }

    /** Null unless the user set a figure for this sub-stage and useGameNumbers is off. */
    public static Long resolveSubStageTotal(Realm realm, SubStage subStage) {
        // Null arguments, useGameNumbers on, a realm without maps or a sub-stage with no boxes all
        // give null; otherwise Choice.chosen() decides.
        if (realm == null || subStage == null) return null;
        if (usesGameNumbers(realm)) return null;
        Map<SubStage, Choice> byStage = SUB_STAGE_VALUES.get(realm);
        if (byStage == null) return null;
        Choice choice = byStage.get(subStage);
        return choice == null ? null : choice.chosen();
    }

    /** Null unless the user set a figure for this exact layer and useGameNumbers is off. */
    public static Long resolveLayerValue(Realm realm, SubStage subStage, int layerInStage) {
        // layerInStage is 1-based: 0 or below, and anything past the sub-stage's box count such as
        // layer 4 of a three-layer sub-stage, gives null.
        if (realm == null || subStage == null || layerInStage < 1) return null;
        if (usesGameNumbers(realm)) return null;
        Map<SubStage, List<Choice>> byStage = LAYER_VALUES.get(realm);
        if (byStage == null) return null;
        List<Choice> layers = byStage.get(subStage);
        if (layers == null || layerInStage > layers.size()) return null;
        // Shifted to the list's 0-based index.
        return layers.get(layerInStage - 1).chosen();
    }

    /**
     * The realm totals the user set, in Realm order, each lifted to at least one above the
     * last one set before it so the totals never go down.
     */
    public static Map<Realm, Long> orderedRealmTotals() {
        // Walks realms in declaration order, skipping any without a figure; each kept total is
        // lifted to one above the last kept total when it is not already higher. Qi Refining
        // 5,000, Foundation 3,000 and Golden Core 8,000 come out as 5,000, 5,001 and 8,000. Unset
        // realms stay out of the map and do not move the floor.
        Map<Realm, Long> out = new EnumMap<>(Realm.class);
        // Starting at 0 keeps the first total as typed, since every chosen figure is positive.
        long floor = 0L;
        for (Realm realm : Realm.values()) {
            Long set = resolveRealmTotal(realm);
            if (set == null) continue;
            long effective = set;
            if (effective <= floor) effective = floor + 1L;
            out.put(realm, effective);
            floor = effective;
        }
        return out;
    }

    /**
     * Blocks instantiation; every member is static.
     */
    private RealmExpansionConfig() {}
}
