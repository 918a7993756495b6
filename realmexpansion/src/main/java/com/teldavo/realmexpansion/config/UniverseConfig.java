/*
 * Declares the universe section of a Forge config file from one ordered table of settings, and
 * copies the loaded values into the static fields of UniverseNumbers. Each Setting row, built by
 * flag, number, decimal or words, carries its key, kind, fallback, range, page, group and the
 * texts a player reads. SETTINGS holds the rows in display order, BY_KEY indexes them by key, and
 * onPage, pages and groupsOn derive the screen's layout from that same order; PAGES and GROUPS
 * hold introductions keyed by dotted path. define must run on the spec builder first: it declares
 * every row under PREFIX and keeps each returned handle in VALUES. publish then reads those
 * handles through private readers that return the given default on any failure, assigns every
 * field, and calls UniverseNumbers.changed() last.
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
 * Every switch of the Xiao Universe: its place in the config file, its
 * range, the page and group it shows under, and the words a player reads
 * at it.
 *
 * <p>This class declares the settings in the config file, reads them back,
 * and reports them through {@link UniverseNumbers} in {@link #publish()}.
 */
public final class UniverseConfig {

    /**
     * Every member is static, so the class is never instantiated; the private constructor makes
     * that so.
     */
    private UniverseConfig() {}

    /**
     * Names the section that define pushes before declaring any key, and the first part of every
     * Setting.path(). path() builds its string by hand rather than asking the builder, so the two
     * agree only because both use this constant. Changing it moves every key of the file into
     * another section.
     */
    public static final String PREFIX = "universe";

    /** The title every page path and group path starts with. */
    public static final String TAB = "Xiao Universe";

    /** The doors between worlds, who goes through them, and how they arrive. */
    public static final String PAGE_DOORS = "Doors";
    /** How a hunter follows the player it hunts through a door. */
    public static final String PAGE_CHASE = "The Chase";
    /** Gravity, crossing, and a flying sword cutting across the gap. */
    public static final String PAGE_SPACE = "Space";
    /** The Myriad Realms between the sky and space: ways in, out, and around. */
    public static final String PAGE_SKY = "Sky Realm";
    /** The worlds this mod brings to the map: where they are, who lives there, what they show. */
    public static final String PAGE_WORLDS = "Our Worlds";
    /** Breath carried into the void, and how a room is filled with it. */
    public static final String PAGE_BREATH = "Breathing";
    /** Parties of wild cultivators from other worlds coming for a player's things. */
    public static final String PAGE_RAIDS = "Raids";
    /** The air a sealed room holds, and the Air Array that refills it. */
    public static final String PAGE_AIR = "Air";
    /** The end of the climb: the last tribulation carrying a player up, and what it leaves behind. */
    public static final String PAGE_ASCENSION = "Ascension";
    /** The Realm Stone: where its crystals grow, and the keystone's gates. */
    public static final String PAGE_REALM_STONE = "Realm Stone";
    /** Floating isles of land made in the skies of each world. */
    public static final String PAGE_ISLES = "Floating Isles";

    /** What a setting holds: a switch, a whole number, a decimal, or a list of words. */
    public enum Kind { FLAG, NUMBER, DECIMAL, WORDS }

    /**
     * One setting: its place in the file, its range, and the
     * sentences a player reads at it.
     */
    public record Setting(String key, Kind kind, double fallback, double min, double max,
                          String page, String group, String name, String about,
                          String larger, String smaller, List<String> keywords) {

        /**
         * Where a server reads the setting to change it.
         *
         * @return the setting's path in the universe's file
         */
        public String path() {
            // Joins PREFIX and the key with a dot, the same nesting define produces by pushing
            // PREFIX before each builder call: for doorCooldownTicks this gives
            // "universe.doorCooldownTicks". Page and group play no part in the path, so moving a
            // row to another page or group leaves its place in the file unchanged.
            return PREFIX + "." + key;
        }

        /** The setting's fallback's reading as a two-valued switch */
        boolean flagDefault() {
            // Only flag() builds a FLAG row, and it stores 1 for true and 0 for false, so this
            // turns the stored double back into that boolean; any non-zero value reads as on.
            // define calls it for FLAG rows alone; for the other kinds the answer is never used.
            return fallback != 0;
        }
    }

