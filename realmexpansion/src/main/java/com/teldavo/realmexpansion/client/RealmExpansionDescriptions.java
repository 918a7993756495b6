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
import com.teldavo.realmexpansion.config.AuraConfig;
import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.FollowerConfig;
import com.teldavo.realmexpansion.config.HeavenConfig;
import com.teldavo.realmexpansion.config.PresetRewards;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.config.UniverseConfig;
import com.teldavo.realmexpansion.content.GradeNumbers;
import java.util.ArrayList;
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


    /*
     * Builds the text the client's config screen shows: one Entry per setting and one description per
     * group heading, each returned as a fresh insertion-ordered map keyed by a dotted path such as
     * "Expansion.<page>.<group>". groupDescriptions walks the shared REALMS map to make one page of
     * headings per realm. It picks three or four sub-stage headings from what peakOn says of each
     * realm's key, then adds fixed headings for rewards, the Peak Route, body, display, spiritual
     * water, demonic liquid and auto scaling. settings fills one map through a fixed chain of helper
     * calls. Both read REALMS, so its iteration order is the order realm pages and reward headings
     * come out in.
     */
    /**
     * Holds only static builders and the Entry type. Each call to groupDescriptions or settings builds
     * new maps, so a caller may change what it gets without affecting later calls.
     */

    // Descriptions of the group headings, keyed by page and group name.
    public static LinkedHashMap<String, String> groupDescriptions() {
        // LinkedHashMap keeps insertion order, which is the order the caller gets the headings in:
        // realm pages first in REALMS order, then rewards, Peak Route and the rest as written
        // below. A repeated key would replace the text but keep its first position.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // One page per realm; a realm without a Peak ends its page at Late.
        for (Map.Entry<String, String> r : REALMS.entrySet()) {
            // n is the display name, used both in the key and in the text. The map's value is the
            // realm's key, which is what goes to peakOn and is compared with "mortal".
            String n = r.getKey();
            // Prefix shared by every heading of this realm; for n = "Qi Refining" the Whole Realm
            // text lands under "Expansion.Qi Refining.Whole Realm".
            String p = "Expansion." + n + ".";
            // peak picks between the layout with separate Late and Peak headings and the one whose
            // Late text ends the realm. It also picks "four" or "three" in the Whole Realm text.
            boolean peak = peakOn(r.getValue());
            // Only the realm whose key is exactly "mortal" gets the extra Mortal Peak paragraph.
            // Calling equals on the literal means a null key gives false instead of throwing.
            boolean mortal = "mortal".equals(r.getValue());
            // Text block with its incidental indentation stripped and no trailing newline, since
            // the closing quotes sit on the last line of text. The mortal suffix opens with two
            // line breaks, so for Mortal the result reads "...to be used.\n\nMORTAL PEAK...", a
            // blank line between paragraphs; for every other realm the empty string adds nothing.
            out.put(p + "How Values Work", """
                The settings that govern every page in this tab, shown here because they govern this one.

                The same values wherever you meet them - change one here and it is changed for every realm. They are repeated at the head of each page rather than parked on one of their own, so the switch that decides whether this page does anything is never somewhere else.

                USE GAME NUMBERS is the one to know. While it is on, the figures below are ignored and the base mod's own are charged. Typing a number anywhere in this tab turns it off for you, because nobody types a requirement in order for it not to be used."""
                + (mortal ? """


                MORTAL PEAK, last in the list, is Mortal's alone: whether this page ends at Late or has a Peak after it. It changes the page on the next start, because the boxes are made once, when the game starts.""" : ""));
            // Concatenation rather than a text block, because the realm name and the sub-stage
            // count are spliced in. Paragraphs are split by explicit \n\n to match the layout the
            // text blocks produce.
            out.put(p + "Whole Realm", "What " + n + " costs from end to end, and the only box on this page you need to touch.\n\n"
                    + "Type a figure and it divides itself across the " + (peak ? "four" : "three")
                    + " sub-stages below, and each of those across its own layers - in the file and on this screen, about a quarter of a second after you stop typing. The parts always add back up to exactly what you typed.\n\n"
                    + "There is no button to press. There used to be, and it never once worked: the division behind it stopped early whenever Use Game Numbers was on, which it is on every fresh install.");
            // Early and Middle are put for every realm regardless of peak, so every page has at
            // least How Values Work, Whole Realm, Early, Middle and Late.
            out.put(p + "Early", n + " Early - the first third of the realm, three layers of it.\n\n"
                    + "Set the total here and it divides across those three layers. Set a layer instead and this total becomes the sum of its layers, and the realm total above follows. Whichever box you touched last wins.\n\n"
                    + "Early is where a realm makes its first impression, and the cheapest place to make one feel generous or brutal without changing how long the whole thing takes.");
            out.put(p + "Middle", n + " Middle - the second third, three more layers.\n\n"
                    + "The same two directions as Early: a total divides downward, a layer rolls upward. Middle is the stretch players notice least, which makes it the place to put length you want felt rather than counted.");
            // Both branches put Late under the same key, so each realm gets exactly one Late text,
            // and a Peak heading exists only when peak is true. That gives six headings on a page
            // with a Peak and five without.
            if (peak) {
                // Unlike the other Late text, this one describes Late as the stage the Peak floor
                // is measured against.
                out.put(p + "Late", n + " Late - the last three layers before Peak, and the stage Peak is measured against.\n\n"
                        + "Worth knowing: with the Peak floor on, PEAK COSTS THESE THREE LAYERS ADDED TOGETHER, times the multiplier. Raise anything in here and Peak moves with it. That is deliberate - Peak is the road that replaces a breakthrough's materials, so it has to stay dear relative to the realm it sits on top of, not relative to a number somebody set once.");
                // Put after Late so Peak follows it in the page's order.
                out.put(p + "Peak", n + " Peak - the last four layers, 10 to 13, and the stage that buys a way past the breakthrough materials.\n\n"
                        + "Its total is what the four steps cost TOGETHER, and it divides over them like any sub-stage over its layers - each step a little dearer than the one before, the four adding up to it. Type a step and the total becomes their sum. Each step opens another tier of the foundation or the golden core without gathering the items - Human, Blood, Earth, and Heaven at a finished Perfection - for whichever tiers the Peak Route page allows. So the Peak is priced as the alternative to hours of hunting: with the Peak floor on the four steps together cost the WHOLE LATE STAGE over again, times the multiplier - ten by default.\n\n"
                        + "The fourth step is Perfection. A full bar on the three before it climbs to the next like every other layer, and from any step the realm may be left before the bar is full, carrying what that step opens. A number typed here is a floor, not a ceiling: set the Peak dearer than the rule asks and it stays where you put it.");
            } else {
                // Used for any realm without a Peak, with n spliced in three times. The closing
                // paragraph points the reader at the Mortal Peak switch under How Values Work.
                out.put(p + "Late", n + " Late - the last three layers, and the top of " + n + ".\n\n"
                        + "There is no Peak above them: clearing the ninth leaves " + n + " and nothing more is asked. Set the total here and it divides across the three layers; set a layer instead and this total becomes their sum, and the realm total above follows.\n\n"
                        + "Turn Mortal Peak on (How Values Work) and the next start gives " + n + " a Peak of four steps after these, with a page for it.");
            }
        }
        // What clearing a layer hands back. Mortal pays in the body, not in qi.
        String rw = "Expansion.Layer Rewards.";
        // Mortal's three reward headings are fixed text blocks put before the loop below, so they
        // come first under Layer Rewards.
        out.put(rw + "Mortal: What A Layer Pays", """
            What clearing one ordinary Mortal layer hands back.

            Mortal pays in the body rather than in points to spend. Every realm above it grants Zhenyuan, which you allocate afterwards on whichever stat you like; a mortal has no qi to allocate yet, so the attribute moves the moment the layer clears and there is nothing to come back for.

            Each layer pays once, ever. A character demoted back to Mortal climbs it again and earns nothing again - otherwise dropping a realm on purpose would be the fastest way in the game to raise a stat.""");
        out.put(rw + "Mortal: Sub-Stage Crossings", """
            The big moments in Mortal, and what they are worth.

            Mortal is Early, Middle and Late with three layers each, so crossing into the next sub-stage happens TWICE on the way up as this ships: Early into Middle, and Middle into Late. Each of those raises ALL FIVE attributes at once rather than the single one an ordinary layer moves.

            The top of Late IS the top of Mortal, unless you say otherwise. Peak is worth climbing in a cultivation realm because of what it waives - the materials the next breakthrough asks for - and a mortal has none of those ahead of them, so a Mortal Peak would be four more rungs paying nothing. Nine layers, and then you are a cultivator.

            TURN ON \"Mortal Peak\" and there is a third crossing, Late into Peak, and this setting lands three times instead of two.

            Leaving Mortal has its own figure, because that moment already carries the base mod's own realm reward and the crossings do not.""");
        out.put(rw + "Mortal: Which Stat", """
            Where Mortal's per-layer points go.

            Rolled across the five by default, which is the fairer setting for somebody who has not played far enough to know what the stats do. Name one instead and the whole climb pours into it - that is how you build a body-tempering mortal before you have cast anything - and the chance setting decides how strict that is, so aiming at one stat and mostly favouring one stat are both sayable.

            On a server this is one value for everybody: it is read from the config file, not from each player.""");
        // Second pass over REALMS, after every realm page, adding one reward heading per realm
        // other than Mortal, in the same order as the pages.
        for (Map.Entry<String, String> r : REALMS.entrySet()) {
            // Mortal is skipped because its reward text is the three headings above. The match is
            // on the key, exactly "mortal".
            if (!"mortal".equals(r.getValue())) {
                // The heading key is the realm's display name under the rewards prefix, for
                // example "Expansion.Layer Rewards.Qi Refining".
                out.put(rw + r.getKey(), "What a layer breakthrough inside " + r.getKey() + " grants.\n\n"
                        + "Two rewards, paid on every layer but the three stage crossings and the Peak's last step, which pay the cultivation mod's own - "
                        + ("Qi Refining".equals(r.getKey()) ? "six times on the way through the realm, since its Peak's first three steps are the cultivation mod's own qi layers" : "nine times on the way through the realm, the Peak's first three steps among them") + ": years of lifespan, and Zhenyuan stat points into the base mod's own pool for you to spend on whatever you like.\n\n"
                        + "Both can be zero. A realm set to zero and zero still has its layers - clearing them simply grants nothing, and the progress is the whole reward.");
            }
        }
        // From here on the keys are fixed strings with no realm in them, put once per call in the
        // order written.
        out.put("Expansion.Peak Route.The Route", "The one switch that turns the whole thing on.\n\nOff restores the base mod exactly: materials are the only way to a foundation or a golden core, and Peak is simply a long layer with nothing on the other side of it.");
        out.put("Expansion.Peak Route.Which Foundations It Opens", """
            Which tiers a cleared Peak will stand in for.

            These apply to the FOUNDATION and the GOLDEN CORE alike - the only two breakthroughs in the game that pick a tier from items. Heaven is off by default on purpose: handing out the best tier for time spent would make the materials pointless rather than optional, so the route tops out one step below it.

            Nascent Soul and above are not here because they have no materials to replace. Those breakthroughs are gated on an inner-world trial instead, and a trial is not a loot table.

            It only ever adds. A player who HAS the materials is eligible exactly as they are now, whether or not they went near Peak.""");
        // Breath and Jump Height are the Body page's two headings, in that order.
        out.put("Expansion.Body.Breath", """
            How long a cultivator holds their breath, realm by realm.

            Mortal's first layer holds it fifteen seconds, as anyone does. Every realm above holds it Per Realm times longer, its layers taking it there a step at a time, up to the longest set here. The bubbles over the hotbar show the share left, ten for a whole breath, and a breath at the surface fills it in the time a Mortal's fills.""");
        out.put("Expansion.Body.Jump Height", """
            How high a cultivator jumps, realm by realm.

            Mortal's first layer jumps a block and a quarter, as anyone does; its last layer jumps Mortal's Top. Each realm above Mortal adds Per Realm more, spread over its layers, and no one jumps past Highest. With Soft Landing on, the height your own jump adds is taken off a fall before it hurts, so jumping on the spot never costs health.""");
        // The setting names these texts mention, such as Leave It To The Config Extension or the H
        // key, are display text only; this method reads none of them.
        out.put("Expansion.Display.Health Bar", """
            What to draw instead of a wall of hearts.

            On from the first moment of a new world, because that is when it looks right - a bar reading 20/20 is no worse than ten hearts, and it never has to change shape later. Minecraft starts a new row of hearts every ten, and cultivation is exactly what takes a character to where those rows climb over the hotbar and the chat.

            With the Lotus Config Extension installed, its bar is the one drawn and this one stands down - Leave It To The Config Extension below hands the row back to this one.

            Purely visual, and purely yours: nothing here changes how much health anybody has, how it is worked out, or anything a server can see.""");
        out.put("Expansion.Display.Cultivation HUD", """
            The cultivation mod's own panel - your portrait, your realm and your two bars - shown for every character, and where it sits.

            The cultivation mod shows it only once a technique is equipped, so a new character used to start with no HUD at all. Here it is there from the first moment.

            Move it and resize it with the HUD editor: press H (or the key you gave it under Controls), drag the HUD to move it, drag a corner to make it bigger or smaller, and press Done. Reset, Reset All or a right-click on the HUD puts it back where the cultivation mod draws it, at its own size. The three figures below are what the editor writes.

            With the Config Extension installed the HUD has one place: while its own HUD Position is in use it places the HUD and these figures go back to 0, 0 and 100; moving or resetting the HUD in this editor takes it back.

            Purely visual, and purely yours: nothing here changes anything a server can see.""");
        // The Spiritual Water headings come out in the order they are put here, The Ladder first
        // and Flight last.
        out.put("Expansion.Spiritual Water.The Ladder", """
            What it costs to climb a tier, and how a pool grows.

            Stones climb the ladder - loose, or pressed nine to a block that counts for ten; Spirit Obsidian grows the pool. Neither does the other's job, and both are a number here.""");
        out.put("Expansion.Spiritual Water.Left In The Water", """
            What becomes of the things the water is working on.

            A stone climbing its levels, a piece or a stack steeping, shards becoming essence, a catalyst the pond is eating: none of them is cleared away while the water works on it, and each has the game's own five minutes once it stops.""");
        out.put("Expansion.Spiritual Water.Levitating Spirit Grass", """
            The grass above every grade.

            Crafted from a supreme spirit stone and spiritual grass of every grade, woken in Immortal water: it draws qi as a pond does, floats where it is set, and hardly anything breaks it.""");
        out.put("Expansion.Spiritual Water.What It Gives", """
            What standing in it, or near it, is worth.

            Qi per tier, reach per tier, and the ceiling on the effect levels. An Immortal blessed land is built to land exactly on level ten.""");
        out.put("Expansion.Spiritual Water.What It Does To The World", """
            The things the water does besides feeding a cultivator.

            It keeps hostile mobs out, it softens a tribulation, and the top tier glows and warms. Each can be turned down or off.""");
        out.put("Expansion.Spiritual Water.The Land And Its Life", """
            What the blessed land does to who stands on it, and what grows there.

            It rejects the evil, heals the animals and the cultivators who are not evil, and ages the cultivation mod's fruit by years a tick.""");
        out.put("Expansion.Spiritual Water.Seeds And Food", """
            What the water makes of seeds and food left in it.

            Wheat seeds come out as the cultivation mod's Spirit Herb Seeds, and bread, apples and steak as steeped food that gives qi when eaten.""");
        out.put("Expansion.Spiritual Water.How It Flows", """
            How far a fresh block of each grade runs sideways, and whether it settles into a source where it stops.

            Every grade falls into a hole beneath it for free; only the sideways reach is set here, Inferior's first and each grade above it shorter by a step.""");
        out.put("Expansion.Spiritual Water.The Dome", """
            How plainly you see the membrane drawn over a pond's reach.

            It is only a picture of where the reach ends: turning it down hides the edge and changes nothing the water does.""");
        // Single-paragraph headings are written as one-line text blocks or plain strings; either
        // way the value has no trailing newline.
        out.put("Expansion.Spiritual Water.Cultivators And The Water", """
            What the wild cultivators make of a pond: whether they come and sit by it to cultivate, whether they covet a bucket of it in your hand - or more, in a greedier world - how likely a blow of theirs is to knock it out of your hand, and whether the water drops when you die.""");
        out.put("Expansion.Spiritual Water.Steeped Building Blocks", """
            Every block of the game's Building Blocks tab steeps in the water, a whole stack at a time, and nine cleansings in Immortal water seal an Immortal stack so nothing breaks it. Two switches read as the game starts: the whole set, and its shapes.""");
        out.put("Expansion.Spiritual Water.Flight", """
            Flying on what the water made.

            Every steeped weapon and tool is a sword Sword Flight will carry you on, faster for its grade - Inferior and Low as a hoverboard that keeps to the ground - and a spiritual vessel flies on its own, for a Mortal too, with no technique and no qi.""");
        // Demonic Liquid headings follow all the Spiritual Water ones, so that page comes after it
        // in the map's order.
        out.put("Expansion.Demonic Liquid.Demonic Land", """
            The grass the liquid turns around it, and the righteous it rejects.

            Each side takes the other's grass where it is of a lower grade; ground of the same grade is left alone.""");
        out.put("Expansion.Demonic Liquid.Demonic Gear", """
            Who may wield what the liquid steeps.

            Demonic gear is safe only on the evil path: anyone else is withered by it and pulled toward evil until they cross over.""");
        out.put("Expansion.Demonic Liquid.What It Eats", """
            Whether it eats, how fast, and whether it spares what holds things.

            A source block now and then takes one block beside it, which becomes more of the liquid. Condensed Spirit Obsidian and richer spiritual water are the walls; nothing else is.""");
        out.put("Expansion.Demonic Liquid.What It Does", """
            What a second in it costs a cultivator, and what it makes of a creature.

            Demonic armour keeps its harm off, a quarter a piece; the morality it takes goes whatever is worn.""");
        // Plain string, since the text is one short sentence.
        out.put("Expansion.Demonic Liquid.Where It Springs", "Where it is found without anybody pouring it: walled springs in the Nether and the outer End.");
        // Last heading put, so Auto Scaling ends the map's order.
        out.put("Expansion.Auto Scaling.Seed & Rates", """
            One number in, every layer of every realm out.

            Give it what Qi Refining's first layer should cost and three growth rates, and it works out every requirement from there to Tribulation Transcendence Peak. Three rates because there are three sizes of step - an ordinary layer, a sub-stage crossing, a whole realm - and each should be a bigger jump than the last.

            Anything you typed by hand still wins over this. Take the curve, fix the three places you disagree with, leave the rest.""");
        // Returns the map built by this call; nothing else keeps a reference to it.
        return out;
    }

    // The description shown at the head of one realm's page.
    private static String realmPageDescription(String realm) {
        // Takes the realm name, splicing it in twice, and asks peakOn of its config key, so the
        // text speaks of four sub-stages and a Peak, or of three, as groupDescriptions lays the
        // page out.
        boolean peak = peakOn(REALMS.get(realm));
        return realm + " - its total, its " + (peak ? "four" : "three") + " sub-stages, and every layer in them.\n\n"
                + "Three tiers, widest first. The realm total is what " + realm
                + " costs from end to end. Below it, Early, Middle and Late hold three layers each"
                + (peak ? " and Peak holds its four steps, which is thirteen breakthroughs for this realm - the count the cultivation mod itself gives Qi Refining.\n\n"
                : ", which is nine breakthroughs for this realm.\n\n")
                + "ONE SWITCH GOVERNS THE PAGE. While useGameNumbers is on, every figure here is ignored and the base mod's own numbers are used - the layers still exist, they just divide the base mod's total. Turn it off and these numbers take over.\n\n"
                + "THEY STAY IN AGREEMENT. Change the total and everything under it is rewritten to divide it, right here on screen. Change a layer and the sub-stage above it becomes the sum of its layers, and the realm total follows. Whichever box you touched last wins. The Sync button under the total forces the division down again whenever you want it.\n\n"
                + "Nothing from any other realm appears on this page, and nothing from this page appears on theirs.";
    }

    /**
     * Hands one fresh LinkedHashMap to each helper in turn. Because the map keeps insertion order,
     * whatever a helper adds comes after what the earlier calls added, from globals first to
     * autoScaling last. A key written again by a later helper would replace the earlier Entry but
     * keep the earlier position.
     */
    public static LinkedHashMap<String, Entry> settings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // globals runs first, so its entries come before any realm's in the returned map.
        globals(out);
        // realms runs before rewards, the same order as in groupDescriptions, where the realm
        // pages precede Layer Rewards.
        realms(out);
        rewards(out);
        peakRoute(out);
        display(out);
        cultivationHud(out);
        jump(out);
        breath(out);
        beads(out);
        rebirth(out);
        spiritualWater(out);
        demonicLiquid(out);
        // autoScaling runs last, as its heading is put last in groupDescriptions.
        autoScaling(out);
        // The map is not stored anywhere, so the caller owns it.
        return out;
    }

    /*
     * Builds the help text for every config-screen row as Entry objects keyed by the row's config
     * path, written into a LinkedHashMap the caller supplies so iteration follows insertion order.
     * globals adds the fixed mode and curve rows. realms walks REALMS and STAGES to generate a total
     * row for each realm, then a total and per-layer rows for each sub-stage, adding Peak rows only
     * where peakOn reports one. Preset and reward sentences are computed from CurvePreset and
     * PresetRewards.Rules when the text is built, not typed in, so they follow those figures.
     * curveNote is package-visible and builds the closing paragraph a reward-shaped row uses to list
     * what each curve would write. STAGES has to be filled before realms runs.
     */
    /**
     * The plain-language text behind every row of the config screen.
     *
     * <p>Each line answers three questions: what the number is, what raising it makes the
     * game, and what lowering it does.
     */

    /**
     * Writes the fixed rows that sit above the per-realm pages, each under a "values." key.
     * Putting an existing key again in a LinkedHashMap replaces the text but keeps the row's first
     * position.
     */
    private static void globals(LinkedHashMap<String, Entry> out) {
        // One group for all of these rows, so a search hit on any one of them brings back the
        // whole set.
        final String g = "How Values Work";
        // The tab all of these live on, handed to every row so a search can say where it is.
        final String page = "Mortal";

        // Calls pays once per preset. Each call adds a leading space and the rewards sentence for
        // that preset's reward factor, so the sentence joins the hand-written line it follows. The
        // gentlest-first order in this text is typed by hand and is not read from
        // CurvePreset.ordered().
        out.put("values.curvePreset", new Entry("Curve Preset",
                "A whole difficulty curve, picked from a list instead of typed into two hundred boxes.\n\n"
                        + "Pick one and every layer of every realm is filled in from a single coherent curve. "
                        + "It is a STARTING POINT, not a mode - hand-edit anything afterwards and your edit "
                        + "stands. The name clears itself once applied, so picking the same one again "
                        + "re-applies it over whatever you have changed since.\n\n"
                        + "THEY ARE NOWHERE NEAR EACH OTHER. A preset list whose entries differ by a "
                        + "third is a list of one preset, because nobody can feel the difference. Of the "
                        + "eight built from rates, each is at least three times the one below it at "
                        + "Qi Refining and nearly nine times across the whole climb - and from "
                        + "Gentle to Marathon Plus the spread is about four hundred million fold. "
                        + "Listed gentlest first, by the whole climb:\n\n"

                        + "GENTLE - the realms as flavour around another mod's progression. The whole "
                        + "ladder in an evening." + pays(CurvePreset.GENTLE) + "\n"
                        + "GENTLE PLUS - the same shape, a long weekend." + pays(CurvePreset.GENTLE_PLUS) + "\n"
                        + "STANDARD - the intended pace, and the one to start from. A realm is a "
                        + "project; a layer is an evening's progress." + pays(CurvePreset.STANDARD) + "\n"
                        + "STANDARD PLUS - Standard with nine times the weight. The most asked-for "
                        + "setting there is." + pays(CurvePreset.STANDARD_PLUS) + "\n"
                        + "BRUTAL - cultivation as the whole game. The later realms are weeks, and the "
                        + "Peak route stops being optional." + pays(CurvePreset.BRUTAL) + "\n"
                        + "BRUTAL PLUS - for a server that expects to run for months."
                        + pays(CurvePreset.BRUTAL_PLUS) + "\n"
                        + "NINE HEAVENS - what a fresh install's costs already are, and the one curve "
                        + "set by its totals: 9,999 for Mortal and ten times that per realm. Across the "
                        + "whole climb it costs more than Brutal Plus and less than Marathon, so it "
                        + "sits between them." + pays(CurvePreset.NINE_HEAVENS) + "\n"
                        + "MARATHON - the upper realms become a group project. Reaching one is an event "
                        + "on the server." + pays(CurvePreset.MARATHON) + "\n"
                        + "MARATHON PLUS - the ceiling, as far as the numbers go."
                        + pays(CurvePreset.MARATHON_PLUS) + "\n\n"

                        + "A CURVE SETS WHAT A BREAKTHROUGH PAYS, not only what it costs. Applying one "
                        + "writes every layer reward - Zhenyuan, attributes and years, Mortal's "
                        + "included - from the shipped figures times its reward factor. Below Brutal "
                        + "the rewards are cut, more the gentler the curve; from Brutal up they grow, "
                        + "and Brutal pays the shipped figures exactly. A figure of ten or more ends "
                        + "in a zero, and nothing above zero is cut to nothing. It is always worked "
                        + "from the shipped figures, never from what is in the file, so trying curves "
                        + "one after another never compounds.\n\n"
                        + "A WORLD THAT ALREADY APPLIED A CURVE keeps the rewards it has - nothing "
                        + "changes until a curve is applied again. A fresh install pays the shipped "
                        + "figures, Brutal's, beside the Nine Heavens costs.\n\n"
                        + "The same nine are in the Presets window too, next to Hide All and Show All, "
                        + "under Difficulty, with an Apply on each.\n\n"
                        + "Applying one OVERWRITES every value in this tab, and turns Use Game Numbers "
                        + "off - picking a curve is asking for that curve to be the one in force.",
                "Further down the list - a longer, heavier game.",
                "Further up the list - a shorter one. \"None\" changes nothing.",
                page, g,
                "preset", "curve", "difficulty", "gentle", "standard", "brutal", "marathon", "quick", "setup", "template", "apply"));

        // Both of the last two text arguments describe a state (ON, then OFF), because this is a
        // switch. The nine-versus-thirteen figures are written as words here, not computed from
        // the layer counts used elsewhere.
        out.put("values.mortalPeak", new Entry("Mortal Peak",
                "WHETHER MORTAL HAS A PEAK. Off, which is how this ships.\n\n"
                        + "OFF - Mortal is NINE layers: Early, Middle and Late with three apiece, and "
                        + "the top of Late is the top of Mortal. Clear the ninth and you are a "
                        + "cultivator.\n\n"
                        + "ON - Mortal is THIRTEEN, with a Peak of four steps on the end like every "
                        + "realm above it, and the thirteenth is the rung that leaves.\n\n"
                        + "WHY IT SHIPS OFF. A Peak earns its place by what it WAIVES - sitting in one "
                        + "is how a cultivator buys time to go and find the materials the next "
                        + "breakthrough asks for. A mortal has no foundation to lay and no core to "
                        + "form, so a Mortal Peak waives nothing and is four more rungs paying "
                        + "nothing.\n\n"
                        + "WHY IT IS A SWITCH. That reason is a fact about the base mod rather than "
                        + "about cultivation. If a later version of Teldavo Cultivation World gives "
                        + "a Mortal Peak something to be worth - a stronger foundation carried into "
                        + "everything after it - turning this on is the whole of the change.\n\n"
                        + "WHAT MOVES WITH IT. Two sub-stage crossings become three, and the rung that "
                        + "leaves Mortal moves from the ninth to the thirteenth. Mortal's total is "
                        + "divided over thirteen rungs instead of nine, so each of the first nine is "
                        + "cheaper - and the four on the end are a Peak like any other: with the "
                        + "Peak floor on they cost at least the whole Late stage times the "
                        + "multiplier together, which makes the climb out of Mortal longer.\n\n"
                        + "TAKES EFFECT ON RESTART. The Peak's rungs are boxes in the config file and "
                        + "the boxes are built once, when the game starts.",
                "ON - thirteen rungs, with a Peak of four steps on the end.",
                "OFF - nine rungs, and the top of Late is the top of Mortal.",
                page, g,
                "mortal", "peak", "layers", "nine", "thirteen", "rungs", "shape",
                "ladder", "substage", "crossing"));

        // The Nine Heavens rewards sentence is built from the reward rules and placed straight
        // after a colon, followed by a literal leading space before the next sentence. The totals
        // quoted here are literal text and are not read from the preset.
        out.put("values.nineHeavensPreset", new Entry("Nine Heavens Preset",
                "THE LONG ROAD, and what this mod ships with.\n\n"
                        + "ON (the default) prices cultivation in nines, and it is long: 9,999 for the "
                        + "whole of Mortal, 99,999 for Qi Refining, and ten times again for every realm "
                        + "after it, up to 9,999,999,999,999 at Tribulation Transcendence. A hundred "
                        + "and twenty-six breakthroughs, each realm ten times the weight of the one "
                        + "below. This is a long game on purpose - it is the climb the layers exist "
                        + "for.\n\n"
                        + "OFF hands difficulty back to the ORIGINAL MOD. Its own numbers, scaled by "
                        + "your physique exactly as they always were, still split into thirteen "
                        + "layers, nine for Mortal - those layers just divide the original total "
                        + "rather than this curve.\n\n"
                        + "THIS AND \"Use The Game's Own Numbers\" ARE ONE CHOICE WITH TWO NAMES, and "
                        + "they are always opposites. Turn this off and the original mod's numbers "
                        + "come back; turn that one off and this comes back. Set both the same way by "
                        + "hand and the file is corrected within a quarter of a second, with Nine "
                        + "Heavens winning a tie.\n\n"
                        + "TURNING THIS ON APPLIES THE NINE HEAVENS CURVE, rewards included:"
                        + pays(CurvePreset.NINE_HEAVENS)
                        + " A fresh install starts on the shipped figures, x1.00, so turning this on "
                        + "from off doubles what a layer pays.\n\n"
                        + "TURNING THIS ON REWRITES EVERY VALUE ON EVERY REALM PAGE. That is what a "
                        + "preset switch is for. Turning it OFF writes nothing - your numbers stay "
                        + "exactly where they are and simply stop being read, so switching back and "
                        + "forth to compare costs you nothing.",
                "ON - the long climb, priced in nines.",
                "OFF - the original mod decides what every realm costs.",
                page, g, "preset", "nine", "heavens", "curve", "difficulty", "long", "extended", "grind", "vanilla", "original", "default"));

        // This text calls itself the opposite of the Nine Heavens row. If either row's wording
        // changes, the other has to be edited to match.
        out.put("values.useGameNumbers", new Entry("Use The Game's Own Numbers",
                "Where every realm's requirements come from.\n\n"
                        + "ON means TELDAVO CULTIVATION WORLD'S OWN numbers, scaled by your physique "
                        + "exactly as they always were. The realms are still split into layers - those "
                        + "layers just divide the base mod's own total rather than one of yours. Every "
                        + "number on every realm page is ignored and kept up to date for reference.\n\n"
                        + "OFF means the numbers on the realm pages take over. Set a realm's total, "
                        + "press its Sync button, and the sub-stages and layers under it are divided "
                        + "out and written down where you can read them - and out of the box those "
                        + "are the Nine Heavens figures, which is how this mod ships.\n\n"
                        + "This is the same choice as \"Nine Heavens Preset\" above, said the other "
                        + "way round: the two are always opposites.\n\n"
                        + "One switch for every realm, for the same reason the layers switch is: a "
                        + "world where Golden Core uses your numbers and Nascent Soul uses the base "
                        + "mod's is not a world anybody sets out to build.",
                "ON - the original mod decides what every realm costs.",
                "OFF - the numbers on the realm pages decide.",
                page, g, "default", "vanilla", "base", "own", "custom", "numbers", "game", "requirements"));

        // The counts 13, 9 and 126 are literal text (eight realms of 13 plus Mortal's 9 is 113
        // plus 9 more realms' worth in the full ladder the text describes). Any change to how many
        // layers a realm has needs this string edited by hand.
        out.put("values.enableLayers", new Entry("Split Realms Into Layers",
                "Turns the whole mod on. ON gives every realm 13 layers - three to each of "
                        + "Early, Middle and Late, and the Peak's four steps - and Mortal 9: 126 "
                        + "breakthroughs from a dirt hut to the heavens. OFF restores the base "
                        + "mod's Early / Middle / Late / Peak exactly, as if this mod were not "
                        + "installed, and every number on every page here stops applying.\n\n"
                        + "One switch for all realms on purpose: layers on some and not others "
                        + "is not a world anybody sets out to build, it is what you get by "
                        + "forgetting a checkbox.",
                "ON - 126 breakthroughs instead of about thirty.",
                "OFF - the base mod's progression, untouched.",
                page, g, "layers", "enable", "off", "vanilla", "disable"));

        // The worked example is plain arithmetic: 15,000 / 4 = 3,750 per sub-stage, and 3,750 / 3
        // = 1,250 per layer.
        out.put("values.splitEvenly", new Entry("Split Evenly",
                "How a total is divided among the tiers under it.\n\n"
                        + "OFF (the default) keeps the shape of the curve - the parts come out in the "
                        + "same proportions the game already uses, so later layers cost more than "
                        + "earlier ones. 15,000 across four sub-stages comes out uneven and still adds "
                        + "to 15,000.\n\n"
                        + "ON divides into equal parts: 15,000 across four sub-stages is 3,750 each, "
                        + "and across three layers is 1,250 each. Easy to predict, at the cost of a "
                        + "flat climb - the last layer of a realm then costs exactly what its first "
                        + "one did.",
                "ON - equal parts, flat progression, easy to predict.",
                "OFF - the curve's own proportions, later layers dearer.",
                page, g, "divide", "split", "even", "equal", "proportion"));

        // The example describes ON lifting a dip to the previous layer's value: 5,000 then 300
        // becomes 5,000 then 5,000.
        out.put("values.stopLayersGettingCheaper", new Entry("Stop Layers Getting Cheaper",
                "Never let a layer cost less than the layer before it.\n\n"
                        + "Say you set layer 1 to 5,000 and layer 2 to 300. OFF (the default): "
                        + "layer 2 costs 300, exactly as typed, and a player clears it almost at "
                        + "once. ON: layer 2 is lifted to 5,000, because 300 would have been a "
                        + "step DOWN, and every later layer is held at least that high too.\n\n"
                        + "It works across the whole realm, not just inside one sub-stage - the "
                        + "first layer of Middle is held above the last layer of Early.\n\n"
                        + "ON for a tidy curve without checking every rung. OFF when you are "
                        + "placing numbers deliberately and want them left alone, dips included.",
                "ON - the ladder only ever climbs; dips are lifted away.",
                "OFF - your numbers stay exactly where you put them.",
                page, g, "ascending", "order", "rising", "curve", "dip", "monotonic"));

        // The ON/OFF pair describes the floor switch. The multiplier it refers to is the next row,
        // so these two rows are meant to be read together.
        out.put("values.enforcePeakFloor", new Entry("Hold Peak Above The Late Stage",
                "Peak is the road that skips a breakthrough's materials, so it has to cost more "
                        + "than simply clearing the ninth layer and gathering them. ON holds the "
                        + "Peak's four steps, together, at a multiple of the whole Late stage (set "
                        + "just below), shared over the four so they still rise and written "
                        + "straight into the numbers so what you read is what you are charged.\n\n"
                        + "OFF makes the Peak four more layers, free to come out cheaper than the "
                        + "ninth - which would make the resource-free road the easy road as well.",
                "ON - Peak is a real commitment, and the Peak Route means something.",
                "OFF - the Peak's four steps are ordinary layers with no floor under them.",
                page, g, "peak", "floor", "minimum", "route", "materials"));

        // The default of ten and the "layers 7, 8 and 9" wording are literal text. The row's own
        // wording says it matters only while the previous row is on.
        out.put("values.peakFloorMultiplier", new Entry("Peak Floor Multiplier",
                "How many times the whole Late stage - layers 7, 8 and 9 added up - the "
                        + "Peak's four steps must cost together, at least.\n\n"
                        + "Ten by default: climbing the Peak is the Late stage over again ten "
                        + "times, which is the trade for never gathering the breakthrough "
                        + "materials. It is a floor, not a setting - a Peak that already costs "
                        + "more keeps its own number, and the floor is shared over the four "
                        + "steps in their own proportions.\n\n"
                        + "Only consulted while the switch above is on.",
                "Higher - the resource-free road becomes a serious commitment.",
                "Lower - toward 1.0, the four steps are barely dearer than the Late stage.",
                page, g, "peak", "multiplier", "ten", "floor", "route", "late"));
    }

    /**
     * For each realm in REALMS order, adds the realm total row, then each sub-stage's total
     * followed straight away by its layer rows. A realm's rows therefore stay together in the map.
     */
    private static void realms(LinkedHashMap<String, Entry> out) {
        for (Map.Entry<String, String> r : REALMS.entrySet()) {
            String display = r.getKey();
            String slug = r.getValue();
            // Every row key for this realm starts here. The keys come out as values.<slug>.total,
            // values.<slug>.<stage>.total and values.<slug>.<stage>.layer<i>.
            String path = "values." + slug;
            // Worked out once per realm. It decides whether Peak rows exist and whether the text
            // speaks of nine or thirteen breakthroughs.
            boolean peak = peakOn(slug);

            // The tab is the realm's display name and the group is "Whole Realm". The body picks
            // its sub-stage and layer counts, and adds the Peak-floor paragraph, from peak.
            out.put(path + ".total", new Entry("Whole Realm Total",
                    "What " + display + " costs in total, start to finish.\n\n"
                            + "Change it and " + (peak ? "the four sub-stages and all 13 layers"
                            : "the three sub-stages and all nine layers") + " are rewritten to divide "
                            + "it, "
                            + "here on screen. Change one of THEM and this becomes their sum. The page "
                            + "always adds up." + (peak
                            ? "\n\nOne thing sits above the division: Peak's four steps together are held "
                            + "at a multiple of the whole Late stage, so climbing all the way THROUGH "
                            + "Peak can cost more than this number. The ordinary road - up to the ninth "
                            + "layer, then break through with materials - costs exactly its share of it."
                            : ""),
                    "Higher - " + display + " becomes a long stretch of the game.",
                    "Lower - " + display + " is passed through quickly.",
                    display, "Whole Realm", slug, "total", "realm", "whole", "cost"));

            // Sub-stage rows follow STAGES insertion order, so Peak comes wherever that map places
            // it.
            for (Map.Entry<String, String> s : STAGES.entrySet()) {
                String sName = s.getKey();
                String key = s.getValue();
                // A realm without a Peak gets no Peak rows.
                boolean isPeak = "peak".equals(key);
                // The Peak stage is matched by its key "peak" and skipped on a realm without one.
                // No Peak total or step rows are written for it.
                if (isPeak && !peak) continue;
                // A Peak has four steps and each other stage three, so a realm with a Peak has 3 ×
                // 3 + 4 = 13 layers and one without has 9.
                int layers = isPeak ? 4 : 3;
                // The group is the sub-stage's display name, so a stage's total and its layer rows
                // are found together by a search. The lower-cased stage name is added as a
                // keyword.
                out.put(path + "." + key + ".total", new Entry(display + " " + sName + " Total",
                        "What " + display + " " + sName + " costs in total"
                                + (isPeak ? ", across its " + layers + " steps - layers 10 to 13 of the "
                                + "realm.\n\nThe steps divide it like any sub-stage's layers, each a "
                                + "little dearer than the one before, and add up to it exactly; type a "
                                + "step and this becomes their sum.\n\n"
                                + "Peak is also the road that skips a breakthrough's materials, so the four "
                                + "together are held at a multiple of the whole Late stage - see the Peak "
                                + "Route page for what climbing it buys."
                                : ", across its " + layers + " layers.")
                                + "\n\nIt takes its share of the realm total above unless you change "
                                + "it; change it and its layers divide this instead, and the realm "
                                + "total becomes the sum of all " + (peak ? "four" : "three") + " sub-stages.",
                        "Higher - " + sName + " becomes the wall of this realm.",
                        "Lower - " + sName + " goes by quickly.",
                        display, sName, slug, key, "substage", "total", sName.toLowerCase()));

                // Layer numbers start at 1 and include the last one, matching the "layer1"… key
                // suffixes and the "Layer i" titles.
                for (int i = 1; i <= layers; i++) {
                    // Global, not sub-stage-local: this tells you where the row sits on the whole
                    // ladder, which is the thing that changes what it means.
                    int global = globalIndex(key, i);
                    // The closing sentence is picked in order: the Peak's step at 13 or beyond
                    // first, then any other Peak step, then the ninth layer of a realm without a
                    // Peak, then the ninth with one, and otherwise a plain "next layer" line. The
                    // ninth-layer tests only work if global counts across the whole realm, not
                    // within the stage.
                    out.put(path + "." + key + ".layer" + i, new Entry(display + " " + sName + " Layer " + i,
                            "What layer " + i + " of " + display + " " + sName + " costs to clear"
                                    + " - the " + ordinal(global) + " of this realm's "
                                    + (peak ? "thirteen" : "nine") + " breakthroughs."
                                    + (isPeak && global >= 13 ? "\n\nThe last one, the Peak's fourth step. "
                                    + "Clearing it leaves " + display + " entirely, and because the Peak "
                                    + "is climbed it also opens the foundations listed on the Peak Route "
                                    + "page without their materials."
                                    : isPeak
                                    ? "\n\nStep " + i + " of the Peak's four. Clearing it moves you to the next "
                                    + "step and resets your progress; the Peak Route's tiers open as the four "
                                    + "together fill."
                                    // Without a Peak the ninth is the top; with one it is where the ordinary road ends.
                                    : !peak && global == 9
                                    ? "\n\nThe last one. Clearing it leaves " + display
                                    + ": nothing more is asked, and you are a cultivator."
                                    : global == 9
                                    ? "\n\nThe ninth. Clearing this is where the ordinary road ends: you can "
                                    + "break through to the next realm from here with the usual materials, or "
                                    + "carry on into Peak and skip them."
                                    : "\n\nClearing it moves you to the next layer and resets your progress.")
                                    + "\n\nEdit it and " + sName + "'s total above becomes the sum of "
                                    + "its layers, and the realm total follows.",
                            "Higher - this one breakthrough becomes a wall.",
                            "Lower - this breakthrough goes by quickly.",
                            display, sName, slug, key, "layer", "layer" + i, "breakthrough", sName.toLowerCase()));
                }
            }
        }
    }

    /**
     * How many of {@code key}'s 13 layer breakthroughs pay a reward: all but the three stage
     * crossings and the Peak's last step, and three fewer in Qi Refining.
     */
    private static int paying(String key) {
        // Thirteen layers, minus three stage crossings and minus the Peak's last step, gives 13 -
        // 3 - 1 = 9 paying layers.
        int crossings = 3;
        int ours = 13 - crossings - 1;
        // In Qi Refining the Peak's first three steps are also removed, so it pays 9 - 3 = 6.
        // Every other key pays 9.
        return "qiRefining".equals(key) ? ours - 3 : ours;
    }

    /**
     * Builds the sentence stating how many times a reward figure is granted. The wording only
     * covers the two results paying gives: 9 produces "Nine"/"nine" and anything else produces
     * "Six"/"six".
     */
    private static String paidTimes(String key) {
        int times = paying(key);
        return (times == 9 ? "Nine" : "Six") + " of the realm's 13 layer breakthroughs pay this "
                + "- every layer but the three stage crossings and the Peak's last step"
                + ("qiRefining".equals(key)
                ? ", and in Qi Refining the Peak's first three steps, which are the "
                + "cultivation mod's own qi layers"
                : ", the Peak's first three steps among them")
                + " - so a number " + "here is granted "
                + (times == 9 ? "nine" : "six") + " times on the way through.";
    }

    /** The gain a layer breakthrough in {@code key} counts for; unknown realms count as Qi Refining. */
    private static int gainOf(String key) {
        // Values rise by two per realm up the ladder, from 3 at Qi Refining to 19 at Tribulation
        // Transcendence. Any other key, Mortal included, falls to the default of 3.
        switch (key) {
            case "qiRefining": return 3;
            case "foundationBuilding": return 5;
            case "goldenCore": return 7;
            case "nascentSoul": return 9;
            case "soulFormation": return 11;
            case "voidRefining": return 13;
            case "bodyIntegration": return 15;
            case "mahayana": return 17;
            case "tribulationTranscendence": return 19;
            default: return 3;
        }
    }

    /**
     * The rewards-it-pays sentence a preset line gets, read off the reward rules for the
     * preset's reward factor.
     */
    private static String pays(CurvePreset preset) {
        // Adds a leading space so the sentence can be appended straight after the preset's own
        // text.
        return " " + PresetRewards.Rules.sentence(preset.rewardFactor);
    }

    /**
     * The sentence a difficulty-shaped figure's row ends with - what every curve would write to
     * it. {@code shipped} is what this mod asks at x1.00; the curves multiply it, and a curve
     * already in force writes nothing until it is picked again.
     */
    static String curveNote(double shipped, String unit) {
        // Starts with a blank line and a fixed heading, then adds either the zero case or one
        // figure per curve.
        StringBuilder b = new StringBuilder("\n\nTHE DIFFICULTY CURVES WRITE THIS. ");
        // Written as !(shipped > 0) so that NaN, zero and negative figures all take the "writes 0"
        // branch.
        if (!(shipped > 0)) {
            // Nothing to scale, so every curve writes zero.
            b.append("Every curve writes 0 here: a curve scales the shipped figure, and the shipped "
                    + "figure is none. A figure set by hand stands until a curve is picked, which puts "
                    + "it back to 0.");
            return b.toString();
        }
        // A whole-number figure prints without a decimal point: 40.0 shows as "40", while 2.5
        // stays "2.5".
        String figure = shipped == Math.rint(shipped)
                ? String.valueOf((long) shipped) : String.valueOf(shipped);
        b.append("Picking one sets it to the shipped ").append(figure).append(" ")
                .append(unit).append(" times the curve's reward factor:");
        // first controls the separator: a space before the first curve and a comma before each one
        // after it.
        boolean first = true;
        // Curves are listed in CurvePreset.ordered() order, so this paragraph follows that method
        // and not the order used in the preset row's text.
        for (CurvePreset p : CurvePreset.ordered()) {
            double f = p.rewardFactor;
            // What the curve would write, computed rather than restated.
            double now = shipped == Math.rint(shipped)
                    ? PresetRewards.Rules.scaled((int) shipped, f) : PresetRewards.Rules.scaledYears(shipped, f);
            // Each entry is the curve name, its factor text and the scaled figure. The figure is
            // cast to long, so any fraction scaledYears returns is dropped in the text.
            b.append(first ? " " : ", ").append(p.display).append(" ")
                    .append(PresetRewards.Rules.factorText(f)).append(" ").append((long) now);
            first = false;
        }
        // Closing sentence that applies to every curve, added once after the list.
        b.append(". A curve already in force changes nothing until it is picked again, and picking "
                + "one writes over a figure set by hand.");
        return b.toString();
    }

    /*
     * Builds the player-facing text for config settings. Each builder method writes Entry records into
     * a caller-supplied LinkedHashMap, keyed by the full config path, such as
     * "peakRoute.breakThroughAnytime". The map keeps insertion order, so the order of the put calls
     * and of the builder calls is the order the entries come back out; moving a put moves a setting.
     * The reward builder walks the static REALMS map and reads PresetRewards.Rules arrays to splice
     * shipped defaults into its text. The Peak Route, jump and breath builders use only literal
     * strings.
     */
    /**
     * Final, and every member shown is static, so it is used through its static builders rather than
     * being instantiated or subclassed.
     */

    /** Per-realm layer rewards. Mortal is skipped here: it has settings of its own. */
    private static void rewards(LinkedHashMap<String, Entry> out) {
        // This page title is passed as each Entry's subTab, with the realm display name as its
        // group. Every realm's three rewards therefore share one page and sit under a section
        // named after the realm.
        String page = "Layer Rewards";
        // Called before the loop, so Mortal's seven entries are inserted first and iterate ahead
        // of every other realm.
        mortalRewards(out, page);
        // Follows REALMS's insertion order, which fixes the order realms appear on this page. An
        // empty REALMS leaves only Mortal's entries.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            // name feeds titles, descriptions and the group. key feeds the config path and the
            // first keyword.
            String name = realm.getKey();
            String key = realm.getValue();
            // Mortal is matched by its section key, not its display name. Skipping it means the
            // three generic settings are never written for Mortal, whose settings come from
            // mortalRewards instead.
            if ("mortal".equals(key)) {
                continue;
            }
            // The key repeats the section key twice: section "x" gives
            // "x.layers.xLayerLifespanBonusYears". The default shown is picked from SHIPPED_YEARS
            // by the section's index. Math.max turns a negative result from indexOfSection into 0,
            // so the first element is read instead of throwing ArrayIndexOutOfBoundsException.
            out.put(key + ".layers." + key + "LayerLifespanBonusYears", new Entry(
                    name + " Layer Lifespan Bonus",
                    "Years of lifespan granted for each layer breakthrough inside " + name + ".\n\n"
                            + "It works the way the base mod's own rejuvenation does - it pushes your bone age back, so it buys time against the lifespan cap of the realm you are in rather than raising the cap itself.\n\n"
                            + paidTimes(key) + " "
                            + "Zero turns it off and the layers still work; they simply grant no time."
                            + curveNote(PresetRewards.Rules.SHIPPED_YEARS[Math.max(
                                    0, PresetRewards.Rules.indexOfSection(key))], "years"),
                    "Higher - cultivating buys you years, and dying of old age stops being the thing that ends runs.",
                    "Lower - toward zero, layers grant no lifespan at all and the realm's cap is the only clock.",
                    page, name, key, "lifespan", "years", "age", "bone", "reward"));
            // The total in the text is worked out as the Entry is built. Java evaluates
            // gainOf(key) * paying(key) before joining it to the string, so a gain of 5 over 9
            // paying layers shows their product, 45, not a 5 followed by a 9. Unlike the other two
            // rewards, the default passed to curveNote comes from gainOf rather than a
            // PresetRewards array.
            out.put(key + ".layers." + key + "LayerAttributeGain", new Entry(
                    name + " Attribute Gain Per Layer",
                    "Added to EVERY attribute for each layer breakthrough inside " + name + ".\n\n"
                            + "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea - and not points to spend. The stat itself moves.\n\n"
                            + "THIS IS THE GAP BETWEEN REALMS, and it is meant to be enormous. The figure climbs by two every realm - Qi Refining 3, Foundation 5, Golden Core 7, up to 19 at Tribulation Transcendence - so the " + paying(key) + " layers of this realm that pay it are worth "
                            + gainOf(key) * paying(key) + " to every single stat, before the cultivation mod's own crossings. "
                            + "A Mahayana cultivator is not a stronger Foundation cultivator; they are a different kind of thing, and that is what this setting buys.\n\n"
                            + "Mortal is not on this ladder - it pays one stat per layer and all five on a sub-stage crossing, in its own groups above.\n\n"
                            + "Zero turns it off for this realm; the layers still work and simply grant no attributes."
                            + curveNote(gainOf(key), "to every attribute"),
                    "Higher - the distance between realms becomes brutal, which is the point.",
                    "Lower - toward zero, a realm grants no raw power and only its Zhenyuan and lifespan.",
                    page, name, key, "attribute", "stat", "gain", "layer", "power",
                    "constitution", "physique", "agility", "spell power", "qi sea"));
            // Uses the same key pattern and the same clamped index as the lifespan entry, but
            // reads SHIPPED_ZHENYUAN. Both arrays are indexed by indexOfSection(key), so element n
            // of each is read for the same section.
            out.put(key + ".layers." + key + "LayerZhenyuanReward", new Entry(
                    name + " Layer Zhenyuan Reward",
                    "Unallocated Zhenyuan stat points granted for each layer breakthrough inside " + name + ".\n\n"
                            + "These go into the base mod's own stat-point pool, spendable on whatever you like - "
                            + "Constitution, Physique, Agility, Spell Power, Qi Sea - from its existing stat editor. "
                            + paidTimes(key)
                            + "\n\nZero turns it off; the layers still work and simply grant no points."
                            + curveNote(PresetRewards.Rules.SHIPPED_ZHENYUAN[Math.max(
                                    0, PresetRewards.Rules.indexOfSection(key))], "Zhenyuan"),
                    "Higher - every layer makes you measurably stronger, and the climb pays as you go.",
                    "Lower - toward zero, layers grant no points and progress is the only reward.",
                    page, name, key, "zhenyuan", "stat", "points", "reward", "attribute"));
        }
    }

    /** Mortal's reward settings, split into three groups: what a layer pays, the sub-stage crossings, and which stat. */
    private static void mortalRewards(LinkedHashMap<String, Entry> out, String page) {
        // These three strings are the group arguments, splitting Mortal's seven settings into
        // three sections on the shared Layer Rewards page. The "Mortal:" prefix marks all three as
        // one realm's.
        String pays = "Mortal: What A Layer Pays";
        String crossings = "Mortal: Sub-Stage Crossings";
        String which = "Mortal: Which Stat";

        // Mortal keys sit under their own "mortalRewards." prefix rather than the section +
        // ".layers." pattern the loop uses for the other realms.
        out.put("mortalRewards.enableMortalRewards", new Entry(
                "Mortal Layers Grant Rewards",
                "Whether clearing one of Mortal's 9 layers gives you anything.\n\n"
                        + "Mortal pays differently from every realm above it. Qi Refining and up hand out "
                        + "Zhenyuan - points you spend afterwards on whichever stat you like. Mortal has no qi to "
                        + "allocate yet, so it pays in the body instead: the attribute moves the moment the layer "
                        + "clears, with nothing to come back and spend.\n\n"
                        + "The base mod grants Mortal nothing, because its one Mortal breakthrough IS the realm "
                        + "change and that is where its own reward lands. So without this, splitting Mortal into "
                        + "9 layers would be 9 breakthroughs of nothing.\n\n"
                        + "EACH LAYER PAYS ONCE, EVER. A character demoted back to Mortal climbs it again and "
                        + "earns nothing again - otherwise dropping a realm on purpose would be the fastest way "
                        + "in the game to raise a stat.",
                "On - the opening hours of a save pay as they go.",
                "Off - Mortal's layers still exist and still cost what you set; clearing one simply moves you "
                        + "along. For a world where being mortal is a wait rather than a reward.",
                page, pays, "mortal", "reward", "stat", "attribute", "grant", "breakthrough"));

        // The prose's "default of 1" and the 1.0 passed to curveNote state the same default, so
        // editing one without the other makes the entry contradict itself. The quoted total is 9
        // layers times 1 point, giving 9 points before the crossings add their bonus.
        out.put("mortalRewards.statPointsPerLayer", new Entry(
                "Stat Points Per Mortal Layer",
                "How many single-attribute points clearing one Mortal layer grants.\n\n"
                        + "One point raises one attribute by one, immediately. Which attribute is decided by "
                        + "Focus Attribute and Focus Chance in this same sub-tab - rolled by default, or aimed "
                        + "wherever you tell it.\n\n"
                        + "Granted for EVERY Mortal layer cleared, the sub-stage crossings included, so a "
                        + "crossing pays this as well as its all-attribute bonus.\n\n"
                        + "At the default of 1, a whole Mortal climb is worth 9 points spread across the five "
                        + "stats, plus the crossings."
                        + curveNote(1.0, "point(s) a layer"),
                "Higher - Mortal becomes a real body-tempering realm and arriving at Qi Refining means "
                        + "arriving stronger.",
                "Lower - at zero only the sub-stage crossings pay and ordinary layers are pure progress.",
                page, pays, "mortal", "stat", "point", "attribute", "layer", "reward"));

        // The default is read from SHIPPED_ZHENYUAN at index 0 directly, with no indexOfSection
        // lookup. That is the same slot the realm loop falls back to when the index is negative.
        out.put("mortalRewards.unallocatedZhenyuanPerLayer", new Entry(
                "Zhenyuan Per Mortal Layer",
                "Spendable Zhenyuan granted per Mortal layer cleared.\n\n"
                        + "ZERO by default, and that is the point of the whole section: Mortal tempers the body, "
                        + "so it moves attributes directly instead of handing out points to allocate later. "
                        + "Allocating Zhenyuan is what a cultivator does, and a mortal is not one yet.\n\n"
                        + "Raise it for a world that would rather Mortal behaved like the realms above it. The "
                        + "points land in the base mod's own pool and are spent on its own stat screen, exactly "
                        + "as a Qi Refining breakthrough's would be - and they stack with the direct attribute "
                        + "grants rather than replacing them."
                        + curveNote(PresetRewards.Rules.SHIPPED_ZHENYUAN[0], "Zhenyuan"),
                "Higher - Mortal hands out points to spend, like every realm after it.",
                "Lower - at zero, Mortal's reward is entirely in the body and there is nothing to allocate.",
                page, pays, "mortal", "zhenyuan", "points", "spend", "allocate", "reward"));

        // With three layers per sub-stage out of nine, crossings come on clearing layers 3 and 6.
        // Clearing layer 9 leaves Mortal and is paid by the separate allAttributesLeavingMortal
        // entry instead. The default here is again the literal 1.0.
        out.put("mortalRewards.allAttributesPerSubStage", new Entry(
                "All Attributes Per Sub-Stage",
                "Added to EVERY attribute for crossing into the next Mortal sub-stage.\n\n"
                        + "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea - rather than "
                        + "the one an ordinary layer moves. This is the big moment in Mortal, and with the "
                        + "default of three layers per sub-stage it happens twice: clearing layer 3, and "
                        + "clearing layer 6.\n\n"
                        + "1 is a real but gentle step. 5 is what the base mod itself calls a major reward. "
                        + "Much larger numbers are deliberately allowed - a world that wants Mortal to be a "
                        + "serious body-tempering realm rather than a prologue can set 90 and mean it."
                        + curveNote(1.0, "to every attribute"),
                "Higher - crossing a Mortal sub-stage is a transformation, and the whole realm is worth "
                        + "climbing slowly.",
                "Lower - at zero the crossings are ordinary layers and only the per-layer point is paid.",
                page, crossings, "mortal", "all", "attributes", "substage", "major", "breakthrough", "reward"));

        // Placed in the same crossings group as the sub-stage entry, so the two all-attribute
        // settings appear together while staying separate keys. The keyword "qi refining" lets a
        // search for the next realm's name find this moment.
        out.put("mortalRewards.allAttributesLeavingMortal", new Entry(
                "All Attributes On Leaving Mortal",
                "Added to EVERY attribute for clearing the last Mortal layer and becoming a cultivator at "
                        + "all.\n\n"
                        + "Separate from the sub-stage setting on purpose. This one lands ON TOP of the base "
                        + "mod's own realm-breakthrough reward, which already fires at exactly this moment; the "
                        + "sub-stage crossings have nothing else attached to them. Tuning them together would "
                        + "mean a world could only have both generous or both mean.\n\n"
                        + "Set it to 0 to leave the biggest moment in Mortal entirely to the base mod."
                        + curveNote(1.0, "to every attribute"),
                "Higher - the first breakthrough of a save is the one you remember.",
                "Lower - at zero, becoming a cultivator pays exactly what the base mod says it pays and "
                        + "nothing more.",
                page, crossings, "mortal", "leaving", "realm", "breakthrough",
                "qi refining", "reward"));

        // Has no curveNote call, unlike the numeric entries, because its value is a named choice:
        // RANDOM or one of the five attribute names given in the text. Both hints name choices
        // rather than a direction.
        out.put("mortalRewards.focusAttribute", new Entry(
                "Focus Attribute",
                "Which attribute Mortal's per-layer points feed.\n\n"
                        + "RANDOM rolls one of the five each time, which spreads a Mortal climb across the "
                        + "board. It is the fairer default for somebody who has not played far enough to know "
                        + "what the stats do yet.\n\n"
                        + "Name one instead - CONSTITUTION, PHYSIQUE, AGILITY, SPELL_POWER or QI_SEA - to aim "
                        + "the whole climb at it. That is how you build a body-tempering mortal, or a "
                        + "spell-focused one, before you have cast anything.\n\n"
                        + "ON A SERVER THIS IS ONE VALUE FOR EVERYBODY. It is read from the config file rather "
                        + "than from each player, so a server that wants its players choosing for themselves "
                        + "should leave it on RANDOM.\n\n"
                        + "Affects only the per-layer points. Sub-stage crossings always raise all five.",
                "A named attribute - the whole Mortal climb pours into one stat.",
                "RANDOM - the climb spreads itself across all five.",
                page, which, "mortal", "focus", "attribute", "stat", "random",
                "constitution", "physique", "agility", "spell power", "qi sea", "designate"));

        // Shares the "Which Stat" group with Focus Attribute, since the text says it has no effect
        // while that setting is RANDOM. The text anchors the percentage at 100 (every point), 70
        // (most) and 0 (same as RANDOM).
        out.put("mortalRewards.focusChance", new Entry(
                "Focus Chance",
                "How strictly the nominated attribute is honoured, as a percentage.\n\n"
                        + "100 means every per-layer point goes to it - a pure, single-stat climb. 70 sends "
                        + "most of them there and scatters the rest, which is a path that still ends up "
                        + "rounded. 0 ignores the nomination entirely and is the same as leaving Focus "
                        + "Attribute on RANDOM, so the two settings can never contradict each other.\n\n"
                        + "Does nothing at all while Focus Attribute is RANDOM.",
                "Higher - toward 100, the focus is absolute and nothing else grows.",
                "Lower - toward 0, the focus fades out and the points scatter.",
                page, which, "mortal", "focus", "chance", "percent", "random", "mainly"));
    }

    /**
     * Every entry goes on the "Peak Route" page. The group is "The Route", "Perfection" or "Which
     * Foundations It Opens", and the order of the put calls, not the grouping, decides where each
     * sits in the map.
     */
    private static void peakRoute(LinkedHashMap<String, Entry> out) {
        String page = "Peak Route";
        // Master switch for the route. The per-dao switches inserted at the end of this method say
        // which foundations it opens.
        out.put("peakRoute.enablePeakFoundationRoute", new Entry(
                "Peak Stands In For The Materials",
                "Lets a cleared Peak layer open a foundation without the items its breakthrough normally "
                        + "asks for.\n\n"
                        + "OFF restores the base mod exactly: materials are the only way to a foundation, and "
                        + "Peak is simply a long layer with nothing on the other side of it.\n\n"
                        + "It only ever adds. A player who has the materials is eligible exactly as they are "
                        + "now, whether or not they went near Peak.",
                "ON - cultivation is a second road to a foundation.",
                "OFF - materials are the only road.",
                page, "The Route", "peak", "route", "foundation", "materials", "dao", "bypass"));

        // Each row: dao name, config key suffix, extra description text.
        String[][] daos = {
                {"Human", "opensHumanDao",
                        "The ordinary foundation. On by default - a road that opened the dearer foundations but not the plainest one would be a strange shape."},
                {"Blood", "opensBloodDao",
                        "On by default. Normally gated behind blood pills, which is exactly the kind of item a player can be unlucky with for a very long time."},
                {"Earth", "opensEarthDao",
                        "On by default. The deep foundation, normally a long gathering project - Peak is the other long project that reaches it."},
                {"Heaven", "opensHeavenDaoAtPerfection",
                        "On by default, and only ever at a finished Perfection - layer 13 with its bar full, "
                                + "the hardest step of the realm. Heaven is the best foundation there is, so it is "
                                + "the one tier the steps alone never open. Turn it off for a world where Heaven is "
                                + "meant to come from the materials alone."},
        };
        // The prose maps Peak layers 10 to 13 onto Human, Blood, Earth and Heaven, the same four
        // daos as the rows of the daos table. The list is literal text, so it does not change if a
        // row is added to or removed from that table.
        out.put("peakRoute.openTiersInSegments", new Entry(
                "Open Tiers Step By Step",
                "Open the tiers one Peak step at a time, rather than all at the end.\n\n"
                        + "The Peak is four steps - layers 10, 11, 12 and 13, the last of them Perfection - and "
                        + "each one is a horizon. With this on, "
                        + "each step opens the next tier, and a breakthrough taken from that step carries it:\n\n"
                        + "Layer 10 - Human\n"
                        + "Layer 11 - Blood\n"
                        + "Layer 12 - Earth\n"
                        + "A finished Perfection (layer 13, its bar full)"
                        + " - Heaven\n\n"
                        + "The base mod's own requirement list shows each tier as satisfied from the step that "
                        + "opens it, so a long climb reports its own progress instead of staying silent.\n\n"
                        + "THE STEPS ARE WORKED OUT, NOT SET. A tier added by a base mod update spreads over "
                        + "the same steps on its own.\n\n"
                        + "THIS DECIDES WHEN, NOT WHETHER. The switches below still decide which tiers the "
                        + "route opens at all.\n\n"
                        + "Off: nothing until Perfection is finished, then everything the switches allow. At a "
                        + "finished Perfection the two agree, so turning this on cannot take anything away.",
                "On - every Peak step opens a tier of its own.",
                "Off - nothing until Perfection is finished, then everything at once.",
                page, "The Route", "peak", "step", "steps", "layer", "perfection", "tier",
                "horizon", "unlock", "gradual"));

        // The ten-second window is written as literal text in both the description and the ON
        // hint. They are separate strings, so both would need editing together.
        out.put("peakRoute.leavingEarlyAsksTwice", new Entry(
                "Leaving Early Asks Twice",
                "Asks twice before a breakthrough leaves the realm from the Peak without a finished "
                        + "Perfection. On as it ships.\n\n"
                        + "The press that climbs a Peak step with a full bar leaves the realm with a bar not "
                        + "yet full - and a step just climbed has an empty bar, so one press too many could "
                        + "carry you out of the realm with the steps above and Perfection's gift given up. On, "
                        + "the first such press is answered in chat with where you stand and what leaving now "
                        + "gives up, and the same press again within ten"
                        + " seconds leaves all the same. A finished Perfection is never asked twice, and a "
                        + "step climbed with a full bar is not a leaving.",
                "ON - leaving the Peak early takes two presses within ten seconds.",
                "OFF - one press leaves, as before.",
                page, "The Route", "peak", "breakthrough", "leave", "early", "confirm", "twice",
                "perfection", "accident"));

        // Keywords include "fight" and "horizon" alongside the setting's own terms, so searching
        // for a situation the text describes also reaches this switch.
        out.put("peakRoute.breakThroughAnytime", new Entry(
                "Break Out From Any Peak Step",
                "Lets a character on any step of the Peak break out of the realm before the bar is full.\n\n"
                        + "On a step below Perfection a full bar climbs to the next step - free, as every layer "
                        + "is, with no materials and no tribulation (Tribulation Transcendence"
                        + " keeps the one it asks of every layer), since the realm is not being left - and a bar "
                        + "not yet full breaks out of the realm with what that step opens. On Perfection every "
                        + "breakthrough breaks out. A player in the middle of a fight who needs the next realm "
                        + "to survive it can take what they have earned.\n\n"
                        + "WHAT THE ATTEMPT GIVES IS UNCHANGED. The route opens its tiers by step and the "
                        + "materials open theirs; a character with neither is refused by the base mod exactly "
                        + "as before. Only the \"is the bar full\" question is answered differently, and only "
                        + "at Peak - every other layer still needs a full bar.\n\n"
                        + "Off: the Peak's steps are climbed with a full bar, and only Perfection's full bar "
                        + "breaks out.",
                "ON - from any Peak step, the breakthrough button works at any progress.",
                "OFF - every step needs its full bar, and only Perfection breaks out.",
                page, "The Route", "peak", "breakthrough", "anytime", "early", "full", "bar", "fight",
                "step", "horizon"));

        // The "Perfection" group collects this entry and the materials waiver. "layer 13" and
        // "100" are plain search terms, so typing either lands here.
        out.put("peakRoute.perfectionStatBonus", new Entry(
                "Perfection's Gift",
                "What a finished Perfection gives when it breaks into the next realm: this much to every one "
                        + "of the five stats - Constitution, Physique, Agility, Spell Power and Qi Sea - the "
                        + "stat itself, not points to spend.\n\n"
                        + "Perfection, layer 13, is the hardest step of "
                        + "every realm, and breaking out of it with its bar full is worth more than leaving "
                        + "early. Each realm's Perfection pays once, however often it is climbed again, and the "
                        + "breakthrough's own message says what it paid.\n\n"
                        + "0 turns the gift off.",
                "Higher - a finished Perfection is a bigger leap.",
                "Lower - toward 0, Perfection pays nothing extra.",
                page, "Perfection", "perfection", "peak", "stats", "attributes", "bonus", "gift",
                "layer 13", "100"));

        // The six breakthrough items are named in fixed text. The description does not follow any
        // change to what a breakthrough actually asks for.
        out.put("peakRoute.perfectionWaivesMaterials", new Entry(
                "Perfection Needs No Materials",
                "Lets a finished Perfection break into the next realm without the materials the breakthrough "
                        + "asks for - the Void Crystal, the Dharma Bone, the Dao Trace, the Tribulation Stone, "
                        + "the Nascent Breakthrough Pill and the Heart Inquiry Pill alike. Nothing is taken from "
                        + "your pack.\n\n"
                        + "The foundation's and the golden core's tiers are the route's own and open step by "
                        + "step on the way; this is the same gift for every realm above them.\n\n"
                        + "Off: a finished Perfection asks for the materials as any breakthrough does.",
                "ON - a finished Perfection breaks through with nothing in hand.",
                "OFF - the materials are asked for, as the base mod has it.",
                page, "Perfection", "perfection", "peak", "materials", "waive", "free",
                "breakthrough", "pill", "layer 13"));

        // Runs after all the fixed entries, so the four dao switches are inserted last even though
        // their table is declared earlier. Each row becomes key "peakRoute." + suffix, e.g.
        // "peakRoute.opensBloodDao", with the row's third string appended after a fixed opening
        // sentence.
        for (String[] dao : daos) {
            // The Heaven row's suffix ends in "AtPerfection", so its key is
            // "peakRoute.opensHeavenDaoAtPerfection". Its title, built from dao[0] alone, still
            // reads "Peak Opens Heaven Dao". The lowercased dao name, e.g. "blood", is the last
            // keyword.
            out.put("peakRoute." + dao[1], new Entry(
                    "Peak Opens " + dao[0] + " Dao",
                    "Whether the Peak opens the " + dao[0] + " foundation and golden core without their "
                            + "materials.\n\n" + dao[2],
                    "ON - " + dao[0] + " is reachable by cultivating alone.",
                    "OFF - " + dao[0] + " needs its materials, as the base mod has it.",
                    page, "Which Foundations It Opens", "peak", "route", "dao", "foundation",
                    dao[0].toLowerCase()));
        }
    }

    /**
     * Jump and breath both use the page "Body", so their entries share one page and are told apart
     * only by group.
     */
    private static void jump(LinkedHashMap<String, Entry> out) {
        String page = "Body";
        String group = "Jump Height";
        // The OFF hint's "a block and a quarter" is the same baseline the text gives for Mortal's
        // first layer. The switch and the height settings therefore describe one scale.
        out.put("jump.grows", new Entry(
                "Jump Height Grows",
                "Whether a cultivator jumps higher the further they have climbed.\n\n"
                        + "The jump is the game's own, pushed harder: Agility's share and Jump Boost still count, and nothing here ever makes a jump lower.",
                "ON - the climb shows in every jump.",
                "OFF - everyone jumps a block and a quarter, as before.",
                page, group, "jump", "height", "leap", "cultivation", "mortal"));

        // Reading the text with a top of 3 blocks over 9 layers: the first layer jumps 1.25, and
        // each of the 8 steps between adds (3 - 1.25) / 8, about 0.22 blocks. With Mortal Peak on,
        // the last layer is the Peak rather than the ninth.
        out.put("jump.mortalTop", new Entry(
                "Mortal's Top",
                "How many blocks a jump reaches at Mortal's last layer - the ninth, or the Peak with Mortal Peak on. "
                        + "Its first layer jumps a block and a quarter, and each layer between takes an even share of the way.",
                "Higher - a mortal at the top clears walls.", "Lower - Mortal stays close to the ground.",
                page, group, "jump", "mortal", "height", "blocks"));

        // Per the text, each realm adds this amount to the previous realm's top. At 1.0 with a
        // Mortal's Top of 3, Qi Refining climbs to 4 and Foundation Establishment to 5. At 0 every
        // realm stays at 3.
        out.put("jump.perRealm", new Entry(
                "Per Realm",
                "Blocks added for every realm above Mortal, spread over its layers: Qi Refining climbs from Mortal's "
                        + "Top to Mortal's Top plus this, Foundation Establishment from there by as much again.",
                "Higher - each realm leaps further.", "Lower - 0 holds every realm at Mortal's Top.",
                page, group, "jump", "realm", "height", "blocks"));

        // A single ceiling over the growth the two settings above describe. The text exempts no
        // realm from it.
        out.put("jump.highest", new Entry(
                "Highest",
                "The highest any cultivator jumps, in blocks, whatever their realm.",
                "Higher - the great realms leap over houses.", "Lower - a ceiling on every jump.",
                page, group, "jump", "cap", "highest", "height", "blocks"));

        // The text ties the allowance to Jump Boost's one block per level. Only the height the
        // cultivator's own jump adds is forgiven, so a fall from higher still deals damage for the
        // excess.
        out.put("jump.softLanding", new Entry(
                "Soft Landing",
                "Whether the height a cultivator's own jump adds is taken off a fall before it hurts, as Jump Boost "
                        + "takes a block off for each level - so jumping on the spot never costs health. "
                        + "A drop from higher still hurts for the rest of it.",
                "ON - your own jump never hurts you.",
                "OFF - land from a high jump and take the damage.",
                page, group, "fall", "damage", "landing", "jump"));
    }

    /**
     * Same page string as jump, but placed in the "Breath" group.
     */
    private static void breath(LinkedHashMap<String, Entry> out) {
        String page = "Body";
        String group = "Breath";
        // The OFF hint's fifteen seconds is the base that the per-realm multiplier scales from.
        out.put("breath.grows", new Entry(
                "Breath Grows",
                "Whether a cultivator holds their breath longer the further they have climbed. "
                        + "The air is the game's own: the bubbles show the share left, and only how much you hold changes.",
                "ON - the deep is a cultivator's to explore.",
                "OFF - everyone holds it fifteen seconds, as anyone does.",
                page, group, "breath", "air", "lung", "water", "drown", "underwater"));

        // The growth is geometric: the realm n steps above Mortal holds perRealm to the power n
        // times the base. At 2.0 with a fifteen-second base, Qi Refining holds 30 seconds,
        // Foundation Establishment 60 and Golden Core 120. At 1.0 every power is 1, so nobody
        // breathes longer.
        out.put("breath.perRealm", new Entry(
                "Per Realm",
                "How many times longer each realm holds its breath than the one below. At 2.0 Qi Refining holds "
                        + "it twice as long as a Mortal, Foundation Establishment four times, Golden Core "
                        + "eight; the layers of a realm take it there a step at a time.",
                "Higher - each realm breathes far deeper.", "Lower - 1.0 and nobody breathes longer.",
                page, group, "breath", "realm", "air", "lung"));

        // The text converts its two figures to minutes. 1,500 seconds is exactly 25 minutes, and
        // 1,638 divided by 60 is about 27.3, which the description gives as the upper bound.
        out.put("breath.mostSeconds", new Entry(
                "Longest Breath",
                "The longest anybody holds their breath, in seconds, whatever their realm. "
                        + "1,500 is twenty-five minutes; 1,638, about "
                        + "twenty-seven, is the most - the longest the game keeps in a save.",
                "Higher - the great realms barely need air.", "Lower - a ceiling on every breath.",
                page, group, "breath", "cap", "seconds", "air", "lung"));
    }

    /*
     * Builds the descriptive text for the mod's settings, one entry per setting key. Each private
     * helper takes a shared LinkedHashMap and puts its group's entries into it, keyed by the setting's
     * dotted path such as "cultivationBeads.enabled". Because the map keeps insertion order, the order
     * of the put calls, and the order in which the helpers are run, fixes the order in which entries
     * come back when the map is iterated. Each Entry carries a name, a long description, the effect of
     * raising or lowering the value, and the page, group and keywords that place and find it.
     */

    /**
     * Adds the four bead settings, all placed under page "Body", group "Cultivation Beads". They
     * are added in the order enabled, firstRealm, sharePercent, perMinute.
     */
    private static void beads(LinkedHashMap<String, Entry> out) {
        // Shared by every put below, so moving the whole group to another page or group means
        // changing only these two strings.
        String page = "Body", group = "Cultivation Beads";

        // A second put with the same key would replace this entry's text. In a LinkedHashMap the
        // entry would keep the position of its first insertion.
        out.put("cultivationBeads.enabled", new Entry("Beads Condense",
                "Whether cultivation that spills past a full bar condenses into Cultivation Beads. With the bar full, the qi you draw in - from the air, spiritual water, herbs or food - has nowhere to go; once a bead's worth has spilt, it condenses into a bead of your realm, to swallow after your breakthrough or give to a friend of that realm or below.",
                "ON - what spills is kept, a bead at a time.",
                "OFF - what spills past a full bar is lost, as it is without this mod. Beads already made can still be swallowed.",
                page, group, "bead", "cultivation", "spill", "overflow", "full bar", "condense"));

        // Numeric entry, so larger and smaller describe raising and lowering the value. The
        // description maps each number to a realm, starting from Mortal at 0.
        out.put("cultivationBeads.firstRealm", new Entry("First Realm",
                "The first realm whose spill condenses into beads, counted from Mortal at 0: 1 Qi Refining, 2 Foundation Building, 3 Golden Core, 4 Nascent Soul, 5 Soul Formation, 6 Void Refining, 7 Body Integration, 8 Mahayana, 9 Tribulation Transcendence. Qi Refining as it ships: a Mortal's bar is small and full again in moments, so a Mortal's bead is worth little to anyone. The Immortal realms never spill - their full bars are banked on the ladder.",
                "Higher - beads only for the great cultivators.", "Lower - at 0 even Mortals condense beads.",
                page, group, "bead", "realm", "mortal", "qi refining", "first"));

        // The description gives the floor as a hundred cultivation. At the shipped tenth of a bar,
        // a bar of 5000 would give beads of 500, while a bar of 300 would give 30, which the floor
        // raises to 100.
        out.put("cultivationBeads.sharePercent", new Entry("Bead Holds",
                "How much one bead holds, as a share of the full bar it spilt from, in a hundred - a tenth of a bar as it ships. A bead never holds less than a hundred cultivation, a tenth of the cultivation mod's own Mortal bar, whatever this says: the bars of Mortal's first layers are a few points, and a tenth of one was a bead for every point spilt.",
                "Higher - fewer beads, each worth more; at 100 a bead is a whole bar.", "Lower - more beads, each worth less; 10 is the least.",
                page, group, "bead", "holds", "share", "size", "worth"));

        // Smaller text names 10 as the least value, matching the wording of the sharePercent entry
        // above.
        out.put("cultivationBeads.perMinute", new Entry("Beads A Minute",
                "The most beads that condense for one cultivator in a minute - ten as it ships. Whatever spills past them that minute is lost, as it would have been without beads, so no pond, herb or meal can bury anyone in them.",
                "Higher - a long sit by a rich pond keeps more of what spills.", "Lower - 10 is the least.",
                page, group, "bead", "minute", "rate", "limit", "cap", "flood"));
    }

    /**
     * A single entry under page "Body", group "Rebirth". Its description is joined from several
     * string pieces, with "\n\n" placed after the first sentence only.
     */
    private static void rebirth(LinkedHashMap<String, Entry> out) {
        String page = "Body", group = "Rebirth";

        // Later pieces have no separators, so each one ends in a space to keep words from running
        // together.
        out.put("rebirth.landingPlatform", new Entry("Landing For The Reborn",
                "Whether a rebirth into a world with no ground under its spawn lays somewhere to stand. On as it ships.\n\n"
                        + "Meng Po carries a reborn soul to its world's spawn and sets it down on the first safe ground near it. "
                        + "A void world - one made with no layers - has none there, and every rebirth into it was refused: no safe arrival, no qi spent. "
                        + "On, a spawn whose column holds nothing at all gets a landing of Spirit Obsidian, five blocks wide, at the spawn's own height, and the reborn arrive on its middle; "
                        + "a world whose only ground is its lowest layer sets them down on that layer. The landing stays, so the next rebirth - and a respawn at the world's spawn - finds it. "
                        + "Ground the cultivation mod finds unsafe, or a sea, is still refused.",
                "ON - the reborn always have somewhere to stand.",
                "OFF - a rebirth into an empty world is refused, as before.",
                page, group, "rebirth", "reincarnation", "meng po", "soup", "void", "landing", "platform", "spawn", "arrival"));
    }

    /**
     * Adds the five health bar settings under page "Display", group "Health Bar", in the order the
     * puts appear.
     */
    private static void display(LinkedHashMap<String, Entry> out) {
        String page = "Display", group = "Health Bar";

        // Description and OFF text both describe the vanilla hearts staying unchanged.
        out.put("healthBar.enableHealthBar", new Entry("Health Bar Instead Of Hearts",
                "Draws a single bar where the heart rows would be, once there are too many hearts to count.\n\n"
                        + "Purely visual and purely local: it changes nothing about how much health you have, how it is worked out, or anything a server can see. "
                        + "OFF leaves Minecraft's heart rows exactly as they are, however many rows that turns out to be.",
                "ON - one readable bar with the figures on it.",
                "OFF - vanilla hearts, all of them.",
                page, group, "health", "bar", "hearts", "hud", "display", "overlay"));

        // Passes the literals "Display" and "Health Bar" rather than page and group. It lands in
        // the same place today, but changing the locals above would not move this entry with the
        // rest.
        out.put("healthBar.replaceAboveMaxHealth", new Entry("Only Above This Much Health",
                "Replace the hearts once your MAXIMUM health is above this. In health points, not hearts.\n\n"
                        + "1 - THE DEFAULT - means from the very first heart, so a new world opens with a bar and never changes shape later. That is deliberate: "
                        + "a bar reading 20/20 is no worse than ten hearts, and a display that swaps itself out halfway through a save is one you have to learn twice.\n\n"
                        + "Raise it to keep vanilla's hearts while there are few enough to count - 40 is twenty hearts, two full rows, "
                        + "about where they begin to climb the screen - and have the bar take over above that.",
                "Higher - the hearts stay for longer, and the bar waits until there are too many to count.",
                "Lower - at 1 it is always the bar, from the first moment of a world.",
                "Display", "Health Bar", "health", "hearts", "threshold", "above", "max", "bar", "rows", "numerical"));

        // Plain on/off entry. Its keywords focus on text and figures rather than repeating every
        // bar keyword.
        out.put("healthBar.showNumbers", new Entry("Write The Figures On The Bar",
                "Puts your current health and your maximum on the bar - the whole reason to want a bar at high health is to know the actual figure, "
                        + "which counting hearts cannot tell you.\n\n"
                        + "OFF gives a plain bar with no text, for a cleaner screen.",
                "ON - you can read your exact health at a glance.",
                "OFF - a plain bar, no text.",
                page, group, "health", "numbers", "text", "figures", "label"));

        // Pixel width, with 81 given in the text as the width of ten hearts. Wider and Narrower
        // stand in for Higher and Lower.
        out.put("healthBar.barWidth", new Entry("Bar Width",
                "How wide the bar is drawn, in pixels.\n\n"
                        + "81 by default, which is exactly the width of the ten hearts it replaces - so the bar sits in the space the hearts used to occupy "
                        + "and nothing else on your screen shifts.",
                "Wider - easier to read small changes, and it reaches further across the screen.",
                "Narrower - less screen taken, and harder to see a small amount of damage.",
                page, group, "health", "bar", "width", "size", "pixels"));

        // Its OFF text covers both bars, since this setting decides which of the two mods draws
        // the health bar.
        out.put("healthBar.leaveToConfigExtension", new Entry("Leave It To The Config Extension",
                "With the Mingyue Config Extension installed, its health bar is the one drawn - it has the styles, the colours and the HUD editor - "
                        + "and this mod's bar stays out of the way. Both mods replace the heart row, and two bars over one row is a layout nobody chose, "
                        + "so the choice is made once, when the game starts.\n\n"
                        + "Without the Config Extension this setting does nothing: the bar here is the only one there is.",
                "ON - the Config Extension's bar, with its styles; this mod's stays out of the way.",
                "OFF - this mod's bar, even beside the Config Extension, whose own bar then stands down from the hearts. One bar either way.",
                page, group, "health", "bar", "config", "extension", "stand", "down", "two", "bars", "hud", "overlay", "styles"));
    }

    /**
     * Adds four HUD settings under page "Display", group "Cultivation HUD": one switch, two
     * offsets and a scale.
     */
    private static void cultivationHud(LinkedHashMap<String, Entry> out) {
        String page = "Display", group = "Cultivation HUD";

        out.put("cultivationHud.alwaysShown", new Entry("Always Show The HUD",
                "Shows the cultivation HUD for every character, with a technique equipped or not - a new character sees their portrait, "
                        + "realm and bars from the first moment.\n\n"
                        + "OFF leaves it to the cultivation mod, which shows it once a technique is equipped, while your soul is out of your body, "
                        + "or while a spirit shield or a set's cooldown badge is showing. F1 hides it either way.",
                "ON - the HUD is always there.",
                "OFF - the HUD only once the cultivation mod has something to show.",
                page, group, "hud", "cultivation", "always", "show", "panel", "portrait", "realm", "technique", "display", "overlay"));

        // Signed pixel offset where 0 means no move. Its text is set up to match the offsetY
        // entry, with left and right in place of up and down.
        out.put("cultivationHud.offsetX", new Entry("Across",
                "How far the HUD sits to the right of its usual place, in pixels at your GUI scale - negative is to the left. 0 is where the "
                        + "cultivation mod puts it: the top left, or the top right if you chose that in its own settings, which still counts.\n\n"
                        + "The HUD editor sets this as you drag, and its Reset sets it back to 0; however far it is set, the whole HUD stays on your screen.",
                "Higher - further to the right.",
                "Lower - further to the left.",
                page, group, "hud", "move", "position", "offset", "left", "right", "x", "editor", "drag"));

        // Shares the editor and Reset sentence word for word with offsetX, so a change to one
        // would likely need the other.
        out.put("cultivationHud.offsetY", new Entry("Down",
                "How far the HUD sits below its usual place at the top of the screen, in pixels at your GUI scale - negative is up.\n\n"
                        + "The HUD editor sets this as you drag, and its Reset sets it back to 0; however far it is set, the whole HUD stays on your screen.",
                "Higher - further down the screen.",
                "Lower - further up.",
                page, group, "hud", "move", "position", "offset", "up", "down", "y", "editor", "drag"));

        // Percent scale where 100 is unchanged size; 50 halves the HUD and 300 triples it. The
        // text says editor drags move in steps of 10, while typed values grow the HUD from its top
        // left corner.
        out.put("cultivationHud.scalePercent", new Entry("Size",
                "How big the HUD is drawn, in percent of its usual size: 100 is the cultivation mod's own, 50 is half, 300 three times.\n\n"
                        + "In the HUD editor, drag any corner: the corner across from it stays put and the size moves in steps of 10. "
                        + "Typed here, the HUD grows from its top left corner.",
                "Higher - a bigger HUD, easier to read.",
                "Lower - a smaller HUD, more of the world to see.",
                page, group, "hud", "size", "scale", "resize", "bigger", "smaller", "percent", "editor", "corner"));
    }

    /*
     * Builds the long-form text for every spiritual-water setting, one Entry per dotted key starting
     * "spiritualWater.". Each Entry holds a display name, a multi-paragraph description, a line for
     * raising or switching on, a line for lowering or switching off, a page label, a group label and a
     * list of keywords. The private builder spiritualWater fills a LinkedHashMap that the caller
     * passes in, in one fixed order, so iterating that map yields the entries in the order they are
     * put here. Most entries are literal text. The catalyst-cost and essence-odds entries are
     * generated in loops over RealmExpansionConfig.GRADE_WORDS and its default arrays, so their count
     * and their default figures follow that class. Nothing here reads or changes a setting's value.
     */
    /**
     * Has no fields of its own and keeps no state. Its only work is done by the static builder, which
     * writes into the map it is handed and returns nothing.
     */

    /**
     * Fills m with every spiritual-water entry, in display order. put replaces the value under an
     * existing key, but a LinkedHashMap keeps that key at its first position, so a duplicate key
     * here would keep its earlier place with the later text. m must be non-null. The caller owns
     * the map, and the method keeps no reference to it.
     */
    private static void spiritualWater(LinkedHashMap<String, Entry> m) {
        // Page label passed as the subTab argument of every entry below, including the generated
        // ones.
        String page = "Spiritual Water";
        // Group for the core water mechanics: cost, growth, lining, drying, breach, pond shape,
        // lamps, steeps, rarity and the stone-thrower rules. Most entries in this method use it.
        String levels = "The Ladder";
        // Group for the qi, reach and effect-level entries that follow the "What it gives" marker.
        String gives = "What It Gives";

        // Group for the safe zone, tribulation, light and land-turning entries. It is also used by
        // Immortal Warmth, which is put at the very end of the method.
        String world = "What It Does To The World";

        // Worked figure from the text: sixteen stones a source block times a nine-block pond is 16
        // × 9 = 144. A grade's own override on the Water Grades tab takes precedence over this
        // value, and 0 there means it follows this one.
        m.put("spiritualWater.stonesPerRung",
                new Entry("Stones Per Rung",
                        "How many spirit stones of a tier's own grade climb one tier of the ladder, for every source block"
                                + " of the pond. Sixteen by default - a quarter of a stack a block, so a nine-block pond takes 144.\n\n"
                                + "The stones vanish the moment they touch the water. The pond keeps what it has been fed with the world, so"
                                + " the stones can arrive in any number of throws, and a floating count over it says how many are still to go."
                                + " Plain water is priced at this many LOW stones to wake; each tier above at this many of its own stone - low"
                                + " for Low, mid for Mid, high for High, supreme for Top, Supreme and Immortal.\n\n"
                                + "Any grade of stone pays at its worth: ten low stones do what a mid stone does, and one supreme stone what a"
                                + " hundred mid stones do. After each throw you are told how many more of the stone you just threw it takes. The"
                                + " stone that finishes a tier pays only what was left, and the rest floats back up as change - which goes on"
                                + " towards the next tier if it is still in the water.\n\n"
                                + "A grade's own page on the Water Grades tab can set its own figure instead; at 0 it follows this one.",
                        "More - each tier is a bigger investment, and spiritual water stays rare.",
                        "Fewer - a handful of stones climbs a rung; at 1, one stone a tier.",
                        page, levels,
                        "stones", "rung", "ladder", "tier", "climb", "cost", "spirit stone"));

        // The text contrasts the crafting table's fixed nine stones a block with this setting's
        // default of ten. At 9 the two agree, and a block is only a tidier way to carry nine
        // stones. The keywords cover furnace and fuel because the description covers pressing at
        // the furnace and drawing qi from a block.
        m.put("spiritualWater.stoneBlockWorth",
                new Entry("Stone Block Worth",
                        "How many stones a spirit stone block counts for when it is used. Ten by default.\n\n"
                                + "Nine stones of one grade press into a block at the Refining Furnace - the crafting grid's three-by-three of"
                                + " one stone is the cultivation mod's own climb to the next grade, so the press lives at the furnace, which pays"
                                + " one stone's worth of its own qi for it. Thrown into a pond, a block counts as this many stones of its grade;"
                                + " when the pond needs fewer, the last block breaks open and the rest float back up as loose stones. Sneak and"
                                + " hold use toward open air and it is drawn on for this many stones' qi at once.\n\n"
                                + "A crafting table always breaks a block back into nine stones, whatever this says, so pressing and breaking"
                                + " never makes stones.",
                        "More - a block carries more than it took to press.",
                        "Fewer - at 9 a block is only a tidier way to carry nine stones.",
                        page, levels,
                        "block", "spirit stone", "press", "dense", "worth", "ten", "refining", "furnace", "fuel"));

        // A multiplier against Immortal water of the same pond size, so 1 matches Immortal water
        // and 0 gives nothing. The group label is a literal shared with the next six entries only
        // by identical spelling, so a typo would split them into separate groups.
        m.put("spiritualWater.levitatingGrassQi",
                new Entry("Levitating Grass Qi",
                        "How much qi a floor of Levitating Spirit Grass gives whoever stands on it, as a multiple of"
                                + " what Immortal spiritual water of the same size gives. Twice by default.\n\n"
                                + "The grass draws qi out of the air by itself: standing on it is standing in a pond. A floor of it is sized as a"
                                + " pond is - one block a seep, three by three a pool, up to nine by nine a blessed land - so a wider floor gives"
                                + " more. It is made from a supreme spirit stone and a spiritual grass block of every grade, crafted together and"
                                + " woken in Immortal water; it is set in open air where you aim, or under your feet while you sneak, and nothing"
                                + " but the Spirit Scoop lifts it back.",
                        "Higher - the grass outdoes the water further.",
                        "Lower - at 1 it gives what Immortal water does; at 0, nothing.",
                        page, "Levitating Spirit Grass",
                        "levitating", "grass", "qi", "floor", "float", "island", "platform"));

        // The counted unit is one ten-second cleansing, so the wait is the count times ten
        // seconds. At 1 the text puts it at ten seconds, and at 3 it would be thirty.
        m.put("spiritualWater.levitatingGrassCleansings",
                new Entry("Cleansings To Wake",
                        "How many ten-second cleansings in Immortal spiritual water it takes to wake Unawakened"
                                + " Spirit Grass into Levitating Spirit Grass. Drop the crafted grass into an Immortal pond"
                                + " and leave it; each ten seconds is one, and its tooltip counts them.",
                        "More - a longer wait in the water.", "Fewer - at 1, ten seconds wakes it.",
                        page, "Levitating Spirit Grass",
                        "levitating", "grass", "cleanse", "immortal", "wake", "awaken"));

        // Reach in blocks, described with a default of three and a ceiling of ten. The text says
        // sneaking overrides it. It also bounds how far along a floor its edge may be when Holds
        // The Floor's Level is on, which ties it to the next entry.
        m.put("spiritualWater.levitatingGrassReach",
                new Entry("Levitating Grass Reach",
                        "How far ahead of your eyes, in blocks, Levitating Spirit Grass is set when you use it toward"
                                + " open air - three as it ships, the reach it always had, ten at the most. Sneaking sets it"
                                + " under your feet instead, whatever this says, and standing on a floor of it with Holds"
                                + " Level on, this is how far along the floor its edge may be.",
                        "Farther - set blocks well out in front of you.",
                        "Nearer - at 1, the block right before your eyes.",
                        page, "Levitating Spirit Grass",
                        "levitating", "grass", "reach", "distance", "place", "build", "far"));

        // Boolean setting, so the larger and smaller arguments carry the ON and OFF sentences
        // rather than higher and lower. Aiming at a block is described as unaffected either way.
        m.put("spiritualWater.levitatingGrassHoldsLevel",
                new Entry("Holds The Floor's Level",
                        "Whether, standing on Levitating Spirit Grass and using it toward open air, the next block"
                                + " is set at the edge of the floor you stand on, on the floor's own level, in the way"
                                + " you face - so a floor grows flat, a block at a time, as you walk it out. Aimed"
                                + " at a block, it is set against the face you aim at, as any block is.",
                        "ON - floors lay themselves flat and joined.",
                        "OFF - it goes ahead along your look, high or low as you look.",
                        page, "Levitating Spirit Grass",
                        "levitating", "grass", "level", "floor", "flat", "edge", "build", "platform"));

        // Also boolean. The description ties the preview to the same placement rule as reach and
        // holds-level above, so a change to that rule's text should be mirrored here.
        m.put("spiritualWater.levitatingGrassGhost",
                new Entry("Placement Ghost",
                        "Whether holding Levitating Spirit Grass shows where it will be set: a hollow outline,"
                                + " glowing softly, with a faint block of the grass in it, asked of the same rule the"
                                + " grass is set by - aimed at a block, against the face you aim at; aimed at open air,"
                                + " where the reach or the floor's edge puts it. Nothing shows where it could not go.",
                        "ON - see each block before it is set.",
                        "OFF - no outline; the grass is set as before.",
                        page, "Levitating Spirit Grass",
                        "levitating", "grass", "ghost", "outline", "preview", "hollow", "build"));

        // The text gives 4,096 as sixty-four stacks, that is 64 × 64, with 10,000 as the ceiling.
        // Crouching is described as always lifting one block whatever this value is.
        m.put("spiritualWater.spiritScoopCarries",
                new Entry("Scoop Carries",
                        "How many joined blocks of Levitating Spirit Grass the Spirit Scoop lifts at once when used"
                                + " standing - the whole platform, up to this many; what is past it stays where it is"
                                + " for the next scoop. 4,096 as it ships, sixty-four stacks; 10,000 at the most."
                                + " Crouching always lifts the one block.",
                        "More - whole islands pocketed in one go.",
                        "Fewer - a big platform takes several scoops.",
                        page, "Levitating Spirit Grass",
                        "spirit scoop", "scoop", "lift", "carry", "platform", "grass"));

        // Boolean, off as shipped per its text. The description covers both the catalyst-fed
        // growth and self-growth, and it names Growth Speed, whose entry is put further down in
        // the same group. The keyword arguments start on the same line as the group argument here,
        // which makes no difference to the call.
        m.put("spiritualWater.pondGrowsOnItsOwn",
                new Entry("Pond Grows On Its Own",
                        "Whether a pond beside Spirit Obsidian grows by itself, now and then, with nothing dropped"
                                + " in.\n\n"
                                + "Off, as it ships: spiritual water never spreads on its own. A pond lined with Spirit"
                                + " Obsidian grows only when it is fed a catalyst - another mod's item in the"
                                + " pond_catalysts tag, Black Tech's Dark Matter today - one piece a second while"
                                + " the stack floats, counted against what the pond's size and grade ask; when the"
                                + " count is reached the pond eats a stone of its lining and the block beyond it"
                                + " becomes Spirit Obsidian, so the lining moves one block outward. It eats any stone"
                                + " left standing inside its own water first, then the stone of its rim nearest its middle, so it widens"
                                + " round and leaves no stone in the water. A pond with no Spirit Obsidian to eat takes nothing, and"
                                + " the piece floats on unspent. Condensed Spirit Obsidian still holds a pond:"
                                + " water touching it takes nothing, and it is never eaten.\n\n"
                                + "On, a pond also grows by itself, slowly, at the pace Growth Speed sets. A source"
                                + " touching the stone first fills the open blocks of its basin - air, plain water, the run of its own pour - and"
                                + " once the basin is full the pond eats its own lining a stone at a time, exactly as a fed pond does, with nothing"
                                + " thrown in. It stops by itself at a thousand blocks; fed, it grows on.",
                        "ON - a lined basin fills itself, then the pond widens round by itself, ring after ring.",
                        "OFF - the pond grows only by eating its lining when it is fed a catalyst.",
                        page, levels, "growth", "grow", "obsidian", "catalyst", "lining", "eat", "spread", "expand",
                        "basin", "fill"));

        // The worked figures follow ceil(0.8 × √blocks), never below 1: one block gives 0.8 → 1,
        // nine give 3 × 0.8 = 2.4 → 3, eighty-one give 9 × 0.8 = 7.2 → 8, and a thousand give
        // about 31.6 × 0.8 ≈ 25.3 → 26. Taken by area instead, 81 × 0.8 = 64.8 → 65. At 2.0 a
        // nine-by-nine asks 9 × 2 = 18.
        m.put("spiritualWater.pondCatalystPerEdgeBlock",
                new Entry("Pond Catalyst Per Edge Block",
                        "How many pieces of catalyst a pond asks for every block of its edge before it eats one"
                                + " block of its lining - the edge being the square root of the pond's blocks, so a"
                                + " bigger pond asks more, but not block for block. 0.8 as it ships: a single block asks"
                                + " 1 piece, a three-by-three 3, a nine-by-nine 8, a thousand blocks 26, rounded up"
                                + " and never below 1; taken against the area instead a nine-by-nine would ask 65. The"
                                + " grade's own cost multiplies the count.\n\n"
                                + "The catalyst is another mod's item in the pond_catalysts tag - Black Tech's Dark"
                                + " Matter today. Each piece dropped into the water is one piece of the tally, one a"
                                + " second while the stack floats, and the action bar shows the tally against what"
                                + " the pond asks. The pond keeps the tally with the world, and two ponds that grow"
                                + " into each other add theirs. A pond is counted up to a thousand blocks.",
                        "Higher - a block of pond costs more pieces; 2.0 asks a nine-by-nine 18.",
                        "Lower - cheaper; at 0 every pond asks one piece a block, before its grade's cost.",
                        page, levels, "catalyst", "edge", "pieces", "tally", "lining", "eat", "feed", "pond",
                        "size", "cost"));

        // Adds one entry per grade word, keyed catalystCost followed by the capitalised word.
        // CATALYST_COST_DEFAULT is indexed with the same g, so it must be at least as long as
        // GRADE_WORDS or the loop throws ArrayIndexOutOfBoundsException. An empty GRADE_WORDS adds
        // no entries at all.
        for (int g = 0; g < RealmExpansionConfig.GRADE_WORDS.length; g++) {
            // Lower-case grade word. It becomes part of the key and title through Cap, and it is
            // also added unchanged as one of the keywords.
            String w = RealmExpansionConfig.GRADE_WORDS[g];
            // Capitalises only the first character and keeps the rest as written. charAt(0) throws
            // on an empty word, so every grade word must have at least one character. A word "abc"
            // would give "Abc" and the key spiritualWater.catalystCostAbc.
            String Cap = Character.toUpperCase(w.charAt(0)) + w.substring(1);
            // Only this number in the description follows the array. The list of shipped
            // multipliers and the Supreme and Immortal examples later in the text are fixed
            // literals. Worked from the text: a three-by-three asks 3 pieces, so Supreme at 10
            // asks 3 × 10 = 30 and Immortal at 20 asks 3 × 20 = 60.
            int def = RealmExpansionConfig.CATALYST_COST_DEFAULT[g];
            // The key is built by concatenation. Two grade words that capitalise to the same
            // string would produce one key, and the later put would replace the earlier entry.
            m.put("spiritualWater.catalystCost" + Cap,
                    new Entry("Catalyst Cost: " + Cap,
                            "The " + Cap + " grade's multiplier on the catalyst a pond asks:"
                                    + " the count from Pond Catalyst Per Edge Block times this. " + def
                                    + " as it ships - a multiplier on the water's own ladder,"
                                    + " so a pond of better water eats dearer than the same pond of poorer water. Inferior,"
                                    + " Low and Mid 1, High 2, Top 5, Supreme 10, Immortal 20 as shipped: a three-by-three"
                                    + " of Supreme asks 30 pieces a block, of Immortal 60.",
                            "Higher - " + Cap + " ponds eat dearer.",
                            "Lower - at 1 a " + Cap + " pond asks only the plain count.",
                            page, levels,
                            "catalyst", "cost", "grade", w, "multiplier", "lining", "eat"));
        }

        // Seconds, with 120 described as two minutes. The smaller text makes 0 the
        // never-evaporates case, not an instant one. The text says the countdown starts when the
        // bucket is filled and does not run while the bucket lies on the ground.
        m.put("spiritualWater.bucketEvaporateSeconds",
                new Entry("Bucket Evaporates After",
                        "How many seconds a plain bucket holds spiritual water before the water evaporates out of"
                                + " it, leaving an empty bucket where it sat. 120 as it ships - two minutes: time to"
                                + " find a place to pour it, not time to carry it across the world.\n\n"
                                + "The bucket's tooltip counts the time down from the moment it is filled; a bucket"
                                + " lying on the ground is not counted, and evaporates the moment it is picked up if"
                                + " its time has passed. A puff of cloud and a fizz mark the moment.",
                        "Higher - the water keeps longer in a bucket.",
                        "Lower - sooner; at 0 it never evaporates and a bucket keeps it for ever.",
                        page, levels,
                        "bucket", "evaporate", "evaporates", "seconds", "carry", "timer", "two minutes"));

        // Uses the same 120-second default as the bucket entry above, and likewise 0 means the
        // water never dries. The description refers to Water Must Be Lined, whose entry is put
        // next, for the case of water on anything but Spirit Obsidian.
        m.put("spiritualWater.exposedWaterSeconds",
                new Entry("Water Out Of Its Lining Dries After",
                        "How many seconds spiritual water lasts once it is out of its lining. 120 as it ships -"
                                + " the same two minutes a bucket holds it.\n\n"
                                + "Spiritual water keeps in a spiritual vessel or in a pool lined with Spirit"
                                + " Obsidian, and nowhere else. A block of it - a source or a spill, every grade -"
                                + " with a side or its floor open - air, flowing water, or anything water washes"
                                + " away - where the water could run off goes this long after it was opened, in a"
                                + " puff of steam with a fizz: water poured on flat stone runs out and is gone two"
                                + " minutes later. A hole a bucket left in a lined pond is still inside the lining"
                                + " and dries nothing, and the open face on top never counts. Line it again before"
                                + " the time is up and it stays. With Water Must Be Lined on, water on anything"
                                + " but Spirit Obsidian goes the same way. The lakes, springs and pools the worlds"
                                + " place are lined where they are made; a bucket keeps it its own two minutes,"
                                + " and another mod's tank keeps it.",
                        "Higher - more time to line a pour before it is gone.",
                        "Lower - sooner; at 0 the water never dries, lined or not.",
                        page, levels,
                        "evaporate", "dry", "dries", "lining", "lined", "exposed", "open",
                        "seconds", "two minutes", "spill"));

        // Boolean, on as shipped per its text. Its drying time is the one set by Water Out Of Its
        // Lining Dries After above, so the two entries read as a pair. The OFF text has solid
        // ground hold a pool and only open water dry.
        m.put("spiritualWater.waterMustBeLined",
                new Entry("Water Must Be Lined",
                        "Whether spiritual water must be lined with Spirit Obsidian to stay. On, as it ships:"
                                + " only Spirit Obsidian in any shape, Condensed Spirit Obsidian and its"
                                + " building blocks, and Spirit Obsidian Glass keep the water - beside another"
                                + " source, a chest or the world's floor it is safe too - and a source or a spill"
                                + " on any other side or floor dries in the time Water Out Of Its Lining Dries"
                                + " After sets: a bucket poured into a hole dug in dirt is gone in two minutes.\n\n"
                                + "A pool left unlined from before this update dries too, a block at a time as the"
                                + " game ticks it at random, never all at once.",
                        "ON - nothing but the stone holds the water.",
                        "OFF - solid ground keeps a pool as the stone does; only water that is open dries.",
                        page, levels,
                        "lined", "lining", "strict", "obsidian", "dirt", "ground", "evaporate", "dry", "hold"));

        // Seconds before a breached pond dries all at once. At 0 the text has the pond never
        // judged whole, falling back to block-by-block drying. Largest Pond Judged Whole limits
        // which ponds qualify, and Great Force Damage and Lining Holds Fast decide when a lining
        // stone is lost.
        m.put("spiritualWater.pondBreachSeconds",
                new Entry("A Breached Pond Evaporates After",
                        "How many seconds a breached pond has before the whole of it evaporates. 120 as it"
                                + " ships - two minutes.\n\n"
                                + "Spirit Obsidian with spiritual water against it is a living lining: no pickaxe,"
                                + " hand or Silk Touch breaks it, a piston cannot move it and an ordinary blast"
                                + " leaves it standing. If a lining stone is lost anyway - to a great force, or"
                                + " anything else - the pond is breached, and everyone within thirty blocks is"
                                + " told. Put a stone back in the hole so no water is left out of its lining, or"
                                + " feed the pond a catalyst, within the time and it lives; otherwise every block"
                                + " of it goes up in a puff over a few seconds, and its lining is left dry, to be"
                                + " mined for dust.",
                        "Higher - more time to mend a breach.",
                        "Lower - sooner; at 0 a breached pond is not judged whole, and its water dries a block"
                                + " at a time as any water out of its lining does.",
                        page, levels,
                        "breach", "breached", "pond", "evaporate", "lining", "mend", "feed",
                        "seconds", "two minutes"));

        // The percentage is per grade, so the default 10 gives 10 for Inferior up to 10 × 6 = 60
        // for Supreme, and the text caps it at every tick. The number of replant harvests follows
        // a separate count in the text, ten for Inferior and ten more each grade up, which this
        // setting does not change.
        m.put("spiritualWater.canisterGrowthPercent",
                new Entry("Watered Crops Grow Faster By",
                        "How much faster a crop grows once the Watering Canister has poured Diluted Spiritual"
                                + " Water on it: the share of its random ticks that grow it for certain, in"
                                + " percent, for Inferior water - each grade adds as much again. 10 as it ships:"
                                + " 10, 20, 30, 40, 50 and 60 from Inferior to Supreme, never past every tick.\n\n"
                                + "Diluted water keeps no farmland moist. Poured from the canister it marks a crop,"
                                + " which grows faster and, harvested ripe, plants itself again from its own drop -"
                                + " one seed kept back - for as many harvests as its grade gives: ten for Inferior,"
                                + " ten more each grade up.",
                        "Higher - watered crops grow faster.",
                        "Lower - slower; at 0 a watered crop grows at its own pace, though it still plants itself again.",
                        page, levels,
                        "canister", "watering", "crop", "crops", "diluted", "grow", "replant", "harvest", "wheat"));

        // Upper bound in source blocks, 4000 as shipped. A body larger than this is treated as a
        // sea in the text, so a breach there dries only exposed water, block by block, instead of
        // the whole pond.
        m.put("spiritualWater.pondWalkBlocks",
                new Entry("Largest Pond Judged Whole",
                        "How many blocks of water a pond can be and still die whole when it is breached. 4000 as"
                                + " it ships.\n\n"
                                + "A pond is its source blocks joined face to face. A body of water larger than"
                                + " this is a sea, and a sea is never judged whole: a breach in it dries only the"
                                + " water left out of its lining, a block at a time.",
                        "Higher - larger ponds die whole when breached.",
                        "Lower - smaller bodies of water already count as seas.",
                        page, levels,
                        "pond", "sea", "size", "blocks", "breach", "walk"));

        // Boolean, on as shipped. The OFF text describes the square alternative, where a ring is
        // every stone round the pond. Pond Bed Step, next, only applies while this is on.
        m.put("spiritualWater.pondsGrowRound",
                new Entry("Ponds Grow Round",
                        "Whether a spiritual pond grows round. On as it ships.\n\n"
                                + "A ring - a full stack of the catalyst, a Dark Matter Block or a condensed one - widens the pond as a circle about"
                                + " its middle, and a layer deepens it as a bowl, each layer of its bed a step in from the one over it. A pond"
                                + " that is not round - dug square by hand, or grown before this update - keeps every block: it fills toward"
                                + " the circle that holds it, then widens that circle a block a ring. A piece at a time takes the stone nearest"
                                + " that same middle. Nothing already in the world changes either way.",
                        "ON - ponds grow as discs, their beds as bowls.",
                        "OFF - a ring is every stone round the pond, corners and all, and a layer the whole floor: a square pond stays"
                                + " square.",
                        page, levels,
                        "pond", "round", "circle", "square", "ring", "bowl", "shape", "grow"));

        // Worked: with step 1 each layer lies one block in on every side, so the width drops by 2
        // per layer, from 21 to 19 to 17. At 2 the text has the bed deepen every second ring, and
        // at 0 the walls are straight.
        m.put("spiritualWater.pondBedStep",
                new Entry("Pond Bed Step",
                        "How many blocks in from the layer over it each layer of a round pond's bed lies, while"
                                + " Ponds Grow Round is on. 1 as it ships: a pond 21 across at the top is 19 across a block"
                                + " down and 17 below that, and every ring it widens leaves room for one more layer.\n\n"
                                + "A pond as deep as its width allows takes no new floor until it has widened. What is already"
                                + " dug is never filled in.",
                        "Higher - a shallower bed; at 2 it deepens every second ring.",
                        "Lower - at 0 the walls are straight: a round well.",
                        page, levels,
                        "pond", "bed", "bowl", "depth", "layer", "floor", "round"));

        // For a blast that is not a technique, the text reckons strength as fourteen times the
        // radius plus one, so a blast of radius 4 would count 14 × 4 + 1 = 57, far under the 5000
        // default. At 0 the smaller text says nothing breaks a living lining.
        m.put("spiritualWater.greatForceDamage",
                new Entry("Great Force Damage",
                        "How much damage it takes to break a living lining. 5000 as it ships - Mahayana's power.\n\n"
                                + "A blast that deals this much at its heart breaks the Spirit Obsidian of a pond it"
                                + " reaches, to dust as mining would, and breaches the pond: a cultivation"
                                + " technique's blast by its own damage, any other blast by the game's own reckoning"
                                + " of a blast's heart, fourteen times its radius and one. Nothing weaker breaks a living lining.",
                        "Higher - only greater blasts break a pond's lining.",
                        "Lower - lesser blasts break it; at 0 nothing does.",
                        page, levels,
                        "great force", "mahayana", "damage", "blast", "explosion", "lining", "breach", "technique"));

        // Boolean, off as shipped. The ON text names Great Force Damage as the only way through a
        // lining with water against it. The OFF text ties the loss of a stone to the breach timer
        // set by A Breached Pond Evaporates After.
        m.put("spiritualWater.liningHoldsFast",
                new Entry("Lining Holds Fast",
                        "Whether a pond's water holds its lining fast. Off as it ships.\n\n"
                                + "Off, Spirit Obsidian with spiritual water against it mines as the dry stone does -"
                                + " four dust, or the block whole under Silk Touch - and a pond that loses a lining"
                                + " stone is breached: mend it or feed it in time, or it evaporates. Nobody is"
                                + " walled in under a pond.\n\n"
                                + "On, a lining with water against it cannot be mined by hand or tool, in survival or"
                                + " creative; a piston does not move it and a lesser blast does not break it - only Great Force Damage does.",
                        "On - a pond's lining cannot be mined while water touches it.",
                        "Off - a pond's lining mines like any Spirit Obsidian, and the pond is breached.",
                        page, levels,
                        "lining", "holds", "mine", "break", "obsidian", "breach", "trapped"));

        // Group for the two lamp-distance entries that follow.
        String lamps = "Spirit Obsidian Lamps";

        // The text's light steps are 15 within this distance, dark from Glow Far Blocks on, and
        // 12, 8 and 4 in between. At 0 full light is never reached. The lamps are described as
        // checking once a second and updating only when their step changes.
        m.put("spiritualWater.glowNearBlocks",
                new Entry("Glow Near Blocks",
                        "How close you must come to a Spirit Obsidian Glow Bar or Lamp for it to shine at full"
                                + " light. 10 blocks as it ships.\n\n"
                                + "The lamps sense whoever is nearest, once a second: full light - 15, the brightest"
                                + " the game has - within this many blocks, dark from Glow Far Blocks on, and"
                                + " between the two they step down through 12, 8 and 4 as you walk away. They only"
                                + " change when their step does, so a hall lined with them costs next to nothing.",
                        "Higher - they light up from further off.",
                        "Lower - you must stand closer; at 0 they never reach full light.",
                        page, lamps,
                        "lamp", "glow", "bar", "light", "near", "wake", "player", "distance"));

        // Only when this is greater than Glow Near Blocks is there a dimming band. At or below it,
        // the text says the lamps switch straight between full light and dark.
        m.put("spiritualWater.glowFarBlocks",
                new Entry("Glow Far Blocks",
                        "How far you must be from a Spirit Obsidian Glow Bar or Lamp for it to go dark. 20 blocks"
                                + " as it ships.\n\n"
                                + "Between Glow Near Blocks and this the lamps dim a step at a time - 12, 8, 4 - and at this distance"
                                + " and beyond they are dark. Set it no further than Glow Near Blocks and they only"
                                + " switch between full light and dark.",
                        "Higher - they fade out more slowly as you walk away.",
                        "Lower - they go dark sooner.",
                        page, lamps,
                        "lamp", "glow", "bar", "light", "far", "dim", "dark", "distance"));

        // Capped at 10 in the text. A fresh source is described as starting at the full count,
        // with a lower setting applied when the block is read, and 0 makes steeping free. Steeps
        // at a flowing edge are charged to the nearest source.
        m.put("spiritualWater.steepsPerSourceBlock",
                new Entry("Steeps Per Source Block",
                        "How many steeps a source block of spiritual water holds before it is consumed. Every"
                                + " ten seconds a thing spends in the water steeping - a stack turned, a piece"
                                + " cleansed, grass woken - takes one from the source block it happens in, and at"
                                + " nought the block is gone with a puff and a fizz: the pond is a block smaller,"
                                + " which is why a pond is grown. A steep at the flowing edge of a pond is charged to the pond's"
                                + " nearest source.\n\n"
                                + "10 as it ships, and 10 at most: a fresh source always carries the full count,"
                                + " and a lower figure is applied as each block is read. Standing in the water,"
                                + " drinking from it and carrying it cost it nothing.",
                        "Higher - a source block steeps more before it is gone; 10 is the most.",
                        "Lower - sooner; at 0 steeping never consumes the water.",
                        page, levels,
                        "steep", "steeps", "consume", "consumed", "source", "budget", "pond", "finite", "shrink"));

        // The group literal here is used only by this entry. The text counts five minutes a stone
        // level against the game's five-minute clearing of dropped items, which is why it says a
        // stone would vanish just before its first level without this.
        m.put("spiritualWater.pondsKeepWhatSteeps",
                new Entry("What Steeps Stays",
                        "Whether a dropped thing the water is working on stays in it until the work is done, instead"
                                + " of vanishing five minutes after it falls as everything dropped does. A spirit stone of"
                                + " any grade climbing its levels - five minutes a level as it ships, so without this it"
                                + " would vanish just before its first - gear, blocks, pills and food steeping, a piece"
                                + " drinking a source for its mark, shards becoming essence, Dark Matter a pond is"
                                + " eating, and the rest of a stack of stones a pond has begun to take.\n\n"
                                + "Once the water stops working on it - the stone at its last level, the piece lifted"
                                + " out, the pond with nothing left to take - it has the game's own five minutes from"
                                + " then, like anything dropped. Picking it up is as ever. The server's setting.",
                        "ON - nothing is cleared away while the water works on it.",
                        "OFF - five minutes from the moment it falls, in the water or out of it, as for anything dropped.",
                        page, "Left In The Water",
                        "despawn", "clean", "kept", "lost", "steep", "stone", "dropped", "vanish", "water", "dissolve"));

        // One in N of the pools a world would place is kept. Worked from the text at 10: a Low
        // lake tried one chunk in thirty is placed one in 30 × 10 = 300, and a Top pool tried one
        // crown in twenty one in 200. 1 keeps the whole spread and 0 places none.
        m.put("spiritualWater.naturalPoolRarity",
                new Entry("Natural Pool Rarity",
                        "How rare the pools of spiritual water found in the world are: one in this many of the pools a"
                                + " world would have placed is placed. The found pools of the Sky Realm's high crowns,"
                                + " the spiritual lakes of the Xiao System's worlds, the Immortal lakes of the Spirit"
                                + " Moon and the Myriad Planes' hot springs all go through it.\n\n"
                                + "10 as it ships - a tenth of the worlds' own spread, which is a third of what it was or"
                                + " less: a Low lake is tried one chunk in thirty and placed one in three hundred,"
                                + " a Top pool tried one crown in twenty and placed one in two hundred. Read as each chunk"
                                + " is made: a change is felt in every chunk made after it, chunks already made keep"
                                + " the pools they have, and a new world takes the figure from its first chunk.",
                        "Higher - rarer; at 100 a hundredth of the worlds' own spread.",
                        "Lower - commoner; 1 is the worlds' own spread whole, 0 places no pool at all.",
                        page, levels,
                        "pool", "pools", "rare", "rarity", "natural", "found", "lake", "worldgen", "spread"));

        // Boolean, on as shipped. It narrows what counts as a player's throw, and it reads
        // alongside Whose Thrown Stones Make Water, next, which sets whose throws count at all.
        m.put("spiritualWater.stoneTossedByHand",
                new Entry("Only A Player's Own Throw",
                        "Whether a player's spirit stone makes water only when they threw it in themselves - tossed"
                                + " from their hand or out of their inventory - and never when it only fell there"
                                + " in their name. Some mods write a monster's dropped loot to the player who slew it;"
                                + " with this on, those stones float on as plain stone whatever dies over a pond, and only a stone you throw in makes spiritual water.",
                        "ON - a player's own throw, and no other stone of theirs (as shipped).",
                        "OFF - any stone the game names a player as the thrower of.",
                        page, levels,
                        "stone", "stones", "throw", "thrown", "toss", "player", "monster", "beast", "drop", "loot"));

        // A three-way choice, PLAYERS, CULTIVATORS or ANYTHING, rather than a number. So the
        // larger and smaller sentences describe moving down or up that list. PLAYERS is described
        // as the shipped and narrowest option.
        m.put("spiritualWater.stoneThrowers",
                new Entry("Whose Thrown Stones Make Water",
                        "Whose thrown spirit stone turns water spiritual. Only a stone someone threw does it,"
                                + " and only one up to a Mid-grade Spirit Stone of level 1, each making the grade"
                                + " it always made: Low stones Inferior and Low water, Mid stones Mid. A stronger"
                                + " stone sinks with a hiss and makes nothing, and no thrown stone raises water"
                                + " past Mid - finer water is found in the worlds.\n\n"
                                + "PLAYERS - a stone a player threw, and no other, as it ships: a beast or a fish"
                                + " that drops spirit stones as it dies over a pond makes no spiritual water.\n"
                                + "CULTIVATORS - a player's, or a cultivator's: a creature the cultivation mod"
                                + " counts as a cultivator, in human form - its wandering cultivators, and another"
                                + " mod's built on it - and any creature in the teldavo_realm_expansion:cultivators tag; never a beast or a summoned soldier.\n"
                                + "ANYTHING - any stone in the water, thrown or dropped.",
                        "Further down the list - more hands make water.",
                        "Further up - fewer. Players alone is the narrowest.",
                        page, levels,
                        "stone", "stones", "throw", "thrown", "thrower", "player", "cultivator", "beast", "fish", "drop", "make"));

        // Second per-grade loop, shaped like the catalyst one, keyed essenceChances followed by
        // the capitalised word. ESSENCE_ODDS_DEFAULT is indexed with the same g and must be at
        // least as long as GRADE_WORDS, or the loop throws.
        for (int g = 0; g < RealmExpansionConfig.GRADE_WORDS.length; g++) {
            // Added unchanged as a keyword, so the raw grade word is among each generated entry's
            // keywords.
            String w = RealmExpansionConfig.GRADE_WORDS[g];
            String Cap = Character.toUpperCase(w.charAt(0)) + w.substring(1);
            // Only the "as it ships" number follows the array; the 800, 80 and timing figures in
            // the text are the same for every grade. Worked: ten in 800 is one in 80, and ten in
            // 80 is one in 8. At about 68 seconds between ticks that gives 8 × 68 ≈ 544 s, nine
            // minutes, and 80 × 68 ≈ 5440 s, an hour and a half.
            int def = RealmExpansionConfig.ESSENCE_ODDS_DEFAULT[g];
            // At 0 the smaller text says nothing grows on that grade's lining, so here 0 turns the
            // growth off rather than making it certain.
            m.put("spiritualWater.essenceChances" + Cap,
                    new Entry("Essence Odds: " + Cap,
                            "How often Spirit Obsidian lining a brimming pond of "
                                    + Cap + " water grows Spiritual Essence: ten chances in this many of the stone's"
                                    + " random ticks - ten in 800 is one in 80. " + def
                                    + " as it ships.\n\n"
                                    + "A pond is brimming when the water stands beside the stone, at its own height - a"
                                    + " stone below the water's top grows nothing on the rim above it - and it grows"
                                    + " only while the pond is not being fed. When the odds come up, one face of the"
                                    + " stone that is not toward the water buds, or its bud grows a step: a small, a"
                                    + " medium and a large bud, then the grown cluster, which a pickaxe mines to"
                                    + " four Spiritual Essence Crystals. The best water the stone touches sets the odds. At"
                                    + " the game's random tick speed of 3 a block is ticked about once every 68 seconds:"
                                    + " Immortal (80) steps about every nine minutes, Inferior (800) about"
                                    + " every hour and a half - a quarter faster than before.",
                            "Higher - rarer; the crystals grow slower.",
                            "Lower - commoner; at 0 nothing grows on a " + Cap + " pond's lining.",
                            page, levels,
                            "essence", "crystal", "geode", "grow", "odds", w, "obsidian", "lining", "brimming"));
        }

        // Default 600 seconds, ten minutes. It links the catalyst tally to the essence odds above:
        // the text says a pond grows no essence while it holds a tally, nor until this long after
        // its last piece. At 0 growth resumes when the tally is spent.
        m.put("spiritualWater.essenceRestSeconds",
                new Entry("Essence Rest After Feeding",
                        "How many seconds a pond rests after it last took a piece of catalyst before its Spirit"
                                + " Obsidian lining grows Spiritual Essence again. 600 as it ships - ten minutes.\n\n"
                                + "A pond being fed eats its lining, so it grows nothing on it: not while it holds a"
                                + " tally of catalyst, and not until this long after its last piece. A pond is either"
                                + " a larder or a geode, and what you throw in decides which.",
                        "Higher - a fed pond waits longer before its lining grows again.",
                        "Lower - sooner; at 0 a pond grows again the moment its tally is spent.",
                        page, levels,
                        "essence", "crystal", "geode", "rest", "catalyst", "fed", "feeding", "lining", "seconds"));

        // A multiplier on self-growth only. The text says it changes nothing while Pond Grows On
        // Its Own is off and never alters catalyst feeding. At 1.0 it gives roughly twenty minutes
        // a block for Inferior and five for Immortal, and 0 stops self-growth.
        m.put("spiritualWater.growthSpeed",
                new Entry("Growth Speed",
                        "How fast a pool grows beside Spirit Obsidian on its own, as a multiplier on the base pace,"
                                + " when Pond Grows On Its Own is turned on. It changes nothing while that switch"
                                + " is off, and a catalyst's feeding is never slowed or quickened by it.\n\n"
                                + "With the switch on, a source block touching Spirit Obsidian now and then grows into"
                                + " the water or the air beside it - so a basin lined with the stone fills itself,"
                                + " and a pool with none stays the size it was poured. At 1.0 that is roughly twenty"
                                + " minutes a block for Inferior and five for Immortal, at the default random tick speed.\n\n"
                                + "Condensed Spirit Obsidian - Spirit Obsidian smelted in a furnace - is the other half: water"
                                + " touching it does not grow even beside the stone, and nothing grows onto it. Line a basin's"
                                + " floor with the one and its rim with the other, and the pool fills the basin and stops.",
                        "Higher - the pool fills faster. 2.0 is twice the pace.",
                        "Lower - slower; 0 stops the growth on its own altogether.",
                        page, levels,
                        "growth", "grow", "obsidian", "catalyst", "spread", "expand", "speed", "hardened", "condensed",
                        "rim", "contain"));

        // ---------- What it gives ----------

        m.put("spiritualWater.qiPerTier",
                new Entry("Qi Per Tier",
                        "How much more qi each tier gives than the one below it. Two by default: Low gives twice"
                                + " what Inferior does, Mid four times, and so on to sixty-four times at Immortal.\n\n"
                                + "A grade's own page on the Water Grades tab can set its own multiplier instead; at 0 it follows this one.",
                        "Higher - the top tiers pull far ahead of the bottom ones.",
                        "Lower - the tiers draw level; at 1.0 every tier pays the same qi.",
                        page, gives, "qi", "tier", "multiplier", "absorb", "payout"));

        // Reach rises by this step each tier. A three-by-three at 30 blocks for Inferior gains 10
        // over six steps, 30 + 6 × 10 = 90 at Immortal. At 0 the text makes reach depend on pond
        // size alone. A larger reach is described as more to draw and search.
        m.put("spiritualWater.reachStep",
                new Entry("Reach Per Tier",
                        "How many extra blocks of reach each tier adds to a pond that reaches out. Ten by"
                                + " default: a three-by-three reaches thirty blocks at Inferior and ninety"
                                + " at Immortal. The qi in the air is the bank's figure at the water's edge and"
                                + " thins with the square of the way out - a quarter halfway, almost nothing at"
                                + " the edge - so a wider reach spreads the same water thinner, not further at full strength.\n\n"
                                + "A larger reach is a larger dome to draw and a larger sphere to search, so this is not free.",
                        "Higher - the top tiers bless a wider circle.",
                        "Lower - every tier reaches about the same; 0 makes reach depend on pond size alone.",
                        page, gives, "reach", "radius", "range", "blocks", "dome", "aura", "blessed"));

        // Worked from the text: the level is ten times blocks over 81, so 162 blocks give 10 × 162
        // / 81 = 20, and 8,100 give 1000, held to the 999 ceiling. The readout can show up to 999,
        // but the effects stop at 128.
        m.put("spiritualWater.effectLevelCap",
                new Entry("Highest Effect Level",
                        "The ceiling on the levels of Qi Absorption, Regeneration and Haste the water can give,"
                                + " up to 999. Ten by default, which only an Immortal blessed land touches.\n\n"
                                + "Raise it and a pond bigger than a Blessed Land climbs past ten, from level ten's"
                                + " curve: the level its Blessed Land has, times its blocks over 81 - an Immortal"
                                + " pond of 162 blocks is level 20, of 8,100 level 999. The readout over the water"
                                + " shows the level. The effects themselves stop at 128, the most the game can carry"
                                + " to a player.\n\n"
                                + "Regeneration past level six heals every tick, which is what the ceiling is for on a"
                                + " pack that wants the water strong but not that strong.",
                        "Higher - big ponds climb past ten, up to 999.",
                        "Lower - the better tiers hit the ceiling early and feel alike.",
                        page, gives, "effect", "level", "amplifier", "cap", "regeneration", "haste", "absorption"));

        // ---------- What it does to the world ----------

        m.put("spiritualWater.safeZoneDamage",
                new Entry("Safe Zone Damage",
                        "How much a hostile mob is hurt for every second it spends inside a pond's reach."
                                + " Twenty by default - a zombie lasts one second.\n\n"
                                + "The mobs are pushed back towards the edge as well; 0 keeps the push and drops the damage.",
                        "Higher - nothing hostile survives long inside the reach.",
                        "Lower - a gentler zone; 0 only shoves.",
                        page, world,
                        "safe", "zone", "damage", "hostile", "mob", "monster", "push"));

        // Boolean. The text scales the softening by grade, from a tenth at Inferior to three
        // quarters at Immortal, and says it also stops the knockback.
        m.put("spiritualWater.tribulationShelter",
                new Entry("Tribulation Shelter",
                        "Whether standing in spiritual water softens a tribulation's bolts - a tenth off at"
                                + " Inferior, up to three quarters off at Immortal - and stops them knocking"
                                + " you out of the pool.",
                        "ON - the water shelters you.",
                        "OFF - a tribulation is the same in the water as out of it.",
                        page, world,
                        "tribulation", "shelter", "lightning", "bolt", "knockback", "damage"));

        // Range 0 to 15, nine by default. The text says it takes effect only after a restart.
        // Every Grade Glows, next, never exceeds this value.
        m.put("spiritualWater.immortalLight",
                new Entry("Immortal Light",
                        "How much light Immortal spiritual water gives off, from 0 to 15. Nine by default:"
                                + " softer than a torch, and enough to keep eight blocks around a pool free of"
                                + " hostile spawns.\n\n"
                                + "Takes effect on restart - a block's light is fixed when the game starts.",
                        "Higher - a brighter, wider glow; 15 is glowstone.",
                        "Lower - dimmer; 0 and it does not glow at all.",
                        page, world,
                        "immortal", "light", "glow", "level", "lamp", "spawn"));

        // Boolean and restart-only like Immortal Light. Per the text the levels run from 1 at
        // Inferior up by one a grade to 6 at Supreme, capped by Immortal Light.
        m.put("spiritualWater.everyGradeGlows",
                new Entry("Every Grade Glows",
                        "Whether every grade of spiritual water gives off a little light, not only Immortal: one"
                                + " at Inferior and a step more each grade, six at Supreme - so a pond's grade shows at night - and"
                                + " never more than Immortal Light. Still spiritual water glows the same.\n\n"
                                + "Takes effect on restart - a block's light is fixed when the game starts.",
                        "ON - every grade glows, brighter as it climbs.",
                        "OFF - only Immortal glows.",
                        page, world,
                        "light", "glow", "grade", "night", "lamp", "every"));

        // Boolean for land turning. Land Turning Speed and Elements By Place, which follow,
        // qualify how fast and into what the land turns. The text says nothing is destroyed, only
        // changed in kind.
        m.put("spiritualWater.terraform",
                new Entry("Turn The Land",
                        "Whether a pond that reaches out slowly turns the land inside its reach spiritual:"
                                + " grass becomes spiritual grass of the pond's own grade - raised, too, where"
                                + " lower grass already is - grass and ferns become herbs of the elements of the"
                                + " place, kelp, seagrass, corals, sea pickles and lily pads become spiritual ones,"
                                + " flowers and pink petals become spiritual flowers, and trees become spiritual"
                                + " trees, logs and leaves, one element to a tree. Where two trees of different"
                                + " elements touch, the touching leaves burn away. Farmland and paths become"
                                + " spiritual farmland and paths of the grade, and bare dirt open to the light"
                                + " grows spiritual grass. A tree that bears the cultivation mod's fruit is never"
                                + " turned. Nothing else is destroyed; it changes kind.",
                        "ON - the blessed land looks blessed, in time.",
                        "OFF - the land around a pond stays exactly as it was.",
                        page, world,
                        "terraform", "land", "grass", "herb", "tree", "transform", "element",
                        "farmland", "path", "dirt", "flower"));

        // At 1.0 about four blocks a second are tried at Inferior, with more each tier up. Each
        // thrown stone adds twenty blocks tried on top of this. 0 is described as the same as off.
        m.put("spiritualWater.terraformSpeed",
                new Entry("Land Turning Speed",
                        "How fast the land turns, as a multiplier. At 1.0 a pond tries a handful of blocks a"
                                + " second - four at Inferior, more each tier up - so a ninety-block reach turns"
                                + " over days of play. Spirit stones thrown into the pond quicken it on top of"
                                + " this: every stone buys twenty extra blocks tried.",
                        "Higher - the land turns in hours rather than days.",
                        "Lower - slower; 0 is the same as off.",
                        page, world,
                        "terraform", "speed", "land", "rate", "stones", "quicken"));

        // Boolean. The description maps each kind of place to one or two elements and says a tree
        // takes the place of its trunk. The OFF text lets any of the five elements appear
        // anywhere.
        m.put("spiritualWater.elementsByPlace",
                new Entry("Elements By Place",
                        "Whether the herbs and trees the land turns to take the elements of where they grow. Under"
                                + " water and by the sea, rivers and beaches: water. Beside lava, the depths included:"
                                + " fire. Deserts, badlands and savannas: earth and fire. Fifty blocks over the sea"
                                + " and higher: metal, the element of the air; the mountains below that, metal and"
                                + " earth. Swamps: water and wood. Jungles: wood and water. Snow and the cold: water"
                                + " and metal. Mushroom fields: earth and wood. Forests: wood. Open grassland: wood"
                                + " and earth. The Nether: fire and earth; the End: metal and earth. Where a place"
                                + " grows two, each patch takes one of them. A tree takes the place its trunk stands"
                                + " in, and trees already turned are turned again to their place's element, a block at a time.",
                        "ON - the desert grows earth and fire, the sea water, the peaks metal.",
                        "OFF - any of the five, anywhere, patch by patch.",
                        page, world,
                        "element", "biome", "place", "desert", "ocean", "lava", "mountain",
                        "herb", "tree", "metal", "wood", "water", "fire", "earth"));

        // ---------- The land and its life ----------

        String life = "The Land And Its Life";

        // Boolean. The drain rate and the harm after the qi is gone are set by the two entries
        // that follow.
        m.put("spiritualWater.landRejectsEvil",
                new Entry("Spiritual Land Rejects The Evil",
                        "Whether anyone on the evil path standing on spiritual land - its grass, farmland or"
                                + " paths - is rejected: their qi drains every second, a share of the whole pool"
                                + " at once so that no recovery keeps up, and once it is gone they take a little"
                                + " harm every second until they step off. While it holds them they gather no qi"
                                + " - meditation, spirit plants and the water give them nothing. Players and"
                                + " wandering cultivators alike, by the cultivation mod's own morality line.",
                        "ON - the blessed land is no place for the evil.",
                        "OFF - spiritual land is only land.",
                        page, life,
                        "evil", "reject", "drain", "harm", "land", "morality", "righteous"));

        // Worked: 5 percent a grade step, so Inferior at 5 percent empties a full pool in 100 / 5
        // = 20 seconds, and Immortal at 7 × 5 = 35 percent in about 100 / 35 ≈ 2.9 seconds. The
        // text applies the same figure to the demonic land.
        m.put("spiritualWater.rejectionQiPercent",
                new Entry("Qi Drained A Second",
                        "How much of the whole qi pool the land takes every second, in percent, on Inferior"
                                + " land - and that again for every grade above, so Immortal land takes seven times"
                                + " as much. 5 empties a full pool in twenty seconds on Inferior land and in about"
                                + " three on Immortal. The demonic land drains the righteous by the same figure.",
                        "Higher - the pool is gone in moments.",
                        "Lower - a slower drain.",
                        page, life,
                        "qi", "drain", "percent", "reject"));

        // Worked: the harm grows by half again each grade step, so 1 at Inferior becomes 1 + 6 ×
        // 0.5 = 4 at Immortal. At 0 the land only drains.
        m.put("spiritualWater.rejectionDamage",
                new Entry("Harm Once The Qi Is Gone",
                        "The harm a second, once the qi is gone, on Inferior land; half as much again every"
                                + " grade above - 1 is one point at Inferior and four at Immortal. Small, and it"
                                + " does not stop. The demonic land harms by the same figure.",
                        "Higher - the land kills quickly.",
                        "Lower - a slow, small harm; 0 drains only.",
                        page, life,
                        "damage", "harm", "reject", "land"));

        // Boolean. The healing rate is set by Healing A Second, next.
        m.put("spiritualWater.animalsHeal",
                new Entry("The Living Heal",
                        "Whether injured animals heal inside a pond's reach, from the water's ambient energy"
                                + " - and wandering cultivators who are not evil heal with them. A player there"
                                + " already has the water's regeneration.",
                        "ON - herds and travellers mend by the water.",
                        "OFF - only standing in the water heals.",
                        page, life,
                        "heal", "animal", "regeneration", "health", "righteous"));

        // Worked: the rate times the grade's number, so 0.5 × 1 at Inferior, 0.5 × 2 = 1 at Low
        // and 0.5 × 7 = 3.5 at Immortal.
        m.put("spiritualWater.healPerSecond",
                new Entry("Healing A Second",
                        "Health a second they heal, for every grade: 0.5 is half a point a second at"
                                + " Inferior, a whole point at Low, and three and a half at Immortal.",
                        "Higher - quicker mending.",
                        "Lower - slower.",
                        page, life,
                        "heal", "health", "rate"));

        // Boolean. The years added per tick are set by the next entry.
        m.put("spiritualWater.fruitAging",
                new Entry("Fruit Ages In The Water's Reach",
                        "Whether the cultivation mod's fruit ages faster inside a pond's reach - the fruit's"
                                + " worth is its age in years. The trees that bear it are never turned spiritual,"
                                + " so a fruit keeps its tree.",
                        "ON - a fruit tree by the water is a treasure.",
                        "OFF - fruit ages at its own pace.",
                        page, life,
                        "fruit", "years", "age", "tree", "grow"));

        // Worked: divided by five per grade down, so 300, 60, 12, 2.4, 0.48, 0.096 and 0.0192. At
        // twenty ticks a second, 0.0192 × 20 ≈ 0.38 years a second, about a year every 2.6 seconds
        // at Inferior.
        m.put("spiritualWater.fruitYearsPerTick",
                new Entry("Years A Tick At Immortal",
                        "Years a fruit gains every tick inside Immortal water's reach - hundreds by default."
                                + " Each grade below gives a fifth as many: with 300, Supreme 60, Top"
                                + " 12, High 2.4, Mid about half a year, Low about a tenth and Inferior"
                                + " a fiftieth - a year every few seconds.",
                        "Higher - centuries in moments.",
                        "Lower - gentler.",
                        page, life,
                        "fruit", "years", "tick", "rate", "immortal"));

        // Worked: extra chances per grade step, so with 1, Inferior gets 1 and Immortal 7. Added
        // to the usual chance, that gives about two and eight times the speed. 0 leaves plain
        // moist farmland.
        m.put("spiritualWater.farmlandGrowth",
                new Entry("Spiritual Farmland Growth",
                        "How many extra chances to grow a crop on spiritual farmland gets every time the game looks"
                                + " at the farmland, for every grade step. With 1, a crop on Inferior farmland"
                                + " gets one more - about twice as fast - and on Immortal seven more, about"
                                + " eight times as fast. The crop's own needs still count: light, and any"
                                + " other mod's say over growth.\n\n"
                                + "Spiritual farmland is spiritual grass tilled with a hoe, or plain farmland"
                                + " inside a pond's reach. It never dries out and is never trampled; covered,"
                                + " it is its grade's grass again.",
                        "Higher - harvests in minutes.",
                        "Lower - 0 and it grows like plain moist farmland.",
                        page, life,
                        "farmland", "crop", "grow", "harvest", "hoe", "till", "seed"));

        // Worked: percent per grade step, so with 10, Inferior gets 10 and Immortal 7 × 10 = 70.
        // The text applies it to any walker and removes it on stepping off.
        m.put("spiritualWater.pathSpeed",
                new Entry("Spiritual Path Speed",
                        "How much quicker anything walking on a spiritual path is, in percent, for every"
                                + " grade step: with 10, Inferior paths add ten percent and Immortal paths"
                                + " seventy. Players, animals, cultivators, mounts and monsters alike; the"
                                + " quickness comes off as soon as they step off. Like any speed it widens"
                                + " the view, which the game's FOV Effects slider tones down.\n\n"
                                + "A spiritual path is spiritual grass flattened with a shovel, or a plain path"
                                + " inside a pond's reach.",
                        "Higher - roads you fly along.",
                        "Lower - 0 and a path is only a path.",
                        page, life,
                        "path", "speed", "road", "walk", "shovel", "quick"));

        // Boolean. The group literal is shared with the next entry only by identical spelling.
        m.put("spiritualWater.seedsBecomeHerbSeeds",
                new Entry("Seeds Become Spirit Herb Seeds",
                        "Whether wheat seeds left in spiritual water of any grade come out, after ten"
                                + " seconds, as the cultivation mod's Spirit Herb Seeds - the whole"
                                + " stack, one for one. They grow its Spirit Herb Crop, harvested for Spirit Herbs for"
                                + " its alchemy - on its Spirit Fields only, not on farmland - so a Spirit"
                                + " Field can be sown from the wheat you already have rather than from a"
                                + " herb found in the wild.",
                        "ON - wheat seeds turn in the water.",
                        "OFF - wheat seeds stay wheat seeds.",
                        page, "Seeds And Food",
                        "seed", "seeds", "wheat", "herb", "crop", "farm", "alchemy"));

        // Worked: Inferior bread at 11 points × 15 = 165 qi. Supreme is 32 times Inferior, which
        // matches the default two-fold Qi Per Tier over five steps, 2^5 = 32. At 0 steeped food
        // only feeds.
        m.put("spiritualWater.foodQiPerHunger",
                new Entry("Qi From Steeped Food",
                        "Bread, apples, cooked beef and the golden apples steep in the water like anything else: a stack"
                                + " left in it ten seconds comes out at the water's grade, and a lesser grade"
                                + " climbs. Eaten, a steeped food fills as the food it was, keeps you full for"
                                + " longer the better its grade, and gives qi for what it is worth: a point"
                                + " for every point of hunger it fills, a point for every point of saturation"
                                + " it gives, and a point for every second of every effect it carries - two"
                                + " a second at level two. This much qi a point, times its grade's"
                                + " qi multiplier, the same one the water pays by. With 15, Inferior bread"
                                + " (11 points) gives 165 qi, an Inferior steak 312, an Inferior golden"
                                + " apple 2,154 - its regeneration and absorption count - and an Inferior"
                                + " enchanted golden apple 17,004; Supreme is 32 times that. Immortal"
                                + " water makes the Immortal Apple of a golden apple instead.",
                        "Higher - a meal worth sitting down to.",
                        "Lower - 0 and steeped food only feeds.",
                        page, "Seeds And Food",
                        "food", "bread", "apple", "beef", "steak", "eat", "qi", "hunger", "golden apple",
                        "saturation", "worth"));

        // Group label for the flight entries that follow. The variable is named flow, and the
        // label it holds is "Flight".
        String flow = "Flight";

        // The listed speeds rise by roughly the same factor each grade, about 1.7 (50 / 28.9 ≈
        // 1.73), from an ordinary sword's 1.1 up to this value at Immortal. Not sprinting, the
        // text halves it.
        m.put("spiritualWater.flightTopSpeed",
                new Entry("Flight Speed At Immortal",
                        "Every steeped weapon and tool - sword, axe, pickaxe, shovel and hoe,"
                                + " spiritual or demonic - is a sword the cultivation mod's Sword"
                                + " Flight will carry you on, and it flies faster for its grade. This is"
                                + " how fast an Immortal piece flies, in blocks a tick at full"
                                + " sprint; a tick is a twentieth of a second. Each grade below flies the same fraction"
                                + " slower, down to an ordinary sword's pace of about 1.1 below Inferior:"
                                + " with 50, Inferior 1.9, Low 3.2, Mid 5.6, High"
                                + " 9.7, Top 16.8, Supreme 28.9 and Immortal 50."
                                + " Not sprinting, half that. A spiritual vessel flies at its own grade's speed.\n\n"
                                + "Fast enough outruns the world: past a few blocks a tick the land ahead"
                                + " cannot load as quickly as you reach it, and you wait at its edge until it does."
                                + " A server lets a rider move this fast; the game's usual limit is ten blocks a tick.",
                        "Higher - a continent in a minute, if the world keeps up.",
                        "Lower - the grades fly closer to an ordinary sword.",
                        page, flow,
                        "flight", "fly", "sword", "speed", "vessel", "blocks"));

        // Boolean. The text says a vessel ridden either way costs no qi, and Sword Flight still
        // works on a vessel when this is off.
        m.put("spiritualWater.vesselFlight",
                new Entry("The Vessel Flies On Its Own",
                        "Whether a spiritual vessel flies with no technique at all. Right-click with it in the main hand"
                                + " while looking up at the open sky and you stand on it and rise - nothing learned, no qi"
                                + " spent, so a Mortal can ride one. Come down to the ground and crouch for half"
                                + " a second to step off; it goes back to your hand. It flies at"
                                + " its own grade's speed - the grade of water it was made for.\n\n"
                                + "Sword Flight still carries you on a vessel either way, and a vessel ridden that way costs no"
                                + " qi either.",
                        "ON - anyone can fly on a vessel.",
                        "OFF - only Sword Flight carries you on one.",
                        page, flow,
                        "vessel", "flight", "fly", "mortal", "technique", "qi"));

        // Boolean, on as shipped. Per its text it touches only creative mode, and survival and
        // adventure always go by cultivation.
        m.put("spiritualWater.creativeFullShare",
                new Entry("Creative Draws It All",
                        "Whether a player in creative mode draws all of every spiritual vessel, flying sword and steeped piece"
                                + " they ride or hold, whatever their realm. On as it ships: creative is for building and"
                                + " trying things, so a Mortal in creative flies an Immortal vessel at its full pace.\n\n"
                                + "Survival and adventure are never touched: there a vessel answers its rider by cultivation, as always.",
                        "ON - creative is never held to a share.",
                        "OFF - a creative player draws the share their realm gives.",
                        page, flow,
                        "vessel", "sword", "creative", "share", "realm", "flight"));

        // Inferior hovers at this height and Low at twice it, so a value of 2 has Low hover at 4.
        // 0 lets every grade fly freely. Mid and above are described as always flying freely.
        m.put("spiritualWater.hoverHeight",
                new Entry("Hover Height Of Inferior",
                        "Below Mid, a steeped piece is a hoverboard rather than a flying sword. It holds this many"
                                + " blocks over whatever is beneath it - ground or water - rising with a hill and"
                                + " sinking into a valley by itself, with no key pressed; crouch and it lets you down. Inferior"
                                + " hovers this high and Low twice as high; a vessel hovers as its own grade's gear does. Mid and"
                                + " above fly freely, as high as you like.",
                        "Higher - a board that clears the treetops.",
                        "Lower - skimming the grass. 0 lets every grade fly freely.",
                        page, flow,
                        "hover", "height", "flight", "board", "inferior", "low"));

        // Boolean. The text says take-off, landing and stepping off are unchanged, and that
        // Inferior and Low hoverboards keep their own level flight regardless.
        m.put("spiritualWater.crosshairFlight",
                new Entry("Flight Follows The Crosshair",
                        "Whether a flight under Sword Flight - on a flying sword or treasure of the cultivation"
                                + " mod's, a steeped weapon or"
                                + " tool, or a spiritual vessel - goes where your crosshair points, the"
                                + " way wings do. Hold forward and you fly along your look, climbing as you"
                                + " look up and diving as you look down, at the same speed the piece always"
                                + " flew - a sprint's pace when you sprint, half at a walk. Let go and the air slows you as it always has."
                                + " Taking off, landing and stepping off are untouched, and jump and sneak"
                                + " still lift and lower you.\n\n"
                                + "A hoverboard - Inferior and Low gear - keeps its height over the ground"
                                + " and its level flight.",
                        "ON - fly where you look.",
                        "OFF - the cultivation mod's own steering: level flight, jump and sneak to rise and fall.",
                        page, flow,
                        "flight", "fly", "crosshair", "look", "steer", "elytra", "wings", "sword"));

        // Boolean. The larger, smaller, page and group arguments share one line here, in the same
        // order as every other call.
        m.put("spiritualWater.flightHints",
                new Entry("How To Take Off",
                        "Whether the first time you hold each kind of thing that can carry you - a flying"
                                + " sword or treasure, a steeped weapon or tool, a spiritual vessel - a"
                                + " short line over the hotbar says how to take off on it: the Sword Flight"
                                + " technique for a sword or a steeped piece, a right-click looking up for a vessel."
                                + " Each kind is told once, and the player remembers having been told.",
                        "ON - a reminder the first time.", "OFF - no reminders.", page, flow,
                        "flight", "hint", "message", "take off", "technique", "vessel"));

        // Range 0 to 100. It scales only the drawn shine; the text says facing, leaning and the
        // trail stay either way and that it is drawn on the local screen only.
        m.put("spiritualWater.vesselEffects",
                new Entry("Vessel Shine",
                        "How much of a flying spiritual vessel's shine is drawn, from 0 to 100: the gentle bob while it hovers,"
                                + " the soft glow beneath it and the motes of qi that drift off it, all in its grade's own"
                                + " colour - jade for the lower grades, gold toward the top, honey for Immortal"
                                + " - and brighter and busier the higher the grade.\n\n"
                                + "Whatever this is, the vessel still faces the way it flies, leans into its"
                                + " turns, lifts its nose to climb and settles level to hover, and its trail"
                                + " still streams behind you. Drawn on your own screen only.",
                        "Higher - the whole shine; 100 is all of it.", "Lower - quieter; 0 leaves the vessel plain.", page, flow,
                        "vessel", "flight", "glow", "motes", "bob", "effects", "particles", "shine"));

        // Group for the spread, spread-step and resting-source entries.
        String flows = "How It Flows";

        // Worked: the grade's reach is this value minus the step times the grade's place, so with
        // 13 and 2, 13 − 2g for g from 0 gives 13, 11, 9, 7, 5, 3 and 1. The text caps it at 15,
        // and 0 means no grade spreads.
        m.put("spiritualWater.spread",
                new Entry("Sideways Reach Of Inferior",
                        "How far sideways a fresh block of Inferior water travels, in blocks."
                                + " Every grade falls into any hole beneath it for free; this is"
                                + " the sideways reach, and each grade above Inferior travels less"
                                + " by the step below.\n\n"
                                + "With 13 and a step of 2: Inferior 13, Low 11, Mid 9,"
                                + " High 7, Top 5, Supreme 3, Immortal 1. One"
                                + " Immortal block in the open becomes a three-by-three and stops; one"
                                + " Inferior block fills a basin thirteen blocks out in every"
                                + " direction. Where the water comes to rest it becomes a source and"
                                + " spreads again from there, until its reach is spent.\n\n"
                                + "15 is the most the water can remember. 0 means no grade spreads at all.",
                        "Higher - every grade travels further; the lower grades flood a field.",
                        "Lower - tighter ponds; at 0 a bucket is one block and stays one block.",
                        page, flows,
                        "spread", "flow", "reach", "travel", "distance", "basin", "fill", "viscosity", "sideways"));

        // Paired with the entry above. At 0 every grade reaches as far as Inferior.
        m.put("spiritualWater.spreadStep",
                new Entry("Reach Lost Per Grade",
                        "How much less each grade above Inferior travels, in blocks."
                                + " 2 with the default reach gives Inferior 13 down to Immortal 1."
                                + " 0 makes every grade travel as far as Inferior.",
                        "Higher - the good water barely moves.",
                        "Lower - the grades travel more alike.",
                        page, flows,
                        "spread", "step", "grade", "flow", "reach"));

        // Boolean, off as shipped. The grade's reach limits how far the water runs either way.
        m.put("spiritualWater.restingBecomesSource",
                new Entry("Water That Rests Becomes A Source",
                        "Whether water that comes to rest within its reach becomes a source block."
                                + " Off, as it ships: spiritual water flows as plain water does - the block"
                                + " poured is a source and the rest is a spill that drains when the source goes"
                                + " - and a pond grows only by eating its Spirit Obsidian lining when it is fed a catalyst."
                                + " On, a pour fills what it reaches with sources - a basin, a chasm"
                                + " - and the pond is as big as the water travelled. Either way the grade's reach limits"
                                + " how far it runs.",
                        "ON - a bucket fills the hole it is poured into.",
                        "OFF - a bucket is one source and a spill, as plain water.",
                        page, flows,
                        "spread", "source", "settle", "fill", "infinite", "basin"));

        // Range 0 to 100. Its group literal "The Dome" is shared with Pond Hum only by identical
        // spelling.
        m.put("spiritualWater.membraneOpacity",
                new Entry("Membrane Strength",
                        "How strongly the membrane over a blessed land is drawn, from 0 to 100.\n\n"
                                + "The membrane is a thin tinted skin exactly the reach away from the pond's bank - measured from"
                                + " the edge of the water, not its middle, so a lake and a puddle of the same"
                                + " grade reach the same distance past their shores. From outside it is a dome;"
                                + " from inside it is the sky of another place; and it brightens where you"
                                + " are about to pass through it.\n\n"
                                + "0 hides it and leaves only the ring of motes along the ground. Drawn on your"
                                + " own screen only - it changes nothing about what the land does.",
                        "Higher - a bolder skin, easy to see from far off.",
                        "Lower - fainter; 0 hides it.",
                        page, "The Dome",
                        "dome", "membrane", "opacity", "visible", "boundary", "reach", "edge", "skin"));

        // Boolean. Per the text the volume runs from a fifth at Inferior to half at Immortal, and
        // where reaches overlap the better water, or of equals the larger pond, is heard.
        m.put("spiritualWater.pondHum",
                new Entry("Pond Hum",
                        "Whether standing inside a pond's reach plays its hum, which deepens as"
                                + " the pond grows: a light trickle of water in a seep or a pool,"
                                + " the game's beacon hum in a spring and lower in a wellspring, every"
                                + " four seconds as a beacon gives it, and a temple bell every ten"
                                + " seconds in a blessed land - the deepest bell of all in a great"
                                + " pond of a thousand blocks or more. It is louder the better the water - from"
                                + " a fifth of full volume at Inferior to half at Immortal -"
                                + " and where two reaches overlap you hear the better water, or"
                                + " of two alike the larger pond. The first comes the moment you step in,"
                                + " so a blessed land is heard as well as seen.\n\n"
                                + "It plays on the Ambient slider, and on your own game only.",
                        "ON - a blessed land hums.",
                        "OFF - silence.",
                        page, "The Dome",
                        "hum", "sound", "ambient", "reach", "noise", "audio"));

        // Group for the four cultivator entries that follow.
        String men = "Cultivators And The Water";

        // Boolean. The text says it needs a base mod whose wandering cultivators cultivate at all,
        // and otherwise does nothing.
        m.put("spiritualWater.cultivatorsCultivate",
                new Entry("Wild Cultivators Cultivate Here",
                        "Whether the wandering cultivators cultivate inside a blessed land.\n\n"
                                + "A cultivator inside a pond's reach takes in the reach's qi each second - the water's own"
                                + " figure if it is standing in it - and its cultivation bar rises as a"
                                + " player's would, with a shimmer of motes when it does. Needs a base"
                                + " mod in which wandering cultivators cultivate at all; with an older one this does nothing.",
                        "ON - a blessed land draws cultivators and makes them stronger.",
                        "OFF - only players cultivate on the water.",
                        page, men,
                        "cultivator", "npc", "wild", "wandering", "cultivate", "qi", "bar"));

        // Per the text, regard falls by 4 a second for an Inferior treasure up to 16 for an
        // Immortal one, within twenty-four blocks. Creative players are never coveted.
        m.put("spiritualWater.cultivatorsCovet",
                new Entry("Cultivators Covet The Water",
                        "Whether cultivators covet what they see in a player's hand: spiritual water, and"
                                + " in a greedier world spirit stones and pills too - Wild Cultivators, What They Covet, says which.\n\n"
                                + "A treasure held in either hand, seen by a wandering cultivator within"
                                + " twenty-four blocks, lowers that cultivator's regard for the holder every"
                                + " second - by 4 for an Inferior one up to 16 for an Immortal one"
                                + " - until it turns hostile and comes for it with its own spells and"
                                + " blades. From indifference that takes three seconds for Inferior water and"
                                + " one for Immortal; one who likes the holder a great deal holds out"
                                + " much longer. A sect-mate will not strike a sect-mate except in"
                                + " a ruthless world, and creative players are not coveted.",
                        "ON - carrying the water in the open is a risk.",
                        "OFF - cultivators ignore what you hold.",
                        page, men,
                        "cultivator", "greed", "covet", "hostile", "attack", "bucket", "vessel", "treasure"));

        // A percentage, where 0 means no snatching. The text says killing the cultivator drops the
        // treasure again.
        m.put("spiritualWater.snatchChance",
                new Entry("Snatch Chance",
                        "The chance, in percent, that a cultivator's blow knocks a treasure out of"
                                + " a player's hand - to the ground to be fought over, or into"
                                + " its own pack with the scramble off. Killing that cultivator drops"
                                + " it again. 0 means they never snatch.",
                        "Higher - hold on tight.",
                        "Lower - they have to kill you for it.",
                        page, men,
                        "snatch", "steal", "cultivator", "chance", "hand", "bucket"));

        // Boolean. The text has it apply even when inventories are kept on death, and a prevented
        // death keeps the water.
        m.put("spiritualWater.dropOnDeath",
                new Entry("Always Drop The Water On Death",
                        "Whether a player who dies always drops their spiritual water where they"
                                + " fell - buckets and vessels holding it, from the whole inventory -"
                                + " even when the world keeps inventories on death. The treasure stays"
                                + " in the world to be fought over. A death that something prevents, such"
                                + " as a technique or a totem, keeps it in hand.",
                        "ON - the water is lost with the fight.",
                        "OFF - the game's own inventory rules apply.",
                        page, men,
                        "death", "drop", "keep", "inventory", "bucket", "vessel"));

        // Group for the two steeped-block entries that follow.
        String steeping = "Steeped Building Blocks";

        // Worked: eight sets of 348 is 8 × 348 = 2,784 steeped blocks. The text says it is read at
        // start-up, so a change needs a restart, and server and players must agree.
        m.put("spiritualWater.steepBuildingBlocks",
                new Entry("Steep The Building Blocks",
                        "Whether every block of the game's Building Blocks tab steeps in the water - logs"
                                + " and planks, stone and bricks, copper, the metal blocks, and every stair,"
                                + " slab, wall, fence, gate, door, trapdoor, button and pressure plate made of them.\n\n"
                                + "Leave a stack in the water ten seconds and the whole stack comes out steeped at the"
                                + " water's grade, the game's own block under the grade's colour, in a tab of its own a"
                                + " grade. A steeped stack of a lesser grade climbs to the water's. In Immortal water"
                                + " an Immortal stack is cleansed instead, and the ninth cleansing seals it: nothing"
                                + " breaks a sealed block - no tool, explosion, wither, dragon or piston.\n\n"
                                + "The torch, the soul torch, the lantern and the soul lantern steep the"
                                + " same way, and give full light in every grade - the soul ones too. A steeped torch burns"
                                + " with its grade's colour.\n\n"
                                + "Read as the game starts, so a change waits for a restart, and a server and its players"
                                + " must agree. Switched off, steeped blocks already placed are gone from a world the next"
                                + " time it loads.",
                        "ON - 2,784 steeped blocks, eight sets of the 348, and the torches and lanterns.",
                        "OFF - the building blocks stay as they are.",
                        page, steeping,
                        "building", "block", "steep", "stairs", "wall", "planks", "bricks", "sealed",
                        "unbreakable", "tab", "torch", "lantern", "light"));

        // The text puts the full blocks at 140 and the shape states at about 115,000 of the
        // 117,000 added, so switching this off leaves roughly 2,000 states.
        m.put("spiritualWater.steepBuildingShapes",
                new Entry("Steep Their Shapes Too",
                        "Whether the stairs, slabs, walls, fences, gates, doors, trapdoors,"
                                + " buttons, pressure plates, bars and chain steep as well, and not only"
                                + " the 140 full blocks.\n\n"
                                + "A shape comes with every state the game gives it - a wall has 324, one"
                                + " for each way it can join - so the shapes are about 115,000 of the 117,000 states"
                                + " the steeped blocks add. That is memory a large pack feels; with this off the full blocks"
                                + " still steep. Read as the game starts.",
                        "ON - every shape, in every grade.",
                        "OFF - the full blocks only.",
                        page, steeping,
                        "shapes", "stairs", "slab", "wall", "fence", "door", "memory", "states"));

        // Uses the world group but is put last, after the steeping entries. Map order therefore
        // does not keep it next to the other entries of that group.
        m.put("spiritualWater.immortalWarms",
                new Entry("Immortal Warmth",
                        "Whether Immortal spiritual water melts the ice and snow beside it and thaws"
                                + " anything that walks in frozen.",
                        "ON - a warm pool, even in the tundra.",
                        "OFF - it glows but it does not warm.",
                        page, world,
                        "immortal", "warm", "heat", "ice", "snow", "thaw", "freeze"));
    }

    /*
     * Builds the player-facing text of the settings screen: each setting's name, description, effect
     * of raising and lowering it, placement and search words. The text is kept in insertion-ordered
     * maps keyed by dotted paths. Settings are keyed "section.field", as in "demonicLiquid.turnsLand"
     * or "waterGrades.low.flowDelay". Sub-tab intros are keyed "Tab.SubTab" and group intros
     * "Tab.SubTab.Group". The water-grade pages are generated by looping one builder over an "all"
     * pseudo-grade and then the seven grades, reading each grade's built-in numbers from GradeNumbers.
     * The demonic liquid, auto scaling and wild cultivator text is written out by hand.
     */
    /**
     * Holds only static builders and text, and is declared final.
     */

    /**
     * Adds the Demonic Liquid page's settings to out, in the order the page lists them; every
     * entry shares the page label and takes one of the four group labels below.
     */
    private static void demonicLiquid(LinkedHashMap<String, Entry> out) {
        // Labels are held in locals so every entry of a group spells the group name the same way.
        String page = "Demonic Liquid";
        String eats = "What It Eats";
        String does = "What It Does";
        String springs = "Where It Springs";
        String land = "Demonic Land";

        // Keys follow "demonicLiquid.<field>"; out is a LinkedHashMap, so a second put with the
        // same key would replace the entry but keep its first position.
        out.put("demonicLiquid.turnsLand", new Entry("Turns The Land Demonic",
                "Whether a demonic source turns the grass around it into demonic grass"
                        + " of its own grade - two blocks out at Inferior, two more every"
                        + " grade, fourteen at Immortal. Spiritual grass of a lower grade"
                        + " is taken too, and spiritual water takes lower demonic grass back"
                        + " the same way; ground of the same grade is left alone.",
                "ON - the land around a demonic pool darkens.",
                "OFF - only the liquid itself is demonic.",
                page, land, "land", "grass", "demonic", "corrupt", "terrain"));

        out.put("demonicLiquid.landRejectsRighteous", new Entry("Demonic Land Rejects The Righteous",
                "Whether anyone on the righteous path standing on demonic grass is"
                        + " rejected: their qi drains every second, a share of the whole pool"
                        + " at once, and once it is gone they take a little harm every"
                        + " second until they step off. While it holds them they gather no"
                        + " qi - meditation, spirit plants and the water give them nothing."
                        + " Players and wandering cultivators alike. How much it drains and"
                        + " harms is on the Spiritual Water page.",
                "ON - the righteous keep off it.",
                "OFF - demonic grass is only grass.",
                page, land, "righteous", "reject", "drain", "harm", "land", "morality"));

        out.put("demonicLiquid.gearOnlyForTheEvil", new Entry("Demonic Gear Only For The Evil",
                "Whether demonic gear is safe only on the evil path. A player or a"
                        + " wandering cultivator who is not yet evil, with a demonic weapon"
                        + " or tool in either hand or a demonic piece of armour worn, is"
                        + " withered by it - harder for a better grade - and loses morality"
                        + " every second, until they cross below -50, where the cultivation"
                        + " mod counts them evil. From then on the gear is theirs and does"
                        + " them no harm. Creative players are left alone.",
                "ON - the gear drags its wielder toward the evil path.",
                "OFF - anyone wields it, as before.",
                page, "Demonic Gear", "gear", "demonic", "evil", "morality", "wither", "path"));

        // The doubling in the text runs over the seven grades: Inferior 1, then 2, 4, 8, 16, 32,
        // and 2^6 = 64 at Immortal. Five Immortal pieces in use therefore come to 5 × 64 = 320 a
        // second.
        out.put("demonicLiquid.gearMoralityPerSecond", new Entry("Gear Morality Per Second",
                "How much morality a second one piece of Inferior demonic gear takes"
                        + " from someone not yet evil. Each grade above takes twice the"
                        + " grade below - 1, 2, 4 and so on to 64 a second for an Immortal"
                        + " piece - and every piece in use counts, so a full set and a blade"
                        + " take five times one piece.",
                "More - the turn to evil comes sooner.",
                "Less - it comes slower; 0 takes none, and only the wither bites.",
                page, "Demonic Gear", "gear", "demonic", "morality", "evil", "per second"));

        // "\n\n" splits the description into paragraphs; the first states the switch, the second
        // the detail.
        out.put("demonicLiquid.corrodes", new Entry("It Eats",
                "Whether demonic liquid eats the blocks around it.\n\n"
                        + "A source block now and then takes one block beside it - any side, up included - and that block becomes more of the same liquid, so a pool left alone keeps growing. Blocks nothing can break, Condensed Spirit Obsidian and spiritual water of a higher grade are never taken; spiritual water of the same grade or lower is.",
                "ON - it spreads until something holds it.",
                "OFF - it still flows and still burns, but eats nothing.",
                page, eats, "demonic", "corrode", "eat", "spread", "consume", "liquid"));

        // Per the text, 0 is an allowed value and means no eating at all, not the default pace.
        out.put("demonicLiquid.corrosionSpeed", new Entry("How Fast It Eats",
                "A multiplier on the pace it eats at.\n\n"
                        + "At 1.0 an Inferior source takes a block about every eight minutes and an Immortal one about every minute, at the default random tick speed - and every block it takes eats in turn.",
                "Higher - it spreads faster. 2.0 is twice the pace.",
                "Lower - slower; 0 stops it eating altogether.",
                page, eats, "speed", "corrode", "spread", "pace", "demonic"));

        out.put("demonicLiquid.sparesContainers", new Entry("Spare Containers",
                "Whether it leaves chests, furnaces and every other block that holds something alone. Off by default: it eats everything, and what was inside goes with it.",
                "ON - it flows round your storage.",
                "OFF - nothing is safe from it but the condensed stone.",
                page, eats, "chest", "container", "storage", "spare", "demonic"));

        // Uses the same doubling as the gear setting, 1 at Inferior to 64 at Immortal; the second
        // paragraph covers the harm that comes regardless of this number.
        out.put("demonicLiquid.moralityPerSecond", new Entry("Morality Lost Per Second",
                "How much morality a second in Inferior demonic liquid takes from a player or a wandering cultivator. Each grade above takes twice the one below - 1, 2, 4 and so on to 64 a second in Immortal at the default. Below -50 the cultivation mod counts a cultivator as evil, with everything that means for their tribulation, their heart demon and the cultivators around them.\n\n"
                        + "On top of that, whoever stands in it burns, is poisoned - withered too from Top up - and takes one more point of damage a second for each grade.",
                "Higher - a short soak turns a cultivator.",
                "Lower - 0 takes no morality at all.",
                page, does, "morality", "evil", "demonic", "karma", "corrupt", "path"));

        out.put("demonicLiquid.turnsCreatures", new Entry("Creatures Turn Demonic",
                "Whether a creature that wades in turns demonic: half again as tough and as strong at Inferior, three times at Immortal, faster, harder to knock back, never burned again, healed by the liquid - and violent toward every living thing that is not demonic itself. A cow or a villager is given a blow of its own; a skeleton or a creeper keeps its own and aims it at everything. Bosses and wandering cultivators never turn.",
                "ON - what falls in comes out a demon.",
                "OFF - creatures burn in it like everyone else.",
                page, does, "creature", "mob", "demonic", "turn", "hostile", "violent"));

        out.put("demonicLiquid.naturalSprings", new Entry("Natural Springs",
                "Whether demonic springs form in newly made land - Inferior, Low and Mid in the Nether, High to Immortal in the outer End, the richest the rarest. Each is a small pool walled in Condensed Spirit Obsidian on every side but the top, which is open air, so it stays put until the wall is broken or something is set on top of it - that, it eats. A bucket takes from it like any pool. Only chunks made after the change are affected.",
                "ON - springs wait in the Nether and the End.",
                "OFF - the only demonic liquid is what somebody brings.",
                page, springs, "spring", "nether", "end", "worldgen", "natural", "demonic"));
    }

    /**
     * Adds the Auto Scaling page's switch, its seed and its three growth rates, all under the
     * single "Seed & Rates" group.
     */
    private static void autoScaling(LinkedHashMap<String, Entry> out) {
        String page = "Auto Scaling";
        String group = "Seed & Rates";

        // The switch comes first so the seed and rates are listed beneath the setting that turns
        // them on.
        out.put("autoScaling.enableAutoScaling", new Entry("Work The Whole Curve Out Automatically",
                "Instead of filling in two hundred boxes, give this one seed number and three growth rates and it works out every breakthrough from Qi Refining layer 1 to Tribulation Transcendence Peak.\n\n"
                        + "It changes what counts as \"the game's own number\" everywhere: a realm left on useGameNumbers takes its figures from this curve rather than from the base mod. A realm switched off it still uses the numbers you typed.\n\n"
                        + "Off by default - nothing changes unless you turn it on.",
                "ON - one seed and three rates decide all hundred and seventeen breakthroughs.",
                "OFF - the base mod's own figures, or yours.",
                page, group, "auto", "scaling", "curve", "seed", "generate", "math"));

        // Per the text, every other cost is the seed multiplied up by the rates, so changing the
        // seed scales the whole curve. Doubling it doubles every breakthrough.
        out.put("autoScaling.autoScalingSeedRequirement", new Entry("Seed - Qi Refining Layer 1",
                "The one number everything else is built from: what Qi Refining's very first layer costs. Every other breakthrough in every realm is reached by multiplying up from here by the three rates below - nothing else is ever set directly.\n\n"
                        + "Only consulted while the switch above is on.",
                "Higher - the whole game gets proportionally slower, from the first breakthrough to the last.",
                "Lower - the whole game gets proportionally faster.",
                page, group, "seed", "first", "layer", "base", "start", "auto"));

        // 1.12 means each layer costs 12% more than the last: a layer costing 100 is followed by
        // one costing 112.
        out.put("autoScaling.autoScalingLayerStepRate", new Entry("Layer Growth Rate",
                "How much dearer each ordinary layer is than the one before it - advancing inside the same Early, Middle or Late bucket. 1.12 means twelve per cent more each time.\n\n"
                        + "The smallest of the three rates and the one that fires most often. It is kept below the sub-stage and realm rates automatically even if you set it higher, so the curve can never end up backwards.",
                "Higher - the climb inside a sub-stage steepens sharply.",
                "Lower - toward 1.0, layers inside a sub-stage all cost about the same.",
                page, group, "layer", "rate", "growth", "auto", "step"));

        // 1.45 applies to the layer before the crossing: 100 becomes 145 when crossing into the
        // next sub-stage.
        out.put("autoScaling.autoScalingSubStageStepRate", new Entry("Sub-Stage Growth Rate",
                "How much dearer a sub-stage crossing is - Early into Middle, Middle into Late, Late into Peak - while staying in the same realm. 1.45 means that crossing needs forty-five per cent more than the layer right before it.\n\n"
                        + "Meant to sit between the layer rate and the realm rate.",
                "Higher - each sub-stage crossing is a noticeable wall.",
                "Lower - sub-stages blur into one another.",
                page, group, "substage", "rate", "growth", "auto", "crossing"));

        // 2.2 applies to the Peak just cleared: a Peak of 100 makes the next realm's first layer
        // 220, which is 120% more.
        out.put("autoScaling.autoScalingRealmStepRate", new Entry("Realm Growth Rate",
                "How much dearer a whole realm breakthrough is - clearing one realm's Peak and entering the next realm's first layer. 2.2 means that jump needs one hundred and twenty per cent more than the Peak layer you just cleared.\n\n"
                        + "The biggest of the three by design: a whole new realm should demand noticeably more than one more sub-stage would.",
                "Higher - later realms become enormous; the curve steepens fast.",
                "Lower - realms cost more alike, and the late game arrives sooner.",
                page, group, "realm", "rate", "growth", "auto", "breakthrough"));
    }

    // ---- Spiritual water grades ------------------------------------------------

    /** A layer's place across a whole realm: Early 1-3, Middle 4-6, Late 7-9, Peak 10-13. */
    private static int globalIndex(String stageKey, int layerInStage) {
        // Adds each stage's offset to the layer number. ("early", 2) gives 2, ("middle", 1) gives
        // 4 and ("late", 3) gives 9. Layer numbers are not checked for the first three stages, so
        // ("early", 5) gives 5.
        return switch (stageKey) {
            case "early" -> 0 + layerInStage;
            case "middle" -> 3 + layerInStage;
            case "late" -> 6 + layerInStage;
            // Every key other than the three named ones is treated as Peak. Its layer is clamped
            // to 1..4, so ("peak", 0) gives 10 and ("peak", 9) gives 13.
            default -> 9 + Math.max(1, Math.min(4, layerInStage));
        };
    }

    /** A layer number, spelled out. */
    private static String ordinal(int n) {
        // Covers 1 to 12 by name; any other value falls through to the default.
        return switch (n) {
            case 1 -> "first";
            case 2 -> "second";
            case 3 -> "third";
            case 4 -> "fourth";
            case 5 -> "fifth";
            case 6 -> "sixth";
            case 7 -> "seventh";
            case 8 -> "eighth";
            case 9 -> "ninth";
            case 10 -> "tenth";
            case 11 -> "eleventh";
            case 12 -> "twelfth";
            // Any value outside 1..12, including 0, negatives and anything above 13, comes back as
            // "thirteenth".
            default -> "thirteenth";
        };
    }

    /** The intro for the tab itself. */
    public static String gradesTabDescription() {
        // The closing sentence says a 0 qi multiplier or a 0 stones per rung defers to the
        // Spiritual Water page, matching the per-setting text written in gradeEntries.
        return "Spiritual water's seven grades, each with a page of its own numbers"
                + " - what its pond's effects add, what it multiplies qi by, what it costs to climb into,"
                + " how thick it runs and how hard its current pushes, and how fast it grows beside"
                + " Spirit Obsidian when ponds grow on their own - and one page, All Grades, that hands"
                + " a value to all seven at once.\n\n"
                + "The general rules stay on the Expansion tab's Spiritual Water page. A qi multiplier or a stones per rung of 0 here follows them.";
    }

    /** The intro for each sub-tab: All Grades first, then one per grade. */
    public static LinkedHashMap<String, String> gradesSubTabDescriptions() {
        // Insertion order gives sub-tab order: All Grades first, then the grades in GRADE_SUBTABS
        // order.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        out.put("Water Grades.All Grades", "One value for every grade at once. Nothing here does anything until you change it; then, a second"
                + " after you stop typing, every grade's own page takes the new value. Each grade's"
                + " page can still be changed on its own afterwards.");
        // Each grade's intro is its sub-tab name followed by one fixed sentence.
        for (String grade : GRADE_SUBTABS) {
            out.put("Water Grades." + grade, grade + " spiritual water's own numbers.");
        }
        return out;
    }

    /** One intro per group, on every sub-tab including All Grades — the same four names everywhere, so
     *  a group means the same thing on each page. */
    public static LinkedHashMap<String, String> gradesGroupDescriptions() {
        // Produces 4 intros for each page. With All Grades plus the seven grades that makes 32
        // keys, each shaped "Water Grades.<page>.<group>".
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        List<String> pages = new ArrayList<>();
        pages.add("All Grades");
        // All Grades is added first so its groups come before any grade's.
        pages.addAll(List.of(GRADE_SUBTABS));
        for (String page : pages) {
            String at = "Water Grades." + page + ".";
            // These four group names must match the group strings gradeEntries gives its entries,
            // or a setting's heading would have no intro.
            out.put(at + "The Ladder", "What it costs to climb into the grade.");
            out.put(at + "What It Gives", "How strong its pond's effects are, and its qi.");
            out.put(at + "How It Flows", "How thick it runs, and how hard its current pushes.");
            out.put(at + "Beside Spirit Obsidian", "How fast it grows where it touches Spirit Obsidian.");
        }
        return out;
    }

    /**
     * Builds every water-grade setting: six per page, over eight pages (All Grades plus the seven
     * grades), for 48 entries.
     */
    public static LinkedHashMap<String, Entry> gradesSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // -1 is "all"; the grades then run 0..6 in order, the index the GradeNumbers tables are read by.
        gradeEntries(out, "all", "All Grades", -1);
        // Key words run in the same grade order as GRADE_SUBTABS and the GradeNumbers tables.
        // Index i pairs word i with sub-tab i and the built numbers at [i], so GRADE_SUBTABS needs
        // at least seven names in that order.
        String[] words = {"inferior", "low", "mid", "high", "top", "supreme", "immortal"};
        for (int i = 0; i < words.length; i++) {
            gradeEntries(out, words[i], GRADE_SUBTABS[i], i);
        }
        return out;
    }

    /**
     * Adds one page's six settings, keyed "waterGrades.<word>.<field>". A negative grade builds
     * the All Grades page: its text speaks of every grade, it never reads GradeNumbers, and each
     * description ends with the hand-out note.
     */
    private static void gradeEntries(LinkedHashMap<String, Entry> out, String word, String page, int grade) {
        boolean all = grade < 0;
        String at = "waterGrades." + word + ".";
        // Appended only on the All Grades page, whose values pass down to each grade's page rather
        // than acting directly.
        String handOut = "\n\nChange it and, a second after you stop typing, every grade's own page takes the new value. It does nothing until it is changed.";

        // The conditional reads GradeNumbers only in the per-grade branch, so the -1 used for All
        // Grades is never used as an array index.
        out.put(at + "effectLevelsAdded", new Entry("Effect Levels Added",
                (all
                        ? "Effect levels to give every grade: what each adds to the effects its pond gives."
                        : "Effect levels " + page + " water adds to the effects its pond gives."
                                + " Built as " + GradeNumbers.EFFECT_LEVELS_ADDED[grade] + ".")
                        + " The pond's own size adds one or two more; up to a Blessed Land the total"
                        + " stops at level ten, or at the grade's own level when that is higher, and"
                        + " past a Blessed Land it grows with the pond. The effect level cap on the"
                        + " Spiritual Water page holds it all."
                        + (all ? handOut : ""),
                "Higher - stronger effects from a smaller pond.", "Lower - weaker; 0 adds none.",
                page, "What It Gives", "effect", "level", "amplifier", "strength", "grade"));

        // Per the text, 0 defers to the Spiritual Water page's Qi Per Tier, which doubles from 1
        // to 64 across the seven grades. Any other value is used as given.
        out.put(at + "qiMultiplier", new Entry("Qi Multiplier",
                (all ? "A qi multiplier to give every grade." : "What " + page + " water multiplies its pond's qi by - the qi taken in standing in it and inside its reach.")
                        + " 0 follows Qi Per Tier on the Spiritual Water page - by default one at"
                        + " Inferior, doubling a grade to sixty-four at Immortal; any other number is the grade's own."
                        + (all ? handOut : ""),
                "Higher - more qi from the same pond.", "Lower - less; 0 follows Qi Per Tier.",
                page, "What It Gives", "qi", "multiplier", "payout", "grade"));

        // Grade 0 is Inferior, the first rung, so its text names the climb from plain water
        // instead of from a grade below.
        out.put(at + "stonesPerRung", new Entry("Stones Per Rung",
                (all ? "Stones per rung to give every grade." : "Spirit stones, for every source block of the pond, to climb into " + page
                        + " from the grade below" + (grade == 0 ? " - here, to wake plain water." : "."))
                        + " 0 follows Stones Per Rung on the Spiritual Water page - sixteen by default;"
                        + " any other number is the grade's own."
                        + (all ? handOut : ""),
                "More - a dearer climb.", "Fewer - a cheaper one; 0 follows Stones Per Rung.",
                page, "The Ladder", "stones", "rung", "ladder", "climb", "cost", "grade"));

        // The built current is rounded to a whole number so the page shows a plain percent such as
        // 80 rather than a decimal.
        out.put(at + "currentStrength", new Entry("Current Strength",
                (all
                        ? "A current strength to give every grade: how hard its current pushes whoever is in it, in percent of plain water's."
                        : "How hard " + page + " water's current pushes whoever is in it, in percent of plain water's."
                                + " Built as " + Math.round(GradeNumbers.CURRENT[grade]) + ".")
                        + " A better grade pushes less as built, so a pond on a slope does not carry"
                        + " its bathers off. 0 does not push at all."
                        + (all ? handOut : ""),
                "Higher - a stronger current; 100 is plain water's.", "Lower - a gentler one; 0 none.",
                page, "How It Flows", "current", "push", "flow", "viscosity", "thick", "grade"));

        // Plain water's 5 ticks is the baseline the built delays are compared against; per the
        // text, 1 is the quickest allowed.
        out.put(at + "flowDelay", new Entry("Flow Delay",
                (all ? "A flow delay to give every grade: ticks between each step it flows."
                        : "Ticks between each step " + page + " water flows - how thick it runs."
                                + " Built as " + GradeNumbers.FLOW_DELAY[grade] + ".")
                        + " Plain water is 5. How far it travels sideways is the Spiritual Water page's;"
                        + " this is how fast it gets there."
                        + (all ? handOut : ""),
                "Higher - thicker and slower to spread.", "Lower - runs like water; 1 is the quickest.",
                page, "How It Flows", "flow", "viscosity", "thick", "speed", "ticks", "grade"));

        // Odds are one in N random ticks, so a bigger number means slower growth. An N of 1 grows
        // on every random tick.
        out.put(at + "growthOdds", new Entry("Growth Beside Spirit Obsidian",
                (all ? "Growth odds to give every grade."
                        : "One in this many random ticks a source of " + page + " water touching Spirit Obsidian"
                                + " grows a new block of itself beside it, when Pond Grows On Its Own is turned on."
                                + " Built as " + GradeNumbers.GROWTH_ODDS[grade] + ".")
                        + " Smaller is faster; the Growth Speed on the Spiritual Water page applies on top."
                        + " A pond fed a catalyst eats its lining whatever this says."
                        + (all ? handOut : ""),
                "Higher - slower growth.", "Lower - faster; 1 grows on every look.",
                page, "Beside Spirit Obsidian", "growth", "grow", "obsidian", "odds", "grade"));
    }

    /**
     * Intro for the Wild Cultivators tab; paragraphs are split by "\n\n".
     */
    public static String npcTabDescription() {
        return "The wandering cultivators' own ladder, kept apart from yours.\n\n"
                + "With layers on they climb every realm in layers, as you do - three to Early, Middle and"
                + " Late and one to Peak - and their overhead panel and their Details page say which one:"
                + " \"Mortal Late Layer 7\". A layer inside a stage is crossed on its own the moment the"
                + " bar fills, with a random spread of attribute points; the last layer of a stage is the"
                + " cultivation mod's own breakthrough, on a cushion they set down themselves.\n\n"
                + "Those with no sect go and sit by spiritual water to cultivate, and nobody starts a"
                + " fight around one sitting on its cushion unless they were attacked first.\n\n"
                + "Nothing here touches your pages, and nothing on your pages touches this one - unless"
                + " their curve is set to follow yours.\n\n"
                + "How greedy they are follows your world's curve: nothing is coveted in a Gentle world,"
                + " and in a Marathon one a single spirit stone in your hand is worth a fight - even to"
                + " your own sect.\n\n"
                + "The Presets window has a heading for them too, Wild Cultivators: a"
                + " pace faster or slower than yours, any curve for them alone, or how"
                + " greedy they are.";
    }

    /**
     * Sub-tab intros keyed "Wild Cultivators.<sub-tab>", inserted in the order the sub-tabs are
     * listed.
     */
    public static LinkedHashMap<String, String> npcSubTabDescriptions() {
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        out.put("Wild Cultivators.Their Ladder", "What a layer costs them: whether they climb in layers at all, which curve they follow, and how fast.");
        out.put("Wild Cultivators.Their Cushion", "How they cultivate and break through: on their own cushion, set down where the qi is - and the peace kept around one who sits.");
        out.put("Wild Cultivators.Their Craft", "How those with no sect fend for themselves: wood from a living tree, stone from the bare ground, a crafting table set down for their own swords and tools, their gear steeped in spiritual water near by, and the gear they find lying about.");
        out.put("Wild Cultivators.Their Greed", "What they covet - in your hands and on the ground - and the scramble when a treasure falls: who runs for it, who runs off with it, and who gives chase.");
        // States the out-of-the-box +1 per Mortal layer to each of the five attributes.
        out.put("Wild Cultivators.Every Attribute", "What a layer gives them in all five attributes at once - Constitution, Physique, Agility, Spell Power and Qi Sea. Every Mortal layer is +1 to each, out of the box.");
        out.put("Wild Cultivators.Random Distribution", "What a layer gives them on top: attribute points, each landing on one of the five at random, so no two cultivators of a realm come out alike.");
        return out;
    }

    /**
     * Group intros keyed "Wild Cultivators.<sub-tab>.<group>". Each sub-tab named here appears
     * among npcSubTabDescriptions' keys, so every group sits under a described sub-tab.
     */
    public static LinkedHashMap<String, String> npcGroupDescriptions() {
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // Marks this group's switch as the one for the whole tab: when it is off, the cultivators
        // climb the base mod's four steps.
        out.put("Wild Cultivators.Their Ladder.Layers", "The switch for the whole tab - off, cultivators climb the cultivation mod's own four steps"
                + " as before - where a Mortal starts, whether a climb is seen, and whether spirit beasts"
                + " climb in layers too.");
        out.put("Wild Cultivators.Their Ladder.Curve And Pace", "Which curve prices their layers, and a multiplier over it - the cultivators' own"
                + " difficulty, separate from yours.");
        out.put("Wild Cultivators.Their Cushion.Breaking Through", "Where and whether they set their cushion down, and whether their Peak opens their"
                + " foundation and their golden core as yours does.");
        out.put("Wild Cultivators.Their Cushion.By The Water", "Cultivators with no sect go and sit by spiritual water to cultivate: whether they do,"
                + " for how long, and how much more qi the cushion gives.");
        // This intro, like the one for the tab itself, uses "\n\n" to split its text into two
        // paragraphs.
        out.put("Wild Cultivators.Their Cushion.When The Ground Goes", "What becomes of a cushion when what held it up is gone.\n\n"
                + "Nothing meditates on air: a cushion whose ground goes comes down to the ground below, and whoever sat on it falls.");
        out.put("Wild Cultivators.Their Cushion.Peace", "Nobody starts a fight around a cultivator sitting on its cushion - unless they were"
                + " attacked first.");
        out.put("Wild Cultivators.Their Cushion.Pills Thrown To Them", "Throw a cultivator a pill and it picks it up and takes it, with the pill's full"
                + " effect.");
        out.put("Wild Cultivators.Their Craft.Gathering And Crafting", "Felling trees, mining bare stone and crafting a wooden, then a stone, sword, axe"
                + " and pickaxe - and how far they look.");
        out.put("Wild Cultivators.Their Craft.Their Gear", "Steeping their sword and tools in spiritual water, and picking up better gear lying about.");
        out.put("Wild Cultivators.Their Greed.What They Covet", "Water, stones, pills, or nothing at all - and whether a sect still shelters its own."
                + " Picking a curve sets it to match.");
        out.put("Wild Cultivators.Their Greed.The Scramble", "A treasure on the ground is fought over: they run for it, the one who takes it runs away,"
                + " and the rest give chase.");
        out.put("Wild Cultivators.Their Greed.Trading Among Themselves", "They buy what they lack from each other in spirit stones, each throwing its half -"
                + " and now and then one keeps the first throw and runs.");
        out.put("Wild Cultivators.Their Greed.From Your Ponds", "They steal spiritual water from your ponds with a bucket, run with it, and drink it once"
                + " they are safe.");
        out.put("Wild Cultivators.Their Greed.The Demonic Path", "A cultivator fallen to the evil path hunts every cultivator and every player it can"
                + " see - creative mode included.");
        // The two attribute sub-tabs each hold one group, whose values run realm by realm.
        out.put("Wild Cultivators.Every Attribute.Every Attribute Per Layer", "Points a layer gives in every attribute, realm by realm.");
        out.put("Wild Cultivators.Random Distribution.Points Per Layer", "Points a layer gives, realm by realm.");
        return out;
    }

    /*
     * Builds, on each call, an ordered table of display texts for the wild cultivator settings, keyed
     * by dotted strings. Each value is an immutable Entry: a title, a long description, one text for
     * raising the setting and one for lowering it, a sub-tab title, a group label and search keywords.
     * npcSettings adds 36 hand-written entries to a LinkedHashMap, then generates two entries for each
     * of ten realms, so callers get 56 entries in insertion order. Nothing is cached: every call
     * builds a fresh map and fresh Entry objects, and the class keeps no state of its own.
     */
    /**
     * All the text is built inside the static npcSettings method rather than held in fields, so no
     * instance is ever needed to read it.
     */

    /**
     * Returns a new LinkedHashMap on every call, so a caller can modify its own copy without
     * affecting anyone else. Iteration order is exactly the order of the put calls: hand-written
     * settings first, the twenty generated per-realm entries last. Every key is put once. A
     * repeated key would make put replace the earlier Entry while keeping its first position, so
     * the entry count would drop without any error.
     */
    public static LinkedHashMap<String, Entry> npcSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // The sub-tab titles live in locals so that every entry meant for one sub-tab passes an
        // identical string. A typo in a repeated literal would give that entry a different subTab
        // value.
        String LADDER = "Their Ladder";
        String CUSHION = "Their Cushion";
        String GREED_TAB = "Their Greed";
        String CRAFT_TAB = "Their Craft";
        String SCRAMBLE = "The Scramble";
        // EVI and SPR are used only by the generated realm entries in the loop. The five locals
        // above them are shared by the hand-written entries.
        String EVI = "Every Attribute";
        String SPR = "Random Distribution";
        // For toggles, larger holds the ON text and smaller the OFF text. This entry and the next
        // two share LADDER and group "Layers" with beastLayers, which is put much further down.
        // Entries of one sub-tab are therefore not contiguous, and map order alone does not gather
        // them together.
        out.put("wildCultivators.layers", new Entry("Cultivators Climb In Layers",
                "Whether wandering cultivators climb every realm in layers - three to Early,"
                        + " Middle and Late and one to Peak, numbered across the realm - with the"
                        + " layer on their overhead panel and their Details page.\n\n"
                        + "A layer inside a stage is crossed on its own the moment the bar fills."
                        + " The last layer of a stage is the cultivation mod's own breakthrough,"
                        + " with its materials, its wind-up and its chance of failure.",
                "ON - their own ladder of layers.",
                "OFF - the cultivation mod's four steps, as before.",
                LADDER, "Layers", "layer", "cultivator", "npc", "wild", "realm",
                "ladder"));
        // The sizes in this text are relative: a new stage gives three times a layer's sparks, and
        // a new realm nine times. The text only describes them; nothing in this class computes a
        // burst.
        out.put("wildCultivators.showBreakthroughs", new Entry("Breakthroughs Are Seen",
                "Whether a cultivator's climb shows: a notice over its head - the layer, or the"
                        + " stage or realm it broke through to - rising and fading over three"
                        + " seconds, and a burst of light that grows with its realm. A Mortal's"
                        + " layer gives off a few sparks; a new stage three times as many in a"
                        + " column; a new realm nine times as many and a ring of fire on the"
                        + " ground. Every realm climbed makes each one bigger and wider.",
                "ON - every climb is seen and heard.",
                "OFF - a layer gives a small spark, as before.",
                LADDER, "Layers", "breakthrough", "notice", "particles", "effect", "level up",
                "cultivator"));
        // Keywords may repeat words from the title, such as "layer" and "cultivator". They are
        // stored as given, with no de-duplication within an entry or across entries.
        out.put("wildCultivators.mortalsStartAtFirstLayer", new Entry("Mortals Start At Layer 1",
                "Whether a cultivator that comes into the world a Mortal starts at Mortal's first"
                        + " layer - Early, layer 1 - and climbs from there.\n\nThe cultivation mod"
                        + " rolls any of the four sub-stages for a new cultivator, so a fresh Mortal"
                        + " could stand anywhere on the ladder. With this on it is moved to Early,"
                        + " with Early's attributes, before anyone sees it. One spawned with its"
                        + " sub-stage written into it keeps that one, and the realms above Mortal"
                        + " still start wherever they are rolled.",
                "ON - every new Mortal starts at layer 1.",
                "OFF - a new Mortal starts on whatever layer it rolls.",
                LADDER, "Layers", "mortal", "spawn", "start", "first", "layer", "cultivator"));
        // A choice setting rather than a toggle. Larger and smaller describe moving along the list
        // of curves, and smaller also carries the note about SAME AS PLAYERS, so the two texts are
        // not mirror images.
        out.put("wildCultivators.curve", new Entry("Their Curve",
                "Which curve prices their layers.\n\nSAME AS PLAYERS reads your own values pages,"
                        + " exactly as your layers are read, whatever they say - change your pages"
                        + " and theirs change with them. Any other name is that curve, worked out"
                        + " for them alone: your pages can be Marathon Plus while they climb"
                        + " Gentle, or the other way round. The same nine curves the Presets"
                        + " window offers you.",
                "Further down the list - a longer climb for them.",
                "Further up - a shorter one. Same as players follows yours.",
                LADDER, "Curve And Pace", "curve", "preset", "difficulty", "cultivator", "npc"));
        // Worked numbers from the text: at pace 0.5 every layer costs half, so the climb is twice
        // as fast; at 2.0 every layer costs double, so it takes twice as long. Higher means slower
        // here, which is why larger reads "they climb slower".
        out.put("wildCultivators.pace", new Entry("Their Pace",
                "A multiplier over what every layer costs them. 1.0 is the curve as it is;"
                        + " 0.5 halves every layer, so they climb twice as fast; 2.0 doubles it,"
                        + " so they climb half as fast.",
                "Higher - they climb slower.",
                "Lower - they climb faster.",
                LADDER, "Curve And Pace", "pace", "speed", "multiplier", "cultivator", "npc"));
        // First entry on the CUSHION sub-tab. Its group "Breaking Through" is shared with
        // cushionNearSprings and with peakRoute, which is put much later.
        out.put("wildCultivators.placeCushion", new Entry("They Set Their Cushion Down",
                "Whether a cultivator with a full bar at the last layer of a stage sets its own"
                        + " cultivation cushion down to break through on, when none is near.\n\n"
                        + "The cultivation mod lets a cultivator break through only on a cushion,"
                        + " and a wandering one carries a cushion and never put it down - which is"
                        + " why they sat at a full bar for ever. It picks the cushion up again once"
                        + " it is done.",
                "ON - they break through, stage after stage.",
                "OFF - they wait for a cushion somebody else sets down.",
                CUSHION, "Breaking Through", "cushion", "breakthrough", "stuck", "cultivator"));
        // Group "When The Ground Goes" is used only by this entry. The 64-block limit appears only
        // in the text; this class neither enforces nor reads it.
        out.put("wildCultivators.cushionsFall", new Entry("Cushions Fall",
                "Whether a cultivation cushion with nothing under it - air, water, grass, anything"
                        + " sand would fall through - comes down to the first ground below. Whoever"
                        + " sat on it is stood up as the cushion goes and falls the way anyone"
                        + " falls: a cultivator meditating on a tree whose leaves burned away, or on"
                        + " ground somebody dug out, no longer sits on air. Every cushion, yours too."
                        + " A wild cultivator still knows its cushion where it landed and sits back"
                        + " down on it; a cushion with no ground within 64 blocks drops as an item.",
                "ON - nothing meditates on air.",
                "OFF - a cushion stays where it was set, and so does whoever sits on it.",
                CUSHION, "When The Ground Goes", "cushion", "fall", "float", "air", "gravity",
                "meditate"));
        // The distances here, 32 blocks to find water and a spot 5 to 15 blocks from its edge,
        // also appear in cultivateBySprings. Both texts describe the same search, so editing one
        // without the other would leave them disagreeing.
        out.put("wildCultivators.cushionNearSprings", new Entry("Cushion Near The Water",
                "Whether the cushion goes down near spiritual water when a pond that reaches out"
                        + " is within 32 blocks: the cultivator walks to a spot 5 to 15 blocks from"
                        + " the water's edge, inside the aura, and sets it down there. With no"
                        + " pond near, or if it cannot get there within thirty seconds, it sets it"
                        + " down where it stands.",
                "ON - they seek the water to break through.",
                "OFF - they break through wherever they are.",
                CUSHION, "Breaking Through", "spring", "water", "pond", "aura", "cushion"));
        // Shares group "By The Water" with sessionMinutes and cushionQiBonus, the two numeric
        // settings this text's behaviour depends on.
        out.put("wildCultivators.cultivateBySprings", new Entry("They Cultivate By The Water",
                "Whether a cultivator with no sect goes and sits by spiritual water to cultivate."
                        + " When a pond that reaches out is within 32 blocks and it has nothing to"
                        + " fight and nobody to trade with, it walks to a spot 5 to 15 blocks from"
                        + " the water's edge, sets its cushion down and sits on it. There it takes"
                        + " in the water's qi, crosses its layers and makes its breakthroughs on"
                        + " the same cushion.\n\nA fight or a trade stands it up and it sits back"
                        + " down after. When its time is up it packs the cushion up and moves on.",
                "ON - the springs draw cultivators.",
                "OFF - they set a cushion down only to break through.",
                CUSHION, "By The Water", "spring", "water", "cultivate", "sit", "meditate", "cushion"));
        // A numeric setting. The text says the rest afterwards lasts as long again, so a value of
        // 10 reads as ten minutes sitting, then ten minutes before the next search for water.
        out.put("wildCultivators.sessionMinutes", new Entry("Time By The Water",
                "How many minutes a cultivator sits by the water before it packs its cushion up"
                        + " and moves on. It rests as long again before it looks for water once more.",
                "Longer sessions - ponds stay busy.",
                "Shorter - cultivators come and go.",
                CUSHION, "By The Water", "session", "minutes", "time", "spring"));
        // Worked numbers: 1.0 gives no gain over standing and 2.0 doubles the intake. Smaller's
        // wording assumes the low end sits at 1.0, since it says sitting then gives no more than
        // standing.
        out.put("wildCultivators.cushionQiBonus", new Entry("Qi On The Cushion",
                "How many times the water's qi a cultivator takes in while it sits on its cushion"
                        + " inside the water's reach. 1.0 is no more than standing there; 2.0"
                        + " doubles it.",
                "Higher - sitting by the water climbs faster.",
                "Lower - sitting gives no more than standing.",
                CUSHION, "By The Water", "qi", "bonus", "cushion", "multiplier"));
        // Pairs with peaceRadius at the end of the hand-written list; both use group "Peace". The
        // reach of the peace described here is that setting's value.
        out.put("wildCultivators.peacefulGround", new Entry("Peace Around The Cushion",
                "Whether cultivators keep the peace around one sitting on its cushion. Nobody"
                        + " starts a fight with it, or with anyone near it, and a cultivator"
                        + " standing near it starts none either.\n\nBeing attacked first lifts it:"
                        + " a cultivator struck in the peace answers the one who struck it,"
                        + " player or cultivator, for thirty seconds. A heart demon's trial is"
                        + " never stopped.",
                "ON - quiet around the springs.",
                "OFF - fights start wherever they would.",
                CUSHION, "Peace", "peace", "peaceful", "fight", "attack", "safe", "cultivator"));
        // Uses LADDER even though it is put after the CUSHION entries, which spreads LADDER
        // entries through the map. The larger text contains escaped quotation marks around an
        // example label.
        out.put("wildCultivators.beastLayers", new Entry("Spirit Beasts Climb In Layers",
                "Whether spirit beasts climb in layers too. The cultivation mod's beasts gather"
                        + " qi on their own, a little at a time, and show their realm and stage"
                        + " over their heads. With this on the panel over each of them - the Xuan"
                        + " Gui, the White Serpent, the Cat Demon, the Azure Dragon, the Taotie and"
                        + " every other - shows its layer as well - three to Early, Middle and Late"
                        + " and four to Peak, numbered across the realm, read off the qi it has"
                        + " gathered, so it always agrees with the stage shown - and crossing one"
                        + " gives off a burst of light sized by its realm. With Mistvale Sects &"
                        + " Beasts installed, the beasts it gives realms to climb the same thirteen:"
                        + " the layer is in the name over their heads, and each one makes them a"
                        + " thirteenth of the way stronger toward their next realm.",
                "ON - \"Qi Refining Early Layer 2\" over a beast's head.",
                "OFF - realm and stage only, as before.",
                LADDER, "Layers", "beast", "spirit beast", "xuan gui", "layer", "tortoise",
                "serpent", "dragon", "taotie"));
        // Both this text and beastPreyReach say the behaviour applies to beasts of Foundation
        // Building and above, and both entries sit in group "Blood Essence" on LADDER, so a change
        // to that bound needs both texts edited.
        out.put("wildCultivators.beastsPreyOnCultivators", new Entry("Beasts Prey On Cultivators",
                "Whether spirit beasts of Foundation Building and above prefer human cultivators"
                        + " as prey. Cultivators hunt beasts for their cores; beasts hunt"
                        + " cultivators for their blood essence, which a beast eats to climb. A"
                        + " beast that turns on a creature to hunt it turns instead on the nearest"
                        + " human cultivator it can see within reach - a player or a wandering"
                        + " cultivator.\n\nA beast striking back at whoever struck it, and a beast"
                        + " someone subdued or tamed, keeps its own target. Whatever this says,"
                        + " every beast eats the blood essence of a human cultivator it kills -"
                        + " Human one layer, Human Cultivator a stage, Human Immortal a realm -"
                        + " and goes to any human blood essence lying near it.",
                "ON - the wilds are dangerous for cultivators.",
                "OFF - beasts hunt whatever they would.",
                LADDER, "Blood Essence", "beast", "prey", "hunt", "blood", "essence", "cultivator"));
        // Worked rounding from the text: 25 reads as 20, 29 would also read as 20, and 30 stays
        // 30. The rounding is only described; this method stores words, not the rule.
        out.put("wildCultivators.beastPreyReach", new Entry("How Far A Beast Looks For Prey",
                "How far a hunting beast of Foundation Building or above looks for a human"
                        + " cultivator to prefer, in blocks, counted in whole tens: 25 reads as 20.",
                "Higher - beasts find cultivators from farther off.",
                "Lower - only a cultivator close by draws them.",
                LADDER, "Blood Essence", "beast", "prey", "reach", "distance", "hunt"));
        // The first paragraph covers what happens at death, the second what beasts and a player
        // who takes the essence do. The last keyword, "thief", matches searches about taking it.
        out.put("wildCultivators.essenceRises", new Entry("Blood Essence Rises At Death",
                "Whether a human cultivator's blood essence rises from the body at death - yours"
                        + " or a wandering cultivator's - glowing and slowly turning above it, with"
                        + " the dead one's age written on it. It never goes into a corpse or any"
                        + " inventory, keep inventory or not, and it fades after a while.\n\nBeasts"
                        + " within reach are drawn to it and fight each other for it; the last one"
                        + " standing, or the first to reach it alone, eats it and climbs. Take it"
                        + " yourself and every beast within reach hunts you until you die or the"
                        + " essence is eaten - a Blood-Sealing Talisman does not hide you.",
                "ON - a cultivator's death is a prize the wild fights over.",
                "OFF - the essence goes into the corpse, as the cultivation mod has it.",
                LADDER, "Blood Essence", "beast", "blood", "essence", "death", "corpse", "rise",
                "thief"));
        // The unit, minutes, is stated only in the text; no number for this setting is held here.
        out.put("wildCultivators.essenceMinutes", new Entry("How Long A Risen Essence Lasts",
                "How long a risen blood essence floats above the body before it fades, in minutes.",
                "Higher - it waits longer for the beasts, and for you.",
                "Lower - it fades sooner if nothing takes it.",
                LADDER, "Blood Essence", "essence", "minutes", "fade", "time"));
        // Follows the same whole-tens rule as beastPreyReach, so 35 reads as 30 and 39 would as
        // well.
        out.put("wildCultivators.essenceReach", new Entry("How Far A Risen Essence Calls",
                "How far beasts are drawn to a risen blood essence, and how far a player who"
                        + " took one is hunted, in blocks, counted in whole tens: 35 reads as 30.",
                "Higher - more beasts come to fight over it, and hunt a thief.",
                "Lower - only beasts close by.",
                LADDER, "Blood Essence", "essence", "reach", "distance", "beast", "thief"));
        // Two paragraphs: what a cultivator gets without the setting, then with it. Larger and
        // smaller restate that contrast in one line each. It sits in CUSHION's "Breaking Through"
        // group, not under LADDER.
        out.put("wildCultivators.peakRoute", new Entry("Their Peak Opens The Way",
                "Whether a cultivator's Peak opens its foundation and its golden core the way"
                        + " yours does. The cultivation mod gives a cultivator at the last layer of"
                        + " Qi Refining the foundation it already carries, Human when it has none;"
                        + " from 0.2 on it asks for no pills or fruit there.\n\nWith this on it"
                        + " takes the better of the one it carries and what its Peak has opened -"
                        + " the same tiers the Peak route opens for you, a quarter of the bar a"
                        + " tier, Human, Blood and Earth out of the box. The tribulation, the"
                        + " lightning and the chance of failing stay the cultivation mod's own."
                        + " The same goes for the golden core at the Peak of Foundation"
                        + " Establishment.",
                "ON - a cultivator that fills its Peak breaks through with your perks.",
                "OFF - it keeps the foundation and core it carries, as the cultivation mod has it.",
                CUSHION, "Breaking Through", "peak", "foundation", "golden core", "dao",
                "breakthrough", "perk", "cultivator"));
        // First entry on CRAFT_TAB, in three paragraphs. workIron's text says it needs this
        // setting on, a dependency stated only in words; no Entry field records it.
        out.put("wildCultivators.gatherAndCraft", new Entry("They Gather And Craft",
                "Whether a wild cultivator with no sect fends for itself when it is free - not"
                        + " fighting, trading, sleeping, cultivating or about to break through.\n\nIt"
                        + " fells a living tree for wood - the whole tree, log by log from the foot,"
                        + " faster with a better axe - and once it has a pickaxe, mines the bare"
                        + " stone it finds at the surface. With enough in its pack it sets a"
                        + " crafting table down beside it, works at it and takes it back up: logs"
                        + " into planks, planks into sticks, then a wooden sword, axe and pickaxe,"
                        + " then stone ones. The best sword is drawn and the best armour worn as"
                        + " the cultivation mod would have it.\n\nOnly a tree standing in leaves"
                        + " that grew there is felled - never a log house - and nothing is broken"
                        + " where the game's rules keep mobs from changing the world.",
                "ON - they make their own swords and tools.",
                "OFF - they keep what they were born with.",
                CRAFT_TAB, "Gathering And Crafting", "gather", "craft", "tree", "wood", "stone",
                "crafting table", "sword", "axe", "pickaxe", "cultivator"));
        // The "needs They Gather And Craft on" rule at the end of the text points at the entry
        // above by its title string. Renaming that title would leave this reference stale, since
        // nothing links the two.
        out.put("wildCultivators.workIron", new Entry("They Work Iron",
                "Whether a cultivator that has made its stone pickaxe goes on to iron.\n\n"
                        + "It mines iron ore that shows near it - in a cliff, a cave mouth, a river"
                        + " bank - three seconds an ore with a stone pickaxe, two with anything"
                        + " better. It builds a furnace from eight cobblestone, sets it down beside"
                        + " it, smelts the ore as a furnace would - ten seconds an ingot, burning"
                        + " coal first, then planks, then logs - and takes the furnace back up."
                        + " With the ingots it makes an iron sword, pickaxe and axe, then a full set"
                        + " of iron armour, chest first; the cultivation mod decides what it wears."
                        + "\n\nOnly ore lying in the ground is taken - every block touching it"
                        + " stone, dirt, gravel, sand, ore, air or water - so ore set into anything"
                        + " built is left alone, and nothing is broken where the game's rules keep"
                        + " mobs from changing the world. It needs They Gather And Craft on.",
                "ON - they go on to iron tools and armour.",
                "OFF - they stop at stone.",
                CRAFT_TAB, "Gathering And Crafting", "iron", "ore", "furnace", "smelt", "armour",
                "armor", "ingot", "cultivator"));
        // The default of sixteen blocks is stated only in the text; no default value is held in
        // Entry.
        out.put("wildCultivators.gatherRadius", new Entry("How Far They Look",
                "How far, in blocks, a cultivator looks for a tree to fell, bare stone to mine or"
                        + " gear lying about. Sixteen by default.",
                "Further - they range wider for what they need.",
                "Nearer - they keep to where they are.",
                CRAFT_TAB, "Gathering And Crafting", "radius", "range", "distance", "tree"));
        // Shares group "Their Gear" with takeGearLyingAround. The 24-block distance here matches
        // the one in stealFromPonds and fleeSeconds, but each is written separately.
        out.put("wildCultivators.steepTheirGear", new Entry("They Steep Their Gear",
                "Whether a cultivator with spiritual water within 24 blocks that would raise its"
                        + " sword, or a tool it carries, walks to the water, tosses the piece in,"
                        + " waits out the steeping and fishes it back out - and wields it. Anyone"
                        + " quick enough can take it out of the water first.",
                "ON - their swords climb the grades as yours do.",
                "OFF - their gear stays as it is.",
                CRAFT_TAB, "Their Gear", "steep", "water", "sword", "gear", "grade"));
        // Ends by saying steeping gear is never taken, which ties this text to steepTheirGear
        // above; that link also exists only in words.
        out.put("wildCultivators.takeGearLyingAround", new Entry("They Take Gear Lying About",
                "Whether a cultivator picks up a sword, an axe, a pickaxe, a piece of armour or a"
                        + " spiritual vessel lying near it that it would rather have than what it"
                        + " has - a sword it would draw, armour it would wear, a better tool."
                        + " Nothing steeping in spiritual water is taken out of it.",
                "ON - leave your gear lying about at your peril.",
                "OFF - they leave it where it lies.",
                CRAFT_TAB, "Their Gear", "pick up", "gear", "loot", "sword", "armour", "vessel"));
        // A choice among NONE, WATER, RICHES and RUTHLESS, listed in that order. Larger says
        // moving down the list makes cultivators greedier, so the text assumes the options are
        // ordered by greed. The last paragraph ties this value to the difficulty curve picked
        // elsewhere.
        out.put("wildCultivators.greed", new Entry("What They Covet",
                "What a wild cultivator wants when it sees it in your hand or on the ground."
                        + " Watching one, its regard for you falls every second - faster the better"
                        + " the treasure - until it turns on you; its blows can knock the treasure"
                        + " loose.\n\nNONE - nothing at all.\nWATER - spiritual water.\nRICHES -"
                        + " spiritual water; spirit stones (or stone blocks) worth a high stone or"
                        + " more in one stack; pills of High grade and up.\nRUTHLESS - anything of"
                        + " worth, down to one low spirit stone and any pill. And a sect is no"
                        + " shelter: a sect-mate turns on you while you show one, and on a sect-mate"
                        + " who runs off with one. Put it away and sect law holds again.\n\nPicking"
                        + " a difficulty curve sets this to match it: Gentle worlds None, Standard"
                        + " Water, Brutal and Nine Heavens Riches, Marathon Ruthless.",
                "Further down the list - greedier cultivators.",
                "Further up - gentler ones. None covets nothing.",
                GREED_TAB, "What They Covet", "greed", "covet", "treasure", "stone", "pill",
                "water", "sect", "ruthless", "cultivator"));
        // The title refers to What They Covet by name. The SCRAMBLE local that supplies its group
        // is shared only with fleeSeconds, which tunes how long the taker runs.
        out.put("wildCultivators.treasureScramble", new Entry("A Treasure On The Ground Is Fought Over",
                "Whether a treasure on the ground is fought over - whatever What They Covet"
                        + " counts as one. A cultivator's blow that knocks it from your hand sends it"
                        + " to the ground rather than into its pack, and every cultivator who can see"
                        + " it breaks off what it was doing and runs for it.\n\nThe first to take it"
                        + " drops every fight and runs from whoever is near - and once it is hurt"
                        + " badly enough, slips into the void the way it would to save its life."
                        + " Every other cultivator who sees it turns on it and gives chase, sect law"
                        + " permitting. Kill the carrier and what it took falls where it died, and"
                        + " the scramble starts again.\n\nStones in spiritual water are left alone -"
                        + " they are feeding the pond - and so is a pill you throw a cultivator: that"
                        + " is a gift.",
                "ON - a treasure on the ground is a fight.",
                "OFF - the blow puts it straight into the striker's pack, as before.",
                GREED_TAB, SCRAMBLE, "scramble", "snatch", "flee", "chase", "rob", "treasure",
                "water", "stone", "pill", "cultivator"));
        // Two limits stop the run in this text: the time set here, or nobody within 24 blocks,
        // whichever comes first. Even with a large value the run stops early when it is left
        // alone.
        out.put("wildCultivators.fleeSeconds", new Entry("How Long The Taker Runs",
                "How long a cultivator that took a treasure runs before it settles, in seconds."
                        + " It stops sooner when nobody is left within 24 blocks of it.",
                "More - a longer chase.",
                "Less - it settles sooner.",
                GREED_TAB, SCRAMBLE, "flee", "run", "seconds", "chase"));
        // Group "The Demonic Path" is used only by this entry. The 10-to-50-block range and the
        // twice-a-second check are the text's own figures; nothing here applies them.
        out.put("wildCultivators.demonicPathHunts", new Entry("The Demonic Path Hunts Everyone",
                "Whether a wild cultivator on the demonic path - one whose morality has fallen to"
                        + " the evil path, by the cultivation mod's own line, the same line its"
                        + " demonic gear and its demonic land read - goes for every other cultivator"
                        + " and every player it can see, whoever they are: righteous, neutral or evil,"
                        + " and a player in creative mode as readily as one in survival. It attacks;"
                        + " whether a creative player is harmed is the game's own rule, as it is for"
                        + " any mob that swings at one - and where the game's own melee would let a"
                        + " creative player go, a hunter keeps after one.\n\nIt looks about twice a"
                        + " second, as far as its follow range reaches (between 10 and 50 blocks),"
                        + " and goes for the nearest it has a clear line to. The cultivation mod's"
                        + " own combat law still holds: a sect-mate under sect law, one it has been"
                        + " pacified toward by favour, one in a heart-demon trial, one on another"
                        + " world is left alone. Once it has picked a target the cultivation mod's"
                        + " own fighting takes over - its blows, its pursuit, its memory of the"
                        + " fight.",
                "ON - the evil path is everyone's enemy.",
                "OFF - the demonic path keeps only the enmities the cultivation mod gives it.",
                GREED_TAB, "The Demonic Path", "demonic", "evil", "hostile", "attack", "hunt",
                "creative", "morality", "path", "cultivator"));
        // The text makes this depend on What They Covet not being None. As with workIron, the
        // dependency lives only in the words, not in any field.
        out.put("wildCultivators.stealFromPonds", new Entry("They Steal From Your Ponds",
                "Whether a cultivator with no sect steals spiritual water from your ponds"
                        + " with a bucket, in a world that covets water - What They Covet is not"
                        + " None. Now and then it looks for spiritual water within 24 blocks,"
                        + " walks to the edge and fills its bucket: one source block is gone from"
                        + " the pond.\n\nFrom then on it is a taker, exactly as if it had snatched"
                        + " the bucket off the ground: it runs, and every cultivator who sees it"
                        + " gives chase. Kill it and the bucket falls where it died. It never"
                        + " steals while you stand within six blocks of the water.\n\n"
                        + "Once it is safe - its run over, nobody close, two minutes gone - it"
                        + " drinks what it took, a minute's worth of standing in a pool of that"
                        + " grade, and keeps the empty bucket for the next time.",
                "ON - guard your ponds.",
                "OFF - nobody takes water from a pond.",
                GREED_TAB, "From Your Ponds", "steal", "theft", "thief", "pond", "bucket",
                "water", "cultivator"));
        // Each cultivator keeps its own count, so with a value of 10 two cultivators that stole at
        // different times try again at different times.
        out.put("wildCultivators.stealEveryMinutes", new Entry("Minutes Between Thefts",
                "How long a cultivator waits after one theft before it tries another, in"
                        + " minutes. Each cultivator keeps its own count.",
                "More - thefts are rare.",
                "Less - your ponds empty faster.",
                GREED_TAB, "From Your Ponds", "steal", "minutes", "often", "pond"));
        // A percentage rolled once per cultivator. For example, 25 means about one in four carries
        // a bucket from the start; the rest must make one from iron before stealing.
        out.put("wildCultivators.bucketChance", new Entry("How Many Carry A Bucket",
                "The share of cultivators who carry an empty bucket, in percent - rolled once"
                        + " for each cultivator, the first time it is met. One without a bucket makes"
                        + " one from three iron ingots when it means to steal, which those who work"
                        + " iron will have.",
                "More - more of them can steal.",
                "Less - fewer thieves.",
                GREED_TAB, "From Your Ponds", "bucket", "share", "percent", "steal"));
        // Shares group "Trading Among Themselves" with tradeEveryMinutes and cheatChance, the two
        // numeric settings its text relies on.
        out.put("wildCultivators.tradeWithEachOther", new Entry("They Trade With Each Other",
                "Whether wild cultivators trade with each other. One that lacks something"
                        + " another near it has to spare - a cultivation pill or fruit while its bar"
                        + " is not full, or a material for its own next breakthrough, the"
                        + " foundation's at Qi Refining and the golden core's at Foundation"
                        + " Establishment - buys it at the seller's own price, the one it would ask"
                        + " of you on its trade screen, in spirit stones.\n\nThey walk up to each"
                        + " other and throw: a coin decides who goes first, the stones or the goods,"
                        + " and once the first throw is caught the other throws back. A seller only"
                        + " lets go of what it does not need itself - materials for a step it is"
                        + " past or not yet at, pills and fruit past the one of each it keeps. If"
                        + " either is pulled away - a fight, a trade with you - the deal is off, and"
                        + " whatever was thrown lies on the ground, anybody's.",
                "ON - a market wherever they meet.",
                "OFF - they keep what they have.",
                GREED_TAB, "Trading Among Themselves", "trade", "buy", "sell", "pill", "stone",
                "throw", "cultivator"));
        // The wait starts from either outcome, a trade made or a trade cheated, so a cheated
        // cultivator waits just as long before it looks again.
        out.put("wildCultivators.tradeEveryMinutes", new Entry("Minutes Between Trades",
                "How long a cultivator waits after a trade - made or cheated - before it looks"
                        + " for another, in minutes.",
                "More - trades are rare.",
                "Less - a busy market.",
                GREED_TAB, "Trading Among Themselves", "trade", "minutes", "often"));
        // Worked doubling from the text: 10 percent becomes 20 in a Ruthless world, and 40 for a
        // cultivator on the evil path there. Where nothing is coveted it is 0 whatever the value,
        // and smaller notes that 0 also removes cheating.
        out.put("wildCultivators.cheatChance", new Entry("How Often A Trader Cheats",
                "The chance, in percent, that the one who caught the first throw keeps it and"
                        + " runs instead of throwing back. Doubled in a Ruthless world, doubled again"
                        + " for a cultivator on the evil path, and never in a world where nothing is"
                        + " coveted.\n\nThe one it cheated turns on it, every cultivator who sees it"
                        + " gives chase, and killing it drops what it took.",
                "More - trust nobody.",
                "Less - honest dealing. 0 and nobody cheats.",
                GREED_TAB, "Trading Among Themselves", "cheat", "steal", "chase", "trade", "percent"));
        // Returns to the CUSHION sub-tab after the GREED_TAB entries, in group "Pills Thrown To
        // Them", which no other entry uses.
        out.put("wildCultivators.takeThrownPills", new Entry("They Take Thrown Pills",
                "Whether a cultivator picks up a pill you throw it (drop it at its feet with Q)"
                        + " and takes it, one at a time, with the pill's full effect on it: a"
                        + " cultivation pill fills its bar - an Immortal one all of it - qi pills its"
                        + " qi, Rejuvenation heals it, Clear Mind lifts what ails it, Divine Stride"
                        + " and Blood Burn put their effects on it, a Qi Spring starts its spring,"
                        + " and attribute pills and free Zhenyuan go into its attributes, health and"
                        + " strike following.\n\nA pill it cannot use now - a breakthrough pill, say"
                        + " - goes into its pack. Only pills a player threw: loot on the ground is"
                        + " left alone. Cultivators keep no tolerance.",
                "ON - feed a cultivator and watch it grow.",
                "OFF - thrown pills stay on the ground.",
                CUSHION, "Pills Thrown To Them", "pill", "throw", "feed", "give", "use", "cultivator"));
        // Last hand-written entry. Because put order is iteration order, it always comes before
        // every generated realm entry.
        out.put("wildCultivators.peaceRadius", new Entry("Reach Of The Peace",
                "How far, in blocks, the peace reaches around a cultivator sitting on its cushion.",
                "Wider - more ground kept quiet.",
                "Narrower - only close by.",
                CUSHION, "Peace", "radius", "reach", "peace", "blocks"));
        // Two entries per realm: every-attribute points and random points per layer.
        String[] realms = {"mortal", "qiRefining", "foundationBuilding", "goldenCore",
                "nascentSoul", "soulFormation", "voidRefining", "bodyIntegration",
                "mahayana", "tribulationTranscendence"};
        // Parallel to realms: shown[i] is the title word for realms[i], and the loop reads both at
        // the same index. The two arrays must keep the same length and order; a shorter shown
        // throws ArrayIndexOutOfBoundsException. Keys use the realms spelling, titles the shown
        // one, as with foundationBuilding and Foundation Establishment.
        String[] shown = {"Mortal", "Qi Refining", "Foundation Establishment", "Golden Core",
                "Nascent Soul", "Soul Formation", "Void Refining", "Body Integration",
                "Mahayana", "Tribulation Transcendence"};
        // Each pass adds two entries, the every-attribute one first and then the random-points
        // one, so the twenty generated entries alternate by kind. For i = 1 the keys are
        // "wildCultivators.everyAttributePerLayer.qiRefining" and
        // "wildCultivators.pointsPerLayer.qiRefining".
        for (int i = 0; i < realms.length; i++) {
            // Only the Mortal entry (i == 0) describes a default of 1; every other realm's text
            // describes 0 and points to the random points and stage rewards instead. The
            // parentheses around the conditional are needed: without them the concatenated string
            // would be compared with 0 and the code would not compile.
            out.put("wildCultivators.everyAttributePerLayer." + realms[i],
                    new Entry(shown[i] + " - Every Attribute Per Layer",
                            "Points a cultivator gains in EVERY attribute for each layer it clears in "
                                    + shown[i] + " - Constitution, Physique, Agility, Spell Power and"
                                    + " Qi Sea alike - before the random points. "
                                    + (i == 0 ? "1 out of the box: every Mortal layer is +1 to all"
                                            + " five. " : "0 out of the box: the random points and"
                                            + " the cultivation mod's own stage rewards are what"
                                            + " they gain. ")
                                    + "A point of Constitution is one more point of health, as it"
                                    + " is for you; Physique is strike.",
                            "Higher - every layer makes them sturdier all round.",
                            "Lower - 0 gives nothing in every attribute.",
                            EVI, "Every Attribute Per Layer", "attribute", "every", "all",
                            "constitution", "health", "reward", "cultivator"));
            // For i = 3 the title is "Golden Core - Points Per Layer". It uses SPR and group
            // "Points Per Layer", while its companion uses EVI and "Every Attribute Per Layer", so
            // the two kinds always land on separate sub-tabs.
            out.put("wildCultivators.pointsPerLayer." + realms[i],
                    new Entry(shown[i] + " - Points Per Layer",
                            "Attribute points a cultivator gains for every layer it clears in "
                                    + shown[i] + ". Each point lands on one of the five attributes"
                                    + " at random - the same roll your Mortal layers make - so two"
                                    + " cultivators of one realm come out differently. The"
                                    + " cultivation mod's own stage rewards still come on top. 0"
                                    + " gives none.",
                            "Higher - stronger cultivators in this realm.",
                            "Lower - weaker; 0 gives nothing per layer.",
                            SPR, "Points Per Layer", "points", "attribute", "random", "reward",
                            "distribution", "cultivator"));
        }
        // Holds 36 hand-written entries plus two for each of the ten realms, 56 in all. The map is
        // returned without an unmodifiable wrapper, so a caller can add or remove entries in its
        // own copy without touching other calls.
        return out;
    }

    /*
     * Gathers the text a configuration screen shows for five tabs: universe, followers, aura, stones
     * and heaven. For each tab, one method returns a fixed tab description and two copy that config
     * class's page and group description maps. A fourth turns the class's SETTINGS list into Entry
     * objects keyed by setting path. Every map method builds a new map on each call, so callers may
     * edit the result without touching the config classes or each other, and no state is kept between
     * calls.
     */
    // Description texts and setting entries for the universe, follower, aura, stone and heaven
    // configuration tabs.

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
