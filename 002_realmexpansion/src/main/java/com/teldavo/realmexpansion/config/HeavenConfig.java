/*
 * Defines the settings for immortal-realm layers and tribulations as one static list of Setting
 * records, then uses that list in three ways. It supplies page and group text for a settings
 * screen through PAGES, GROUPS, onPage, pages and groupsOn. It registers each entry on a
 * ForgeConfigSpec builder in define. It also copies the loaded values into volatile fields in
 * publish. define must run before publish can see real values; until then, and whenever a value
 * can't be read, publish writes the shipped defaults. Static initializers run top to bottom, so
 * SETTINGS is built before BY_KEY is filled from it.
 */
package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Settings for the ten layers of every immortal realm, and the tribulation that waits at the
 * top of each.
 */
public final class HeavenConfig {

    /**
     * PREFIX names the config section that define pushes, and it starts every Setting.path(). For
     * example, key heavenWavesFirst gives heavenRealms.heavenWavesFirst, and the flag's own key
     * gives heavenRealms.heavenRealms.
     */
    public static final String PREFIX = "heavenRealms";
    public static final String TAB = "Heaven Realms";
    public static final String PAGE = "Heaven Immortal Realms";

    /**
     * These two group ids are used both as the last segment of the GROUPS keys and as each
     * Setting's group field, so the blurbs and the settings line up only while both use these
     * constants.
     */
    private static final String CLIMB = "The Climb";
    private static final String TRIBULATION = "Tribulations";

    private HeavenConfig() {}

    /**
     * In define, FLAG settings are registered as booleans with define and NUMBER settings as
     * ranged ints with defineInRange.
     */
    public enum Kind {
        FLAG, NUMBER
    }

    /**
     * One shipped setting, whole: the key, its domain, its shipped value, the tab page it files
     * under, its in-page group, and its advertisement.
     */
    public record Setting(String key, Kind kind, int fallback, int min, int max,
                          String page, String group, String name, String about,
                          String larger, String smaller, List<String> keywords) {
        /**
         * Joins PREFIX and the key with a dot to give the setting's full config path.
         */
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * A flag keeps its default in the int fallback as 1 or 0, and any non-zero value reads as
         * true.
         */
        boolean flagDefault() {
            return fallback != 0;
        }
    }