    /**
     * A two-valued enabler.
     *
     * @param key       the setting's key in the file
     * @param fallback  what it is out of the box
     * @param page      the page it has on the universe screen
     * @param group     the group it has on that page
     * @param name      the name a player is shown
     * @param about     what it does, said for a player
     * @param onText    what the switch reads when it is on
     * @param offText   what the switch reads when it is off
     * @param keywords  other phrasings that find it in the search
     * @return the setting
     */
    static Setting flag(String key, boolean fallback, String page, String group, String name,
                        String about, String onText, String offText, String... keywords) {
        // Encodes the boolean as 1 or 0 in the record's double fallback, with a range of 0 to 1,
        // so every kind fits one record; flagDefault reverses it. onText and offText go into the
        // larger and smaller slots, which for a flag hold the wording of its two states rather
        // than the effect of turning it up or down. List.copyOf gives an unmodifiable list and
        // throws on a null keyword, which would fail SETTINGS while the class is initialising.
        // With no keywords the list is empty.
        return new Setting(key, Kind.FLAG, fallback ? 1 : 0, 0, 1, page, group, name,
                about, onText, offText, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * A whole count, stepped rather than typed.
     *
     * @param key       the setting's key in the file
     * @param fallback  what it is out of the box
     * @param min       the smallest it may be set to
     * @param max       the largest it may be set to
     * @param page      the page it has on the universe screen
     * @param group     the group it has on that page
     * @param name      the name a player is shown
     * @param about     what it does, said for a player, not a programmer
     * @param larger    what turning it up does
     * @param smaller   what turning it down does
     * @param keywords  other phrasings that find it in the search
     * @return the setting
     */
    static Setting number(String key, int fallback, int min, int max, String page, String group,
                          String name, String about, String larger, String smaller,
                          String... keywords) {
        // The int fallback, min and max widen to double here and are cast back to int in define.
        // Every count in SETTINGS stays within plus or minus a million, far inside the whole
        // numbers a double holds exactly, so the round trip returns the same ints.
        return new Setting(key, Kind.NUMBER, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * A setting that is a list of words.
     *
     * @return the setting
     */
    static Setting words(String key, String page, String group, String name, String about,
                         String larger, String smaller, String... keywords) {
        // A list of words has no numeric fallback or range, so all three are zero. define ignores
        // them for WORDS and always declares an empty list as the default. The larger and smaller
        // texts describe adding and removing names rather than turning a value up or down.
        return new Setting(key, Kind.WORDS, 0, 0, 0, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * A setting between two amounts.
     *
     * @return the setting
     */
    static Setting decimal(String key, double fallback, double min, double max, String page,
                           String group, String name, String about, String larger, String smaller,
                           String... keywords) {
        // DECIMAL is the only kind that reaches the default branch of define's switch, which
        // passes fallback, min and max to the builder unchanged as doubles, so fractions such as
        // 0.02 survive.
        return new Setting(key, Kind.DECIMAL, fallback, min, max, page, group, name, about,
                larger, smaller, List.copyOf(Arrays.asList(keywords)));
    }

    /**
     * The page introductions, keyed on the whole of a page's path:
     * "Xiao Universe.Sky Realm".
     */
    public static final Map<String, String> PAGES = new LinkedHashMap<>();
    static {
        // Keys join TAB, a dot and the bare page name each Setting carries in its page slot, so
        // "Xiao Universe.Doors" introduces the Doors page. The LinkedHashMap keeps these in the
        // order they are put, but pages() takes the page order from SETTINGS and never reads this
        // map, so the two orders are independent and may differ.
        PAGES.put(TAB + "." + PAGE_DOORS, "The doors between worlds: up past a planet's sky into "
                + "the space it hangs in, and down out of space onto a planet. Who goes through "
                + "them, and how they arrive.");
        // The Chase page has a single group, Following, holding huntersFollow, followSeconds and
        // followReach.
        PAGES.put(TAB + "." + PAGE_CHASE, "What a hunter does when its quarry goes through a door.");
        // In SETTINGS the Space page's groups first appear as Asleep Or Awake, Gravity Wells,
        // Crossing Space, Void Jumps, Free Flight, The Sky's Layers and Weight. spaceViewDistance
        // belongs to Crossing Space but sits after freeFlight, so onPage returns a group's rows
        // wherever they fall in the table, not necessarily side by side.
        PAGES.put(TAB + "." + PAGE_SPACE, "What space does to the things in it: planets pull, a "
                + "hunter crosses it, a sword flies faster.");
        // Put before Our Worlds here, while SETTINGS lists the Our Worlds rows first; pages()
        // therefore returns Doors, The Chase, Space, Our Worlds, Sky Realm, Breathing, Raids, Air,
        // Ascension, Realm Stone and Floating Isles, in that order.
        PAGES.put(TAB + "." + PAGE_SKY, "The Myriad Realms: this mod's own world of floating "
                + "islands, above the Overworld and below space, entered through a Myriad Gate or "
                + "by ascending - its ways out, the old door in for a server that wants it, and "
                + "whether its high islands hold found pools.");
        // Our Worlds has seven groups in SETTINGS, in the same order as their GROUPS entries: Our
        // System, Who Lives There, Seen From Home, Overhead, Kept For Old Files, Where You Begin,
        // and Music And Ambience.
        PAGES.put(TAB + "." + PAGE_WORLDS, "The worlds this mod adds to the universe - the Xiao "
                + "System and the Spirit Moon in it - the way there, up through the skies, the wild "
                + "cultivators born on other worlds, and the Spirit Moon in the night sky at home.");
        // Breathing's rows run The Qi Shield (five), Filling It (two), The Void (two), then Under
        // Pressure (three); the pressure rows come after the void's two in SETTINGS, so groupsOn
        // lists Under Pressure last.
        PAGES.put(TAB + "." + PAGE_BREATH, "Breathing in the void and under water: the shield of "
                + "qi a cultivator keeps from a certain realm, how much air it holds, how it "
                + "fills, and what the void does once it is empty.");
        // Raids has five groups in SETTINGS order: When They Come (four rows), The War Horn (two),
        // How Strong They Come (three), While They Are Here (two) and When They Run (one).
        PAGES.put(TAB + "." + PAGE_RAIDS, "Parties of wild cultivators from other worlds coming "
                + "for a player at home: how often, how many, how strong, the war horn before "
                + "them, the bar while they fight, what they carry off, and when they run home "
                + "through the doors.");
        // Air is the largest page: Sealed Rooms alone holds fifteen rows. In SETTINGS its groups
        // run Sealed Rooms, Breathing In A Room, Thin Air, The Air Array, The Readout, Living
        // Makers and Fire In A Room, which puts The Readout before Living Makers, while GROUPS
        // puts The Readout last.
        PAGES.put(TAB + "." + PAGE_AIR, "The air a sealed room holds in a world that has none: "
                + "how a room is found, what it holds, who and what breathes it, what its flames "
                + "burn, what thin and foul air does, and what makes more - the Air Array, "
                + "spiritual grass and plants, a blessing pond.");
        // Ascension's groups in SETTINGS order are The Ascent, The Closed Worlds, The Gate, The
        // Trembling Earth and The Way Up; The Closed Worlds holds ascensionMortalWorlds, the only
        // WORDS row in the table.
        PAGES.put(TAB + "." + PAGE_ASCENSION, "The end of the climb: the last tribulation carries "
                + "a Human Immortal up into the Myriad Realms, the Sky Realm's islands, under a "
                + "pillar of light seen from afar, with a count on their screen. A Loose Immortal "
                + "chose to stay, and stays. An immortal who rose before this version is left "
                + "where they are.");
        // Realm Stone holds three rows: realmCoresRegrow and realmCoresRegrowDays under The Cores,
        // and realmKeystoneAtGate under The Gates.
        PAGES.put(TAB + "." + PAGE_REALM_STONE, "The Realm Stone, the core of every realm: where "
                + "its crystals are found - at the heart of every plane of the Myriad Realms and "
                + "deep beneath the centre of every world - and whether a core mined bare grows "
                + "its crystal again.");
        // Floating Isles pairs a Share and a Height number for each world: two rows under Over The
        // Overworld, and thirty under Over Our Worlds, one pair for each of fifteen worlds.
        PAGES.put(TAB + "." + PAGE_ISLES, "Floating isles and floating continents in the skies of "
                + "the Overworld and of every one of our planets, made of each world's own ground "
                + "and stone: how much of each sky is land, and how high its isles float. None "
                + "ever hangs over the world's spawn or within thirty blocks of the land below. "
                + "The Sky Realm keeps its own islands, and the Nether and the End are left as "
                + "they are.");
    }

    /**
     * The group introductions, keyed on the group's whole path:
     * "Xiao Universe.The Chase.Following".
     */
    public static final Map<String, String> GROUPS = new LinkedHashMap<>();
    static {
        // Keys extend a page key with a dot and the group name, as in "Xiao Universe.Doors.Who
        // Goes Through". They are spelled out here as literals, while SETTINGS passes the private
        // constants below or literals of its own, so a lookup of a row's TAB.page.group path finds
        // its introduction only when the spellings match character for character. Who Goes Through
        // holds seven flags, doors through everythingTravels.
        GROUPS.put(TAB + "." + PAGE_DOORS + "." + "Who Goes Through",
                "Which living things the doors open for.");
        // Arriving holds nine rows, from doorCooldownTicks through warmChunksPerTick, mixing
        // NUMBER, DECIMAL and FLAG kinds in one group.
        GROUPS.put(TAB + "." + PAGE_DOORS + "." + "Arriving",
                "Where and how a thing arrives on the other side.");
        // The only group on The Chase page; all three of its rows pass the FOLLOWING constant.
        GROUPS.put(TAB + "." + PAGE_CHASE + "." + "Following",
                "How a hunter follows through a door.");
        // Asleep Or Awake holds the single space flag, whose fallback is false; it is the one flag
        // on the Space page that starts off.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Asleep Or Awake",
                "Whether this mod's space is here at all - its worlds, its doors, its skies - now "
                        + "that Void Incursion makes space.");
        // Gravity Wells holds wellReach, pullHeight, wellPull, wellTerminal and wellsPullPlayers,
        // contiguous in SETTINGS.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Gravity Wells",
                "How planets pull what drifts near them.");
        // Crossing Space holds spaceChaseSpeed, spaceSpeedFactor and spaceBlinkFactor, plus
        // spaceViewDistance, which appears later in SETTINGS, after freeFlight.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Crossing Space",
                "How a hunter and a sword move up there.");
        // The Void Jumps rows pass the literal "Void Jumps" as their group, which must stay
        // identical to the last part of this key.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Void Jumps",
                "How a sword with a destination cuts through the void.");
        // Put fifth among the Space groups here, yet its one row, gravityWithoutSpaceMod, is the
        // last Space row in SETTINGS, so groupsOn lists Weight last.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Weight",
                "How hard each world pulls on what stands on it.");
        // Free Flight's two rows, freeFlight and freeFlightRollSpeed, are split in SETTINGS by
        // spaceViewDistance and the three Sky's Layers flags; groupsOn still lists the group once,
        // at freeFlight's place.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "Free Flight",
                "How you fly where there is no up or down: loops, rolls and the way your nose "
                        + "points.");
        // The Sky's Layers holds altimeter, altimeterInFlight and cosmicGases; the apostrophe is
        // part of the key and of each row's group text, and a different quote character would
        // break the match.
        GROUPS.put(TAB + "." + PAGE_SPACE + "." + "The Sky's Layers",
                "The climb out of a world through its five layers of sky, the altimeter that reads "
                        + "it, and what drifts in the void beyond.");
        // The Realm holds five rows, skyRealm, skyRealmOldDoor, skyRealmDoor, skyRealmArrival and
        // skyRealmSpaceDoor, with myriadGateCost of The Myriad Gate placed between the second and
        // third.
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "The Realm",
                "Whether the Sky Realm is there, its doors out, and the old door in.");
        // Its one row, myriadGateCost, is a NUMBER from 0 to 1,000,000 with fallback 1000.
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "The Myriad Gate",
                "What a crossing up through a Myriad Gate costs of the spirit stones it is fed.");
        // skyPools alone; its display name is also "Found Pools", but group and name are separate
        // slots of Setting and this key matches only the group.
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "Found Pools",
                "The pools of high water waiting on the high islands.");
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "Still Falls",
                "Held-still water hanging off the islands' sides.");
        // What Lives There holds the three monster shares, with fallbacks of 100, 50 and 0 per
        // cent for the low, middle and high bands, and the skyPondsSafe flag.
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "What Lives There",
                "The Overworld's creatures and monsters on the islands, thinned by band, and the "
                        + "safety of a pond.");
        // The Planes' Skies holds planeSkyPreview, planeVeil and planeTitles, the last Sky Realm
        // rows in SETTINGS.
        GROUPS.put(TAB + "." + PAGE_SKY + "." + "The Planes' Skies",
                "Each plane of the Myriad Realms under its own sky, the veils where two planes "
                        + "meet, the names shown as you cross, and a way to look at any plane's sky "
                        + "anywhere.");
        // Our System holds the xiaoSystem flag followed by four star door numbers.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Our System",
                "Whether our system is reached by flight - and the star door's four settings, kept "
                        + "for older settings files and doing nothing now.");
        // Who Lives There holds homeWorldFloors and offWorldCultivators; its text differs by one
        // word from the Sky Realm's What Lives There.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Who Lives There",
                "The wild cultivators born on other worlds: how many of them, and at what realm.");
        // Seen From Home holds spiritMoonInSky and homeSkies.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Seen From Home",
                "How our worlds show in the skies of the Overworld and the Sky Realm.");
        // Overhead holds skySights alone.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Overhead",
                "What our own worlds and our space show overhead.");
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Kept For Old Files",
                "Settings that no longer do anything, kept so a settings file that names them "
                        + "still loads.");
        // Where You Begin holds startWorldChoice, which sits in SETTINGS before the Music And
        // Ambience rows, so groupsOn lists this group before that one.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Where You Begin",
                "The world a new character begins in, picked beside the Realm Gate on the origin "
                        + "page.");
        // Music And Ambience holds worldMusic and worldAmbience, the last two Our Worlds rows.
        GROUPS.put(TAB + "." + PAGE_WORLDS + "." + "Music And Ambience",
                "What our worlds sound like: each its own song, and the wind, water or hum of the "
                        + "place. Both are heard only on your side, so each player sets them for "
                        + "themselves.");
        // The Qi Shield's five rows pass the literal "The Qi Shield" rather than a constant; the
        // spellings must stay the same.
        GROUPS.put(TAB + "." + PAGE_BREATH + "." + "The Qi Shield",
                "Who has a shield, and how much air it holds.");
        // Filling It holds shieldFreeFill, a per cent from 0 to 100, and shieldPondFill, breaths a
        // second from 0 to 1000.
        GROUPS.put(TAB + "." + PAGE_BREATH + "." + "Filling It",
                "How the shield's air comes back.");
        // The Void holds airlessDamage and airlessDamageEvery, the blow's size in half-hearts and
        // its interval in ticks.
        GROUPS.put(TAB + "." + PAGE_BREATH + "." + "The Void",
                "What an empty shield, or none, means in an airless world.");
        // Under Pressure holds the three pressurized percent rows, the last of the Breathing page.
        GROUPS.put(TAB + "." + PAGE_BREATH + "." + "Under Pressure",
                "A sealed room full of air: when it is under pressure, and what that does to how "
                        + "you move inside it.");
        // When They Come holds raids, raidIntervalDays, raidPartyMin and raidPartyMax.
        GROUPS.put(TAB + "." + PAGE_RAIDS + "." + "When They Come",
                "Whether raids come, how often, and how many in a party.");
        // The War Horn holds raidWarning and raidWarningSeconds.
        GROUPS.put(TAB + "." + PAGE_RAIDS + "." + "The War Horn",
                "The warning before a raid: a far horn only the player it comes for hears, and the "
                        + "world it comes from.");
        // How Strong They Come holds raidRealmLift, raidWorthPerRaider and raidMostExtra.
        GROUPS.put(TAB + "." + PAGE_RAIDS + "." + "How Strong They Come",
                "How a party grows to meet the player it raids: higher realms for a stronger "
                        + "player, more raiders for a richer base.");
        // While They Are Here holds raidBarSeconds and raidTheftStacks.
        GROUPS.put(TAB + "." + PAGE_RAIDS + "." + "While They Are Here",
                "The raid's bar over everyone near, and the stacks a party may carry off from the "
                        + "chests by the bed.");
        // When They Run holds raidFleeShare alone.
        GROUPS.put(TAB + "." + PAGE_RAIDS + "." + "When They Run",
                "When a raider gives up the fight and runs for home.");
        // Sealed Rooms holds fifteen rows, from airRooms through airCold; its rows pass the
        // literal "Sealed Rooms".
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "Sealed Rooms",
                "Whether rooms hold air, how big one may be, and how often they are measured.");
        // Breathing In A Room holds airFullOxygen and the four breath rates: rest, walk, sprint
        // and other creatures.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "Breathing In A Room",
                "How much air a room holds, and how much each living thing breathes.");
        // Thin Air holds the three thresholds airThinOxygen, airLowOxygen and airHighCo2,
        // fallbacks 15, 8 and 5 per cent.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "Thin Air",
                "Where air turns thin, and where it is no air at all.");
        // The Air Array holds nine rows: the array's oxygen, water and qi rates, its charcoal's
        // scrub rate and capacity, and the four stone values.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "The Air Array",
                "What the Air Array splits out of water and what it spends doing it, what its "
                        + "charcoal soaks up, and the qi a spirit stone gives it.");
        // Living Makers holds grassOxygen, plantOxygen, pondOxygen and distributorOxygen, all
        // DECIMAL.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "Living Makers",
                "What grass, plants, ponds and the oxygen machines give a room.");
        // Fire In A Room holds the five burn rates, torch through lava, the last Air rows in
        // SETTINGS.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "Fire In A Room",
                "What each flame burns of a room's air, and when the flames go out.");
        // Put last here, while its one row, showAirFigures, sits between The Air Array and Living
        // Makers in SETTINGS, so groupsOn lists The Readout fifth on the Air page.
        GROUPS.put(TAB + "." + PAGE_AIR + "." + "The Readout",
                "What the readout beside the breath bar shows of the room you stand in; the "
                        + "panels show its figures.");
        // The Ascent holds the ascension flag and ascensionCountSeconds.
        GROUPS.put(TAB + "." + PAGE_ASCENSION + "." + "The Ascent",
                "Whether the heavens carry a new Human Immortal up, and how long they count "
                        + "first.");
        // Holds ascensionMortalWorlds, the only WORDS row in the table.
        GROUPS.put(TAB + "." + PAGE_ASCENSION + "." + "The Closed Worlds",
                "The worlds an ascended immortal can no longer enter, and what holds them out.");
        // The Gate, singular, on the Ascension page; The Gates, plural, is a different group on
        // the Realm Stone page.
        GROUPS.put(TAB + "." + PAGE_ASCENSION + "." + "The Gate",
                "The Ascension Gate, raised in a mortal world before you rise: how long it lets "
                        + "you walk below.");
        // The Trembling Earth holds ascensionTrembleRadius and ascensionBreakWeakBlocks.
        GROUPS.put(TAB + "." + PAGE_ASCENSION + "." + "The Trembling Earth",
                "What an ascended immortal's power does to a mortal world while they walk it.");
        // The Way Up holds openWayUp, the last Ascension row.
        GROUPS.put(TAB + "." + PAGE_ASCENSION + "." + "The Way Up",
                "Whether the cultivation world's ceiling over a mortal world holds a player back "
                        + "while no space can be reached.");
        // The Cores holds realmCoresRegrow, whose fallback is off, and realmCoresRegrowDays.
        GROUPS.put(TAB + "." + PAGE_REALM_STONE + "." + "The Cores",
                "Whether a realm's core grows a new crystal once its own is mined, and how long "
                        + "that takes.");
        // The Gates holds realmKeystoneAtGate alone.
        GROUPS.put(TAB + "." + PAGE_REALM_STONE + "." + "The Gates",
                "What the Realm Stone's keystone is to the Myriad Gates: the key that raises a "
                        + "gate's twin above.");
        // Over The Overworld holds islesOverworldShare and islesOverworldHeight.
        GROUPS.put(TAB + "." + PAGE_ISLES + "." + "Over The Overworld",
                "The Overworld's isles: grass and dirt over stone, the game's own ores, trees and "
                        + "ponds on them.");
        // Over Our Worlds holds the thirty Share and Height rows of the fifteen other worlds, the
        // end of SETTINGS.
        GROUPS.put(TAB + "." + PAGE_ISLES + "." + "Over Our Worlds",
                "The isles over the Spirit Moon and the Xiao System's worlds, each of its own top "
                        + "and stone.");
    }

    /**
     * These are the group names SETTINGS passes by constant. Each must equal the last part of a
     * GROUPS key on the page its rows name, because GROUPS spells its keys as literals and nothing
     * compares the two.
     */
    private static final String WHO = "Who Goes Through";
    /**
     * The group of the nine arrival rows on the Doors page.
     */
    private static final String ARRIVING = "Arriving";
    private static final String FOLLOWING = "Following";
    /**
     * Group text of the single space flag on the Space page.
     */
    private static final String ASLEEP = "Asleep Or Awake";
    /**
     * Group text of the five well rows on the Space page.
     */
    private static final String WELLS = "Gravity Wells";
    /**
     * Group text shared by the three speed factors and spaceViewDistance.
     */
    private static final String CROSSING = "Crossing Space";
    /**
     * A group name on the Sky Realm page; the page itself is PAGE_SKY.
     */
    private static final String REALM = "The Realm";
    /**
     * Group text for myriadGateCost, on the Sky Realm page.
     */
    private static final String MYRIAD = "The Myriad Gate";
    /**
     * The same text as the skyPools row's display name, but held here as its group.
     */
    private static final String POOLS = "Found Pools";
    private static final String FALLS = "Still Falls";
    /**
     * LIVES ("What Lives There", Sky Realm) and LIVING ("Who Lives There", Our Worlds) differ in
     * one word; swapping them would put a row in a group its page has no introduction for.
     */
    private static final String LIVES = "What Lives There";
    /**
     * The apostrophe in this text is part of the GROUPS key it must match.
     */
    private static final String PLANE_SKIES = "The Planes' Skies";
    private static final String JUMPS = "Void Jumps";
    private static final String WEIGHT = "Weight";
    private static final String FREE = "Free Flight";
    private static final String LAYERS = "The Sky's Layers";
    /**
     * Group text "Our System", first group of the Our Worlds page.
     */
    private static final String STAR = "Our System";
    /**
     * Our Worlds page group; compare LIVES above.
     */
    private static final String LIVING = "Who Lives There";
    /**
     * HOME ("Seen From Home", Our Worlds) and HOME_ISLES ("Over The Overworld", Floating Isles)
     * are unrelated groups despite the shared word in their names.
     */
    private static final String HOME = "Seen From Home";
    private static final String OVERHEAD = "Overhead";
    /**
     * Group text "Kept For Old Files" on the Our Worlds page.
     */
    private static final String ASTRA = "Kept For Old Files";
    /**
     * Group text for worldMusic and worldAmbience.
     */
    private static final String SOUND = "Music And Ambience";
    /**
     * Group text for startWorldChoice.
     */
    private static final String BEGIN = "Where You Begin";
    /**
     * Text of The Qi Shield group on the Breathing page.
     */
    private static final String SHIELD = "The Qi Shield";
    /**
     * Text of the Realm Stone page's first group.
     */
    private static final String CORES = "The Cores";
    /**
     * "The Gates", plural, on the Realm Stone page, while GATE below is "The Gate" on the
     * Ascension page; the single letter decides which page's introduction a lookup finds.
     */
    private static final String KEYSTONES = "The Gates";
    /**
     * Breathing page group for shieldFreeFill and shieldPondFill.
     */
    private static final String FILLING = "Filling It";
    /**
     * Breathing page group for the void's blow and its interval.
     */
    private static final String VOID = "The Void";
    /**
     * Breathing page group for the three pressurized rows.
     */
    private static final String PRESSURE = "Under Pressure";
    /**
     * Raids page group text for the first four raid rows.
     */
    private static final String COMING = "When They Come";
    /**
     * Raids page group text for raidWarning and raidWarningSeconds.
     */
    private static final String HORN = "The War Horn";
    /**
     * Raids page group text for the realm lift and worth rows.
     */
    private static final String STRENGTH = "How Strong They Come";
    /**
     * Raids page group text for the bar and theft rows.
     */
    private static final String HERE = "While They Are Here";
    /**
     * Raids page group text for raidFleeShare.
     */
    private static final String RUNNING = "When They Run";
    /**
     * Air page group text "Sealed Rooms".
     */
    private static final String ROOMS = "Sealed Rooms";
    /**
     * Air page group for airFullOxygen and the breath rates.
     */
    private static final String BREATHING = "Breathing In A Room";
    /**
     * Air page group for the three thresholds.
     */
    private static final String THIN = "Thin Air";
    /**
     * Air page group text "The Air Array".
     */
    private static final String ARRAY = "The Air Array";
    /**
     * Air page group text "Living Makers".
     */
    private static final String GREEN = "Living Makers";
    /**
     * Air page group for the five burn rates.
     */
    private static final String FIRE = "Fire In A Room";
    /**
     * Air page group text "The Readout".
     */
    private static final String READOUT = "The Readout";
    /**
     * Ascension page group text "The Ascent".
     */
    private static final String ASCENT = "The Ascent";
    /**
     * Ascension page group text "The Closed Worlds".
     */
    private static final String CLOSED = "The Closed Worlds";
    /**
     * Ascension page group for openWayUp.
     */
    private static final String WAY_UP = "The Way Up";
    /**
     * Singular; see KEYSTONES above.
     */
    private static final String GATE = "The Gate";
    /**
     * Ascension page group text "The Trembling Earth".
     */
    private static final String TREMBLE = "The Trembling Earth";
    /**
     * Floating Isles group text for the Overworld's two rows.
     */
    private static final String HOME_ISLES = "Over The Overworld";
    /**
     * Floating Isles group text for the thirty rows of the other worlds.
     */
    private static final String WORLD_ISLES = "Over Our Worlds";

    /**
     * Every setting, in the order the file and the screen show them.
     */
    public static final List<Setting> SETTINGS = List.of(

        // Page: Doors -----------------------------------------------------
        flag("doors", true, PAGE_DOORS, WHO, "Sky Doors",
            "Whether this mod's doors between worlds work at all. A door is a planet's sky - rise "
                + "above it and you are in the space the planet hangs in, at the planet's own "
                + "place up there - and, in space, a planet's sphere - fly into it and you come "
                + "down onto that world. The worlds, the heights and the spheres are read from this "
                + "mod's own files; while its space sleeps only the Sky Realm's own ways are open.",
            "ON - the doors open, both ways, for everything the switches below allow.",
            "OFF - no door of this mod opens; a player rises and falls as the game alone has it.",
            "door", "space", "universe", "sky", "planet", "travel"),
        flag("playersUseDoors", true, PAGE_DOORS, WHO, "Players Use The Doors",
            "Whether players go through this mod's doors. Off, a player rising past a sky or "
                + "flying into a planet stays where they are, and this mod moves only the things "
                + "it moves for itself.",
            "ON - a player who rises past the sky is in space; one who flies into a planet comes "
                + "down on it.",
            "OFF - players stay in their world; cultivators and creatures still travel.",
            "player", "door", "space"),
        flag("seamlessLanding", true, PAGE_DOORS, WHO, "Seamless Landing",
            "Whether a player who flies into a planet's sphere lands straight on it, with no "
                + "screen in between: a flyer arrives high under the planet's sky and flies the "
                + "rest of the way down; anyone else arrives on the ground. Off, a player who "
                + "flies into a planet's sphere is not moved: the planet is only seen.",
            "ON - no screen; you fly down onto the world.",
            "OFF - a player flying into a planet stays in space; cultivators and creatures still "
                + "land.",
            "landing", "seamless", "screen", "player", "planet"),
        flag("seamlessCrossing", true, PAGE_DOORS, WHO, "Crossing Without A Screen",
            "Whether a player going through a door between worlds - up out of the Overworld or a "
                + "planet into space, down onto a planet, between spaces - sees no loading screen: "
                + "the game's own \"Joining world\" and \"Loading terrain\" are kept down for that "
                + "crossing, the one blink between the worlds is in the colour of the world ahead, "
                + "and the player keeps the keys they hold, their flight and their speed - turned "
                + "into the new world, so flying into a planet goes on downward. The ground ahead "
                + "is asked for while you fly at a planet or rise under a sky, so it is there when "
                + "you arrive.",
            "ON - one world flows into the next, with no screen.",
            "OFF - the game's own screens at every door, as before.",
            "crossing", "seamless", "screen", "loading", "door", "player", "speed"),
        flag("cultivatorsTravel", true, PAGE_DOORS, WHO, "Wild Cultivators Travel",
            "Whether wild cultivators go through doors - up into space when they rise past the "
                + "sky, down onto a planet when they reach its sphere, and after their quarry when "
                + "it goes through one. This is what lets a chase leave the world it started in.",
            "ON - cultivators cross between worlds.",
            "OFF - a cultivator stops at the sky.",
            "cultivator", "travel", "chase", "door"),
        flag("demonicTravel", true, PAGE_DOORS, WHO, "Demonic Creatures Travel",
            "Whether creatures the demonic liquid has turned go through doors, the same way wild "
                + "cultivators do.",
            "ON - demonic creatures cross between worlds.",
            "OFF - they stop at the sky.",
            "demonic", "creature", "travel", "door"),
        flag("everythingTravels", false, PAGE_DOORS, WHO, "Everything Travels",
            "Whether every living thing goes through doors - cows, zombies, villagers, other "
                + "mods' creatures - and not only players, cultivators and the demonic. A thing "
                + "that cannot fly still only goes up when something carries it past the sky, and "
                + "comes down on the ground.",
            "ON - anything alive that reaches a door goes through it.",
            "OFF - only players, wild cultivators and demonic creatures.",
            "everything", "mob", "animal", "travel", "door"),

        // Page: Doors - arrival ---------------------------------------------
        number("doorCooldownTicks", 40, 0, 1200, PAGE_DOORS, ARRIVING, "Door Cooldown",
            "Ticks after going through a door before the same thing can go through another. A "
                + "door arrives you just past the far side's threshold, and this holds every door "
                + "shut for a moment so nothing can bounce between two worlds. Twenty ticks are a "
                + "second.",
            "Larger - a longer wait before the next door; a flyer that turns straight back waits "
                + "for it.",
            "Smaller - doors reopen sooner; at 0 only the arrival point keeps a thing from "
                + "bouncing.",
            "cooldown", "ticks", "door", "bounce"),
        decimal("sphereMargin", 4.0, 0, 64, PAGE_DOORS, ARRIVING, "Sphere Margin",
            "How far outside a planet's sphere, in blocks, already counts as flying into it. A "
                + "little margin lets a fast flyer be caught before it is inside the drawn planet.",
            "Larger - planets catch you from further out.",
            "Smaller - you must fly into the drawn sphere itself.",
            "sphere", "margin", "planet", "blocks"),
        number("landingSpread", 64, 0, 512, PAGE_DOORS, ARRIVING, "Landing Spread",
            "How far, in blocks, a landing may scatter around the column it aims for - where you "
                + "last left that world from, or the world's spawn when you never have. Enough "
                + "that two arrivals do not land on each other's heads; little enough that you "
                + "come down near where you meant to.",
            "Larger - landings scatter wider around the aimed column.",
            "Smaller - landings come down nearer it; 0 is exactly on it.",
            "landing", "spread", "scatter", "column", "spawn"),
        number("arrivalBelowSky", 16, 0, 256, PAGE_DOORS, ARRIVING, "Arrival Below The Sky",
            "How far under a planet's sky a flyer arrives when it comes down from space, in "
                + "blocks. It arrives in the air and flies the rest of the way; too close to the "
                + "sky and a flyer still climbing would go straight back up.",
            "Larger - a flyer arrives lower, with less to fly down.",
            "Smaller - a flyer arrives right under the sky.",
            "arrival", "sky", "flyer", "height"),
        number("slowFallSeconds", 15, 0, 120, PAGE_DOORS, ARRIVING, "Slow Falling On Arrival",
            "Seconds of slow falling given to anything that arrives in the air and cannot fly, so "
                + "a mortal carried down by a flyer, or one let go of, reaches the ground alive.",
            "Larger - a longer gentle fall.",
            "Smaller - a shorter one; 0 gives none.",
            "slow falling", "arrival", "fall", "seconds"),
        number("arrivalSpread", 4, 0, 32, PAGE_DOORS, ARRIVING, "Arrival Spread",
            "How far, in blocks, a thing is scattered around its arrival point - the planet's "
                + "place in space when it goes up, its quarry when it follows - so that a crowd "
                + "going through one door does not arrive as one block.",
            "Larger - arrivals spread wider.",
            "Smaller - arrivals bunch; 0 puts everything on one spot.",
            "arrival", "spread", "scatter"),
        number("riseClearance", 50, 20, 1000, PAGE_DOORS, ARRIVING, "Height Over The Planet",
            "The least height over a planet, in blocks, you come out at in space when you rise "
                + "past its sky. You come out over the very spot the land you rose from lies "
                + "under - the world's middle under the top of the planet, its far edge under the "
                + "bottom - halfway up through its air, still heading out the way you flew, riders "
                + "and mount alike; a world with little air lets you out this high instead. Never "
                + "so close that its door takes you straight back. Dive back at the same spot and "
                + "you come down where you rose.",
            "Larger - you come out higher over a small planet and see more of it.",
            "Smaller - you come out just over a small planet's air.",
            "rise", "leave", "planet", "space", "height", "arrival", "above", "spot", "column"),
        flag("warmWorldsAtStart", true, PAGE_DOORS, ARRIVING, "Worlds Ready At The Start",
            "Whether every world of the map is made ready as the game starts: the ground round "
                + "each world's arrivals - where a first landing comes down, and where every door "
                + "into a space sets a thing down - is made, or read, one world after another in "
                + "the game's first moments, so the first door down lands on ground already made "
                + "instead of making the game wait while it is. A planet is solid either way: a "
                + "door whose ground is not ready holds you on the planet's outside until it is.",
            "ON - every world's arrival ground is ready from the start.",
            "OFF - a world's ground is loaded the first time a door leads there, and the door "
                + "holds you at the planet meanwhile.",
            "warm", "ready", "load", "start", "chunk", "world", "planet", "arrival"),
        number("warmChunksPerTick", 10, 10, 1000, PAGE_DOORS, ARRIVING, "Chunks Readied A Tick",
            "How many chunks of the worlds' arrival ground are asked for on each tick while the "
                + "game starts. The worlds' own workers make them beside the game, one world's "
                + "ground at a time, so the start stays smooth; with this mod's worlds alone it is "
                + "some four hundred chunks, a planet's twenty-five asked in three ticks.",
            "Larger - the ground is asked for sooner, in bigger handfuls.",
            "Smaller - it is asked for more gently, over a longer start.",
            "warm", "chunk", "tick", "start", "load", "ready"),

        // Page: The Chase ------------------------------------------------
        flag("huntersFollow", true, PAGE_CHASE, FOLLOWING, "Hunters Follow",
            "Whether a hunter whose quarry goes through a door follows it through: a few seconds "
                + "later it arrives beside its quarry in the other world, still hunting. Players "
                + "chased into space are chased in space; a cultivator chased back to its own world "
                + "is followed home.",
            "ON - the chase crosses worlds.",
            "OFF - a door ends every chase.",
            "hunter", "follow", "chase", "quarry", "door"),
        number("followSeconds", 10, 0, 120, PAGE_CHASE, FOLLOWING, "Follow Window",
            "Seconds after the quarry went through that a hunter may still follow. A hunter goes a "
                + "moment after its quarry - sooner the nearer it was - and one that was too slow "
                + "finds the door shut.",
            "Larger - hunters have longer to give chase.",
            "Smaller - the door shuts behind the quarry sooner.",
            "follow", "seconds", "window", "chase"),
        number("followReach", 64, 8, 256, PAGE_CHASE, FOLLOWING, "Follow Reach",
            "How near a hunter must be to its quarry, in blocks, when the quarry goes through a "
                + "door, to follow it. Only hunters already on the quarry - the ones it was "
                + "running from - follow; a mob that merely saw it go does not.",
            "Larger - hunters follow from further away.",
            "Smaller - only the nearest hunters follow.",
            "follow", "reach", "blocks", "chase"),

        // Page: Space -----------------------------------------------------
        flag("space", false, PAGE_SPACE, ASLEEP, "Space",
            "Whether this mod's own space is here: the Xiao System, the Spirit Moon and the "
                + "worlds round them, the doors up through the sky and down onto a planet, free "
                + "flight, the void's gases and the air of sealed rooms. Void Incursion makes "
                + "space now, so this one sleeps unless switched on: its worlds are not opened, "
                + "nothing of it runs, and anyone left standing in one of its worlds is brought "
                + "home to the Overworld's spawn once. Nothing is deleted - every world's ground "
                + "stays on disk and comes back whole when it is switched on again. Takes effect "
                + "when the game is started again.",
            "ON - this mod's space is here, as it was.",
            "OFF - this mod's space sleeps; its worlds are kept on disk, untouched.",
            "space", "worlds", "asleep", "planets", "system", "moon"),
        decimal("wellReach", 1.5, 1.0, 10.0, PAGE_SPACE, WELLS, "Well Reach",
            "How wide a berth a void jump gives a planet it is not aimed at, in radii of its "
                + "sphere: 1.5 means a planet 900 blocks wide is kept 675 blocks from its centre, "
                + "so a long jump never ends inside another world's door.",
            "Larger - jumps swing wider around planets on the way.",
            "Smaller - jumps pass planets closer; 1 skims their spheres.",
            "well", "jump", "planet", "reach", "radius", "space"),
        number("pullHeight", 100, 0, 1000, PAGE_SPACE, WELLS, "Pull Height",
            "How far over a planet's surface, in blocks, its pull reaches into space. Anything "
                + "that is not flying within this height is drawn toward the planet's centre until "
                + "its door takes it down; a flyer - on a sword, a vessel or wings - keeps full "
                + "control and is never pulled.",
            "Larger - planets catch what drifts from further out.",
            "Smaller - you must come close before a planet takes hold; 0 turns the pull off.",
            "pull", "gravity", "planet", "height", "fall", "space"),
        decimal("wellPull", 0.02, 0, 1.0, PAGE_SPACE, WELLS, "Well Pull",
            "How hard a planet of the Overworld's weight pulls: the speed toward its centre added "
                + "every tick, in blocks a tick. Every planet pulls by its own weight against "
                + "that, read off its file: at 0.02 the Jade Giant (180) adds 0.036 a tick, the "
                + "Spirit Moon (20) 0.004, and a world that weighs nothing does not pull at all.",
            "Larger - things fall onto planets faster.",
            "Smaller - a gentler drift; 0 turns the pull off.",
            "well", "pull", "gravity", "fall", "space", "weight"),
        decimal("wellTerminal", 1.0, 0.1, 10.0, PAGE_SPACE, WELLS, "Well Terminal Speed",
            "The most a well will speed a thing up to, in blocks a tick, so that what falls onto "
                + "a planet arrives at a pace the door can catch rather than skipping through the "
                + "sphere in a tick.",
            "Larger - faster falls.",
            "Smaller - slower, safer falls.",
            "well", "terminal", "speed", "fall", "space"),
        flag("wellsPullPlayers", true, PAGE_SPACE, WELLS, "Wells Pull Players",
            "Whether planets pull players as well as creatures. A player on a sword never "
                + "notices; a player adrift - fallen off, or out of qi - is drawn down onto the "
                + "nearest planet instead of hanging in the void.",
            "ON - a player adrift comes down somewhere.",
            "OFF - players float where they stop.",
            "well", "player", "pull", "space"),
        decimal("spaceChaseSpeed", 0.6, 0, 5.0, PAGE_SPACE, CROSSING, "Space Chase Speed",
            "How fast a hunter crosses space toward its quarry, in blocks a tick - there is no "
                + "ground to walk on up there, so a hunter is carried straight at what it hunts. "
                + "0.6 is twelve blocks a second; a sword outruns it, a drifting player does not.",
            "Larger - hunters cross space faster.",
            "Smaller - slower; 0 leaves hunters drifting.",
            "chase", "hunter", "space", "speed"),
        decimal("spaceSpeedFactor", 2.0, 0.1, 10.0, PAGE_SPACE, CROSSING, "Space Speed Factor",
            "What a flying sword's speed is multiplied by in space, where there is nothing in the "
                + "way. At 2, Earth to Mars - some twenty-one thousand blocks apart up there - "
                + "takes ten seconds at Immortal and nine minutes at Inferior.",
            "Larger - space is crossed faster.",
            "Smaller - space is as slow as the sky; 1 is no change.",
            "space", "speed", "sword", "flight", "factor"),
        decimal("spaceBlinkFactor", 10.0, 1.0, 20.0, PAGE_SPACE, CROSSING, "Space Blink Factor",
            "What the cultivation mod's blinks are multiplied by in a weightless world - the "
                + "spaces between planets, and any world a pack's files weigh at nought: Thunder "
                + "Blink, Shadow Step and the Azure Dragon blade's gale dash. There is nothing up "
                + "there to blink into and the eye measures by planets hundreds of blocks across, "
                + "so at 10 a Thunder Blink crosses 160 blocks - the chunks a server keeps loaded "
                + "round you at its usual view distance - a Shadow Step 300 and a Supreme blade's "
                + "gale 240. Every blink stops short of a solid block as it does on the ground; on "
                + "a planet nothing changes. 1 is the cultivation mod's own reach, 20 the most it "
                + "takes.",
            "Larger - farther blinks in space.",
            "Smaller - space is as short as the ground; 1 is no change.",
            "space", "blink", "teleport", "thunder", "shadow", "step", "gale", "dash", "factor"),
        flag("voidJumps", true, PAGE_SPACE, "Void Jumps", "Void Jumps",
            "Whether a sword with a destination set (/realmexpansion go <planet>) crosses space "
                + "in jumps: every few ticks it is carried the distance its flight would have "
                + "covered, times the Jump Factor, with the chunks ahead asked for first, so the "
                + "fastest swords never outrun the world or the server's patience. Between jumps "
                + "it flies as it did. Off, a destination only reads out the way and you fly it "
                + "yourself.",
            "ON - a set destination is reached in jumps.",
            "OFF - no jumps; the readout stays.",
            "jump", "void", "sword", "destination", "space", "teleport"),
        number("jumpInterval", 4, 1, 40, PAGE_SPACE, "Void Jumps", "Jump Interval",
            "Ticks between jumps. Shorter intervals are smoother and cost the server more "
                + "teleports a second; four is five jumps a second.",
            "Larger - fewer, longer jumps.",
            "Smaller - more, shorter jumps; 1 is a jump every tick.",
            "jump", "interval", "ticks"),
        decimal("voidJumpFactor", 2.0, 0.1, 5.0, PAGE_SPACE, "Void Jumps", "Jump Factor",
            "What a jump covers, as a multiple of the distance the sword's own flight would have "
                + "covered over the interval. At 1 the jumps make the sword exactly as fast as its "
                + "pace says; at 2 - as shipped - twice as fast, since our worlds hang twice as "
                + "far apart as they once did, so a crossing takes as long as it always has.",
            "Larger - longer jumps, a faster crossing.",
            "Smaller - shorter jumps; under 1 the jumps slow the sword down.",
            "jump", "factor", "speed"),
        number("jumpPreload", 1, 0, 4, PAGE_SPACE, "Void Jumps", "Chunks Ahead",
            "How many chunks around each of the next three jump points are asked for ahead of the "
                + "jump, as a radius. They let go on their own three seconds later.",
            "Larger - more of the way ahead loaded, at more memory.",
            "Smaller - less loaded ahead; 0 asks only for the chunk of the jump itself.",
            "chunk", "preload", "ahead", "jump"),
        flag("jumpAvoid", true, PAGE_SPACE, "Void Jumps", "Jumps Avoid Planets",
            "Whether a jump that would land inside another planet's well is bent out to the "
                + "well's edge, so the way slides round what is in it. The destination itself is "
                + "always approached to its sphere's edge, where the door takes you down.",
            "ON - no jump ends inside a planet's well but the destination's.",
            "OFF - jumps go straight, and a planet in the way is a planet you land on.",
            "jump", "avoid", "planet", "well"),
        flag("freeFlight", true, PAGE_SPACE, "Free Flight", "Free Flight",
            "Whether you fly the void the way a craft flies: in space, flying - in the game's own "
                + "flight, on a sword or on a vessel - or drifting weightless, the mouse turns you "
                + "about your own axes, so pushing it forward and keeping on takes you round a "
                + "whole loop and over onto your back; the strafe keys roll you, forward and back "
                + "push you along your nose, jump and sneak along your own up, and the void slows "
                + "you alike on every side. The Level Out key brings your wings level and your "
                + "nose to the stars' level. Thrown things, arrows, drops and falling blocks float "
                + "in space too, and fall again in any world that pulls. Others see where your nose "
                + "points, not your roll.",
            "ON - free flight in the void, things thrown there float.",
            "OFF - flight in space is the game's own level flight, with an up and a down.",
            "free flight", "loop", "roll", "barrel roll", "space", "void", "fly", "float", "weightless"),
        number("spaceViewDistance", 10, 2, 32, PAGE_SPACE, CROSSING, "Space View Distance",
            "How far your game draws in space, in chunks, whatever your own render distance. The "
                + "game builds its view of a world afresh at every crossing, a piece for every "
                + "sixteen blocks of height, and space is two thousand blocks high: drawn as far "
                + "as the farthest render distance, each crossing in and out of it would hold the "
                + "game still for half a minute and more. Nothing out there needs seeing far - "
                + "the worlds hang in its sky at their true size whatever this says - so it is "
                + "drawn near, and your own distance is given back the moment you stand in any "
                + "other world. 32 draws space as far as your setting.",
            "Larger - your own things in space seen from farther off; crossings take longer.",
            "Smaller - quicker crossings, less of your own things in space seen at once.",
            "view distance", "render distance", "space", "crossing", "freeze", "chunks"),
        flag("altimeter", true, PAGE_SPACE, "The Sky's Layers", "Altimeter",
            "Whether the altimeter stands at the far left of the screen while you wear Sky "
                + "Goggles, or anything else made to show it - Black Tech's battlesuit helms among "
                + "them: a slim upright gauge of the sky's five layers, its marks at each layer's "
                + "boundary, the layer you are in by name, and how high you are over the sea, over "
                + "the ground under you and how far it is to space; in space, how far it is to the "
                + "nearest world's air, and which world that is. While this mod's own space "
                + "sleeps it reads where space begins over the world you are in, as Void "
                + "Incursion, which makes the void, says: the gauge runs from the sea up to that "
                + "line, the same five layers in the same proportions; over a world with no such "
                + "line, your height over the sea and the ground alone.",
            "ON - the goggles and the helms show the altimeter.",
            "OFF - no altimeter at all, whatever is worn.",
            "altimeter", "goggles", "sky goggles", "height", "altitude", "helmet", "battlesuit", "layers"),
        flag("altimeterInFlight", true, PAGE_SPACE, "The Sky's Layers", "Altimeter In Flight",
            "Whether the altimeter shows without anything on your head while you fly above a "
                + "world's troposphere - in the thin air of its stratosphere and over it - or are "
                + "anywhere in space. Low in the sky, and on the ground, it shows only with the "
                + "goggles on. While this mod's own space sleeps the troposphere is the lowest of "
                + "the layers the gauge lays up to where space begins, and over a world with no "
                + "such line only the goggles show it.",
            "ON - the altimeter comes up on its own high in the sky and in space.",
            "OFF - only the goggles and the helms show it.",
            "altimeter", "flight", "flying", "height", "altitude", "space", "layers"),
        flag("cosmicGases", true, PAGE_SPACE, "The Sky's Layers", "Cosmic Gases",
            "Whether the void has its gases: in space, wisps of glowing gas drift past and swirl "
                + "slowly round you - violet and blue in the inner system, teal and green further "
                + "out, amber and rose among the far worlds - and faint clouds of it hang in the "
                + "sky behind the stars. Never rain or snow. At most a hundred wisps at once at "
                + "All particles, fifty at Decreased, and none at Minimal.",
            "ON - glowing gas drifts and swirls in the void.",
            "OFF - the void is empty but for the stars and the worlds.",
            "cosmic gases", "gas", "nebula", "particles", "space", "void", "clouds"),
        number("freeFlightRollSpeed", 90, 10, 360, PAGE_SPACE, "Free Flight", "Roll Speed",
            "How fast the strafe keys roll you in free flight, in degrees a second: at ninety a "
                + "whole barrel roll takes four seconds.",
            "Larger - a quicker roll.",
            "Smaller - a slower, steadier roll.",
            "roll", "speed", "free flight", "barrel roll", "degrees"),
        flag("gravityWithoutSpaceMod", true, PAGE_SPACE, WEIGHT, "World Gravity",
            "Whether every world on the map pulls as hard as its file says. The Jade Giant pulls "
                + "at 180 percent of the Overworld's pull, the Nine Peaks at 110, Ember at 90, "
                + "Frostvein at 60, the Spirit Moon at a fifth, the Asteroid Belt at a tenth, the "
                + "Comet at 8, and space at nothing: a walker set down there hangs where it "
                + "arrived instead of falling out of the world, and only a planet's well, near "
                + "enough, draws it down. A fall lands as hard as the world pulls, so a jump on "
                + "the moon rises three and a half times as high and lands as softly as one at "
                + "home. A flyer on a sword feels none of it.",
            "ON - every world pulls as its file says, and space lets go.",
            "OFF - every world pulls like the Overworld, and whatever stops flying in space "
                + "falls out of it.",
            "gravity", "weight", "fall", "space", "planet", "moon"),

        // Page: Our Worlds ---------------------------------------------------
        flag("xiaoSystem", true, PAGE_WORLDS, "Our System", "Xiao System",
            "Whether this mod's own space - the Xiao System, where the Spirit Moon hangs - is "
                + "reached by flight: the Overworld's own sky leads up into it, at the top of its "
                + "layers, and so does the Sky Realm's top; the door home there sets you down "
                + "over the Overworld. Off, our system is a world of its own with no way in but a "
                + "command.",
            "ON - the skies lead up into our system, and its door home leads back.",
            "OFF - no sky leads to it; the Xiao System is unreachable by flight.",
            "xiao system", "door home", "space", "spirit moon", "sky realm"),
        number("starDoorX", 60000, -1000000, 1000000, PAGE_WORLDS, "Our System", "Star Door X",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "star door", "x", "position"),
        number("starDoorY", 800, -400, 1500, PAGE_WORLDS, "Our System", "Star Door Y",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "star door", "y", "height"),
        number("starDoorZ", -60000, -1000000, 1000000, PAGE_WORLDS, "Our System", "Star Door Z",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "star door", "z", "position"),
        number("starDoorRadius", 200, 50, 2000, PAGE_WORLDS, "Our System", "Star Door Radius",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "star door", "radius", "size"),
        flag("homeWorldFloors", true, PAGE_WORLDS, LIVING, "Realm Floors Off-World",
            "Whether a wild cultivator the game spawns on a world other than the Overworld is "
                + "born at least at the realm that world calls for. The cultivation mod rolls every "
                + "cultivator's realm the same way wherever it is born, half of them Mortal; with "
                + "this on, its roll is taken, raised to the world's floor when it comes up under "
                + "it, and handed to the cultivation mod as the realm to make the cultivator at - "
                + "the way its own spawn egg does - so the cultivator is made for that realm from "
                + "the start: its qi full, its techniques, spells, gear, talismans and pockets, its "
                + "attributes and its flight all that realm's; its sub-stage is the cultivation "
                + "mod's own pick. The floors: Foundation Building on another mod's planets a pack "
                + "puts on the map; Qi Refining, Golden Core and Soul Formation on the Sky Realm's "
                + "low, middle and high islands; Golden Core on the Spirit Moon and in the "
                + "Asteroid Belt; Nascent Soul on the Jade Giant, Ember and Frostvein; Soul "
                + "Formation on the Nine Peaks; Void Refining on the Comet; Tribulation "
                + "Transcendence in the Immortal Realm. One rolled above the floor keeps its "
                + "roll; the Overworld's own cultivators, and any made by an egg, a command or a "
                + "sect, are never touched.",
            "ON - every world's cultivators are born at least at its floor.",
            "OFF - cultivators everywhere are rolled as the cultivation mod rolls them.",
            "floor", "realm", "cultivator", "world", "planet", "spawn", "home"),
        number("offWorldCultivators", 100, 0, 100, PAGE_WORLDS, LIVING, "Cultivators Off-World",
            "The share of the wild cultivators the game would spawn on worlds other than the "
                + "Overworld that are let through, in percent. In the Overworld the cultivation "
                + "mod lets one in twenty thousand of the spots the game picks for a cultivator "
                + "through - one in five thousand near a village or another of the game's "
                + "structures it favours - and none where six already stand within 96 blocks to "
                + "either side and 32 up or down; on every other world its rule lets every pick "
                + "through, and on our worlds the cultivator is the only creature there is to "
                + "pick. A cultivator never leaves once it has come, and the game's own count of "
                + "creatures passes over it, so every world has two numbers of its own: a crowd - "
                + "how many may stand in that same box before no more are born there, which is "
                + "about how many there will be around anyone who stays: one on the Spirit Moon, "
                + "the Comet and in the Immortal Realm, two in the Asteroid Belt and on another "
                + "mod's planets, three on the Jade Giant, Ember, Frostvein and the Nine Peaks, "
                + "four on the Sky Realm's islands - and a share of the picks that go ahead, which "
                + "is how fast an emptied box fills again: 2 in a hundred in the Immortal Realm, "
                + "5 on the moon and the comet, 10 in the belt, 12 on another mod's planets, 20 on "
                + "the Jade Giant, Ember and Frostvein, 25 on the Nine Peaks, 50 on the Sky Realm. "
                + "This number scales every share at once. A hundred is the worlds as written; "
                + "nought is no new cultivators off-world. A cultivator refused is never made at "
                + "all.",
            "Larger - emptied places fill faster, up to each world's own share; the crowds stay "
                + "as they are.",
            "Smaller - slower; at nought none are born off the Overworld.",
            "cultivator", "spawn", "world", "planet", "share", "percent", "throttle"),
        flag("spiritMoonInSky", true, PAGE_WORLDS, HOME, "Spirit Moon In The Sky",
            "Whether the Spirit Moon is seen from home: a small jade cube in the night sky of the "
                + "Overworld and of the Sky Realm, going round the game's own moon once every five "
                + "days, thirty degrees out, so it rises and sets with it but is never in front of "
                + "it. It waxes and wanes with the game's own moon, lit on the side the sun is on. "
                + "It shows as the stars do - brightest at midnight, gone by day, gone in rain, "
                + "and gone wherever the sky itself cannot be seen. Only the picture is drawn, on "
                + "this side; nothing is sent from a server.",
            "ON - look up at night and the Spirit Moon is there.",
            "OFF - the skies of home show only what the game puts there.",
            "spirit moon", "moon", "sky", "night", "overworld", "sky realm"),
        flag("homeSkies", true, PAGE_WORLDS, HOME, "The High Sky",
            "Whether the sky turns to space as you climb: high over the Overworld - from two "
                + "hundred and fifty blocks up - and over each of our worlds - from a hundred and "
                + "twenty under its sky - the stars come out, by day as by night, and the worlds "
                + "of the space above stand in them where they truly hang and at their true size, "
                + "all of it there by the time you reach the sky. Over the Overworld that is the "
                + "view from over Earth: the Spirit Moon a disc some nine degrees across. Worlds "
                + "that would look smaller than a degree are left to the stars. Drawn on this "
                + "side, from what the server says hangs up there, while this mod's space is "
                + "awake.",
            "ON - the climb out of a world turns its sky to stars and worlds.",
            "OFF - the sky stays the world's own all the way up.",
            "sky", "stars", "space", "planets", "climb", "overworld", "high"),
        flag("skySights", true, PAGE_WORLDS, OVERHEAD, "Sky Sights",
            "Whether our skies show their own sights - for with it each of these worlds has its "
                + "own sky and none of this is drawn. In our space, a faint nebula of jade, violet "
                + "and amber behind the stars, the band of a galaxy across it, and the Comet with "
                + "its glowing head and two tails streaming away from the sun. Standing in the "
                + "Asteroid Belt, a band of distant rocks across the sky and a sun half as bright. "
                + "On Ember, a red-orange haze along the horizon and ash drifting down; on "
                + "Frostvein, curtains of aurora at night; on the Nine Peaks, a sea of cloud below "
                + "the summits; on the Jade Giant, the giant's other islands far off in the haze; "
                + "in the Immortal Realm, a golden ring round the sun and slow sparkles over the "
                + "sea. Each is faint, and each is drawn on this side alone.",
            "ON - the skies of our worlds show their own sights.",
            "OFF - black space with its stars, and each world's plain sky.",
            "sky", "nebula", "comet", "aurora", "clouds", "haze", "ash", "halo", "asteroid", "space"),
        flag("adAstraWorlds", true, PAGE_WORLDS, ASTRA, "Unused (Kept For Old Files)",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "ON - nothing changes.", "OFF - nothing changes.",
            "unused", "old"),
        number("adAstraOrbitEdge", 2000, 256, 1000000, PAGE_WORLDS, ASTRA, "Unused Edge (Kept For Old Files)",
            "Does nothing now: nothing in this mod reads it any more. It is kept only so a "
                + "settings file that names it still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "unused", "old"),
        flag("startWorldChoice", true, PAGE_WORLDS, BEGIN, "Choose The Starting World",
            "Whether a new character, the moment their origin is confirmed, is shown a second "
                + "plate - Choose Your World - to pick the world they begin in or carry on with "
                + "the normal start in the Overworld. The worlds go by race: the Spirit Realm for "
                + "those born with a spirit root, the Demon Realm for beast blood, the Nether for "
                + "blood with no spirit root; the Myriad Realms for everyone, the Xiao System's "
                + "worlds with air while this mod's space is awake, and the worlds another "
                + "installed mod lands its players on where water stays, the sky is open and "
                + "something lives. Never a world without air, an immortals' world or a closed "
                + "one. Offered once in a life on a server, never for a reconfigured origin or one "
                + "with a homeland of its own; the move comes once, onto safe ground at the "
                + "world's spawn area, with everything they carry. A world switched off here is "
                + "never offered.",
            "ON - the plate follows the origin plate.",
            "OFF - everyone begins in the Overworld, as before; an offer still open is answered "
                + "as the normal start.",
            "start", "starting world", "begin", "origin", "spawn", "race", "myriad realms",
            "world"),
        flag("worldMusic", true, PAGE_WORLDS, SOUND, "World Music",
            "Whether each of our worlds plays its own song: the Sky Realm, in a version for the "
                + "band of islands you are on when it starts, the Spirit Moon, the Jade Giant, "
                + "Ember, Frostvein, the Nine Peaks, the Asteroid Belt, the Comet, the Immortal "
                + "Realm, and the void of our own space. A song comes as the game's own music "
                + "comes - every ten to twenty minutes, never over another - and like it, it "
                + "follows the game's Music volume. Off, our worlds are quiet where their songs "
                + "would be; any other music, the game's and other mods', is untouched. It takes "
                + "effect at once, stopping a song of ours already playing.",
            "ON - our worlds play their songs.",
            "OFF - no song of our worlds plays; a playing one stops.",
            "music", "song", "theme", "sound", "world", "sky realm", "spirit moon"),
        flag("worldAmbience", true, PAGE_WORLDS, SOUND, "World Ambience",
            "Whether our worlds sound like places: the wind over the islands, embers crackling "
                + "on Ember, ice and cold wind on Frostvein, the moon's hum, the sea of the "
                + "Immortal Realm, the void's drone - and now and then a rarer sound, a far bell, "
                + "a crane, ice cracking, rock grinding. It follows the game's Ambient volume. "
                + "Off, those stop at once; any other mod's ambience is untouched. Turned back on, "
                + "a world's background returns the next time you come into it.",
            "ON - our worlds have their sounds of place.",
            "OFF - no ambience of ours; a playing loop stops.",
            "ambience", "ambient", "sound", "wind", "loop", "world"),

        // Page: Sky Realm --------------------------------------------------
        flag("skyRealm", true, PAGE_SKY, REALM, "Sky Realm",
            "Whether this mod's Sky Realm - the Myriad Realms, floating islands in three bands, "
                + "low, middle and high, above the Overworld and below space - is on the map with "
                + "its ways out: fall off the islands' underside and you are back in the "
                + "Overworld's sky, over the same ground; rise past the realm's own top and you "
                + "are in space - the Xiao System - while this mod's space is awake (Space, on the "
                + "Space page); while it sleeps the top simply ends. The way in is not a door: a "
                + "Myriad Gate carries you up, and the last tribulation carries a True Immortal up, "
                + "and the Overworld's sky leads into space instead - unless The Old Sky Door "
                + "below gives the old way back. Off, the realm has no doors at all, though a "
                + "world that already has it keeps it.",
            "ON - the realm's floor leads down to the Overworld and, with space awake, its top up "
                + "to space.",
            "OFF - the realm has no doors; whoever is in it stays until a gate or a command "
                + "moves them.",
            "sky realm", "myriad realms", "islands", "floating", "dimension", "world"),
        flag("skyRealmOldDoor", false, PAGE_SKY, REALM, "The Old Sky Door",
            "Whether rising past the Overworld's sky still takes you into the Myriad Realms, as it did before this version. Off - as it ships - the only ways in are a Myriad Gate and the ascension of a True Immortal: the Overworld's sky leads where the realm's top leads, into space - the Xiao System - and where there is no space at all it simply ends, as the game's own sky does; no door, no sphere in space and no flight of a wild cultivator comes down into the islands. On, the old door is back for a server that wants it: rise past the Sky Door Height and you are among the islands over the same ground, and every way down to Earth from space runs through them again.",
            "ON - the Overworld's sky leads into the Myriad Realms again.",
            "OFF - the sky leads to space; only a gate or an ascension leads into the realm.",
            "old door", "sky door", "sky realm", "myriad realms", "overworld", "sky", "door"),
        number("myriadGateCost", 1000, 0, 1000000, PAGE_SKY, MYRIAD, "Cost Of A Crossing",
            "What a Myriad Gate spends of the qi it holds each time it carries someone up into "
                + "the Myriad Realms. Spirit stones used on the gate feed it at their worth - a "
                + "Low stone ten, a Mid a hundred, a High a thousand, a Supreme ten thousand - up "
                + "to a million held; a gate holding less than a crossing goes dark until it is "
                + "fed. The way back down through its twin is always free. At nought every "
                + "crossing is free, and a whole formation is lit without a stone.",
            "Larger - each crossing up costs more stones.",
            "Smaller - crossings are cheaper; at nought they are free.",
            "myriad gate", "gate", "cost", "crossing", "spirit stones", "qi", "myriad realms",
            "sky realm"),
        number("skyRealmDoor", 400, 330, 2000, PAGE_SKY, REALM, "Sky Door Height",
            "The Overworld height above which The Old Sky Door, when it is on, takes you into the "
                + "Sky Realm over the same column - in the Overworld's stratosphere, above its "
                + "build limit, so nothing built is ever crossed. The Overworld's way into the "
                + "Xiao System is not this: it stands at the top of the Overworld's five layers of "
                + "sky, at 2,400, and the Sky Realm's own at the top of the realm's.",
            "Larger - you climb further through the Overworld's sky before the old door takes "
                + "you.",
            "Smaller - the old door takes you sooner; 330 is just over the build limit.",
            "sky door", "height", "overworld", "islands", "old door"),
        number("skyRealmArrival", 20, 1, 500, PAGE_SKY, REALM, "Arrival Height",
            "The height you arrive at in the Sky Realm through The Old Sky Door, over the same "
                + "column you rose from - lifted clear of any island stone that happens to be "
                + "there. Low, so the lowest band of islands is above you and the whole realm is "
                + "yours to climb. With the old door shut it does nothing: a Myriad Gate sets you "
                + "down on its twin over the gate's own ground.",
            "Larger - you arrive higher among the bands.",
            "Smaller - you arrive nearer the realm's floor, with every band above you.",
            "arrival", "height", "sky realm"),
        number("skyRealmSpaceDoor", 560, 513, 4000, PAGE_SKY, REALM,
            "Space Door Height",
            "Does nothing now: the realm's way up into our system stands at the top of its own "
                + "five layers of sky, at 2,590 - kept only so a settings file that names it "
                + "still loads.",
            "Larger - nothing changes.", "Smaller - nothing changes.",
            "space door", "height", "sky realm", "space", "xiao system"),
        flag("skyPools", true, PAGE_SKY, POOLS, "Found Pools",
            "Whether the crowns of the high islands hold pools of spiritual water already made: "
                + "Top water, the commonest; Supreme, rarer; and now and then an Immortal pool of "
                + "at least nine blocks, the size an Immortal pond has to be. Each sits in a basin "
                + "of Spirit Obsidian, open to the sky, with the ground round it already turned to "
                + "the grade's grass. A pool is placed as its island is made, so this decides new "
                + "islands only: ones already visited keep what they have.",
            "ON - the high islands are worth the climb.",
            "OFF - the islands are made bare; the water is yours to carry up.",
            "found pools", "sky realm", "top", "supreme", "immortal", "water", "islands"),
        flag("skyFalls", true, PAGE_SKY, FALLS, "Still Falls",
            "Whether held-still spiritual water hangs off the islands' undersides, as if the "
                + "water had run over the edge and stopped in the air: Inferior under the low "
                + "islands, Mid under the middle ones, High under the high, one or two blocks "
                + "wide and eight to forty long. It is the water held still, so it never flows - "
                + "nothing below is ever flooded. A fall is placed as its island is made, so this "
                + "decides new islands only.",
            "ON - the islands trail still water into the sky.",
            "OFF - the islands' undersides are bare stone.",
            "still falls", "falls", "waterfall", "still water", "sky realm", "islands"),
        number("skyMonstersLow", 100, 0, 100, PAGE_SKY, LIVES, "Monsters On The Low Islands",
            "The share of the Overworld's monsters that spawn on the low band of islands, in "
                + "percent of the Overworld's own rate. The realm spawns what the Overworld's "
                + "plains do - its animals by day, its monsters by night, and the cultivation "
                + "mod's wild cultivators - and this is the first of three shares that thin the "
                + "monsters as you climb. A hundred is the Overworld as it is.",
            "Larger - the low islands are as dark as the ground below.",
            "Smaller - fewer monsters; nought and none at all.",
            "monsters", "low", "islands", "spawn", "share", "percent"),
        number("skyMonstersMiddle", 50, 0, 100, PAGE_SKY, LIVES, "Monsters On The Middle Islands",
            "The share of the Overworld's monsters that spawn on the middle band, in percent. "
                + "Half by default: the climb is also a climb out of the dark.",
            "Larger - more of the night up there.",
            "Smaller - fewer monsters; nought and none at all.",
            "monsters", "middle", "islands", "spawn", "share", "percent"),
        number("skyMonstersHigh", 0, 0, 100, PAGE_SKY, LIVES, "Monsters On The High Islands",
            "The share of the Overworld's monsters that spawn on the high band, in percent. None "
                + "by default: the high islands hold the found pools and are the realm's reward, "
                + "not another night to survive. Raise it to have them there too.",
            "Larger - monsters among the pools.",
            "Smaller - nought and the high islands are safe ground.",
            "monsters", "high", "islands", "spawn", "share", "percent"),
        flag("skyPondsSafe", true, PAGE_SKY, LIVES, "An Island With A Pond Is Safe",
            "Whether a monster is refused the moment it would spawn inside the reach of a pond "
                + "that is blessing its ground up there - the same reach the blessed land's dome "
                + "draws and the safe zone drives monsters out of. With this on, an island with a "
                + "found pool, or with a pond you dug, is an island without monsters; the "
                + "Overworld keeps its own rule, where the safe zone drives them out after.",
            "ON - no monster spawns within a blessing pond's reach on the islands.",
            "OFF - the shares above alone decide, and the safe zone drives them out after.",
            "pond", "safe", "islands", "monsters", "spawn", "blessed"),

        // Page: Sky Realm - the planes ----------------------------------------
        number("planeSkyPreview", 0, 0, 13, PAGE_SKY, PLANE_SKIES, "Preview A Plane's Sky",
            "Shows one plane's sky over the whole of the Myriad Realms, wherever you stand - "
                + "with its air and its weather - so any of them can be looked at, the planes "
                + "whose lands are still to come as well. Each plane has its own sky, and crossing "
                + "from one into the next blends one sky into the other over sixty blocks: the "
                + "Verdant Plane's clear sky with its sun, moon, clouds and the Spirit Moon; the "
                + "Infernal Plane under a red haze; the Ender Plane under the End's own dark sky, "
                + "with no sun and no moon; and, as their lands appear, an aurora over the Frost "
                + "Plane, two moons over the Lunar Plane, stars by day over the Star Plane, a "
                + "golden sky over the Immortal Plane and a storm-dark sky over the Thunder Plane. "
                + "The number is the plane's place among the realm's planes: 1 Verdant, 2 Infernal, "
                + "3 Ender, 4 Frost, 5 Ember, 6 Jade, 7 Peak, 8 Lunar, 9 Star, 10 Immortal, 11 "
                + "Dune, 12 Abyssal, 13 Thunder; 0 shows each plane's own sky where it is. It is "
                + "drawn on your side alone.",
            "Larger - a later plane's sky, by the list above.",
            "Smaller - an earlier one; at 0 every plane shows its own sky.",
            "plane", "sky", "preview", "myriad", "realm", "ender", "infernal", "verdant",
            "aurora", "moon"),
        flag("planeVeil", true, PAGE_SKY, PLANE_SKIES, "The Veil Between Planes",
            "Whether a veil of light stands where two planes of the Myriad Realms meet: a thin "
                + "curtain along the border, from under the lowest islands to over the highest, "
                + "coloured from one plane's colour at its foot to the other's at its top and "
                + "rippling slowly along its length. It is seen from afar - whole from sixty "
                + "blocks off, thinning as you come nearer and gone within twenty, so it is never "
                + "a wall in front of you and nothing to see as you pass through it. It is drawn "
                + "on your side alone.",
            "ON - the borders between planes show as veils of light.",
            "OFF - a border shows only as the change of sky and land.",
            "veil", "border", "plane", "curtain", "light", "myriad", "realm"),
        flag("planeTitles", true, PAGE_SKY, PLANE_SKIES, "Plane Names On Crossing",
            "Whether crossing into a plane of the Myriad Realms shows its name as a title, with "
                + "the name of the land you have come into under it. A name comes once a crossing "
                + "- when the plane holds four fifths of the sky round you, about a dozen blocks "
                + "in - so walking along a border, or a step over it and back, shows nothing; "
                + "arriving in the realm shows nothing either. It is shown on your side alone.",
            "ON - each crossing names the plane.",
            "OFF - no names; the sky and the land still change.",
            "title", "name", "plane", "crossing", "border", "myriad", "realm"),

        // Page: Breathing -------------------------------------------------------
        flag("qiShield", true, PAGE_BREATH, "The Qi Shield", "Qi Shield",
            "Whether a cultivator keeps a shield of qi that holds air. From the realm below, a "
                + "player or a wild cultivator carries a store of breaths: in an airless world - a "
                + "space, a planet without air, our moon - or under water, one breath a second is "
                + "spent; empty, the void begins to hurt. Below that realm there is no shield: the "
                + "void hurts at once, and water drowns as it always did.",
            "ON - cultivators breathe their qi in the void and under water, as far as it goes.",
            "OFF - no shield; the void hurts everyone at once, and water drowns as it always did.",
            "shield", "breath", "air", "void", "space", "water", "drown"),
        number("shieldRealm", 2, 0, 11, PAGE_BREATH, "The Qi Shield", "Shield Realm",
            "The realm the shield begins at, counted in realms above Mortal: one is Qi Refining, "
                + "two Foundation Building, three Golden Core, and so on up to eleven, Loose "
                + "Immortal. Below it a cultivator has no shield at all.",
            "Larger - the shield comes later in the climb; more of the climb spent on the ground.",
            "Smaller - the shield comes sooner; at zero, even a mortal holds a little breath.",
            "realm", "shield", "floor"),
        number("shieldBreaths", 60, 1, 1000000, PAGE_BREATH, "The Qi Shield",
            "Breaths At The Shield Realm",
            "How many breaths the shield holds at the realm it begins at - one breath a second, "
                + "so sixty is a minute in the void.",
            "Larger - a longer first stay in the void.", "Smaller - a shorter one.",
            "breaths", "seconds", "minute", "store"),
        decimal("shieldGrowth", 2.0, 1.0, 10.0, PAGE_BREATH, "The Qi Shield",
            "Growth Per Realm",
            "How many times more the shield holds for every realm above the one it begins at: at "
                + "two, a minute becomes two, then four, then eight.",
            "Larger - the high realms breathe for hours.",
            "Smaller - at one, every realm holds the same.",
            "growth", "realm", "times"),
        flag("shieldForeverAtImmortal", true, PAGE_BREATH, "The Qi Shield",
            "Immortals Breathe Forever",
            "Whether an immortal's shield is unending: from True Immortal up, the void and the "
                + "deep never run them out of air.",
            "ON - an immortal never runs out of breath.",
            "OFF - an immortal's shield is large, but it ends.",
            "immortal", "forever", "unending"),
        number("shieldFreeFill", 10, 0, 100, PAGE_BREATH, FILLING, "Fills On Its Own To",
            "The share of the shield that fills on its own from any breathable air, in percent: "
                + "walk the Overworld and a tenth comes back, one breath a second, never more. The "
                + "rest takes a spiritual pond's reach.",
            "Larger - more of the shield comes back for free; at a hundred, all of it.",
            "Smaller - the free share shrinks; at zero, only a pond fills it.",
            "fill", "free", "percent", "tenth"),
        number("shieldPondFill", 1, 0, 1000, PAGE_BREATH, FILLING, "Pond Fill Per Second",
            "How many breaths a second come back inside a spiritual pond's reach - where the pond "
                + "is blessing you - all the way to full.",
            "Larger - a pond fills the shield in moments.",
            "Smaller - a pond fills it slowly; at zero, a pond fills nothing.",
            "pond", "fill", "reach", "blessed"),
        decimal("airlessDamage", 2.0, 0, 100, PAGE_BREATH, VOID, "The Void's Blow",
            "How hard the void hits once the shield is empty, or when there is none, in "
                + "half-hearts: two is one heart a blow. Armour does not stop it.",
            "Larger - the void kills quickly.",
            "Smaller - at zero, the void is harmless.",
            "damage", "void", "hurt", "hearts"),
        number("airlessDamageEvery", 40, 1, 1200, PAGE_BREATH, VOID, "Blow Every",
            "How many ticks between the void's blows once the shield is empty, or when there is "
                + "none: forty is one blow every two seconds, twenty ticks being a second.",
            "Larger - the blows come slower.",
            "Smaller - faster; at one, every tick.",
            "damage", "ticks", "interval"),
        number("pressurizedOxygenPercent", 90, 10, 100, PAGE_BREATH, PRESSURE, "Under Pressure From",
            "How full of air a sealed room must be to be under pressure, as a share of the oxygen "
                + "a full room holds, in percent: at ninety, a room of a thousand blocks, full at "
                + "210 units of oxygen, is under pressure from 189. A room under pressure has the "
                + "Overworld's own weight inside it, whatever the world outside weighs. A breach - "
                + "a door left open, a wall broken - takes the pressure off at once; shut it and "
                + "the room is under pressure again once its air is back over the share. The "
                + "room's carbon dioxide does not count, only how much air there is.",
            "Larger - a room must be fuller before it is under pressure; at a hundred, quite full.",
            "Smaller - a room is under pressure while it is still filling; the least is a tenth.",
            "pressure", "pressurized", "room", "oxygen", "percent", "gravity", "weight"),
        number("pressurizedSpeedPercent", 100, 10, 1000, PAGE_BREATH, PRESSURE,
            "Pace Under Pressure",
            "The fastest a player moves in a room under pressure, as a share of an ordinary "
                + "player's pace, in percent: at a hundred, you walk as a player with nothing to "
                + "speed them walks and sprint as one sprints, however high your realm, your "
                + "Agility, a technique, a pill or a potion would carry you - so a cultivator who "
                + "outruns a horse outside does not overshoot a doorway inside. Slower than that, "
                + "you stay as slow as you are. It holds your footspeed alone: a dash or a blink "
                + "that moves you at once, a flying sword or vessel, and a mount go as they go. "
                + "Players in creative or watching are left alone, and the cap is gone the moment "
                + "you step out, or the room loses its pressure.",
            "Larger - more of your own speed is kept inside; at a thousand, ten times an "
                + "ordinary pace.",
            "Smaller - slower still inside; the least is a tenth of an ordinary pace.",
            "pressure", "speed", "pace", "walk", "sprint", "agility", "overshoot", "room"),
        number("pressurizedJumpPercent", 100, 10, 1000, PAGE_BREATH, PRESSURE,
            "Jump Under Pressure",
            "The highest a player jumps in a room under pressure, as a share of an ordinary "
                + "jump, in percent: at a hundred, the game's own block and a quarter, whatever "
                + "your realm, your Agility or Jump Boost would lift you to - the cultivator's "
                + "higher jump waits outside. A jump that is lower already stays as it is. Players "
                + "in creative or watching are left alone. It is read on your own side, as the "
                + "cultivator's jump is, so a server that changes it hands its players the same "
                + "file.",
            "Larger - higher jumps are kept inside; at two hundred, two and a half blocks.",
            "Smaller - lower jumps inside; the least is a tenth of an ordinary jump.",
            "pressure", "jump", "height", "agility", "jump boost", "overshoot", "room"),

        // Page: Raids ------------------------------------------------------------
        flag("raids", true, PAGE_RAIDS, COMING, "Raids",
            "Whether parties of wild cultivators from other worlds come for a player at home. A "
                + "base is the respawn point a bed or an anchor gives, and a player standing "
                + "within 64 blocks of it, in its world, may be raided: two to five cultivators "
                + "of one of this mod's worlds or of another mod's planet on the map - more for a "
                + "rich base - land 24 to 48 blocks away, never inside a spiritual pond's reach, "
                + "at their world's realm floor or above it and set against you, and fight until "
                + "they are beaten - then run home through the doors, where you can follow them. "
                + "A world sends its cultivators only to a player at most one realm under its "
                + "floor, so a Mortal is never raided. Each raider you or your followers kill "
                + "drops a few spirit stones of its realm's grade and stones of its world; your "
                + "followers fight beside you, and those keeping post at home take on a party "
                + "that lands near them. Off, no raid comes, and a party already here goes home.",
            "ON - raids come for players at home.",
            "OFF - no raids; a party here goes home.",
            "raid", "raids", "party", "base", "bed", "cultivator", "world"),
        number("raidIntervalDays", 3, 1, 100, PAGE_RAIDS, COMING, "Days Between Raids",
            "How often a raid comes for a player at home, on average, in the game's days of "
                + "twenty minutes. Every ten seconds at home is a chance; a player already raided "
                + "waits until that party has gone, five minutes at most.",
            "Larger - raids come more rarely.",
            "Smaller - more often; at one, once a day on average.",
            "raid", "days", "interval", "often"),
        number("raidPartyMin", 2, 1, 10, PAGE_RAIDS, COMING, "Fewest In A Party",
            "The fewest cultivators a raid brings, before what a rich base adds. Each is of the "
                + "same world and the same realm; a party that cannot find ground for all of them "
                + "lands with fewer.",
            "Larger - every raid brings more.",
            "Smaller - some raids are a single cultivator.",
            "raid", "party", "size", "fewest"),
        number("raidPartyMax", 5, 1, 10, PAGE_RAIDS, COMING, "Most In A Party",
            "The most cultivators a raid brings before what a rich base adds; each party is a "
                + "size between the fewest and this, every size as likely as another.",
            "Larger - the biggest raids are bigger.",
            "Smaller - no raid brings more than this.",
            "raid", "party", "size", "most"),
        flag("raidWarning", true, PAGE_RAIDS, HORN, "The War Horn",
            "Whether the player a raid comes for hears it coming: a war horn far off, from the "
                + "side the party will come down on, heard by that player alone, and a line in "
                + "chat naming the world the raiders come from. The party lands when the "
                + "warning's time is up - if that player is still at home, in the same world; "
                + "gone by then, the raiders find no one and turn back. Off, a raid lands with no "
                + "sound before it, a moment after it comes.",
            "ON - a far horn and a word of warning before every raid.",
            "OFF - raids land unannounced.",
            "raid", "warning", "horn", "war horn", "announce", "minute"),
        number("raidWarningSeconds", 60, 10, 300, PAGE_RAIDS, HORN, "Warning Time",
            "How long before a raid lands its war horn sounds, in seconds - time to set down "
                + "what you were doing and reach your door. The party comes down where it would "
                + "have, out of every pond's reach, from the side the horn sounded from when the "
                + "ground there allows.",
            "Larger - more time to make ready.",
            "Smaller - the raiders are on you sooner after the horn.",
            "raid", "warning", "seconds", "horn", "time"),
        number("raidRealmLift", 2, 0, 11, PAGE_RAIDS, STRENGTH, "Realms Above The Floor",
            "How many realms over its world's floor a party may come at, to meet a player who "
                + "has climbed past it. A party aims for the realm of the player it raids - one "
                + "realm over it, for a base worth more than the most extra raiders it can draw - "
                + "and is raised from its world's floor toward that by up to this many realms, "
                + "never past the last realm the cultivation mod's own roll can give. At nought "
                + "every party comes at its world's floor.",
            "Larger - raids keep pace with a strong player.",
            "Smaller - parties stay nearer their world's floor; at nought always on it.",
            "raid", "realm", "lift", "floor", "strength", "stronger"),
        number("raidWorthPerRaider", 250, 1, 100000, PAGE_RAIDS, STRENGTH,
            "Worth For Each Extra Raider",
            "How much a base must be worth to draw one more raider. Its worth is counted around "
                + "the bed a few blocks at a time while you are home, and kept five minutes: every "
                + "block of spiritual water and every steeped block within sixteen blocks to either "
                + "side and eight up or down, each worth its grade - one for Inferior, up to seven "
                + "for Immortal. A raid takes the count last made; nothing is counted on the moment "
                + "a party lands.",
            "Larger - it takes a richer base to draw more raiders.",
            "Smaller - every pond and steeped wall draws them sooner.",
            "raid", "worth", "base", "water", "steeped", "party", "size"),
        number("raidMostExtra", 3, 0, 10, PAGE_RAIDS, STRENGTH, "Most Extra Raiders",
            "The most raiders a base's worth adds to a party, on top of its size between the "
                + "fewest and the most above. However rich the base, a party is never more than "
                + "twelve. At nought a base's worth adds no raiders, only the realm a very rich "
                + "one may draw.",
            "Larger - the richest bases draw bigger parties.",
            "Smaller - worth adds fewer raiders; at nought none.",
            "raid", "worth", "extra", "party", "size", "most"),
        number("raidBarSeconds", 300, 30, 1800, PAGE_RAIDS, HERE,
            "Raid Bar Time Limit",
            "The raid's bar: a bar across the top of the screen naming the world the raiders "
                + "came from and how many of them still fight, shown to every player within 128 "
                + "blocks of where they landed. It ends when the last raider is dead or running "
                + "for home, or after this many seconds, whichever comes first. A party gives up "
                + "after five minutes in any case, so the limit matters only for a raid kept going "
                + "past that.",
            "Larger - the bar may stay up longer.",
            "Smaller - the bar goes sooner, even while raiders still fight.",
            "raid", "bar", "boss bar", "seconds", "left"),
        number("raidTheftStacks", 2, 0, 9, PAGE_RAIDS, HERE, "Stacks They Carry Off",
            "How many stacks a party may steal. That many of its raiders, no more, go for the "
                + "plain chests and barrels within sixteen blocks of the bed instead of the fight; "
                + "each that reaches one takes a single stack, holds it up in its hand, keeps clear "
                + "of you, and runs home with it when the party runs; one that cannot reach a chest "
                + "within a minute joins the fight. Kill it on the way and it drops what it took; "
                + "let it reach its door and the stack is gone with it. Only the game's own chests "
                + "and barrels are ever opened, and never for armour, weapons or other gear, nor a "
                + "box that holds more. At nought no raider touches a chest.",
            "Larger - more thieves in a party, each with a stack.",
            "Smaller - fewer; at nought nothing is taken.",
            "raid", "theft", "steal", "chest", "barrel", "stacks"),
        number("raidFleeShare", 20, 0, 100, PAGE_RAIDS, RUNNING, "Run At This Share Of Health",
            "The share of its health, in percent, at which a raider gives up and runs. It runs "
                + "too when half its party has fallen or run, when the raid has gone on five "
                + "minutes, and when the player it came for is gone; it runs from you, and after "
                + "fifteen seconds - or at its world's sky door, if it flies that high - it goes "
                + "home through the doors.",
            "Larger - raiders give up sooner.",
            "Smaller - they fight longer; at nought only a broken party runs.",
            "raid", "flee", "run", "health", "share", "percent"),

        // Page: Air ----------------------------------------------------------------
        flag("airRooms", true, PAGE_AIR, "Sealed Rooms", "Air Rooms",
            "Whether a sealed room holds air in a world that has none - a space, a planet "
                + "without air, the Spirit Moon. Close a space in on every side - walls, floor "
                + "and roof of full blocks, glass and panes, doors and trapdoors shut, slabs and "
                + "stairs by the faces they cover - and it is a room with air of its own: what an "
                + "Air Array, spiritual grass and plants or a blessing pond put into it, less what "
                + "breathing takes out. A room closed in starts empty, as the void around it. "
                + "Stand in one with enough oxygen and you breathe as on the Overworld; the qi "
                + "shield is not drawn on. The Overworld and the Sky Realm are never touched; Void "
                + "Incursion's void, which has no air, keeps rooms as our airless worlds do.",
            "ON - sealed rooms hold air in the airless worlds.",
            "OFF - no rooms; the void is the void wherever there is no air.",
            "air", "room", "oxygen", "sealed", "void", "breathe", "space"),
        number("airRoomCap", 50000, 64, 500000, PAGE_AIR, "Sealed Rooms",
            "Largest Room",
            "The most blocks of air one room may hold. A room is found by spreading through its "
                + "air from inside, face to face; a spread that passes this many blocks is open "
                + "to the void, as is one that reaches the open sky, the top or bottom of the "
                + "world, or a chunk that is not loaded. Fifty thousand is a hall of about "
                + "thirty-seven blocks to a side.",
            "Larger - greater halls and caverns can be sealed, at more work each time one is "
                + "measured.",
            "Smaller - only smaller rooms count; a bigger one is open to the void.",
            "room", "size", "cap", "blocks", "largest"),
        number("airCellsPerTick", 4096, 256, 65536, PAGE_AIR, "Sealed Rooms",
            "Blocks Measured A Tick",
            "How many blocks of air the server looks at in one tick while it measures rooms. A "
                + "room is measured a little every tick until it is done, so no hall, however "
                + "great, stalls the server: at 4,096, a room of fifty thousand blocks is known "
                + "in about thirteen ticks, under a second.",
            "Larger - rooms are known sooner, with more work in each tick.",
            "Smaller - less work a tick; a big room takes longer to be known.",
            "measure", "blocks", "tick", "work", "lag"),
        number("airRecheckSeconds", 30, 5, 600, PAGE_AIR, "Sealed Rooms", "Seconds Between Checks",
            "How often every known room is measured again of itself, in seconds, to catch what "
                + "nothing announces: water flowing in, a piston moving a wall. A block placed or "
                + "broken in or beside a room, an explosion, and a door of the room opened or "
                + "shut, by hand or by redstone, are seen at once, whatever this says.",
            "Larger - less work; a silent change to a room is noticed later.",
            "Smaller - silent changes are noticed sooner, at more work.",
            "check", "seconds", "measure", "room", "timer"),
        number("airProbeSeconds", 3, 1, 60, PAGE_AIR, "Sealed Rooms", "Seconds Between Looks",
            "How often, in seconds, a player in an airless world who stands in no known room "
                + "looks for one around them - so a room you have just closed in around yourself "
                + "is found before any Air Array runs, and the readout can say so. A look from "
                + "under the open sky is over at once. An Air Array with no room beside it looks "
                + "half as often.",
            "Larger - less work; a room just closed in is found later.",
            "Smaller - a room just closed in is found sooner.",
            "look", "seconds", "probe", "room", "find"),

        number("airLeakPercent", 20, 0, 100, PAGE_AIR, "Sealed Rooms", "Leak Through A Breach",
            "How much of a room's remaining air leaks out each second while the room is breached, "
                + "in percent. Open a door of a sealed room, or break a block of its wall, and the "
                + "room does not empty at once: it is breached, and a fifth of what is left - "
                + "oxygen and carbon dioxide alike - goes out through the hole every second, while "
                + "the room is measured again every second to see whether the hole has been shut. "
                + "Shut it within two seconds and the room keeps about two thirds of its air; left "
                + "open, a room is as good as empty in half a minute. The readout says breach while "
                + "it lasts, and a hiss is heard where the air gets out.",
            "Larger - a breach empties a room faster; at a hundred, at once, as before.",
            "Smaller - a room holds its air longer with a door open; at nought, a breach loses "
                + "nothing.",
            "breach", "leak", "door", "airlock", "drain", "percent", "hole"),
        number("airLeakForgetSeconds", 60, 0, 3600, PAGE_AIR, "Sealed Rooms",
            "A Breach Forgotten After",
            "How many seconds a breached room is kept once its air has drained to nothing - "
                + "under a single unit of air in all - before it is forgotten, as a room open to "
                + "the void always was. A room with any air left is never forgotten for being "
                + "open, however long: shut the door and it goes on with what it kept. A "
                + "forgotten room is found again, empty, the next time it is sealed.",
            "Larger - an empty open room is remembered longer, at a little work a second.",
            "Smaller - an empty open room is forgotten sooner; at nought, the second it is empty.",
            "breach", "forget", "seconds", "empty", "room"),
        number("airlockCarryPercent", 100, 0, 100, PAGE_AIR, "Sealed Rooms",
            "Air Carried Through A Frame",
            "How much of an Airlock Frame doorway's own air goes through with whoever passes it, "
                + "in percent. A doorway carries a block of air for each frame passed - two for a "
                + "doorway two frames high: out of a room, a pocket of its air goes with you; in "
                + "from outside, the world's own air comes in with you - nothing in the void, "
                + "poison on a world whose air is poison. Stand in the frame and use it with an "
                + "empty hand to vent what you carry, and nothing comes in with you.",
            "Larger - more air goes through with every passing; at a hundred, the doorway's whole "
                + "air.",
            "Smaller - less goes through; at nought, the frame is a perfect seal and nothing goes "
                + "through.",
            "airlock", "frame", "vent", "pocket", "carry", "percent"),
        flag("airBurst", true, PAGE_AIR, "Sealed Rooms", "Rooms Burst",
            "Whether a sealed room bursts when its air presses on its walls past what they hold. "
                + "Every room has a pressure in kilopascals - all the air it holds, every gas, "
                + "over its blocks - and walls that hold a difference between that and the air "
                + "outside: the weakest wall's strength over the room's size, so the same walls "
                + "hold less the larger the room, glass and dirt little, stone more, obsidian a "
                + "great deal. Past it the weakest wall gives with a blast, and the room is "
                + "breached there; on a world whose air is heavier than the room's, the walls are "
                + "driven in. The readout warns while the walls strain, past four fifths of what "
                + "they hold.",
            "ON - an overpressed room bursts at its weakest wall; a crushed one caves in.",
            "OFF - walls hold any pressure; nothing bursts.",
            "burst", "pressure", "explode", "walls", "kpa", "overpressure", "crush"),
        number("airWallStrength", 2000, 10, 1000000, PAGE_AIR, "Sealed Rooms", "Wall Strength",
            "How much the walls of a sealed room hold, in kilopascals a block of the room's reach "
                + "for a wall of blast resistance one: what a room holds is this, times the square "
                + "root of its weakest wall's blast resistance, over the room's reach - the radius "
                + "of a ball as big as it. At two thousand a stone room of a thousand blocks holds "
                + "some eight hundred kilopascals, the largest stone hall about two hundred, a "
                + "glass window in a room of a thousand blocks about a hundred and eighty, and "
                + "obsidian enough for a small outpost on Venus.",
            "Larger - every wall holds more, and rooms burst less often.",
            "Smaller - every wall holds less: build small and strong.",
            "walls", "strength", "pressure", "burst", "capacity", "kpa"),
        flag("airBurstBreaks", true, PAGE_AIR, "Sealed Rooms", "Bursts Break Blocks",
            "Whether a room's burst breaks the blocks round the wall that gave, as any blast of "
                + "its size would, or only harms what stands near it. The wall that gave is "
                + "always gone: the room is breached there either way.",
            "ON - a burst's blast breaks blocks as a blast does.",
            "OFF - a burst's blast harms, but breaks no block beyond the wall that gave.",
            "burst", "blast", "blocks", "break", "explosion"),
        flag("airFire", true, PAGE_AIR, "Sealed Rooms", "Fire In The Air",
            "Whether a fuel among a sealed room's gases burns - methane, hydrogen, carbon "
                + "monoxide, hydrogen sulfide, ammonia - when it is between the least and the "
                + "most share of the air at which it burns, with oxygen enough, and a flame in "
                + "the room (a torch, a lit furnace or campfire, fire, lava) or heat past its own "
                + "lighting. It burns all it can in a second: the oxygen goes, carbon dioxide and "
                + "water come, and the heat it gives the whole air raises the pressure with it - "
                + "enough, often, for the walls to give. The air past water's boiling sets alight "
                + "whatever stands in it, and cools a tenth of its heat a second into the walls. "
                + "Past wood's burning, about 300 C, it sets fire beside the walls that burn - "
                + "wood, wool and the like - and a fire can burn through them.",
            "ON - a fuel in a room's air burns, and its heat presses on the walls.",
            "OFF - no gas burns; a room's air keeps the room's own heat.",
            "fire", "methane", "hydrogen", "burn", "explode", "heat", "temperature", "combustion"),
        flag("airDraught", true, PAGE_AIR, "Sealed Rooms", "Breaches Pull",
            "Whether a breached sealed room's air pulls at whatever stands in the room as it "
                + "rushes out through the hole - every creature, every player but one in "
                + "creative, every dropped thing - hardest beside the hole and the greater the "
                + "difference between its air and the air outside, until the room has drained. "
                + "Where the outside's air is the heavier it rushes in and drives them back from "
                + "the hole instead. A tenth of an atmosphere's difference or less tugs at "
                + "nothing.",
            "ON - a breach drags things toward the hole, or drives them from it.",
            "OFF - a breach drains a room's air and moves nothing.",
            "breach", "decompression", "pull", "suck", "vacuum", "draught", "wind"),
        flag("airPoison", true, PAGE_AIR, "Sealed Rooms", "Poison In The Air",
            "Whether a poison among a sealed room's gases harms whoever breathes it, once its "
                + "own pressure is past the mark at which it is deadly at once - carbon monoxide "
                + "at 1200 parts in a million of an atmosphere, sulfur dioxide and hydrogen "
                + "sulfide at 100, ammonia at 300, ozone at 5. It poisons; past ten times its "
                + "mark it withers as well, and harder past a hundred. Methane burning short of "
                + "oxygen leaves carbon monoxide, and hydrogen sulfide burns to sulfur dioxide. "
                + "Oxygen itself past 1.6 atmospheres of its own pressure - a diver's limit - "
                + "sickens and weakens whoever breathes it.",
            "ON - a poisoned room's air poisons, and past ten times its mark withers, whoever "
                + "breathes it.",
            "OFF - no gas in a room's air harms anyone; only its oxygen and carbon dioxide "
                + "count.",
            "poison", "toxic", "carbon monoxide", "sulfur", "ammonia", "gas"),
        flag("airCold", true, PAGE_AIR, "Sealed Rooms", "Cold In The Air",
            "Whether a sealed room's air past water's freezing creeps into whoever stands in it, "
                + "as powder snow's cold does: the frost over their sight, and harm once it has "
                + "its whole hold. A room's walls let its heat through toward the world's own - a "
                + "frozen world chills it, a scorching one bakes it, ten times as slowly with no "
                + "air outside - and heaters and coolers on its walls hold it where they are set.",
            "ON - a freezing room's cold takes hold of whoever stands in it.",
            "OFF - a room's air may freeze, and harms nobody for it.",
            "cold", "freeze", "freezing", "frost", "temperature", "heater", "cooler"),
        decimal("airFullOxygen", 21.0, 1.0, 100.0, PAGE_AIR, BREATHING, "Oxygen In Full Air",
            "The share of a room's air that is oxygen when the room is full, in percent - "
                + "twenty-one is the Overworld's own. A room holds one unit of air for each block "
                + "of it, and its oxygen is counted in those units: a full room of a thousand "
                + "blocks holds two hundred and ten. Makers stop adding once this share is "
                + "reached.",
            "Larger - a full room holds more oxygen and lasts longer between makers.",
            "Smaller - a full room holds less, and turns thin sooner.",
            "oxygen", "full", "percent", "share", "air"),
        decimal("breathRest", 0.25, 0, 100, PAGE_AIR, BREATHING, "Breath At Rest",
            "How much oxygen a player standing still breathes, in units a second; as much "
                + "carbon dioxide is breathed out. A full room of a thousand blocks keeps one "
                + "resting player in good air for some two hundred seconds with nothing making "
                + "more - it is the carbon dioxide passing its share, not the oxygen running "
                + "short, that ends it.",
            "Larger - rooms are breathed down faster.",
            "Smaller - a room lasts longer; at nought, standing still costs nothing.",
            "breath", "rest", "oxygen", "player", "units"),
        decimal("breathWalk", 0.5, 0, 100, PAGE_AIR, BREATHING, "Breath Walking",
            "How much oxygen a player breathes in a second in which they moved a block or more "
                + "without sprinting, in units; as much carbon dioxide is breathed out.",
            "Larger - moving about costs a room more.",
            "Smaller - moving about costs less.",
            "breath", "walk", "oxygen", "player", "units"),
        decimal("breathSprint", 1.0, 0, 100, PAGE_AIR, BREATHING, "Breath Sprinting",
            "How much oxygen a sprinting player breathes, in units a second; as much carbon "
                + "dioxide is breathed out - four times a resting breath.",
            "Larger - running hard in a small room fouls it quickly.",
            "Smaller - sprinting costs little more than walking.",
            "breath", "sprint", "run", "oxygen", "player", "units"),
        decimal("breathCreature", 0.25, 0, 100, PAGE_AIR, BREATHING, "Breath Of Other Creatures",
            "How much oxygen every other living thing in a room breathes, in units a second - an "
                + "animal, a villager, a monster, a wild cultivator. The undead and a stand of "
                + "armour breathe nothing, and neither does an immortal whose qi shield is "
                + "unending, player or wild.",
            "Larger - livestock and guests cost a room more.",
            "Smaller - they cost less; at nought, only players breathe a room down.",
            "breath", "creature", "animal", "cultivator", "oxygen", "units"),
        decimal("airThinOxygen", 15.0, 0, 100, PAGE_AIR, THIN, "Thin Below",
            "The share of oxygen, in percent, under which a room's air is thin: still breathed, "
                + "but whoever breathes it - a player or a wild cultivator - is slowed and sick "
                + "with nausea until the air is better or they leave.",
            "Larger - air turns thin sooner as a room is breathed down.",
            "Smaller - air stays good for longer; at the airless share, never thin.",
            "thin", "hypoxia", "slowness", "nausea", "oxygen", "percent"),
        decimal("airLowOxygen", 8.0, 0, 100, PAGE_AIR, THIN, "Airless Below",
            "The share of oxygen, in percent, under which a room's air is no air at all: it is "
                + "the void again - the qi shield is breathed, and once it is empty, or for one "
                + "without a shield, the void's blows fall as they do outside.",
            "Larger - a room fails sooner as it is breathed down.",
            "Smaller - a room is breathable down to less; at nought, any oxygen at all will "
                + "do.",
            "airless", "oxygen", "percent", "void", "shield"),
        decimal("airHighCo2", 5.0, 0, 100, PAGE_AIR, THIN, "Stale Above",
            "The share of carbon dioxide, in percent, over which a room's air is no air at all, "
                + "however much oxygen it holds - it is the void again, as under the airless "
                + "share. Breathing adds it; an Air Array's charcoal soaks it up, grass and "
                + "plants take some back.",
            "Larger - a room can hold more breathed-out air before it fails.",
            "Smaller - a room fails sooner as it fouls; at nought, any at all.",
            "carbon dioxide", "stale", "percent", "co2"),
        decimal("arrayOxygen", 10.0, 0, 1000, PAGE_AIR, "The Air Array", "Oxygen Made A Second",
            "How much oxygen an Air Array splits out of water in a second while it works, in "
                + "units - never past the room's full share. Each unit takes water from its tank "
                + "and qi from its stones, as the two settings below say. At ten, an array fills "
                + "a new room of a thousand blocks - two hundred and ten units of oxygen when "
                + "full - in twenty-one seconds.",
            "Larger - rooms fill faster; water and stones are spent as fast.",
            "Smaller - rooms fill slowly; a big room may outbreathe one array.",
            "air array", "oxygen", "output", "units", "second"),
        number("arrayWater", 40, 10, 1000, PAGE_AIR, "The Air Array", "Water Split A Second",
            "How much water an Air Array splits in a second while it makes oxygen at its full "
                + "pace, in millibuckets - a bucket holds a thousand. At forty, four to a unit of "
                + "oxygen: a bucket of water makes two hundred and fifty units, enough to fill a "
                + "room of a thousand blocks, and a full tank of four thousand makes a thousand. "
                + "With no water in its tank an array makes no oxygen, whatever stones it holds.",
            "Larger - an array drinks its tank dry sooner.",
            "Smaller - a bucket goes further; the least is ten.",
            "air array", "water", "tank", "bucket", "ice", "millibuckets"),
        number("arrayQi", 10, 10, 10000, PAGE_AIR, "The Air Array", "Qi Spent A Second",
            "How much qi an Air Array draws from its spirit stones in a second while it makes "
                + "oxygen at its full pace - the power that splits the water. At ten, one to a "
                + "unit of oxygen: a Low stone's three hundred makes three hundred units, enough "
                + "to fill a room of a thousand blocks. A stone is broken into its store when the "
                + "store runs low.",
            "Larger - stones are spent faster.",
            "Smaller - stones go further; the least is ten.",
            "air array", "qi", "spirit stone", "power", "second"),
        decimal("arrayCharcoalScrub", 10.0, 0, 1000, PAGE_AIR, "The Air Array",
            "Carbon Dioxide Soaked Up A Second",
            "How much carbon dioxide an Air Array's charcoal soaks up out of its room in a "
                + "second, in units, while the array holds charcoal and the room holds carbon "
                + "dioxide. Without charcoal it clears none; the room's grass and plants still "
                + "take theirs back.",
            "Larger - a busy room is cleared faster; the charcoal is spent as fast.",
            "Smaller - breathed-out air builds up in a crowded room; at nought, the array "
                + "clears none.",
            "air array", "carbon dioxide", "scrub", "charcoal", "units", "second"),
        number("charcoalCo2", 200, 10, 10000, PAGE_AIR, "The Air Array", "A Charcoal's Carbon Dioxide",
            "How much carbon dioxide one charcoal in an Air Array soaks up before it is spent, "
                + "in units. At two hundred, one charcoal soaks up a resting player's breath for "
                + "some thirteen minutes, or a lit furnace's smoke for under two.",
            "Larger - a charcoal lasts longer.",
            "Smaller - charcoal is spent faster; the least is ten.",
            "air array", "charcoal", "carbon dioxide", "scrub", "units"),
        number("stoneQiLow", 300, 0, 1000000, PAGE_AIR, "The Air Array", "A Low Stone's Qi",
            "How much qi a Low spirit stone is worth to an Air Array - the power that splits its "
                + "water into oxygen, one to a unit at the pace above. A stone is broken into the "
                + "array's store when the store runs low. At three hundred, a Low stone and a "
                + "bucket of water fill a room of a thousand blocks.",
            "Larger - a Low stone lasts longer.",
            "Smaller - an array eats Low stones faster; at nought, it refuses them.",
            "spirit stone", "low", "qi", "fuel", "air array"),
        number("stoneQiMid", 3000, 0, 1000000, PAGE_AIR, "The Air Array", "A Mid Stone's Qi",
            "How much qi a Mid spirit stone is worth to an Air Array - ten times a Low one, as "
                + "the cultivation mod prices its stones.",
            "Larger - a Mid stone lasts longer.",
            "Smaller - an array eats Mid stones faster; at nought, it refuses them.",
            "spirit stone", "mid", "qi", "fuel", "air array"),
        number("stoneQiHigh", 30000, 0, 1000000, PAGE_AIR, "The Air Array", "A High Stone's Qi",
            "How much qi a High spirit stone is worth to an Air Array - ten times a Mid one; a "
                + "hall of people breathes on one for hours.",
            "Larger - a High stone lasts longer.",
            "Smaller - an array eats High stones faster; at nought, it refuses them.",
            "spirit stone", "high", "qi", "fuel", "air array"),
        number("stoneQiSupreme", 300000, 0, 1000000, PAGE_AIR, "The Air Array", "A Supreme Stone's Qi",
            "How much qi a Supreme spirit stone is worth to an Air Array - ten times a High one: "
                + "a station's air for days of play.",
            "Larger - a Supreme stone lasts longer.",
            "Smaller - an array eats Supreme stones faster; at nought, it refuses them.",
            "spirit stone", "supreme", "qi", "fuel", "air array"),
        flag("showAirFigures", false, PAGE_AIR, "The Readout", "Figures On The Readout",
            "Whether the readout beside the breath bar shows a room's figures - its oxygen as a "
                + "share of a full room, its carbon dioxide and its size. Off, as shipped, it "
                + "keeps its words alone - in a room, thin air, no air, a breach, the void, a "
                + "suit's air - and the figures are the panels' to show: an Air Gauge on the "
                + "room's wall, or another mod's screen that reads a room.",
            "ON - the readout shows the room's oxygen, carbon dioxide and size beside its words.",
            "OFF - words alone; set a panel on the wall to read the figures.",
            "readout", "figures", "oxygen", "carbon dioxide", "gauge", "panel", "hud"),
        decimal("grassOxygen", 0.01, 0, 10, PAGE_AIR, "Living Makers", "Spiritual Grass",
            "How much oxygen a block of spiritual grass breathes into the room it lies in, in "
                + "units a second, taking back as much carbon dioxide while there is any. A floor "
                + "of twenty-five keeps one resting player breathing with no array at all. Demonic "
                + "grass gives nothing.",
            "Larger - a grass floor keeps a room alive by itself.",
            "Smaller - grass gives little; at nought, nothing.",
            "grass", "spiritual", "oxygen", "units", "garden"),
        decimal("plantOxygen", 0.02, 0, 10, PAGE_AIR, "Living Makers", "Spiritual Plants",
            "How much oxygen each spiritual plant of this mod's in a room - a flower, a sapling, "
                + "an herb, a leaf, kelp or sea grass at the top of a pool - breathes into it, in "
                + "units a second, taking back as much carbon dioxide while there is any.",
            "Larger - a garden keeps a room fresh.",
            "Smaller - plants give little; at nought, nothing.",
            "plant", "flower", "sapling", "herb", "leaves", "oxygen", "units"),
        decimal("pondOxygen", 0.5, 0, 100, PAGE_AIR, "Living Makers", "A Blessing Pond",
            "How much oxygen a spiritual pond breathes into a room it touches, in units a "
                + "second, taking back as much carbon dioxide while there is any - only a pond "
                + "that blesses the land around it: a pool of nine blocks or more, or High water "
                + "and better of any size. Each pond counts once, however much of it meets the "
                + "room; at half a unit it keeps two resting players.",
            "Larger - a pond in the hall is all the air it needs.",
            "Smaller - a pond gives little; at nought, nothing.",
            "pond", "blessing", "spiritual water", "oxygen", "units"),
        decimal("distributorOxygen", 5.0, 0, 1000, PAGE_AIR, "Living Makers", "An Oxygen Machine",
            "How much oxygen each oxygen machine gives a room of ours it stands in or walls, in "
                + "units a second, while it is lit and working: any other mod's vent that joins "
                + "the air makers' tag - Black Tech's Oxygen Vent among them; with no such mod "
                + "installed this does nothing. The Air Array keeps its own figures, above.",
            "Larger - one machine fills a great hall.",
            "Smaller - each gives little; at nought, nothing in our worlds.",
            "distributor", "vent", "oxygen", "machine", "units"),
        decimal("burnTorch", 0.1, 0, 100, PAGE_AIR, FIRE, "A Torch",
            "How much oxygen a torch in a room burns, in units a second, giving as much carbon "
                + "dioxide back - on a wall or on the floor, soul torches too; a redstone torch "
                + "burns nothing. Once a room that has had good air runs out of it - under the "
                + "airless share - its torches go out and drop where they hung; in a room that "
                + "never had air, and in the void, they burn on.",
            "Larger - a lit room breathes down faster.",
            "Smaller - torches cost little; at nought, nothing.",
            "torch", "fire", "flame", "oxygen", "units"),
        decimal("burnFurnace", 2.0, 0, 100, PAGE_AIR, FIRE, "A Lit Furnace",
            "How much oxygen a furnace, blast furnace or smoker burns while it is lit, in units "
                + "a second, giving as much carbon dioxide back. A furnace in a room of a "
                + "thousand blocks fouls its air in under half a minute with nothing clearing it. "
                + "It burns its fuel out whatever the air.",
            "Larger - smelting in a small room needs more makers.",
            "Smaller - a furnace costs a room little; at nought, nothing.",
            "furnace", "smoker", "blast furnace", "fire", "oxygen", "units"),
        decimal("burnCampfire", 1.0, 0, 100, PAGE_AIR, FIRE, "A Lit Campfire",
            "How much oxygen a lit campfire burns, in units a second, giving as much carbon "
                + "dioxide back. Once a room that has had good air runs out of it, its campfires "
                + "go out.",
            "Larger - a campfire costs a room more.",
            "Smaller - it costs little; at nought, nothing.",
            "campfire", "fire", "flame", "oxygen", "units"),
        decimal("burnFire", 1.0, 0, 100, PAGE_AIR, FIRE, "Open Fire",
            "How much oxygen a block of open fire burns, in units a second, giving as much "
                + "carbon dioxide back. Once a room that has had good air runs out of it, its "
                + "fires die.",
            "Larger - a blaze in a room eats its air quickly.",
            "Smaller - open fire costs little; at nought, nothing.",
            "fire", "flame", "burning", "oxygen", "units"),
        decimal("burnLava", 5.0, 0, 100, PAGE_AIR, FIRE, "Lava",
            "How much oxygen each block of lava open to a room burns, in units a second - a "
                + "still pool's top, or lava flowing through - giving as much carbon dioxide "
                + "back. Lava never goes out.",
            "Larger - a lava pool in a room is ruinous to its air.",
            "Smaller - lava costs a room little; at nought, nothing.",
            "lava", "fire", "heat", "oxygen", "units"),

        // Page: Ascension --------------------------------------------------------
        flag("ascension", true, PAGE_ASCENSION, "The Ascent", "Ascension",
            "Whether the moment a player becomes a Human Immortal the heavens open over them: a "
                + "pillar of light, a rising chord and a count on screen, and then they are "
                + "carried up into the Myriad Realms and set down on the highest island near the "
                + "spot above them - or on a platform of Spirit Obsidian made for them when no "
                + "island is near. From then on they are ascended, and an ascended immortal who "
                + "dies wakes up there, at the spot they were set down or their bed there. A Loose "
                + "Immortal is never carried up.",
            "ON - the last tribulation carries a Human Immortal up into the Myriad Realms.",
            "OFF - nobody new is carried up, and the mortal worlds are open again to those who "
                + "were.",
            "ascension", "ascend", "earth immortal", "true immortal", "immortal", "myriad realms",
            "sky realm", "tribulation"),
        number("ascensionCountSeconds", 10, 0, 60, PAGE_ASCENSION, "The Ascent",
            "Seconds Before The Ascent",
            "How many seconds the heavens count down - the pillar of light over the new Human "
                + "Immortal, the chord rising, the number on their screen - before they are "
                + "carried up. The islands they will land on are readied during the count, a few "
                + "at a time.",
            "Larger - a longer count: more time to say goodbye, and to watch.",
            "Smaller - a shorter count; at nought they go up at once.",
            "ascension", "count", "countdown", "seconds", "heavens"),
        words("ascensionMortalWorlds", PAGE_ASCENSION, "The Closed Worlds",
            "Further Mortal Worlds",
            "Worlds that count as mortal beside the Overworld, the Nether and the End, by their "
                + "ids (\"somemod:some_world\"). An ascended immortal cannot enter a mortal world "
                + "- not by a portal, this mod's doors, another mod's teleporter or a respawn: "
                + "the move is stopped, they are told the mortal world can no longer hold them, "
                + "and a respawn is sent up to the Myriad Realms. Their own Ascension Gate is the "
                + "one way down. An operator's teleport still moves anyone anywhere. Empty unless "
                + "a server names its own worlds here.",
            "More names - more worlds closed to the ascended.",
            "Fewer - only the Overworld, the Nether and the End are closed.",
            "mortal", "world", "closed", "ascension", "dimension", "portal"),
        number("ascensionVisitSeconds", 600, 60, 3600, PAGE_ASCENSION, "The Gate",
            "Seconds Below",
            "How long an ascended immortal may walk a mortal world after coming down through "
                + "their own Ascension Gate: a bar at the top of their screen counts it out, and "
                + "when it runs out the heavens draw them back up to the stone they came down "
                + "from. Using their gate below sends them back up early.",
            "Larger - longer visits below.",
            "Smaller - shorter visits; the least is a minute.",
            "ascension", "gate", "visit", "timer", "seconds", "mortal"),
        number("ascensionTrembleRadius", 8, 0, 30, PAGE_ASCENSION, "The Trembling Earth",
            "Reach Of The Trembling",
            "How far round an ascended immortal walking a mortal world the weak blocks - glass, "
                + "ice and leaves - crack and break now and then. The ground trembles under them "
                + "whatever this is: a low rumble, dust, the camera of anyone near shaking "
                + "gently, animals running from them. Nothing ever breaks in a claimed area or by "
                + "a server's spawn.",
            "Larger - the breaking reaches farther.",
            "Smaller - only the blocks right by them break; at nought, none do.",
            "ascension", "tremble", "reach", "radius", "glass", "ice", "leaves"),
        flag("ascensionBreakWeakBlocks", true, PAGE_ASCENSION, "The Trembling Earth",
            "Weak Blocks Break",
            "Whether glass, ice and leaves near an ascended immortal in a mortal world crack and "
                + "break now and then - their power is too much for the mortal world to hold. "
                + "They break without dropping anything, and never in a claimed area or by a "
                + "server's spawn.",
            "ON - weak blocks round an ascended immortal crack and break.",
            "OFF - the ground still trembles, but nothing breaks.",
            "ascension", "break", "glass", "ice", "leaves", "grief", "tremble"),
        flag("openWayUp", true, PAGE_ASCENSION, "The Way Up", "The Way Up Stays Open",
            "The cultivation mod holds every cultivator in the Overworld, the Nether and the End "
                + "under Soul Formation: no step past its Early stage there, every gain of "
                + "cultivation a hundredth of itself and years lost by the second - its way past "
                + "lies in space or in the Spirit Realm. Whether that ceiling is lifted for a "
                + "player while no space can be reached: this mod's own space asleep and no other "
                + "mod making one. Then nothing holds a player back where they stand. With a "
                + "space there (this mod's awake, or another mod's that names where its space "
                + "begins), the ceiling holds as the cultivation mod made it, a player under it "
                + "is told where the way up lies, and in space it does not reach them. Wandering "
                + "cultivators and beasts keep the ceiling in every case.",
            "ON - with no space to reach, a player breaks through and gathers in full in any "
                + "world.",
            "OFF - the cultivation mod's own ceiling holds everywhere it says.",
            "ceiling", "soul formation", "breakthrough", "world", "space", "lingjie", "pressure",
            "lifespan", "qi"),

        // Page: Realm Stone ------------------------------------------------------
        flag("realmCoresRegrow", false, PAGE_REALM_STONE, "The Cores",
            "Cores Grow Again",
            "Whether the core of a realm - a plane's heart in the Myriad Realms, or the chamber "
                + "deep beneath a world's centre - grows a new Realm Stone crystal once its own "
                + "has been mined, after the span of days set below, as soon as a player comes "
                + "near again. A plane's core is guarded again when its crystal comes back. Off, "
                + "every core gives its one crystal and no more.",
            "ON - a mined core grows a new crystal after the span of days below.",
            "OFF - one crystal a core, for the life of the world.",
            "realm stone", "core", "crystal", "regrow", "respawn", "days"),
        number("realmCoresRegrowDays", 10, 1, 1000, PAGE_REALM_STONE, "The Cores",
            "Days Before A Core Grows Again",
            "How many in-game days a mined core takes to grow its crystal again, when cores grow "
                + "again at all. The days are counted from the moment the crystal was broken out; "
                + "the crystal returns when a player comes near after they have passed.",
            "Larger - longer between crystals: the stones stay rare.",
            "Smaller - the cores give again sooner; at one, a day after mining.",
            "realm stone", "core", "crystal", "regrow", "days"),
        flag("realmKeystoneAtGate", true, PAGE_REALM_STONE, "The Gates", "A Keystone Raises The Twin",
            "Whether a Myriad Gate raises its twin in the Myriad Realms only once a Realm Keystone has been set into it - the keystone is spent on the raising - so the way up is opened by the stone. A gate already bound to its twin, or to a Heaven Gate by its sigil, carries as before without one.",
            "ON - a gate with no twin above needs a Realm Keystone before its first crossing.",
            "OFF - every gate raises its twin on the first crossing, as before the stones.",
            "realm stone", "keystone", "myriad gate", "twin", "heaven gate"),

        // Page: Floating Isles ---------------------------------------------------
        number("islesOverworldShare", 10, 0, 50, PAGE_ISLES, "Over The Overworld",
            "Isles Over The Overworld",
            "How much of the sky over the Overworld is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "overworld"),
        number("islesOverworldHeight", 200, 100, 220, PAGE_ISLES, "Over The Overworld",
            "Height Of The Isles Over The Overworld",
            "The lowest height the rims of the isles over the Overworld sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "overworld"),
        number("islesSpiritMoonShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Spirit Moon",
            "How much of the sky over the Spirit Moon is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "spirit moon"),
        number("islesSpiritMoonHeight", 200, 100, 270, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Spirit Moon",
            "The lowest height the rims of the isles over the Spirit Moon sit at. Each isle "
                + "floats somewhere in the eighty blocks above it, its crown up to twenty higher "
                + "and its keel hanging as much as eighty under its rim - but never within thirty "
                + "blocks of the land below, and never past the world's top. It decides new "
                + "ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "spirit moon"),
        number("islesJadeGiantShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Jade Giant",
            "How much of the sky over the Jade Giant is floating land, in percent of its "
                + "columns: continents a hundred to a few hundred blocks across take three fifths "
                + "of it, isles from a few blocks to forty the rest, every one of the world's own "
                + "ground and stone. At nought the sky over it stays open. It decides new ground "
                + "only: isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "jade giant"),
        number("islesJadeGiantHeight", 270, 100, 300, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Jade Giant",
            "The lowest height the rims of the isles over the Jade Giant sit at. Each isle "
                + "floats somewhere in the fifty blocks above it, its crown up to twenty higher "
                + "and its keel hanging as much as eighty under its rim - but never within thirty "
                + "blocks of the land below, and never past the world's top. It decides new "
                + "ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "jade giant"),
        number("islesEmberShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over Ember",
            "How much of the sky over Ember is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "ember"),
        number("islesEmberHeight", 180, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Ember",
            "The lowest height the rims of the isles over Ember sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "ember"),
        number("islesFrostveinShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over Frostvein",
            "How much of the sky over Frostvein is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "frostvein"),
        number("islesFrostveinHeight", 170, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Frostvein",
            "The lowest height the rims of the isles over Frostvein sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "frostvein"),
        number("islesNinePeaksShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Nine Peaks",
            "How much of the sky over the Nine Peaks is floating land, in percent of its "
                + "columns: continents a hundred to a few hundred blocks across take three fifths "
                + "of it, isles from a few blocks to forty the rest, every one of the world's own "
                + "ground and stone. At nought the sky over it stays open. It decides new ground "
                + "only: isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "nine peaks"),
        number("islesNinePeaksHeight", 380, 100, 400, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Nine Peaks",
            "The lowest height the rims of the isles over the Nine Peaks sit at. Each isle "
                + "floats somewhere in the eighty blocks above it, its crown up to twenty higher "
                + "and its keel hanging as much as eighty under its rim - but never within thirty "
                + "blocks of the land below, and never past the world's top. It decides new "
                + "ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "nine peaks"),
        number("islesAsteroidBeltShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Asteroid Belt",
            "How much of the sky over the Asteroid Belt is floating land, in percent of its "
                + "columns: continents a hundred to a few hundred blocks across take three fifths "
                + "of it, isles from a few blocks to forty the rest, every one of the world's own "
                + "ground and stone. At nought the sky over it stays open. It decides new ground "
                + "only: isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "asteroid belt"),
        number("islesAsteroidBeltHeight", 210, 100, 210, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Asteroid Belt",
            "The lowest height the rims of the isles over the Asteroid Belt sit at. Each isle "
                + "floats somewhere in the twenty blocks above it, its crown up to ten higher and "
                + "its keel hanging as much as forty under its rim - but never within thirty "
                + "blocks of the land below, and never past the world's top. It decides new "
                + "ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "asteroid belt"),
        number("islesCometShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Comet",
            "How much of the sky over the Comet is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "comet"),
        number("islesCometHeight", 200, 100, 210, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Comet",
            "The lowest height the rims of the isles over the Comet sit at. Each isle floats "
                + "somewhere in the twenty blocks above it, its crown up to ten higher and its "
                + "keel hanging as much as forty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "comet"),
        number("islesImmortalRealmShare", 30, 0, 50, PAGE_ISLES, "Over Our Worlds",
            "Isles Over The Immortal Realm",
            "How much of the sky over the Immortal Realm is floating land, in percent of its "
                + "columns: continents a hundred to a few hundred blocks across take three fifths "
                + "of it, isles from a few blocks to forty the rest, every one of the world's own "
                + "ground and stone. At nought the sky over it stays open. It decides new ground "
                + "only: isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "immortal realm"),
        number("islesImmortalRealmHeight", 200, 100, 270, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over The Immortal Realm",
            "The lowest height the rims of the isles over the Immortal Realm sit at. Each isle "
                + "floats somewhere in the eighty blocks above it, its crown up to twenty higher "
                + "and its keel hanging as much as eighty under its rim - but never within thirty "
                + "blocks of the land below, and never past the world's top. It decides new "
                + "ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "immortal realm"),

        number("islesSunscarShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Sunscar",
            "How much of the sky over Sunscar is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "sunscar"),
        number("islesSunscarHeight", 180, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Sunscar",
            "The lowest height the rims of the isles over Sunscar sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "sunscar"),
        number("islesPearlseaShare", 30, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Pearlsea",
            "How much of the sky over Pearlsea is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "pearlsea"),
        number("islesPearlseaHeight", 200, 100, 270, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Pearlsea",
            "The lowest height the rims of the isles over Pearlsea sit at. Each isle floats "
                + "somewhere in the eighty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "pearlsea"),
        number("islesStarglassShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Starglass",
            "How much of the sky over Starglass is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "starglass"),
        number("islesStarglassHeight", 190, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Starglass",
            "The lowest height the rims of the isles over Starglass sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "starglass"),
        number("islesWildheartShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Wildheart",
            "How much of the sky over Wildheart is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "wildheart"),
        number("islesWildheartHeight", 200, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Wildheart",
            "The lowest height the rims of the isles over Wildheart sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "wildheart"),
        number("islesAshfallShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Ashfall",
            "How much of the sky over Ashfall is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "ashfall"),
        number("islesAshfallHeight", 180, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Ashfall",
            "The lowest height the rims of the isles over Ashfall sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "ashfall"),
        number("islesSporemoorShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Sporemoor",
            "How much of the sky over Sporemoor is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "sporemoor"),
        number("islesSporemoorHeight", 190, 100, 220, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Sporemoor",
            "The lowest height the rims of the isles over Sporemoor sit at. Each isle floats "
                + "somewhere in the sixty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "sporemoor"),
        number("islesPetalValeShare", 20, 0, 50, PAGE_ISLES, "Over Our Worlds", "Isles Over Petal Vale",
            "How much of the sky over Petal Vale is floating land, in percent of its columns: "
                + "continents a hundred to a few hundred blocks across take three fifths of it, "
                + "isles from a few blocks to forty the rest, every one of the world's own ground "
                + "and stone. At nought the sky over it stays open. It decides new ground only: "
                + "isles already made stay as they are.",
            "Larger - more of the sky is land, the continents nearer one another.",
            "Smaller - fewer and smaller isles; at nought, none.",
            "floating isles", "islands", "continents", "sky", "share", "petal vale"),
        number("islesPetalValeHeight", 280, 100, 300, PAGE_ISLES, "Over Our Worlds",
            "Height Of The Isles Over Petal Vale",
            "The lowest height the rims of the isles over Petal Vale sit at. Each isle floats "
                + "somewhere in the fifty blocks above it, its crown up to twenty higher and its "
                + "keel hanging as much as eighty under its rim - but never within thirty blocks "
                + "of the land below, and never past the world's top. It decides new ground only.",
            "Larger - the isles float higher over the land.",
            "Smaller - lower isles; where the land rises under one, its underside is cut flat "
                + "above it.",
            "floating isles", "islands", "height", "band", "petal vale")
    );

    /** The settings by key, in the order above. */
    private static final Map<String, Setting> BY_KEY = new LinkedHashMap<>();
    static {
        // Runs after SETTINGS is built because static initialisers run in textual order; placed
        // above the SETTINGS field, this loop would meet a null list and fail the class's
        // initialisation. The map keeps SETTINGS order.
        for (Setting s : SETTINGS) {
            // A repeated key would replace the earlier row here while SETTINGS still held both, so
            // setting(key) would return the later one; define's VALUES map keys on the same
            // strings the same way, so keys are kept unique.
            BY_KEY.put(s.key(), s);
        }
    }

    /** The setting a key names, or null when no such key is kept. */
    public static Setting setting(String key) {
        // A plain case-sensitive lookup: setting("doors") finds the first row, while
        // setting("Doors") returns null, as does a null key or one no row declares.
        return BY_KEY.get(key);
    }

    /**
     * The settings a page shows, in the order above.
     *
     * @param page the page's name
     * @return the settings on it
     */
    public static List<Setting> onPage(String page) {
        // Builds a fresh mutable list on each call by a full scan of SETTINGS, so a caller may
        // change it without touching the table. The page argument is the bare page name such as
        // PAGE_SKY, not the dotted PAGES key; an unknown or null page yields an empty list.
        List<Setting> out = new ArrayList<>();
        for (Setting s : SETTINGS) {
            // Exact string equality: a page name differing in case or spacing matches nothing.
            // Calling equals on the row's page means a null argument simply matches no row.
            if (s.page().equals(page)) {
                out.add(s);
            }
        }
        return out;
    }

    /**
     * The screen's pages, in order.
     *
     * @return the pages
     */
    public static List<String> pages() {
        // Derives the pages from the rows rather than from PAGES, so a page appears only if some
        // setting names it, at the place of its first row.
        List<String> out = new ArrayList<>();
        for (Setting s : SETTINGS) {
            // contains makes each step linear in the pages found so far; with eleven pages this
            // costs little beside the scan itself.
            if (!out.contains(s.page())) {
                out.add(s.page());
            }
        }
        return out;
    }

    /**
     * The groups a page's settings fall into, in order.
     *
     * @param page the page's name
     * @return the groups
     */
    public static List<String> groupsOn(String page) {
        // Reuses onPage, so group order is the order of each group's first row on that page. For
        // PAGE_SPACE that puts Weight last, because gravityWithoutSpaceMod is the page's last row,
        // even though GROUPS puts Weight fifth.
        List<String> out = new ArrayList<>();
        for (Setting s : onPage(page)) {
            // Only the first sighting adds a group, so a group whose rows are split, such as
            // Crossing Space around freeFlight, still appears once, at its first row's place.
            if (!out.contains(s.group())) {
                out.add(s.group());
            }
        }
        return out;
    }

    /**
     * The values, by key, filled by {@link #define} and read by
     * {@link #publish()}.
     */
    private static final Map<String, ForgeConfigSpec.ConfigValue<?>> VALUES = new LinkedHashMap<>();

    /**
     * Declares the file's contents.
     *
     * @param builder the builder the universe appends under
     */
    static void define(ForgeConfigSpec.Builder builder) {
        // The comment given before push is attached to the section itself. push opens the PREFIX
        // section so every key declared in the loop lands under "universe.", which is the path
        // Setting.path() assumes. The caller must run this before the spec is built and before
        // publish; until then VALUES stays empty and publish hands out fallbacks only.
        builder.comment("The Xiao Universe: the doors between worlds, who goes through them, the chase, space, the Sky Realm, and the air in sealed rooms.").push(PREFIX);
        // Declares rows in SETTINGS order, so the file lists them in the same order as the table.
        for (Setting s : SETTINGS) {
            // wrap returns an array, and builder.comment takes its strings as separate comment
            // lines above the next key. Only the about text reaches the file; name, larger,
            // smaller and keywords are not written.
            builder.comment(wrap(s.about()));
            ForgeConfigSpec.ConfigValue<?> value;
            // The switch picks the builder call by kind; each returns the handle publish later
            // reads. Since the cases assign value in every branch, the compiler accepts it as
            // definitely assigned before the put.
            switch (s.kind()) {
                // A FLAG declares a boolean whose default is the row's fallback read through
                // flagDefault, so a stored 1 writes true.
                case FLAG -> value = builder.define(s.key(), s.flagDefault());
                // The doubles the row carries are cast back to int for the int overload of
                // defineInRange; the casts truncate, which is exact for the whole numbers number()
                // stored. min and max become the range the spec checks a file's value against.
                case NUMBER -> value = builder.defineInRange(s.key(), (int) s.fallback(),
                        (int) s.min(), (int) s.max());
                // The default list is always empty and the element check accepts only strings; the
                // row's fallback, min and max are not used for WORDS.
                case WORDS -> value = builder.defineList(s.key(), List.of(), o -> o instanceof String);
                // Reached only by DECIMAL; the double overload keeps fractional fallbacks such as
                // 0.02 for wellPull and 0.25 for breathRest.
                default -> value = builder.defineInRange(s.key(), s.fallback(), s.min(), s.max());
            }
            // Stored under the bare key, not the dotted path, which is the form the private
            // readers look up. A second call of define replaces each handle with the newer
            // builder's.
            VALUES.put(s.key(), value);
        }
        // Closes the universe section; without it, whatever the caller declares next on the same
        // builder would nest under it.
        builder.pop();
    }

    /**
     * Breaks a comment paragraph at spaces into lines of at most 72
     * characters; a single word longer than that keeps a line of its own.
     *
     * @param text the paragraph
     * @return its lines
     */
    static String[] wrap(String text) {
        // Greedy packing: each word goes on the current line unless adding it would push that line
        // past 72 characters, in which case the line is closed first.
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        // Splits on single spaces only: a doubled space yields an empty word, which keeps both
        // spaces in the output; a leading space is dropped because an empty first word adds
        // nothing to an empty line; trailing spaces vanish because split discards trailing empty
        // strings.
        for (String word : text.split(" ")) {
            // The + 1 counts the space that would join the word. A 70-character line meeting
            // "door" gives 70 + 4 + 1 = 75, over 72, so the line is closed first; a 67-character
            // line takes it and ends at exactly 72. The length check stops an empty line being
            // flushed, which is how a word over 72 characters gets a line to itself.
            if (line.length() + word.length() + 1 > 72 && line.length() > 0) {
                lines.add(line.toString());
                line.setLength(0);
            }
            // No space before a line's first word, so no line starts with one.
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        // Adds the last partial line. An empty text leaves nothing here, so wrap("") returns an
        // empty array and the key is written with no comment lines.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        // An array, the form in which builder.comment takes its lines.
        return lines.toArray(new String[0]);
    }

    /**
     * Reads the file and reports each switch to {@link UniverseNumbers},
     * then tells it that the numbers changed.
     */
    public static void publish() {
        // Each call here is the private two-argument reader, not the builder of the same name; the
        // overloads differ in arity. A reader returns its fallback when define has not filled
        // VALUES for the key, so publish before define fills every field with the fallbacks
        // written here. Nothing ties them to the fallbacks in SETTINGS, so the two must be changed
        // together.
        UniverseNumbers.space = flag("space", false);
        // The seven Who Goes Through flags follow in SETTINGS order, each fallback repeating its
        // row's: all true except everythingTravels.
        UniverseNumbers.doors = flag("doors", true);
        UniverseNumbers.playersUseDoors = flag("playersUseDoors", true);
        UniverseNumbers.seamlessLanding = flag("seamlessLanding", true);
        UniverseNumbers.seamlessCrossing = flag("seamlessCrossing", true);
        UniverseNumbers.cultivatorsTravel = flag("cultivatorsTravel", true);
        UniverseNumbers.demonicTravel = flag("demonicTravel", true);
        UniverseNumbers.everythingTravels = flag("everythingTravels", false);
        // Spec range 0 to 1200 ticks. At the fallback 40 and twenty ticks a second the hold lasts
        // two seconds; 1200 is a minute.
        UniverseNumbers.doorCooldownTicks = number("doorCooldownTicks", 40);
        // Read with decimal because the row is DECIMAL. number() would also succeed on this
        // handle, since it holds a Number, but would truncate a value such as 4.5 to 4.
        UniverseNumbers.sphereMargin = decimal("sphereMargin", 4.0D);
        // Spec range 0 to 512 blocks; by the row's text, 0 lands exactly on the aimed column.
        UniverseNumbers.landingSpread = number("landingSpread", 64);
        // Spec range 0 to 256 blocks under the sky, fallback 16.
        UniverseNumbers.arrivalBelowSky = number("arrivalBelowSky", 16);
        // Spec range 0 to 120 seconds; the fallback 15 is 300 ticks, and 0 gives no slow falling
        // by the row's text.
        UniverseNumbers.slowFallSeconds = number("slowFallSeconds", 15);
        // Spec range 0 to 32 blocks; 0 puts every arrival on one spot.
        UniverseNumbers.arrivalSpread = number("arrivalSpread", 4);
        // The spec range starts at 20, not 0, so a file cannot set a clearance under 20 blocks;
        // the fallback 50 sits well inside its top of 1000.
        UniverseNumbers.riseClearance = number("riseClearance", 50);
        UniverseNumbers.warmWorldsAtStart = flag("warmWorldsAtStart", true);
        // Spec range 10 to 1000, with the fallback at the bottom. At 10 a tick, the twenty-five
        // chunks the row's text gives a planet are asked for as 10, 10 and 5, the three ticks it
        // names.
        UniverseNumbers.warmChunksPerTick = number("warmChunksPerTick", 10);
        // The three Following rows come next, in SETTINGS order.
        UniverseNumbers.huntersFollow = flag("huntersFollow", true);
        // Spec range 0 to 120 seconds; the fallback 10 is 200 ticks.
        UniverseNumbers.followSeconds = number("followSeconds", 10);
        // Spec range 8 to 256 blocks, so some reach always remains; fallback 64.
        UniverseNumbers.followReach = number("followReach", 64);
        // At the fallback 1.5, a planet 900 blocks wide, radius 450, is kept 1.5 × 450 = 675
        // blocks from its centre, the row text's own example. The range 1.0 to 10.0 never lets the
        // berth fall inside the sphere itself.
        UniverseNumbers.wellReach = decimal("wellReach", 1.5D);
        // Spec range 0 to 1000 blocks; by the row's text 0 turns the pull off.
        UniverseNumbers.pullHeight = number("pullHeight", 100);
        // At 0.02, a world weighing 180 per cent of the Overworld adds 0.02 × 1.8 = 0.036 blocks a
        // tick each tick, and one at 20 per cent adds 0.02 × 0.2 = 0.004, as the row's text works
        // out.
        UniverseNumbers.wellPull = decimal("wellPull", 0.02D);
        // A cap in blocks a tick: the fallback 1.0 is twenty blocks a second; its range is 0.1 to
        // 10.0.
        UniverseNumbers.wellTerminal = decimal("wellTerminal", 1.0D);
        UniverseNumbers.wellsPullPlayers = flag("wellsPullPlayers", true);
        // In blocks a tick: the fallback 0.6 × 20 ticks is twelve blocks a second, the figure the
        // row's text gives.
        UniverseNumbers.spaceChaseSpeed = decimal("spaceChaseSpeed", 0.6D);
        // A multiplier with range 0.1 to 10.0; 1 leaves a sword's speed unchanged, the fallback 2
        // doubles it.
        UniverseNumbers.spaceSpeedFactor = decimal("spaceSpeedFactor", 2.0D);
        // A multiplier from 1.0 to 20.0. The row's text puts a Thunder Blink at 160 blocks at the
        // fallback 10, so its unmultiplied reach is 16; Shadow Step's 300 and the gale's 240 come
        // from 30 and 24 the same way.
        UniverseNumbers.spaceBlinkFactor = decimal("spaceBlinkFactor", 10.0D);
        // Assigned here, among the crossing factors, although its row is the last on the Space
        // page in SETTINGS; publish follows an order of its own, and where a field is assigned
        // does not matter as long as it comes before changed().
        UniverseNumbers.gravityWithoutSpaceMod = flag("gravityWithoutSpaceMod", true);
        // The five Void Jumps rows follow, all read with the reader matching their kind.
        UniverseNumbers.voidJumps = flag("voidJumps", true);
        // Spec range 1 to 40 ticks. At the fallback 4, twenty ticks a second make five jumps a
        // second; 40 is one jump every two seconds.
        UniverseNumbers.jumpInterval = number("jumpInterval", 4);
        // A multiple from 0.1 to 5.0 of the distance the sword's flight would cover over one
        // interval: at the fallback 2, flight worth 10 blocks becomes a 20-block jump, and under 1
        // the jump falls short of the flight.
        UniverseNumbers.voidJumpFactor = decimal("voidJumpFactor", 2.0D);
        // A chunk radius from 0 to 4, fallback 1; 0 asks only for the chunk of the jump point
        // itself.
        UniverseNumbers.jumpPreload = number("jumpPreload", 1);
        UniverseNumbers.jumpAvoid = flag("jumpAvoid", true);
        UniverseNumbers.freeFlight = flag("freeFlight", true);
        // Degrees a second from 10 to 360; at the fallback 90 a full roll takes 360 / 90 = 4
        // seconds, and at 360 one second.
        UniverseNumbers.freeFlightRollSpeed = number("freeFlightRollSpeed", 90);
        UniverseNumbers.altimeter = flag("altimeter", true);
        UniverseNumbers.altimeterInFlight = flag("altimeterInFlight", true);
        UniverseNumbers.cosmicGases = flag("cosmicGases", true);
        // Chunks from 2 to 32, fallback 10; by the row's text 32 draws space as far as the
        // player's own setting.
        UniverseNumbers.spaceViewDistance = number("spaceViewDistance", 10);
        // The Our Worlds rows follow, mostly in SETTINGS order; startWorldChoice is left for the
        // end of publish.
        UniverseNumbers.xiaoSystem = flag("xiaoSystem", true);
        UniverseNumbers.starDoorX = number("starDoorX", 60000);
        UniverseNumbers.starDoorY = number("starDoorY", 800);
        UniverseNumbers.starDoorZ = number("starDoorZ", -60000);
        UniverseNumbers.starDoorRadius = number("starDoorRadius", 200);
        UniverseNumbers.homeWorldFloors = flag("homeWorldFloors", true);
        // A per cent from 0 to 100; the fallback 100 leaves each world's share as written, and 0
        // lets no new cultivator through off the Overworld, by the row's text.
        UniverseNumbers.offWorldCultivators = number("offWorldCultivators", 100);
        UniverseNumbers.spiritMoonInSky = flag("spiritMoonInSky", true);
        // homeSkies and skySights, both fallback true, are read as flags because their rows are
        // FLAG.
        UniverseNumbers.homeSkies = flag("homeSkies", true);
        UniverseNumbers.skySights = flag("skySights", true);
        UniverseNumbers.adAstraWorlds = flag("adAstraWorlds", true);
        UniverseNumbers.adAstraOrbitEdge = number("adAstraOrbitEdge", 2000);
        // The two sound flags; the Music And Ambience group text says each player sets them for
        // themselves.
        UniverseNumbers.worldMusic = flag("worldMusic", true);
        UniverseNumbers.worldAmbience = flag("worldAmbience", true);

        // The Sky Realm rows start here, in SETTINGS order, including myriadGateCost between the
        // old door and the door height.
        UniverseNumbers.skyRealm = flag("skyRealm", true);
        // The one Sky Realm flag whose fallback is false, matching its row.
        UniverseNumbers.skyRealmOldDoor = flag("skyRealmOldDoor", false);
        // Spec range 0 to 1,000,000, the same million the row's text gives as the most a gate
        // holds. At the fallback 1000 a High stone, worth a thousand by that text, pays exactly
        // one crossing, and ten Mid stones do the same.
        UniverseNumbers.myriadGateCost = number("myriadGateCost", 1000);
        // The spec range starts at 330, which the row's text calls just over the build limit; the
        // fallback is 400 and the top 2000.
        UniverseNumbers.skyRealmDoor = number("skyRealmDoor", 400);
        // Spec range 1 to 500, fallback 20.
        UniverseNumbers.skyRealmArrival = number("skyRealmArrival", 20);
        UniverseNumbers.skyRealmSpaceDoor = number("skyRealmSpaceDoor", 560);
        UniverseNumbers.skyPools = flag("skyPools", true);
        UniverseNumbers.skyFalls = flag("skyFalls", true);
        // The three monster shares are per cents from 0 to 100 with fallbacks 100, 50 and 0 for
        // the low, middle and high bands.
        UniverseNumbers.skyMonstersLow = number("skyMonstersLow", 100);
        UniverseNumbers.skyMonstersMiddle = number("skyMonstersMiddle", 50);
        UniverseNumbers.skyMonstersHigh = number("skyMonstersHigh", 0);
        UniverseNumbers.skyPondsSafe = flag("skyPondsSafe", true);
        // Range 0 to 13: 0 lets each plane show its own sky, and 1 to 13 pick a plane by the
        // numbered list in the row's text, so 3 shows the Ender Plane's sky everywhere.
        UniverseNumbers.planeSkyPreview = number("planeSkyPreview", 0);
        UniverseNumbers.planeVeil = flag("planeVeil", true);
        UniverseNumbers.planeTitles = flag("planeTitles", true);
        // The Breathing rows follow, qiShield first, then its four shield numbers.
        UniverseNumbers.qiShield = flag("qiShield", true);
        // Counted in realms above Mortal from 0 to 11; by the row's count the fallback 2 is
        // Foundation Building, and 11 is Loose Immortal.
        UniverseNumbers.shieldRealm = number("shieldRealm", 2);
        // At one breath a second the fallback 60 is one minute; the spec allows 1 to 1,000,000.
        UniverseNumbers.shieldBreaths = number("shieldBreaths", 60);
        // A multiplier from 1.0 to 10.0 per realm above the shield realm: at 2 and 60 breaths the
        // stores run 60, 120, 240, 480 over four realms, one to eight minutes; at 1 every realm
        // holds 60.
        UniverseNumbers.shieldGrowth = decimal("shieldGrowth", 2.0D);
        UniverseNumbers.shieldForeverAtImmortal = flag("shieldForeverAtImmortal", true);
        // A per cent from 0 to 100: at the fallback 10, a 60-breath shield fills on its own to 6
        // breaths.
        UniverseNumbers.shieldFreeFill = number("shieldFreeFill", 10);
        // Breaths a second from 0 to 1000; at the fallback 1 an empty 60-breath shield fills in a
        // minute.
        UniverseNumbers.shieldPondFill = number("shieldPondFill", 1);
        // In half-hearts from 0 to 100: the fallback 2.0 is one heart a blow.
        UniverseNumbers.airlessDamage = decimal("airlessDamage", 2.0D);
        // Ticks from 1 to 1200; the fallback 40 is two seconds. With a 2.0 blow, a player's twenty
        // points of health last ten blows, twenty seconds, if nothing heals them.
        UniverseNumbers.airlessDamageEvery = number("airlessDamageEvery", 40);

        // Raids of cultivators from other worlds.
        UniverseNumbers.raids = flag("raids", true);
        // Game days from 1 to 100; at twenty minutes a day the fallback 3 is an hour of play on
        // average between raids.
        UniverseNumbers.raidIntervalDays = number("raidIntervalDays", 3);
        // raidPartyMin and raidPartyMax share the range 1 to 10, with fallbacks 2 and 5.
        UniverseNumbers.raidPartyMin = number("raidPartyMin", 2);
        UniverseNumbers.raidPartyMax = number("raidPartyMax", 5);
        UniverseNumbers.raidWarning = flag("raidWarning", true);
        // Seconds from 10 to 300, fallback one minute.
        UniverseNumbers.raidWarningSeconds = number("raidWarningSeconds", 60);
        // Realms from 0 to 11 above a world's floor; 0 keeps every party at its floor, by the
        // row's text.
        UniverseNumbers.raidRealmLift = number("raidRealmLift", 2);
        // Spec range 1 to 100,000. At the fallback 250, a base counted at 750 is worth three extra
        // raiders, the fallback most; since the row's text counts each block from one to seven,
        // 250 needs at least 36 Immortal blocks, since 35 × 7 = 245.
        UniverseNumbers.raidWorthPerRaider = number("raidWorthPerRaider", 250);
        // Extra raiders from 0 to 10, fallback 3.
        UniverseNumbers.raidMostExtra = number("raidMostExtra", 3);
        // Seconds from 30 to 1800; the fallback 300 is five minutes, the same span the row's text
        // gives for a party to give up.
        UniverseNumbers.raidBarSeconds = number("raidBarSeconds", 300);
        // Stacks from 0 to 9; at 0 no raider goes for a chest.
        UniverseNumbers.raidTheftStacks = number("raidTheftStacks", 2);
        // A per cent of health from 0 to 100: at the fallback 20, a raider with 20 points of
        // health runs at 4.
        UniverseNumbers.raidFleeShare = number("raidFleeShare", 20);

        // The Air rows follow, Sealed Rooms first, with airBurst and the wall rows among them.
        UniverseNumbers.airRooms = flag("airRooms", true);
        // Blocks from 64 to 500,000. The fallback 50,000 is about 36.8 cubed, the row's
        // "thirty-seven blocks to a side"; the least, 64, is a four-block cube.
        UniverseNumbers.airRoomCap = number("airRoomCap", 50000);
        // Blocks from 256 to 65,536 a tick. A 50,000-block room takes 50,000 / 4,096 ≈ 12.2, so
        // thirteen ticks at the fallback; at the least, 256, it takes 196 ticks, nearly ten
        // seconds.
        UniverseNumbers.airCellsPerTick = number("airCellsPerTick", 4096);
        // Seconds from 5 to 600; the fallback 30 is 600 ticks.
        UniverseNumbers.airRecheckSeconds = number("airRecheckSeconds", 30);
        // Seconds from 1 to 60, fallback 3.
        UniverseNumbers.airProbeSeconds = number("airProbeSeconds", 3);
        // A per cent from 0 to 100 of the air left, each second. At the fallback 20, two seconds
        // leave 0.8 × 0.8 = 0.64 of it, the row's "about two thirds"; at 100 a breach empties a
        // room in one step.
        UniverseNumbers.airLeakPercent = number("airLeakPercent", 20);
        // Seconds from 0 to 3600, fallback one minute; 0 forgets an emptied room at once, by the
        // row's text.
        UniverseNumbers.airLeakForgetSeconds = number("airLeakForgetSeconds", 60);
        // A per cent from 0 to 100, fallback 100.
        UniverseNumbers.airlockCarryPercent = number("airlockCarryPercent", 100);
        UniverseNumbers.airBurst = flag("airBurst", true);
        // By the row's formula, what a room holds is this × √(weakest wall's blast resistance) ÷
        // the radius of a ball of the room's volume. A 1000-block room has radius about 6.2;
        // stone's resistance 6 gives 2000 × 2.45 ÷ 6.2 ≈ 790 kPa, glass's 0.3 gives 2000 × 0.55 ÷
        // 6.2 ≈ 177, matching the text's eight hundred and one hundred eighty.
        UniverseNumbers.airWallStrength = number("airWallStrength", 2000);
        UniverseNumbers.airBurstBreaks = flag("airBurstBreaks", true);
        // The four hazard flags, fire, draught, poison and cold, all fallback true.
        UniverseNumbers.airFire = flag("airFire", true);
        UniverseNumbers.airDraught = flag("airDraught", true);
        UniverseNumbers.airPoison = flag("airPoison", true);
        UniverseNumbers.airCold = flag("airCold", true);
        // A per cent from 1 to 100; at the fallback 21, a 1000-block room holds one unit per block
        // and so 210 units of oxygen when full.
        UniverseNumbers.airFullOxygen = decimal("airFullOxygen", 21.0D);
        // Units a second from 0 to 100. With the stale limit at 5 per cent, a 1000-block room
        // takes 50 units of carbon dioxide, which a resting 0.25 breath reaches in 200 seconds,
        // the row's figure.
        UniverseNumbers.breathRest = decimal("breathRest", 0.25D);
        UniverseNumbers.breathWalk = decimal("breathWalk", 0.5D);
        // The fallback 1.0 is four times the resting 0.25, as the row's text says.
        UniverseNumbers.breathSprint = decimal("breathSprint", 1.0D);
        UniverseNumbers.breathCreature = decimal("breathCreature", 0.25D);
        // With the fallbacks, a 1000-block room turns thin under 150 units of oxygen and airless
        // under 80; both are per cents from 0 to 100, read independently of each other.
        UniverseNumbers.airThinOxygen = decimal("airThinOxygen", 15.0D);
        UniverseNumbers.airLowOxygen = decimal("airLowOxygen", 8.0D);
        // A per cent from 0 to 100; the fallback 5 is 50 units of carbon dioxide in a 1000-block
        // room.
        UniverseNumbers.airHighCo2 = decimal("airHighCo2", 5.0D);
        // Units a second from 0 to 1000; at the fallback 10 a new 1000-block room's 210 units fill
        // in 21 seconds.
        UniverseNumbers.arrayOxygen = decimal("arrayOxygen", 10.0D);
        // Millibuckets a second from 10 to 1000. At the fallback 40 against 10 units of oxygen a
        // second, each unit takes 4 mB, so a 1000 mB bucket makes 250 units and a 4000 mB tank
        // 1000.
        UniverseNumbers.arrayWater = number("arrayWater", 40);
        // Qi a second from 10 to 10,000. At the fallback 10 against 10 units a second, each unit
        // costs one qi, so a Low stone's 300 makes 300 units.
        UniverseNumbers.arrayQi = number("arrayQi", 10);
        // Units a second from 0 to 1000; 0 means the array's charcoal clears none.
        UniverseNumbers.arrayCharcoalScrub = decimal("arrayCharcoalScrub", 10.0D);
        // Units from 10 to 10,000. At the fallback 200, a resting breath of 0.25 a second takes
        // 800 seconds, about thirteen minutes, to spend one charcoal, and a furnace's 2.0 takes
        // 100 seconds.
        UniverseNumbers.charcoalCo2 = number("charcoalCo2", 200);
        // The four stone values step by ten: 300, 3000, 30,000 and 300,000, each in a range of 0
        // to 1,000,000; by their rows' text 0 makes an array refuse that stone.
        UniverseNumbers.stoneQiLow = number("stoneQiLow", 300);
        UniverseNumbers.stoneQiMid = number("stoneQiMid", 3000);
        UniverseNumbers.stoneQiHigh = number("stoneQiHigh", 30000);
        UniverseNumbers.stoneQiSupreme = number("stoneQiSupreme", 300000);
        // The one Air flag whose fallback is false, matching its row.
        UniverseNumbers.showAirFigures = flag("showAirFigures", false);
        // Units a second per block from 0 to 10; twenty-five blocks at the fallback 0.01 give
        // 0.25, exactly the resting breath, as the row's text says.
        UniverseNumbers.grassOxygen = decimal("grassOxygen", 0.01D);
        UniverseNumbers.plantOxygen = decimal("plantOxygen", 0.02D);
        // Units a second from 0 to 100; the fallback 0.5 is twice the resting 0.25, so one pond
        // keeps two resting players.
        UniverseNumbers.pondOxygen = decimal("pondOxygen", 0.5D);
        // Units a second from 0 to 1000, fallback 5.0.
        UniverseNumbers.distributorOxygen = decimal("distributorOxygen", 5.0D);
        // The five burn rates are units a second from 0 to 100, with fallbacks 0.1, 2.0, 1.0, 1.0
        // and 5.0.
        UniverseNumbers.burnTorch = decimal("burnTorch", 0.1D);
        // At 2.0, a furnace brings a 1000-block room to its 50-unit stale limit in 25 seconds, the
        // row's "under half a minute".
        UniverseNumbers.burnFurnace = decimal("burnFurnace", 2.0D);
        UniverseNumbers.burnCampfire = decimal("burnCampfire", 1.0D);
        UniverseNumbers.burnFire = decimal("burnFire", 1.0D);
        UniverseNumbers.burnLava = decimal("burnLava", 5.0D);
        // A per cent from 10 to 100 of a full room's oxygen; at the fallback 90 a 1000-block room
        // with 210 units full is under pressure from 0.9 × 210 = 189.
        UniverseNumbers.pressurizedOxygenPercent = number("pressurizedOxygenPercent", 90);
        // Per cents from 10 to 1000 of an ordinary pace; 1000 is ten times it.
        UniverseNumbers.pressurizedSpeedPercent = number("pressurizedSpeedPercent", 100);
        // Per cents from 10 to 1000 of an ordinary jump; by the row's text 100 is a block and a
        // quarter and 200 two and a half.
        UniverseNumbers.pressurizedJumpPercent = number("pressurizedJumpPercent", 100);

        // The first two Ascension rows; the rest are read further down, after the isles.
        UniverseNumbers.ascension = flag("ascension", true);
        // Seconds from 0 to 60; the fallback 10 is 200 ticks, and 0 means no count.
        UniverseNumbers.ascensionCountSeconds = number("ascensionCountSeconds", 10);
        // The words reader never returns null: without a loaded list it hands over an empty
        // List.of(), which is also the default define declares for this key.
        UniverseNumbers.setMortalWorlds(words("ascensionMortalWorlds"));

        // The isles rows come in Share and Height pairs, each share a per cent from 0 to 50 and
        // each height within its own row's range; the Overworld's height runs from 100 to 220.
        UniverseNumbers.islesOverworldShare = number("islesOverworldShare", 10);
        UniverseNumbers.islesOverworldHeight = number("islesOverworldHeight", 200);
        UniverseNumbers.islesSpiritMoonShare = number("islesSpiritMoonShare", 20);
        UniverseNumbers.islesSpiritMoonHeight = number("islesSpiritMoonHeight", 200);
        UniverseNumbers.islesJadeGiantShare = number("islesJadeGiantShare", 20);
        UniverseNumbers.islesJadeGiantHeight = number("islesJadeGiantHeight", 270);
        UniverseNumbers.islesEmberShare = number("islesEmberShare", 20);
        UniverseNumbers.islesEmberHeight = number("islesEmberHeight", 180);
        UniverseNumbers.islesFrostveinShare = number("islesFrostveinShare", 20);
        UniverseNumbers.islesFrostveinHeight = number("islesFrostveinHeight", 170);
        UniverseNumbers.islesNinePeaksShare = number("islesNinePeaksShare", 20);
        UniverseNumbers.islesNinePeaksHeight = number("islesNinePeaksHeight", 380);
        UniverseNumbers.islesAsteroidBeltShare = number("islesAsteroidBeltShare", 20);
        // The fallback 210 is also the top of this row's range, 100 to 210, so a file can only
        // lower it.
        UniverseNumbers.islesAsteroidBeltHeight = number("islesAsteroidBeltHeight", 210);
        // The Comet's height fallback, 200, sits near its top of 210.
        UniverseNumbers.islesCometShare = number("islesCometShare", 20);
        UniverseNumbers.islesCometHeight = number("islesCometHeight", 200);
        // The Immortal Realm and Pearlsea have shares of 30 per cent by fallback, the rest of the
        // worlds 20, and the Overworld 10.
        UniverseNumbers.islesImmortalRealmShare = number("islesImmortalRealmShare", 30);
        UniverseNumbers.islesImmortalRealmHeight = number("islesImmortalRealmHeight", 200);
        UniverseNumbers.islesSunscarShare = number("islesSunscarShare", 20);
        UniverseNumbers.islesSunscarHeight = number("islesSunscarHeight", 180);
        UniverseNumbers.islesPearlseaShare = number("islesPearlseaShare", 30);
        UniverseNumbers.islesPearlseaHeight = number("islesPearlseaHeight", 200);
        UniverseNumbers.islesStarglassShare = number("islesStarglassShare", 20);
        UniverseNumbers.islesStarglassHeight = number("islesStarglassHeight", 190);
        UniverseNumbers.islesWildheartShare = number("islesWildheartShare", 20);
        UniverseNumbers.islesWildheartHeight = number("islesWildheartHeight", 200);
        UniverseNumbers.islesAshfallShare = number("islesAshfallShare", 20);
        UniverseNumbers.islesAshfallHeight = number("islesAshfallHeight", 180);
        UniverseNumbers.islesSporemoorShare = number("islesSporemoorShare", 20);
        UniverseNumbers.islesSporemoorHeight = number("islesSporemoorHeight", 190);
        UniverseNumbers.islesPetalValeShare = number("islesPetalValeShare", 20);
        // Fallback 280 within a range of 100 to 300.
        UniverseNumbers.islesPetalValeHeight = number("islesPetalValeHeight", 280);
        // Seconds from 60 to 3600; the fallback 600 is ten minutes, and the least is one minute.
        UniverseNumbers.ascensionVisitSeconds = number("ascensionVisitSeconds", 600);
        // Blocks from 0 to 30, fallback 8; by the row's text 0 breaks nothing.
        UniverseNumbers.ascensionTrembleRadius = number("ascensionTrembleRadius", 8);
        UniverseNumbers.ascensionBreakWeakBlocks = flag("ascensionBreakWeakBlocks", true);
        // The last Ascension row, read as a flag with fallback true.
        UniverseNumbers.openWayUp = flag("openWayUp", true);

        // The one Realm Stone flag whose fallback is false, matching its row.
        UniverseNumbers.realmCoresRegrow = flag("realmCoresRegrow", false);
        // In-game days from 1 to 1000; at twenty minutes a day the fallback 10 is 200 minutes of
        // play.
        UniverseNumbers.realmCoresRegrowDays = number("realmCoresRegrowDays", 10);
        UniverseNumbers.realmKeystoneAtGate = flag("realmKeystoneAtGate", true);

        // Read last though its row sits among the Our Worlds rows; any place before changed()
        // gives the same result.
        UniverseNumbers.startWorldChoice = flag("startWorldChoice", true);
        // Called once, after every field has been assigned, so whatever it triggers sees the full
        // set this call read.
        UniverseNumbers.changed();
    }

    /** Reads a switch's boolean; the fallback until the config is loaded. */
    private static boolean flag(String key, boolean fallback) {
        // The lookup, get and cast all sit in the try: whatever fails, including a get that throws
        // before the file has loaded, yields the fallback without any report.
        try {
            // A key define never declared, or a call before define ran, gives null here and so the
            // fallback, without any exception.
            ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
            // The cast unboxes: a handle holding anything but a Boolean throws ClassCastException,
            // and a null value throws NullPointerException. Both land in the catch, so reading a
            // NUMBER key with this reader yields the fallback, not an error.
            return value == null ? fallback : (boolean) value.get();
        } catch (Throwable ignored) {
            // The caller cannot tell a failure from a loaded value that happens to equal the
            // fallback.
            return fallback;
        }
    }

    /** Reads a setting's count; the fallback until the config is loaded. */
    private static int number(String key, int fallback) {
        // Same shape as the flag reader, with an int fallback.
        try {
            ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
            // Any Number is accepted and truncated by intValue, so a DECIMAL value of 4.9 read
            // here gives 4; a Boolean fails the cast and returns the fallback.
            return value == null ? fallback : ((Number) value.get()).intValue();
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /** Reads a list of words; empty until the config is loaded. */
    private static List<?> words(String key) {
        // The only reader without a fallback argument: every failure yields an empty list.
        try {
            ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
            // A missing handle becomes null here rather than throwing, and null fails the
            // instanceof test below.
            Object got = value == null ? null : value.get();
            // Only the value's type is checked, not its elements: a list comes back as it is,
            // anything else as an empty List.of(), which is unmodifiable, so a caller adding to it
            // gets UnsupportedOperationException.
            return got instanceof List<?> list ? list : List.of();
        } catch (Throwable ignored) {
            // Same empty, unmodifiable list as for a missing or non-list value.
            return List.of();
        }
    }

    /** Reads a switch's decimal; the fallback until the config is loaded. */
    private static double decimal(String key, double fallback) {
        // Same shape as the number reader, with a double fallback.
        try {
            ForgeConfigSpec.ConfigValue<?> value = VALUES.get(key);
            // Also accepts NUMBER values, widening the Integer to double exactly; a FLAG key fails
            // the Number cast and returns the fallback.
            return value == null ? fallback : ((Number) value.get()).doubleValue();
        } catch (Throwable ignored) {
            // As in the other readers, no failure is reported; the fallback stands in for whatever
            // went wrong.
            return fallback;
        }
    }
}
