/*
 * Supplies the English text for the Expansion configuration screen: one fixed tab description and
 * an ordered map of sub-page descriptions keyed "Expansion.<page>". Static tables of realm names,
 * sub-stage names and water grade names are filled once in the static block, in the order the
 * pages are shown. subTabDescriptions walks REALMS first, asking realmPageDescription for each
 * realm's page text, then appends the fixed pages for rewards, Peak route, body, display, the two
 * liquids and auto scaling. Entry bundles one setting's display text with its sub-tab, group and
 * search keywords.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealmExpansionDescriptions {
    /**
     * Prefix for every key subTabDescriptions produces, joined with a dot, so the Golden Core page
     * is keyed "Expansion.Golden Core".
     */
    public static final String TAB = "Expansion";

    /**
     * Only static members live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private RealmExpansionDescriptions() {
    }

    /**
     * Every field is final and set once in the constructor, so an Entry cannot change after it is
     * built.
     */
    public static final class Entry {
        public final String displayName;
        public final String description;
        public final String larger;
        public final String smaller;
        public final String subTab;
        public final String group;
        public final List<String> keywords;

        /**
         * Package-private, so only code in this package creates entries; calling it with no
         * keywords yields an empty list rather than null.
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group,
                String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // Arrays.asList only wraps the varargs array; List.copyOf then takes an unmodifiable
            // copy, so later writes to the caller's array never reach the entry. It throws
            // NullPointerException if any keyword is null.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

    // Realm page names mapped to their config keys, in display order.
    private static final LinkedHashMap<String, String> REALMS = new LinkedHashMap<>();
    // Sub-stage names mapped to their config keys.
    private static final LinkedHashMap<String, String> STAGES;
    /**
     * Mortal's layer count with its Peak off; the tab text says switching Peak on brings it to
     * thirteen.
     */
    private static final int MORTAL_LAYERS = 9;
    /**
     * Peak is split into four steps, layers 10 to 13 of a realm.
     */
    private static final int PEAK_STEPS = 4;
    /**
     * Early, Middle and Late give three layers each and Peak adds four, so 3 + 3 + 3 + 4 = 13.
     */
    private static final int REALM_LAYERS = 13;
    public static final String GRADES_TAB = "Water Grades";
    public static final String ALL_GRADES_SUBTAB = "All Grades";
    /**
     * Filled in the static block, from Inferior up to Immortal, the same seven tiers in the same
     * order as the Spiritual Water page text.
     */
    public static final String[] GRADE_SUBTABS;
    public static final String GRADE_LADDER = "The Ladder";
    public static final String GRADE_GIVES = "What It Gives";
    public static final String GRADE_FLOWS = "How It Flows";
    public static final String GRADE_GROWS = "Beside Spirit Obsidian";
    public static final String NPC_TAB = "Wild Cultivators";

    static {
        // REALMS is declared and created above this block, so its map already exists here.
        // Insertion order is page order, and subTabDescriptions relies on it. Keys are display
        // names and values are config keys, which do not always match by casing alone: "Foundation
        // Establishment" maps to "foundationBuilding".
        REALMS.put("Mortal", "mortal");
        REALMS.put("Qi Refining", "qiRefining");
        REALMS.put("Foundation Establishment", "foundationBuilding");
        REALMS.put("Golden Core", "goldenCore");
        REALMS.put("Nascent Soul", "nascentSoul");
        REALMS.put("Soul Formation", "soulFormation");
        REALMS.put("Void Refining", "voidRefining");
        REALMS.put("Body Integration", "bodyIntegration");
        REALMS.put("Mahayana", "mahayana");
        REALMS.put("Tribulation Transcendence", "tribulationTranscendence");
        // STAGES is final with no initializer, so it must be assigned exactly once in static
        // initialization, and this is that assignment.
        STAGES = new LinkedHashMap<>();
        STAGES.put("Early", "early");
        STAGES.put("Middle", "middle");
        STAGES.put("Late", "late");
        STAGES.put("Peak", "peak");
        // Also final without an initializer, so it is assigned once here; the array holds seven
        // names.
        GRADE_SUBTABS = new String[]{"Inferior", "Low-grade", "Mid-grade", "High-grade", "Top-grade", "Supreme",
                "Immortal"};
    }

    // Every realm but Mortal always has a Peak; Mortal's is switched in the config.
    private static boolean peakOn(String key) {
        // Every key other than "mortal" returns true without reading the config. For "mortal" the
        // answer comes from RealmExpansionConfig.hasPeak(Realm.MORTAL). For example, "goldenCore"
        // gives true, while "mortal" gives false whenever the config has Mortal's Peak switched
        // off.
        return !"mortal".equals(key) || RealmExpansionConfig.hasPeak(Realm.MORTAL);
    }

    /**
     * The count of 126 in the text is the nine realms above Mortal at thirteen layers each, 9 × 13
     * = 117, plus Mortal's nine, which is the total with Mortal's Peak off. The text is a fixed
     * string and is not computed from the constants above.
     */
    public static String tabDescription() {
        return "Every realm, cut into thirteen layers - nine for Mortal - with the cost of all hundred "
                + "and twenty-six breakthroughs in your hands.\n\n"
                + "Teldavo Cultivation World gives a realm four steps - Early, Middle, Late, Peak - and "
                + "a long quiet bar between them. This splits Early, Middle and Late into three layers "
                + "apiece and Peak into four steps, layers 10 to 13 - the count the cultivation mod "
                + "itself gives Qi Refining - and gives Mortal nine of its own - thirteen if you switch "
                + "its Peak on - so the climb has something in it.\n\n"
                + "A page per realm. Each page holds that realm's own numbers and nothing else: the "
                + "whole realm's total, then its four sub-stages, then the layers inside them. Set a "
                + "total and everything under it divides to match, in the file and on this screen, and "
                + "the parts always add back up.\n\n"
                + "Also here: what a layer breakthrough GRANTS you (Layer Rewards), the road that lets a "
                + "cleared Peak stand in for the breakthrough materials (Peak Route), a health bar for "
                + "when the heart rows stop fitting on the screen (Display), and a mode that works out "
                + "the whole curve, every layer of every realm, from one seed number (Auto Scaling).\n\n"
                + "Nothing here changes anything until you switch a realm off useGameNumbers. Out of the "
                + "box this mod adds the layers and leaves every cost exactly as the base mod set it.";
    }

    /**
     * Builds a new map on every call, so a caller can edit the result without touching any shared
     * state. A LinkedHashMap keeps pages in the order they are put.
     */
    public static LinkedHashMap<String, String> subTabDescriptions() {
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // Iterates REALMS in insertion order, Mortal first and Tribulation Transcendence last, so
        // the realm pages come before every fixed page.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            // The key uses the realm's display name, not its config key, and the page text for
            // that name comes from realmPageDescription.
            out.put(TAB + "." + realm.getKey(), realmPageDescription(realm.getKey()));
        }
        // The leading empty string lets every line of the text start with "+", so all the lines
        // align. The fixed pages follow in this order: Layer Rewards, Peak Route, Body, Display,
        // Spiritual Water, Demonic Liquid, Auto Scaling.
        out.put(TAB + ".Layer Rewards", ""
                + "What a layer breakthrough GIVES you, as opposed to what it costs.\n\n"
                + "A hundred and twenty-six breakthroughs is a great many small moments, and this is "
                + "where you decide whether each one pays. For Qi Refining and everything above it there "
                + "are two rewards per realm: a lifespan bonus in years, and Zhenyuan stat points that "
                + "go into the base mod's own pool for you to spend on any stat you like.\n\n"
                + "MORTAL IS DIFFERENT, and its groups are first on this page. A mortal has no qi to "
                + "allocate, so Mortal pays in the body directly - the attribute moves the moment the "
                + "layer clears, with nothing to come back and spend. An ordinary layer raises one stat, "
                + "rolled or the one you nominate; crossing into the next Mortal sub-stage raises all "
                + "five at once.\n\n"
                + "Everything here ships at modest numbers and everything here can be zero. A realm set "
                + "to zero still has its layers - clearing them simply grants nothing, and the only "
                + "reward is the progress itself.\n\n"
                + "Kept off the realm pages on purpose. What a breakthrough costs and what it hands you "
                + "are different questions, and a page that answers both at once answers neither "
                + "clearly.\n\n"
                + "THE DIFFICULTY CURVES WRITE THIS PAGE TOO. Picking a curve sets every reward here "
                + "from the shipped figures times the curve's reward factor - Gentle x0.20 up to "
                + "Marathon Plus x5.00, with Brutal x1.00 paying the shipped figures exactly. A curve "
                + "already in force changes nothing until it is picked again, and picking one writes "
                + "over any reward set by hand.\n\n"
                + "AN OPERATOR CAN RAISE A PLAYER at once - /realmexpansion raise <players> <realm> "
                + "<layer>, or top - and every layer on the way pays exactly what this page says, as if "
                + "it had been broken through.");
        // Entry order decides where this page sits, right after Layer Rewards.
        out.put(TAB + ".Peak Route", ""
                + "Cultivating through Peak instead of gathering the breakthrough materials.\n\n"
                + "The base mod gates a foundation on items - zhuji pills, blood pills, dao fruit, a "
                + "secret manual. That is a fair ask and a poor only-ask. A player who has cultivated to "
                + "the top of a realm and cannot find the items is stuck behind a loot table rather than "
                + "behind their own cultivation, and the honest answer to \"I have been at Peak for "
                + "three hours\" should not be \"keep opening chests\".\n\n"
                + "So climb Peak - its four steps, layers 10 to 13 - and the foundations listed here "
                + "open without their materials. With the Peak floor on, the four steps together cost at "
                + "least the whole Late stage times the multiplier, so the two roads are a fair trade of "
                + "play: gather, or cultivate, never both.\n\n"
                + "It only ever adds. A player who HAS the materials is eligible exactly as they are "
                + "now, whether or not they went near Peak.");
        out.put(TAB + ".Body", ""
                + "What cultivation does to the body you move around in.\n\n"
                + "A cultivator jumps higher the further they have climbed: Mortal's first layer jumps as "
                + "anyone does, its last layer five and a half blocks, and every realm above adds more, "
                + "up to ten. The jump stays the game's own, just pushed harder - Agility and Jump Boost "
                + "still count on top.\n\n"
                + "And holds their breath longer: fifteen seconds at Mortal's first layer, twice that by "
                + "Qi Refining, doubling again with every realm above. A breath at the surface fills the "
                + "bigger lungs as fast as anyone's.");
        out.put(TAB + ".Display", ""
                + "What to draw instead of a wall of hearts.\n\n"
                + "Minecraft draws one heart per two health and starts a new row every ten hearts. Fine "
                + "at twenty health. At twenty thousand it is rows of hearts climbing the screen, over "
                + "the hotbar, over the chat, over most of what you were trying to look at - and "
                + "cultivation is exactly what takes you there.\n\n"
                + "So past a point the hearts become a single bar with the figures written on it. "
                + "Nothing about your actual health changes: not the amount, not how it is worked out, "
                + "not anything a server can see. Only what is drawn, and only on your screen.");
        out.put(TAB + ".Spiritual Water", ""
                + "Every number the liquid runs on.\n\n"
                + "Spiritual water is a ladder of seven tiers - Inferior, Low, Mid, High, Top, Supreme, "
                + "Immortal - climbed by throwing spirit stones in, grown by Spirit Obsidian beside it, "
                + "and felt as qi, regeneration and haste by whoever stands in it or within its reach.\n\n"
                + "Each figure here is read live: change it, save, and the next pond, the next throw and "
                + "the next tick use the new number. A pack that wants the water rare raises the stones "
                + "and slows the growth; a pack built around it does the opposite.");
        out.put(TAB + ".Demonic Liquid", ""
                + "The spiritual water's dark twin, one for every grade.\n\n"
                + "It eats what it touches and keeps spreading - down, sideways and up - and only three "
                + "things hold it: blocks nothing can break, Condensed Spirit Obsidian, and spiritual "
                + "water of a higher grade than it. Whoever stands in it burns, is poisoned and loses "
                + "morality toward the evil path; a creature that wades in turns demonic.\n\n"
                + "Each figure here is read live, like the spiritual water's.");
        out.put(TAB + ".Auto Scaling", ""
                + "The whole curve, every layer of every realm, worked out from one number.\n\n"
                + "For people who would rather not fill in two hundred boxes. Give it a seed - what Qi "
                + "Refining's first layer costs - and three growth rates, and it works out every "
                + "breakthrough from there to Tribulation Transcendence Peak by multiplying up.\n\n"
                + "Three rates because there are three kinds of step: an ordinary layer, a sub-stage "
                + "crossing, and a whole realm. Each should be a bigger jump than the last, and the "
                + "calculator keeps them in that order even if you set them otherwise.\n\n"
                + "Anything you typed by hand still wins over this. Take the curve it works out, fix "
                + "the three places you disagree with, leave the rest.");
        // Holds ten realm pages followed by seven fixed pages, seventeen keys in all, since no key
        // repeats.
        return out;
    }

}