    /** A flag setting, filed on this module's page. */
    static Setting flag(String key, boolean dft, String group, String name, String about,
                        String larger, String smaller, String... keywords) {
        // Sets the domain to 0..1 and files the setting on PAGE. List.copyOf makes the keyword
        // list immutable and throws if any keyword is null.
        return new Setting(key, Kind.FLAG, dft ? 1 : 0, 0, 1, PAGE, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /** A number setting, filed on this module's page. */
    static Setting number(String key, int fallback, int min, int max, String group, String name,
                          String about, String larger, String smaller, String... keywords) {
        // min and max become the range that defineInRange enforces in define; the setting is filed
        // on PAGE like every flag.
        return new Setting(key, Kind.NUMBER, fallback, min, max, PAGE, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /** Full page id to blurb: this module's tab, one text page. */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();

    /** Group id to blurb, keyed tab, page, then group. */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        // The page key is TAB, a dot, then PAGE. Both maps are LinkedHashMap, so they iterate in
        // the order entries are put here.
        PAGES.put(HeavenConfig.TAB + "." + PAGE,
                "The cultivation world's own immortal realms from Earth Immortal up - "
                        + "Heavenly, Perfected, Mystic, Golden, Taiyi Golden and Daluo Golden "
                        + "Immortal, then the Heavenly Dao to Dao Ancestor or the Great Dao to "
                        + "Great Dao Saint - ten layers each, with a tribulation at the top of "
                        + "every realm. Loose Immortal keeps its own levels.");

        // Group keys add the group id to the page key, e.g. "Heaven Realms.Heaven Immortal
        // Realms.The Climb". Each setting's group must match one of these ids for its blurb to be
        // found.
        GROUPS.put(TAB + "." + PAGE + "." + CLIMB,
                "Whether the immortal realms' layers are climbed. What each layer costs is not "
                        + "set here: it continues the curve the realms below are charged on, ten "
                        + "times over for every step up the climb (the two roads cost the same, "
                        + "rank for rank) - and where that would pass the most a number can "
                        + "hold, the realms still to come share the room left, every layer still "
                        + "costing at least a twentieth more than the one before.");
        // This is the blurb for the group holding the six tribulation number settings below.
        GROUPS.put(TAB + "." + PAGE + "." + TRIBULATION,
                "The thunder at the top of every immortal realm: how many waves, how many "
                        + "bolts, how hard they strike, and how long the heavens stay closed "
                        + "after a fall.");
    }

    /**
     * The order of this list is the order define writes entries and the order onPage, pages and
     * groupsOn report them. It holds one flag in CLIMB, then six numbers in TRIBULATION, and
     * List.of makes it immutable.
     */
    public static final List<Setting> SETTINGS = List.of(
            flag("heavenRealms", true, CLIMB, "Immortal Realm Layers",
                    "Whether an immortal climbs ten layers in every immortal realm. With this on, "
                            + "an Earth Immortal begins its first layer once the heavens have "
                            + "carried them up into the Myriad Realms - at once, on a server with "
                            + "Ascension switched off - and every realm above it, the cultivation "
                            + "world's own, has ten layers too; a Loose Immortal keeps its own "
                            + "levels. Qi fills the layer's bar, the breakthrough key takes it up "
                            + "a layer, and the tenth layer of each realm ends in a "
                            + "tribulation that carries the survivor into the next realm - the "
                            + "next realm never opens before the tenth layer. Past Daluo Golden "
                            + "Immortal the roads part: break through standing for the Heavenly "
                            + "Dao, crouching for the Great Dao. Every layer cost continues the "
                            + "curve of the realms below - Earth Immortal's first layer is ten "
                            + "times the last layer under it, and every step up is ten times the "
                            + "one before, until the steep curves reach the most a number can "
                            + "hold and the realms left share the room under it. Each layer pays "
                            + "the attributes, Zhenyuan and lifespan Tribulation Transcendence's "
                            + "layers pay, climbing by the same step they climb by.",
                    "ON - every immortal realm from Earth Immortal up has ten layers.",
                    "OFF - the immortal realms are the cultivation world's alone, without "
                            + "layers; a climb already begun waits, untouched, until this is on "
                            + "again.",
                    "heaven", "immortal", "realm", "layer", "earth immortal", "true immortal",
                    "dao ancestor"),
            number("heavenWavesFirst", 10, 1, 1000, TRIBULATION, "Waves At The First",
                    "How many waves of lightning the first immortal tribulation sends - the one "
                            + "that carries an Earth Immortal into Heavenly Immortal. Ten as "
                            + "shipped; the cultivation world's own last tribulation is nine.",
                    "Larger - every tribulation starts longer.",
                    "Smaller - the first tribulation is shorter.",
                    "waves", "tribulation", "lightning", "first"),
            number("heavenWavesStep", 10, 0, 1000, TRIBULATION, "More Waves Each Realm",
                    "How many more waves each realm's tribulation sends than the one a step below "
                            + "it: ten as shipped, so the tenth, the one into Great Dao Saint, "
                            + "is a hundred waves.",
                    "Larger - the high realms' tribulations grow long quickly.",
                    "Smaller - at zero, every tribulation sends the first one's waves.",
                    "waves", "tribulation", "realm", "step"),
            number("heavenBoltsPerWave", 10, 1, 100, TRIBULATION, "Bolts In A Wave",
                    "How many bolts fall in one wave, half a second apart, each aimed at the "
                            + "cultivator. Ten as shipped.",
                    "Larger - every wave lasts longer and hits more often.",
                    "Smaller - waves are short.",
                    "bolts", "wave", "lightning"),
            number("heavenBoltDamageFirst", 100, 10, 100_000, TRIBULATION, "Bolt Strength At The First",
                    "How much one bolt of the first immortal tribulation takes from you, in "
                            + "health points: a hundred as shipped, half a hundred hearts.",
                    "Larger - every tribulation strikes harder.",
                    "Smaller - the first tribulation is gentler.",
                    "damage", "strength", "bolt", "health"),
            number("heavenBoltDamageStep", 100, 0, 100_000, TRIBULATION, "Stronger Each Realm",
                    "How much harder each realm's bolts strike than those a step below: a "
                            + "hundred as shipped, so the tribulation into Great Dao Saint "
                            + "strikes for a thousand.",
                    "Larger - the high realms' thunder is murderous.",
                    "Smaller - at zero, every tribulation strikes as hard as the first.",
                    "damage", "strength", "realm", "step"),
            number("heavenWaitSeconds", 300, 0, 36000, TRIBULATION, "Wait After A Fall",
                    "Fall in a tribulation - die under it, or leave the world while it rages - "
                            + "and you drop back a layer, and the heavens will not answer again "
                            + "for this many seconds once your bar is full. Three hundred as "
                            + "shipped, five minutes. A server that stops in the middle of a "
                            + "storm is no fall: the storm is called off, and you come back at "
                            + "the tenth layer as you were.",
                    "Larger - a fall costs more time.",
                    "Smaller - at zero, you may try again as soon as the bar is full.",
                    "wait", "fail", "fall", "seconds", "tribulation"));

    /**
     * BY_KEY is filled from SETTINGS by the static block below. VALUES stays empty until define
     * runs, and the private readers treat a missing entry as unset.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    static {
        // If two settings shared a key, the later one would replace the earlier one here.
        for (Setting setting : SETTINGS) BY_KEY.put(setting.key(), setting);
    }

    /**
     * Gives null for a key that is not in SETTINGS.
     */
    public static Setting setting(String key) {
        return BY_KEY.get(key);
    }

    /**
     * Scans SETTINGS on each call and returns a new mutable list, which is empty when no setting
     * is filed on the page.
     */
    public static List<Setting> onPage(String page) {
        List<Setting> out = new ArrayList<>();
        for (Setting s : SETTINGS) if (s.page().equals(page)) out.add(s);
        return out;
    }

    /**
     * Collects each distinct page once, in first-seen order. All shipped settings use PAGE, so
     * this gives a one-element list.
     */
    public static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (Setting s : SETTINGS) if (!out.contains(s.page())) out.add(s.page());
        return out;
    }

    /** Every group on {@code page}, in the order its settings name them. */
    public static List<String> groupsOn(String page) {
        // Dedupes groups by first appearance among the page's settings. For PAGE this gives The
        // Climb, then Tribulations.
        List<String> out = new ArrayList<>();
        for (Setting s : onPage(page)) {
            if (!out.contains(s.group())) out.add(s.group());
        }
        return out;
    }

    /**
     * Registers every setting under the PREFIX section. pop closes the section so that anything
     * defined afterwards on the same builder is not nested inside it.
     */
    static void define(ForgeConfigSpec.Builder b) {
        b.comment("Ten layers in each of the cultivation world's immortal realms, and their "
                + "tribulations.").push(PREFIX);
        for (Setting s : SETTINGS) {
            // The setting's about text, passed through UniverseConfig.wrap, becomes the comment
            // for the entry defined next.
            b.comment(UniverseConfig.wrap(s.about()));
            // A flag takes its boolean default from flagDefault. A number takes fallback as its
            // default, limited to min..max.
            ForgeConfigSpec.ConfigValue<?> value = s.kind() == Kind.FLAG
                    ? b.define(s.key(), s.flagDefault())
                    : b.defineInRange(s.key(), s.fallback(), s.min(), s.max());
            // The handle is kept by key so that the private readers, and through them publish, can
            // fetch the loaded value later.
            VALUES.put(s.key(), value);
        }
        b.pop();
    }

    /**
     * Falls back to dft in three cases: define has not registered the key, get throws any
     * RuntimeException, or the stored value is not a Boolean.
     */
    private static boolean flag(String key, boolean dft) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) return dft;
        try {
            Object got = value.get();
            return got instanceof Boolean bool ? bool : dft;
        } catch (RuntimeException notLoaded) {
            return dft;
        }
    }

