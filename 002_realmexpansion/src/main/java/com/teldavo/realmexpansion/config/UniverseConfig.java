/*
 * Declares the mod's universe config section as one ordered table of settings and carries its
 * values into the game. Each SETTINGS entry carries a key, kind, default, range, page, group and
 * display text; define registers every entry on a ForgeConfigSpec.Builder under the universe
 * prefix and keeps each returned handle in VALUES, and publish reads those handles into
 * UniverseNumbers' static fields, then calls its changed hook. PAGES and GROUPS describe each page
 * and group, and setting, onPage, pages and groupsOn walk the table by key, page and group. For
 * anything define has not registered, publish falls back to its literal defaults.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.realmexpansion.content.UniverseNumbers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The Xiao Universe's switches and numbers - the doors between worlds, who and what goes through them, the chase, space, the Sky Realm, our worlds, breathing, raids, air, ascension and the Realm Stone - each page titled, its settings in named groups, each saying what it does and what larger and smaller mean.
 */
public final class UniverseConfig {
    /**
     * Two things use this name: define pushes it as its section, and Setting.path puts it in front
     * of every key, so the two always agree. The key doors is therefore written and read as
     * universe.doors, and jumpInterval as universe.jumpInterval. Changing this string moves the
     * whole section to a new place in the config file, so values saved under the old name are not
     * read back.
     */
    public static final String PREFIX = "universe";

    /**
     * Every key in PAGES and GROUPS starts with this text. Those keys spell it out as a literal
     * rather than joining this constant, so renaming the tab means rewriting each of those keys by
     * hand to match.
     */
    public static final String TAB = "Xiao Universe";
    /**
     * Page names are compared with equals in onPage and groupsOn, and they also form the middle
     * segment of the PAGES and GROUPS keys, so a page constant and the text in those keys must be
     * spelt exactly alike. The Doors page holds fourteen settings: six switches under Who Goes
     * Through and eight numbers under Arriving.
     */
    public static final String PAGE_DOORS = "Doors";
    /**
     * The Chase holds three settings, all under Following, so groupsOn for this page returns that
     * single group.
     */
    public static final String PAGE_CHASE = "The Chase";
    /**
     * Space holds fourteen settings in four groups. groupsOn returns them as Gravity Wells,
     * Crossing Space, Void Jumps, Weight, because gravityWithoutSpaceMod, the one Weight entry, is
     * declared after the jump settings.
     */
    public static final String PAGE_SPACE = "Space";
    /**
     * Sky Realm holds fifteen settings. groupsOn returns The Realm, The Myriad Gate, Found Pools,
     * Still Falls, What Lives There, The Planes' Skies: myriadGateCost is declared between
     * skyRealmOldDoor and skyRealmDoor, so The Myriad Gate comes second even though most of The
     * Realm's entries are declared after it.
     */
    public static final String PAGE_SKY = "Sky Realm";
    /**
     * Our Worlds holds fourteen settings in seven groups. Its entries are declared before the Sky
     * Realm's, so pages() lists Our Worlds ahead of Sky Realm, while the PAGES map puts Sky Realm
     * in first.
     */
    public static final String PAGE_WORLDS = "Our Worlds";
    /**
     * Breathing holds nine settings: five under The Qi Shield, two under Filling It and two under
     * The Void.
     */
    public static final String PAGE_BREATH = "Breathing";

    /**
     * The four pages from here on come after Breathing in SETTINGS, and in the same order, so
     * pages() ends with Raids, Air, Ascension, Realm Stone. Raids itself holds twelve settings
     * across five groups.
     */
    public static final String PAGE_RAIDS = "Raids";
    /**
     * Air is the largest page, with twenty-eight settings across six groups, from Sealed Rooms to
     * Fire In A Room.
     */
    public static final String PAGE_AIR = "Air";
    /**
     * Ascension holds six settings, among them ascensionMortalWorlds, the only WORDS entry in the
     * table.
     */
    public static final String PAGE_ASCENSION = "Ascension";
    /**
     * Realm Stone holds three settings and is the last page pages() returns, since its entries
     * close the SETTINGS list.
     */
    public static final String PAGE_REALM_STONE = "Realm Stone";

    /**
     * The class holds only static members and nested types, so no instance is ever made.
     */
    private UniverseConfig() {
    }

    /**
     * Selects the builder call define makes for a setting: FLAG defines a boolean, NUMBER an int
     * range, DECIMAL a double range, and WORDS a list of strings. The switch in define names all
     * four kinds and has no default branch, so adding a kind without a case there stops the build.
     */
    public enum Kind {FLAG, NUMBER, DECIMAL, WORDS}

    /**
     * One declared setting: the key under the universe prefix, what kind of value it holds, its range, the page it is on, the group within it, a name, a paragraph of what it does, what larger and smaller mean, and its search keywords.
     */
    public record Setting(String key, Kind kind, double fallback, double min, double max, String page, String group,
                          String name, String about, String larger, String smaller, List<String> keywords) {
        /**
         * Gives the entry's full dotted address in the config, built the same way define nests it.
         * For example, the key riseSpan gives universe.riseSpan.
         */
        public String path() {
            return PREFIX + "." + key;
        }

        /**
         * The record has only a double default, so a flag keeps its default there as 1 or 0, set
         * by the flag factory. Any nonzero value reads as true here, which is what define passes
         * as the boolean default.
         */
        boolean flagDefault() {
            return fallback != 0;
        }
    }

