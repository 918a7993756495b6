/*
 * Gathers the text a configuration screen shows for five tabs: universe, followers, aura, stones
 * and heaven. For each tab, one method returns a fixed tab description and two copy that config
 * class's page and group description maps. A fourth turns the class's SETTINGS list into Entry
 * objects keyed by setting path. Every map method builds a new map on each call, so callers may
 * edit the result without touching the config classes or each other, and no state is kept between
 * calls.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.AuraConfig;
import com.teldavo.realmexpansion.config.FollowerConfig;
import com.teldavo.realmexpansion.config.HeavenConfig;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.config.UniverseConfig;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

// Description texts and setting entries for the universe, follower, aura, stone and heaven
// configuration tabs.
public final class RealmExpansionDescriptions {
    /**
     * Display record for one setting: its shown name, help text, the texts for a larger and a
     * smaller value, and the sub-tab and group it sits under, filled from a config Setting's name,
     * about, larger, smaller, page and group.
     */
    public static final class Entry {
        public final String displayName;
        public final String description;
        public final String larger;
        public final String smaller;
        public final String subTab;
        public final String group;
        public final List<String> keywords;

        Entry(String displayName, String description, String larger, String smaller, String subTab, String group, String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // List.copyOf gives an unmodifiable list detached from the varargs array, and it
            // throws NullPointerException if any keyword is null, so a null keyword fails the
            // whole settings build.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

    // ===== Universe: the worlds beyond this one =====

    public static String universeTabDescription() {
        // Fixed text: the same string comes back on every call, whatever the current config values
        // are.
        return "The universe this mod builds: the doors between a planet and the space it hangs in, "
                + "who goes through them, and how a chase follows; the Sky Realm's islands between the "
                + "Overworld and space, reached through a Myriad Gate or by ascending; and the Xiao "
                + "System, the Spirit Moon and seven worlds of ours. All of it is one sky with Void "
                + "Incursion's void: while this mod's own space sleeps, as it ships, space is the "
                + "void, and the altimeter, the sky's lines and the sealed rooms read it as their "
                + "own; awake, the islands' top leads into our system, every world weighs what it "
                + "says, and our space is black and starred, with our planets hanging in it.";
    }

    public static LinkedHashMap<String, String> universeSubTabDescriptions() {
        // The LinkedHashMap copy keeps the source map's iteration order, so sub-tabs come out in
        // the order UniverseConfig.PAGES gives them, and edits to the copy never reach PAGES.
        return new LinkedHashMap<>(UniverseConfig.PAGES);
    }

    public static LinkedHashMap<String, String> universeGroupDescriptions() {
        return new LinkedHashMap<>(UniverseConfig.GROUPS);
    }

    /**
     * Entries are keyed by setting path in SETTINGS order. A repeated path overwrites the earlier
     * entry but keeps its first position: paths a, b, a give the order a, b, with a holding the
     * second setting's texts.
     */
    public static LinkedHashMap<String, Entry> universeSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        for (UniverseConfig.Setting setting : UniverseConfig.SETTINGS) {
            // Note the renames: name becomes displayName, about becomes description and page
            // becomes subTab; the keyword list is turned into an array to fit Entry's varargs.
            out.put(setting.path(), new Entry(setting.name(), setting.about(), setting.larger(),
                    setting.smaller(), setting.page(), setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ===== Followers: cultivators who choose to walk with you =====

    public static String followerTabDescription() {
        return "Wild cultivators who follow you: who will, how many, how they keep up, whether they "
                + "fight for you and whether they come along between worlds. Crouch and right-click a "
                + "cultivator with an empty hand to ask.";
    }

    public static LinkedHashMap<String, String> followerSubTabDescriptions() {
        // Same copy rule as the universe tab: a fresh map on each call, in FollowerConfig.PAGES
        // order.
        return new LinkedHashMap<>(FollowerConfig.PAGES);
    }

    public static LinkedHashMap<String, String> followerGroupDescriptions() {
        return new LinkedHashMap<>(FollowerConfig.GROUPS);
    }

    public static LinkedHashMap<String, Entry> followerSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Built exactly like universeSettings, so the path, overwrite and ordering rules given
        // there hold for follower settings too.
        for (FollowerConfig.Setting setting : FollowerConfig.SETTINGS) {
            out.put(setting.path(), new Entry(setting.name(), setting.about(), setting.larger(),
                    setting.smaller(), setting.page(), setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ===== Qi field around held weapons =====

    public static String auraTabDescription() {
        return "A field of qi around a held weapon, woken with a key: how far it carries the blow by "
                + "realm, what it takes from your qi, and how wide a swing reaches.";
    }

    public static LinkedHashMap<String, String> auraSubTabDescriptions() {
        return new LinkedHashMap<>(AuraConfig.PAGES);
    }

    public static LinkedHashMap<String, String> auraGroupDescriptions() {
        return new LinkedHashMap<>(AuraConfig.GROUPS);
    }

    public static LinkedHashMap<String, Entry> auraSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Same mapping as the other tabs; an empty AuraConfig.SETTINGS gives an empty map, not
        // null.
        for (AuraConfig.Setting setting : AuraConfig.SETTINGS) {
            out.put(setting.path(), new Entry(setting.name(), setting.about(), setting.larger(),
                    setting.smaller(), setting.page(), setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ===== Spirit stones: nine levels =====

    public static String stoneTabDescription() {
        return "Spirit stones in nine levels: how a stone climbs in spiritual water, what it gives "
                + "when it is taken in, and what a Supreme or Immortal stone does worn as a charm.";
    }

    public static LinkedHashMap<String, String> stoneSubTabDescriptions() {
        return new LinkedHashMap<>(StoneConfig.PAGES);
    }

    public static LinkedHashMap<String, String> stoneGroupDescriptions() {
        return new LinkedHashMap<>(StoneConfig.GROUPS);
    }

    public static LinkedHashMap<String, Entry> stoneSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Each StoneConfig setting becomes one Entry under its path; a change to Entry's
        // constructor means changing this call and the four like it together.
        for (StoneConfig.Setting setting : StoneConfig.SETTINGS) {
            out.put(setting.path(), new Entry(setting.name(), setting.about(), setting.larger(),
                    setting.smaller(), setting.page(), setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ===== Heaven: the immortal realms themselves =====

    public static String heavenTabDescription() {
        return "Thirteen layers in each of the cultivation world's immortal realms, Human Immortal to "
                + "Dao Ancestor and Great Dao Saint: whether they are climbed, and the tribulation at "
                + "the top of every one.";
    }

    public static LinkedHashMap<String, String> heavenSubTabDescriptions() {
        return new LinkedHashMap<>(HeavenConfig.PAGES);
    }

    public static LinkedHashMap<String, String> heavenGroupDescriptions() {
        return new LinkedHashMap<>(HeavenConfig.GROUPS);
    }

    public static LinkedHashMap<String, Entry> heavenSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Last of the five identical loops; HeavenConfig settings map into Entry fields the same
        // way as on every other tab.
        for (HeavenConfig.Setting setting : HeavenConfig.SETTINGS) {
            out.put(setting.path(), new Entry(setting.name(), setting.about(), setting.larger(),
                    setting.smaller(), setting.page(), setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        // The returned map is mutable and belongs to the caller; a later call rebuilds it from
        // HeavenConfig.SETTINGS.
        return out;
    }

}