    /**
     * Same fallbacks as the flag reader, with Number in place of Boolean. intValue truncates any
     * non-int number to an int.
     */
    private static int number(String key, int dft) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) return dft;
        try {
            Object got = value.get();
            return got instanceof Number n ? n.intValue() : dft;
        } catch (RuntimeException notLoaded) {
            return dft;
        }
    }

    /** Immortal realm layering is on. */
    public static volatile boolean enabled = true;
    /**
     * These fields start at the shipped values, so readers see the defaults before publish first
     * runs. volatile makes a write from publish visible to other threads.
     */
    public static volatile int wavesFirst = 10;
    public static volatile int wavesStep = 10;
    public static volatile int boltsPerWave = 10;
    public static volatile int boltDamageFirst = 100;
    public static volatile int boltDamageStep = 100;
    public static volatile int waitSeconds = 300;

    /** Reads every value onto its volatile, falling back to the shipped value when unset. */
    public static void publish() {
        // The keys and defaults here repeat those in SETTINGS. A key that matches nothing gets
        // null from VALUES and quietly keeps the default passed here.
        enabled = flag("heavenRealms", true);
        wavesFirst = number("heavenWavesFirst", 10);
        wavesStep = number("heavenWavesStep", 10);
        boltsPerWave = number("heavenBoltsPerWave", 10);
        boltDamageFirst = number("heavenBoltDamageFirst", 100);
        boltDamageStep = number("heavenBoltDamageStep", 100);
        waitSeconds = number("heavenWaitSeconds", 300);
    }
}
