/*
 * Declares the mod's Forge config spec on one shared builder and gives guarded reads and writes of
 * its values. Section helpers push a path on BUILDER, define cost or reward entries with generated
 * comment text, then pop back, so every push must be closed before the next section starts. The
 * cost entries are collected into REALM_VALUES, SUB_STAGE_VALUES and LAYER_VALUES as they are
 * defined. The getters wrap single values, some with bounds or fallbacks. The curve-preset methods
 * write the chosen preset, save it, then run a value sync and a resync of every record, in that
 * order.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.content.RecordResync;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Realm Expansion's configuration: the spec it builds and live reads of its values.
 */
public class RealmExpansionConfig {
    /**
     * Every define in this class goes through this one builder, so an entry's key path is whatever
     * push calls are open when it is defined; a missing pop would nest every later entry inside
     * the wrong section.
     */
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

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
    public static final Map<Realm, Map<SubStage, Choice>> SUB_STAGE_VALUES = new EnumMap<>(Realm.class);
    public static final Map<Realm, Map<SubStage, List<Choice>>> LAYER_VALUES = new EnumMap<>(Realm.class);

    public static final ForgeConfigSpec.BooleanValue SPLIT_EVENLY;

    /** The master switch. */
    public static final ForgeConfigSpec.BooleanValue ENABLE_LAYERS;

    public static final ForgeConfigSpec.ConfigValue<String> CURVE_PRESET;
    public static final ForgeConfigSpec.BooleanValue ENABLE_HEALTH_BAR;
    public static final ForgeConfigSpec.BooleanValue JUMP_GROWS;
    public static final ForgeConfigSpec.DoubleValue JUMP_MORTAL_TOP;
    public static final ForgeConfigSpec.DoubleValue JUMP_PER_REALM;
    public static final ForgeConfigSpec.DoubleValue JUMP_HIGHEST;
    public static final ForgeConfigSpec.BooleanValue JUMP_SOFT_LANDING;
    public static final ForgeConfigSpec.BooleanValue BREATH_GROWS;
    public static final ForgeConfigSpec.DoubleValue BREATH_PER_REALM;
    public static final ForgeConfigSpec.IntValue BREATH_MOST_SECONDS;
    public static final ForgeConfigSpec.BooleanValue BEADS_ON;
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
    /**
     * Keyed by route id in the order definePeakRouteDao is called; defining the same id twice
     * keeps only the later switch here.
     */
    public static final Map<String, ForgeConfigSpec.BooleanValue> PEAK_ROUTE_DAO = new LinkedHashMap<>();
    public static final ForgeConfigSpec.BooleanValue KEEP_ASCENDING;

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
}
