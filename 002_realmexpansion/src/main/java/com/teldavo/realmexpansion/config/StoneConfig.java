/*
 * Declares the spirit-stone settings once, in the SETTINGS table, and drives everything else from
 * it. define registers each entry in a ForgeConfigSpec under the "stones" section, and the lookup
 * helpers group entries into pages and groups in table order. PAGES and GROUPS hold the
 * descriptions for those pages and groups. publish copies the loaded values into volatile fields
 * that the getters return. define must run before publish for the file's values to be seen; until
 * then, and whenever a value cannot be read, each setting holds its built-in default.
 */
package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

public final class StoneConfig {

    /**
     * Names the section pushed in define, and forms the first part of every Setting.path().
     */
    public static final String PREFIX = "stones";
    /**
     * TAB, a page name and a group name, joined by dots, form the keys of PAGES and GROUPS.
     */
    public static final String TAB = "Spirit Stones";
    /**
     * These page names are the values Settings carry, and onPage and groupsOn match them exactly.
     */
    public static final String PAGE_STEEP = "Steeping";
    public static final String PAGE_USE = "Taking In";
    public static final String PAGE_WORN = "Worn";

    /**
     * These group names are used only here, both as the group field of Settings and inside GROUPS
     * keys.
     */
    private static final String WATER = "In The Water";
    private static final String CULTIVATION = "Cultivation";
    private static final String ON_YOU = "On You";
    private static final String NEAR = "Those Near You";

    private StoneConfig() {}

    /**
     * FLAG entries become boolean config values, and NUMBER entries become ranged integers.
     */
    public enum Kind {
        FLAG,
        NUMBER
    }

    /**
     * Holds one setting's full description: its key and kind, its default and bounds, its page and
     * group, a display name, and the about text that also becomes the config-file comment. It adds
     * lines on raising and lowering the value, plus search keywords. For a FLAG, larger and
     * smaller hold the ON and OFF texts, and fallback is 1 or 0.
     */
    public record Setting(String key, Kind kind, int fallback, int min, int max, String page, String group, String name, String about, String larger, String smaller, List<String> keywords) {

        /**
         * Gives the dotted path, for example "stones.stoneSteepSeconds", matching the nesting that
         * define creates by pushing PREFIX.
         */
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * Any non-zero fallback reads as true; the FLAG factory only ever stores 0 or 1.
         */
        boolean flagDefault() {
            return fallback != 0;
        }
    }

