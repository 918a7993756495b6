/*
 * Declares every follower setting once, as a Setting record in SETTINGS that holds its config key,
 * kind, default, range, page and group, and display text. Both the Forge config entries and the
 * page and group lookups are built from that one list. define registers each setting under the
 * followers section, in list order, and keeps the resulting ConfigValue in VALUES by key. publish
 * later reads those values back and copies them into the static fields of FollowerNumbers. Until
 * define has run, or while a value cannot be read, each reader returns its own literal fallback.
 * PAGES and GROUPS hold the description text for each page and group, keyed by dotted
 * Followers.page and Followers.page.group paths.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.realmexpansion.content.FollowerNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The followers settings: who will follow you, how many, and how a follower keeps up,
 * fights and comes along between worlds.
 */
public final class FollowerConfig {

    private FollowerConfig() {}

    /**
     * Section name pushed by define, and the first part of every Setting.path(), so each key sits
     * one level below it in the config file.
     */
    public static final String PREFIX = "followers";
    /**
     * First part of every PAGES and GROUPS key; the settings themselves store only the bare page
     * and group names.
     */
    public static final String TAB = "Followers";

    /**
     * Stored as is in each Setting.page(); onPage, pages and groupsOn match these strings exactly,
     * so they must stay equal to the page parts of the PAGES keys.
     */
    public static final String PAGE_RECRUITING = "Recruiting";
    public static final String PAGE_ON_THE_ROAD = "On The Road";

    /**
     * Group names, stored bare in Setting.group() and joined under TAB and the page only in the
     * GROUPS keys.
     */
    private static final String REGARD = "Regard";
    private static final String HOW_MANY = "How Many";
    private static final String KEEPING_UP = "Keeping Up";
    private static final String FIGHTING = "Fighting";
    private static final String WORLDS = "Between Worlds";

    /**
     * Chooses both the builder call in define and the reader used in publish: FLAG for a boolean,
     * NUMBER for an int range, DECIMAL for a double range.
     */
    public enum Kind { FLAG, NUMBER, DECIMAL }

    /**
     * Every kind keeps its default and bounds as doubles; for a FLAG, larger and smaller hold the
     * ON and OFF lines, and the bounds are 0 and 1.
     */
    public record Setting(
            String key,
            Kind kind,
            double fallback,
            double min,
            double max,
            String page,
            String group,
            String name,
            String about,
            String larger,
            String smaller,
            List<String> keywords
    ) {
        public String path() {
            // For example, the key followPace gives followers.followPace.
            return PREFIX + "." + key;
        }

        /** The default value of a flag setting. */
        boolean flagDefault() {
            // A flag stores its default as 1 or 0, so any nonzero fallback reads as ON.
            return fallback != 0;
        }
    }