    /**
     * Builds a FLAG entry, storing true as 1 and false as 0, with a range of 0 to 1 that define
     * does not pass on. The on and off texts fill the record's larger and smaller slots, so
     * display code reads them from there. The keywords are copied into an unmodifiable list, and
     * List.copyOf throws if any keyword is null.
     */
    static Setting flag(String key, boolean fallback, String page, String group, String name, String about, String on, String off, String... keywords) {
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name, about, on, off, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Builds a NUMBER entry. The int default and bounds widen to double in the record, and define
     * casts them back to int. A double holds every int exactly, so the -60000 given for starDoorZ
     * comes back as -60000, and the range of -1000000 to 1000000 survives unchanged.
     */
    static Setting number(String key, int fallback, int min, int max, String page, String group, String name, String about, String larger, String smaller, String... keywords) {
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name, about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * A list of words, one per entry, with no default and no range.
     */
    static Setting words(String key, String page, String group, String name, String about, String larger, String smaller, String... keywords) {
        // define reads neither the zero default nor the bounds for WORDS. The list's empty default
        // comes from define itself, and the larger and smaller slots carry the texts for more
        // names and fewer names.
        return new Setting(key, Kind.WORDS, 0, 0, 0, page, group, name, about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Builds a DECIMAL entry, whose default and bounds reach define as doubles unchanged. For
     * example, wellPull is declared with 0.02 inside 0 to 1, and shieldGrowth with 2.0 inside 1.0
     * to 10.
     */
    static Setting decimal(String key, double fallback, double min, double max, String page, String group, String name, String about, String larger, String smaller, String... keywords) {
        return new Setting(key, Kind.DECIMAL, fallback, min, max, page, group, name, about, larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * Every page with the tab in front of it.
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    /**
     * Every group with the tab and its page in front of it.
     */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();

    // Group names, shown under their pages.
    private static final String WHO = "Who Goes Through";
    /**
     * Group names take part in two matches. groupsOn compares them with equals, through the list's
     * contains, and they form the last segment of the GROUPS keys, so the text here must match
     * those keys exactly. Eight Doors settings use Arriving, from doorCooldownTicks to riseSpan.
     */
    private static final String ARRIVING = "Arriving";
    /**
     * Used only on The Chase, by its three settings.
     */
    private static final String FOLLOWING = "Following";
    /**
     * Five Space settings use this group: wellReach, pullHeight, wellPull, wellTerminal and
     * wellsPullPlayers.
     */
    private static final String WELLS = "Gravity Wells";
    /**
     * The three speed settings of Space use this group: spaceChaseSpeed, spaceSpeedFactor and
     * spaceBlinkFactor.
     */
    private static final String CROSSING = "Crossing Space";
    /**
     * Five Sky Realm settings use this group: the realm switch, the old door switch, and the three
     * heights for the door, the arrival and the space door.
     */
    private static final String REALM = "The Realm";
    /**
     * Only myriadGateCost uses this group, and its place in SETTINGS makes it the second group
     * groupsOn returns for Sky Realm.
     */
    private static final String MYRIAD = "The Myriad Gate";
    /**
     * Only skyPools uses this group, and Still Falls below likewise holds only skyFalls.
     */
    private static final String POOLS = "Found Pools";
    private static final String FALLS = "Still Falls";
    /**
     * Holds the three monster shares for the low, middle and high bands and the pond safety
     * switch, all numbers from 0 to 100 except the switch.
     */
    private static final String LIVES = "What Lives There";
    /**
     * The text contains an apostrophe, and the matching GROUPS key spells it the same way, so the
     * two still match.
     */
    private static final String PLANE_SKIES = "The Planes' Skies";
    /**
     * Five settings use this group, all declared after the Crossing Space entries and before the
     * single Weight entry.
     */
    private static final String JUMPS = "Void Jumps";
    /**
     * Only gravityWithoutSpaceMod uses this group, and it is the last setting declared on Space.
     */
    private static final String WEIGHT = "Weight";

    /**
     * The Xiao System switch and the star door's X, Y, Z and radius use this group. It is the
     * first group groupsOn returns for Our Worlds.
     */
    private static final String STAR = "The Star Door";
    /**
     * Used by homeWorldFloors and offWorldCultivators. The group name differs from the Doors group
     * Who Goes Through, so the two stay apart in GROUPS.
     */
    private static final String LIVING = "Who Lives There";
    /**
     * Only spiritMoonInSky uses this group, and Overhead below likewise holds only skySights.
     */
    private static final String HOME = "Seen From Home";
    private static final String OVERHEAD = "Overhead";
    /**
     * Holds adAstraWorlds and adAstraOrbitEdge. The edge's range starts at 256 and reaches
     * 1000000.
     */
    private static final String ASTRA = "Ad Astra";
    /**
     * Holds worldMusic and worldAmbience. They are declared before startWorldChoice, yet groupsOn
     * lists this group last for Our Worlds, because startWorldChoice is declared before them.
     */
    private static final String SOUND = "Music And Ambience";
    /**
     * Only startWorldChoice uses this group. publish reads it last of all, after the Realm Stone
     * settings.
     */
    private static final String BEGIN = "Where You Begin";

    /**
     * The first group on Breathing, with five settings: the switch, the starting realm from 0 to
     * 11, the breath count, the growth factor, and the immortal switch.
     */
    private static final String SHIELD = "The Qi Shield";
    /**
     * Belongs to the Realm Stone page, not Breathing, even though it is declared among the
     * Breathing constants. Only the page argument of each setting decides where a group shows.
     */
    private static final String CORES = "The Cores";
    /**
     * Holds only realmKeystoneAtGate. Its display name, The Gates, is the last segment of the
     * matching GROUPS key.
     */
    private static final String KEYSTONES = "The Gates";
    /**
     * Used by shieldFreeFill, a percentage from 0 to 100, and shieldPondFill, from 0 to 1000
     * breaths a second.
     */
    private static final String FILLING = "Filling It";
    /**
     * Holds the void's damage, a decimal from 0 to 100, and its interval, from 1 to 1200 ticks.
     * The interval's minimum of 1 means a stored 0 is outside the declared range.
     */
    private static final String VOID = "The Void";

    /**
     * The first group on Raids, with four settings: the raid switch, the days between raids, and
     * the fewest and most raiders in a party, the last two each ranging from 1 to 10.
     */
    private static final String COMING = "When They Come";
    /**
     * Holds raidWarning and raidWarningSeconds, whose range runs from 10 to 300 seconds.
     */
    private static final String HORN = "The War Horn";
    /**
     * Holds the realm lift from 0 to 11, the worth per extra raider from 1 to 100000, and the most
     * extra raiders from 0 to 10.
     */
    private static final String STRENGTH = "How Strong They Come";
    /**
     * Holds the bar time limit, from 30 to 1800 seconds, and the stacks carried off, from 0 to 9.
     */
    private static final String HERE = "While They Are Here";
    /**
     * Only raidFleeShare uses this group, a percentage from 0 to 100.
     */
    private static final String RUNNING = "When They Run";

    /**
     * The first group on Air, with five settings: the switch, the room cap, the cells measured per
     * tick, and the recheck and probe intervals.
     */
    private static final String ROOMS = "Sealed Rooms";
    /**
     * Holds the full-oxygen share and the four breath rates, all decimals.
     */
    private static final String BREATHING = "Breathing In A Room";
    /**
     * Holds the three thresholds for thin oxygen, airless oxygen and stale carbon dioxide, each a
     * percentage from 0 to 100.
     */
    private static final String THIN = "Thin Air";
    /**
     * The largest Air group, with six settings: array output and scrub, and the air worth of the
     * four spirit stone grades.
     */
    private static final String ARRAY = "The Air Array";
    /**
     * Holds grass, plant, pond and distributor oxygen rates.
     */
    private static final String GREEN = "Living Makers";
    /**
     * Holds five burn rates: torch, furnace, campfire, open fire and lava.
     */
    private static final String FIRE = "Fire In A Room";

    /**
     * Holds the ascension switch and its countdown, from 0 to 60 seconds.
     */
    private static final String ASCENT = "The Ascent";
    /**
     * Holds only the WORDS setting ascensionMortalWorlds.
     */
    private static final String CLOSED = "The Closed Worlds";
    /**
     * The Gate holds ascensionVisitSeconds, from 60 to 3600; The Trembling Earth holds a radius
     * from 0 to 30 and the weak-block switch.
     */
    private static final String GATE = "The Gate";
    private static final String TREMBLE = "The Trembling Earth";

    // What each page and group is about, keyed by tab, page and group.
    static {
        // Page keys are tab and page joined by a dot; group keys add the group after a second dot.
        // LinkedHashMap keeps the order of insertion, so PAGES runs Doors, The Chase, Space, Sky
        // Realm, Our Worlds, Breathing, Raids, Air, Ascension, Realm Stone. That differs from
        // pages(), which puts Our Worlds before Sky Realm.
        PAGES.put("Xiao Universe.Doors",
                "The doors between worlds: up past a planet's sky into the space it hangs in, and down out of space onto a planet. Who goes through them, and how they arrive.");
        // Joining TAB and PAGE_CHASE with a dot gives exactly this key, which is the form every
        // page key here takes.
        PAGES.put("Xiao Universe.The Chase", "What a hunter does when its quarry goes through a door.");
        PAGES.put("Xiao Universe.Space",
                "What space does to the things in it: planets pull, a hunter crosses it, a sword flies faster.");
        // Sky Realm is inserted here before Our Worlds, so anything that walks PAGES in order
        // meets them in that order.
        PAGES.put("Xiao Universe.Sky Realm",
                "The Myriad Realms: this mod's own world of floating islands, above the Overworld and below space, entered through a Myriad Gate or by ascending - its ways out, the old door in for a server that wants it, and whether its high islands hold found pools.");
        PAGES.put("Xiao Universe.Our Worlds",
                "The worlds this mod adds to the universe - the Xiao System and the Spirit Moon in it - the way there: a star door from the solar system, or the skies without one - the wild cultivators born on other worlds, the Spirit Moon in the night sky at home, and Ad Astra's worlds joined to ours when it is installed.");
        // Group keys have three segments. Joining TAB, PAGE_DOORS and WHO with dots gives exactly
        // this key, Xiao Universe.Doors.Who Goes Through. GROUPS holds its pages' groups in the
        // order groupsOn returns them, so the two agree on each page.
        GROUPS.put("Xiao Universe.Doors.Who Goes Through", "Which living things the doors open for.");
        GROUPS.put("Xiao Universe.Doors.Arriving", "Where and how a thing arrives on the other side.");
        GROUPS.put("Xiao Universe.The Chase.Following", "How a hunter follows through a door.");
        GROUPS.put("Xiao Universe.Space.Gravity Wells", "How planets pull what drifts near them.");
        GROUPS.put("Xiao Universe.Space.Crossing Space", "How a hunter and a sword move up there.");
        // Void Jumps is put after Crossing Space and before Weight, the same order groupsOn gives
        // for Space.
        GROUPS.put("Xiao Universe.Space.Void Jumps", "How a sword with a destination cuts through the void.");
        // The page segment is Space, matching PAGE_SPACE. The group segment is Weight, the group
        // of the single setting gravityWithoutSpaceMod.
        GROUPS.put("Xiao Universe.Space.Weight",
                "How hard each world pulls on what stands on it, when the space mod is not there to weigh it.");
        GROUPS.put("Xiao Universe.Sky Realm.The Realm",
                "Whether the Sky Realm is there, its doors out, and the old door in.");
        // Sky Realm's groups go in as The Realm, The Myriad Gate, Found Pools, Still Falls, What
        // Lives There, The Planes' Skies, which matches the order groupsOn derives from SETTINGS.
        GROUPS.put("Xiao Universe.Sky Realm.The Myriad Gate",
                "What a crossing up through a Myriad Gate costs of the spirit stones it is fed.");
        GROUPS.put("Xiao Universe.Sky Realm.Found Pools", "The pools of high water waiting on the high islands.");
        GROUPS.put("Xiao Universe.Sky Realm.Still Falls", "Held-still water hanging off the islands' sides.");
        GROUPS.put("Xiao Universe.Sky Realm.What Lives There",
                "The Overworld's creatures and monsters on the islands, thinned by band, and the safety of a pond.");
        // The apostrophe in this key matches the PLANE_SKIES constant character for character, as
        // a lookup by equals requires.
        GROUPS.put("Xiao Universe.Sky Realm.The Planes' Skies",
                "Each plane of the Myriad Realms under its own sky, the veils where two planes meet, the names shown as you cross, and a way to look at any plane's sky anywhere.");
        // Our Worlds' groups begin here, inserted in the order The Star Door, Who Lives There,
        // Seen From Home, Overhead, Ad Astra, Where You Begin, Music And Ambience.
        GROUPS.put("Xiao Universe.Our Worlds.The Star Door",
                "Whether our system hangs off theirs, and where the door to it is.");
        GROUPS.put("Xiao Universe.Our Worlds.Who Lives There",
                "The wild cultivators born on other worlds: how many of them, and at what realm.");
        GROUPS.put("Xiao Universe.Our Worlds.Seen From Home",
                "How our worlds show in the skies of the Overworld and the Sky Realm.");
        GROUPS.put("Xiao Universe.Our Worlds.Overhead",
                "What our own worlds and our space show overhead when the space mod is not there to draw their skies.");
        GROUPS.put("Xiao Universe.Our Worlds.Ad Astra",
                "Ad Astra's planets and orbits on the same map as ours, flown to with no rocket, when Ad Astra is installed.");
        // The page segment is Our Worlds and the group is BEGIN, whose only setting,
        // startWorldChoice, is published last.
        GROUPS.put("Xiao Universe.Our Worlds.Where You Begin",
                "The world a new character begins in, picked beside the Realm Gate on the origin page.");
        GROUPS.put("Xiao Universe.Our Worlds.Music And Ambience",
                "What our worlds sound like: each its own song, and the wind, water or hum of the place. Both are heard only on your side, so each player sets them for themselves.");
        // From here on, each page's entry is put just before its groups. Because PAGES and GROUPS
        // are separate maps, this interleaving does not change the order inside either map.
        PAGES.put("Xiao Universe.Breathing",
                "Breathing in the void and under water: the shield of qi a cultivator keeps from a certain realm, how much air it holds, how it fills, and what the void does once it is empty.");
        // Breathing's three groups go in as The Qi Shield, Filling It, The Void, which is also the
        // order of their settings in SETTINGS.
        GROUPS.put("Xiao Universe.Breathing.The Qi Shield", "Who has a shield, and how much air it holds.");
        GROUPS.put("Xiao Universe.Breathing.Filling It", "How the shield's air comes back.");
        GROUPS.put("Xiao Universe.Breathing.The Void", "What an empty shield, or none, means in an airless world.");
        // The Raids page goes in sixth place in PAGES.
        PAGES.put("Xiao Universe.Raids",
                "Parties of wild cultivators from other worlds coming for a player at home: how often, how many, how strong, the war horn before them, the bar while they fight, what they carry off, and when they run home through the doors.");
        // Raids' five groups follow: When They Come, The War Horn, How Strong They Come, While
        // They Are Here, When They Run.
        GROUPS.put("Xiao Universe.Raids.When They Come", "Whether raids come, how often, and how many in a party.");
        GROUPS.put("Xiao Universe.Raids.The War Horn",
                "The warning before a raid: a far horn only the player it comes for hears, and the world it comes from.");
        GROUPS.put("Xiao Universe.Raids.How Strong They Come",
                "How a party grows to meet the player it raids: higher realms for a stronger player, more raiders for a richer base.");
        GROUPS.put("Xiao Universe.Raids.While They Are Here",
                "The raid's bar over everyone near, and the stacks a party may carry off from the chests by the bed.");
        GROUPS.put("Xiao Universe.Raids.When They Run", "When a raider gives up the fight and runs for home.");
        // The Air page goes in eighth place in PAGES, and its six groups follow in the order their
        // settings appear.
        PAGES.put("Xiao Universe.Air",
                "The air a sealed room holds in a world that has none: how a room is found, what it holds, who and what breathes it, what its flames burn, what thin and foul air does, and what makes more - the Air Array, spiritual grass and plants, a blessing pond.");
        GROUPS.put("Xiao Universe.Air.Sealed Rooms",
                "Whether rooms hold air, how big one may be, and how often they are measured.");
        GROUPS.put("Xiao Universe.Air.Breathing In A Room",
                "How much air a room holds, and how much each living thing breathes.");
        GROUPS.put("Xiao Universe.Air.Thin Air", "Where air turns thin, and where it is no air at all.");
        GROUPS.put("Xiao Universe.Air.The Air Array",
                "What the Air Array makes and clears, and what a spirit stone is worth to it.");
        GROUPS.put("Xiao Universe.Air.Living Makers",
                "What grass, plants, ponds and Ad Astra's distributor give a room.");
        GROUPS.put("Xiao Universe.Air.Fire In A Room",
                "What each flame burns of a room's air, and when the flames go out.");
        // The Ascension page goes in ninth place in PAGES, with its four groups after it.
        PAGES.put("Xiao Universe.Ascension",
                "The end of the climb: the last tribulation carries an Earth Immortal up into the Myriad Realms, the Sky Realm's islands, under a pillar of light seen from afar, with a count on their screen. A Loose Immortal chose to stay, and stays. An immortal who rose before this version is left where they are.");
        GROUPS.put("Xiao Universe.Ascension.The Ascent",
                "Whether the heavens carry a new Earth Immortal up, and how long they count first.");
        GROUPS.put("Xiao Universe.Ascension.The Closed Worlds",
                "The worlds an ascended immortal can no longer enter, and what holds them out.");
        GROUPS.put("Xiao Universe.Ascension.The Gate",
                "The Ascension Gate, raised in a mortal world before you rise: how long it lets you walk below.");
        GROUPS.put("Xiao Universe.Ascension.The Trembling Earth",
                "What an ascended immortal's power does to a mortal world while they walk it.");
        // The Realm Stone page is the last page put into PAGES.
        PAGES.put("Xiao Universe.Realm Stone",
                "The Realm Stone, the core of every realm: where its crystals are found - at the heart of every plane of the Myriad Realms and deep beneath the centre of every world - and whether a core mined bare grows its crystal again.");
        GROUPS.put("Xiao Universe.Realm Stone.The Cores",
                "Whether a realm's core grows a new crystal once its own is mined, and how long that takes.");
        // This group's display name is The Gates, held by the constant KEYSTONES, and it is the
        // last entry in GROUPS.
        GROUPS.put("Xiao Universe.Realm Stone.The Gates",
                "What the Realm Stone's keystone is to the Myriad Gates: the key that raises a gate's twin above.");
    }

    /**
     * The one declared table. Its order sets the order define registers entries in and the order
     * onPage, pages and groupsOn report them. List.of makes it unmodifiable and rejects null
     * entries. It holds 118 settings with distinct keys, and each one is read back once in
     * publish. The group constants it names are compile-time string constants, so they are ready
     * even though their fields sit above this initializer only by chance of layout. The factory
     * methods it calls are static and need no prior setup.
     */
    public static final List<Setting> SETTINGS = List.of(
            flag("doors", true, PAGE_DOORS, WHO,
                    "Sky Doors",
                    "Whether this mod's doors between worlds work at all. A door is a planet's sky - rise above it and you are in the space the planet hangs in, at the planet's own place up there - and, in space, a planet's sphere - fly into it and you come down onto that world. The worlds, the heights and the spheres are read from the space mod's own files and from this mod's; without a space mod there are no doors to open.",
                    "ON - the doors open, both ways, for everything the switches below allow.",
                    "OFF - no door of this mod opens; a space mod's own handling of players stands.",
                    "door", "space", "universe", "sky", "planet", "travel"),
            flag("playersUseDoors", true, PAGE_DOORS, WHO,
                    "Players Use The Doors",
                    "Whether players go through this mod's doors. Off, a space mod's own handling of players stands - its own rules for leaving a planet and its own screen for landing on one - and this mod moves only the things it moves for itself.",
                    "ON - a player who rises past the sky is in space; one who flies into a planet comes down on it.",
                    "OFF - players are left to the space mod; cultivators and creatures still travel.",
                    "player", "door", "space"),
            flag("seamlessLanding", true, PAGE_DOORS, WHO,
                    "Seamless Landing",
                    "Whether a player who flies into a planet's sphere lands straight on it, with no screen in between: a flyer arrives high under the planet's sky and flies the rest of the way down; anyone else arrives on the ground. Off, flying into a planet is left to the space mod's own landing screen.",
                    "ON - no screen; you fly down onto the world.",
                    "OFF - the space mod's landing screen, where it has one.",
                    "landing", "seamless", "screen", "player", "planet"),
            flag("cultivatorsTravel", true, PAGE_DOORS, WHO,
                    "Wild Cultivators Travel",
                    "Whether wild cultivators go through doors - up into space when they rise past the sky, down onto a planet when they reach its sphere, and after their quarry when it goes through one. This is what lets a chase leave the world it started in.",
                    "ON - cultivators cross between worlds.",
                    "OFF - a cultivator stops at the sky.",
                    "cultivator", "travel", "chase", "door"),
            flag("demonicTravel", true, PAGE_DOORS, WHO,
                    "Demonic Creatures Travel",
                    "Whether creatures the demonic liquid has turned go through doors, the same way wild cultivators do.",
                    "ON - demonic creatures cross between worlds.",
                    "OFF - they stop at the sky.",
                    "demonic", "creature", "travel", "door"),
            flag("everythingTravels", false, PAGE_DOORS, WHO,
                    "Everything Travels",
                    "Whether every living thing goes through doors - cows, zombies, villagers, other mods' creatures - and not only players, cultivators and the demonic. A thing that cannot fly still only goes up when something carries it past the sky, and comes down on the ground.",
                    "ON - anything alive that reaches a door goes through it.",
                    "OFF - only players, wild cultivators and demonic creatures.",
                    "everything", "mob", "animal", "travel", "door"),

            number("doorCooldownTicks", 40, 0, 1200, PAGE_DOORS, ARRIVING,
                    "Door Cooldown",
                    "Ticks after going through a door before the same thing can go through another. A door arrives you just past the far side's threshold, and this holds every door shut for a moment so nothing can bounce between two worlds. Twenty ticks are a second.",
                    "Larger - a longer wait before the next door; a flyer that turns straight back waits for it.",
                    "Smaller - doors reopen sooner; at 0 only the arrival point keeps a thing from bouncing.",
                    "cooldown", "ticks", "door", "bounce"),
            decimal("sphereMargin", 4.0, 0, 64, PAGE_DOORS, ARRIVING,
                    "Sphere Margin",
                    "How far outside a planet's sphere, in blocks, already counts as flying into it. A little margin lets a fast flyer be caught before it is inside the drawn planet.",
                    "Larger - planets catch you from further out.",
                    "Smaller - you must fly into the drawn sphere itself.",
                    "sphere", "margin", "planet", "blocks"),
            number("landingSpread", 64, 0, 512, PAGE_DOORS, ARRIVING,
                    "Landing Spread",
                    "How far, in blocks, a landing may scatter around the column it aims for - where you last left that world from, or the world's spawn when you never have. Enough that two arrivals do not land on each other's heads; little enough that you come down near where you meant to.",
                    "Larger - landings scatter wider around the aimed column.",
                    "Smaller - landings come down nearer it; 0 is exactly on it.",
                    "landing", "spread", "scatter", "column", "spawn"),
            number("arrivalBelowSky", 16, 0, 256, PAGE_DOORS, ARRIVING,
                    "Arrival Below The Sky",
                    "How far under a planet's sky a flyer arrives when it comes down from space, in blocks. It arrives in the air and flies the rest of the way; too close to the sky and a flyer still climbing would go straight back up.",
                    "Larger - a flyer arrives lower, with less to fly down.",
                    "Smaller - a flyer arrives right under the sky.",
                    "arrival", "sky", "flyer", "height"),
            number("slowFallSeconds", 15, 0, 120, PAGE_DOORS, ARRIVING,
                    "Slow Falling On Arrival",
                    "Seconds of slow falling given to anything that arrives in the air and cannot fly, so a mortal carried down by a flyer, or one let go of, reaches the ground alive.",
                    "Larger - a longer gentle fall.",
                    "Smaller - a shorter one; 0 gives none.",
                    "slow falling", "arrival", "fall", "seconds"),
            number("arrivalSpread", 4, 0, 32, PAGE_DOORS, ARRIVING,
                    "Arrival Spread",
                    "How far, in blocks, a thing is scattered around its arrival point - the planet's place in space when it goes up, its quarry when it follows - so that a crowd going through one door does not arrive as one block.",
                    "Larger - arrivals spread wider.",
                    "Smaller - arrivals bunch; 0 puts everything on one spot.",
                    "arrival", "spread", "scatter"),
            number("riseClearance", 50, 20, 1000, PAGE_DOORS, ARRIVING,
                    "Height Over The Planet",
                    "How far over a planet, in blocks, you come out in space when you rise past its sky: just outside the drawn sphere, looking down at it, riders and mount alike. Close enough that the planet's pull still holds anything that is not flying; never so close that its door takes you straight back.",
                    "Larger - you come out higher over the planet and see more of it.",
                    "Smaller - you come out skimming its surface.",
                    "rise", "leave", "planet", "space", "height", "arrival", "above"),
            number("riseSpan", 1000, 0, 100000, PAGE_DOORS, ARRIVING,
                    "Where You Rose",
                    "How the column you rose from picks your spot over the planet. The world's middle lies under the top of the sphere; a column this many blocks out comes out halfway down the planet's side, the way it lies from the middle - east of it on the east - and further out ever nearer the planet's equator.",
                    "Larger - you come out nearer the top from further away.",
                    "Smaller - you come out down the side sooner; 0 is always straight above the centre.",
                    "rise", "column", "side", "planet", "spot", "space"),
            flag("huntersFollow", true, PAGE_CHASE, FOLLOWING,
                    "Hunters Follow",
                    "Whether a hunter whose quarry goes through a door follows it through: a few seconds later it arrives beside its quarry in the other world, still hunting. Players chased into space are chased in space; a cultivator chased back to its own world is followed home.",
                    "ON - the chase crosses worlds.",
                    "OFF - a door ends every chase.",
                    "hunter", "follow", "chase", "quarry", "door"),
            number("followSeconds", 10, 0, 120, PAGE_CHASE, FOLLOWING,
                    "Follow Window",
                    "Seconds after the quarry went through that a hunter may still follow. A hunter goes a moment after its quarry - sooner the nearer it was - and one that was too slow finds the door shut.",
                    "Larger - hunters have longer to give chase.",
                    "Smaller - the door shuts behind the quarry sooner.",
                    "follow", "seconds", "window", "chase"),
            number("followReach", 64, 8, 256, PAGE_CHASE, FOLLOWING,
                    "Follow Reach",
                    "How near a hunter must be to its quarry, in blocks, when the quarry goes through a door, to follow it. Only hunters already on the quarry - the ones it was running from - follow; a mob that merely saw it go does not.",
                    "Larger - hunters follow from further away.",
                    "Smaller - only the nearest hunters follow.",
                    "follow", "reach", "blocks", "chase"),
            decimal("wellReach", 1.5, 1, 10, PAGE_SPACE, WELLS,
                    "Well Reach",
                    "How wide a berth a void jump gives a planet it is not aimed at, in radii of its sphere: 1.5 means a planet 900 blocks wide is kept 675 blocks from its centre, so a long jump never ends inside another world's door. Leaving an Ad Astra orbit sets you down over its door past the same reach.",
                    "Larger - jumps swing wider around planets on the way.",
                    "Smaller - jumps pass planets closer; 1 skims their spheres.",
                    "well", "jump", "planet", "reach", "radius", "space"),
            number("pullHeight", 100, 0, 1000, PAGE_SPACE, WELLS,
                    "Pull Height",
                    "How far over a planet's surface, in blocks, its pull reaches into space. Anything that is not flying within this height is drawn toward the planet's centre until its door takes it down; a flyer - on a sword, a vessel or wings - keeps full control and is never pulled.",
                    "Larger - planets catch what drifts from further out.",
                    "Smaller - you must come close before a planet takes hold; 0 turns the pull off.",
                    "pull", "gravity", "planet", "height", "fall", "space"),
            decimal("wellPull", 0.02, 0, 1, PAGE_SPACE, WELLS,
                    "Well Pull",
                    "How hard a planet of the Overworld's weight pulls: the speed toward its centre added every tick, in blocks a tick. Every planet pulls by its own weight against that, read off its file: at 0.02 the Jade Giant (180) adds 0.036 a tick, the Spirit Moon (20) 0.004, and a world that weighs nothing does not pull at all.",
                    "Larger - things fall onto planets faster.",
                    "Smaller - a gentler drift; 0 turns the pull off.",
                    "well", "pull", "gravity", "fall", "space", "weight"),
            decimal("wellTerminal", 1.0, 0.1, 10, PAGE_SPACE, WELLS,
                    "Well Terminal Speed",
                    "The most a well will speed a thing up to, in blocks a tick, so that what falls onto a planet arrives at a pace the door can catch rather than skipping through the sphere in a tick.",
                    "Larger - faster falls.",
                    "Smaller - slower, safer falls.",
                    "well", "terminal", "speed", "fall", "space"),
            flag("wellsPullPlayers", true, PAGE_SPACE, WELLS,
                    "Wells Pull Players",
                    "Whether planets pull players as well as creatures. A player on a sword never notices; a player adrift - fallen off, or out of qi - is drawn down onto the nearest planet instead of hanging in the void.",
                    "ON - a player adrift comes down somewhere.",
                    "OFF - players float where they stop.",
                    "well", "player", "pull", "space"),
            decimal("spaceChaseSpeed", 0.6, 0, 5, PAGE_SPACE, CROSSING,
                    "Space Chase Speed",
                    "How fast a hunter crosses space toward its quarry, in blocks a tick - there is no ground to walk on up there, so a hunter is carried straight at what it hunts. 0.6 is twelve blocks a second; a sword outruns it, a drifting player does not.",
                    "Larger - hunters cross space faster.",
                    "Smaller - slower; 0 leaves hunters drifting.",
                    "chase", "hunter", "space", "speed"),
            decimal("spaceSpeedFactor", 2.0, 0.1, 10, PAGE_SPACE, CROSSING,
                    "Space Speed Factor",
                    "What a flying sword's speed is multiplied by in space, where there is nothing in the way. At 2, Earth to Mars - some twenty-one thousand blocks apart up there - takes ten seconds at Immortal and nine minutes at Inferior.",
                    "Larger - space is crossed faster.",
                    "Smaller - space is as slow as the sky; 1 is no change.",
                    "space", "speed", "sword", "flight", "factor"),
            decimal("spaceBlinkFactor", 10.0, 1, 20, PAGE_SPACE, CROSSING,
                    "Space Blink Factor",
                    "What the cultivation mod's blinks are multiplied by in a weightless world - the spaces between planets, and any world a pack's files weigh at nought: Thunder Blink, Shadow Step and the Azure Dragon blade's gale dash. There is nothing up there to blink into and the eye measures by planets hundreds of blocks across, so at 10 a Thunder Blink crosses 160 blocks - the chunks a server keeps loaded round you at its usual view distance - a Shadow Step 300 and a Supreme blade's gale 240. Every blink stops short of a solid block as it does on the ground; on a planet nothing changes. 1 is the cultivation mod's own reach, 20 the most it takes.",
                    "Larger - farther blinks in space.",
                    "Smaller - space is as short as the ground; 1 is no change.",
                    "space", "blink", "teleport", "thunder", "shadow", "step", "gale", "dash", "factor"),
            flag("voidJumps", true, PAGE_SPACE, JUMPS,
                    "Void Jumps",
                    "Whether a sword with a destination set (/realmexpansion go <planet>) crosses space in jumps: every few ticks it is carried the distance its flight would have covered, with the chunks ahead asked for first, so the fastest swords never outrun the world or the server's patience. Between jumps it flies as it did. Off, a destination only reads out the way and you fly it yourself.",
                    "ON - a set destination is reached in jumps.",
                    "OFF - no jumps; the readout stays.",
                    "jump", "void", "sword", "destination", "space", "teleport"),
            number("jumpInterval", 4, 1, 40, PAGE_SPACE, JUMPS,
                    "Jump Interval",
                    "Ticks between jumps. Shorter intervals are smoother and cost the server more teleports a second; four is five jumps a second.",
                    "Larger - fewer, longer jumps.",
                    "Smaller - more, shorter jumps; 1 is a jump every tick.",
                    "jump", "interval", "ticks"),
            decimal("jumpFactor", 1.0, 0.1, 5, PAGE_SPACE, JUMPS,
                    "Jump Factor",
                    "What a jump covers, as a multiple of the distance the sword's own flight would have covered over the interval. At 1 the jumps make the sword exactly as fast as its pace says; at 2 twice as fast.",
                    "Larger - longer jumps, a faster crossing.",
                    "Smaller - shorter jumps; under 1 the jumps slow the sword down.",
                    "jump", "factor", "speed"),
            number("jumpPreload", 1, 0, 4, PAGE_SPACE, JUMPS,
                    "Chunks Ahead",
                    "How many chunks around each of the next three jump points are asked for ahead of the jump, as a radius. They let go on their own three seconds later.",
                    "Larger - more of the way ahead loaded, at more memory.",
                    "Smaller - less loaded ahead; 0 asks only for the chunk of the jump itself.",
                    "chunk", "preload", "ahead", "jump"),
            flag("jumpAvoid", true, PAGE_SPACE, JUMPS,
                    "Jumps Avoid Planets",
                    "Whether a jump that would land inside another planet's well is bent out to the well's edge, so the way slides round what is in it. The destination itself is always approached to its sphere's edge, where the door takes you down.",
                    "ON - no jump ends inside a planet's well but the destination's.",
                    "OFF - jumps go straight, and a planet in the way is a planet you land on.",
                    "jump", "avoid", "planet", "well"),
            flag("gravityWithoutSpaceMod", true, PAGE_SPACE, WEIGHT,
                    "Gravity Without The Space Mod",
                    "Whether each world of ours weighs what its file says when the space mod is not installed - with it loaded, it weighs them itself and this does nothing. The Jade Giant pulls at 180 percent of the Overworld's pull, the Nine Peaks at 110, Ember at 90, Frostvein at 60, the Spirit Moon at a fifth, the Asteroid Belt at a tenth, the Comet at 8, and space at nothing: a walker set down there hangs where it arrived instead of falling out of the world, and only a planet's well, near enough, draws it down. A fall lands as hard as the world pulls, so a jump on the moon rises three and a half times as high and lands as softly as one at home. A flyer on a sword feels none of it.",
                    "ON - without the space mod, every world pulls as its file says, and space lets go.",
                    "OFF - every world pulls like the Overworld, and whatever stops flying in space falls out of it.",
                    "gravity", "weight", "fall", "space", "planet", "moon", "space mod"),

            flag("xiaoSystem", true, PAGE_WORLDS, STAR,
                    "Xiao System",
                    "Whether this mod's own space - the Xiao System, where the Spirit Moon hangs - is reached from the space mod's solar system through a star door: a sphere out past the planets that sets you down inside our system, with a door home there that sets you down just outside it again. Both doors work for everything the sky doors do. Without the space mod the way in is the Overworld's own sky, at the Sky Door Height - unless Ad Astra leads it into Earth's orbit first, whose edge leads here - and the Sky Realm's top; the door home sets you down over the Overworld. Off, our system is a world of its own with no way in but a command.",
                    "ON - the star door opens both ways; without the space mod, the skies lead up into it.",
                    "OFF - no star door and no sky leads to it; the Xiao System is unreachable by flight.",
                    "xiao system", "star door", "space", "spirit moon", "sky realm"),
            number("starDoorX", 60000, -1000000, 1000000, PAGE_WORLDS, STAR,
                    "Star Door X",
                    "Where the star door hangs in the solar system, east to west - out past the planets, where nothing of theirs is. Move it if a planet of theirs is ever hung near it.",
                    "Larger - further east.",
                    "Smaller - further west.",
                    "star door", "x", "position"),
            number("starDoorY", 800, -400, 1500, PAGE_WORLDS, STAR,
                    "Star Door Y",
                    "The star door's height in the solar system - the void there runs from 496 below to 1,504 above, and their planets hang between 200 and 800.",
                    "Larger - higher up in the void.",
                    "Smaller - lower.",
                    "star door", "y", "height"),
            number("starDoorZ", -60000, -1000000, 1000000, PAGE_WORLDS, STAR,
                    "Star Door Z",
                    "Where the star door hangs in the solar system, north to south - out past the planets, where nothing of theirs is hung.",
                    "Larger - further south.",
                    "Smaller - further north.",
                    "star door", "z", "position"),
            number("starDoorRadius", 200, 50, 2000, PAGE_WORLDS, STAR,
                    "Star Door Radius",
                    "How wide the star door is, in blocks of radius. Wide enough that a sword at full pace cannot jump over it; the door home in our system is three quarters of it.",
                    "Larger - an easier door to hit.",
                    "Smaller - a smaller target in the void.",
                    "star door", "radius", "size"),

            flag("homeWorldFloors", true, PAGE_WORLDS, LIVING,
                    "Realm Floors Off-World",
                    "Whether a wild cultivator the game spawns on a world other than the Overworld is born at least at the realm that world calls for. The cultivation mod rolls every cultivator's realm the same way wherever it is born, half of them Mortal; with this on, its roll is taken, raised to the world's floor when it comes up under it, and handed to the cultivation mod as the realm to make the cultivator at - the way its own spawn egg does - so the cultivator is made for that realm from the start: its qi full, its techniques, spells, gear, talismans and pockets, its attributes and its flight all that realm's; its sub-stage is the cultivation mod's own pick. The floors: Foundation Building on the space mod's planets; Qi Refining, Golden Core and Soul Formation on the Sky Realm's low, middle and high islands; Golden Core on the Spirit Moon and in the Asteroid Belt; Nascent Soul on the Jade Giant, Ember and Frostvein; Soul Formation on the Nine Peaks; Void Refining on the Comet; Tribulation Transcendence in the Immortal Realm. One rolled above the floor keeps its roll; the Overworld's own cultivators, and any made by an egg, a command or a sect, are never touched.",
                    "ON - every world's cultivators are born at least at its floor.",
                    "OFF - cultivators everywhere are rolled as the cultivation mod rolls them.",
                    "floor", "realm", "cultivator", "world", "planet", "spawn", "home"),
            number("offWorldCultivators", 100, 0, 100, PAGE_WORLDS, LIVING,
                    "Cultivators Off-World",
                    "The share of the wild cultivators the game would spawn on worlds other than the Overworld that are let through, in percent. In the Overworld the cultivation mod lets one in twenty thousand of the spots the game picks for a cultivator through - one in five thousand near a village or another of the game's structures it favours - and none where six already stand within 96 blocks to either side and 32 up or down; on every other world its rule lets every pick through, and on our worlds the cultivator is the only creature there is to pick. A cultivator never leaves once it has come, and the game's own count of creatures passes over it, so every world has two numbers of its own: a crowd - how many may stand in that same box before no more are born there, which is about how many there will be around anyone who stays: one on the Spirit Moon, the Comet and in the Immortal Realm, two in the Asteroid Belt and on the space mod's planets, three on the Jade Giant, Ember, Frostvein and the Nine Peaks, four on the Sky Realm's islands - and a share of the picks that go ahead, which is how fast an emptied box fills again: 2 in a hundred in the Immortal Realm, 5 on the moon and the comet, 10 in the belt, 12 on the space mod's planets, 20 on the Jade Giant, Ember and Frostvein, 25 on the Nine Peaks, 50 on the Sky Realm. This number scales every share at once. A hundred is the worlds as written; nought is no new cultivators off-world. A cultivator refused is never made at all.",
                    "Larger - emptied places fill faster, up to each world's own share; the crowds stay as they are.",
                    "Smaller - slower; at nought none are born off the Overworld.",
                    "cultivator", "spawn", "world", "planet", "share", "percent", "throttle"),

            flag("spiritMoonInSky", true, PAGE_WORLDS, HOME,
                    "Spirit Moon In The Sky",
                    "Whether the Spirit Moon is seen from home: a small jade cube in the night sky of the Overworld and of the Sky Realm, going round the game's own moon once every five days, thirty degrees out, so it rises and sets with it but is never in front of it. It waxes and wanes with the game's own moon, lit on the side the sun is on. It shows as the stars do - brightest at midnight, gone by day, gone in rain, and gone wherever the sky itself cannot be seen. Only the picture is drawn, on this side; nothing is sent from a server, and with or without the space mod it is the same.",
                    "ON - look up at night and the Spirit Moon is there.",
                    "OFF - the skies of home show only what the game and the space mod put there.",
                    "spirit moon", "moon", "sky", "night", "overworld", "sky realm"),
            flag("skySights", true, PAGE_WORLDS, OVERHEAD,
                    "Sky Sights",
                    "Whether our skies show their own sights - when the space mod is not installed to draw them, for with it each of these worlds has its own sky and none of this is drawn. In our space, a faint nebula of jade, violet and amber behind the stars, the band of a galaxy across it, and the Comet with its glowing head and two tails streaming away from the sun. Standing in the Asteroid Belt, a band of distant rocks across the sky and a sun half as bright. On Ember, a red-orange haze along the horizon and ash drifting down; on Frostvein, curtains of aurora at night; on the Nine Peaks, a sea of cloud below the summits; on the Jade Giant, the giant's other islands far off in the haze; in the Immortal Realm, a golden ring round the sun and slow sparkles over the sea. Each is faint, and each is drawn on this side alone.",
                    "ON - the skies of our worlds show their own sights.",
                    "OFF - black space with its stars, and each world's plain sky.",
                    "sky", "nebula", "comet", "aurora", "clouds", "haze", "ash", "halo", "asteroid", "space"),

            // Ad Astra's worlds joined to ours; without Ad Astra this does nothing.
            flag("adAstraWorlds", true, PAGE_WORLDS, ASTRA,
                    "Ad Astra's Worlds",
                    "Whether Ad Astra's planets and their orbits join the universe when Ad Astra is installed, read from Ad Astra's own planet files and from the older ones its add-ons still carry - every one whose world the server has. Rise past 640 over any of its planets and you are in its orbit over the same column, at 600 - forty above where Ad Astra itself sets down whatever falls out of an orbit, so the two never toss you between them; whatever is set down above a sky falls through it before the sky leads up again. Falling out of an orbit Ad Astra runs is Ad Astra's own way down; out of one only an older file describes, the floor sets you down on its planet. In the Xiao System its planets hang as doors in a ring round the Spirit Moon and high over it, each solar system in order from its star, its moons beside their planets, each glowing in its colour - fly into one and you come down on that planet, and from the moon, from where the star door sets you down and from over any door of the ring, every door of it is in clear sight, none behind another - and flying out across an orbit's edge sets you down in our system high over that planet's door. Ad Astra weighs and airs the worlds it runs, so this mod's gravity and qi shield stand down in them; a world only an older file describes pulls and breathes as its file says, by this mod's rules. Wild cultivators are born on its planets, and at home its air and its heat leave them be. Without Ad Astra this does nothing.",
                    "ON - the Overworld, Earth's orbit, our system and Ad Astra's Mars by sword, and back, no rocket.",
                    "OFF - Ad Astra's worlds are reached only as Ad Astra has it, by rocket; their cultivators stay.",
                    "ad astra", "planet", "orbit", "mars", "moon", "rocket", "door", "jupiter", "solar system"),
            number("adAstraOrbitEdge", 2000, 256, 1000000, PAGE_WORLDS, ASTRA,
                    "Orbit Edge",
                    "How far out from its middle, east or west, north or south, an Ad Astra orbit ends: fly out across that line and you are in the Xiao System, high over the planet's door. Only a crossing from inside counts - whatever Ad Astra's rockets set down beyond it, far out over the column they rose from, is never sent anywhere.",
                    "Larger - a longer flight out to the edge, and more room for space stations inside it.",
                    "Smaller - our system is a shorter flight from the middle of an orbit.",
                    "ad astra", "orbit", "edge", "distance", "xiao system"),

            flag("startWorldChoice", true, PAGE_WORLDS, BEGIN,
                    "Choose The Starting World",
                    "Whether a new character may pick, beside the Realm Gate on the origin page, the world they begin in: the Overworld, as always, or a world whose own rules ask nothing a new character cannot have - the Myriad Realms, set down on the Verdant Plane's middle islands at the realm's heart, or Ember, Frostvein or the Nine Peaks of the Xiao System. Never a world without air, the Jade Giant whose islands hang over the void of space, or an immortals' world. The pick closes once the character has begun; the move comes once, when the origin is settled, onto safe ground at the world's spawn area, with everything they carry. A world switched off here is never offered.",
                    "ON - the origin page offers the starting worlds.",
                    "OFF - everyone begins in the Overworld, as before; a pick already made is set aside.",
                    "start", "starting world", "begin", "origin", "spawn", "myriad realms", "world"),

            flag("worldMusic", true, PAGE_WORLDS, SOUND,
                    "World Music",
                    "Whether each of our worlds plays its own song: the Sky Realm, in a version for the band of islands you are on when it starts, the Spirit Moon, the Jade Giant, Ember, Frostvein, the Nine Peaks, the Asteroid Belt, the Comet, the Immortal Realm, and the void of our own space. A song comes as the game's own music comes - every ten to twenty minutes, never over another - and like it, it follows the game's Music volume. Off, our worlds are quiet where their songs would be; any other music, the game's and other mods', is untouched. It takes effect at once, stopping a song of ours already playing.",
                    "ON - our worlds play their songs.",
                    "OFF - no song of our worlds plays; a playing one stops.",
                    "music", "song", "theme", "sound", "world", "sky realm", "spirit moon"),
            flag("worldAmbience", true, PAGE_WORLDS, SOUND,
                    "World Ambience",
                    "Whether our worlds sound like places: the wind over the islands, embers crackling on Ember, ice and cold wind on Frostvein, the moon's hum, the sea of the Immortal Realm, the void's drone - and now and then a rarer sound, a far bell, a crane, ice cracking, rock grinding. It follows the game's Ambient volume. Off, those stop at once; any other mod's ambience is untouched. Turned back on, a world's background returns the next time you come into it.",
                    "ON - our worlds have their sounds of place.",
                    "OFF - no ambience of ours; a playing loop stops.",
                    "ambience", "ambient", "sound", "wind", "loop", "world"),

            flag("skyRealm", true, PAGE_SKY, REALM,
                    "Sky Realm",
                    "Whether this mod's Sky Realm - the Myriad Realms, floating islands in three bands, low, middle and high, above the Overworld and below space - is on the map with its ways out: fall off the islands' underside and you are back in the Overworld's sky, over the same ground; rise past the realm's own top and you are in space - the space mod's solar system, or, without it, the Xiao System. The way in is not a door: a Myriad Gate carries you up, and the last tribulation carries a True Immortal up, and the Overworld's sky leads into space instead - unless The Old Sky Door below gives the old way back. Off, the realm has no doors at all, though a world that already has it keeps it.",
                    "ON - the realm's floor leads down to the Overworld and its top up to space.",
                    "OFF - the realm has no doors; whoever is in it stays until a gate or a command moves them.",
                    "sky realm", "myriad realms", "islands", "floating", "dimension", "world"),
            flag("skyRealmOldDoor", false, PAGE_SKY, REALM,
                    "The Old Sky Door",
                    "Whether rising past the Overworld's sky still takes you into the Myriad Realms, as it did before this version. Off - as it ships - the only ways in are a Myriad Gate and the ascension of a True Immortal: the Overworld's sky leads where the realm's top leads, into space - the space mod's solar system, Ad Astra's orbit over Earth, or, with neither, the Xiao System - and where there is no space at all it simply ends, as the game's own sky does; no door, no sphere in space and no flight of a wild cultivator comes down into the islands. On, the old door is back for a server that wants it: rise past the Sky Door Height and you are among the islands over the same ground, and every way down to Earth from space runs through them again.",
                    "ON - the Overworld's sky leads into the Myriad Realms again.",
                    "OFF - the sky leads to space; only a gate or an ascension leads into the realm.",
                    "old door", "sky door", "sky realm", "myriad realms", "overworld", "sky", "door"),
            number("myriadGateCost", 1000, 0, 1000000, PAGE_SKY, MYRIAD,
                    "Cost Of A Crossing",
                    "What a Myriad Gate spends of the qi it holds each time it carries someone up into the Myriad Realms. Spirit stones used on the gate feed it at their worth - a Low stone ten, a Mid a hundred, a High a thousand, a Supreme ten thousand - up to a million held; a gate holding less than a crossing goes dark until it is fed. The way back down through its twin is always free. At nought every crossing is free, and a whole formation is lit without a stone.",
                    "Larger - each crossing up costs more stones.",
                    "Smaller - crossings are cheaper; at nought they are free.",
                    "myriad gate", "gate", "cost", "crossing", "spirit stones", "qi", "myriad realms", "sky realm"),
            number("skyRealmDoor", 400, 330, 2000, PAGE_SKY, REALM,
                    "Sky Door Height",
                    "The Overworld height above which you leave it, wherever this mod hangs the Overworld's way up: into the Xiao System when there is no space mod, or into the Sky Realm when The Old Sky Door is on. It sits above the Overworld's build limit, so nothing built is ever crossed, and below the space mod's own sky at 560. With the space mod or Ad Astra, their own sky stands and this does nothing.",
                    "Larger - you climb further through the Overworld's sky before you leave it.",
                    "Smaller - you leave it sooner; 330 is just over the build limit.",
                    "sky door", "height", "overworld", "islands"),
            number("skyRealmArrival", 20, 1, 500, PAGE_SKY, REALM,
                    "Arrival Height",
                    "The height you arrive at in the Sky Realm through The Old Sky Door, over the same column you rose from - lifted clear of any island stone that happens to be there. Low, so the lowest band of islands is above you and the whole realm is yours to climb. With the old door shut it does nothing: a Myriad Gate sets you down on its twin over the gate's own ground.",
                    "Larger - you arrive higher among the bands.",
                    "Smaller - you arrive nearer the realm's floor, with every band above you.",
                    "arrival", "height", "sky realm"),
            number("skyRealmSpaceDoor", 560, 513, 4000, PAGE_SKY, REALM,
                    "Space Door Height",
                    "The Sky Realm height above which you are in space - the islands end at 512, so this sits in the open sky above the highest band. With the space mod's worlds present it leads to their space, at the Overworld's own place up there; without them, into the Xiao System, where its star door would have set you down.",
                    "Larger - more sky to climb above the highest islands before space.",
                    "Smaller - space comes sooner above the islands.",
                    "space door", "height", "sky realm", "space", "xiao system"),

            flag("skyPools", true, PAGE_SKY, POOLS,
                    "Found Pools",
                    "Whether the crowns of the high islands hold pools of spiritual water already made: Top water, the commonest; Supreme, rarer; and now and then an Immortal pool of at least nine blocks, the size an Immortal pond has to be. Each sits in a basin of Spirit Obsidian, open to the sky, with the ground round it already turned to the grade's grass. A pool is placed as its island is made, so this decides new islands only: ones already visited keep what they have.",
                    "ON - the high islands are worth the climb.",
                    "OFF - the islands are made bare; the water is yours to carry up.",
                    "found pools", "sky realm", "top", "supreme", "immortal", "water", "islands"),
            flag("skyFalls", true, PAGE_SKY, FALLS,
                    "Still Falls",
                    "Whether held-still spiritual water hangs off the islands' undersides, as if the water had run over the edge and stopped in the air: Inferior under the low islands, Mid under the middle ones, High under the high, one or two blocks wide and eight to forty long. It is the water held still, so it never flows - nothing below is ever flooded. A fall is placed as its island is made, so this decides new islands only.",
                    "ON - the islands trail still water into the sky.",
                    "OFF - the islands' undersides are bare stone.",
                    "still falls", "falls", "waterfall", "still water", "sky realm", "islands"),
            number("skyMonstersLow", 100, 0, 100, PAGE_SKY, LIVES,
                    "Monsters On The Low Islands",
                    "The share of the Overworld's monsters that spawn on the low band of islands, in percent of the Overworld's own rate. The realm spawns what the Overworld's plains do - its animals by day, its monsters by night, and the cultivation mod's wild cultivators - and this is the first of three shares that thin the monsters as you climb. A hundred is the Overworld as it is.",
                    "Larger - the low islands are as dark as the ground below.",
                    "Smaller - fewer monsters; nought and none at all.",
                    "monsters", "low", "islands", "spawn", "share", "percent"),
            number("skyMonstersMiddle", 50, 0, 100, PAGE_SKY, LIVES,
                    "Monsters On The Middle Islands",
                    "The share of the Overworld's monsters that spawn on the middle band, in percent. Half by default: the climb is also a climb out of the dark.",
                    "Larger - more of the night up there.",
                    "Smaller - fewer monsters; nought and none at all.",
                    "monsters", "middle", "islands", "spawn", "share", "percent"),
            number("skyMonstersHigh", 0, 0, 100, PAGE_SKY, LIVES,
                    "Monsters On The High Islands",
                    "The share of the Overworld's monsters that spawn on the high band, in percent. None by default: the high islands hold the found pools and are the realm's reward, not another night to survive. Raise it to have them there too.",
                    "Larger - monsters among the pools.",
                    "Smaller - nought and the high islands are safe ground.",
                    "monsters", "high", "islands", "spawn", "share", "percent"),
            flag("skyPondsSafe", true, PAGE_SKY, LIVES,
                    "An Island With A Pond Is Safe",
                    "Whether a monster is refused the moment it would spawn inside the reach of a pond that is blessing its ground up there - the same reach the blessed land's dome draws and the safe zone drives monsters out of. With this on, an island with a found pool, or with a pond you dug, is an island without monsters; the Overworld keeps its own rule, where the safe zone drives them out after.",
                    "ON - no monster spawns within a blessing pond's reach on the islands.",
                    "OFF - the shares above alone decide, and the safe zone drives them out after.",
                    "pond", "safe", "islands", "monsters", "spawn", "blessed"),

            // Each plane's sky, the veils along its borders, and the names as you cross one.
            number("planeSkyPreview", 0, 0, 13, PAGE_SKY, PLANE_SKIES,
                    "Preview A Plane's Sky",
                    "Shows one plane's sky over the whole of the Myriad Realms, wherever you stand - with its air and its weather - so any of them can be looked at, the planes whose lands are still to come as well. Each plane has its own sky, and crossing from one into the next blends one sky into the other over sixty blocks: the Verdant Plane's clear sky with its sun, moon, clouds and the Spirit Moon; the Infernal Plane under a red haze; the Ender Plane under the End's own dark sky, with no sun and no moon; and, as their lands appear, an aurora over the Frost Plane, two moons over the Lunar Plane, stars by day over the Star Plane, a golden sky over the Immortal Plane and a storm-dark sky over the Thunder Plane. The number is the plane's place among the realm's planes: 1 Verdant, 2 Infernal, 3 Ender, 4 Frost, 5 Ember, 6 Jade, 7 Peak, 8 Lunar, 9 Star, 10 Immortal, 11 Dune, 12 Abyssal, 13 Thunder; 0 shows each plane's own sky where it is. It is drawn on your side alone, and nothing where Cosmic Horizons draws a sky of its own.",
                    "Larger - a later plane's sky, by the list above.",
                    "Smaller - an earlier one; at 0 every plane shows its own sky.",
                    "plane", "sky", "preview", "myriad", "realm", "ender", "infernal", "verdant", "aurora", "moon"),
            flag("planeVeil", true, PAGE_SKY, PLANE_SKIES,
                    "The Veil Between Planes",
                    "Whether a veil of light stands where two planes of the Myriad Realms meet: a thin curtain along the border, from under the lowest islands to over the highest, coloured from one plane's colour at its foot to the other's at its top and rippling slowly along its length. It is seen from afar - whole from sixty blocks off, thinning as you come nearer and gone within twenty, so it is never a wall in front of you and nothing to see as you pass through it. It is drawn on your side alone.",
                    "ON - the borders between planes show as veils of light.",
                    "OFF - a border shows only as the change of sky and land.",
                    "veil", "border", "plane", "curtain", "light", "myriad", "realm"),
            flag("planeTitles", true, PAGE_SKY, PLANE_SKIES,
                    "Plane Names On Crossing",
                    "Whether crossing into a plane of the Myriad Realms shows its name as a title, with the name of the land you have come into under it. A name comes once a crossing - when the plane holds four fifths of the sky round you, about a dozen blocks in - so walking along a border, or a step over it and back, shows nothing; arriving in the realm shows nothing either. It is shown on your side alone.",
                    "ON - each crossing names the plane.",
                    "OFF - no names; the sky and the land still change.",
                    "title", "name", "plane", "crossing", "border", "myriad", "realm"),

            // The qi shield: a store of breaths the void and the deep use up first.
            flag("qiShield", true, PAGE_BREATH, SHIELD,
                    "Qi Shield",
                    "Whether a cultivator keeps a shield of qi that holds air. From the realm below, a player or a wild cultivator carries a store of breaths: in an airless world - a space, a planet without air, our moon - or under water, one breath a second is spent; empty, the void begins to hurt. Below that realm there is no shield: the void hurts at once, and water drowns as it always did. With a space mod's worlds absent only the water side does anything.",
                    "ON - cultivators breathe their qi in the void and under water, as far as it goes.",
                    "OFF - no shield; the void hurts everyone at once, and water drowns as it always did.",
                    "shield", "breath", "air", "void", "space", "water", "drown"),
            number("shieldRealm", 2, 0, 11, PAGE_BREATH, SHIELD,
                    "Shield Realm",
                    "The realm the shield begins at, counted in realms above Mortal: one is Qi Refining, two Foundation Building, three Golden Core, and so on up to eleven, Loose Immortal. Below it a cultivator has no shield at all.",
                    "Larger - the shield comes later in the climb; more of the climb spent on the ground.",
                    "Smaller - the shield comes sooner; at zero, even a mortal holds a little breath.",
                    "realm", "shield", "floor"),
            number("shieldBreaths", 60, 1, 1000000, PAGE_BREATH, SHIELD,
                    "Breaths At The Shield Realm",
                    "How many breaths the shield holds at the realm it begins at - one breath a second, so sixty is a minute in the void.",
                    "Larger - a longer first stay in the void.",
                    "Smaller - a shorter one.",
                    "breaths", "seconds", "minute", "store"),
            decimal("shieldGrowth", 2.0, 1.0, 10, PAGE_BREATH, SHIELD,
                    "Growth Per Realm",
                    "How many times more the shield holds for every realm above the one it begins at: at two, a minute becomes two, then four, then eight.",
                    "Larger - the high realms breathe for hours.",
                    "Smaller - at one, every realm holds the same.",
                    "growth", "realm", "times"),
            flag("shieldForeverAtImmortal", true, PAGE_BREATH, SHIELD,
                    "Immortals Breathe Forever",
                    "Whether an immortal's shield is unending: from True Immortal up, the void and the deep never run them out of air.",
                    "ON - an immortal never runs out of breath.",
                    "OFF - an immortal's shield is large, but it ends.",
                    "immortal", "forever", "unending"),

            number("shieldFreeFill", 10, 0, 100, PAGE_BREATH, FILLING,
                    "Fills On Its Own To",
                    "The share of the shield that fills on its own from any breathable air, in percent: walk the Overworld and a tenth comes back, one breath a second, never more. The rest takes a spiritual pond's reach.",
                    "Larger - more of the shield comes back for free; at a hundred, all of it.",
                    "Smaller - the free share shrinks; at zero, only a pond fills it.",
                    "fill", "free", "percent", "tenth"),
            number("shieldPondFill", 1, 0, 1000, PAGE_BREATH, FILLING,
                    "Pond Fill Per Second",
                    "How many breaths a second come back inside a spiritual pond's reach - where the pond is blessing you - all the way to full.",
                    "Larger - a pond fills the shield in moments.",
                    "Smaller - a pond fills it slowly; at zero, a pond fills nothing.",
                    "pond", "fill", "reach", "blessed"),

            decimal("airlessDamage", 2.0, 0, 100, PAGE_BREATH, VOID,
                    "The Void's Blow",
                    "How hard the void hits once the shield is empty, or when there is none, in half-hearts: two is one heart a blow. Armour does not stop it.",
                    "Larger - the void kills quickly.",
                    "Smaller - at zero, the void is harmless.",
                    "damage", "void", "hurt", "hearts"),
            number("airlessDamageEvery", 40, 1, 1200, PAGE_BREATH, VOID,
                    "Blow Every",
                    "How many ticks between the void's blows once the shield is empty, or when there is none: forty is one blow every two seconds, twenty ticks being a second.",
                    "Larger - the blows come slower.",
                    "Smaller - faster; at one, every tick.",
                    "damage", "ticks", "interval"),

            // Raids: parties that come for a player at a base - the respawn point a bed or an anchor gives.
            flag("raids", true, PAGE_RAIDS, COMING,
                    "Raids",
                    "Whether parties of wild cultivators from other worlds come for a player at home. A base is the respawn point a bed or an anchor gives, and a player standing within 64 blocks of it, in its world, may be raided: two to five cultivators of one of this mod's worlds or of a planet of the space mod's - more for a rich base - land 24 to 48 blocks away, never inside a spiritual pond's reach, at their world's realm floor or above it and set against you, and fight until they are beaten - then run home through the doors, where you can follow them. A world sends its cultivators only to a player at most one realm under its floor, so a Mortal is never raided. Each raider you or your followers kill drops a few spirit stones of its realm's grade and stones of its world; your followers fight beside you, and those keeping post at home take on a party that lands near them. Off, no raid comes, and a party already here goes home.",
                    "ON - raids come for players at home.",
                    "OFF - no raids; a party here goes home.",
                    "raid", "raids", "party", "base", "bed", "cultivator", "world"),
            number("raidIntervalDays", 3, 1, 100, PAGE_RAIDS, COMING,
                    "Days Between Raids",
                    "How often a raid comes for a player at home, on average, in the game's days of twenty minutes. Every ten seconds at home is a chance; a player already raided waits until that party has gone, five minutes at most.",
                    "Larger - raids come more rarely.",
                    "Smaller - more often; at one, once a day on average.",
                    "raid", "days", "interval", "often"),
            number("raidPartyMin", 2, 1, 10, PAGE_RAIDS, COMING,
                    "Fewest In A Party",
                    "The fewest cultivators a raid brings, before what a rich base adds. Each is of the same world and the same realm; a party that cannot find ground for all of them lands with fewer.",
                    "Larger - every raid brings more.",
                    "Smaller - some raids are a single cultivator.",
                    "raid", "party", "size", "fewest"),
            number("raidPartyMax", 5, 1, 10, PAGE_RAIDS, COMING,
                    "Most In A Party",
                    "The most cultivators a raid brings before what a rich base adds; each party is a size between the fewest and this, every size as likely as another.",
                    "Larger - the biggest raids are bigger.",
                    "Smaller - no raid brings more than this.",
                    "raid", "party", "size", "most"),

            flag("raidWarning", true, PAGE_RAIDS, HORN,
                    "The War Horn",
                    "Whether the player a raid comes for hears it coming: a war horn far off, from the side the party will come down on, heard by that player alone, and a line in chat naming the world the raiders come from. The party lands when the warning's time is up - if that player is still at home, in the same world; gone by then, the raiders find no one and turn back. Off, a raid lands with no sound before it, a moment after it comes.",
                    "ON - a far horn and a word of warning before every raid.",
                    "OFF - raids land unannounced.",
                    "raid", "warning", "horn", "war horn", "announce", "minute"),
            number("raidWarningSeconds", 60, 10, 300, PAGE_RAIDS, HORN,
                    "Warning Time",
                    "How long before a raid lands its war horn sounds, in seconds - time to set down what you were doing and reach your door. The party comes down where it would have, out of every pond's reach, from the side the horn sounded from when the ground there allows.",
                    "Larger - more time to make ready.",
                    "Smaller - the raiders are on you sooner after the horn.",
                    "raid", "warning", "seconds", "horn", "time"),

            number("raidRealmLift", 2, 0, 11, PAGE_RAIDS, STRENGTH,
                    "Realms Above The Floor",
                    "How many realms over its world's floor a party may come at, to meet a player who has climbed past it. A party aims for the realm of the player it raids - one realm over it, for a base worth more than the most extra raiders it can draw - and is raised from its world's floor toward that by up to this many realms, never past the last realm the cultivation mod's own roll can give. At nought every party comes at its world's floor.",
                    "Larger - raids keep pace with a strong player.",
                    "Smaller - parties stay nearer their world's floor; at nought always on it.",
                    "raid", "realm", "lift", "floor", "strength", "stronger"),
            number("raidWorthPerRaider", 250, 1, 100000, PAGE_RAIDS, STRENGTH,
                    "Worth For Each Extra Raider",
                    "How much a base must be worth to draw one more raider. Its worth is counted around the bed a few blocks at a time while you are home, and kept five minutes: every block of spiritual water and every steeped block within sixteen blocks to either side and eight up or down, each worth its grade - one for Inferior, up to seven for Immortal. A raid takes the count last made; nothing is counted on the moment a party lands.",
                    "Larger - it takes a richer base to draw more raiders.",
                    "Smaller - every pond and steeped wall draws them sooner.",
                    "raid", "worth", "base", "water", "steeped", "party", "size"),
            number("raidMostExtra", 3, 0, 10, PAGE_RAIDS, STRENGTH,
                    "Most Extra Raiders",
                    "The most raiders a base's worth adds to a party, on top of its size between the fewest and the most above. However rich the base, a party is never more than twelve. At nought a base's worth adds no raiders, only the realm a very rich one may draw.",
                    "Larger - the richest bases draw bigger parties.",
                    "Smaller - worth adds fewer raiders; at nought none.",
                    "raid", "worth", "extra", "party", "size", "most"),

            number("raidBarSeconds", 300, 30, 1800, PAGE_RAIDS, HERE,
                    "Raid Bar Time Limit",
                    "The raid's bar: a bar across the top of the screen naming the world the raiders came from and how many of them still fight, shown to every player within 128 blocks of where they landed. It ends when the last raider is dead or running for home, or after this many seconds, whichever comes first. A party gives up after five minutes in any case, so the limit matters only for a raid kept going past that.",
                    "Larger - the bar may stay up longer.",
                    "Smaller - the bar goes sooner, even while raiders still fight.",
                    "raid", "bar", "boss bar", "seconds", "left"),
            number("raidTheftStacks", 2, 0, 9, PAGE_RAIDS, HERE,
                    "Stacks They Carry Off",
                    "How many stacks a party may steal. That many of its raiders, no more, go for the plain chests and barrels within sixteen blocks of the bed instead of the fight; each that reaches one takes a single stack, holds it up in its hand, keeps clear of you, and runs home with it when the party runs; one that cannot reach a chest within a minute joins the fight. Kill it on the way and it drops what it took; let it reach its door and the stack is gone with it. Only the game's own chests and barrels are ever opened, and never for armour, weapons or other gear, nor a box that holds more. At nought no raider touches a chest.",
                    "Larger - more thieves in a party, each with a stack.",
                    "Smaller - fewer; at nought nothing is taken.",
                    "raid", "theft", "steal", "chest", "barrel", "stacks"),

            number("raidFleeShare", 20, 0, 100, PAGE_RAIDS, RUNNING,
                    "Run At This Share Of Health",
                    "The share of its health, in percent, at which a raider gives up and runs. It runs too when half its party has fallen or run, when the raid has gone on five minutes, and when the player it came for is gone; it runs from you, and after fifteen seconds - or at its world's sky door, if it flies that high - it goes home through the doors.",
                    "Larger - raiders give up sooner.",
                    "Smaller - they fight longer; at nought only a broken party runs.",
                    "raid", "flee", "run", "health", "share", "percent"),

            // Air in the airless worlds: a room closed in on every side keeps what the makers put in it, less what breathing takes out.
            flag("airRooms", true, PAGE_AIR, ROOMS,
                    "Air Rooms",
                    "Whether a sealed room holds air in a world that has none - a space, a planet without air, the Spirit Moon. Close a space in on every side - walls, floor and roof of full blocks, glass and panes, doors and trapdoors shut, slabs and stairs by the faces they cover - and it is a room with air of its own: what an Air Array, spiritual grass and plants or a blessing pond put into it, less what breathing takes out. A room closed in starts empty, as the void around it. Stand in one with enough oxygen and you breathe as on the Overworld; the qi shield is not drawn on. The Overworld and the Sky Realm are never touched, nor Ad Astra's own worlds, where it keeps its own oxygen.",
                    "ON - sealed rooms hold air in the airless worlds.",
                    "OFF - no rooms; the void is the void wherever there is no air.",
                    "air", "room", "oxygen", "sealed", "void", "breathe", "space"),
            number("airRoomCap", 50000, 64, 500000, PAGE_AIR, ROOMS,
                    "Largest Room",
                    "The most blocks of air one room may hold. A room is found by spreading through its air from inside, face to face; a spread that passes this many blocks is open to the void, as is one that reaches the open sky, the top or bottom of the world, or a chunk that is not loaded. Fifty thousand is a hall of about thirty-seven blocks to a side.",
                    "Larger - greater halls and caverns can be sealed, at more work each time one is measured.",
                    "Smaller - only smaller rooms count; a bigger one is open to the void.",
                    "room", "size", "cap", "blocks", "largest"),
            number("airCellsPerTick", 4096, 256, 65536, PAGE_AIR, ROOMS,
                    "Blocks Measured A Tick",
                    "How many blocks of air the server looks at in one tick while it measures rooms. A room is measured a little every tick until it is done, so no hall, however great, stalls the server: at 4,096, a room of fifty thousand blocks is known in about thirteen ticks, under a second.",
                    "Larger - rooms are known sooner, with more work in each tick.",
                    "Smaller - less work a tick; a big room takes longer to be known.",
                    "measure", "blocks", "tick", "work", "lag"),
            number("airRecheckSeconds", 30, 5, 600, PAGE_AIR, ROOMS,
                    "Seconds Between Checks",
                    "How often every known room is measured again of itself, in seconds, to catch what nothing announces: water flowing in, a piston moving a wall. A block placed or broken in or beside a room, an explosion, and a door of the room opened or shut, by hand or by redstone, are seen at once, whatever this says.",
                    "Larger - less work; a silent change to a room is noticed later.",
                    "Smaller - silent changes are noticed sooner, at more work.",
                    "check", "seconds", "measure", "room", "timer"),

            number("airProbeSeconds", 3, 1, 60, PAGE_AIR, ROOMS,
                    "Seconds Between Looks",
                    "How often, in seconds, a player in an airless world who stands in no known room looks for one around them - so a room you have just closed in around yourself is found before any Air Array runs, and the readout can say so. A look from under the open sky is over at once. An Air Array with no room beside it looks half as often.",
                    "Larger - less work; a room just closed in is found later.",
                    "Smaller - a room just closed in is found sooner.",
                    "look", "seconds", "probe", "room", "find"),

            decimal("airFullOxygen", 21.0, 1, 100, PAGE_AIR, BREATHING,
                    "Oxygen In Full Air",
                    "The share of a room's air that is oxygen when the room is full, in percent - twenty-one is the Overworld's own. A room holds one unit of air for each block of it, and its oxygen is counted in those units: a full room of a thousand blocks holds two hundred and ten. Makers stop adding once this share is reached.",
                    "Larger - a full room holds more oxygen and lasts longer between makers.",
                    "Smaller - a full room holds less, and turns thin sooner.",
                    "oxygen", "full", "percent", "share", "air"),
            decimal("breathRest", 0.25, 0, 100, PAGE_AIR, BREATHING,
                    "Breath At Rest",
                    "How much oxygen a player standing still breathes, in units a second; as much carbon dioxide is breathed out. A full room of a thousand blocks keeps one resting player in good air for some two hundred seconds with nothing making more - it is the carbon dioxide passing its share, not the oxygen running short, that ends it.",
                    "Larger - rooms are breathed down faster.",
                    "Smaller - a room lasts longer; at nought, standing still costs nothing.",
                    "breath", "rest", "oxygen", "player", "units"),
            decimal("breathWalk", 0.5, 0, 100, PAGE_AIR, BREATHING,
                    "Breath Walking",
                    "How much oxygen a player breathes in a second in which they moved a block or more without sprinting, in units; as much carbon dioxide is breathed out.",
                    "Larger - moving about costs a room more.",
                    "Smaller - moving about costs less.",
                    "breath", "walk", "oxygen", "player", "units"),
            decimal("breathSprint", 1.0, 0, 100, PAGE_AIR, BREATHING,
                    "Breath Sprinting",
                    "How much oxygen a sprinting player breathes, in units a second; as much carbon dioxide is breathed out - four times a resting breath.",
                    "Larger - running hard in a small room fouls it quickly.",
                    "Smaller - sprinting costs little more than walking.",
                    "breath", "sprint", "run", "oxygen", "player", "units"),
            decimal("breathCreature", 0.25, 0, 100, PAGE_AIR, BREATHING,
                    "Breath Of Other Creatures",
                    "How much oxygen every other living thing in a room breathes, in units a second - an animal, a villager, a monster, a wild cultivator. The undead and a stand of armour breathe nothing, and neither does an immortal whose qi shield is unending, player or wild.",
                    "Larger - livestock and guests cost a room more.",
                    "Smaller - they cost less; at nought, only players breathe a room down.",
                    "breath", "creature", "animal", "cultivator", "oxygen", "units"),
            decimal("airThinOxygen", 15.0, 0, 100, PAGE_AIR, THIN,
                    "Thin Below",
                    "The share of oxygen, in percent, under which a room's air is thin: still breathed, but whoever breathes it - a player or a wild cultivator - is slowed and sick with nausea until the air is better or they leave.",
                    "Larger - air turns thin sooner as a room is breathed down.",
                    "Smaller - air stays good for longer; at the airless share, never thin.",
                    "thin", "hypoxia", "slowness", "nausea", "oxygen", "percent"),
            decimal("airLowOxygen", 8.0, 0, 100, PAGE_AIR, THIN,
                    "Airless Below",
                    "The share of oxygen, in percent, under which a room's air is no air at all: it is the void again - the qi shield is breathed, and once it is empty, or for one without a shield, the void's blows fall as they do outside.",
                    "Larger - a room fails sooner as it is breathed down.",
                    "Smaller - a room is breathable down to less; at nought, any oxygen at all will do.",
                    "airless", "oxygen", "percent", "void", "shield"),
            decimal("airHighCo2", 5.0, 0, 100, PAGE_AIR, THIN,
                    "Stale Above",
                    "The share of carbon dioxide, in percent, over which a room's air is no air at all, however much oxygen it holds - it is the void again, as under the airless share. Breathing adds it; an Air Array clears a little, grass and plants take some back.",
                    "Larger - a room can hold more breathed-out air before it fails.",
                    "Smaller - a room fails sooner as it fouls; at nought, any at all.",
                    "carbon dioxide", "stale", "percent", "co2"),

            decimal("arrayOutput", 5.0, 0, 1000, PAGE_AIR, ARRAY,
                    "Oxygen Made A Second",
                    "How much oxygen an Air Array makes in a second while it works, in units - never past the room's full share, and each unit out of its store. At five, an array fills a new room of a thousand blocks in about forty-two seconds.",
                    "Larger - rooms fill faster; a stone's air is spent as fast.",
                    "Smaller - rooms fill slowly; a big room may outbreathe one array.",
                    "air array", "oxygen", "output", "units", "second"),
            decimal("arrayScrub", 0.5, 0, 1000, PAGE_AIR, ARRAY,
                    "Carbon Dioxide Cleared A Second",
                    "How much carbon dioxide an Air Array clears from its room in a second while it works, in units, each unit out of its store as oxygen is. A little - two resting players' worth - so a crowded room needs grass and plants too, or more arrays.",
                    "Larger - an array keeps a busy room fresh.",
                    "Smaller - breathed-out air builds up; at nought, an array only makes oxygen.",
                    "air array", "carbon dioxide", "scrub", "units", "second"),

            number("stoneLow", 200, 0, 1000000, PAGE_AIR, ARRAY,
                    "A Low Stone's Air",
                    "How many units of air a Low spirit stone is worth to an Air Array: broken into its store when the store runs low, then spent a unit for each unit of oxygen made or carbon dioxide cleared. Two hundred keeps one resting player in good air for some seven minutes.",
                    "Larger - a Low stone lasts longer.",
                    "Smaller - an array eats Low stones faster; at nought, it refuses them.",
                    "spirit stone", "low", "fuel", "units", "air array"),
            number("stoneMid", 2000, 0, 1000000, PAGE_AIR, ARRAY,
                    "A Mid Stone's Air",
                    "How many units of air a Mid spirit stone is worth to an Air Array - ten times a Low one, as the cultivation mod prices its stones.",
                    "Larger - a Mid stone lasts longer.",
                    "Smaller - an array eats Mid stones faster; at nought, it refuses them.",
                    "spirit stone", "mid", "fuel", "units", "air array"),
            number("stoneHigh", 20000, 0, 1000000, PAGE_AIR, ARRAY,
                    "A High Stone's Air",
                    "How many units of air a High spirit stone is worth to an Air Array - ten times a Mid one; a hall of people breathes on one for hours.",
                    "Larger - a High stone lasts longer.",
                    "Smaller - an array eats High stones faster; at nought, it refuses them.",
                    "spirit stone", "high", "fuel", "units", "air array"),
            number("stoneSupreme", 200000, 0, 1000000, PAGE_AIR, ARRAY,
                    "A Supreme Stone's Air",
                    "How many units of air a Supreme spirit stone is worth to an Air Array - ten times a High one: a station's air for days of play.",
                    "Larger - a Supreme stone lasts longer.",
                    "Smaller - an array eats Supreme stones faster; at nought, it refuses them.",
                    "spirit stone", "supreme", "fuel", "units", "air array"),

            decimal("grassOxygen", 0.01, 0, 10, PAGE_AIR, GREEN,
                    "Spiritual Grass",
                    "How much oxygen a block of spiritual grass breathes into the room it lies in, in units a second, taking back as much carbon dioxide while there is any. A floor of twenty-five keeps one resting player breathing with no array at all. Demonic grass gives nothing.",
                    "Larger - a grass floor keeps a room alive by itself.",
                    "Smaller - grass gives little; at nought, nothing.",
                    "grass", "spiritual", "oxygen", "units", "garden"),
            decimal("plantOxygen", 0.02, 0, 10, PAGE_AIR, GREEN,
                    "Spiritual Plants",
                    "How much oxygen each spiritual plant of this mod's in a room - a flower, a sapling, an herb, a leaf, kelp or sea grass at the top of a pool - breathes into it, in units a second, taking back as much carbon dioxide while there is any.",
                    "Larger - a garden keeps a room fresh.",
                    "Smaller - plants give little; at nought, nothing.",
                    "plant", "flower", "sapling", "herb", "leaves", "oxygen", "units"),
            decimal("pondOxygen", 0.5, 0, 100, PAGE_AIR, GREEN,
                    "A Blessing Pond",
                    "How much oxygen a spiritual pond breathes into a room it touches, in units a second, taking back as much carbon dioxide while there is any - only a pond that blesses the land around it: a pool of nine blocks or more, or High water and better of any size. Each pond counts once, however much of it meets the room; at half a unit it keeps two resting players.",
                    "Larger - a pond in the hall is all the air it needs.",
                    "Smaller - a pond gives little; at nought, nothing.",
                    "pond", "blessing", "spiritual water", "oxygen", "units"),
            decimal("distributorOxygen", 5.0, 0, 1000, PAGE_AIR, GREEN,
                    "Ad Astra's Distributor",
                    "How much oxygen Ad Astra's oxygen distributor gives a room of ours it stands in or walls, in units a second, while it is lit and working. In Ad Astra's own worlds rooms are not ours and its machine keeps its own air; without Ad Astra this does nothing.",
                    "Larger - one distributor fills a great hall.",
                    "Smaller - it gives little; at nought, nothing in our worlds.",
                    "ad astra", "distributor", "oxygen", "machine", "units"),

            decimal("burnTorch", 0.1, 0, 100, PAGE_AIR, FIRE,
                    "A Torch",
                    "How much oxygen a torch in a room burns, in units a second, giving as much carbon dioxide back - on a wall or on the floor, soul torches too; a redstone torch burns nothing. Once a room that has had good air runs out of it - under the airless share - its torches go out and drop where they hung; in a room that never had air, and in the void, they burn on.",
                    "Larger - a lit room breathes down faster.",
                    "Smaller - torches cost little; at nought, nothing.",
                    "torch", "fire", "flame", "oxygen", "units"),
            decimal("burnFurnace", 2.0, 0, 100, PAGE_AIR, FIRE,
                    "A Lit Furnace",
                    "How much oxygen a furnace, blast furnace or smoker burns while it is lit, in units a second, giving as much carbon dioxide back. A furnace in a room of a thousand blocks fouls its air in under half a minute with nothing clearing it. It burns its fuel out whatever the air.",
                    "Larger - smelting in a small room needs more makers.",
                    "Smaller - a furnace costs a room little; at nought, nothing.",
                    "furnace", "smoker", "blast furnace", "fire", "oxygen", "units"),
            decimal("burnCampfire", 1.0, 0, 100, PAGE_AIR, FIRE,
                    "A Lit Campfire",
                    "How much oxygen a lit campfire burns, in units a second, giving as much carbon dioxide back. Once a room that has had good air runs out of it, its campfires go out.",
                    "Larger - a campfire costs a room more.",
                    "Smaller - it costs little; at nought, nothing.",
                    "campfire", "fire", "flame", "oxygen", "units"),
            decimal("burnFire", 1.0, 0, 100, PAGE_AIR, FIRE,
                    "Open Fire",
                    "How much oxygen a block of open fire burns, in units a second, giving as much carbon dioxide back. Once a room that has had good air runs out of it, its fires die.",
                    "Larger - a blaze in a room eats its air quickly.",
                    "Smaller - open fire costs little; at nought, nothing.",
                    "fire", "flame", "burning", "oxygen", "units"),
            decimal("burnLava", 5.0, 0, 100, PAGE_AIR, FIRE,
                    "Lava",
                    "How much oxygen each block of lava open to a room burns, in units a second - a still pool's top, or lava flowing through - giving as much carbon dioxide back. Lava never goes out.",
                    "Larger - a lava pool in a room is ruinous to its air.",
                    "Smaller - lava costs a room little; at nought, nothing.",
                    "lava", "fire", "heat", "oxygen", "units"),

            // Ascension: the last tribulation carries an Earth Immortal up into the Myriad Realms. A Loose Immortal stays below.
            flag("ascension", true, PAGE_ASCENSION, ASCENT,
                    "Ascension",
                    "Whether the moment a player becomes an Earth Immortal the heavens open over them: a pillar of light, a rising chord and a count on screen, and then they are carried up into the Myriad Realms and set down on the highest island near the spot above them - or on a platform of Spirit Obsidian made for them when no island is near. From then on they are ascended, and an ascended immortal who dies wakes up there, at the spot they were set down or their bed there. A Loose Immortal is never carried up.",
                    "ON - the last tribulation carries an Earth Immortal up into the Myriad Realms.",
                    "OFF - nobody new is carried up, and the mortal worlds are open again to those who were.",
                    "ascension", "ascend", "earth immortal", "true immortal", "immortal", "myriad realms", "sky realm", "tribulation"),
            number("ascensionCountSeconds", 10, 0, 60, PAGE_ASCENSION, ASCENT,
                    "Seconds Before The Ascent",
                    "How many seconds the heavens count down - the pillar of light over the new Earth Immortal, the chord rising, the number on their screen - before they are carried up. The islands they will land on are readied during the count, a few at a time.",
                    "Larger - a longer count: more time to say goodbye, and to watch.",
                    "Smaller - a shorter count; at nought they go up at once.",
                    "ascension", "count", "countdown", "seconds", "heavens"),

            words("ascensionMortalWorlds", PAGE_ASCENSION, CLOSED,
                    "Further Mortal Worlds",
                    "Worlds that count as mortal beside the Overworld, the Nether and the End, by their ids (\"somemod:some_world\"). An ascended immortal cannot enter a mortal world - not by a portal, this mod's doors, another mod's teleporter or a respawn: the move is stopped, they are told the mortal world can no longer hold them, and a respawn is sent up to the Myriad Realms. Their own Ascension Gate is the one way down. An operator's teleport still moves anyone anywhere. Empty unless a server names its own worlds here.",
                    "More names - more worlds closed to the ascended.",
                    "Fewer - only the Overworld, the Nether and the End are closed.",
                    "mortal", "world", "closed", "ascension", "dimension", "portal"),

            number("ascensionVisitSeconds", 600, 60, 3600, PAGE_ASCENSION, GATE,
                    "Seconds Below",
                    "How long an ascended immortal may walk a mortal world after coming down through their own Ascension Gate: a bar at the top of their screen counts it out, and when it runs out the heavens draw them back up to the stone they came down from. Using their gate below sends them back up early.",
                    "Larger - longer visits below.",
                    "Smaller - shorter visits; the least is a minute.",
                    "ascension", "gate", "visit", "timer", "seconds", "mortal"),

            number("ascensionTrembleRadius", 8, 0, 30, PAGE_ASCENSION, TREMBLE,
                    "Reach Of The Trembling",
                    "How far round an ascended immortal walking a mortal world the weak blocks - glass, ice and leaves - crack and break now and then. The ground trembles under them whatever this is: a low rumble, dust, the camera of anyone near shaking gently, animals running from them. Nothing ever breaks in a claimed area or by a server's spawn.",
                    "Larger - the breaking reaches farther.",
                    "Smaller - only the blocks right by them break; at nought, none do.",
                    "ascension", "tremble", "reach", "radius", "glass", "ice", "leaves"),
            flag("ascensionBreakWeakBlocks", true, PAGE_ASCENSION, TREMBLE,
                    "Weak Blocks Break",
                    "Whether glass, ice and leaves near an ascended immortal in a mortal world crack and break now and then - their power is too much for the mortal world to hold. They break without dropping anything, and never in a claimed area or by a server's spawn.",
                    "ON - weak blocks round an ascended immortal crack and break.",
                    "OFF - the ground still trembles, but nothing breaks.",
                    "ascension", "break", "glass", "ice", "leaves", "grief", "tremble"),

            // Realm Stone: whether a mined core grows its crystal again, and whether a gate's twin needs a Realm Keystone.
            flag("realmCoresRegrow", false, PAGE_REALM_STONE, CORES,
                    "Cores Grow Again",
                    "Whether the core of a realm - a plane's heart in the Myriad Realms, or the chamber deep beneath a world's centre - grows a new Realm Stone crystal once its own has been mined, after the span of days set below, as soon as a player comes near again. A plane's core is guarded again when its crystal comes back. Off, every core gives its one crystal and no more.",
                    "ON - a mined core grows a new crystal after the span of days below.",
                    "OFF - one crystal a core, for the life of the world.",
                    "realm stone", "core", "crystal", "regrow", "respawn", "days"),
            number("realmCoresRegrowDays", 10, 1, 1000, PAGE_REALM_STONE, CORES,
                    "Days Before A Core Grows Again",
                    "How many in-game days a mined core takes to grow its crystal again, when cores grow again at all. The days are counted from the moment the crystal was broken out; the crystal returns when a player comes near after they have passed.",
                    "Larger - longer between crystals: the stones stay rare.",
                    "Smaller - the cores give again sooner; at one, a day after mining.",
                    "realm stone", "core", "crystal", "regrow", "days"),
            flag("realmKeystoneAtGate", true, PAGE_REALM_STONE, KEYSTONES,
                    "A Keystone Raises The Twin",
                    "Whether a Myriad Gate raises its twin in the Myriad Realms only once a Realm Keystone has been set into it - the keystone is spent on the raising - so the way up is opened by the stone. A gate already bound to its twin, or to a Heaven Gate by its sigil, carries as before without one.",
                    "ON - a gate with no twin above needs a Realm Keystone before its first crossing.",
                    "OFF - every gate raises its twin on the first crossing, as before the stones.",
                    "realm stone", "keystone", "myriad gate", "twin", "heaven gate")
    );

    /**
     * An index from bare key to Setting, filled once by the static block below. That block must
     * stay after SETTINGS: static initializers run from top to bottom, so running it earlier would
     * loop over a null list. If a key were repeated, the map would keep only the last entry, in
     * the first one's position.
     */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();

    static {
        // Puts the settings in declaration order, so iterating this map gives the same order as
        // SETTINGS.
        for (Setting setting : SETTINGS) {
            BY_KEY.put(setting.key(), setting);
        }
    }

    /**
     * A constant-time lookup by bare key. A key that was never declared, or a full path such as
     * universe.doors, returns null, so callers must allow for a missing setting.
     */
    public static Setting setting(String key) {
        return BY_KEY.get(key);
    }

    /**
     * Scans every setting in declaration order and keeps those whose page equals the argument
     * exactly. Each call builds a fresh mutable list, which is empty for an unknown page. For
     * example, onPage(PAGE_CHASE) returns huntersFollow, followSeconds and followReach, in that
     * order.
     */
    public static List<Setting> onPage(String page) {
        List<Setting> out = new ArrayList<>();
        for (Setting s : SETTINGS) {
            if (s.page().equals(page)) out.add(s);
        }
        return out;
    }

    /**
     * Collects the distinct pages in the order their first setting appears. Here that gives Doors,
     * The Chase, Space, Our Worlds, Sky Realm, Breathing, Raids, Air, Ascension, Realm Stone. The
     * list is built from SETTINGS and not from PAGES, so a page described in PAGES with no setting
     * on it would not appear.
     */
    public static List<String> pages() {
        List<String> out = new ArrayList<>();
        for (Setting s : SETTINGS) {
            if (!out.contains(s.page())) out.add(s.page());
        }
        return out;
    }

    /**
     * Collects a page's distinct groups in the order their first setting appears. For example,
     * groupsOn(PAGE_SKY) meets The Realm at skyRealm, The Myriad Gate at myriadGateCost, and sees
     * The Realm again at skyRealmDoor without adding it twice. An unknown page gives an empty
     * list.
     */
    public static List<String> groupsOn(String page) {
        List<String> out = new ArrayList<>();
        for (Setting s : onPage(page)) {
            if (!out.contains(s.group())) out.add(s.group());
        }
        return out;
    }

    /**
     * Builder handles, keyed by bare setting key. Only define fills this map, and only the private
     * readers at the end read it. Until define has run it is empty, and every reader returns the
     * fallback it was given.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    // Breaks a paragraph into lines of at most 72 characters for the file's comments.
    static String[] wrap(String text) {
        // Collects the finished lines, each at most 72 characters unless a single word is longer.
        List<String> lines = new ArrayList<>();
        // Holds the line still being built. It is cleared, not replaced, each time a line is
        // finished.
        StringBuilder line = new StringBuilder();
        // Splits on single spaces only. Two spaces in a row give an empty word, which is kept and
        // appears as a double space in the line.
        for (String word : text.split(" ")) {
            // Closes the line when the next word and its separating space would take it past 72
            // characters. For example, a 69-character line plus a two-letter word makes 72, which
            // still fits; at 70 the total would be 73, so the line is closed first. The length
            // check stops an overlong first word from leaving an empty line behind; such a word
            // sits alone on its own long line.
            if (line.length() + word.length() + 1 > 72 && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // Adds a space only between words, so no line starts or ends with the separator.
            if (line.length() > 0) line.append(' ');
            line.append(word);
        }
        // After the loop, the last open line is added if it holds anything. For empty text, split
        // returns one empty word, nothing visible is ever appended, and the result is an empty
        // array.
        if (line.length() > 0) lines.add(line.toString());
        // Returns an array because builder.comment takes a variable number of lines.
        return lines.toArray(new String[0]);
    }

    /**
     * Package-private, and called with the builder before its spec is built. It registers every
     * SETTINGS entry, in list order, inside one pushed section named by PREFIX, and it records
     * each handle so publish can read it later. Calling it twice on fresh builders would overwrite
     * each handle in VALUES with the newer one.
     */
    static void define(ForgeConfigSpec.Builder builder) {
        // The section's own comment is set before push, so it belongs to the universe section and
        // not to the first setting.
        builder.comment(
                "The Xiao Universe: the doors between worlds, who goes through them, the chase, space, the Sky Realm, and the air in sealed rooms."
        ).push(PREFIX);

        // Each pass writes one entry's comment, defines the entry, and stores the handle under its
        // key.
        for (Setting setting : SETTINGS) {
            // The about paragraph is set just before the define call, so it attaches to this
            // entry, wrapped to 72 characters a line. The name, larger, smaller and keyword texts
            // stay in the Setting and are not written into the file here.
            builder.comment(wrap(setting.about()));
            // A switch expression over Kind. With all four cases present and no default branch,
            // the compiler requires every kind to be covered.
            ForgeConfigSpec.ConfigValue<?> value = switch (setting.kind()) {
                // A flag takes its boolean default from flagDefault, so a stored fallback of 1
                // defines true and 0 defines false.
                case FLAG -> builder.define(setting.key(), setting.flagDefault());
                // The casts choose the int overload of defineInRange, so the entry holds an
                // Integer. Without them, the double overload would be chosen and a whole-number
                // setting would be stored as a decimal.
                case NUMBER -> builder.defineInRange(
                        setting.key(), (int) setting.fallback(), (int) setting.min(), (int) setting.max());
                // Decimals pass their double default and bounds straight through. For example,
                // sphereMargin is defined as 4.0 within 0 to 64.
                case DECIMAL -> builder.defineInRange(
                        setting.key(), setting.fallback(), setting.min(), setting.max());
                // Entries are namespaced ids, one per entry.
                case WORDS -> builder.defineList(setting.key(), List.of(), o -> o instanceof String);
            };
            // The handle is stored under the bare key, because the universe prefix exists only in
            // the builder's path. This is what lets publish find a handle with the same key text
            // used in SETTINGS.
            VALUES.put(setting.key(), value);
        }

        // Closes the section opened by push, so anything defined on the same builder afterwards
        // lands outside universe.
        builder.pop();
    }

    /**
     * Copies the file's switches and numbers into the live values the mod reads.
     */
    public static void publish() {
        // Each line reads one key through the private two-argument readers below. Java picks those
        // over the factories of the same names, which take many more arguments. The second
        // argument is used only when the value cannot be read, and it equals the default declared
        // in SETTINGS, so a missing file behaves like a fresh one; when a default changes, both
        // places need the new value. The key is typed as text here, so a misspelt key silently
        // yields that fallback.
        UniverseNumbers.doors = flag("doors", true);
        UniverseNumbers.playersUseDoors = flag("playersUseDoors", true);
        UniverseNumbers.seamlessLanding = flag("seamlessLanding", true);
        UniverseNumbers.cultivatorsTravel = flag("cultivatorsTravel", true);
        UniverseNumbers.demonicTravel = flag("demonicTravel", true);
        UniverseNumbers.everythingTravels = flag("everythingTravels", false);
        // A NUMBER read. The stored Integer comes back through intValue, and the value is 40
        // unless the file holds something else within 0 to 1200.
        UniverseNumbers.doorCooldownTicks = number("doorCooldownTicks", 40);
        // sphereMargin is a decimal, so the int literal 4 widens to 4.0, the same as the declared
        // default.
        UniverseNumbers.sphereMargin = decimal("sphereMargin", 4);
        UniverseNumbers.landingSpread = number("landingSpread", 64);
        UniverseNumbers.arrivalBelowSky = number("arrivalBelowSky", 16);
        UniverseNumbers.slowFallSeconds = number("slowFallSeconds", 15);
        UniverseNumbers.arrivalSpread = number("arrivalSpread", 4);
        UniverseNumbers.riseClearance = number("riseClearance", 50);
        UniverseNumbers.riseSpan = number("riseSpan", 1000);
        // The Chase's three values are read here, straight after the Doors values. Their fallbacks
        // are on, 10 and 64.
        UniverseNumbers.huntersFollow = flag("huntersFollow", true);
        UniverseNumbers.followSeconds = number("followSeconds", 10);
        UniverseNumbers.followReach = number("followReach", 64);
        // The Space values begin here. The order differs slightly from SETTINGS, because
        // gravityWithoutSpaceMod is read before the void jump settings. That order does not
        // matter: these are plain field writes, run no code of their own, and nothing reads them
        // until changed is called.
        UniverseNumbers.wellReach = decimal("wellReach", 1.5);
        UniverseNumbers.pullHeight = number("pullHeight", 100);
        UniverseNumbers.wellPull = decimal("wellPull", 0.02);
        UniverseNumbers.wellTerminal = decimal("wellTerminal", 1.0);
        UniverseNumbers.wellsPullPlayers = flag("wellsPullPlayers", true);
        UniverseNumbers.spaceChaseSpeed = decimal("spaceChaseSpeed", 0.6);
        UniverseNumbers.spaceSpeedFactor = decimal("spaceSpeedFactor", 2.0);
        UniverseNumbers.spaceBlinkFactor = decimal("spaceBlinkFactor", 10.0);
        // Read ahead of voidJumps, although declared after jumpAvoid; only the key decides which
        // value lands in which field.
        UniverseNumbers.gravityWithoutSpaceMod = flag("gravityWithoutSpaceMod", true);
        UniverseNumbers.voidJumps = flag("voidJumps", true);
        UniverseNumbers.jumpInterval = number("jumpInterval", 4);
        UniverseNumbers.jumpFactor = decimal("jumpFactor", 1.0);
        UniverseNumbers.jumpPreload = number("jumpPreload", 1);
        UniverseNumbers.jumpAvoid = flag("jumpAvoid", true);

        // The star door's position and radius. The Z fallback is negative, -60000, inside a range
        // of -1000000 to 1000000.
        UniverseNumbers.xiaoSystem = flag("xiaoSystem", true);
        UniverseNumbers.starDoorX = number("starDoorX", 60000);
        UniverseNumbers.starDoorY = number("starDoorY", 800);
        UniverseNumbers.starDoorZ = number("starDoorZ", -60000);
        UniverseNumbers.starDoorRadius = number("starDoorRadius", 200);

        // Our Worlds' population and sky settings. offWorldCultivators falls back to 100, the top
        // of its range.
        UniverseNumbers.homeWorldFloors = flag("homeWorldFloors", true);
        UniverseNumbers.offWorldCultivators = number("offWorldCultivators", 100);
        UniverseNumbers.spiritMoonInSky = flag("spiritMoonInSky", true);
        UniverseNumbers.skySights = flag("skySights", true);

        // The Ad Astra pair. The orbit edge falls back to 2000 within 256 to 1000000.
        UniverseNumbers.adAstraWorlds = flag("adAstraWorlds", true);
        UniverseNumbers.adAstraOrbitEdge = number("adAstraOrbitEdge", 2000);

        // The two sound switches, both on by fallback.
        UniverseNumbers.worldMusic = flag("worldMusic", true);
        UniverseNumbers.worldAmbience = flag("worldAmbience", true);

        // The Sky Realm values begin here. skyRealmOldDoor is one of the three flags whose
        // fallback is false, alongside everythingTravels and realmCoresRegrow.
        UniverseNumbers.skyRealm = flag("skyRealm", true);
        UniverseNumbers.skyRealmOldDoor = flag("skyRealmOldDoor", false);
        UniverseNumbers.myriadGateCost = number("myriadGateCost", 1000);
        // The three Sky Realm heights fall back to 400, 20 and 560, each inside its declared range
        // of 330 to 2000, 1 to 500 and 513 to 4000.
        UniverseNumbers.skyRealmDoor = number("skyRealmDoor", 400);
        UniverseNumbers.skyRealmArrival = number("skyRealmArrival", 20);
        UniverseNumbers.skyRealmSpaceDoor = number("skyRealmSpaceDoor", 560);
        UniverseNumbers.skyPools = flag("skyPools", true);
        UniverseNumbers.skyFalls = flag("skyFalls", true);
        UniverseNumbers.skyMonstersLow = number("skyMonstersLow", 100);
        UniverseNumbers.skyMonstersMiddle = number("skyMonstersMiddle", 50);
        UniverseNumbers.skyMonstersHigh = number("skyMonstersHigh", 0);
        UniverseNumbers.skyPondsSafe = flag("skyPondsSafe", true);

        // planeSkyPreview falls back to 0, the lowest value of its range up to 13.
        UniverseNumbers.planeSkyPreview = number("planeSkyPreview", 0);
        UniverseNumbers.planeVeil = flag("planeVeil", true);
        UniverseNumbers.planeTitles = flag("planeTitles", true);

        // The Breathing values. shieldGrowth is a decimal that falls back to 2.0, while
        // shieldRealm and shieldBreaths are whole numbers that fall back to 2 and 60.
        UniverseNumbers.qiShield = flag("qiShield", true);
        UniverseNumbers.shieldRealm = number("shieldRealm", 2);
        UniverseNumbers.shieldBreaths = number("shieldBreaths", 60);
        UniverseNumbers.shieldGrowth = decimal("shieldGrowth", 2.0);
        UniverseNumbers.shieldForeverAtImmortal = flag("shieldForeverAtImmortal", true);
        UniverseNumbers.shieldFreeFill = number("shieldFreeFill", 10);
        UniverseNumbers.shieldPondFill = number("shieldPondFill", 1);
        UniverseNumbers.airlessDamage = decimal("airlessDamage", 2.0);
        UniverseNumbers.airlessDamageEvery = number("airlessDamageEvery", 40);

        // The Raids values, read in the same order they are declared.
        UniverseNumbers.raids = flag("raids", true);
        UniverseNumbers.raidIntervalDays = number("raidIntervalDays", 3);
        UniverseNumbers.raidPartyMin = number("raidPartyMin", 2);
        UniverseNumbers.raidPartyMax = number("raidPartyMax", 5);
        UniverseNumbers.raidWarning = flag("raidWarning", true);
        UniverseNumbers.raidWarningSeconds = number("raidWarningSeconds", 60);
        UniverseNumbers.raidRealmLift = number("raidRealmLift", 2);
        UniverseNumbers.raidWorthPerRaider = number("raidWorthPerRaider", 250);
        UniverseNumbers.raidMostExtra = number("raidMostExtra", 3);
        UniverseNumbers.raidBarSeconds = number("raidBarSeconds", 300);
        UniverseNumbers.raidTheftStacks = number("raidTheftStacks", 2);
        UniverseNumbers.raidFleeShare = number("raidFleeShare", 20);

        // The Air values begin here, with the whole-number room sizes and intervals first.
        UniverseNumbers.airRooms = flag("airRooms", true);
        UniverseNumbers.airRoomCap = number("airRoomCap", 50000);
        UniverseNumbers.airCellsPerTick = number("airCellsPerTick", 4096);
        UniverseNumbers.airRecheckSeconds = number("airRecheckSeconds", 30);
        UniverseNumbers.airProbeSeconds = number("airProbeSeconds", 3);
        // The oxygen and breath rates are decimals. airFullOxygen falls back to 21.0, and the rest
        // and creature breaths both fall back to 0.25.
        UniverseNumbers.airFullOxygen = decimal("airFullOxygen", 21.0);
        UniverseNumbers.breathRest = decimal("breathRest", 0.25);
        UniverseNumbers.breathWalk = decimal("breathWalk", 0.5);
        UniverseNumbers.breathSprint = decimal("breathSprint", 1.0);
        UniverseNumbers.breathCreature = decimal("breathCreature", 0.25);
        // The three thresholds fall back to 15.0, 8.0 and 5.0 percent.
        UniverseNumbers.airThinOxygen = decimal("airThinOxygen", 15.0);
        UniverseNumbers.airLowOxygen = decimal("airLowOxygen", 8.0);
        UniverseNumbers.airHighCo2 = decimal("airHighCo2", 5.0);
        UniverseNumbers.arrayOutput = decimal("arrayOutput", 5.0);
        UniverseNumbers.arrayScrub = decimal("arrayScrub", 0.5);
        // The four stone grades fall back to 200, 2000, 20000 and 200000, each ten times the one
        // before and all within 0 to 1000000.
        UniverseNumbers.stoneLow = number("stoneLow", 200);
        UniverseNumbers.stoneMid = number("stoneMid", 2000);
        UniverseNumbers.stoneHigh = number("stoneHigh", 20000);
        UniverseNumbers.stoneSupreme = number("stoneSupreme", 200000);
        // The maker and burn rates, all decimals, run from 0.01 for grass up to 5.0 for the
        // distributor and lava.
        UniverseNumbers.grassOxygen = decimal("grassOxygen", 0.01);
        UniverseNumbers.plantOxygen = decimal("plantOxygen", 0.02);
        UniverseNumbers.pondOxygen = decimal("pondOxygen", 0.5);
        UniverseNumbers.distributorOxygen = decimal("distributorOxygen", 5.0);
        UniverseNumbers.burnTorch = decimal("burnTorch", 0.1);
        UniverseNumbers.burnFurnace = decimal("burnFurnace", 2.0);
        UniverseNumbers.burnCampfire = decimal("burnCampfire", 1.0);
        UniverseNumbers.burnFire = decimal("burnFire", 1.0);
        UniverseNumbers.burnLava = decimal("burnLava", 5.0);

        // The Ascension values begin here.
        UniverseNumbers.ascension = flag("ascension", true);
        UniverseNumbers.ascensionCountSeconds = number("ascensionCountSeconds", 10);
        // The only value passed through a setter rather than written to a field. It receives the
        // stored list, or an empty list when the entry is missing, unreadable or not a list.
        // define's element check accepts only String entries.
        UniverseNumbers.setMortalWorlds(words("ascensionMortalWorlds"));
        UniverseNumbers.ascensionVisitSeconds = number("ascensionVisitSeconds", 600);
        UniverseNumbers.ascensionTrembleRadius = number("ascensionTrembleRadius", 8);
        UniverseNumbers.ascensionBreakWeakBlocks = flag("ascensionBreakWeakBlocks", true);

        // The Realm Stone values. Regrowth is off by fallback, and the regrowth interval falls
        // back to 10 days.
        UniverseNumbers.realmCoresRegrow = flag("realmCoresRegrow", false);
        UniverseNumbers.realmCoresRegrowDays = number("realmCoresRegrowDays", 10);
        UniverseNumbers.realmKeystoneAtGate = flag("realmKeystoneAtGate", true);

        // Declared on Our Worlds but read last, after the Realm Stone values; only the key decides
        // what is read.
        UniverseNumbers.startWorldChoice = flag("startWorldChoice", true);

        // Called only after every field above has been written, so whatever it does sees the whole
        // new set rather than a half-updated one.
        UniverseNumbers.changed();
    }

    /**
     * Reads a boolean handle by key. A key define never registered gives null from VALUES, and so
     * the fallback. A stored value that is not a Boolean fails the cast inside the try and also
     * returns the fallback, as does any other Throwable from get. For example, with doors saved as
     * false, flag("doors", true) returns false; with no handle at all, it returns true.
     */
    private static boolean flag(String key, boolean whenUnreadable) {
        try {
            var value = VALUES.get(key);
            // The cast from Object to boolean goes through Boolean and unboxes it, so a null value
            // throws inside the try and falls back rather than escaping.
            return value == null ? whenUnreadable : (boolean) value.get();
        } catch (Throwable notReadable) {
            return whenUnreadable;
        }
    }

    /**
     * Reads a whole-number handle by key. Casting to Number accepts an Integer or any other
     * numeric type and narrows it with intValue, so a stored 40 gives 40 and a stored 4.9 would
     * give 4. A missing handle or a failed read returns the fallback.
     */
    private static int number(String key, int whenUnreadable) {
        try {
            var value = VALUES.get(key);
            return value == null ? whenUnreadable : ((Number) value.get()).intValue();
        } catch (Throwable notReadable) {
            return whenUnreadable;
        }
    }

    /**
     * Reads a list handle by key. It returns the stored list itself, with no copy made here, and
     * an empty list when the handle is missing, holds null, holds something other than a List, or
     * throws.
     */
    private static List<?> words(String key) {
        try {
            var value = VALUES.get(key);
            Object list = value == null ? null : value.get();
            // The pattern match binds the list only when the value really is a List, so a null or
            // any other type falls through to the empty list.
            return list instanceof List<?> words ? words : List.of();
        } catch (Throwable notReadable) {
            return List.of();
        }
    }

    /**
     * Reads a decimal handle by key. Casting to Number accepts an Integer as well as a Double, so
     * a stored 4 comes back as 4.0. A missing handle or a failed read returns the fallback, which
     * publish always passes as the declared default.
     */
    private static double decimal(String key, double whenUnreadable) {
        try {
            var value = VALUES.get(key);
            return value == null ? whenUnreadable : ((Number) value.get()).doubleValue();
        } catch (Throwable notReadable) {
            return whenUnreadable;
        }
    }
}