    /**
     * Builds a FLAG entry with its bounds fixed at 0 and 1. The keywords are copied into an
     * unmodifiable list, so later changes to the array cannot reach the Setting.
     */
    static Setting flag(String key, boolean fallback, String page, String group, String name, String about, String on, String off, String... keywords) {
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name, about, on, off, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Builds a NUMBER entry. min and max go on to defineInRange and are not checked against
     * fallback here.
     */
    static Setting number(String key, int fallback, int min, int max, String page, String group, String name, String about, String larger, String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name, about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Holds descriptions keyed by "tab.page" and "tab.page.group", kept in insertion order.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        PAGES.put(TAB + "." + PAGE_STEEP, "How a spirit stone climbs its nine levels: left lying in spiritual water of its own grade or better, it fills one more of its nine slices each time the clock runs out.");
        PAGES.put(TAB + "." + PAGE_USE, "What a stone gives when it is taken in: always its qi, and from a level of your choosing cultivation as well.");
        PAGES.put(TAB + "." + PAGE_WORN, "Supreme and Immortal stones worn in the charm slot, with Curios installed: cultivation each second for you and for the cultivators and tamed creatures around you.");
        GROUPS.put(TAB + "." + PAGE_STEEP + "." + WATER, "Whether stones climb in water, and how long a level takes.");
        GROUPS.put(TAB + "." + PAGE_USE + "." + CULTIVATION, "From which level a stone feeds your cultivation, and how much.");
        GROUPS.put(TAB + "." + PAGE_WORN + "." + ON_YOU, "What a worn stone gives you, and the mark it shows on your cultivation bar.");
        GROUPS.put(TAB + "." + PAGE_WORN + "." + NEAR, "How far a worn stone reaches, and how the regard of those it helps grows.");
    }

    /**
     * Lists ten entries, three FLAGs and seven NUMBERs, in config-file order; that order also
     * fixes the order of pages() and groupsOn(). Keys must be unique, because BY_KEY keeps only
     * the last entry for a repeated key.
     */
    public static final List<Setting> SETTINGS = List.of(
            flag("stoneSteeping", true, PAGE_STEEP, WATER, "Stones Steep",
                    "Whether a spirit stone lying in spiritual water climbs its levels. A stone climbs in water of its own grade or better - a Low-grade stone in Low-grade water, a Supreme stone in Supreme water - and its ninth level asks for water of the grade above. Drop it while crouching to set it down to steep; dropped standing, a pond that can still climb takes it as payment instead.",
                    "ON - stones left in spiritual water climb a level each time the clock runs out.",
                    "OFF - stones never climb in water; a pond still takes them as payment.",
                    "steep", "level", "water", "climb", "stone"),
            number("stoneSteepSeconds", 300, 10, 86400, PAGE_STEEP, WATER, "Seconds A Level",
                    "How many seconds a stone lies in the water to climb one level - three hundred, five minutes, as shipped. The stone shows each level as it comes: one more of its nine slices lights, clockwise from the top. Taken out early, a stone begins the level it was working on afresh when it is set back in the water.",
                    "Larger - stones climb slowly; a full stone is a long wait.",
                    "Smaller - stones climb quickly; at ten seconds a level a stone fills in under two minutes.",
                    "seconds", "time", "level", "steep", "clock"),
            number("stoneCultivationFromLevel", 6, 2, 10, PAGE_USE, CULTIVATION, "Cultivation From Level",
                    "From which level a stone, taken in, adds cultivation as well as qi - six as shipped. Below it a stone restores qi only, as the cultivation mod's own stones do. Ten is no level at all: no stone ever gives cultivation.",
                    "Larger - only the fullest stones feed your cultivation.",
                    "Smaller - even a second-level stone adds a little cultivation.",
                    "cultivation", "level", "use", "eat", "progress"),
            number("stoneCultivationPercent", 100, 0, 1000, PAGE_USE, CULTIVATION, "Cultivation A Level",
                    "How much cultivation a stone adds, as a share of its grade's level-one qi for each level it stands at or past the level chosen above: at a hundred percent a Low-grade stone of level six adds 10, of level nine 40, and a Supreme stone of level nine 40,000. Every figure is rounded down to end in a zero.",
                    "Larger - a full stone is a real step on the road.",
                    "Smaller - at zero, stones give qi and nothing else.",
                    "cultivation", "percent", "amount", "use"),
            flag("stoneCharms", true, PAGE_WORN, ON_YOU, "Worn Stones",
                    "Whether Supreme and Immortal stones can be worn in the charm slot, with Curios installed, and give cultivation while they are. Without Curios this does nothing at all.",
                    "ON - a worn stone feeds you and those near you every second.",
                    "OFF - a worn stone is only a stone in a slot.",
                    "curios", "charm", "worn", "slot"),
            number("stoneCharmPerMille", 1, 0, 1000, PAGE_WORN, ON_YOU, "Cultivation Worn",
                    "The cultivation a worn stone gives each second, in thousandths of the qi it holds: at one, a Supreme stone of level one gives 10 a second, of level nine 90, and an Immortal stone of level one 100,000. Every figure is rounded down to end in a zero; two stones worn give both.",
                    "Larger - a worn stone carries you up the realms quickly.",
                    "Smaller - at zero, a worn stone gives nothing.",
                    "cultivation", "second", "worn", "per mille"),
            flag("stoneCharmMark", true, PAGE_WORN, ON_YOU, "Mark On The Bar",
                    "Whether a small stone in the worn stone's colour sits at the end of your cultivation bar while a stone is worn, so you can see at a glance that it is working.",
                    "ON - the mark shows while a stone is worn.",
                    "OFF - no mark; the stone still works.",
                    "mark", "hud", "bar", "panel"),
            number("stoneCharmReach", 8, 0, 64, PAGE_WORN, NEAR, "Reach",
                    "How far, in blocks, a worn stone's cultivation reaches past you: every cultivator and every tamed creature carrying a cultivation of its own within it gains the same each second as you do.",
                    "Larger - the whole camp grows with you.",
                    "Smaller - at zero, the stone feeds you alone.",
                    "reach", "blocks", "cultivators", "tamed"),
            number("stoneCharmRegardSeconds", 30, 0, 3600, PAGE_WORN, NEAR, "Regard Every",
                    "How many seconds a cultivator must be helped by your worn stone for its regard of you to rise by one - thirty as shipped. Helping someone grow earns their goodwill, and enough of it and they may follow you.",
                    "Larger - regard grows slowly.",
                    "Smaller - regard grows quickly; at zero, it never grows from the stone.",
                    "regard", "favour", "seconds", "follow"),
            number("stoneCharmRegardMost", 200, -1000, 1000000, PAGE_WORN, NEAR, "Regard Rises To",
                    "The regard a worn stone can raise a cultivator's to and no further - two hundred as shipped, twice what a cultivator asks before it will follow. Regard won any other way is never lowered by this.",
                    "Larger - the stone can win a cultivator's whole heart.",
                    "Smaller - the stone wins a little goodwill and no more.",
                    "regard", "most", "cap", "favour"));

    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    /**
     * Holds the config handles by key. It stays empty until define runs, which is why the readers
     * below fall back when a key is missing.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    static {
        // This block must stay below SETTINGS, because static initialisers run in text order and
        // SETTINGS would still be null here otherwise.
        for (Setting setting : SETTINGS) {
            BY_KEY.put(setting.key(), setting);
        }
    }

    /**
     * Returns null for an unknown key.
     */
    public static Setting setting(String key) {
        return BY_KEY.get(key);
    }

    /**
     * Returns a new list of the page's settings in table order, empty for an unknown or null page.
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
     * Returns each page once, in first-appearance order: Steeping, Taking In, Worn.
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
     * Returns each group of one page once, in first-appearance order; for the Worn page that is On
     * You, then Those Near You.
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

    /**
     * Defines each entry under PREFIX with its wrapped about text as the comment, and stores the
     * handle in VALUES. push and pop must pair, or later sections would nest under "stones". A
     * second call replaces the handles in VALUES with those from the second builder.
     */
    static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The spirit stones' levels: how they climb in water, what they give taken in, and worn.").push(PREFIX);
        for (Setting setting : SETTINGS) {
            builder.comment(UniverseConfig.wrap(setting.about()));
            // FLAGs use define with a boolean default, while NUMBERs use defineInRange, which
            // validates the stored value against min and max.
            ForgeConfigSpec.ConfigValue<?> o = setting.kind() == Kind.FLAG
                    ? builder.define(setting.key(), setting.flagDefault())
                    : builder.defineInRange(setting.key(), setting.fallback(), setting.min(), setting.max());
            VALUES.put(setting.key(), o);
        }
        builder.pop();
    }

