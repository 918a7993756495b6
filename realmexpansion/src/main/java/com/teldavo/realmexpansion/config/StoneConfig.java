/*
 * Describes every spirit-stone option once, as a Setting in SETTINGS, and builds everything else
 * from that list: lookup by key, the page and group listings, and the Forge spec entries that
 * define() registers under the "stones" section. define() keeps each registered ConfigValue in
 * VALUES by its bare key. publish() reads each one back through the private flag and number
 * readers and copies it into a volatile field, which the public getters return. Until publish()
 * runs, and whenever a key was never defined or its value can't be read, the getters give the
 * shipped defaults. So define() must run while the spec is built, and publish() after the config
 * loads and after each reload.
 */
package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The spirit stones' settings: how they climb their nine levels in spiritual
 * water, what taking one in gives, what Supreme and Immortal stones worn in the
 * charm slot give, what stepping from one grade to the next costs in the
 * Spirit-Stone Reservoir's side tab, and what the Primordial and Chaos stones do
 * carried bare or left lying on the ground.
 *
 * <p>Each value is read from the loaded config into a volatile field by
 * {@link #publish()}; until then the shipped values stand.</p>
 */
public final class StoneConfig {

    /**
     * Section that define() pushes and the first part of every Setting.path(), so the key
     * "stoneSteepSeconds" lives at "stones.stoneSteepSeconds".
     */
    public static final String PREFIX = "stones";

    /** The tab's caption. */
    public static final String TAB = "Spirit Stones";

    /**
     * Page captions are compared with equals() in onPage() and groupsOn(), and the same text is
     * also spelled out inside the PAGES and GROUPS keys below. Renaming a page here without
     * changing those literal keys leaves its description unreachable by the new name.
     */
    public static final String PAGE_STEEP = "Steeping";
    public static final String PAGE_USE = "Taking In";
    public static final String PAGE_WORN = "Worn";
    public static final String PAGE_GRADES = "Between Grades";
    /** What the Primordial and Chaos stones do carried bare or lying on the ground. */
    public static final String PAGE_UNSTABLE = "Unstable Stones";

    /**
     * Group captions are private and serve only as the group field of settings; like the page
     * captions, their text is repeated by hand in the GROUPS keys.
     */
    private static final String WATER = "In The Water";
    private static final String CULTIVATION = "Cultivation";
    private static final String ON_YOU = "On You";
    private static final String NEAR = "Those Near You";
    private static final String STEP_UP = "Stepping Up";
    private static final String CARRIED = "Carried Bare";
    private static final String THE_LAND = "The Land";
    private static final String FISSURES = "Fissures";
    private static final String LEFT_LYING = "Left Lying";
    private static final String BEAM = "The Beam";

    /**
     * FLAG settings are registered as booleans and NUMBER settings as ranged ints; define()
     * branches on this, and the matching reader in publish() must agree with it.
     */
    public enum Kind { FLAG, NUMBER }

    /** One knob. */
    public record Setting(
            String key,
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
            List<String> keywords
    ) {
        /**
         * Agrees with where define() puts the value only because define() pushes PREFIX and then
         * defines the bare key; both sides depend on PREFIX.
         */
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * A flag keeps its default in the int field as 1 or 0, and any nonzero value reads as
         * true: flag(..., true, ...) stores 1, so flagDefault() returns true.
         */
        boolean flagDefault() {
            return fallback != 0;
        }
    }

    /**
     * Range is fixed at 0 to 1 for flags, and the on and off texts are stored in the larger and
     * smaller slots, so for a flag those two fields hold the ON and OFF descriptions.
     */
    static Setting flag(String key, boolean fallback, String page, String group,
                        String name, String about, String on, String off, String... keywords) {
        // List.copyOf gives an unmodifiable keyword list and throws on a null element, so a null
        // keyword would fail while the class initializes.
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name, about,
                on, off, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * min, max and fallback go unchanged to defineInRange in define(), so callers keep min <=
     * fallback <= max.
     */
    static Setting number(String key, int fallback, int min, int max, String page,
                          String group, String name, String about, String larger,
                          String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name,
                about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Page descriptions keyed by TAB, a dot and the page caption, for example "Spirit
     * Stones.Steeping"; LinkedHashMap keeps the insertion order for anyone who iterates it.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    /**
     * Group descriptions keyed one level deeper, tab.page.group, for example "Spirit
     * Stones.Steeping.In The Water". get() on a combination not listed returns null.
     */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    static {
        // These keys are written out rather than built from TAB and the PAGE_ constants, so each
        // must equal TAB + "." + page exactly to line up with a setting's page.
        PAGES.put("Spirit Stones.Steeping",
                "How a spirit stone climbs its nine levels: left lying in spiritual water of its own grade or better, it fills one more of its nine slices each time the clock runs out.");
        PAGES.put("Spirit Stones.Taking In",
                "What a stone gives when it is taken in: always its qi, and from a level of your choosing cultivation as well.");
        PAGES.put("Spirit Stones.Worn",
                "Supreme and Immortal stones worn in the charm slot, with Curios installed: cultivation each second for you and for the cultivators and tamed creatures around you.");
        PAGES.put("Spirit Stones.Between Grades",
                "What it costs to turn stones from one grade to the next in the Spirit-Stone Reservoir's side tab, with Sects & Beasts installed.");
        PAGES.put("Spirit Stones.Unstable Stones",
                "What the Primordial and Chaos stones do carried bare or laid on the ground: the void cracks round them, and in a mortal world - any world but the Immortal Realm and the Sky Realm - they hurt their holder and break the land; thrown, they split it in fissures from the moment they land, under a beam that marks where they lie, and wait there to be picked up. A Containment Case keeps them quiet.");
        // Group entries are inserted in a different order from the pages in SETTINGS; only the
        // exact key matters for lookup, but iterating GROUPS shows this insertion order.
        GROUPS.put("Spirit Stones.Between Grades.Stepping Up",
                "How many stones of the grade below make one of the grade above.");
        GROUPS.put("Spirit Stones.Unstable Stones.Carried Bare",
                "Whether the stones crack the void, and how hard they hurt their holder.");
        GROUPS.put("Spirit Stones.Unstable Stones.The Land",
                "Whether the stones break the land round them, and how far.");
        GROUPS.put("Spirit Stones.Unstable Stones.Fissures", "How a thrown stone splits the land round where it lies.");
        GROUPS.put("Spirit Stones.Unstable Stones.Left Lying",
                "Whether a thrown stone waits where it lies until it is picked up.");
        GROUPS.put("Spirit Stones.Unstable Stones.The Beam",
                "The column of light over a thrown stone, as your own game draws it.");
        GROUPS.put("Spirit Stones.Steeping.In The Water", "Whether stones climb in water, and how long a level takes.");
        GROUPS.put("Spirit Stones.Taking In.Cultivation",
                "From which level a stone feeds your cultivation, and how much.");
        GROUPS.put("Spirit Stones.Worn.On You",
                "What a worn stone gives you, and the mark it shows on your cultivation bar.");
        GROUPS.put("Spirit Stones.Worn.Those Near You",
                "How far a worn stone reaches, and how the regard of those it helps grows.");
    }

    /**
     * The master list. Its order fixes the order of BY_KEY, of what pages() and groupsOn() return,
     * and of the entries define() writes. Keys must be unique, because BY_KEY and VALUES keep only
     * the last setting per key. Each fallback here is repeated in the static block of shipped
     * values and again in publish().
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
                    "regard", "most", "cap", "favour"),
            number("stoneStepCost", 36, 9, 1000, PAGE_GRADES, STEP_UP, "Stones A Step",
                    "How many stones of the grade below, of any level, the Spirit-Stone Reservoir's side tab takes for one stone of the grade above at level one - thirty-six as shipped, and no more than a thousand. Nine is the cultivation mod's own nine-to-one, whose recipes stay; it can go no lower. A stone turned down gives eight of the grade below, and an Immortal stone one less than this, so no round trip ever makes stones.",
                    "Larger - each grade is dearer to reach.",
                    "Smaller - at nine, a step costs what the cultivation mod's own does.",
                    "step", "grade", "reservoir", "exchange", "cost"),
            flag("stoneUnstable", true, PAGE_UNSTABLE, CARRIED, "Unstable Stones",
                    "Whether Primordial and Chaos stones carried bare - anywhere in your pack but inside a Containment Case - or laid on the ground crack the void round them: dark sparks in the air, the screen's edges crazing over and a low hum, and in a mortal world the harm and the breaking below. In the Immortal Realm and the Sky Realm they only show their cracks.",
                    "ON - the deepest stones must be carried in a case.",
                    "OFF - every stone is quiet, carried any way at all.",
                    "unstable", "primordial", "chaos", "void", "case"),
            number("stoneUnstableHarmTenths", 10, 0, 1000, PAGE_UNSTABLE, CARRIED, "Harm At First",
                    "How much a bare Primordial stone hurts its holder each second in a mortal world at first, in tenths of a point of health - ten, half a heart, as shipped. A Chaos stone hurts twice as much. A player in creative or watching is never hurt.",
                    "Larger - the first seconds already hurt.",
                    "Smaller - at zero, the harm only comes as it grows.",
                    "harm", "damage", "tenths", "health"),
            number("stoneUnstableHarmGrowthTenths", 10, 0, 1000, PAGE_UNSTABLE, CARRIED, "Harm Grows By",
                    "How much more the harm is for every ten seconds a bare stone is carried, in tenths of a point of health - ten as shipped, so after a minute a Primordial stone takes three and a half hearts a second.",
                    "Larger - carrying one bare is soon deadly.",
                    "Smaller - at zero, the harm stays where it began.",
                    "harm", "grow", "seconds", "damage"),
            number("stoneUnstableHarmMostTenths", 100, 0, 10000, PAGE_UNSTABLE, CARRIED, "Harm At Most",
                    "The most a bare Primordial stone hurts each second, however long it is carried, in tenths of a point of health - a hundred, five hearts, as shipped; twice that for a Chaos stone.",
                    "Larger - nothing but a case saves a holder for long.",
                    "Smaller - a strong cultivator can carry one a while.",
                    "harm", "most", "cap", "damage"),
            flag("stoneUnstableLand", true, PAGE_UNSTABLE, THE_LAND, "Cracks The Land",
                    "Whether a bare stone carried or lying in a mortal world breaks the land round it: natural stone cracks to its rubble, earth to coarse dirt, and rubble, gravel and sand crumble into the void. Carried, one block more each second for every ten seconds, ten at most; thrown, in fissures that run out from where it lies from the moment it lands (Fissures, below), the ground under the stone itself left whole. Nothing built, nothing holding things, nothing harder than obsidian and no claimed land is ever touched.",
                    "ON - a careless cultivator leaves a scar on the land.",
                    "OFF - the land is never touched.",
                    "land", "break", "crack", "blocks", "grief"),
            number("stoneUnstableReach", 10, 0, 30, PAGE_UNSTABLE, THE_LAND, "Crack Reach",
                    "How far from the stone, in blocks, the land may crack - ten as shipped. A thrown stone's fissures run out as far as this. At zero the land is never touched.",
                    "Larger - the scar spreads wide.",
                    "Smaller - only the ground close by breaks.",
                    "reach", "blocks", "radius", "land"),
            number("stoneFissures", 10, 0, 30, PAGE_UNSTABLE, FISSURES, "Fissures",
                    "How many fissures run out from a thrown Chaos or Primordial stone, spread round it - ten as shipped. Each is a line of fallen ground with rubble at its floor and cracked earth along its lips, following the land as it rises and falls; a wall, a ledge, water or claimed land ends it. Only in a mortal world, and only while Cracks The Land is on.",
                    "Larger - the land round a thrown stone is torn into a star.",
                    "Smaller - a few long cracks; at zero a thrown stone splits nothing.",
                    "fissures", "cracks", "thrown", "count", "land"),
            number("stoneFissurePace", 10, 10, 100, PAGE_UNSTABLE, FISSURES, "Fissure Pace",
                    "How many blocks each fissure runs on for every ten seconds a Chaos stone lies - ten as shipped, a block a second, the first in the very second it lands. A Primordial stone's fissures run at half this pace.",
                    "Larger - the land splits as you watch.",
                    "Smaller - the fissures creep out over minutes.",
                    "pace", "speed", "seconds", "fissures"),
            number("stoneFissureRun", 100, 10, 100, PAGE_UNSTABLE, FISSURES, "Fissure Run",
                    "How far the fissures run from a thrown Chaos stone, in percent of the Crack Reach - a hundred as shipped, all the way out to it; they stop there, so the scar never grows past it. A Primordial stone's run half as far.",
                    "Larger - the fissures reach the edge of the Crack Reach.",
                    "Smaller - a tight star round the stone.",
                    "run", "length", "reach", "fissures"),
            flag("stoneThrownKept", true, PAGE_UNSTABLE, LEFT_LYING, "Thrown Stones Stay",
                    "Whether a bare Primordial or Chaos stone lying on the ground stays there until it is picked up, instead of vanishing five minutes after it falls as everything dropped does - so a thrown stone is never lost, however long its thrower is away. Picking it up and the Containment Case are as ever, and a case dropped with stones in it is cleared like anything else; a stone that falls into the void below the world is still gone.",
                    "ON - a thrown stone waits for its thrower.",
                    "OFF - a thrown stone vanishes after five minutes, like anything dropped.",
                    "despawn", "kept", "lost", "thrown", "clean"),
            flag("stoneBeamShown", true, PAGE_UNSTABLE, BEAM, "Beam Over A Thrown Stone",
                    "Whether a bare Primordial or Chaos stone lying on the ground stands under a column of light, from where it lies up into the sky, so a thrown stone is always found again: black with a violet edge for Chaos, starry blue for Primordial, seen by day and by night. Your own game draws it for the stones it can see, so this is your setting alone - a server's copy of it changes nobody's screen. A stone in a Containment Case or in a hand has no beam.",
                    "ON - a thrown stone shows from afar, day and night.",
                    "OFF - no beam; the stone shows only its sparks.",
                    "beam", "light", "find", "thrown", "column"),
            number("stoneBeamHeight", 200, 10, 1000, PAGE_UNSTABLE, BEAM, "Beam Height",
                    "How tall the beam over a thrown stone stands, in blocks up from where it lies - two hundred as shipped, enough to clear the hills round it. Its top part fades into the sky. Yours alone, like the switch above.",
                    "Larger - the beam reaches the clouds and past them.",
                    "Smaller - a short column, seen only close by.",
                    "beam", "height", "blocks", "tall"),
            number("stoneBeamWidth", 80, 10, 300, PAGE_UNSTABLE, BEAM, "Beam Width",
                    "How wide the beam is, edge to edge, in hundredths of a block - eighty as shipped: a dark core four tenths of a block across, and its glowing edge on either side. Yours alone.",
                    "Larger - a broad pillar, plain from far off.",
                    "Smaller - a thread of light.",
                    "beam", "width", "wide", "thin"),
            number("stoneBeamDistance", 100, 10, 500, PAGE_UNSTABLE, BEAM, "Beam Seen Within",
                    "How far off, in blocks, the beam over a thrown stone is drawn - a hundred as shipped, and it fades out as it nears that distance. Your game only knows of a dropped thing the server has told it of - about ninety-six blocks round you as the game sets it - so a larger figure shows farther beams only where a server tells of things farther off. Yours alone.",
                    "Larger - beams from farther off, where the server tells of them.",
                    "Smaller - only the stones close by show a beam.",
                    "beam", "distance", "far", "range"));

    /**
     * Filled from SETTINGS by the static block below. That block must stay after the SETTINGS
     * declaration, since static initializers run in text order and SETTINGS would still be null
     * above it.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    /**
     * Filled only by define(); while it is empty, every reader falls back to its default.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES
            = new LinkedHashMap<>();

    static {
        // Walks SETTINGS in order, so a repeated key would replace the earlier entry.
        for (Setting setting : SETTINGS) {
            BY_KEY.put(setting.key(), setting);
        }
    }

    /**
     * Never instantiated; all state and behaviour are static.
     */
    private StoneConfig() {
    }

    /**
     * Returns null for a key not in SETTINGS, so callers must check before using the result.
     */
    public static Setting setting(String key) {
        return BY_KEY.get(key);
    }

    /**
     * Linear scan that keeps SETTINGS order; the match is exact and case-sensitive, and an unknown
     * page gives an empty list, not null.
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
     * Distinct pages in the order each first appears in SETTINGS. For the list as shipped that is
     * Steeping, Taking In, Worn, Between Grades, Unstable Stones. The contains() check is linear,
     * which is fine for a list this short.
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
     * Distinct groups on one page, in first-appearance order: "Worn" gives On You, then Those Near
     * You. An unknown page gives an empty list.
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
     * Registers every setting on the given builder and records its ConfigValue in VALUES. Nothing
     * but defaults can be published before this runs. A second call replaces the VALUES entries
     * with the newer ConfigValues.
     */
    static void define(ForgeConfigSpec.Builder builder) {
        // This push pairs with the pop at the end; everything defined between them sits under the
        // "stones." path.
        builder.comment("The spirit stones' levels: how they climb in water, what they give taken in, and worn.")
                .push(PREFIX);
        for (Setting setting : SETTINGS) {
            // builder.comment attaches to the next define call, so it must come directly before
            // the define of the same setting.
            builder.comment(UniverseConfig.wrap(setting.about()));
            // Flags are defined with a Boolean default; numbers go through defineInRange with the
            // setting's fallback, min and max. So stepCost is held to 9..1000 and charmRegardMost
            // to -1000..1000000 by Forge's own range validation.
            ForgeConfigSpec.ConfigValue<?> value = setting.kind() == Kind.FLAG
                    ? builder.define(setting.key(), setting.flagDefault())
                    : builder.defineInRange(setting.key(), setting.fallback(),
                    setting.min(), setting.max());
            // Stored under the bare key, not path(), which is also how the readers look values up.
            VALUES.put(setting.key(), value);
        }
        // Closes the section so that later definitions on the same builder are not nested under
        // "stones".
        builder.pop();
    }

    /**
     * Gives the fallback in three cases: the key was never defined, the stored value is not a
     * Boolean, or get() throws a RuntimeException, as it can when read before the config is
     * loaded.
     */
    private static boolean flag(String key, boolean fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            Object got = value.get();
            // The pattern both tests and casts, so a value of the wrong type, such as a number
            // where a flag is expected, yields the fallback instead of a ClassCastException.
            return got instanceof Boolean b ? b : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Follows the same fallback rules as the boolean reader.
     */
    private static int number(String key, int fallback) {
        ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
        if (value == null) {
            return fallback;
        }
        try {
            Object got = value.get();
            // intValue() narrows any Number rather than rejecting it: a Double 36.9 becomes 36,
            // and a Long beyond int range wraps.
            return got instanceof Number n ? n.intValue() : fallback;
        } catch (RuntimeException notLoaded) {
            return fallback;
        }
    }

    /**
     * Published copies of each option, read by the getters from any thread without locking.
     * volatile makes each single write visible to other threads. publish() writes them one after
     * another, though, so a reader running during publish() can see some new values beside some
     * old ones.
     */
    private static volatile boolean steeping;
    private static volatile int steepSeconds;
    private static volatile int cultivationFromLevel;
    private static volatile int cultivationPercent;
    private static volatile boolean charms;
    private static volatile int charmPerMille;
    private static volatile boolean charmMark;
    private static volatile int charmReach;
    private static volatile int charmRegardSeconds;
    private static volatile int charmRegardMost;
    private static volatile int stepCost;
    private static volatile boolean unstable;
    private static volatile int unstableHarmTenths;
    private static volatile int unstableHarmGrowthTenths;
    private static volatile int unstableHarmMostTenths;
    private static volatile boolean unstableLand;
    private static volatile int unstableReach;
    private static volatile int fissures;
    private static volatile int fissurePace;
    private static volatile int fissureRun;
    private static volatile boolean thrownKept;
    private static volatile boolean beamShown;
    private static volatile int beamHeight;
    private static volatile int beamWidth;
    private static volatile int beamDistance;

    // The shipped values, until publish() reads the loaded config.
    static { steeping = true; steepSeconds = 300; cultivationFromLevel = 6;
      // These figures match the fallbacks in SETTINGS and in publish(). If a default changes in
      // only one of the three places, the value before loading, the value written into a new
      // config file and the value used when reading fails can disagree.
      cultivationPercent = 100; charms = true; charmPerMille = 1; charmMark = true;
      charmReach = 8; charmRegardSeconds = 30; charmRegardMost = 200;
      // 36 lies inside the 9..1000 range that defineInRange applies once the config is loaded, so
      // consumers see a value in that range whether or not loading has happened.
      stepCost = 36; unstable = true;
      unstableHarmTenths = 10; unstableHarmGrowthTenths = 10; unstableHarmMostTenths = 100;
      unstableLand = true; unstableReach = 10;
      fissures = 10; fissurePace = 10; fissureRun = 100;
      thrownKept = true;
      beamShown = true; beamHeight = 200; beamWidth = 80; beamDistance = 100; }

    /**
     * Each getter returns the last published value, or the shipped one before publish(). None of
     * them reads the config, so an edited config shows only after the next publish().
     */
    public static boolean steeping() { return steeping; }
    public static int steepSeconds() { return steepSeconds; }
    /**
     * From a loaded config this lies between 2 and 10, the range given in SETTINGS.
     */
    public static int cultivationFromLevel() { return cultivationFromLevel; }
    public static int cultivationPercent() { return cultivationPercent; }
    public static boolean charms() { return charms; }
    public static int charmPerMille() { return charmPerMille; }
    public static boolean charmMark() { return charmMark; }
    public static int charmReach() { return charmReach; }
    public static int charmRegardSeconds() { return charmRegardSeconds; }
    /**
     * The only option here whose range allows a negative value, down to -1000.
     */
    public static int charmRegardMost() { return charmRegardMost; }
    /**
     * From a loaded config this is at least 9; the shipped 36 holds until publish().
     */
    public static int stepCost() { return stepCost; }
    public static boolean unstable() { return unstable; }
    public static int unstableHarmTenths() { return unstableHarmTenths; }
    public static int unstableHarmGrowthTenths() { return unstableHarmGrowthTenths; }
    public static int unstableHarmMostTenths() { return unstableHarmMostTenths; }
    public static boolean unstableLand() { return unstableLand; }
    public static int unstableReach() { return unstableReach; }
    public static int fissures() { return fissures; }
    public static int fissurePace() { return fissurePace; }
    public static int fissureRun() { return fissureRun; }
    public static boolean thrownKept() { return thrownKept; }
    public static boolean beamShown() { return beamShown; }
    public static int beamHeight() { return beamHeight; }
    public static int beamWidth() { return beamWidth; }
    public static int beamDistance() { return beamDistance; }

    /**
     * Copies every loaded value into its field; call it after the config loads and again after
     * each reload. Keys and fallbacks are written out here again rather than taken from SETTINGS.
     * A renamed key must therefore change here too, or VALUES.get finds nothing and the field
     * keeps getting the fallback.
     */
    public static void publish() {
        // If define() never ran, flag("stoneSteeping", true) finds no entry in VALUES, and
        // steeping stays true.
        steeping = flag("stoneSteeping", true);
        // When the config is loaded, the value comes back already held to 10..86400; 300 is used
        // only when reading fails.
        steepSeconds = number("stoneSteepSeconds", 300);
        cultivationFromLevel = number("stoneCultivationFromLevel", 6);
        cultivationPercent = number("stoneCultivationPercent", 100);
        charms = flag("stoneCharms", true);
        charmPerMille = number("stoneCharmPerMille", 1);
        charmMark = flag("stoneCharmMark", true);
        charmReach = number("stoneCharmReach", 8);
        charmRegardSeconds = number("stoneCharmRegardSeconds", 30);
        charmRegardMost = number("stoneCharmRegardMost", 200);
        // A loaded stepCost is never below 9 or above 1000, and a failed read gives 36.
        stepCost = number("stoneStepCost", 36);
        unstable = flag("stoneUnstable", true);
        unstableHarmTenths = number("stoneUnstableHarmTenths", 10);
        unstableHarmGrowthTenths = number("stoneUnstableHarmGrowthTenths", 10);
        unstableHarmMostTenths = number("stoneUnstableHarmMostTenths", 100);
        unstableLand = flag("stoneUnstableLand", true);
        // The fissure settings below are read independently; nothing here ties fissureRun or
        // fissurePace to unstableReach.
        unstableReach = number("stoneUnstableReach", 10);
        fissures = number("stoneFissures", 10);
        fissurePace = number("stoneFissurePace", 10);
        fissureRun = number("stoneFissureRun", 100);
        thrownKept = flag("stoneThrownKept", true);
        beamShown = flag("stoneBeamShown", true);
        beamHeight = number("stoneBeamHeight", 200);
        beamWidth = number("stoneBeamWidth", 80);
        // Last field written. Until this line runs, other threads may still see earlier values for
        // the fields not yet reached.
        beamDistance = number("stoneBeamDistance", 100);
    }
}
