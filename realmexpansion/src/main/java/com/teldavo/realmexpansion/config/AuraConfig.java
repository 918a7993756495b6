/*
 * Describes every weapon aura setting once in SETTINGS and serves that list three ways. Page and
 * group lookups with their descriptions serve callers that list the settings, define serves the
 * Forge config file, and publish serves the game. define registers each setting under the aura
 * section and stores the returned ConfigValue in VALUES by key. publish reads those values back
 * into AuraNumbers and falls back to the shipped defaults for any value not yet defined or loaded.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.realmexpansion.content.AuraNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

// The weapon aura: a field of qi around a held weapon that carries the blow farther.
public final class AuraConfig {

    /**
     * Name of the section define pushes and the head of every path(), so weaponAura lives at
     * aura.weaponAura.
     */
    public static final String PREFIX = "aura";
    /**
     * TAB and PAGE_AURA joined by a dot key the PAGES entry; appending a group name keys GROUPS,
     * as in Weapon Aura.The Aura.Reach.
     */
    public static final String TAB = "Weapon Aura";
    public static final String PAGE_AURA = "The Aura";

    /**
     * Group labels shared by the settings in SETTINGS and the keys of GROUPS.
     */
    private static final String REACH = "Reach";
    private static final String COST = "Cost";
    private static final String SWING = "The Swing";

    private AuraConfig() {
    }

    /**
     * Picks the define call a setting gets and so the type of its stored value: Boolean for FLAG,
     * Integer for NUMBER, Double for DECIMAL.
     */
    public enum Kind { FLAG, NUMBER, DECIMAL }

    /**
     * Every kind keeps fallback, min and max as doubles: a FLAG stores 1 or 0 within 0 to 1, and a
     * NUMBER's bounds are cast back to int when defined.
     */
    public record Setting(String key, Kind kind, double fallback, double min, double max,
                          String page, String group, String name, String about,
                          String larger, String smaller, List<String> keywords) {
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * Any nonzero fallback reads as true.
         */
        boolean flagDefault() {
            return this.fallback != 0;
        }
    }

    /**
     * The keywords are copied into an unmodifiable list, so later changes to the passed array
     * never reach the Setting; a null keyword makes List.copyOf throw.
     */
    static Setting flag(String key, boolean fallback, String page, String group,
                        String name, String about, String larger, String smaller,
                        String... keywords) {
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * The int fallback and bounds widen to double exactly, so the casts in define give back the
     * same numbers.
     */
    static Setting number(String key, int fallback, int min, int max, String page,
                          String group, String name, String about, String larger,
                          String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    static Setting decimal(String key, double fallback, double min, double max, String page,
                           String group, String name, String about, String larger,
                           String smaller, String... keywords) {
        return new Setting(key, Kind.DECIMAL, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Insertion-ordered, so iteration follows the order of the puts below.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        PAGES.put(TAB + "." + PAGE_AURA,
                "A field of qi around a held weapon, woken with a key: how far it carries the blow, "
                        + "what it takes from your qi, and how wide a swing reaches.");
        GROUPS.put(TAB + "." + PAGE_AURA + "." + REACH, "How far past the weapon the aura reaches, by realm.");
        GROUPS.put(TAB + "." + PAGE_AURA + "." + COST, "What the aura takes from your qi, and when it sleeps.");
        GROUPS.put(TAB + "." + PAGE_AURA + "." + SWING, "How wide the arc a swing hits is.");
    }

    /**
     * The order here sets the order of entries in the config file and of the results of onPage,
     * pages and groupsOn. Each key must match the string publish reads, or publish keeps its
     * fallback.
     */
    public static final List<Setting> SETTINGS = List.of(
            flag("weaponAura", true, PAGE_AURA, REACH, "Weapon Aura",
                    "Whether a weapon's qi aura can be woken at all. Press the aura key (V, as "
                            + "shipped) with a sword, an axe or a trident in your main hand: a ring "
                            + "of light marks the reach, and every swing hits everything in the arc "
                            + "in front of you, as far as the ring. Press it again, or let your qi "
                            + "run low, and it sleeps.",
                    "ON - the key wakes the aura on any weapon you hold.",
                    "OFF - the key does nothing; a weapon reaches as far as it always did.",
                    "aura", "weapon", "reach", "sword", "key", "technique"),

            number("auraReachPerRealm", 1, 0, 12, PAGE_AURA, REACH, "Reach Per Realm",
                    "How many blocks of reach the aura adds for every realm above Mortal: at one, "
                            + "Qi Refining reaches a block past the weapon, Golden Core three. A "
                            + "mortal has no realm to reach with, and so no aura.",
                    "Larger - the aura grows faster with the climb.",
                    "Smaller - at zero, no realm reaches past the weapon and the aura never wakes.",
                    "reach", "realm", "blocks"),

            number("auraReachAtMost", 12, 1, 64, PAGE_AURA, REACH, "Reach At Most",
                    "The most reach the aura ever adds, in blocks - twelve as shipped, which an "
                            + "immortal reaches by the realm count alone.",
                    "Larger - the high realms strike from farther still.",
                    "Smaller - the aura stops growing sooner.",
                    "reach", "most", "cap", "immortal"),

            number("auraCostPercent", 10, 0, 100, PAGE_AURA, COST, "Cost Of The Qi Held",
                    "The share of the qi you have that the aura takes each time it feeds, in "
                            + "percent: a tenth as shipped, so the cost shrinks as your qi does and "
                            + "never takes the last of it in one bite.",
                    "Larger - the aura eats your qi quickly.",
                    "Smaller - at zero, the aura is free.",
                    "cost", "qi", "percent"),

            number("auraCostEvery", 100, 1, 1200, PAGE_AURA, COST, "Feeds Every",
                    "How many ticks between feedings: a hundred is every five seconds.",
                    "Larger - the aura feeds seldom and lasts longer.",
                    "Smaller - the aura feeds often.",
                    "cost", "ticks", "seconds"),

            number("auraSleepPercent", 1, 0, 100, PAGE_AURA, COST, "Sleeps Below",
                    "Below this share of your full qi, in percent, the aura sleeps on its own - at "
                            + "one, when a hundredth is left. It wakes again when you press the key "
                            + "with qi to spare.",
                    "Larger - the aura leaves you more qi when it goes to sleep.",
                    "Smaller - the aura runs you down to nothing before it sleeps.",
                    "sleep", "qi", "floor"),

            number("auraArcDegrees", 60, 10, 180, PAGE_AURA, SWING, "Arc Width",
                    "How wide the arc in front of you a swing hits is, in degrees - sixty as "
                            + "shipped, a sweep; a hundred and eighty is everything in front of you.",
                    "Larger - a swing hits more of what stands around you.",
                    "Smaller - a swing hits only what you look at.",
                    "arc", "degrees", "swing", "width")
    );

    /**
     * Built once from SETTINGS; if a key were duplicated, the later setting would replace the
     * earlier one.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    /**
     * Empty until define runs, then holds one ConfigValue per key for the private readers.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES =
            new LinkedHashMap<>();

    static {
        for (Setting setting : SETTINGS) {
            BY_KEY.put(setting.key(), setting);
        }
    }

    /**
     * Null for a key not in SETTINGS.
     */
    public static Setting setting(String key) { return BY_KEY.get(key); }

    public static List<Setting> onPage(String page) {
        List<Setting> out = new ArrayList<>();
        for (Setting setting : SETTINGS) {
            if (setting.page().equals(page)) out.add(setting);
        }
        return out;
    }

    /**
     * Distinct pages in first-seen order; with the current list, just The Aura.
     */
    public static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (Setting setting : SETTINGS) {
            if (!out.contains(setting.page())) out.add(setting.page());
        }
        return out;
    }

    /**
     * Distinct groups of one page in first-seen order: for The Aura, Reach, Cost, then The Swing.
     * An unknown page gives an empty list.
     */
    public static List<String> groupsOn(String page) {
        List<String> out = new ArrayList<>();
        for (Setting setting : onPage(page)) {
            if (!out.contains(setting.group())) out.add(setting.group());
        }
        return out;
    }

    /**
     * Each comment call comes right before its define so the builder attaches it to that entry,
     * and push and pop bracket the loop so every key sits inside the aura section. publish sees
     * real values only after this has run.
     */
    static void define(ForgeConfigSpec.Builder builder) {
        builder.comment("The weapon aura: a field of qi around a held weapon that carries the blow farther.").push(PREFIX);
        for (Setting setting : SETTINGS) {
            builder.comment(UniverseConfig.wrap(setting.about()));
            // The switch covers every Kind, so a new kind will not compile until it gets a branch
            // here.
            ForgeConfigSpec.ConfigValue<?> value = switch (setting.kind()) {
                case FLAG -> builder.define(setting.key(), setting.flagDefault());
                case NUMBER -> builder.defineInRange(setting.key(),
                        (int) setting.fallback(), (int) setting.min(), (int) setting.max());
                case DECIMAL -> builder.defineInRange(setting.key(),
                        setting.fallback(), setting.min(), setting.max());
            };
            VALUES.put(setting.key(), value);
        }
        builder.pop();
    }

    /**
     * A key never defined, a value that is not a Boolean, or a get that throws, as when reading
     * before the config loads, all give the fallback.
     */
    private static boolean flag(String key, boolean fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) return fallback;
        try {
            Object got = value.get();
            return got instanceof Boolean b ? b : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Any Number is accepted and truncated by intValue, so 2.9 would read as 2.
     */
    private static int number(String key, int fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) return fallback;
        try {
            Object got = value.get();
            return got instanceof Number n ? n.intValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    private static double decimal(String key, double fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) return fallback;
        try {
            Object got = value.get();
            return got instanceof Number n ? n.doubleValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * AuraNumbers changes only when this runs. Each fallback equals that setting's shipped
     * default, so an early call still publishes the defaults.
     */
    public static void publish() {
        AuraNumbers.weaponAura = flag("weaponAura", true);
        AuraNumbers.reachPerRealm = number("auraReachPerRealm", 1);
        AuraNumbers.reachAtMost = number("auraReachAtMost", 12);
        AuraNumbers.costPercent = number("auraCostPercent", 10);
        AuraNumbers.costEvery = number("auraCostEvery", 100);
        AuraNumbers.sleepPercent = number("auraSleepPercent", 1);
        AuraNumbers.arcDegrees = number("auraArcDegrees", 60);
    }
}
