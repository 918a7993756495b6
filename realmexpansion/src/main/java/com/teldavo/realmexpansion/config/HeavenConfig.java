/*
 * Describes each Heaven Realms option once, as a Setting holding its key, kind, default, range,
 * page, group and display texts, and drives everything else from that one list. define registers
 * every option in a Forge spec and keeps each returned ConfigValue by key. publish reads those
 * values back into the public volatile fields. The lookup methods and the PAGES and GROUPS maps
 * present the same list by page and by group. Values come from Forge only after define has run on
 * the builder and the config file has been loaded.
 */
package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Heaven Realms settings: thirteen layers in each of the cultivation world's
 * immortal realms, and the tribulations at their tops.
 *
 * <p>The Forge values are read through {@link #publish()} into the volatile
 * fields, falling back to the shipped defaults while the config is not loaded.
 */
public final class HeavenConfig {
    /**
     * Serves both as the Forge section pushed in define and as the head of Setting.path, so a key
     * such as heavenStormShare sits at heavenRealms.heavenStormShare.
     */
    public static final String PREFIX = "heavenRealms";
    /**
     * TAB and PAGE are joined with a dot to form the keys of PAGES and GROUPS.
     */
    public static final String TAB = "Heaven Realms";
    public static final String PAGE = "Heaven Immortal Realms";
    /**
     * CLIMB and TRIBULATION are the group names stored in each Setting and appended after TAB.PAGE
     * in the GROUPS keys.
     */
    private static final String CLIMB = "The Climb";
    private static final String TRIBULATION = "Tribulations";

    private HeavenConfig() {
    }

    public enum Kind {
        FLAG, NUMBER
    }

    /**
     * One option's full description. A FLAG stores its default as 1 or 0 with the range 0 to 1,
     * and uses larger and smaller for its ON and OFF texts.
     */
    public record Setting(String key,
                          Kind kind,
                          int fallback,
                          int min,
                          int max,
                          String page,
                          String group,
                          String name,
                          String about,
                          String larger,
                          String smaller,
                          List<String> keywords) {
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * True for any non-zero fallback; the flag factory sets the fallback to 1 or 0.
         */
        boolean flagDefault() {
            return fallback != 0;
        }
    }

    /**
     * Builds a FLAG Setting on PAGE. The keywords are copied into an unmodifiable list, so later
     * changes to the varargs array do not reach the Setting, and a null keyword makes List.copyOf
     * throw.
     */
    static Setting flag(String key, boolean fallback, String group, String name, String about, String on, String off, String... keywords) {
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, PAGE, group, name, about, on, off, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Builds a NUMBER Setting on PAGE. min and max become the bounds passed to defineInRange in
     * define, and the fallback becomes the Forge default.
     */
    static Setting number(String key, int fallback, int min, int max, String group, String name, String about, String larger, String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, PAGE, group, name, about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Descriptions keyed by TAB.PAGE; a LinkedHashMap keeps the entries in the order the static
     * block adds them.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        PAGES.put(TAB + "." + PAGE, "The cultivation world's own immortal realms from Human Immortal up - Earth, Heavenly, True, Mystic, Golden, Taiyi Golden and Daluo Golden Immortal, then the Heavenly Dao to Dao Ancestor or the Great Dao to Great Dao Saint - thirteen layers each, as every realm below, with a tribulation at the top of every realm. Loose Immortal keeps its own levels.");
        GROUPS.put(TAB + "." + PAGE + "." + CLIMB, "Whether the immortal realms' layers are climbed. What each layer costs is not set here: it continues the curve the realms below are charged on, ten times over for every step up the climb (the two roads cost the same, rank for rank) - and where a layer would cost more than one bar can hold, its bar is filled ten times, a hundred times, as many as it takes, so every realm still costs ten times the one before.");
        GROUPS.put(TAB + "." + PAGE + "." + TRIBULATION, "The thunder at the top of every immortal realm: how many waves, how many bolts, how hard they strike, and how long the heavens stay closed after a fall.");
    }

    /**
     * The order here is the order of the Forge entries and of every list returned by onPage, pages
     * and groupsOn. Each key must also match the literal that publish reads it back by, so
     * renaming a key means changing both places.
     */
    public static final List<Setting> SETTINGS = List.of(
        flag("heavenRealms", true, CLIMB, "Immortal Realm Layers",
            "Whether an immortal climbs thirteen layers in every immortal realm. With this on, a Human Immortal begins its first layer once the heavens have carried them up into the Myriad Realms - at once, on a server with Ascension switched off - and every realm above it, the cultivation world's own, has thirteen layers too; a Loose Immortal keeps its own levels. Qi fills the layer's bar, the breakthrough key takes it up a layer, and the thirteenth layer of each realm ends in a tribulation that carries the survivor into the next realm - the next realm never opens before the thirteenth layer. Past Daluo Golden Immortal the roads part: break through standing for the Heavenly Dao, crouching for the Great Dao. Every layer cost continues the curve of the realms below - Human Immortal's first layer is ten times the last layer under it, and every step up is ten times the one before, all the way up: past the most one bar can hold, a layer's bar is filled ten times, a hundred times, and every full bar but the last is banked by the breakthrough key. Each layer pays the attributes, Zhenyuan and lifespan Tribulation Transcendence's layers pay, climbing by the same step they climb by.",
            "ON - every immortal realm from Human Immortal up has thirteen layers.",
            "OFF - the immortal realms are the cultivation world's alone, without layers; a climb already begun waits, untouched, until this is on again.",
            "heaven", "immortal", "realm", "layer", "human immortal", "earth immortal", "true immortal", "dao ancestor"),
        number("heavenWavesFirst", 10, 1, 1000, TRIBULATION, "Waves At The First",
            "How many waves of lightning the first immortal tribulation sends - the one that carries a Human Immortal into Earth Immortal. Ten as shipped; the cultivation world's own last tribulation is nine.",
            "Larger - every tribulation starts longer.", "Smaller - the first tribulation is shorter.",
            "waves", "tribulation", "lightning", "first"),
        number("heavenWavesEachRealm", 0, 0, 1000, TRIBULATION, "More Waves Each Realm",
            "How many more waves each realm's tribulation sends than the one a step below it: none as shipped - every tribulation is the first one's ten waves, and its bolts strike harder in each realm instead. At ten, the climb's last tribulation, the one into Great Dao Saint, is a hundred and ten waves, and the storm's weight is shared among so many more bolts that each one is softer.",
            "Larger - the high realms' tribulations grow long, their bolts softer.", "Smaller - at zero, every tribulation sends the first one's waves.",
            "waves", "tribulation", "realm", "step"),
        number("heavenBoltsPerWave", 10, 1, 100, TRIBULATION, "Bolts In A Wave",
            "How many bolts fall in one wave, half a second apart, each aimed at the cultivator. Ten as shipped.",
            "Larger - every wave lasts longer and hits more often.", "Smaller - waves are short.",
            "bolts", "wave", "lightning"),
        number("heavenStormShare", 50, 10, 1000, TRIBULATION, "Weight Of The Storm",
            "How much of a ready cultivator's health a whole tribulation takes, in percent - one who has climbed every layer of the realm and meets the storm at full health with the Qi Shield raised, which holds six tenths of every heavenly bolt off. Fifty as shipped: such a cultivator comes through with about half their health. Every bolt's strength follows from it - the health the cultivation world and the climb's layers give at the top of the realm, shared among the storm's waves and bolts - so the bolts grow with the realms, and a longer storm strikes softer bolts. Without the shield the storm takes two and a half times as much: more than such a cultivator has.",
            "Larger - at a hundred or more, even a ready cultivator falls unless they heal.", "Smaller - the heavens' thunder barely scratches the prepared.",
            "damage", "strength", "bolt", "health", "shield", "storm"),
        number("heavenWaitSeconds", 300, 0, 36000, TRIBULATION, "Wait After A Fall",
            "Fall in a tribulation - die under it, or leave the world while it rages - and you drop back a layer, and the heavens will not answer again for this many seconds once your bar is full. Three hundred as shipped, five minutes. A server that stops in the middle of a storm is no fall: the storm is called off, and you come back at the thirteenth layer as you were.",
            "Larger - a fall costs more time.", "Smaller - at zero, you may try again as soon as the bar is full.",
            "wait", "fail", "fall", "seconds", "tribulation")
    );

    /**
     * Filled once from SETTINGS; if two settings shared a key, the later one would replace the
     * earlier one here.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    /**
     * Empty until define runs; until then flag and number find no entry and return their
     * fallbacks.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    static {
        for (Setting setting : SETTINGS) {
            BY_KEY.put(setting.key(), setting);
        }
    }

    public static Setting setting(String key) {
        return BY_KEY.get(key);
    }

    /**
     * Builds a new list on each call, in SETTINGS order; an unknown page gives an empty list.
     */
    public static List<Setting> onPage(String page) {
        List<Setting> out = new ArrayList<>();
        for (Setting setting : SETTINGS) {
            if (setting.page().equals(page)) {
                out.add(setting);
            }
        }
        return out;
    }

    /**
     * Distinct pages in first-seen order; with every setting on PAGE, this is a one-element list.
     */
    public static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (Setting setting : SETTINGS) {
            if (!out.contains(setting.page())) {
                out.add(setting.page());
            }
        }
        return out;
    }

    /**
     * Distinct groups of the page in first-seen order, so PAGE gives CLIMB before TRIBULATION
     * because the flag comes first in SETTINGS.
     */
    public static List<String> groupsOn(String page) {
        List<String> out = new ArrayList<>();
        for (Setting setting : onPage(page)) {
            if (!out.contains(setting.group())) {
                out.add(setting.group());
            }
        }
        return out;
    }

    static void define(ForgeConfigSpec.Builder builder) {
        // Everything defined between push and pop lands under the PREFIX section of the config
        // file.
        builder.comment("Thirteen layers in each of the cultivation world's immortal realms, and their tribulations.")
            .push(PREFIX);
        for (Setting setting : SETTINGS) {
            // The wrapped about text becomes the comment of the entry defined right after it.
            builder.comment(UniverseConfig.wrap(setting.about()));
            ForgeConfigSpec.ConfigValue<?> value;
            if (setting.kind() == Kind.FLAG) {
                value = builder.define(setting.key(), setting.flagDefault());
            } else {
                // The shipped defaults all lie within their ranges, for example heavenWavesFirst
                // at 10 in the range 1 to 1000.
                value = builder.defineInRange(setting.key(), setting.fallback(), setting.min(), setting.max());
            }
            // Replaces any value already stored for the key, so a second define over a new builder
            // rebinds later reads to the newer spec.
            VALUES.put(setting.key(), value);
        }
        builder.pop();
    }

    /**
     * Reads one boolean entry. It falls back when the key was never defined, when get throws a
     * RuntimeException, or when the stored object is not a Boolean.
     */
    private static boolean flag(String key, boolean fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            Object got = value.get();
            return got instanceof Boolean b ? b : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Uses the same fallbacks as the boolean read. Any Number is narrowed with intValue, and the
     * ranges declared in SETTINGS all fit an int.
     */
    private static int number(String key, int fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            Object got = value.get();
            return got instanceof Number n ? n.intValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * The fields start at the shipped defaults, so readers see those before the first publish.
     * volatile makes each write visible across threads, but the fields are written one at a time,
     * so a reader during publish can see a mix of old and new values.
     */
    public static volatile boolean enabled = true;
    public static volatile int wavesFirst = 10;
    public static volatile int wavesStep = 0;
    public static volatile int boltsPerWave = 10;
    public static volatile int stormShare = 50;
    public static volatile int waitSeconds = 300;

    /**
     * Copies every entry into the fields. Call it after define and again whenever the config loads
     * or reloads, since the fields do not follow Forge on their own. Each fallback repeats the
     * default given in SETTINGS.
     */
    public static void publish() {
        enabled = flag("heavenRealms", true);
        wavesFirst = number("heavenWavesFirst", 10);
        wavesStep = number("heavenWavesEachRealm", 0);
        boltsPerWave = number("heavenBoltsPerWave", 10);
        stormShare = number("heavenStormShare", 50);
        waitSeconds = number("heavenWaitSeconds", 300);
    }
}