    /**
     * This two-argument flag reads a value, unlike the builder flag above. It returns the fallback
     * when define has not registered the key, when get throws a RuntimeException, or when the
     * stored value is not a Boolean.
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
     * Works like the boolean reader, but accepts any Number and narrows it with intValue.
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
     * Holds the published snapshot, starting at the table's defaults so readers get those values
     * before publish runs. The fields are volatile so that a publish on one thread is seen by
     * readers on other threads.
     */
    private static volatile boolean steeping = true;
    private static volatile int steepSeconds = 300;
    private static volatile int cultivationFromLevel = 6;
    private static volatile int cultivationPercent = 100;
    private static volatile boolean charms = true;
    private static volatile int charmPerMille = 1;
    private static volatile boolean charmMark = true;
    private static volatile int charmReach = 8;
    private static volatile int charmRegardSeconds = 30;
    private static volatile int charmRegardMost = 200;

    /**
     * These getters only read the snapshot, so config changes show up only after the next publish.
     */
    public static boolean steeping() {
        return steeping;
    }

    public static int steepSeconds() {
        return steepSeconds;
    }

    public static int cultivationFromLevel() {
        return cultivationFromLevel;
    }

    public static int cultivationPercent() {
        return cultivationPercent;
    }

    public static boolean charms() {
        return charms;
    }

    public static int charmPerMille() {
        return charmPerMille;
    }

    public static boolean charmMark() {
        return charmMark;
    }

    public static int charmReach() {
        return charmReach;
    }

    public static int charmRegardSeconds() {
        return charmRegardSeconds;
    }

    public static int charmRegardMost() {
        return charmRegardMost;
    }

    /**
     * Copies each current config value into the snapshot. The literal fallbacks here repeat the
     * SETTINGS defaults and the field initialisers, so all three must change together.
     */
    public static void publish() {
        steeping = flag("stoneSteeping", true);
        steepSeconds = number("stoneSteepSeconds", 300);
        cultivationFromLevel = number("stoneCultivationFromLevel", 6);
        cultivationPercent = number("stoneCultivationPercent", 100);
        charms = flag("stoneCharms", true);
        charmPerMille = number("stoneCharmPerMille", 1);
        charmMark = flag("stoneCharmMark", true);
        charmReach = number("stoneCharmReach", 8);
        charmRegardSeconds = number("stoneCharmRegardSeconds", 30);
        charmRegardMost = number("stoneCharmRegardMost", 200);
    }
}