    /**
     * The ON line goes into the larger slot and the OFF line into smaller; keywords become an
     * unmodifiable list, and List.copyOf throws on a null keyword.
     */
    static Setting flag(String key, boolean fallback, String page, String group,
                        String name, String about, String on, String off, String... keywords) {
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name, about,
                on, off, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Int default and bounds widen to double without loss, and define casts them back to int, so
     * an int range comes back exactly.
     */
    static Setting number(String key, int fallback, int min, int max, String page, String group,
                          String name, String about, String larger, String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Unlike number, the default and bounds stay fractional, and define hands them to the double
     * form of defineInRange.
     */
    static Setting decimal(String key, double fallback, double min, double max, String page,
                           String group, String name, String about, String larger, String smaller,
                           String... keywords) {
        return new Setting(key, Kind.DECIMAL, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Page descriptions keyed by Followers.page; LinkedHashMap keeps insertion order, so iteration
     * gives the pages in the order they are put below.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    /**
     * Group descriptions keyed by Followers.page.group, for example Followers.Recruiting.Regard,
     * also in insertion order.
     */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        PAGES.put(TAB + "." + PAGE_RECRUITING,
                "Who will follow you, and how many: a wild cultivator who thinks well "
                + "enough of you can be asked - crouch and right-click them with an empty "
                + "hand - and the same click tells a follower to stay, and then to go.");
        PAGES.put(TAB + "." + PAGE_ON_THE_ROAD,
                "What a follower does once they follow: how they keep up, whether they "
                + "fight for you, and whether they come with you from world to world.");

        GROUPS.put(TAB + "." + PAGE_RECRUITING + "." + REGARD,
                "The regard it takes - the base mod's own measure, raised by gifts and trade.");
        GROUPS.put(TAB + "." + PAGE_RECRUITING + "." + HOW_MANY,
                "How many may follow you, by your realm.");
        GROUPS.put(TAB + "." + PAGE_ON_THE_ROAD + "." + KEEPING_UP,
                "How closely a follower keeps to you.");
        GROUPS.put(TAB + "." + PAGE_ON_THE_ROAD + "." + FIGHTING,
                "Whether a follower takes up your fights.");
        GROUPS.put(TAB + "." + PAGE_ON_THE_ROAD + "." + WORLDS,
                "Whether a follower comes along when you leave a world.");
    }

    /**
     * This order fixes the order of entries in the config file and in onPage, and the first-seen
     * order that pages and groupsOn report. Each default here should agree with the literal
     * fallback for the same key in publish, because publish returns that literal whenever a value
     * cannot be read.
     */
    public static final List<Setting> SETTINGS = List.of(
            flag("followers", true, PAGE_RECRUITING, REGARD, "Followers",
                    "Whether wild cultivators can be asked to follow you at all. Crouch and "
                    + "right-click one with an empty hand: if they think well enough of you, "
                    + "they follow; the same click then tells them to stay where they are, and "
                    + "the next to go their own way. Off, the click opens their usual screen "
                    + "and nobody follows anyone.",
                    "ON - a cultivator who holds you in enough regard will follow you when asked.",
                    "OFF - nobody follows; followers you already have go back to their own lives.",
                    "follower", "follow", "recruit", "companion", "cultivator"),

            number("followAtFavorability", 100, -1000, 1_000_000, PAGE_RECRUITING, REGARD,
                    "Regard To Follow",
                    "How well a cultivator must think of you before they follow - on the base "
                    + "mod's own scale of regard, the one gifts and fair trade raise and striking "
                    + "them lowers. A hundred is the point at which the base mod's cultivators stop "
                    + "fighting you, so as shipped a follower is someone already at peace with you.",
                    "Larger - only cultivators who think very well of you will follow; more gifts first.",
                    "Smaller - cultivators follow sooner; at zero, any who is not hostile will.",
                    "regard", "favor", "favour", "gift", "threshold"),

            number("leaveBelowFavorability", 0, -1_000_000, 1_000_000, PAGE_RECRUITING, REGARD,
                    "Regard To Stay",
                    "Below this regard a follower leaves you on their own - strike them, rob "
                    + "them, let their regard fall, and one day they are simply gone. Keep it "
                    + "under the regard it takes to follow, or a follower would leave the moment "
                    + "they came.",
                    "Larger - followers are quicker to leave when your standing with them slips.",
                    "Smaller - followers put up with more; far below zero they stay through "
                    + "anything short of hatred.",
                    "regard", "leave", "favor", "favour"),

            number("followersAtMortal", 1, 0, 64, PAGE_RECRUITING, HOW_MANY, "Followers At Mortal",
                    "How many cultivators may follow you while you are a mortal. Each realm above "
                    + "adds the number below.",
                    "Larger - more company from the start.",
                    "Smaller - at zero, nobody follows a mortal; the first follower waits for the first realm.",
                    "cap", "count", "mortal", "how many"),

            number("followersPerRealm", 1, 0, 64, PAGE_RECRUITING, HOW_MANY, "Followers Per Realm",
                    "How many more cultivators may follow you for every realm you have climbed "
                    + "past Mortal. At one, a Golden Core cultivator leads four; at zero, the "
                    + "Mortal number is all anyone ever leads.",
                    "Larger - a whole sect at your heels by the high realms.",
                    "Smaller - your company stays small whatever you become.",
                    "cap", "count", "realm", "how many"),

            decimal("followDistance", 3.0, 1.0, 16.0, PAGE_ON_THE_ROAD, KEEPING_UP, "Follow Distance",
                    "How close a follower walks to you before they stop and wait, in blocks.",
                    "Larger - they hang back; more room around you.",
                    "Smaller - they crowd you.", "distance", "close", "blocks"),

            decimal("catchUpDistance", 24.0, 8.0, 128.0, PAGE_ON_THE_ROAD, KEEPING_UP,
                    "Catch-Up Distance",
                    "Farther than this from you and a follower stops walking and simply appears "
                    + "beside you, as a wolf does - across a river, up a cliff, or when you fly "
                    + "off on a sword. In blocks.",
                    "Larger - followers walk farther before they jump to you; a flyer loses them for longer.",
                    "Smaller - they are never far; at eight they are at your side the moment you turn a corner.",
                    "teleport", "catch up", "wolf", "far"),

            decimal("followPace", 1.15, 0.5, 3.0, PAGE_ON_THE_ROAD, KEEPING_UP, "Follow Pace",
                    "How fast a follower walks after you, as a share of their own walking pace: "
                    + "above one they hurry, below it they dawdle.",
                    "Larger - they keep up with a sprinting player.",
                    "Smaller - they fall behind and catch up in jumps instead.",
                    "speed", "pace", "walk"),

            decimal("stayLeash", 8.0, 1.0, 64.0, PAGE_ON_THE_ROAD, KEEPING_UP, "Stay Leash",
                    "A follower told to stay goes about their business, but no farther than this "
                    + "from where they were told, in blocks; past it they walk back.",
                    "Larger - a follower told to stay roams the whole camp.",
                    "Smaller - they stand almost where you left them.",
                    "stay", "leash", "wait"),

            flag("fightForYou", true, PAGE_ON_THE_ROAD, FIGHTING, "Fight For You",
                    "Whether followers take up your fights: what you strike they strike, and what "
                    + "strikes you they turn on - within reach, and never a fellow follower or you. "
                    + "They keep the base mod's own sense: a cultivator still retreats when hurt, "
                    + "and still will not attack what the base mod forbids them.",
                    "ON - your followers are your guard.",
                    "OFF - followers keep you company and leave the fighting to you.",
                    "fight", "guard", "defend", "attack"),

            decimal("fightReach", 32.0, 4.0, 128.0, PAGE_ON_THE_ROAD, FIGHTING, "Fight Reach",
                    "How far from you a follower may be and still take up your fight, in blocks.",
                    "Larger - followers you left behind come running to a fight.",
                    "Smaller - only those at your side join in.", "fight", "reach", "distance"),

            flag("comeAlong", true, PAGE_ON_THE_ROAD, WORLDS, "Come Along",
                    "Whether followers come with you when you leave a world any way at all - "
                    + "through a sky door, a planet's sphere, a portal, a rocket. They arrive "
                    + "beside you.",
                    "ON - a follower near you when you go arrives with you.",
                    "OFF - followers stay in the world you left; they are still yours when you return.",
                    "world", "dimension", "door", "portal", "come along"),

            decimal("comeAlongReach", 64.0, 4.0, 256.0, PAGE_ON_THE_ROAD, WORLDS,
                    "Come-Along Reach",
                    "How far from you a follower may be, when you leave a world, and still come "
                    + "along, in blocks.",
                    "Larger - a follower you left at camp still comes.",
                    "Smaller - only those beside you come.", "world", "reach", "distance")
    );

    /**
     * Filled by the static block below; this needs SETTINGS to be built first, which holds because
     * static initialisers run in textual order.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    /**
     * Returns null for an unknown key. If two settings shared a key, only the later one would be
     * kept here, though both would stay in SETTINGS.
     */
    public static Setting setting(String key) { return BY_KEY.get(key); }
    static {
        for (Setting s : SETTINGS) BY_KEY.put(s.key(), s);
    }

    /**
     * A new mutable list on each call, in SETTINGS order; an unknown page gives an empty list.
     */
    public static List<Setting> onPage(String page) {
        List<Setting> out = new ArrayList<>();
        for (Setting s : SETTINGS) if (s.page().equals(page)) out.add(s);
        return out;
    }

    /**
     * Distinct pages in first-seen order: with SETTINGS as given, this is Recruiting, then On The
     * Road.
     */
    public static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (Setting s : SETTINGS) if (!out.contains(s.page())) out.add(s.page());
        return out;
    }

    /**
     * Distinct groups of one page in first-seen order, for example Regard then How Many for
     * Recruiting.
     */
    public static List<String> groupsOn(String page) {
        List<String> out = new ArrayList<>();
        for (Setting s : onPage(page)) if (!out.contains(s.group())) out.add(s.group());
        return out;
    }

    /**
     * Filled only by define and keyed by Setting.key; while it is empty, every reader below
     * returns its fallback.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES =
            new LinkedHashMap<>();

    /**
     * Must run while the spec is being built and before publish. The comment given before push
     * becomes the section's comment, and pop closes the section so that later definitions land
     * outside it.
     */
    static void define(ForgeConfigSpec.Builder b) {
        b.comment("Followers: wild cultivators who follow you, fight for you and come along "
                + "between worlds.").push(PREFIX);
        for (Setting s : SETTINGS) {
            b.comment(UniverseConfig.wrap(s.about()));
            ForgeConfigSpec.ConfigValue<?> value = switch (s.kind()) {
                case FLAG -> b.define(s.key(), s.flagDefault());
                // The casts back to int select the int overload of defineInRange, so the stored
                // value comes back as an Integer and not a Double.
                case NUMBER -> b.defineInRange(
                        s.key(), (int) s.fallback(), (int) s.min(), (int) s.max());
                case DECIMAL -> b.defineInRange(s.key(), s.fallback(), s.min(), s.max());
            };
            // Stored as soon as it is defined, before any file is loaded; a get at that point may
            // throw, and the readers catch that.
            VALUES.put(s.key(), value);
        }
        b.pop();
    }

    /**
     * Returns the fallback when define has not run for this key, when get throws, or when the
     * value is not a Boolean. For example, before the config loads, flag("comeAlong", true) gives
     * true. This overloads the Setting factory of the same name by its parameter list.
     */
    private static boolean flag(String key, boolean fallback) {
        var v = VALUES.get(key);
        if (v == null) return fallback;
        try {
            return v.get() instanceof Boolean x ? x : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Same fallback rules as flag; any Number is accepted and cut down by intValue, so a stored
     * 2.9 would read as 2.
     */
    private static int number(String key, int fallback) {
        var v = VALUES.get(key);
        if (v == null) return fallback;
        try {
            return v.get() instanceof Number x ? x.intValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Same fallback rules; a value stored as an int widens exactly, so this reader works for
     * NUMBER entries too.
     */
    private static double decimal(String key, double fallback) {
        var v = VALUES.get(key);
        if (v == null) return fallback;
        try {
            return v.get() instanceof Number x ? x.doubleValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Copies every setting into the FollowerNumbers fields, so code that reads those fields sees
     * changed values only after this runs again. Each key string must match a SETTINGS key
     * exactly: a misspelt key finds nothing in VALUES and quietly yields the literal fallback.
     */
    public static void publish() {
        FollowerNumbers.followers = flag("followers", true);
        FollowerNumbers.followAtFavorability = number("followAtFavorability", 100);
        FollowerNumbers.leaveBelowFavorability = number("leaveBelowFavorability", 0);

        // Published as two separate numbers; nothing here combines them with a realm.
        FollowerNumbers.followersAtMortal = number("followersAtMortal", 1);
        FollowerNumbers.followersPerRealm = number("followersPerRealm", 1);

        FollowerNumbers.followDistance = decimal("followDistance", 3.0);
        FollowerNumbers.catchUpDistance = decimal("catchUpDistance", 24.0);
        FollowerNumbers.followPace = decimal("followPace", 1.15);
        FollowerNumbers.stayLeash = decimal("stayLeash", 8.0);

        FollowerNumbers.fightForYou = flag("fightForYou", true);
        FollowerNumbers.fightReach = decimal("fightReach", 32.0);

        FollowerNumbers.comeAlong = flag("comeAlong", true);
        FollowerNumbers.comeAlongReach = decimal("comeAlongReach", 64.0);
    }
}
