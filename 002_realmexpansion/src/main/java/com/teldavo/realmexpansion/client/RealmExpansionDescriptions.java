/*
 * Builds the user-facing text for the mod's config screens: tab blurbs, page and group
 * descriptions keyed by dotted paths such as "Expansion.Golden Core.Whole Realm", and one Entry
 * per setting keyed by its config path. The Expansion tab is generated from two ordered tables,
 * REALMS and STAGES, so each realm page, stage group and layer box gets text naming its own realm,
 * stage and place, with peakOn deciding whether Mortal shows a Peak. Some figures are computed
 * while the text is built: curve reward notes from CurvePreset and PresetRewards.Rules, and grade
 * figures from GradeNumbers. The Universe, Follower, Aura, Stone and Heaven tabs are copied from
 * tables held by their own config classes. Every public builder returns a fresh LinkedHashMap, so
 * its insertion order reaches whoever iterates it.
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

/**
 * Every member is static, and each builder makes a new map or string on every call, so the
 * builders may be called in any order and as often as needed. Any text that mentions Mortal's Peak
 * reads RealmExpansionConfig at the moment of the call, so two calls made on either side of a
 * Mortal Peak change give different wording.
 */
public final class RealmExpansionDescriptions {
    /**
     * Private so the class is never instantiated; everything is reached through the static
     * members.
     */
    private RealmExpansionDescriptions() {}

    /**
     * Root of every key in the Expansion description maps. Page keys are TAB + "." + page and
     * group keys add "." + group, so changing this value renames all of them at once. Setting keys
     * in settings() are config paths and do not use it.
     */
    public static final String TAB = "Expansion";

    /** One setting's texts: its name, description, what a larger and a smaller value mean, where it sits, and its search keywords. */
    public static final class Entry {
        /**
         * Title of the setting. realms() builds it from the realm and stage names, for example
         * "Golden Core Middle Layer 2", while most other sections pass a fixed literal.
         */
        public final String displayName;
        /**
         * Body text, often several paragraphs joined by blank lines. Some bodies end with computed
         * sentences from pays() or curveNote(), appended after the literal prose, so their figures
         * follow CurvePreset and PresetRewards at build time.
         */
        public final String description;
        /** Plain-English meaning of a bigger value. */
        public final String larger;
        /** Plain-English meaning of a smaller value. */
        public final String smaller;
        /** The page it sits on. */
        public final String subTab;
        /** The heading it sits under. */
        public final String group;
        /**
         * Holds the trailing constructor arguments in the order they were given. It may be empty,
         * but List.copyOf throws on a null element, so every keyword passed must be non-null.
         */
        public final List<String> keywords;

        /**
         * Package-private, so only code in this package creates entries. Every argument before the
         * keywords is stored exactly as given, with no null or empty check.
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group,
                String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // Arrays.asList wraps the varargs array without copying, and List.copyOf then makes an
            // unmodifiable copy. After this, changes to the caller's array do not reach the entry,
            // and nobody can add to or remove from the entry's list.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

    /** The realms, in climb order, display name to config key. */
    private static final LinkedHashMap<String, String> REALMS = new LinkedHashMap<>();
    static {
        // Insertion order is the climb order, and every loop over REALMS depends on it, so a new
        // realm has to be put in its place in the sequence. The map key is the display name used
        // in page keys and text; the value is the config key used in setting paths and by peakOn.
        REALMS.put("Mortal", "mortal");
        REALMS.put("Qi Refining", "qiRefining");
        // The display name and the config key need not match ("Foundation Establishment" against
        // "foundationBuilding"). Setting paths are always built from the value, and page keys
        // always from the map key.
        REALMS.put("Foundation Establishment", "foundationBuilding");
        REALMS.put("Golden Core", "goldenCore");
        REALMS.put("Nascent Soul", "nascentSoul");
        REALMS.put("Soul Formation", "soulFormation");
        REALMS.put("Void Refining", "voidRefining");
        REALMS.put("Body Integration", "bodyIntegration");
        REALMS.put("Mahayana", "mahayana");
        // Last put, so every loop over REALMS ends with this realm.
        REALMS.put("Tribulation Transcendence", "tribulationTranscendence");
    }

    /**
     * Stage display name to config key, in order. realms() walks it so stage totals and layers
     * come out Early to Peak, and each config key feeds both the setting path and globalIndex.
     */
    private static final LinkedHashMap<String, String> STAGES = new LinkedHashMap<>();
    static {
        STAGES.put("Early", "early");
        STAGES.put("Middle", "middle");
        STAGES.put("Late", "late");
        // The key must stay "peak": realms() compares against that literal to give Peak one layer,
        // and globalIndex gives any key other than early, middle or late the number 10.
        STAGES.put("Peak", "peak");
    }

    /** Mortal's layer count with Mortal Peak off. */
    private static final int MORTAL_LAYERS = 9;

    /** Whether a realm's page offers a Peak box at all. Mortal's only with Mortal Peak on. */
    private static boolean peakOn(String key) {
        // Only Mortal's answer depends on config, and it is read fresh on every call. Any other
        // key gets true, and so does a null key from a failed REALMS lookup, because equals is
        // called on the literal.
        if ("mortal".equals(key)) {
            return RealmExpansionConfig.hasPeak(Realm.MORTAL);
        }
        // Every realm from Qi Refining up always offers Peak; no setting is consulted for them.
        return true;
    }

    /** The tab's blurb. */
    public static String tabDescription() {
        // Built from literals only. Its counts (ten layers, nine for Mortal, ninety-nine
        // breakthroughs, ninety steps) are written into the text, so they do not change with the
        // Mortal Peak switch.
        return "Every realm, cut into ten layers - nine for Mortal - with the cost of all ninety-nine breakthroughs in your hands.\n"
                + "\n"
                + "Teldavo Cultivation World gives a realm four steps - Early, Middle, Late, Peak - and a long "
                + "quiet bar between them. This splits Early, Middle and Late into three layers apiece with Peak as "
                + "the tenth, and gives Mortal nine of its own - ten if you switch its Peak on - so the climb has "
                + "something in it.\n"
                + "\n"
                + "A page per realm. Each page holds that realm's own numbers and nothing else: the whole realm's "
                + "total, then its four sub-stages, then the layers inside them. Set a total and everything under "
                + "it divides to match, in the file and on this screen, and the parts always add back up.\n"
                + "\n"
                + "Also here: what a layer breakthrough GRANTS you (Layer Rewards), the road that lets a cleared "
                + "Peak stand in for the breakthrough materials (Peak Route), a health bar for when the heart rows "
                + "stop fitting on the screen (Display), and a mode that works out the whole ninety-step curve from "
                + "one seed number (Auto Scaling).\n"
                + "\n"
                + "Nothing here changes anything until you switch a realm off useGameNumbers. Out of the box this "
                + "mod adds the layers and leaves every cost exactly as the base mod set it.";
    }

    /** Each page's page text - keyed "Expansion.<page>". */
    public static LinkedHashMap<String, String> subTabDescriptions() {
        // A fresh map on each call, so callers may change it freely. Realm pages come first in
        // climb order, then the fixed pages in the order they are put below.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // Each realm page is keyed by its display name, for example "Expansion.Golden Core". Its
        // text comes from realmPageDescription, which checks Mortal Peak at this moment.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            out.put(TAB + "." + realm.getKey(), realmPageDescription(realm.getKey()));
        }
        // Uses the same page name, "Layer Rewards", that rewards() and mortalRewards() pass as
        // each entry's subTab. The reward factors quoted in the prose (Gentle x0.20, Brutal x1.00,
        // Marathon Plus x5.00) are literals. The entries compute their own factors through pays()
        // and curveNote(), so these words agree with them only while CurvePreset's factors are
        // those figures.
        out.put(TAB + ".Layer Rewards",
                "What a layer breakthrough GIVES you, as opposed to what it costs.\n"
                        + "\n"
                        + "Ninety-nine breakthroughs is a great many small moments, and this is where you decide "
                        + "whether each one pays. For Qi Refining and everything above it there are two rewards per "
                        + "realm: a lifespan bonus in years, and Zhenyuan stat points that go into the base mod's "
                        + "own pool for you to spend on any stat you like.\n"
                        + "\n"
                        + "MORTAL IS DIFFERENT, and its groups are first on this page. A mortal has no qi to "
                        + "allocate, so Mortal pays in the body directly - the attribute moves the moment the layer "
                        + "clears, with nothing to come back and spend. An ordinary layer raises one stat, rolled "
                        + "or the one you nominate; crossing into the next Mortal sub-stage raises all five at "
                        + "once.\n"
                        + "\n"
                        + "Everything here ships at modest numbers and everything here can be zero. A realm set to "
                        + "zero still has its layers - clearing them simply grants nothing, and the only reward is "
                        + "the progress itself.\n"
                        + "\n"
                        + "Kept off the realm pages on purpose. What a breakthrough costs and what it hands you are "
                        + "different questions, and a page that answers both at once answers neither clearly.\n"
                        + "\n"
                        + "THE DIFFICULTY CURVES WRITE THIS PAGE TOO. Picking a curve sets every reward here from "
                        + "the shipped figures times the curve's reward factor - Gentle x0.20 up to Marathon Plus "
                        + "x5.00, with Brutal x1.00 paying the shipped figures exactly. A curve already in force "
                        + "changes nothing until it is picked again, and picking one writes over any reward set by "
                        + "hand.\n"
                        + "\n"
                        + "AN OPERATOR CAN RAISE A PLAYER at once - /realmexpansion raise <players> <realm> "
                        + "<layer>, or top - and every layer on the way pays exactly what this page says, as if it "
                        + "had been broken through.");
        // Same page name as the subTab peakRoute() gives its entries. The "three times the ninth
        // layer" in the prose is literal text; it is not read from values.peakFloorMultiplier.
        out.put(TAB + ".Peak Route",
                "Cultivating through Peak instead of gathering the breakthrough materials.\n"
                        + "\n"
                        + "The base mod gates a foundation on items - zhuji pills, blood pills, dao fruit, a "
                        + "secret manual. That is a fair ask and a poor only-ask. A player who has cultivated to "
                        + "the top of a realm and cannot find the items is stuck behind a loot table rather than "
                        + "behind their own cultivation, and the honest answer to \"I have been at Peak for three "
                        + "hours\" should not be \"keep opening chests\".\n"
                        + "\n"
                        + "So clear Peak and the foundations listed here open without their materials. With the "
                        + "Peak floor on, Peak costs at least three times the ninth layer, so the two roads are "
                        + "about the same amount of play: gather, or cultivate, never both.\n"
                        + "\n"
                        + "It only ever adds. A player who HAS the materials is eligible exactly as they are now, "
                        + "whether or not they went near Peak.");
        // Body is the page both jump() and breath() file their entries under. The figures here
        // (five and a half blocks, up to ten, fifteen seconds, doubling each realm) are written
        // out, not read from the jump.* and breath.* settings.
        out.put(TAB + ".Body",
                "What cultivation does to the body you move around in.\n"
                        + "\n"
                        + "A cultivator jumps higher the further they have climbed: Mortal's first layer jumps as "
                        + "anyone does, its last layer five and a half blocks, and every realm above adds more, up "
                        + "to ten. The jump stays the game's own, just pushed harder - Agility and Jump Boost "
                        + "still count on top.\n"
                        + "\n"
                        + "And holds their breath longer: fifteen seconds at Mortal's first layer, twice that by "
                        + "Qi Refining, doubling again with every realm above. A breath at the surface fills the "
                        + "bigger lungs as fast as anyone's.");
        // Display page, matching the page name display() gives the healthBar.* entries.
        out.put(TAB + ".Display",
                "What to draw instead of a wall of hearts.\n"
                        + "\n"
                        + "Minecraft draws one heart per two health and starts a new row every ten hearts. Fine at "
                        + "twenty health. At twenty thousand it is rows of hearts climbing the screen, over the "
                        + "hotbar, over the chat, over most of what you were trying to look at - and cultivation "
                        + "is exactly what takes you there.\n"
                        + "\n"
                        + "So past a point the hearts become a single bar with the figures written on it. Nothing "
                        + "about your actual health changes: not the amount, not how it is worked out, not "
                        + "anything a server can see. Only what is drawn, and only on your screen.");
        // The seven tier names here are typed out by hand. GRADE_SUBTABS spells some of them
        // differently ("Low" here, "Low-grade" there), so a rename has to touch both places.
        out.put(TAB + ".Spiritual Water",
                "Every number the liquid runs on.\n"
                        + "\n"
                        + "Spiritual water is a ladder of seven tiers - Inferior, Low, Mid, High, Top, Supreme, "
                        + "Immortal - climbed by throwing spirit stones in, grown by Spirit Obsidian beside it, "
                        + "and felt as qi, regeneration and haste by whoever stands in it or within its reach.\n"
                        + "\n"
                        + "Each figure here is read live: change it, save, and the next pond, the next throw and "
                        + "the next tick use the new number. A pack that wants the water rare raises the stones "
                        + "and slows the growth; a pack built around it does the opposite.");
        // Page text for the demonicLiquid.* entries. demonicLiquid() files them under the page
        // name "Demonic Liquid".
        out.put(TAB + ".Demonic Liquid",
                "The spiritual water's dark twin, one for every grade.\n"
                        + "\n"
                        + "It eats what it touches and keeps spreading - down, sideways and up - and only three "
                        + "things hold it: blocks nothing can break, Hardened Spirit Obsidian, and spiritual water "
                        + "of a higher grade than it. Whoever stands in it burns, is poisoned and loses morality "
                        + "toward the evil path; a creature that wades in turns demonic.\n"
                        + "\n"
                        + "Each figure here is read live, like the spiritual water's.");
        // autoScaling() registers one switch, one seed and three rate entries under this page.
        // That matches the seed and the three kinds of step the text describes.
        out.put(TAB + ".Auto Scaling",
                "The whole ninety-step curve, worked out from one number.\n"
                        + "\n"
                        + "For people who would rather not fill in two hundred boxes. Give it a seed - what Qi "
                        + "Refining's first layer costs - and three growth rates, and it works out every "
                        + "breakthrough from there to Tribulation Transcendence Peak by multiplying up.\n"
                        + "\n"
                        + "Three rates because there are three kinds of step: an ordinary layer, a sub-stage "
                        + "crossing, and a whole realm. Each should be a bigger jump than the last, and the "
                        + "calculator keeps them in that order even if you set them otherwise.\n"
                        + "\n"
                        + "Anything you typed by hand still wins over this. Take the curve it works out, fix the "
                        + "three places you disagree with, leave the rest.");
        // Ten realm pages followed by seven fixed pages, so the map holds seventeen keys whatever
        // Mortal Peak is set to; only the wording of Mortal's page changes.
        return out;
    }

    /** Each group's text - keyed "Expansion.<page>.<group>". */
    public static LinkedHashMap<String, String> groupDescriptions() {
        // Keys are "Expansion.<page>.<group>". Each realm's groups come first, realm by realm in
        // climb order, followed by the fixed pages' groups.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            // The display name is used both in the key and in the text.
            String name = realm.getKey();
            // Ends with a dot already, so each put below only appends the group name.
            String page = TAB + "." + name + ".";
            // Read once per realm, so every group text for this realm agrees on whether it has a
            // Peak, even if the config changes during the loop.
            boolean hasPeak = peakOn(realm.getValue());
            // Tested on the config key, not the display name, like every Mortal check in this
            // class.
            boolean mortal = "mortal".equals(realm.getValue());

            // Every realm page gets its own copy of this text under its own key rather than one
            // shared entry. Only Mortal's copy gains the Mortal Peak paragraph.
            out.put(page + "How Values Work",
                    "The settings that govern every page in this tab, shown here because they govern this one.\n"
                            + "\n"
                            + "The same values wherever you meet them - change one here and it is changed for every "
                            + "realm. They are repeated at the head of each page rather than parked on one of their "
                            + "own, so the switch that decides whether this page does anything is never somewhere "
                            + "else.\n"
                            + "\n"
                            + "USE GAME NUMBERS is the one to know. While it is on, the figures below are ignored "
                            + "and the base mod's own are charged. Typing a number anywhere in this tab turns it off "
                            + "for you, because nobody types a requirement in order for it not to be used."
                            + (mortal
                            ? "\n\nMORTAL PEAK, last in the list, is Mortal's alone: whether this page ends at Late "
                            + "or has a Peak after it. It changes the page on the next start, because the boxes "
                            + "are made once, when the game starts."
                            : ""));

            // "four" with a Peak and "three" without; only Mortal with Mortal Peak off gets
            // "three". The quarter-second and the history of a removed button are part of the
            // literal text.
            out.put(page + "Whole Realm",
                    "What " + name + " costs from end to end, and the only box on this page you need to touch.\n"
                            + "\n"
                            + "Type a figure and it divides itself across the " + (hasPeak ? "four" : "three")
                            + " sub-stages below, and each of those across its own layers - in the file and on this "
                            + "screen, about a quarter of a second after you stop typing. The parts always add back "
                            + "up to exactly what you typed.\n"
                            + "\n"
                            + "There is no button to press. There used to be, and it never once worked: the "
                            + "division behind it stopped early whenever Use Game Numbers was on, which it is on "
                            + "every fresh install.");

            // Early and Middle read the same for every realm apart from the name, because neither
            // depends on hasPeak.
            out.put(page + "Early",
                    name + " Early - the first third of the realm, three layers of it.\n"
                            + "\n"
                            + "Set the total here and it divides across those three layers. Set a layer instead "
                            + "and this total becomes the sum of its layers, and the realm total above follows. "
                            + "Whichever box you touched last wins.\n"
                            + "\n"
                            + "Early is where a realm makes its first impression, and the cheapest place to make "
                            + "one feel generous or brutal without changing how long the whole thing takes.");

            // Holds no realm-specific branch, only the realm name at the front.
            out.put(page + "Middle",
                    name + " Middle - the second third, three more layers.\n"
                            + "\n"
                            + "The same two directions as Early: a total divides downward, a layer rolls upward. "
                            + "Middle is the stretch players notice least, which makes it the place to put length "
                            + "you want felt rather than counted.");

            // Only Mortal with Mortal Peak off reaches this branch. Its Late text calls itself the
            // top of the realm and points back to the How Values Work switch.
            if (!hasPeak) {
                // With no Peak, Late is the top of the realm and there is no Peak group.
                out.put(page + "Late",
                        name + " Late - the last three layers, and the top of " + name + ".\n"
                                + "\n"
                                + "There is no Peak above them: clearing the ninth leaves " + name
                                + " and nothing more is asked. Set the total here and it divides across the three "
                                + "layers; set a layer instead and this total becomes their sum, and the realm "
                                + "total above follows.\n"
                                + "\n"
                                + "Turn Mortal Peak on (How Values Work) and the next start gives " + name
                                + " a tenth rung after these, with a page for it.");
                // Skips to the next realm, so for a realm without Peak neither the Peak-aware Late
                // text below nor a Peak group is written. Each realm therefore gets exactly one
                // Late entry.
                continue;
            }

            // Reached only with hasPeak true. This text ties Peak's price to the Late stage, while
            // the realm-page and settings texts quote it against the ninth layer; all of these are
            // literals.
            out.put(page + "Late",
                    name + " Late - the last three layers before Peak, and the stage Peak is measured against.\n"
                            + "\n"
                            + "Worth knowing: with the Peak floor on, PEAK COSTS THESE THREE LAYERS ADDED TOGETHER, "
                            + "times the multiplier. Raise anything in here and Peak moves with it. That is "
                            + "deliberate - Peak is the road that replaces a breakthrough's materials, so it has to "
                            + "stay dear relative to the realm it sits on top of, not relative to a number somebody "
                            + "set once.");

            // Written only for realms that have a Peak, so a Mortal page without one never gets a
            // "Mortal.Peak" group key.
            out.put(page + "Peak",
                    name + " Peak - the tenth layer, and the one that buys a way past the breakthrough materials.\n"
                            + "\n"
                            + "Clearing it opens the foundation or the golden core without gathering the items, for "
                            + "whichever tiers the Peak Route page allows. So it is priced as the alternative to "
                            + "hours of hunting: with the Peak floor on it costs the WHOLE LATE STAGE over again, "
                            + "times the multiplier - three by default, which is roughly the last third of the "
                            + "realm climbed twice.\n"
                            + "\n"
                            + "A number typed here is a floor, not a ceiling: set it dearer than the rule asks and "
                            + "it stays where you put it.");
        }

        // Layer Rewards groups come after every realm's groups. Mortal's three come first, in the
        // same order mortalRewards registers its entries.
        String rewards = TAB + ".Layer Rewards.";
        // Group names on this page are the same strings mortalRewards stores in its locals pays,
        // crossings and which, so a rename has to change both.
        out.put(rewards + "Mortal: What A Layer Pays",
                "What clearing one ordinary Mortal layer hands back.\n"
                        + "\n"
                        + "Mortal pays in the body rather than in points to spend. Every realm above it grants "
                        + "Zhenyuan, which you allocate afterwards on whichever stat you like; a mortal has no qi "
                        + "to allocate yet, so the attribute moves the moment the layer clears and there is "
                        + "nothing to come back for.\n"
                        + "\n"
                        + "Each layer pays once, ever. A character demoted back to Mortal climbs it again and "
                        + "earns nothing again - otherwise dropping a realm on purpose would be the fastest way in "
                        + "the game to raise a stat.");
        // Its "TWICE", two crossings, follows from three layers per sub-stage over nine layers.
        // The text states it as a fixed fact rather than checking Mortal Peak.
        out.put(rewards + "Mortal: Sub-Stage Crossings",
                "The big moments in Mortal, and what they are worth.\n"
                        + "\n"
                        + "Mortal is Early, Middle and Late with three layers each, so crossing into the next "
                        + "sub-stage happens TWICE on the way up as this ships: Early into Middle, and Middle into "
                        + "Late. Each of those raises ALL FIVE attributes at once rather than the single one an "
                        + "ordinary layer moves.\n"
                        + "\n"
                        + "The top of Late IS the top of Mortal, unless you say otherwise. Peak is worth climbing "
                        + "in a cultivation realm because of what it waives - the materials the next breakthrough "
                        + "asks for - and a mortal has none of those ahead of them, so a Mortal Peak would be a "
                        + "tenth grind paying nothing. Nine layers, and then you are a cultivator.\n"
                        + "\n"
                        + "TURN ON \"Mortal Peak\" and there is a third crossing, Late into Peak, and this setting "
                        + "lands three times instead of two.\n"
                        + "\n"
                        + "Leaving Mortal has its own figure, because that moment already carries the base mod's "
                        + "own realm reward and the crossings do not.");
        // Describes the mortalRewards.focusAttribute and focusChance entries, which mortalRewards
        // files under this same group name.
        out.put(rewards + "Mortal: Which Stat",
                "Where Mortal's per-layer points go.\n"
                        + "\n"
                        + "Rolled across the five by default, which is the fairer setting for somebody who has "
                        + "not played far enough to know what the stats do. Name one instead and the whole climb "
                        + "pours into it - that is how you build a body-tempering mortal before you have cast "
                        + "anything - and the chance setting decides how strict that is, so aiming at one stat "
                        + "and mostly favouring one stat are both sayable.\n"
                        + "\n"
                        + "On a server this is one value for everybody: it is read from the config file, not "
                        + "from each player.");
        // A second pass over REALMS that skips Mortal, so each realm from Qi Refining up gets one
        // group named by its display name. That is the same name rewards() passes as each entry's
        // group.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            if ("mortal".equals(realm.getValue())) {
                continue;
            }
            // Identical text for all nine realms apart from the name; the "nine times" is literal.
            out.put(rewards + realm.getKey(),
                    "What a layer breakthrough inside " + realm.getKey() + " grants.\n"
                            + "\n"
                            + "Two rewards, nine times each on the way through the realm: years of lifespan, and "
                            + "Zhenyuan stat points into the base mod's own pool for you to spend on whatever you "
                            + "like.\n"
                            + "\n"
                            + "Both can be zero. A realm set to zero and zero still has its layers - clearing them "
                            + "simply grants nothing, and the progress is the whole reward.");
        }

        // Group name shared with peakRoute()'s local route, the group of its first three entries.
        out.put(TAB + ".Peak Route.The Route",
                "The one switch that turns the whole thing on.\n"
                        + "\n"
                        + "Off restores the base mod exactly: materials are the only way to a foundation or a "
                        + "golden core, and Peak is simply a long layer with nothing on the other side of it.");
        // The group name matches the literal peakRoute() passes for the four per-tier entries
        // built from its daos table.
        out.put(TAB + ".Peak Route.Which Foundations It Opens",
                "Which tiers a cleared Peak will stand in for.\n"
                        + "\n"
                        + "These apply to the FOUNDATION and the GOLDEN CORE alike - the only two breakthroughs "
                        + "in the game that pick a tier from items. Heaven is off by default on purpose: handing "
                        + "out the best tier for time spent would make the materials pointless rather than "
                        + "optional, so the route tops out one step below it.\n"
                        + "\n"
                        + "Nascent Soul and above are not here because they have no materials to replace. Those "
                        + "breakthroughs are gated on an inner-world trial instead, and a trial is not a loot "
                        + "table.\n"
                        + "\n"
                        + "It only ever adds. A player who HAS the materials is eligible exactly as they are now, "
                        + "whether or not they went near Peak.");

        // Group names "Breath" and "Jump Height" are the same strings breath() and jump() pass as
        // their group.
        out.put(TAB + ".Body.Breath",
                "How long a cultivator holds their breath, realm by realm.\n"
                        + "\n"
                        + "Mortal's first layer holds it fifteen seconds, as anyone does. Every realm above holds "
                        + "it Per Realm times longer, its layers taking it there a step at a time, up to the "
                        + "longest set here. The bubbles over the hotbar show the share left, ten for a whole "
                        + "breath, and a breath at the surface fills it in the time a Mortal's fills.");
        // The block-and-a-quarter base jump is literal text; nothing here reads jump.mortalTop or
        // the other jump settings.
        out.put(TAB + ".Body.Jump Height",
                "How high a cultivator jumps, realm by realm.\n"
                        + "\n"
                        + "Mortal's first layer jumps a block and a quarter, as anyone does; its last layer jumps "
                        + "Mortal's Top. Each realm above Mortal adds Per Realm more, spread over its layers, and "
                        + "no one jumps past Highest. With Soft Landing on, the height your own jump adds is taken "
                        + "off a fall before it hurts, so jumping on the spot never costs health.");

        // Mirrors the Display page text, but adds the hand-over to the Config Extension described
        // by healthBar.leaveToConfigExtension.
        out.put(TAB + ".Display.Health Bar",
                "What to draw instead of a wall of hearts.\n"
                        + "\n"
                        + "On from the first moment of a new world, because that is when it looks right - a bar "
                        + "reading 20/20 is no worse than ten hearts, and it never has to change shape later. "
                        + "Minecraft starts a new row of hearts every ten, and cultivation is exactly what takes a "
                        + "character to where those rows climb over the hotbar and the chat.\n"
                        + "\n"
                        + "With the Teldavo Config Extension installed, its bar is the one drawn and this one "
                        + "stands down - Leave It To The Config Extension below hands the row back to this one.\n"
                        + "\n"
                        + "Purely visual, and purely yours: nothing here changes how much health anybody has, how "
                        + "it is worked out, or anything a server can see.");

        // Group names on this page are the same strings spiritualWater() keeps in its locals or
        // passes as literals, for example ladder, gives, world and life.
        String water = TAB + ".Spiritual Water.";
        out.put(water + "The Ladder",
                "What it costs to climb a tier, and how a pool grows.\n"
                        + "\n"
                        + "Stones climb the ladder - loose, or pressed nine to a block that counts for ten; Spirit "
                        + "Obsidian grows the pool. Neither does the other's job, and both are a number here.");
        // Matches the literal group "Levitating Spirit Grass" used by the two levitating-grass
        // entries.
        out.put(water + "Levitating Spirit Grass",
                "The grass above every grade.\n"
                        + "\n"
                        + "Crafted from a supreme spirit stone and spiritual grass of every grade, woken in "
                        + "Immortal water: it draws qi as a pond does, floats where it is set, and hardly anything "
                        + "breaks it.");
        // The "exactly on level ten" is literal and echoes the default stated in
        // spiritualWater.effectLevelCap's text.
        out.put(water + "What It Gives",
                "What standing in it, or near it, is worth.\n"
                        + "\n"
                        + "Qi per tier, reach per tier, and the ceiling on the effect levels. An Immortal blessed "
                        + "land is built to land exactly on level ten.");
        // Groups tribulation shelter, light, safe zone and land turning, all passed through the
        // local world in spiritualWater().
        out.put(water + "What It Does To The World",
                "The things the water does besides feeding a cultivator.\n"
                        + "\n"
                        + "It keeps hostile mobs out, it softens a tribulation, and the top tier glows and warms. "
                        + "Each can be turned down or off.");
        // Same string as the local life in spiritualWater(), which collects the rejection,
        // healing, fruit, farmland and path entries.
        out.put(water + "The Land And Its Life",
                "What the blessed land does to who stands on it, and what grows there.\n"
                        + "\n"
                        + "It rejects the evil, heals the animals and the cultivators who are not evil, and ages "
                        + "the cultivation mod's fruit by years a tick.");
        // Matches the literal "Seeds And Food" shared by the seed and steeped-food entries.
        out.put(water + "Seeds And Food",
                "What the water makes of seeds and food left in it.\n"
                        + "\n"
                        + "Wheat seeds come out as the cultivation mod's Spirit Herb Seeds, and bread, apples and "
                        + "steak as steeped food that gives qi when eaten.");
        // Same string as the local flows in spiritualWater(), holding the spread, spread-step and
        // resting-source entries.
        out.put(water + "How It Flows",
                "How far a fresh block of each grade runs sideways, and whether it settles into a source "
                        + "where it stops.\n"
                        + "\n"
                        + "Every grade falls into a hole beneath it for free; only the sideways reach is set "
                        + "here, Inferior's first and each grade above it shorter by a step.");
        // Matches the literal "The Dome" used by membraneOpacity and pondHum.
        out.put(water + "The Dome",
                "How plainly you see the membrane drawn over a pond's reach.\n"
                        + "\n"
                        + "It is only a picture of where the reach ends: turning it down hides the edge and "
                        + "changes nothing the water does.");
        // Same string as the local men in spiritualWater().
        out.put(water + "Cultivators And The Water",
                "What the wild cultivators make of a pond: whether they come and sit by it to cultivate, "
                        + "whether they covet a bucket of it in your hand - or more, in a greedier world - how "
                        + "likely a blow of theirs is to knock it out of your hand, and whether the water drops "
                        + "when you die.");
        // The group of steepBuildingBlocks and steepBuildingShapes, which both pass this name as a
        // literal.
        out.put(water + "Steeped Building Blocks",
                "Every block of the game's Building Blocks tab steeps in the water, a whole stack at a time, "
                        + "and nine cleansings in Immortal water seal an Immortal stack so nothing breaks it. Two "
                        + "switches read as the game starts: the whole set, and its shapes.");
        // Same string as the local flight in spiritualWater().
        out.put(water + "Flight",
                "Flying on what the water made.\n"
                        + "\n"
                        + "Every steeped weapon and tool is a sword Sword Flight will carry you on, faster for its "
                        + "grade - Inferior and Low as a hoverboard that keeps to the ground - and a spiritual "
                        + "vessel flies on its own, for a Mortal too, with no technique and no qi.");

        // Group names below match the locals and literals in demonicLiquid(): land, gear, eats,
        // does and springs.
        String demonic = TAB + ".Demonic Liquid.";
        out.put(demonic + "Demonic Land",
                "The grass the liquid turns around it, and the righteous it rejects.\n"
                        + "\n"
                        + "Each side takes the other's grass where it is of a lower grade; ground of the same "
                        + "grade is left alone.");
        out.put(demonic + "Demonic Gear",
                "Who may wield what the liquid steeps.\n"
                        + "\n"
                        + "Demonic gear is safe only on the evil path: anyone else is withered by it and pulled "
                        + "toward evil until they cross over.");
        out.put(demonic + "What It Eats",
                "Whether it eats, how fast, and whether it spares what holds things.\n"
                        + "\n"
                        + "A source block now and then takes one block beside it, which becomes more of the "
                        + "liquid. Hardened Spirit Obsidian and richer spiritual water are the walls; nothing else "
                        + "is.");
        out.put(demonic + "What It Does",
                "What a second in it costs a cultivator, and what it makes of a creature.\n"
                        + "\n"
                        + "Demonic armour keeps its harm off, a quarter a piece; the morality it takes goes "
                        + "whatever is worn.");
        out.put(demonic + "Where It Springs",
                "Where it is found without anybody pouring it: walled springs in the Nether and the outer End.");

        // The one group on Auto Scaling, matching the local group in autoScaling().
        out.put(TAB + ".Auto Scaling.Seed & Rates",
                "One number in, ninety breakthroughs out.\n"
                        + "\n"
                        + "Give it what Qi Refining's first layer should cost and three growth rates, and it works "
                        + "out every requirement from there to Tribulation Transcendence Peak. Three rates because "
                        + "there are three sizes of step - an ordinary layer, a sub-stage crossing, a whole realm - "
                        + "and each should be a bigger jump than the last.\n"
                        + "\n"
                        + "Anything you typed by hand still wins over this. Take the curve, fix the three places "
                        + "you disagree with, leave the rest.");
        // Every realm contributes five groups, or four when it has no Peak, and the fixed pages
        // add a set count of groups on top. So the map's size moves by one with the Mortal Peak
        // switch.
        return out;
    }

    /** The page text for "Expansion.<realm>" - that realm's own numbers and nothing of any other. */
    private static String realmPageDescription(String realm) {
        // Looks up the config key by display name. A name missing from REALMS gives null, which
        // peakOn treats as having a Peak.
        boolean hasPeak = peakOn(REALMS.get(realm));
        // Two pieces hang on hasPeak: "four" or "three" sub-stages, and whether Peak's one layer
        // brings the count to ten breakthroughs or it stops at nine.
        return realm + " - its total, its " + (hasPeak ? "four" : "three") + " sub-stages, and every layer in them.\n"
                + "\n"
                + "Three tiers, widest first. The realm total is what " + realm + " costs from end to end. "
                + "Below it, Early, Middle and Late hold three layers each" + (hasPeak ? " and Peak holds one, which is ten "
                + "breakthroughs for this realm.\n" : ", which is nine breakthroughs for this realm.\n")
                + "\n"
                + "ONE SWITCH GOVERNS THE PAGE. While useGameNumbers is on, every figure here is ignored and the "
                + "base mod's own numbers are used - the layers still exist, they just divide the base mod's "
                + "total. Turn it off and these numbers take over.\n"
                + "\n"
                + "THEY STAY IN AGREEMENT. Change the total and everything under it is rewritten to divide it, "
                + "right here on screen. Change a layer and the sub-stage above it becomes the sum of its layers, "
                + "and the realm total follows. Whichever box you touched last wins. The Sync button under the "
                + "total forces the division down again whenever you want it.\n"
                + "\n"
                + "Nothing from any other realm appears on this page, and nothing from this page appears on "
                + "theirs.";
    }

    /** Every setting this tab exposes, keyed by config path. */
    public static LinkedHashMap<String, Entry> settings() {
        // A fresh map on each call. The section calls below set its insertion order.
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Global switches first, so they lead the map.
        globals(out);
        realms(out);
        rewards(out);
        peakRoute(out);
        display(out);
        // Display is put before jump and breath, so the map order differs from the order of the
        // methods in this file.
        jump(out);
        breath(out);
        spiritualWater(out);
        demonicLiquid(out);
        autoScaling(out);
        // Keys from different sections never collide because each section uses its own path
        // prefix. A duplicate would overwrite the earlier entry and keep its original place in the
        // order.
        return out;
    }

    // ------------------------------------------------------------------ //
    //  How Values Work - what the other pages lean on, and the one switch //
    //  that decides whether they apply at all                             //
    // ------------------------------------------------------------------ //

    private static void globals(LinkedHashMap<String, Entry> out) {
        // Every global switch uses this group name, which groupDescriptions also writes on every
        // realm page.
        String group = "How Values Work";
        // The entries are filed on the Mortal page only, while the group text describing them is
        // written once per realm page.
        String page = "Mortal";

        // The description lists nine presets by hand, each followed by pays(), so each reward
        // sentence comes from that preset's rewardFactor at build time. The spreads quoted in the
        // prose (three times, nine times, four hundred million fold) are literals that nothing
        // here computes.
        out.put("values.curvePreset", new Entry("Curve Preset",
                "A whole difficulty curve, picked from a list instead of typed into two hundred boxes.\n"
                        + "\n"
                        + "Pick one and every layer of every realm is filled in from a single coherent curve. "
                        + "It is a STARTING POINT, not a mode - hand-edit anything afterwards and your edit "
                        + "stands. The name clears itself once applied, so picking the same one again re-applies "
                        + "it over whatever you have changed since.\n"
                        + "\n"
                        + "THEY ARE NOWHERE NEAR EACH OTHER. A preset list whose entries differ by a third is a "
                        + "list of one preset, because nobody can feel the difference. Of the eight built from "
                        + "rates, each is at least three times the one below it at Qi Refining and nearly nine "
                        + "times across the whole climb - and from Gentle to Marathon Plus the spread is about "
                        + "four hundred million fold. Listed gentlest first, by the whole climb:\n"
                        + "\n"
                        + "GENTLE - the realms as flavour around another mod's progression. The whole ladder in "
                        + "an evening." + pays(CurvePreset.GENTLE) + "\n"
                        + "GENTLE PLUS - the same shape, a long weekend." + pays(CurvePreset.GENTLE_PLUS) + "\n"
                        + "STANDARD - the intended pace, and the one to start from. A realm is a project; a "
                        + "layer is an evening's progress." + pays(CurvePreset.STANDARD) + "\n"
                        + "STANDARD PLUS - Standard with nine times the weight. The most asked-for setting "
                        + "there is." + pays(CurvePreset.STANDARD_PLUS) + "\n"
                        + "BRUTAL - cultivation as the whole game. The later realms are weeks, and the Peak "
                        + "route stops being optional." + pays(CurvePreset.BRUTAL) + "\n"
                        + "BRUTAL PLUS - for a server that expects to run for months." + pays(CurvePreset.BRUTAL_PLUS) + "\n"
                        + "NINE HEAVENS - what a fresh install's costs already are, and the one curve set by its "
                        + "totals: 9,999 for Mortal and ten times that per realm. Across the whole climb it "
                        + "costs more than Brutal Plus and less than Marathon, so it sits between them." + pays(CurvePreset.NINE_HEAVENS) + "\n"
                        + "MARATHON - the upper realms become a group project. Reaching one is an event on the "
                        + "server." + pays(CurvePreset.MARATHON) + "\n"
                        + "MARATHON PLUS - the ceiling, as far as the numbers go." + pays(CurvePreset.MARATHON_PLUS) + "\n"
                        + "\n"
                        + "A CURVE SETS WHAT A BREAKTHROUGH PAYS, not only what it costs. Applying one writes "
                        + "every layer reward - Zhenyuan, attributes and years, Mortal's included - from the "
                        + "shipped figures times its reward factor. Below Brutal the rewards are cut, more the "
                        + "gentler the curve; from Brutal up they grow, and Brutal pays the shipped figures "
                        + "exactly. A figure of ten or more ends in a zero, and nothing above zero is cut to "
                        + "nothing. It is always worked from the shipped figures, never from what is in the "
                        + "file, so trying curves one after another never compounds.\n"
                        + "\n"
                        + "A WORLD THAT ALREADY APPLIED A CURVE keeps the rewards it has - nothing changes until "
                        + "a curve is applied again. A fresh install pays the shipped figures, Brutal's, beside "
                        + "the Nine Heavens costs.\n"
                        + "\n"
                        + "The same nine are in the Presets window too, next to Hide All and Show All, under "
                        + "Difficulty, with an Apply on each.\n"
                        + "\n"
                        + "Applying one OVERWRITES every value in this tab, and turns Use Game Numbers off - "
                        + "picking a curve is asking for that curve to be the one in force.",
                "Further down the list - a longer, heavier game.",
                "Further up the list - a shorter one. \"None\" changes nothing.",
                page, group,
                "preset", "curve", "difficulty", "gentle", "standard", "brutal", "marathon",
                "quick", "setup", "template", "apply"));

        // Texts for mortalPeak and for Mortal's pages are chosen by peakOn, which reads
        // RealmExpansionConfig.hasPeak(Realm.MORTAL); this entry's own text is fixed either way.
        out.put("values.mortalPeak", new Entry("Mortal Peak",
                "WHETHER MORTAL HAS A TENTH RUNG. Off, which is how this ships.\n"
                        + "\n"
                        + "OFF - Mortal is NINE layers: Early, Middle and Late with three apiece, and the top of "
                        + "Late is the top of Mortal. Clear the ninth and you are a cultivator.\n"
                        + "\n"
                        + "ON - Mortal is TEN, with a Peak on the end like every realm above it, and the tenth "
                        + "is the rung that leaves.\n"
                        + "\n"
                        + "WHY IT SHIPS OFF. A Peak earns its place by what it WAIVES - sitting in one is how a "
                        + "cultivator buys time to go and find the materials the next breakthrough asks for. A "
                        + "mortal has no foundation to lay and no core to form, so a Mortal Peak waives nothing "
                        + "and is a tenth grind paying nothing.\n"
                        + "\n"
                        + "WHY IT IS A SWITCH. That reason is a fact about the base mod rather than about "
                        + "cultivation. If a later version of Teldavo Cultivation World gives a Mortal Peak "
                        + "something to be worth - a stronger foundation carried into everything after it - "
                        + "turning this on is the whole of the change.\n"
                        + "\n"
                        + "WHAT MOVES WITH IT. Two sub-stage crossings become three, and the rung that leaves "
                        + "Mortal moves from the ninth to the tenth. Mortal's total is divided over ten rungs "
                        + "instead of nine, so each of the first nine is cheaper - and the tenth is a Peak like "
                        + "any other: with the Peak floor on it costs at least the whole Late stage times the "
                        + "multiplier, which makes the climb out of Mortal longer.\n"
                        + "\n"
                        + "TAKES EFFECT ON RESTART. The tenth rung is a box in the config file and the boxes "
                        + "are built once, when the game starts.",
                "ON - ten rungs, with a Peak on the end.",
                "OFF - nine rungs, and the top of Late is the top of Mortal.",
                page, group,
                "mortal", "peak", "layers", "nine", "ten", "rungs", "shape", "ladder", "substage", "crossing"));

        // Appends the same pays(CurvePreset.NINE_HEAVENS) sentence as the curve list above. The
        // realm totals quoted (9,999 for Mortal, 99,999 for Qi Refining, ten times per realm) are
        // literals: 9,999 × 10^9 lands near the 9,999,999,999,999 named for Tribulation
        // Transcendence.
        out.put("values.nineHeavensPreset", new Entry("Nine Heavens Preset",
                "THE LONG ROAD, and what this mod ships with.\n"
                        + "\n"
                        + "ON (the default) prices cultivation in nines, and it is long: 9,999 for the whole of "
                        + "Mortal, 99,999 for Qi Refining, and ten times again for every realm after it, up to "
                        + "9,999,999,999,999 at Tribulation Transcendence. A ninety-nine breakthroughs, each one "
                        + "ten times the weight of the realm below. This is a long game on purpose - it is the "
                        + "climb the layers exist for.\n"
                        + "\n"
                        + "OFF hands difficulty back to the ORIGINAL MOD. Its own numbers, scaled by your "
                        + "physique exactly as they always were, still split into ten layers, nine for Mortal - "
                        + "those layers just divide the original total rather than this curve.\n"
                        + "\n"
                        + "THIS AND \"Use The Game's Own Numbers\" ARE ONE CHOICE WITH TWO NAMES, and they are "
                        + "always opposites. Turn this off and the original mod's numbers come back; turn that "
                        + "one off and this comes back. Set both the same way by hand and the file is corrected "
                        + "within a quarter of a second, with Nine Heavens winning a tie.\n"
                        + "\n"
                        + "TURNING THIS ON APPLIES THE NINE HEAVENS CURVE, rewards included:"
                        + pays(CurvePreset.NINE_HEAVENS) + " A fresh install starts on the shipped figures, "
                        + "x1.00, so turning this on from off doubles what a layer pays.\n"
                        + "\n"
                        + "TURNING THIS ON REWRITES EVERY VALUE ON EVERY REALM PAGE. That is what a preset "
                        + "switch is for. Turning it OFF writes nothing - your numbers stay exactly where they "
                        + "are and simply stop being read, so switching back and forth to compare costs you "
                        + "nothing.",
                "ON - the long climb, priced in nines.",
                "OFF - the original mod decides what every realm costs.",
                page, group,
                "preset", "nine", "heavens", "curve", "difficulty", "long", "extended", "grind",
                "vanilla", "original", "default"));

        // Describes the opposite of nineHeavensPreset; the two texts say so, but this class only
        // writes their descriptions.
        out.put("values.useGameNumbers", new Entry("Use The Game's Own Numbers",
                "Where every realm's requirements come from.\n"
                        + "\n"
                        + "ON means TELDAVO CULTIVATION WORLD'S OWN numbers, scaled by your physique exactly "
                        + "as they always were. The realms are still split into layers - those layers just "
                        + "divide the base mod's own total rather than one of yours. Every number on every "
                        + "realm page is ignored and kept up to date for reference.\n"
                        + "\n"
                        + "OFF means the numbers on the realm pages take over. Set a realm's total, press its "
                        + "Sync button, and the sub-stages and layers under it are divided out and written down "
                        + "where you can read them - and out of the box those are the Nine Heavens figures, "
                        + "which is how this mod ships.\n"
                        + "\n"
                        + "This is the same choice as \"Nine Heavens Preset\" above, said the other way round: "
                        + "the two are always opposites.\n"
                        + "\n"
                        + "One switch for every realm, for the same reason the layers switch is: a world where "
                        + "Golden Core uses your numbers and Nascent Soul uses the base mod's is not a world "
                        + "anybody sets out to build.",
                "ON - the original mod decides what every realm costs.",
                "OFF - the numbers on the realm pages decide.",
                page, group,
                "default", "vanilla", "base", "own", "custom", "numbers", "game", "requirements"));

        // The "ten layers and Mortal 9" and "about thirty" counts are literals; ten realms with
        // Early, Middle, Late and Peak each gives forty base steps, so the figure is approximate
        // wording.
        out.put("values.enableLayers", new Entry("Split Realms Into Layers",
                "Turns the whole mod on. ON gives every realm ten layers and Mortal 9 - about ninety breakthroughs "
                        + "from a dirt hut to the heavens. OFF restores the base mod's Early / Middle / Late / Peak "
                        + "exactly, as if this mod were not installed, and every number on every page here stops applying.\n"
                        + "\n"
                        + "One switch for all realms on purpose: layers on some and not others is not a world "
                        + "anybody sets out to build, it is what you get by forgetting a checkbox.",
                "ON - ninety breakthroughs instead of about thirty.",
                "OFF - the base mod's progression, untouched.",
                page, group,
                "layers", "enable", "off", "vanilla", "disable"));

        // The worked split is literal: 15,000 / 4 = 3,750 per sub-stage and 3,750 / 3 = 1,250 per
        // layer.
        out.put("values.splitEvenly", new Entry("Split Evenly",
                "How a total is divided among the tiers under it.\n"
                        + "\n"
                        + "OFF (the default) keeps the shape of the curve - the parts come out in the same "
                        + "proportions the game already uses, so later layers cost more than earlier ones. "
                        + "15,000 across four sub-stages comes out uneven and still adds to 15,000.\n"
                        + "\n"
                        + "ON divides into equal parts: 15,000 across four sub-stages is 3,750 each, and "
                        + "across three layers is 1,250 each. Easy to predict, at the cost of a flat climb - "
                        + "the last layer of a realm then costs exactly what its first one did.",
                "ON - equal parts, flat progression, easy to predict.",
                "OFF - the curve's own proportions, later layers dearer.",
                page, group,
                "divide", "split", "even", "equal", "proportion"));

        // The worked example (5,000 then 300, lifted to 5,000) is literal text describing the
        // switch.
        out.put("values.stopLayersGettingCheaper", new Entry("Stop Layers Getting Cheaper",
                "Never let a layer cost less than the layer before it.\n"
                        + "\n"
                        + "Say you set layer 1 to 5,000 and layer 2 to 300. OFF (the default): layer 2 costs "
                        + "300, exactly as typed, and a player clears it almost at once. ON: layer 2 is lifted "
                        + "to 5,000, because 300 would have been a step DOWN, and every later layer is held "
                        + "at least that high too.\n"
                        + "\n"
                        + "It works across the whole realm, not just inside one sub-stage - the first layer of "
                        + "Middle is held above the last layer of Early.\n"
                        + "\n"
                        + "ON for a tidy curve without checking every rung. OFF when you are placing numbers "
                        + "deliberately and want them left alone, dips included.",
                "ON - the ladder only ever climbs; dips are lifted away.",
                "OFF - your numbers stay exactly where you put them.",
                page, group,
                "ascending", "order", "rising", "curve", "dip", "monotonic"));

        // The display name speaks of the ninth layer; the multiple itself is the separate
        // values.peakFloorMultiplier entry put next.
        out.put("values.enforcePeakFloor", new Entry("Hold Peak Above The Ninth Layer",
                "Peak is the road that skips a breakthrough's materials, so it has to cost more than simply clearing "
                        + "the ninth layer and gathering them. ON holds Peak at a multiple of the ninth layer (set just "
                        + "below), written straight into the numbers so what you read is what you are charged.\n"
                        + "\n"
                        + "OFF makes Peak just another layer, free to come out cheaper than the ninth - which would make "
                        + "the resource-free road the easy road as well.",
                "ON - Peak is a real commitment, and the Peak Route means something.",
                "OFF - Peak is an ordinary layer with no floor under it.",
                page, group,
                "peak", "floor", "minimum", "route", "materials"));

        // The 3.0 default and "three more ninth layers" are literals, matching the "three"
        // keyword.
        out.put("values.peakFloorMultiplier", new Entry("Peak Floor Multiplier",
                "How many times the ninth layer's requirement Peak must cost at least.\n"
                        + "\n"
                        + "3.0 by default: clearing Peak is about three more ninth layers of work, which is the trade "
                        + "for never gathering the breakthrough materials. It is a floor, not a setting - a Peak "
                        + "that already costs more keeps its own number.\n"
                        + "\n"
                        + "Only consulted while the switch above is on.",
                "Higher - the resource-free road becomes a serious commitment.",
                "Lower - toward 1.0, Peak is barely dearer than the layer before it.",
                page, group,
                "peak", "multiplier", "three", "floor", "route"));
    }

    // ------------------------------------------------------------------ //
    //  One page per realm - its own numbers and nothing else             //
    // ------------------------------------------------------------------ //

    private static void realms(LinkedHashMap<String, Entry> out) {
        // One pass per realm in climb order. Each pass puts the realm total, then each stage total
        // followed by that stage's layers.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            String name = realm.getKey();
            String key = realm.getValue();
            // Every key on this page starts "values.<configKey>", for example
            // "values.goldenCore.total".
            String path = "values." + key;
            // Decides the sub-stage count in the text and whether a Peak stage is written at all.
            boolean hasPeak = peakOn(key);

            // The realm total is this page's own tier and sits at its top.
            out.put(path + ".total", new Entry("Whole Realm Total",
                    "What " + name + " costs in total, start to finish.\n"
                            + "\n"
                            + "Change it and " + (hasPeak ? "the four sub-stages and all ten layers" : "the three sub-stages and all nine layers")
                            + " are rewritten to divide it, here on screen. "
                            + "Change one of THEM and this becomes their sum. The page always adds up."
                            + (hasPeak ? "\n\nOne thing sits above the division: Peak is held at a multiple of the ninth "
                            + "layer, so climbing all the way THROUGH Peak can cost more than this number. The ordinary "
                            + "road - up to the ninth layer, then break through with materials - costs exactly its share "
                            + "of it." : ""),
                    "Higher - " + name + " becomes a long stretch of the game.",
                    "Lower - " + name + " is passed through quickly.",
                    name, "Whole Realm", key, "total", "realm", "whole", "cost"));

            // Stages in STAGES order, so Early's total and layers come before Middle's, and Peak,
            // if written, is last.
            for (Map.Entry<String, String> stage : STAGES.entrySet()) {
                String stageName = stage.getKey();
                String stageKey = stage.getValue();
                // Peak gets one layer and a different stage-total paragraph.
                boolean peak = "peak".equals(stageKey);

                if (peak && !hasPeak) {
                    // Mortal Peak is off, so this realm has no Peak box to describe.
                    continue;
                }

                // Three layers per stage, one for Peak. globalIndex assumes the same
                // three-per-stage layout, so both have to change together.
                int layers = peak ? 1 : 3;

                // Stage total key, for example "values.mortal.early.total". Its closing sentence
                // names four or three sub-stages to match hasPeak.
                out.put(path + "." + stageKey + ".total", new Entry(name + " " + stageName + " Total",
                        "What " + name + " " + stageName + " costs in total"
                                + (peak ? ".\n"
                                + "\n"
                                + "Peak is a single layer here, so this figure and the layer below it are "
                                + "the same number.\n"
                                + "\n"
                                + "Peak is also the road that skips a breakthrough's materials, so it is held at a "
                                + "multiple of the ninth layer - see the Peak Route page for what clearing it buys."
                                : ", across its " + layers + " layers.")
                                + "\n\nIt takes its share of the realm total above unless you change it; change it "
                                + "and its layers divide this instead, and the realm total becomes the sum of all "
                                + (hasPeak ? "four" : "three") + " sub-stages.",
                        "Higher - " + stageName + " becomes the wall of this realm.",
                        "Lower - " + stageName + " goes by quickly.",
                        name, stageName, key, stageKey, "substage", "total", stageName.toLowerCase()));

                // Layer keys count within the stage, "layer1" to "layer3", or only "layer1" for
                // Peak, while the text uses the realm-wide number from globalIndex.
                for (int i = 1; i <= layers; i++) {
                    // Layer numbers run across the whole realm, not within the sub-stage.
                    int global = globalIndex(stageKey, i);
                    // The closing sentence is chosen in order: the Peak layer first, then the
                    // ninth layer of a realm without Peak, which leaves the realm, then the ninth
                    // with a Peak still ahead, else the generic line. Mortal Late layer 3 with
                    // Mortal Peak off is global 9 and gets the leaving text. Golden Core Late
                    // layer 3 gets the ninth-layer text. Golden Core Middle layer 2 is 3 + 2 = 5,
                    // "fifth", and gets the generic line.
                    out.put(path + "." + stageKey + ".layer" + i, new Entry(
                            name + " " + stageName + " Layer " + i,
                            "What layer " + i + " of " + name + " " + stageName + " costs to clear - the "
                                    + ordinal(global) + " of this realm's " + (hasPeak ? "ten" : "nine") + " breakthroughs."
                                    + (peak
                                    ? "\n\nThe last one. Clearing it leaves " + name
                                            + " entirely, and because it is Peak it also opens the foundations listed "
                                            + "on the Peak Route page without their materials."
                                    : (!hasPeak && global == 9
                                    ? "\n\nThe last one. Clearing it leaves " + name
                                            + ": nothing more is asked, and you are a cultivator."
                                    : (global == 9
                                    ? "\n\nThe ninth. Clearing this is where the ordinary road ends: you can break "
                                            + "through to the next realm from here with the usual materials, or carry "
                                            + "on into Peak and skip them."
                                    : "\n\nClearing it moves you to the next layer and resets your progress.")))
                                    + "\n\nEdit it and " + stageName + "'s total above becomes the sum of its layers, "
                                    + "and the realm total follows.",
                            "Higher - this one breakthrough becomes a wall.",
                            "Lower - this breakthrough goes by quickly.",
                            name, stageName, key, stageKey, "layer", "layer" + i, "breakthrough", stageName.toLowerCase()));
                }
            }
        }
    }

    // ------------------------------------------------------------------ //
    //  What clearing a layer GIVES you - per realm, and its own page     //
    // ------------------------------------------------------------------ //

    /** The attribute-gain figure shipped for each realm, by key. */
    private static int gainOf(String key) {
        // Rises by two a realm from 3 at Qi Refining to 19 at Tribulation Transcendence. The
        // default of 3 covers Mortal and any unlisted key. rewards() passes this figure to
        // curveNote as a whole number and multiplies it by ten in the attribute text.
        switch (key) {
            case "qiRefining":             return 3;
            case "foundationBuilding":     return 5;
            case "goldenCore":             return 7;
            case "nascentSoul":            return 9;
            case "soulFormation":          return 11;
            case "voidRefining":           return 13;
            case "bodyIntegration":        return 15;
            case "mahayana":               return 17;
            case "tribulationTranscendence": return 19;
            // Mortal and unknown keys land here. rewards() skips Mortal, so within this class only
            // an unlisted key would read it.
            default:                       return 3;
        }
    }

    /** The sentence on what a curve's reward factor pays, with a leading space. */
    private static String pays(CurvePreset preset) {
        // The wording comes from PresetRewards.Rules.sentence for the preset's rewardFactor. The
        // leading space lets callers append it straight after a full stop.
        return " " + PresetRewards.Rules.sentence(preset.rewardFactor);
    }

    /**
     * The note added to a reward figure's description: what each curve writes there,
     * worked from the shipped figure. A shipped figure of none gets a note saying every
     * curve writes 0.
     *
     * @param shipped the shipped figure
     * @param unit    what the figure counts, in words
     */
    static String curveNote(double shipped, String unit) {
        // Both branches start with this header, and each returns the whole built string.
        StringBuilder out = new StringBuilder("\n\nTHE DIFFICULTY CURVES WRITE THIS. ");
        // Written as a negated greater-than so that zero, negative figures and NaN all take the
        // every-curve-writes-0 branch; a plain shipped <= 0.0 would let NaN through to the listing
        // below.
        if (!(shipped > 0.0)) {
            out.append("Every curve writes 0 here: a curve scales the shipped figure, and the "
                    + "shipped figure is none. A figure set by hand stands until a curve is picked, "
                    + "which puts it back to 0.");
            return out.toString();
        }

        // A whole figure prints without a decimal point: 3.0 becomes "3" while 2.5 stays "2.5".
        String figure = shipped == Math.rint(shipped)
                ? String.valueOf((long) shipped) : String.valueOf(shipped);
        out.append("Picking one sets it to the shipped ").append(figure).append(" ").append(unit)
                .append(" times the curve's reward factor:");
        // The first preset gets a space after the colon, and every later one a comma and a space.
        boolean first = true;
        // One item per preset, in the order CurvePreset.ordered() gives.
        for (CurvePreset p : CurvePreset.ordered()) {
            double f = p.rewardFactor;
            // The same whole-or-fractional test picks the rule: a whole figure goes through scaled
            // on its int value, a fractional one through scaledYears on the double. curveNote(1.0,
            // …) therefore calls scaled(1, f) for every preset.
            double now = shipped == Math.rint(shipped)
                    ? PresetRewards.Rules.scaled((int) shipped, f)
                    : PresetRewards.Rules.scaledYears(shipped, f);
            // The result is printed through a long cast, which drops any fraction toward zero, so
            // a scaledYears result of 4.8 reads "4".
            out.append(first ? " " : ", ").append(p.display).append(" ")
                    .append(PresetRewards.Rules.factorText(f)).append(" ").append((long) now);
            first = false;
        }
        // Every non-zero note ends with this sentence, after the last preset.
        out.append(". A curve already in force changes nothing until it is picked again, and "
                + "picking one writes over a figure set by hand.");
        return out.toString();
    }

    /**
     * Every realm above Mortal gets its own lifespan, attribute and Zhenyuan
     * reward entries, all on the one Layer Rewards page. Mortal's rewards come
     * first, from mortalRewards.
     */
    private static void rewards(LinkedHashMap<String, Entry> out) {
        // Mortal's and every other realm's reward entries share this one page.
        String page = "Layer Rewards";
        // Mortal's entries go in first, so they lead the Layer Rewards part of the map.
        mortalRewards(out, page);
        // Climb order again, so the realms' reward entries follow Qi Refining up to Tribulation
        // Transcendence.
        for (Map.Entry<String, String> realm : REALMS.entrySet()) {
            String name = realm.getKey();
            String key = realm.getValue();
            if ("mortal".equals(key)) {
                // Mortal's layer pays differently from every realm above it. It has its own
                // groups, on this page too, keyed mortalRewards.* rather than <realm>.layers.*.
                continue;
            }
            // Middle path segment. Keys come out as "<realm>.layers.<realm>Layer…", for example
            // "goldenCore.layers.goldenCoreLayerZhenyuanReward".
            String s = "layers";

            // The shipped years come from SHIPPED_YEARS at this realm's section index. Math.max
            // turns a negative index into row 0, so the array read never goes below zero.
            out.put(key + "." + s + "." + key + "LayerLifespanBonusYears", new Entry(name + " Layer Lifespan Bonus",
                    "Years of lifespan granted for each layer breakthrough inside " + name + ".\n"
                            + "\n"
                            + "It works the way the base mod's own rejuvenation does - it pushes your bone age back, "
                            + "so it buys time against the lifespan cap of the realm you are in rather than raising the "
                            + "cap itself.\n"
                            + "\n"
                            + "Nine layer breakthroughs per realm, so a number here is granted nine times on the way "
                            + "through. Zero turns it off and the layers still work; they simply grant no time."
                            + curveNote(PresetRewards.Rules.SHIPPED_YEARS
                                    [Math.max(0, PresetRewards.Rules.indexOfSection(key))], "years"),
                    "Higher - cultivating buys you years, and dying of old age stops being the thing that ends runs.",
                    "Lower - toward zero, layers grant no lifespan at all and the realm's cap is the only clock.",
                    page, name, key, "lifespan", "years", "age", "bone", "reward"));

            // The total quoted is gainOf(key) × 10, for example 7 × 10 = 70 for Golden Core.
            // curveNote gets the same gainOf figure, a whole number, so every preset in its note
            // is worked through scaled.
            out.put(key + "." + s + "." + key + "LayerAttributeGain", new Entry(name + " Attribute Gain Per Layer",
                    "Added to EVERY attribute for each layer breakthrough inside " + name + ".\n"
                            + "\n"
                            + "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea - and not "
                            + "points to spend. The stat itself moves.\n"
                            + "\n"
                            + "THIS IS THE GAP BETWEEN REALMS, and it is meant to be enormous. The figure climbs by "
                            + "two every realm - Qi Refining 3, Foundation 5, Golden Core 7, up to 19 at Tribulation "
                            + "Transcendence - so ten layers of this realm are worth " + (gainOf(key) * 10)
                            + " to every single stat. A Mahayana cultivator is not a stronger Foundation cultivator; "
                            + "they are a different kind of thing, and that is what this setting buys.\n"
                            + "\n"
                            + "Mortal is not on this ladder - it pays one stat per layer and all five on a sub-stage "
                            + "crossing, in its own groups above.\n"
                            + "\n"
                            + "Zero turns it off for this realm; the layers still work and simply grant no attributes."
                            + curveNote(gainOf(key), "to every attribute"),
                    "Higher - the distance between realms becomes brutal, which is the point.",
                    "Lower - toward zero, a realm grants no raw power and only its Zhenyuan and lifespan.",
                    page, name, key, "attribute", "stat", "gain", "layer", "power",
                    "constitution", "physique", "agility", "spell power", "qi sea"));

            // Same index lookup and clamp as the lifespan entry, but reading SHIPPED_ZHENYUAN.
            out.put(key + "." + s + "." + key + "LayerZhenyuanReward", new Entry(name + " Layer Zhenyuan Reward",
                    "Unallocated Zhenyuan stat points granted for each layer breakthrough inside " + name + ".\n"
                            + "\n"
                            + "These go into the base mod's own stat-point pool, spendable on whatever you like - "
                            + "Constitution, Physique, Agility, Spell Power, Qi Sea - from its existing stat editor. "
                            + "Nine layer breakthroughs per realm, so a number here is granted nine times on the way "
                            + "through.\n"
                            + "\n"
                            + "Zero turns it off; the layers still work and simply grant no points."
                            + curveNote(PresetRewards.Rules.SHIPPED_ZHENYUAN
                                    [Math.max(0, PresetRewards.Rules.indexOfSection(key))], "Zhenyuan"),
                    "Higher - every layer makes you measurably stronger, and the climb pays as you go.",
                    "Lower - toward zero, layers grant no points and progress is the only reward.",
                    page, name, key, "zhenyuan", "stat", "points", "reward", "attribute"));
        }
    }

    /**
     * Mortal's rewards - what its layers pay, what crossing into the next
     * sub-stage is worth, and which stat the per-layer points feed. Mortal
     * pays in attributes moved directly rather than in Zhenyuan to allocate.
     */
    private static void mortalRewards(LinkedHashMap<String, Entry> out, String page) {
        // These three group names are the same strings groupDescriptions writes for Mortal's
        // groups on the Layer Rewards page.
        String pays = "Mortal: What A Layer Pays";
        // Holds allAttributesPerSubStage and allAttributesLeavingMortal.
        String crossings = "Mortal: Sub-Stage Crossings";
        // Holds focusAttribute and focusChance.
        String which = "Mortal: Which Stat";

        // ------------------------------------------------------------- //
        //  Whether anything happens at all
        // ------------------------------------------------------------- //

        out.put("mortalRewards.enableMortalRewards", new Entry("Mortal Layers Grant Rewards",
                "Whether clearing one of Mortal's 9 layers gives you anything.\n"
                        + "\n"
                        + "Mortal pays differently from every realm above it. Qi Refining and up hand out "
                        + "Zhenyuan - points you spend afterwards on whichever stat you like. Mortal has no qi to "
                        + "allocate yet, so it pays in the body instead: the attribute moves the moment the layer "
                        + "clears, with nothing to come back and spend.\n"
                        + "\n"
                        + "The base mod grants Mortal nothing, because its one Mortal breakthrough IS the realm "
                        + "change and that is where its own reward lands. So without this, splitting Mortal into 9 "
                        + "layers would be 9 breakthroughs of nothing.\n"
                        + "\n"
                        + "EACH LAYER PAYS ONCE, EVER. A character demoted back to Mortal climbs it again and earns "
                        + "nothing again - otherwise dropping a realm on purpose would be the fastest way in the "
                        + "game to raise a stat.",
                "On - the opening hours of a save pay as they go.",
                "Off - Mortal's layers still exist and still cost what you set; clearing one simply moves you "
                        + "along. For a world where being mortal is a wait rather than a reward.",
                page, pays, "mortal", "reward", "stat", "attribute", "grant", "breakthrough"));

        // ------------------------------------------------------------- //
        //  What an ordinary layer pays - one stat per layer
        // ------------------------------------------------------------- //

        out.put("mortalRewards.statPointsPerLayer", new Entry("Stat Points Per Mortal Layer",
                "How many single-attribute points clearing one Mortal layer grants.\n"
                        + "\n"
                        + "One point raises one attribute by one, immediately. Which attribute is decided by "
                        + "Focus Attribute and Focus Chance in this same sub-tab - rolled by default, or aimed "
                        + "wherever you tell it.\n"
                        + "\n"
                        + "Granted for EVERY Mortal layer cleared, the sub-stage crossings included, so a crossing "
                        + "pays this as well as its all-attribute bonus.\n"
                        + "\n"
                        + "At the default of 1, a whole Mortal climb is worth 9 points spread across the five "
                        + "stats, plus the crossings."
                        + curveNote(1.0, "point(s) a layer"),
                "Higher - Mortal becomes a real body-tempering realm and arriving at Qi Refining means arriving stronger.",
                "Lower - at zero only the sub-stage crossings pay and ordinary layers are pure progress.",
                page, pays, "mortal", "stat", "point", "attribute", "layer", "reward"));

        // Its curve note reads row 0 of SHIPPED_ZHENYUAN. When that figure is not above zero, the
        // note states that every curve writes 0 instead of listing presets.
        out.put("mortalRewards.unallocatedZhenyuanPerLayer", new Entry("Zhenyuan Per Mortal Layer",
                "Spendable Zhenyuan granted per Mortal layer cleared.\n"
                        + "\n"
                        + "ZERO by default, and that is the point of the whole section: Mortal tempers the body, so "
                        + "it moves attributes directly instead of handing out points to allocate later. Allocating "
                        + "Zhenyuan is what a cultivator does, and a mortal is not one yet.\n"
                        + "\n"
                        + "Raise it for a world that would rather Mortal behaved like the realms above it. The "
                        + "points land in the base mod's own pool and are spent on its own stat screen, exactly as "
                        + "a Qi Refining breakthrough's would be - and they stack with the direct attribute grants "
                        + "rather than replacing them."
                        + curveNote(PresetRewards.Rules.SHIPPED_ZHENYUAN[0], "Zhenyuan"),
                "Higher - Mortal hands out points to spend, like every realm after it.",
                "Lower - at zero, Mortal's reward is entirely in the body and there is nothing to allocate.",
                page, pays, "mortal", "zhenyuan", "points", "spend", "allocate", "reward"));

        // ------------------------------------------------------------- //
        //  What crossing into the next sub-stage is worth
        // ------------------------------------------------------------- //

        out.put("mortalRewards.allAttributesPerSubStage", new Entry("All Attributes Per Sub-Stage",
                "Added to EVERY attribute for crossing into the next Mortal sub-stage.\n"
                        + "\n"
                        + "All five at once - Constitution, Physique, Agility, Spell Power, Qi Sea - rather than "
                        + "the one an ordinary layer moves. This is the big moment in Mortal, and with the default "
                        + "of three layers per sub-stage it happens twice: clearing layer 3, and clearing layer 6.\n"
                        + "\n"
                        + "1 is a real but gentle step. 5 is what the base mod itself calls a major reward. Much "
                        + "larger numbers are deliberately allowed - a world that wants Mortal to be a serious "
                        + "body-tempering realm rather than a prologue can set 90 and mean it."
                        + curveNote(1.0, "to every attribute"),
                "Higher - crossing a Mortal sub-stage is a transformation, and the whole realm is worth climbing slowly.",
                "Lower - at zero the crossings are ordinary layers and only the per-layer point is paid.",
                page, crossings, "mortal", "all", "attributes", "substage", "major", "breakthrough", "reward"));

        // Passes 1.0, a whole figure, so each preset's number in the note comes from scaled(1,
        // factor).
        out.put("mortalRewards.allAttributesLeavingMortal", new Entry("All Attributes On Leaving Mortal",
                "Added to EVERY attribute for clearing the last Mortal layer and becoming a cultivator at all.\n"
                        + "\n"
                        + "Separate from the sub-stage setting on purpose. This one lands ON TOP of the base mod's "
                        + "own realm-breakthrough reward, which already fires at exactly this moment; the "
                        + "sub-stage crossings have nothing else attached to them. Tuning them together would mean "
                        + "a world could only have both generous or both mean.\n"
                        + "\n"
                        + "Set it to 0 to leave the biggest moment in Mortal entirely to the base mod."
                        + curveNote(1.0, "to every attribute"),
                "Higher - the first breakthrough of a save is the one you remember.",
                "Lower - at zero, becoming a cultivator pays exactly what the base mod says it pays and nothing more.",
                page, crossings, "mortal", "leaving", "realm", "breakthrough", "qi refining", "reward"));

        // ------------------------------------------------------------- //
        //  Which attribute, and how faithfully it is honoured
        // ------------------------------------------------------------- //

        out.put("mortalRewards.focusAttribute", new Entry("Focus Attribute",
                "Which attribute Mortal's per-layer points feed.\n"
                        + "\n"
                        + "RANDOM rolls one of the five each time, which spreads a Mortal climb across the board. "
                        + "It is the fairer default for somebody who has not played far enough to know what the "
                        + "stats do yet.\n"
                        + "\n"
                        + "Name one instead - CONSTITUTION, PHYSIQUE, AGILITY, SPELL_POWER or QI_SEA - to aim the "
                        + "whole climb at it. That is how you build a body-tempering mortal, or a spell-focused "
                        + "one, before you have cast anything.\n"
                        + "\n"
                        + "ON A SERVER THIS IS ONE VALUE FOR EVERYBODY. It is read from the config file rather "
                        + "than from each player, so a server that wants its players choosing for themselves "
                        + "should leave it on RANDOM.\n"
                        + "\n"
                        + "Affects only the per-layer points. Sub-stage crossings always raise all five.",
                "A named attribute - the whole Mortal climb pours into one stat.",
                "RANDOM - the climb spreads itself across all five.",
                page, which, "mortal", "focus", "attribute", "stat", "random", "constitution",
                "physique", "agility", "spell power", "qi sea", "designate"));

        // The three figures in the text (100, 70, 0) are literals describing the percentage; no
        // computation here.
        out.put("mortalRewards.focusChance", new Entry("Focus Chance",
                "How strictly the nominated attribute is honoured, as a percentage.\n"
                        + "\n"
                        + "100 means every per-layer point goes to it - a pure, single-stat climb. 70 sends most "
                        + "of them there and scatters the rest, which is a path that still ends up rounded. 0 "
                        + "ignores the nomination entirely and is the same as leaving Focus Attribute on RANDOM, "
                        + "so the two settings can never contradict each other.\n"
                        + "\n"
                        + "Does nothing at all while Focus Attribute is RANDOM.",
                "Higher - toward 100, the focus is absolute and nothing else grows.",
                "Lower - toward 0, the focus fades out and the points scatter.",
                page, which, "mortal", "focus", "chance", "percent", "random", "mainly"));
    }

    // ------------------------------------------------------------------ //
    //  Cultivating through Peak instead of its materials                 //
    // ------------------------------------------------------------------ //

    private static void peakRoute(LinkedHashMap<String, Entry> out) {
        // All peakRoute.* entries go on this page.
        String page = "Peak Route";
        // Group for the switch, segment and anytime entries; the per-tier entries use "Which
        // Foundations It Opens".
        String route = "The Route";

        // The master switch is put first, so it leads the Peak Route entries in the map.
        out.put("peakRoute.enablePeakFoundationRoute", new Entry(
                "Peak Stands In For The Materials",
                "Lets a cleared Peak layer open a foundation without the items its breakthrough normally asks for.\n"
                        + "\n"
                        + "OFF restores the base mod exactly: materials are the only way to a foundation, and Peak "
                        + "is simply a long layer with nothing on the other side of it.\n"
                        + "\n"
                        + "It only ever adds. A player who has the materials is eligible exactly as they are now, "
                        + "whether or not they went near Peak.",
                "ON - cultivation is a second road to a foundation.",
                "OFF - materials are the only road.",
                page, route, "peak", "route", "foundation", "materials", "dao", "bypass"));

        // Each row is display name, config key suffix and the tier's own paragraph. The loop
        // further down turns every row into one "peakRoute.<suffix>" entry, so adding a tier is
        // one more row.
        String[][] daos = {
                {"Human",  "opensHumanDao",
                        "The ordinary foundation. On by default - a road that opened the dearer foundations but not the plainest one would be a strange shape."},
                {"Blood",  "opensBloodDao",
                        "On by default. Normally gated behind blood pills, which is exactly the kind of item a player can be unlucky with for a very long time."},
                {"Earth",  "opensEarthDao",
                        "On by default. The deep foundation, normally a long gathering project - Peak is the other long project that reaches it."},
                {"Heaven", "opensHeavenDao",
                        "OFF by default, and the one worth leaving off. Heaven is the best foundation there is; "
                                + "handing it out for time spent would make the materials pointless rather than optional. "
                                + "Turn it on for a world where cultivation alone is meant to reach the top."},
        };
        // The quarter marks are spelled out as literals (25, 50, 75, 100), both in the text and as
        // keywords; the text's claim that they follow the tier count is wording only.
        out.put("peakRoute.openTiersInSegments", new Entry(
                "Open Tiers In Segments",
                "Open the tiers one at a time as Peak fills, rather than all at the end.\n"
                        + "\n"
                        + "Peak is the longest layer in the game - ten times the whole Late stage by default - and "
                        + "without this it gives no sign of being worth anything until the instant it ends. With it "
                        + "on the bar is read in quarters:\n"
                        + "\n"
                        + "25% - the first tier opens\n"
                        + "50% - the second\n"
                        + "75% - the third\n"
                        + "100% - the top one\n"
                        + "\n"
                        + "The base mod's own requirement list starts showing each tier as satisfied as you pass "
                        + "its mark, so a long grind reports its own progress instead of staying silent.\n"
                        + "\n"
                        + "THE MARKS ARE WORKED OUT, NOT SET. They are quarters because there are four tiers - "
                        + "Human, Blood, Earth, Heaven. A tier added by a base mod update would make them fifths "
                        + "on its own.\n"
                        + "\n"
                        + "THIS DECIDES WHEN, NOT WHETHER. The switches below still decide which tiers the route "
                        + "opens at all, and Heaven is off by default - so reaching 100% reaches Heaven's segment "
                        + "and the switch still says no.\n"
                        + "\n"
                        + "Off restores the old behaviour exactly: nothing until the bar is full, then everything "
                        + "the switches allow. At a full bar the two agree, so turning this on cannot take "
                        + "anything away.",
                "On - Peak pays out as you climb it, a tier at a time.",
                "Off - nothing until the bar is full, then everything at once.",
                page, route, "peak", "segments", "quarters", "25", "50", "75", "100", "progress", "tier", "gradual", "unlock"));

        // Put before the per-tier loop, so in the map it comes between the segment switch and the
        // four tier switches.
        out.put("peakRoute.breakThroughAnytime", new Entry(
                "Break Through Any Time At Peak",
                "Lets a character at Peak attempt the breakthrough at any point, not only with a full bar.\n"
                        + "\n"
                        + "Peak is the longest layer in the game, and with the tiers opening in segments a "
                        + "character a quarter of the way through already has a foundation waiting. A player in "
                        + "the middle of a fight who needs the next realm to survive it can take what they have "
                        + "earned instead of waiting for a bar.\n"
                        + "\n"
                        + "WHAT THE ATTEMPT GIVES IS UNCHANGED. The route opens its tiers by segment and the "
                        + "materials open theirs; a character with neither is refused by the base mod exactly as "
                        + "before. Only the \"is the bar full\" question is answered differently, and only at Peak "
                        + "- every other layer still needs a full bar.\n"
                        + "\n"
                        + "Off restores the base mod exactly: Peak must be full to break through.",
                "ON - at Peak, the breakthrough button works at any progress.",
                "OFF - Peak must be full first, as the base mod has it.",
                page, route, "peak", "breakthrough", "anytime", "early", "full", "bar", "fight", "segments"));
        // Rows in table order: Human, Blood, Earth, Heaven.
        for (String[] dao : daos) {
            // The display name also supplies the lower-cased keyword, for example "heaven".
            out.put("peakRoute." + dao[1], new Entry(
                    "Peak Opens " + dao[0] + " Dao",
                    "Whether clearing Peak opens the " + dao[0] + " foundation without its materials.\n"
                            + "\n"
                            + dao[2],
                    "ON - " + dao[0] + " is reachable by cultivating alone.",
                    "OFF - " + dao[0] + " needs its materials, as the base mod has it.",
                    page, "Which Foundations It Opens", "peak", "route", "dao", "foundation", dao[0].toLowerCase()));
        }
    }

    // ------------------------------------------------------------------ //
    //  How a cultivator moves and breathes - the shape of the climb      //
    // ------------------------------------------------------------------ //

    private static void jump(LinkedHashMap<String, Entry> out) {
        // Jump entries share the Body page with breath(), under their own group.
        String page = "Body";
        // Same string as the Body.Jump Height key in groupDescriptions.
        String group = "Jump Height";
        // Master switch for the jump group, put first.
        out.put("jump.grows", new Entry("Jump Height Grows",
                "Whether a cultivator jumps higher the further they have climbed.\n"
                        + "\n"
                        + "The jump is the game's own, pushed harder: Agility's share and Jump Boost still count, "
                        + "and nothing here ever makes a jump lower.",
                "ON - the climb shows in every jump.",
                "OFF - everyone jumps a block and a quarter, as before.",
                page, group, "jump", "height", "leap", "cultivation", "mortal"));
        // The block-and-a-quarter base is literal text, not a config read.
        out.put("jump.mortalTop", new Entry("Mortal's Top",
                "How many blocks a jump reaches at Mortal's last layer - the ninth, or the Peak with Mortal "
                        + "Peak on. Its first layer jumps a block and a quarter, and each layer between takes an "
                        + "even share of the way.",
                "Higher - a mortal at the top clears walls.",
                "Lower - Mortal stays close to the ground.",
                page, group, "jump", "mortal", "height", "blocks"));
        // The example chains: Qi Refining ends at Mortal's Top plus this, and Foundation
        // Establishment at Mortal's Top plus twice this.
        out.put("jump.perRealm", new Entry("Per Realm",
                "Blocks added for every realm above Mortal, spread over its layers: Qi Refining climbs from "
                        + "Mortal's Top to Mortal's Top plus this, Foundation Establishment from there by as much again.",
                "Higher - each realm leaps further.",
                "Lower - 0 holds every realm at Mortal's Top.",
                page, group, "jump", "realm", "height", "blocks"));
        // A ceiling over the values described by Mortal's Top and Per Realm.
        out.put("jump.highest", new Entry("Highest",
                "The highest any cultivator jumps, in blocks, whatever their realm.",
                "Higher - the great realms leap over houses.",
                "Lower - a ceiling on every jump.",
                page, group, "jump", "cap", "highest", "height", "blocks"));
        // Last jump entry, ending the Jump Height group in the map.
        out.put("jump.softLanding", new Entry("Soft Landing",
                "Whether the height a cultivator's own jump adds is taken off a fall before it hurts, as Jump Boost "
                        + "takes a block off for each level - so jumping on the spot never costs health. A drop from "
                        + "higher still hurts for the rest of it.",
                "ON - your own jump never hurts you.",
                "OFF - land from a high jump and take the damage.",
                page, group, "fall", "damage", "landing", "jump"));
    }

    /**
     * Breath entries share the Body page with jump(), and are put after them in settings().
     */
    private static void breath(LinkedHashMap<String, Entry> out) {
        // The page name is the same literal used by jump().
        String page = "Body";
        // Same string as the Body.Breath key in groupDescriptions.
        String group = "Breath";
        // The fifteen-second base is literal text.
        out.put("breath.grows", new Entry("Breath Grows",
                "Whether a cultivator holds their breath longer the further they have climbed. The air is the "
                        + "game's own: the bubbles show the share left, and only how much you hold changes.",
                "ON - the deep is a cultivator's to explore.",
                "OFF - everyone holds it fifteen seconds, as anyone does.",
                page, group, "breath", "air", "lung", "water", "drown", "underwater"));
        // Worked doubling at 2.0: Qi Refining 2×, Foundation Establishment 2² = 4×, Golden Core 2³
        // = 8×.
        out.put("breath.perRealm", new Entry("Per Realm",
                "How many times longer each realm holds its breath than the one below. At 2.0 Qi Refining holds "
                        + "it twice as long as a Mortal, Foundation Establishment four times, Golden Core eight; "
                        + "the layers of a realm take it there a step at a time.",
                "Higher - each realm breathes far deeper.",
                "Lower - 1.0 and nobody breathes longer.",
                page, group, "breath", "realm", "air", "lung"));
        // 1,500 s / 60 = 25 minutes, and 1,638 s / 60 ≈ 27.3 minutes, matching the "about
        // twenty-seven" in the text.
        out.put("breath.mostSeconds", new Entry("Longest Breath",
                "The longest anybody holds their breath, in seconds, whatever their realm. 1,500 is twenty-five "
                        + "minutes; 1,638, about twenty-seven, is the most - the longest the game keeps in a save.",
                "Higher - the great realms barely need air.",
                "Lower - a ceiling on every breath.",
                page, group, "breath", "cap", "seconds", "air", "lung"));
    }

    /**
     * All healthBar.* entries go on the Display page under one group.
     */
    private static void display(LinkedHashMap<String, Entry> out) {
        // Same name as the Display page key in subTabDescriptions.
        String page = "Display";
        // Same string as the Display.Health Bar key in groupDescriptions.
        String group = "Health Bar";
        // Master switch for the health bar group, put first.
        out.put("healthBar.enableHealthBar", new Entry("Health Bar Instead Of Hearts",
                "Draws a single bar where the heart rows would be, once there are too many hearts to count.\n"
                        + "\n"
                        + "Purely visual and purely local: it changes nothing about how much health you have, how "
                        + "it is worked out, or anything a server can see. OFF leaves Minecraft's heart rows exactly "
                        + "as they are, however many rows that turns out to be.",
                "ON - one readable bar with the figures on it.",
                "OFF - vanilla hearts, all of them.",
                page, group, "health", "bar", "hearts", "hud", "display", "overlay"));
        // Passes "Display" and "Health Bar" as literals rather than page and group; they hold the
        // same values. The 40 in the text is twenty hearts at two health a heart.
        out.put("healthBar.replaceAboveMaxHealth", new Entry("Only Above This Much Health",
                "Replace the hearts once your MAXIMUM health is above this. In health points, not hearts.\n"
                        + "\n"
                        + "1 - THE DEFAULT - means from the very first heart, so a new world opens with a bar and "
                        + "never changes shape later. That is deliberate: a bar reading 20/20 is no worse than ten "
                        + "hearts, and a display that swaps itself out halfway through a save is one you have to "
                        + "learn twice.\n"
                        + "\n"
                        + "Raise it to keep vanilla's hearts while there are few enough to count - 40 is twenty "
                        + "hearts, two full rows, about where they begin to climb the screen - and have the bar "
                        + "take over above that.",
                "Higher - the hearts stay for longer, and the bar waits until there are too many to count.",
                "Lower - at 1 it is always the bar, from the first moment of a world.",
                "Display", "Health Bar", "health", "hearts", "threshold", "above", "max", "bar", "rows", "numerical"));
        // Its text says nothing of hearts or thresholds; it concerns only the label drawn on the
        // bar.
        out.put("healthBar.showNumbers", new Entry("Write The Figures On The Bar",
                "Puts your current health and your maximum on the bar - the whole reason to want a bar at high "
                        + "health is to know the actual figure, which counting hearts cannot tell you.\n"
                        + "\n"
                        + "OFF gives a plain bar with no text, for a cleaner screen.",
                "ON - you can read your exact health at a glance.",
                "OFF - a plain bar, no text.",
                page, group, "health", "numbers", "text", "figures", "label"));
        // 81 pixels is quoted as the width of ten hearts; the figure is literal text.
        out.put("healthBar.barWidth", new Entry("Bar Width",
                "How wide the bar is drawn, in pixels.\n"
                        + "\n"
                        + "81 by default, which is exactly the width of the ten hearts it replaces - so the bar "
                        + "sits in the space the hearts used to occupy and nothing else on your screen shifts.",
                "Wider - easier to read small changes, and it reaches further across the screen.",
                "Narrower - less screen taken, and harder to see a small amount of damage.",
                page, group, "health", "bar", "width", "size", "pixels"));
        // Last Display entry, so it closes the Health Bar group in the map.
        out.put("healthBar.leaveToConfigExtension", new Entry("Leave It To The Config Extension",
                "With the Teldavo Config Extension installed, its health bar is the one drawn - it has the "
                        + "styles, the colours and the HUD editor - and this mod's bar stays out of the way. Both "
                        + "mods replace the heart row, and two bars over one row is a layout nobody chose, so the "
                        + "choice is made once, when the game starts.\n"
                        + "\n"
                        + "Without the Config Extension this setting does nothing: the bar here is the only one "
                        + "there is.",
                "ON - the Config Extension's bar, with its styles; this mod's stays out of the way.",
                "OFF - this mod's bar, even beside the Config Extension, whose own bar then stands down from the "
                        + "hearts. One bar either way.",
                page, group, "health", "bar", "config", "extension", "stand", "down", "two", "bars", "hud", "overlay", "styles"));
    }

    // ------------------------------------------------------------------ //
    //  Spiritual water - every number the liquid runs on                  //
    // ------------------------------------------------------------------ //

    private static void spiritualWater(LinkedHashMap<String, Entry> out) {
        // All spiritualWater.* entries share this page. Their groups are the locals below plus a
        // few literals.
        String page = "Spiritual Water";
        // Same group names as the keys groupDescriptions writes under "Expansion.Spiritual
        // Water.", for example "The Ladder".
        String ladder = "The Ladder";
        String gives = "What It Gives";
        String world = "What It Does To The World";

        // The worked cost is literal: 16 stones × 9 source blocks = 144.
        out.put("spiritualWater.stonesPerRung", new Entry("Stones Per Rung",
                "How many spirit stones of a tier's own grade climb one tier of the ladder, for every source block "
                        + "of the pond. Sixteen by default - a quarter of a stack a block, so a nine-block pond takes "
                        + "144.\n"
                        + "\n"
                        + "The stones vanish the moment they touch the water. The pond keeps what it has been fed with "
                        + "the world, so the stones can arrive in any number of throws, and a floating count over it "
                        + "says how many are still to go. Plain water is priced at this many LOW stones to wake; each "
                        + "tier above at this many of its own stone - low for Low, mid for Mid, high for High, supreme "
                        + "for Top, Supreme and Immortal.\n"
                        + "\n"
                        + "Any grade of stone pays at its worth: ten low stones do what a mid stone does, and one supreme "
                        + "stone what a hundred mid stones do. After each throw you are told how many more of the stone "
                        + "you just threw it takes. The stone that finishes a tier pays only what was left, and the rest "
                        + "floats back up as change - which goes on towards the next tier if it is still in the water.\n"
                        + "\n"
                        + "A grade's own page on the Water Grades tab can set its own figure instead; at 0 it follows "
                        + "this one.",
                "More - each tier is a bigger investment, and spiritual water stays rare.",
                "Fewer - a handful of stones climbs a rung; at 1, one stone a tier.",
                page, ladder, "stones", "rung", "ladder", "tier", "climb", "cost", "spirit stone"));

        // Ten a block against nine pressed, so in the text's terms a pressed block is worth one
        // stone more than went in.
        out.put("spiritualWater.stoneBlockWorth", new Entry("Stone Block Worth",
                "How many stones a spirit stone block counts for when it is used. Ten by default.\n"
                        + "\n"
                        + "Nine stones of one grade press into a block at the Refining Furnace - the crafting grid's "
                        + "three-by-three of one stone is the cultivation mod's own climb to the next grade, so the "
                        + "press lives at the furnace, which pays one stone's worth of its own qi for it. Thrown into "
                        + "a pond, a block counts as this many stones of its grade; when the pond needs fewer, the last "
                        + "block breaks open and the rest float back up as loose stones. Sneak and hold use toward open "
                        + "air and it is drawn on for this many stones' qi at once.\n"
                        + "\n"
                        + "A crafting table always breaks a block back into nine stones, whatever this says, so pressing "
                        + "and breaking never makes stones.",
                "More - a block carries more than it took to press.",
                "Fewer - at 9 a block is only a tidier way to carry nine stones.",
                page, ladder, "block", "spirit stone", "press", "dense", "worth", "ten", "refining", "furnace", "fuel"));

        // Filed under "Levitating Spirit Grass", a literal rather than a local.
        out.put("spiritualWater.levitatingGrassQi", new Entry("Levitating Grass Qi",
                "How much qi a floor of Levitating Spirit Grass gives whoever stands on it, as a multiple of what Immortal "
                        + "spiritual water of the same size gives. Twice by default.\n"
                        + "\n"
                        + "The grass draws qi out of the air by itself: standing on it is standing in a pond. A floor of "
                        + "it is sized as a pond is - one block a seep, three by three a pool, up to nine by nine a "
                        + "blessed land - so a wider floor gives more. It is made from a supreme spirit stone and a "
                        + "spiritual grass block of every grade, crafted together and woken in Immortal water; it is set "
                        + "in open air where you aim, or under your feet while you sneak, and nothing but the Spirit "
                        + "Scoop lifts it back.",
                "Higher - the grass outdoes the water further.",
                "Lower - at 1 it gives what Immortal water does; at 0, nothing.",
                page, "Levitating Spirit Grass", "levitating", "grass", "qi", "floor", "float", "island", "platform"));

        // Each cleansing is ten seconds, so a figure of n means n × 10 seconds in the water.
        out.put("spiritualWater.levitatingGrassCleansings", new Entry("Cleansings To Wake",
                "How many ten-second cleansings in Immortal spiritual water it takes to wake Unawakened Spirit Grass "
                        + "into Levitating Spirit Grass. Drop the crafted grass into an Immortal pond and leave it; each "
                        + "ten seconds is one, and its tooltip counts them.",
                "More - a longer wait in the water.",
                "Fewer - at 1, ten seconds wakes it.",
                page, "Levitating Spirit Grass", "levitating", "grass", "cleanse", "immortal", "wake", "awaken"));

        // The twenty and five minutes a block at 1.0 are literal text describing the built-in
        // pace.
        out.put("spiritualWater.growthSpeed", new Entry("Growth Speed",
                "How fast a pool grows beside Spirit Obsidian, as a multiplier on the built-in pace.\n"
                        + "\n"
                        + "A source block touching Spirit Obsidian now and then grows into the water or the air "
                        + "beside it - so a basin lined with the stone fills itself, and a pool with none stays the "
                        + "size it was poured. At 1.0 that is roughly twenty minutes a block for Inferior and five "
                        + "for Immortal, at the default random tick speed.\n"
                        + "\n"
                        + "Hardened Spirit Obsidian - Spirit Obsidian smelted in a furnace - is the other half: water "
                        + "touching it does not grow even beside the feeding stone, and nothing grows onto it. Line a "
                        + "basin's floor with the one and its rim with the other, and the pool fills the basin and "
                        + "stops.",
                "Higher - the pool fills faster. 2.0 is twice the pace.",
                "Lower - slower; 0 stops growth altogether and the stone does nothing.",
                page, ladder, "growth", "grow", "obsidian", "catalyst", "spread", "expand", "speed", "hardened", "rim", "contain"));

        // At two a tier, Immortal is six tiers above Inferior, so 2^6 = 64 times.
        out.put("spiritualWater.qiPerTier", new Entry("Qi Per Tier",
                "How much more qi each tier gives than the one below it. Two by default: Low gives twice what "
                        + "Inferior does, Mid four times, and so on to sixty-four times at Immortal.\n"
                        + "\n"
                        + "A grade's own page on the Water Grades tab can set its own multiplier instead; at 0 it "
                        + "follows this one.",
                "Higher - the top tiers pull far ahead of the bottom ones.",
                "Lower - the tiers draw level; at 1.0 every tier pays the same qi.",
                page, gives, "qi", "tier", "multiplier", "absorb", "payout"));

        // Literal figures: Inferior 30 and Immortal 90 differ by 60, which is six tier steps of
        // 10.
        out.put("spiritualWater.reachStep", new Entry("Reach Per Tier",
                "How many extra blocks of reach each tier adds to a pond that reaches out. Ten by default: a "
                        + "three-by-three reaches thirty blocks at Inferior and ninety at Immortal. The qi in the "
                        + "air is the bank's figure at the water's edge and thins with the square of the way out - a "
                        + "quarter halfway, almost nothing at the edge - so a wider reach spreads the same water "
                        + "thinner, not further at full strength.\n"
                        + "\n"
                        + "A larger reach is a larger dome to draw and a larger sphere to search, so this is not "
                        + "free.",
                "Higher - the top tiers bless a wider circle.",
                "Lower - every tier reaches about the same; 0 makes reach depend on pond size alone.",
                page, gives, "reach", "radius", "range", "blocks", "dome", "aura", "blessed"));

        // Worked from level ten's curve: 10 × 162 / 81 = 20, and 10 × 8,100 / 81 = 1,000, which
        // the 999 ceiling cuts to 999.
        out.put("spiritualWater.effectLevelCap", new Entry("Highest Effect Level",
                "The ceiling on the levels of Qi Absorption, Regeneration and Haste the water can give, up to "
                        + "999. Ten by default, which only an Immortal blessed land touches.\n"
                        + "\n"
                        + "Raise it and a pond bigger than a Blessed Land climbs past ten, from level ten's curve: "
                        + "the level its Blessed Land has, times its blocks over 81 - an Immortal pond of 162 blocks "
                        + "is level 20, of 8,100 level 999. The readout over the water shows the level. The effects "
                        + "themselves stop at 128, the most the game can carry to a player.\n"
                        + "\n"
                        + "Regeneration past level six heals every tick, which is what the ceiling is for on a pack "
                        + "that wants the water strong but not that strong.",
                "Higher - big ponds climb past ten, up to 999.",
                "Lower - the better tiers hit the ceiling early and feel alike.",
                page, gives, "effect", "level", "amplifier", "cap", "regeneration", "haste", "absorption"));

        // The twenty damage and the one-second zombie are literals.
        out.put("spiritualWater.safeZoneDamage", new Entry("Safe Zone Damage",
                "How much a hostile mob is hurt for every second it spends inside a pond's reach. Twenty by "
                        + "default - a zombie lasts one second.\n"
                        + "\n"
                        + "The mobs are pushed back towards the edge as well; 0 keeps the push and drops the damage.",
                "Higher - nothing hostile survives long inside the reach.",
                "Lower - a gentler zone; 0 only shoves.",
                page, world, "safe", "zone", "damage", "hostile", "mob", "monster", "push"));

        // A tenth to three quarters off is literal wording; nothing here computes the per-tier
        // step.
        out.put("spiritualWater.tribulationShelter", new Entry("Tribulation Shelter",
                "Whether standing in spiritual water softens a tribulation's bolts - a tenth off at Inferior, up "
                        + "to three quarters off at Immortal - and stops them knocking you out of the pool.",
                "ON - the water shelters you.",
                "OFF - a tribulation is the same in the water as out of it.",
                page, world, "tribulation", "shelter", "lightning", "bolt", "knockback", "damage"));

        // The 0 to 15 range and the default of nine are literals.
        out.put("spiritualWater.immortalLight", new Entry("Immortal Light",
                "How much light Immortal spiritual water gives off, from 0 to 15. Nine by default: softer than a "
                        + "torch, and enough to keep eight blocks around a pool free of hostile spawns.\n"
                        + "\n"
                        + "Takes effect on restart - a block's light is fixed when the game starts.",
                "Higher - a brighter, wider glow; 15 is glowstone.",
                "Lower - dimmer; 0 and it does not glow at all.",
                page, world, "immortal", "light", "glow", "level", "lamp", "spawn"));

        // One at Inferior, plus one a grade, gives Low 2, Mid 3, High 4, Top 5, Supreme 6,
        // matching the text.
        out.put("spiritualWater.everyGradeGlows", new Entry("Every Grade Glows",
                "Whether every grade of spiritual water gives off a little light, not only Immortal: one at "
                        + "Inferior and a step more each grade, six at Supreme - so a pond's grade shows at night - "
                        + "and never more than Immortal Light. Still spiritual water glows the same.\n"
                        + "\n"
                        + "Takes effect on restart - a block's light is fixed when the game starts.",
                "ON - every grade glows, brighter as it climbs.",
                "OFF - only Immortal glows.",
                page, world, "light", "glow", "grade", "night", "lamp", "every"));

        // The longest keyword list on this page, one word for each kind of block the text says is
        // turned.
        out.put("spiritualWater.terraform", new Entry("Turn The Land",
                "Whether a pond that reaches out slowly turns the land inside its reach spiritual: grass becomes "
                        + "spiritual grass of the pond's own grade - raised, too, where lower grass already is - "
                        + "grass and ferns become herbs of the elements of the place, kelp, seagrass, corals, sea "
                        + "pickles and lily pads become spiritual ones, flowers and pink petals become spiritual "
                        + "flowers, and trees become spiritual trees, logs and leaves, one element to a tree. Where "
                        + "two trees of different elements touch, the touching leaves burn away. Farmland and paths "
                        + "become spiritual farmland and paths of the grade, and bare dirt open to the light grows "
                        + "spiritual grass. A tree that bears the cultivation mod's fruit is never turned. Nothing "
                        + "else is destroyed; it changes kind.",
                "ON - the blessed land looks blessed, in time.",
                "OFF - the land around a pond stays exactly as it was.",
                page, world, "terraform", "land", "grass", "herb", "tree", "transform", "element",
                "farmland", "path", "dirt", "flower"));

        // Four blocks a second at Inferior, and twenty extra blocks per stone, are literal
        // figures.
        out.put("spiritualWater.terraformSpeed", new Entry("Land Turning Speed",
                "How fast the land turns, as a multiplier. At 1.0 a pond tries a handful of blocks a second - "
                        + "four at Inferior, more each tier up - so a ninety-block reach turns over days of play. "
                        + "Spirit stones thrown into the pond quicken it on top of this: every stone buys twenty "
                        + "extra blocks tried.",
                "Higher - the land turns in hours rather than days.",
                "Lower - slower; 0 is the same as off.",
                page, world, "terraform", "speed", "land", "rate", "stones", "quicken"));

        // The biome-to-element list exists only in this text.
        out.put("spiritualWater.elementsByPlace", new Entry("Elements By Place",
                "Whether the herbs and trees the land turns to take the elements of where they grow. Under "
                        + "water and by the sea, rivers and beaches: water. Beside lava, the depths included: fire. "
                        + "Deserts, badlands and savannas: earth and fire. Fifty blocks over the sea and higher: "
                        + "metal, the element of the air; the mountains below that, metal and earth. Swamps: water "
                        + "and wood. Jungles: wood and water. Snow and the cold: water and metal. Mushroom fields: "
                        + "earth and wood. Forests: wood. Open grassland: wood and earth. The Nether: fire and earth; "
                        + "the End: metal and earth. Where a place grows two, each patch takes one of them. A tree "
                        + "takes the place its trunk stands in, and trees already turned are turned again to their "
                        + "place's element, a block at a time.",
                "ON - the desert grows earth and fire, the sea water, the peaks metal.",
                "OFF - any of the five, anywhere, patch by patch.",
                page, world, "element", "biome", "place", "desert", "ocean", "lava", "mountain",
                "herb", "tree", "metal", "wood", "water", "fire", "earth"));

        // Group for the land-rejection, healing, fruit, farmland and path entries.
        String life = "The Land And Its Life";

        // The demonic land's own rejection text in demonicLiquid() points back here for its
        // figures.
        out.put("spiritualWater.landRejectsEvil", new Entry("Spiritual Land Rejects The Evil",
                "Whether anyone on the evil path standing on spiritual land - its grass, farmland or paths - "
                        + "is rejected: their qi drains every second, a share of the whole pool at once so that "
                        + "no recovery keeps up, and once it is gone they take a little harm every second until "
                        + "they step off. While it holds them they gather no qi - meditation, spirit plants and "
                        + "the water give them nothing. Players and wandering cultivators alike, by the "
                        + "cultivation mod's own morality line.",
                "ON - the blessed land is no place for the evil.",
                "OFF - spiritual land is only land.",
                page, life, "evil", "reject", "drain", "harm", "land", "morality", "righteous"));

        // 5% a second empties 100% in 20 s on Inferior land; Immortal takes seven times that, 35%,
        // so 100 / 35 ≈ 2.9 s, "about three".
        out.put("spiritualWater.rejectionQiPercent", new Entry("Qi Drained A Second",
                "How much of the whole qi pool the land takes every second, in percent, on Inferior land - and "
                        + "that again for every grade above, so Immortal land takes seven times as much. 5 empties "
                        + "a full pool in twenty seconds on Inferior land and in about three on Immortal. The "
                        + "demonic land drains the righteous by the same figure.",
                "Higher - the pool is gone in moments.",
                "Lower - a slower drain.",
                page, life, "qi", "drain", "percent", "reject"));

        // Half as much again per grade is additive: 1 + 6 × 0.5 = 4 at Immortal.
        out.put("spiritualWater.rejectionDamage", new Entry("Harm Once The Qi Is Gone",
                "The harm a second, once the qi is gone, on Inferior land; half as much again every grade above "
                        + "- 1 is one point at Inferior and four at Immortal. Small, and it does not stop. The "
                        + "demonic land harms by the same figure.",
                "Higher - the land kills quickly.",
                "Lower - a slow, small harm; 0 drains only.",
                page, life, "damage", "harm", "reject", "land"));

        // Its rate is the healPerSecond entry put next.
        out.put("spiritualWater.animalsHeal", new Entry("The Living Heal",
                "Whether injured animals heal inside a pond's reach, from the water's ambient energy - and "
                        + "wandering cultivators who are not evil heal with them. A player there already has the "
                        + "water's regeneration.",
                "ON - herds and travellers mend by the water.",
                "OFF - only standing in the water heals.",
                page, life, "heal", "animal", "regeneration", "health", "righteous"));

        // Multiplied by the grade's position: 0.5 × 1 = 0.5 at Inferior, 0.5 × 2 = 1 at Low, 0.5 ×
        // 7 = 3.5 at Immortal.
        out.put("spiritualWater.healPerSecond", new Entry("Healing A Second",
                "Health a second they heal, for every grade: 0.5 is half a point a second at Inferior, a "
                        + "whole point at Low, and three and a half at Immortal.",
                "Higher - quicker mending.",
                "Lower - slower.",
                page, life, "heal", "health", "rate"));

        // Its rate is the fruitYearsPerTick entry put next.
        out.put("spiritualWater.fruitAging", new Entry("Fruit Ages In The Water's Reach",
                "Whether the cultivation mod's fruit ages faster inside a pond's reach - the fruit's worth is "
                        + "its age in years. The trees that bear it are never turned spiritual, so a fruit keeps "
                        + "its tree.",
                "ON - a fruit tree by the water is a treasure.",
                "OFF - fruit ages at its own pace.",
                page, life, "fruit", "years", "age", "tree", "grow"));

        // Dividing by five a grade from 300: Supreme 60, Top 12, High 2.4, Mid 0.48, Low 0.096 and
        // Inferior 0.0192, about a fiftieth.
        out.put("spiritualWater.fruitYearsPerTick", new Entry("Years A Tick At Immortal",
                "Years a fruit gains every tick inside Immortal water's reach - hundreds by default. Each "
                        + "grade below gives a fifth as many: with 300, Supreme 60, Top 12, High 2.4, Mid about "
                        + "half a year, Low about a tenth and Inferior a fiftieth - a year every few seconds.",
                "Higher - centuries in moments.",
                "Lower - gentler.",
                page, life, "fruit", "years", "tick", "rate", "immortal"));

        // One extra chance per grade step: Inferior 1 + 1 = 2 (twice as fast) and Immortal 1 + 7 =
        // 8 (eight times).
        out.put("spiritualWater.farmlandGrowth", new Entry("Spiritual Farmland Growth",
                "How many extra chances to grow a crop on spiritual farmland gets every time the game looks "
                        + "at the farmland, for every grade step. With 1, a crop on Inferior farmland gets one more "
                        + "- about twice as fast - and on Immortal seven more, about eight times as fast. The crop's "
                        + "own needs still count: light, and any other mod's say over growth.\n"
                        + "\n"
                        + "Spiritual farmland is spiritual grass tilled with a hoe, or plain farmland inside a "
                        + "pond's reach. It never dries out and is never trampled; covered, it is its grade's grass "
                        + "again.",
                "Higher - harvests in minutes.",
                "Lower - 0 and it grows like plain moist farmland.",
                page, life, "farmland", "crop", "grow", "harvest", "hoe", "till", "seed"));

        // Ten percent per grade step: 10 at Inferior and 10 × 7 = 70 at Immortal.
        out.put("spiritualWater.pathSpeed", new Entry("Spiritual Path Speed",
                "How much quicker anything walking on a spiritual path is, in percent, for every grade step: "
                        + "with 10, Inferior paths add ten percent and Immortal paths seventy. Players, animals, "
                        + "cultivators, mounts and monsters alike; the quickness comes off as soon as they step "
                        + "off. Like any speed it widens the view, which the game's FOV Effects slider tones down."
                        + "\n"
                        + "\n"
                        + "A spiritual path is spiritual grass flattened with a shovel, or a plain path inside a "
                        + "pond's reach.",
                "Higher - roads you fly along.",
                "Lower - 0 and a path is only a path.",
                page, life, "path", "speed", "road", "walk", "shovel", "quick"));

        // Filed under the literal group "Seeds And Food", shared with the steeped-food entry.
        out.put("spiritualWater.seedsBecomeHerbSeeds", new Entry("Seeds Become Spirit Herb Seeds",
                "Whether wheat seeds left in spiritual water of any grade come out, after ten seconds, as the "
                        + "cultivation mod's Spirit Herb Seeds - the whole stack, one for one. They grow its "
                        + "Spirit Herb Crop, harvested for Spirit Herbs for its alchemy - on its Spirit Fields "
                        + "only, not on farmland - so a Spirit Field can be sown from the wheat you already have "
                        + "rather than from a herb found in the wild.",
                "ON - wheat seeds turn in the water.",
                "OFF - wheat seeds stay wheat seeds.",
                page, "Seeds And Food", "seed", "seeds", "wheat", "herb", "crop", "farm", "alchemy"));

        // Worked from the text: Inferior bread, 11 points at 15 qi a point, gives 11 × 15 = 165.
        out.put("spiritualWater.foodQiPerHunger", new Entry("Qi From Steeped Food",
                "Bread, apples, cooked beef and the golden apples steep in the water like anything else: "
                        + "a stack left in it ten seconds comes out at the water's grade, and a lesser grade "
                        + "climbs. Eaten, a steeped food fills as the food it was, keeps you full for longer the "
                        + "better its grade, and gives qi for what it is worth: a point for every point of "
                        + "hunger it fills, a point for every point of saturation it gives, and a point for "
                        + "every second of every effect it carries - two a second at level two. This much qi a "
                        + "point, times its grade's qi multiplier, the same one the water pays by. With 15, "
                        + "Inferior bread (11 points) gives 165 qi, an Inferior steak 312, an Inferior golden "
                        + "apple 2,154 - its regeneration and absorption count - and an Inferior enchanted "
                        + "golden apple 17,004; Supreme is 32 times that. Immortal water makes the Immortal "
                        + "Apple of a golden apple instead.",
                "Higher - a meal worth sitting down to.",
                "Lower - 0 and steeped food only feeds.",
                page, "Seeds And Food", "food", "bread", "apple", "beef", "steak", "eat", "qi", "hunger",
                "golden apple", "saturation", "worth"));

        // Group for the five flight entries that follow.
        String flight = "Flight";

        // The quoted speeds rise by about 1.725 a grade: 1.1 × 1.725 ≈ 1.9 at Inferior, and 1.1 ×
        // 1.725^7 ≈ 50 at Immortal.
        out.put("spiritualWater.flightTopSpeed", new Entry("Flight Speed At Immortal",
                "Every steeped weapon and tool - sword, axe, pickaxe, shovel and hoe, spiritual or demonic "
                        + "- is a sword the cultivation mod's Sword Flight will carry you on, and it flies "
                        + "faster for its grade. This is how fast an Immortal piece flies, in blocks a tick at "
                        + "full sprint; a tick is a twentieth of a second. Each grade below flies the same "
                        + "fraction slower, down to an ordinary sword's pace of about 1.1 below Inferior: with "
                        + "50, Inferior 1.9, Low 3.2, Mid 5.6, High 9.7, Top 16.8, Supreme 28.9 and Immortal "
                        + "50. Not sprinting, half that. A spiritual vessel flies at its own grade's speed."
                        + "\n"
                        + "\n"
                        + "Fast enough outruns the world: past a few blocks a tick the land ahead cannot load "
                        + "as quickly as you reach it, and you wait at its edge until it does. A server lets a "
                        + "rider move this fast; the game's usual limit is ten blocks a tick.",
                "Higher - a continent in a minute, if the world keeps up.",
                "Lower - the grades fly closer to an ordinary sword.",
                page, flight, "flight", "fly", "sword", "speed", "vessel", "blocks"));

        // Filed under Flight; its grade speeds are the ones flightTopSpeed describes.
        out.put("spiritualWater.vesselFlight", new Entry("The Vessel Flies On Its Own",
                "Whether a spiritual vessel flies with no technique at all. Right-click with it in the main "
                        + "hand while looking up at the open sky and you stand on it and rise - nothing "
                        + "learned, no qi spent, so a Mortal can ride one. Come down to the ground and crouch "
                        + "for half a second to step off; it goes back to your hand. It flies at its grade's "
                        + "speed, and an unsteeped vessel at an ordinary sword's pace."
                        + "\n"
                        + "\n"
                        + "Sword Flight still carries you on a vessel either way, and a vessel ridden that way "
                        + "costs no qi either.",
                "ON - anyone can fly on a vessel.",
                "OFF - only Sword Flight carries you on one.",
                page, flight, "vessel", "flight", "fly", "mortal", "technique", "qi"));

        // Low hovers twice Inferior's height, so a figure of h gives Low 2h.
        out.put("spiritualWater.hoverHeight", new Entry("Hover Height Of Inferior",
                "Below Mid, a steeped piece is a hoverboard rather than a flying sword. It holds this many "
                        + "blocks over whatever is beneath it - ground or water - rising with a hill and "
                        + "sinking into a valley by itself, with no key pressed; crouch and it lets you down. "
                        + "Inferior hovers this high and Low twice as high; a vessel never steeped hovers as "
                        + "Inferior does. Mid and above fly freely, as high as you like.",
                "Higher - a board that clears the treetops.",
                "Lower - skimming the grass. 0 lets every grade fly freely.",
                page, flight, "hover", "height", "flight", "board", "inferior", "low"));

        // A switch describing steering only; its text leaves take-off and landing to the other
        // flight entries.
        out.put("spiritualWater.crosshairFlight", new Entry("Flight Follows The Crosshair",
                "Whether a flight under Sword Flight - on a flying sword or treasure of the cultivation "
                        + "mod's, a steeped weapon or tool, or a spiritual vessel - goes where your crosshair "
                        + "points, the way wings do. Hold forward and you fly along your look, climbing as you "
                        + "look up and diving as you look down, at the same speed the piece always flew - a "
                        + "sprint's pace when you sprint, half at a walk. Let go and the air slows you as it "
                        + "always has. Taking off, landing and stepping off are untouched, and jump and sneak "
                        + "still lift and lower you."
                        + "\n"
                        + "\n"
                        + "A hoverboard - Inferior and Low gear - keeps its height over the ground and its "
                        + "level flight.",
                "ON - fly where you look.",
                "OFF - the cultivation mod's own steering: level flight, jump and sneak to rise and fall.",
                page, flight, "flight", "fly", "crosshair", "look", "steer", "elytra", "wings", "sword"));

        // Last flight entry, closing the Flight group in the map.
        out.put("spiritualWater.flightHints", new Entry("How To Take Off",
                "Whether the first time you hold each kind of thing that can carry you - a flying sword or "
                        + "treasure, a steeped weapon or tool, a spiritual vessel - a short line over the "
                        + "hotbar says how to take off on it: the Sword Flight technique for a sword or a "
                        + "steeped piece, a right-click looking up for a vessel. Each kind is told once, and "
                        + "the player remembers having been told.",
                "ON - a reminder the first time.",
                "OFF - no reminders.",
                page, flight, "flight", "hint", "message", "take off", "technique", "vessel"));

        // Group for the spread, spread-step and resting-source entries.
        String flows = "How It Flows";

        // At 13 with a step of 2: 13, 11, 9, 7, 5, 3, 1 from Inferior to Immortal, since 13 − 6 ×
        // 2 = 1.
        out.put("spiritualWater.spread", new Entry("Sideways Reach Of Inferior",
                "How far sideways a fresh block of Inferior water travels, in blocks. Every grade falls into "
                        + "any hole beneath it for free; this is the sideways reach, and each grade above "
                        + "Inferior travels less by the step below.\n"
                        + "\n"
                        + "With 13 and a step of 2: Inferior 13, Low 11, Mid 9, High 7, Top 5, Supreme 3, "
                        + "Immortal 1. One Immortal block in the open becomes a three-by-three and stops; one "
                        + "Inferior block fills a basin thirteen blocks out in every direction. Where the water "
                        + "comes to rest it becomes a source and spreads again from there, until its reach is "
                        + "spent.\n"
                        + "\n"
                        + "15 is the most the water can remember. 0 means no grade spreads at all.",
                "Higher - every grade travels further; the lower grades flood a field.",
                "Lower - tighter ponds; at 0 a bucket is one block and stays one block.",
                page, flows, "spread", "flow", "reach", "travel", "distance", "basin", "fill", "viscosity", "sideways"));

        // Works with the previous entry; at 0 every grade's reach equals Inferior's.
        out.put("spiritualWater.spreadStep", new Entry("Reach Lost Per Grade",
                "How much less each grade above Inferior travels, in blocks. 2 with the default reach gives "
                        + "Inferior 13 down to Immortal 1. 0 makes every grade travel as far as Inferior.",
                "Higher - the good water barely moves.",
                "Lower - the grades travel more alike.",
                page, flows, "spread", "step", "grade", "flow", "reach"));

        // Last How It Flows entry.
        out.put("spiritualWater.restingBecomesSource", new Entry("Water That Rests Becomes A Source",
                "Whether water that comes to rest within its reach becomes a source block. Off, as it ships: "
                        + "spiritual water flows as plain water does - the block poured is a source and the rest "
                        + "is a spill that drains when the source goes - and a pond grows only beside Spirit "
                        + "Obsidian. On, a pour fills what it reaches with sources - a basin, a chasm - and "
                        + "the pond is as big as the water travelled. Either way the grade's reach limits how "
                        + "far it runs.",
                "ON - a bucket fills the hole it is poured into.",
                "OFF - a bucket is one source and a spill, as plain water.",
                page, flows, "spread", "source", "settle", "fill", "infinite", "basin"));

        // Filed under the literal group "The Dome", shared with pondHum.
        out.put("spiritualWater.membraneOpacity", new Entry("Membrane Strength",
                "How strongly the membrane over a blessed land is drawn, from 0 to 100.\n"
                        + "\n"
                        + "The membrane is a thin tinted skin exactly the reach away from the pond's bank - "
                        + "measured from the edge of the water, not its middle, so a lake and a puddle of the "
                        + "same grade reach the same distance past their shores. From outside it is a dome; from "
                        + "inside it is the sky of another place; and it brightens where you are about to pass "
                        + "through it.\n"
                        + "\n"
                        + "0 hides it and leaves only the ring of motes along the ground. Drawn on your own "
                        + "screen only - it changes nothing about what the land does.",
                "Higher - a bolder skin, easy to see from far off.",
                "Lower - fainter; 0 hides it.",
                page, "The Dome", "dome", "membrane", "opacity", "visible", "boundary", "reach", "edge", "skin"));

        // A fifth to a half of full volume is literal wording; nothing here computes the per-grade
        // step.
        out.put("spiritualWater.pondHum", new Entry("Pond Hum",
                "Whether standing inside a pond's reach plays a low hum: the game's beacon hum, every four "
                        + "seconds as a beacon gives it, louder the better the water - from a fifth of full "
                        + "volume at Inferior to half at Immortal. The first hum comes the moment you step in, "
                        + "so a blessed land is heard as well as seen.\n"
                        + "\n"
                        + "It plays on the Ambient slider, and on your own game only.",
                "ON - a blessed land hums.",
                "OFF - silence.",
                page, "The Dome", "hum", "sound", "ambient", "reach", "noise", "audio"));

        // Group for the four entries on how wandering cultivators treat the water.
        String men = "Cultivators And The Water";

        // The first of this group.
        out.put("spiritualWater.cultivatorsCultivate", new Entry("Wild Cultivators Cultivate Here",
                "Whether the wandering cultivators cultivate inside a blessed land.\n"
                        + "\n"
                        + "A cultivator inside a pond's reach takes in the reach's qi each second - the water's "
                        + "own figure if it is standing in it - and its cultivation bar rises as a player's "
                        + "would, with a shimmer of motes when it does. Needs a base mod in which wandering "
                        + "cultivators cultivate at all; with an older one this does nothing.",
                "ON - a blessed land draws cultivators and makes them stronger.",
                "OFF - only players cultivate on the water.",
                page, men, "cultivator", "npc", "wild", "wandering", "cultivate", "qi", "bar"));

        // Literal figures: 4 a second at Inferior and 16 at Immortal within twenty-four blocks.
        out.put("spiritualWater.cultivatorsCovet", new Entry("Cultivators Covet The Water",
                "Whether cultivators covet what they see in a player's hand: spiritual water, and in a "
                        + "greedier world spirit stones and pills too - Wild Cultivators, What They Covet, "
                        + "says which.\n"
                        + "\n"
                        + "A treasure held in either hand, seen by a wandering cultivator within twenty-four "
                        + "blocks, lowers that cultivator's regard for the holder every second - by 4 for an "
                        + "Inferior one up to 16 for an Immortal one - until it turns hostile and comes for it "
                        + "with its own spells and blades. From indifference that takes three seconds for "
                        + "Inferior water and one for Immortal; one who likes the holder a great deal holds "
                        + "out much longer. A sect-mate will not strike a sect-mate except in a ruthless "
                        + "world, and creative players are not coveted.",
                "ON - carrying the water in the open is a risk.",
                "OFF - cultivators ignore what you hold.",
                page, men, "cultivator", "greed", "covet", "hostile", "attack", "bucket", "vessel", "treasure"));

        // A percentage; the text gives 0 as never.
        out.put("spiritualWater.snatchChance", new Entry("Snatch Chance",
                "The chance, in percent, that a cultivator's blow knocks a treasure out of a player's hand - "
                        + "to the ground to be fought over, or into its own pack with the scramble off. "
                        + "Killing that cultivator drops it again. 0 means they never snatch.",
                "Higher - hold on tight.",
                "Lower - they have to kill you for it.",
                page, men, "snatch", "steal", "cultivator", "chance", "hand", "bucket"));

        // Last of the Cultivators And The Water group.
        out.put("spiritualWater.dropOnDeath", new Entry("Always Drop The Water On Death",
                "Whether a player who dies always drops their spiritual water where they fell - buckets and "
                        + "vessels holding it, from the whole inventory - even when the world keeps inventories "
                        + "on death. The treasure stays in the world to be fought over. A death that something "
                        + "prevents, such as a technique or a totem, keeps it in hand.",
                "ON - the water is lost with the fight.",
                "OFF - the game's own inventory rules apply.",
                page, men, "death", "drop", "keep", "inventory", "bucket", "vessel"));

        // The count in the larger-value text is literal: 8 sets × 348 = 2,784 steeped blocks.
        out.put("spiritualWater.steepBuildingBlocks", new Entry("Steep The Building Blocks",
                "Whether every block of the game's Building Blocks tab steeps in the water - logs and "
                        + "planks, stone and bricks, copper, the metal blocks, and every stair, slab, wall, "
                        + "fence, gate, door, trapdoor, button and pressure plate made of them.\n"
                        + "\n"
                        + "Leave a stack in the water ten seconds and the whole stack comes out steeped at "
                        + "the water's grade, the game's own block under the grade's colour, in a tab of its "
                        + "own a grade. A steeped stack of a lesser grade climbs to the water's. In Immortal "
                        + "water an Immortal stack is cleansed instead, and the ninth cleansing seals it: "
                        + "nothing breaks a sealed block - no tool, explosion, wither, dragon or piston.\n"
                        + "\n"
                        + "The torch, the soul torch, the lantern and the soul lantern steep the same way, "
                        + "and give full light in every grade - the soul ones too. A steeped torch burns with "
                        + "its grade's colour.\n"
                        + "\n"
                        + "Read as the game starts, so a change waits for a restart, and a server and its "
                        + "players must agree. Switched off, steeped blocks already placed are gone from a "
                        + "world the next time it loads.",
                "ON - 2,784 steeped blocks, eight sets of the 348, and the torches and lanterns.",
                "OFF - the building blocks stay as they are.",
                page, "Steeped Building Blocks", "building", "block", "steep", "stairs", "wall",
                "planks", "bricks", "sealed", "unbreakable", "tab", "torch", "lantern", "light"));

        // Literal figures: 140 full blocks, and about 115,000 of 117,000 states for the shapes.
        out.put("spiritualWater.steepBuildingShapes", new Entry("Steep Their Shapes Too",
                "Whether the stairs, slabs, walls, fences, gates, doors, trapdoors, buttons, pressure "
                        + "plates, bars and chain steep as well, and not only the 140 full blocks.\n"
                        + "\n"
                        + "A shape comes with every state the game gives it - a wall has 324, one for each "
                        + "way it can join - so the shapes are about 115,000 of the 117,000 states the "
                        + "steeped blocks add. That is memory a large pack feels; with this off the full "
                        + "blocks still steep. Read as the game starts.",
                "ON - every shape, in every grade.",
                "OFF - the full blocks only.",
                page, "Steeped Building Blocks", "shapes", "stairs", "slab", "wall", "fence", "door",
                "memory", "states"));

        // Filed under the local world, but put last in spiritualWater(), so it trails that group
        // in the map.
        out.put("spiritualWater.immortalWarms", new Entry("Immortal Warmth",
                "Whether Immortal spiritual water melts the ice and snow beside it and thaws anything that walks "
                        + "in frozen.",
                "ON - a warm pool, even in the tundra.",
                "OFF - it glows but it does not warm.",
                page, world, "immortal", "warm", "heat", "ice", "snow", "thaw", "freeze"));
    }

    // ------------------------------------------------------------------ //
    //  Demonic liquid - its twin, for every grade                         //
    // ------------------------------------------------------------------ //

    private static void demonicLiquid(LinkedHashMap<String, Entry> out) {
        // All demonicLiquid.* entries share this page, under the locals below.
        String page = "Demonic Liquid";
        String eats = "What It Eats";
        String does = "What It Does";
        String springs = "Where It Springs";

        // Same group name groupDescriptions writes as "Expansion.Demonic Liquid.Demonic Land".
        String land = "Demonic Land";

        // Two blocks at Inferior plus two a grade: 2 + 6 × 2 = 14 at Immortal.
        out.put("demonicLiquid.turnsLand", new Entry("Turns The Land Demonic",
                "Whether a demonic source turns the grass around it into demonic grass of its own grade - "
                        + "two blocks out at Inferior, two more every grade, fourteen at Immortal. Spiritual "
                        + "grass of a lower grade is taken too, and spiritual water takes lower demonic grass "
                        + "back the same way; ground of the same grade is left alone.",
                "ON - the land around a demonic pool darkens.",
                "OFF - only the liquid itself is demonic.",
                page, land, "land", "grass", "demonic", "corrupt", "terrain"));
        // Its figures are Qi Drained A Second and Harm Once The Qi Is Gone on the Spiritual Water
        // page, as the text says.
        out.put("demonicLiquid.landRejectsRighteous", new Entry("Demonic Land Rejects The Righteous",
                "Whether anyone on the righteous path standing on demonic grass is rejected: their qi "
                        + "drains every second, a share of the whole pool at once, and once it is gone they "
                        + "take a little harm every second until they step off. While it holds them they "
                        + "gather no qi - meditation, spirit plants and the water give them nothing. Players "
                        + "and wandering cultivators alike. How much it drains and harms is on the Spiritual "
                        + "Water page.",
                "ON - the righteous keep off it.",
                "OFF - demonic grass is only grass.",
                page, land, "righteous", "reject", "drain", "harm", "land", "morality"));

        // Group for the two gear entries.
        String gear = "Demonic Gear";

        // The −50 line is literal text.
        out.put("demonicLiquid.gearOnlyForTheEvil", new Entry("Demonic Gear Only For The Evil",
                "Whether demonic gear is safe only on the evil path. A player or a wandering cultivator "
                        + "who is not yet evil, with a demonic weapon or tool in either hand or a demonic "
                        + "piece of armour worn, is withered by it - harder for a better grade - and loses "
                        + "morality every second, until they cross below -50, where the cultivation mod "
                        + "counts them evil. From then on the gear is theirs and does them no harm. Creative "
                        + "players are left alone.",
                "ON - the gear drags its wielder toward the evil path.",
                "OFF - anyone wields it, as before.",
                page, gear, "gear", "demonic", "evil", "morality", "wither", "path"));

        // Doubling a grade gives 2^6 = 64 at Immortal; four armour pieces and one blade make five
        // pieces, hence five times.
        out.put("demonicLiquid.gearMoralityPerSecond", new Entry("Gear Morality Per Second",
                "How much morality a second one piece of Inferior demonic gear takes from someone not yet "
                        + "evil. Each grade above takes twice the grade below - 1, 2, 4 and so on to 64 a "
                        + "second for an Immortal piece - and every piece in use counts, so a full set and a "
                        + "blade take five times one piece.",
                "More - the turn to evil comes sooner.",
                "Less - it comes slower; 0 takes none, and only the wither bites.",
                page, gear, "gear", "demonic", "morality", "evil", "per second"));

        // First of the What It Eats group.
        out.put("demonicLiquid.corrodes", new Entry("It Eats",
                "Whether demonic liquid eats the blocks around it.\n"
                        + "\n"
                        + "A source block now and then takes one block beside it - any side, up included - and "
                        + "that block becomes more of the same liquid, so a pool left alone keeps growing. "
                        + "Blocks nothing can break, Hardened Spirit Obsidian and spiritual water of a higher "
                        + "grade are never taken; spiritual water of the same grade or lower is.",
                "ON - it spreads until something holds it.",
                "OFF - it still flows and still burns, but eats nothing.",
                page, eats, "demonic", "corrode", "eat", "spread", "consume", "liquid"));

        // Eight minutes at Inferior and one at Immortal are literal figures at the default random
        // tick speed.
        out.put("demonicLiquid.corrosionSpeed", new Entry("How Fast It Eats",
                "A multiplier on the pace it eats at.\n"
                        + "\n"
                        + "At 1.0 an Inferior source takes a block about every eight minutes and an Immortal "
                        + "one about every minute, at the default random tick speed - and every block it takes "
                        + "eats in turn.",
                "Higher - it spreads faster. 2.0 is twice the pace.",
                "Lower - slower; 0 stops it eating altogether.",
                page, eats, "speed", "corrode", "spread", "pace", "demonic"));

        // Last What It Eats entry.
        out.put("demonicLiquid.sparesContainers", new Entry("Spare Containers",
                "Whether it leaves chests, furnaces and every other block that holds something alone. "
                        + "Off by default: it eats everything, and what was inside goes with it.",
                "ON - it flows round your storage.",
                "OFF - nothing is safe from it but the hardened stone.",
                page, eats, "chest", "container", "storage", "spare", "demonic"));

        // Same doubling as the gear: 1, 2, 4 … 64 a second across the seven grades.
        out.put("demonicLiquid.moralityPerSecond", new Entry("Morality Lost Per Second",
                "How much morality a second in Inferior demonic liquid takes from a player or a wandering "
                        + "cultivator. Each grade above takes twice the one below - 1, 2, 4 and so on to 64 "
                        + "a second in Immortal at the default. Below -50 the cultivation mod counts a "
                        + "cultivator as evil, with everything that means for their tribulation, their heart "
                        + "demon and the cultivators around them.\n"
                        + "\n"
                        + "On top of that, whoever stands in it burns, is poisoned - withered too from Top up "
                        + "- and takes one more point of damage a second for each grade.",
                "Higher - a short soak turns a cultivator.",
                "Lower - 0 takes no morality at all.",
                page, does, "morality", "evil", "demonic", "karma", "corrupt", "path"));

        // Second of the What It Does group.
        out.put("demonicLiquid.turnsCreatures", new Entry("Creatures Turn Demonic",
                "Whether a creature that wades in turns demonic: half again as tough and as strong at "
                        + "Inferior, three times at Immortal, faster, harder to knock back, never burned "
                        + "again, healed by the liquid - and violent toward every living thing that is not "
                        + "demonic itself. A cow or a villager is given a blow of its own; a skeleton or a "
                        + "creeper keeps its own and aims it at everything. Bosses and wandering cultivators "
                        + "never turn.",
                "ON - what falls in comes out a demon.",
                "OFF - creatures burn in it like everyone else.",
                page, does, "creature", "mob", "demonic", "turn", "hostile", "violent"));

        // The only Where It Springs entry.
        out.put("demonicLiquid.naturalSprings", new Entry("Natural Springs",
                "Whether demonic springs form in newly made land - Inferior, Low and Mid in the Nether, "
                        + "High to Immortal in the outer End, the richest the rarest. Each is a small pool "
                        + "walled in Hardened Spirit Obsidian on every side but the top, which is open air, "
                        + "so it stays put until the wall is broken or something is set on top of it - that, "
                        + "it eats. A bucket takes from it like any pool. Only chunks made after the change "
                        + "are affected.",
                "ON - springs wait in the Nether and the End.",
                "OFF - the only demonic liquid is what somebody brings.",
                page, springs, "spring", "nether", "end", "worldgen", "natural", "demonic"));
    }

    // ------------------------------------------------------------------ //
    //  Auto scaling - one seed, three rates, ninety breakthroughs        //
    // ------------------------------------------------------------------ //

    private static void autoScaling(LinkedHashMap<String, Entry> out) {
        // All five autoScaling.* entries share this page and group.
        String page = "Auto Scaling";
        // Same group name as "Expansion.Auto Scaling.Seed & Rates" in groupDescriptions.
        String group = "Seed & Rates";

        // Master switch, put first.
        out.put("autoScaling.enableAutoScaling", new Entry(
                "Work The Whole Curve Out Automatically",
                "Instead of filling in two hundred boxes, give this one seed number and three growth rates "
                        + "and it works out every breakthrough from Qi Refining layer 1 to Tribulation "
                        + "Transcendence Peak.\n"
                        + "\n"
                        + "It changes what counts as \"the game's own number\" everywhere: a realm left on "
                        + "useGameNumbers takes its figures from this curve rather than from the base mod. "
                        + "A realm switched off it still uses the numbers you typed.\n"
                        + "\n"
                        + "Off by default - nothing changes unless you turn it on.",
                "ON - one seed and three rates decide all ninety breakthroughs.",
                "OFF - the base mod's own figures, or yours.",
                page, group, "auto", "scaling", "curve", "seed", "generate", "math"));

        // Its text says every other figure is multiplied up from this seed by the three rates put
        // next.
        out.put("autoScaling.autoScalingSeedRequirement", new Entry(
                "Seed - Qi Refining Layer 1",
                "The one number everything else is built from: what Qi Refining's very first layer costs. "
                        + "Every other breakthrough in every realm is reached by multiplying up from here by "
                        + "the three rates below - nothing else is ever set directly.\n"
                        + "\n"
                        + "Only consulted while the switch above is on.",
                "Higher - the whole game gets proportionally slower, from the first breakthrough to the last.",
                "Lower - the whole game gets proportionally faster.",
                page, group, "seed", "first", "layer", "base", "start", "auto"));

        // 1.12 reads as twelve per cent: (1.12 − 1) × 100 = 12.
        out.put("autoScaling.autoScalingLayerStepRate", new Entry(
                "Layer Growth Rate",
                "How much dearer each ordinary layer is than the one before it - advancing inside the same "
                        + "Early, Middle or Late bucket. 1.12 means twelve per cent more each time.\n"
                        + "\n"
                        + "The smallest of the three rates and the one that fires most often. It is kept "
                        + "below the sub-stage and realm rates automatically even if you set it higher, so "
                        + "the curve can never end up backwards.",
                "Higher - the climb inside a sub-stage steepens sharply.",
                "Lower - toward 1.0, layers inside a sub-stage all cost about the same.",
                page, group, "layer", "rate", "growth", "auto", "step"));

        // 1.45 reads as (1.45 − 1) × 100 = 45 per cent.
        out.put("autoScaling.autoScalingSubStageStepRate", new Entry(
                "Sub-Stage Growth Rate",
                "How much dearer a sub-stage crossing is - Early into Middle, Middle into Late, Late into "
                        + "Peak - while staying in the same realm. 1.45 means that crossing needs forty-five "
                        + "per cent more than the layer right before it.\n"
                        + "\n"
                        + "Meant to sit between the layer rate and the realm rate.",
                "Higher - each sub-stage crossing is a noticeable wall.",
                "Lower - sub-stages blur into one another.",
                page, group, "substage", "rate", "growth", "auto", "crossing"));

        // 2.2 reads as (2.2 − 1) × 100 = 120 per cent.
        out.put("autoScaling.autoScalingRealmStepRate", new Entry(
                "Realm Growth Rate",
                "How much dearer a whole realm breakthrough is - clearing one realm's Peak and entering "
                        + "the next realm's first layer. 2.2 means that jump needs one hundred and twenty "
                        + "per cent more than the Peak layer you just cleared.\n"
                        + "\n"
                        + "The biggest of the three by design: a whole new realm should demand noticeably "
                        + "more than one more sub-stage would.",
                "Higher - later realms become enormous; the curve steepens fast.",
                "Lower - realms cost more alike, and the late game arrives sooner.",
                page, group, "realm", "rate", "growth", "auto", "breakthrough"));
    }

    /** A layer's number across the WHOLE realm, from its place in one stage. */
    private static int globalIndex(String stageKey, int layerInStage) {
        // Offsets three per earlier stage: early 1–3 stay 1–3, middle 2 becomes 3 + 2 = 5, late 3
        // becomes 6 + 3 = 9. Any other stage key, in this class only "peak", returns 10 whatever
        // layerInStage is.
        switch (stageKey) {
            case "early":  return layerInStage;
            case "middle": return 3 + layerInStage;
            case "late":   return 6 + layerInStage;
            // Peak's single layer is always the tenth, which ordinal turns into "tenth".
            default:       return 10; // peak
        }
    }

    /**
     * Words for 1 to 9 only; any other number, Peak's 10 included, reads "tenth".
     */
    private static String ordinal(int n) {
        switch (n) {
            case 1:  return "first";
            case 2:  return "second";
            case 3:  return "third";
            case 4:  return "fourth";
            case 5:  return "fifth";
            case 6:  return "sixth";
            case 7:  return "seventh";
            case 8:  return "eighth";
            case 9:  return "ninth";
            // The default also catches numbers outside 1–10, which would read "tenth" too.
            default: return "tenth";
        }
    }

    // ------------------------------------------------------------------ //
    //  Water Grades - every grade's own numbers, plus the hand-out       //
    // ------------------------------------------------------------------ //

    /** The tab's name. */
    public static final String GRADES_TAB = "Water Grades";

    /** The page that hands a value out to every grade at once. */
    public static final String ALL_GRADES_SUBTAB = "All Grades";

    /** The seven grade pages, lowest first. */
    public static final String[] GRADE_SUBTABS = {
        "Inferior", "Low-grade", "Mid-grade", "High-grade", "Top-grade", "Supreme", "Immortal",
    };

    /** The four groups every grade's page holds. */
    public static final String GRADE_LADDER = "The Ladder";

    /**
     * Group for qiMultiplier and effectLevelsAdded on every grade page. gradeEntries writes the
     * name as a literal rather than through this constant.
     */
    public static final String GRADE_GIVES = "What It Gives";

    /**
     * Group for currentStrength and flowDelay; gradeEntries spells it as the same literal.
     */
    public static final String GRADE_FLOWS = "How It Flows";

    /**
     * Group for growthOdds; gradeEntries writes the same words as a literal.
     */
    public static final String GRADE_GROWS = "Beside Spirit Obsidian";

    /** What the tab as a whole is. */
    public static String gradesTabDescription() {
        // Literal text; the closing sentence points at the Expansion tab's Spiritual Water page,
        // where Qi Per Tier and Stones Per Rung are described.
        return "Spiritual water's seven grades, each with a page of its own numbers - what its pond's "
                + "effects add, what it multiplies qi by, what it costs to climb into, how thick it runs "
                + "and how hard its current pushes, and how fast it grows beside Spirit Obsidian - and one "
                + "page, All Grades, that hands a value to all seven at once.\n"
                + "\n"
                + "The general rules stay on the Expansion tab's Spiritual Water page. A qi multiplier or a stones per rung of 0 here follows them.";
    }

    /** The page text for All Grades and each grade page. */
    public static LinkedHashMap<String, String> gradesSubTabDescriptions() {
        // All Grades first, then one page per grade, lowest first.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // The "a second after" in this text matches the handOut sentence gradeEntries adds to the
        // All Grades entries.
        out.put(GRADES_TAB + "." + ALL_GRADES_SUBTAB,
                "One value for every grade at once. Nothing here does anything until you change it; then, "
                        + "a second after you stop typing, every grade's own page takes the new value. "
                        + "Each grade's page can still be changed on its own afterwards.");
        // Keys use the GRADE_SUBTABS names, for example "Water Grades.Low-grade".
        for (String grade : GRADE_SUBTABS) {
            out.put(GRADES_TAB + "." + grade, grade + " spiritual water's own numbers.");
        }
        return out;
    }

    /** The group text for every grade page. */
    public static LinkedHashMap<String, String> gradesGroupDescriptions() {
        // The same four group texts on every page, All Grades first, with keys such as "Water
        // Grades.Supreme.How It Flows".
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        List<String> pages = new ArrayList<>();
        pages.add(ALL_GRADES_SUBTAB);
        // List.of copies the array's elements into an immutable list, which addAll then appends
        // after "All Grades".
        pages.addAll(List.of(GRADE_SUBTABS));
        for (String page : pages) {
            String at = GRADES_TAB + "." + page + ".";
            // The group names here come from the GRADE_* constants, while gradeEntries spells the
            // same four names as literals.
            out.put(at + GRADE_LADDER, "What it costs to climb into the grade.");
            out.put(at + GRADE_GIVES, "How strong its pond's effects are, and its qi.");
            out.put(at + GRADE_FLOWS, "How thick it runs, and how hard its current pushes.");
            out.put(at + GRADE_GROWS, "How fast it grows where it touches Spirit Obsidian.");
        }
        return out;
    }

    /**
     * Every grade's settings, plus the All Grades page that drives them -
     * keyed by config path like the rest of the tab.
     */
    public static LinkedHashMap<String, Entry> gradesSettings() {
        // All Grades first, with grade −1, then one call per grade, so the map lists the hand-out
        // page ahead of the grades.
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        gradeEntries(out, "all", ALL_GRADES_SUBTAB, -1);
        // Path words in the same order as GRADE_SUBTABS: index 1 pairs "low" with "Low-grade", and
        // so on.
        String[] words = {"inferior", "low", "mid", "high", "top", "supreme", "immortal"};
        for (int i = 0; i < words.length; i++) {
            // i is both the page index and the GradeNumbers row read for the built figures.
            gradeEntries(out, words[i], GRADE_SUBTABS[i], i);
        }
        return out;
    }

    /**
     * One grade's six entries. For "all" the text says each setting hands its
     * value to every grade; for a grade it names the figure it was built with.
     *
     * @param word  the path segment - one of the seven, or "all"
     * @param page  the page name
     * @param grade the grade's row in {@link GradeNumbers}, or negative for the hand-out
     */
    private static void gradeEntries(LinkedHashMap<String, Entry> out, String word, String page, int grade) {
        // A negative grade marks the hand-out page. Every GradeNumbers read sits in the non-all
        // branch of a ternary, so −1 is never used as an index.
        boolean all = grade < 0;
        // Paths look like "waterGrades.mid.flowDelay" or "waterGrades.all.flowDelay".
        String at = "waterGrades." + word + ".";
        // Appended only to the All Grades entries.
        String handOut = "\n\nChange it and, a second after you stop typing, every grade's own page "
                + "takes the new value. It does nothing until it is changed.";

        // Row grade of EFFECT_LEVELS_ADDED gives the built figure, printed as Java writes that
        // value.
        out.put(at + "effectLevelsAdded", new Entry("Effect Levels Added",
                (all ? "Effect levels to give every grade: what each adds to the effects its pond gives."
                        : "Effect levels " + page + " water adds to the effects its pond gives. Built as "
                        + GradeNumbers.EFFECT_LEVELS_ADDED[grade] + ".")
                        + " The pond's own size adds one or two more; up to a Blessed Land the total stops "
                        + "at level ten, or at the grade's own level when that is higher, and past a Blessed "
                        + "Land it grows with the pond. The effect level cap on the Spiritual Water page "
                        + "holds it all." + (all ? handOut : ""),
                "Higher - stronger effects from a smaller pond.", "Lower - weaker; 0 adds none.",
                page, "What It Gives", "effect", "level", "amplifier", "strength", "grade"));

        // Per-grade text names no built figure, only that 0 follows Qi Per Tier.
        out.put(at + "qiMultiplier", new Entry("Qi Multiplier",
                (all ? "A qi multiplier to give every grade."
                        : "What " + page + " water multiplies its pond's qi by - the qi taken in standing "
                        + "in it and inside its reach.")
                        + " 0 follows Qi Per Tier on the Spiritual Water page - by default one at Inferior, "
                        + "doubling a grade to sixty-four at Immortal; any other number is the grade's own."
                        + (all ? handOut : ""),
                "Higher - more qi from the same pond.", "Lower - less; 0 follows Qi Per Tier.",
                page, "What It Gives", "qi", "multiplier", "payout", "grade"));

        // grade == 0 is Inferior, whose climb starts from plain water, so its sentence ends
        // differently from every other grade's.
        out.put(at + "stonesPerRung", new Entry("Stones Per Rung",
                (all ? "Stones per rung to give every grade."
                        : "Spirit stones, for every source block of the pond, to climb into " + page
                        + " from the grade below" + (grade == 0 ? " - here, to wake plain water." : "."))
                        + " 0 follows Stones Per Rung on the Spiritual Water page - sixteen by default; "
                        + "any other number is the grade's own." + (all ? handOut : ""),
                "More - a dearer climb.", "Fewer - a cheaper one; 0 follows Stones Per Rung.",
                page, "The Ladder", "stones", "rung", "ladder", "climb", "cost", "grade"));

        // The built current is rounded with Math.round before printing, so a stored 37.5 shows as
        // 38.
        out.put(at + "currentStrength", new Entry("Current Strength",
                (all ? "A current strength to give every grade: how hard its current pushes whoever is in "
                        + "it, in percent of plain water's."
                        : "How hard " + page + " water's current pushes whoever is in it, in percent of "
                        + "plain water's. Built as " + Math.round(GradeNumbers.CURRENT[grade]) + ".")
                        + " A better grade pushes less as built, so a pond on a slope does not carry its "
                        + "bathers off. 0 does not push at all." + (all ? handOut : ""),
                "Higher - a stronger current; 100 is plain water's.", "Lower - a gentler one; 0 none.",
                page, "How It Flows", "current", "push", "flow", "viscosity", "thick", "grade"));

        // The built delay is printed as stored; plain water's 5 is literal text.
        out.put(at + "flowDelay", new Entry("Flow Delay",
                (all ? "A flow delay to give every grade: ticks between each step it flows."
                        : "Ticks between each step " + page + " water flows - how thick it runs. Built as "
                        + GradeNumbers.FLOW_DELAY[grade] + ".")
                        + " Plain water is 5. How far it travels sideways is the Spiritual Water page's; "
                        + "this is how fast it gets there." + (all ? handOut : ""),
                "Higher - thicker and slower to spread.", "Lower - runs like water; 1 is the quickest.",
                page, "How It Flows", "flow", "viscosity", "thick", "speed", "ticks", "grade"));

        // The built odds come from GROWTH_ODDS at the grade's row; a smaller number means faster
        // growth.
        out.put(at + "growthOdds", new Entry("Growth Beside Spirit Obsidian",
                (all ? "Growth odds to give every grade."
                        : "One in this many random ticks a source of " + page
                        + " water touching Spirit Obsidian grows a new block of itself beside it. Built "
                        + "as " + GradeNumbers.GROWTH_ODDS[grade] + ".")
                        + " Smaller is faster; the Growth Speed on the Spiritual Water page applies on top."
                        + (all ? handOut : ""),
                "Higher - slower growth.", "Lower - faster; 1 grows on every look.",
                page, "Beside Spirit Obsidian", "growth", "grow", "obsidian", "odds", "grade"));
    }

    // ------------------------------------------------------------------ //
    //  Wild Cultivators - who they are, apart from you                    //
    // ------------------------------------------------------------------ //

    /** The tab's name. */
    public static final String NPC_TAB = "Wild Cultivators";

    /** What the tab as a whole is. */
    public static String npcTabDescription() {
        // Literal text for the Wild Cultivators tab; the greed examples by curve repeat those in
        // the greed entry's own text.
        return "The wandering cultivators' own ladder, kept apart from yours.\n"
                + "\n"
                + "With layers on they climb every realm in layers, as you do - three to Early, Middle and "
                + "Late and one to Peak - and their overhead panel and their Details page say which one: "
                + "\"Mortal Late Layer 7\". A layer inside a stage is crossed on its own the moment the bar "
                + "fills, with a random spread of attribute points; the last layer of a stage is the "
                + "cultivation mod's own breakthrough, on a cushion they set down themselves.\n"
                + "\n"
                + "Those with no sect go and sit by spiritual water to cultivate, and nobody starts a "
                + "fight around one sitting on its cushion unless they were attacked first.\n"
                + "\n"
                + "Nothing here touches your pages, and nothing on your pages touches this one - unless "
                + "their curve is set to follow yours.\n"
                + "\n"
                + "How greedy they are follows your world's curve: nothing is coveted in a Gentle world, "
                + "and in a Marathon one a single spirit stone in your hand is worth a fight - even to "
                + "your own sect.\n"
                + "\n"
                + "The Presets window has a heading for them too, Wild Cultivators: a pace faster or "
                + "slower than yours, any curve for them alone, or how greedy they are.";
    }

    /** Each page's page text - keyed "Wild Cultivators.<page>". */
    public static LinkedHashMap<String, String> npcSubTabDescriptions() {
        // Page keys are "Wild Cultivators.<page>". The six page names match the subTab locals in
        // npcSettings.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // Same page name as the local ladder in npcSettings.
        out.put(NPC_TAB + ".Their Ladder",
                "What a layer costs them: whether they climb in layers at all, which curve they follow, and how fast.");
        out.put(NPC_TAB + ".Their Cushion",
                "How they cultivate and break through: on their own cushion, set down where the qi is - and the peace kept around one who sits.");
        out.put(NPC_TAB + ".Their Craft",
                "How those with no sect fend for themselves: wood from a living tree, stone from the bare ground, a crafting table set down for their own swords and tools, their gear steeped in spiritual water near by, and the gear they find lying about.");
        out.put(NPC_TAB + ".Their Greed",
                "What they covet - in your hands and on the ground - and the scramble when a treasure falls: who runs for it, who runs off with it, and who gives chase.");
        // Its "+1 to each" matches the i == 0 wording in npcSettings' per-realm attribute entries.
        out.put(NPC_TAB + ".Every Attribute",
                "What a layer gives them in all five attributes at once - Constitution, Physique, Agility, Spell Power and Qi Sea. Every Mortal layer is +1 to each, out of the box.");
        out.put(NPC_TAB + ".Random Distribution",
                "What a layer gives them on top: attribute points, each landing on one of the five at random, so no two cultivators of a realm come out alike.");
        return out;
    }

    /** The group text - keyed "Wild Cultivators.<page>.<group>". */
    public static LinkedHashMap<String, String> npcGroupDescriptions() {
        // Keys are "Wild Cultivators.<page>.<group>"; each group name matches one passed in
        // npcSettings.
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        // Group "Layers" holds layers, showBreakthroughs, mortalsStartAtFirstLayer and
        // beastLayers.
        out.put(NPC_TAB + ".Their Ladder.Layers",
                "The switch for the whole tab - off, cultivators climb the cultivation mod's own four steps as before - where a Mortal starts, whether a climb is seen, and whether spirit beasts climb in layers too.");
        out.put(NPC_TAB + ".Their Ladder.Curve And Pace",
                "Which curve prices their layers, and a multiplier over it - the cultivators' own difficulty, separate from yours.");
        out.put(NPC_TAB + ".Their Cushion.Breaking Through",
                "Where and whether they set their cushion down, and whether their Peak opens their foundation and their golden core as yours does.");
        out.put(NPC_TAB + ".Their Cushion.By The Water",
                "Cultivators with no sect go and sit by spiritual water to cultivate: whether they do, for how long, and how much more qi the cushion gives.");
        out.put(NPC_TAB + ".Their Cushion.When The Ground Goes",
                "What becomes of a cushion when what held it up is gone.\n"
                        + "\n"
                        + "Nothing meditates on air: a cushion whose ground goes comes down to the ground below, and whoever sat on it falls.");
        out.put(NPC_TAB + ".Their Cushion.Peace",
                "Nobody starts a fight around a cultivator sitting on its cushion - unless they were attacked first.");
        out.put(NPC_TAB + ".Their Cushion.Pills Thrown To Them",
                "Throw a cultivator a pill and it picks it up and takes it, with the pill's full effect.");
        out.put(NPC_TAB + ".Their Craft.Gathering And Crafting",
                "Felling trees, mining bare stone and crafting a wooden, then a stone, sword, axe and pickaxe - and how far they look.");
        out.put(NPC_TAB + ".Their Craft.Their Gear",
                "Steeping their sword and tools in spiritual water, and picking up better gear lying about.");
        out.put(NPC_TAB + ".Their Greed.What They Covet",
                "Water, stones, pills, or nothing at all - and whether a sect still shelters its own. Picking a curve sets it to match.");
        out.put(NPC_TAB + ".Their Greed.The Scramble",
                "A treasure on the ground is fought over: they run for it, the one who takes it runs away, and the rest give chase.");
        out.put(NPC_TAB + ".Their Greed.Trading Among Themselves",
                "They buy what they lack from each other in spirit stones, each throwing its half - and now and then one keeps the first throw and runs.");
        out.put(NPC_TAB + ".Their Greed.From Your Ponds",
                "They steal spiritual water from your ponds with a bucket, run with it, and drink it once they are safe.");
        out.put(NPC_TAB + ".Their Greed.The Demonic Path",
                "A cultivator fallen to the evil path hunts every cultivator and every player it can see - creative mode included.");
        // Group for the ten everyAttributePerLayer entries, one per realm.
        out.put(NPC_TAB + ".Every Attribute.Every Attribute Per Layer",
                "Points a layer gives in every attribute, realm by realm.");
        out.put(NPC_TAB + ".Random Distribution.Points Per Layer",
                "Points a layer gives, realm by realm.");
        return out;
    }

    /** The realms' config keys and display names, in climb order. */
    private static final String[] NPC_REALM_KEYS = {
            "mortal", "qiRefining", "foundationBuilding", "goldenCore", "nascentSoul",
            "soulFormation", "voidRefining", "bodyIntegration", "mahayana", "tribulationTranscendence",
    };
    /**
     * Parallel to NPC_REALM_KEYS, same length and order. npcSettings indexes both with one
     * counter, so the two arrays have to stay in step.
     */
    private static final String[] NPC_REALM_NAMES = {
            "Mortal", "Qi Refining", "Foundation Establishment", "Golden Core", "Nascent Soul",
            "Soul Formation", "Void Refining", "Body Integration", "Mahayana",
            "Tribulation Transcendence",
    };

    /**
     * The wandering cultivators' pages - their own ladder, their own
     * numbers, separate from the player's.
     */
    public static LinkedHashMap<String, Entry> npcSettings() {
        // A fresh map each call; entries are grouped by the comment banners but keyed only by
        // path.
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // Page names are kept in locals and passed as each entry's subTab, matching
        // npcSubTabDescriptions.
        String ladder = "Their Ladder";
        String cushion = "Their Cushion";
        String greedTab = "Their Greed";
        String craftTab = "Their Craft";
        // Page for the ten pointsPerLayer entries.
        String spread = "Random Distribution";
        // Page for the ten everyAttributePerLayer entries.
        String everyTab = "Every Attribute";

        // -------- Layers --------------------------------------------------------
        out.put("wildCultivators.layers", new Entry(
                "Cultivators Climb In Layers",
                "Whether wandering cultivators climb every realm in layers - three to Early, Middle and "
                        + "Late and one to Peak, numbered across the realm - with the layer on their "
                        + "overhead panel and their Details page.\n"
                        + "\n"
                        + "A layer inside a stage is crossed on its own the moment the bar fills. The last "
                        + "layer of a stage is the cultivation mod's own breakthrough, with its materials, "
                        + "its wind-up and its chance of failure.",
                "ON - their own ladder of layers.",
                "OFF - the cultivation mod's four steps, as before.",
                ladder, "Layers", "layer", "cultivator", "npc", "wild", "realm", "ladder"));

        // Three, three-times and nine-times figures are literals in the text.
        out.put("wildCultivators.showBreakthroughs", new Entry(
                "Breakthroughs Are Seen",
                "Whether a cultivator's climb shows: a notice over its head - the layer, or the stage or realm "
                        + "it broke through to - rising and fading over three seconds, and a burst of light "
                        + "that grows with its realm. A Mortal's layer gives off a few sparks; a new stage three "
                        + "times as many in a column; a new realm nine times as many and a ring of fire on the "
                        + "ground. Every realm climbed makes each one bigger and wider.",
                "ON - every climb is seen and heard.",
                "OFF - a layer gives a small spark, as before.",
                ladder, "Layers", "breakthrough", "notice", "particles", "effect", "level up", "cultivator"));

        // Under Layers, after showBreakthroughs.
        out.put("wildCultivators.mortalsStartAtFirstLayer", new Entry(
                "Mortals Start At Layer 1",
                "Whether a cultivator that comes into the world a Mortal starts at Mortal's first layer - "
                        + "Early, layer 1 - and climbs from there.\n"
                        + "\n"
                        + "The cultivation mod rolls any of the four sub-stages for a new cultivator, so a "
                        + "fresh Mortal could stand anywhere on the ladder. With this on it is moved to Early, "
                        + "with Early's attributes, before anyone sees it. One spawned with its sub-stage "
                        + "written into it keeps that one, and the realms above Mortal still start wherever "
                        + "they are rolled.",
                "ON - every new Mortal starts at layer 1.",
                "OFF - a new Mortal starts on whatever layer it rolls.",
                ladder, "Layers", "mortal", "spawn", "start", "first", "layer", "cultivator"));

        // -------- Curve and pace ------------------------------------------------
        out.put("wildCultivators.curve", new Entry(
                "Their Curve",
                "Which curve prices their layers.\n"
                        + "\n"
                        + "SAME AS PLAYERS reads your own values pages, exactly as your layers are read, "
                        + "whatever they say - change your pages and theirs change with them. Any other "
                        + "name is that curve, worked out for them alone: your pages can be Marathon Plus "
                        + "while they climb Gentle, or the other way round. The same nine curves the "
                        + "Presets window offers you.",
                "Further down the list - a longer climb for them.",
                "Further up - a shorter one. Same as players follows yours.",
                ladder, "Curve And Pace", "curve", "preset", "difficulty", "cultivator", "npc"));

        // 0.5 halves each cost, so climbing takes half as long; 2.0 doubles each cost.
        out.put("wildCultivators.pace", new Entry(
                "Their Pace",
                "A multiplier over what every layer costs them. 1.0 is the curve as it is; 0.5 halves "
                        + "every layer, so they climb twice as fast; 2.0 doubles it, so they climb half "
                        + "as fast.",
                "Higher - they climb slower.",
                "Lower - they climb faster.",
                ladder, "Curve And Pace", "pace", "speed", "multiplier", "cultivator", "npc"));

        // -------- Their cushion -------------------------------------------------
        out.put("wildCultivators.placeCushion", new Entry(
                "They Set Their Cushion Down",
                "Whether a cultivator with a full bar at the last layer of a stage sets its own cultivation "
                        + "cushion down to break through on, when none is near.\n"
                        + "\n"
                        + "The cultivation mod lets a cultivator break through only on a cushion, and a "
                        + "wandering one carries a cushion and never put it down - which is why they sat at "
                        + "a full bar for ever. It picks the cushion up again once it is done.",
                "ON - they break through, stage after stage.",
                "OFF - they wait for a cushion somebody else sets down.",
                cushion, "Breaking Through", "cushion", "breakthrough", "stuck", "cultivator"));

        // Filed under "When The Ground Goes", whose group text describes the same fall.
        out.put("wildCultivators.cushionsFall", new Entry(
                "Cushions Fall",
                "Whether a cultivation cushion with nothing under it - air, water, grass, anything sand "
                        + "would fall through - comes down to the first ground below. Whoever sat on it is "
                        + "stood up as the cushion goes and falls the way anyone falls: a cultivator "
                        + "meditating on a tree whose leaves burned away, or on ground somebody dug out, no "
                        + "longer sits on air. Every cushion, yours too. A wild cultivator still knows its "
                        + "cushion where it landed and sits back down on it; a cushion with no ground within "
                        + "64 blocks drops as an item.",
                "ON - nothing meditates on air.",
                "OFF - a cushion stays where it was set, and so does whoever sits on it.",
                cushion, "When The Ground Goes", "cushion", "fall", "float", "air", "gravity", "meditate"));

        // The 32-block search and 5–15 block spot are literals, repeated in cultivateBySprings.
        out.put("wildCultivators.cushionNearSprings", new Entry(
                "Cushion Near The Water",
                "Whether the cushion goes down near spiritual water when a pond that reaches out is within "
                        + "32 blocks: the cultivator walks to a spot 5 to 15 blocks from the water's edge, "
                        + "inside the aura, and sets it down there. With no pond near, or if it cannot get "
                        + "there within thirty seconds, it sets it down where it stands.",
                "ON - they seek the water to break through.",
                "OFF - they break through wherever they are.",
                cushion, "Breaking Through", "spring", "water", "pond", "aura", "cushion"));

        // Opens the By The Water group; sessionMinutes and cushionQiBonus follow.
        out.put("wildCultivators.cultivateBySprings", new Entry(
                "They Cultivate By The Water",
                "Whether a cultivator with no sect goes and sits by spiritual water to cultivate. When a "
                        + "pond that reaches out is within 32 blocks and it has nothing to fight and nobody "
                        + "to trade with, it walks to a spot 5 to 15 blocks from the water's edge, sets its "
                        + "cushion down and sits on it. There it takes in the water's qi, crosses its layers "
                        + "and makes its breakthroughs on the same cushion.\n"
                        + "\n"
                        + "A fight or a trade stands it up and it sits back down after. When its time is up "
                        + "it packs the cushion up and moves on.",
                "ON - the springs draw cultivators.",
                "OFF - they set a cushion down only to break through.",
                cushion, "By The Water", "spring", "water", "cultivate", "sit", "meditate", "cushion"));

        // Rests as long again as it sat, so n minutes by the water means n more minutes before it
        // looks again.
        out.put("wildCultivators.sessionMinutes", new Entry(
                "Time By The Water",
                "How many minutes a cultivator sits by the water before it packs its cushion up and moves "
                        + "on. It rests as long again before it looks for water once more.",
                "Longer sessions - ponds stay busy.",
                "Shorter - cultivators come and go.",
                cushion, "By The Water", "session", "minutes", "time", "spring"));

        // 1.0 leaves the water's qi as it is, and 2.0 doubles it.
        out.put("wildCultivators.cushionQiBonus", new Entry(
                "Qi On The Cushion",
                "How many times the water's qi a cultivator takes in while it sits on its cushion inside "
                        + "the water's reach. 1.0 is no more than standing there; 2.0 doubles it.",
                "Higher - sitting by the water climbs faster.",
                "Lower - sitting gives no more than standing.",
                cushion, "By The Water", "qi", "bonus", "cushion", "multiplier"));

        // Radius is the peaceRadius entry put near the end of the map.
        out.put("wildCultivators.peacefulGround", new Entry(
                "Peace Around The Cushion",
                "Whether cultivators keep the peace around one sitting on its cushion. Nobody starts a "
                        + "fight with it, or with anyone near it, and a cultivator standing near it starts "
                        + "none either.\n"
                        + "\n"
                        + "Being attacked first lifts it: a cultivator struck in the peace answers the one "
                        + "who struck it, player or cultivator, for thirty seconds. A heart demon's trial "
                        + "is never stopped.",
                "ON - quiet around the springs.",
                "OFF - fights start wherever they would.",
                cushion, "Peace", "peace", "peaceful", "fight", "attack", "safe", "cultivator"));

        // Filed on the ladder page under Layers, although it is put after the cushion entries.
        out.put("wildCultivators.beastLayers", new Entry(
                "Spirit Beasts Climb In Layers",
                "Whether spirit beasts climb in layers too. The cultivation mod's beasts gather qi on "
                        + "their own, a little at a time, and show their realm and stage over their heads. "
                        + "With this on the Xuan Gui's panel shows its layer as well - three to Early, "
                        + "Middle and Late and one to Peak, numbered across the realm, read off the qi it "
                        + "has gathered, so it always agrees with the stage shown - and crossing one gives "
                        + "off a burst of light sized by its realm.",
                "ON - \"Qi Refining Early Layer 2\" over a beast's head.",
                "OFF - realm and stage only, as before.",
                ladder, "Layers", "beast", "spirit beast", "xuan gui", "layer", "tortoise"));

        // Filed under the cushion page's Breaking Through group, beside placeCushion.
        out.put("wildCultivators.peakRoute", new Entry(
                "Their Peak Opens The Way",
                "Whether a cultivator's Peak opens its foundation and its golden core the way yours does. "
                        + "The cultivation mod gives a cultivator at the last layer of Qi Refining the "
                        + "foundation it already carries, Human when it has none; from 0.2 on it asks for "
                        + "no pills or fruit there.\n"
                        + "\n"
                        + "With this on it takes the better of the one it carries and what its Peak has "
                        + "opened - the same tiers the Peak route opens for you, a quarter of the bar a "
                        + "tier, Human, Blood and Earth out of the box. The tribulation, the lightning and "
                        + "the chance of failing stay the cultivation mod's own. The same goes for the "
                        + "golden core at the Peak of Foundation Establishment.",
                "ON - a cultivator that fills its Peak breaks through with your perks.",
                "OFF - it keeps the foundation and core it carries, as the cultivation mod has it.",
                cushion, "Breaking Through", "peak", "foundation", "golden core", "dao", "breakthrough",
                "perk", "cultivator"));

        // -------- Their craft ---------------------------------------------------
        out.put("wildCultivators.gatherAndCraft", new Entry(
                "They Gather And Craft",
                "Whether a wild cultivator with no sect fends for itself when it is free - not fighting, "
                        + "trading, sleeping, cultivating or about to break through.\n"
                        + "\n"
                        + "It fells a living tree for wood - the whole tree, log by log from the foot, "
                        + "faster with a better axe - and once it has a pickaxe, mines the bare stone it "
                        + "finds at the surface. With enough in its pack it sets a crafting table down "
                        + "beside it, works at it and takes it back up: logs into planks, planks into "
                        + "sticks, then a wooden sword, axe and pickaxe, then stone ones. The best sword "
                        + "is drawn and the best armour worn as the cultivation mod would have it.\n"
                        + "\n"
                        + "Only a tree standing in leaves that grew there is felled - never a log house - "
                        + "and nothing is broken where the game's rules keep mobs from changing the world.",
                "ON - they make their own swords and tools.",
                "OFF - they keep what they were born with.",
                craftTab, "Gathering And Crafting", "gather", "craft", "tree", "wood", "stone",
                "crafting table", "sword", "axe", "pickaxe", "cultivator"));

        // Depends on gatherAndCraft, as its text says.
        out.put("wildCultivators.workIron", new Entry(
                "They Work Iron",
                "Whether a cultivator that has made its stone pickaxe goes on to iron.\n"
                        + "\n"
                        + "It mines iron ore that shows near it - in a cliff, a cave mouth, a river bank - "
                        + "three seconds an ore with a stone pickaxe, two with anything better. It builds "
                        + "a furnace from eight cobblestone, sets it down beside it, smelts the ore as a "
                        + "furnace would - ten seconds an ingot, burning coal first, then planks, then logs "
                        + "- and takes the furnace back up. With the ingots it makes an iron sword, "
                        + "pickaxe and axe, then a full set of iron armour, chest first; the cultivation "
                        + "mod decides what it wears.\n"
                        + "\n"
                        + "Only ore lying in the ground is taken - every block touching it stone, dirt, "
                        + "gravel, sand, ore, air or water - so ore set into anything built is left alone, "
                        + "and nothing is broken where the game's rules keep mobs from changing the world. "
                        + "It needs They Gather And Craft on.",
                "ON - they go on to iron tools and armour.",
                "OFF - they stop at stone.",
                craftTab, "Gathering And Crafting", "iron", "ore", "furnace", "smelt", "armour",
                "armor", "ingot", "cultivator"));

        // Sixteen blocks is the literal default in the text.
        out.put("wildCultivators.gatherRadius", new Entry(
                "How Far They Look",
                "How far, in blocks, a cultivator looks for a tree to fell, bare stone to mine or gear "
                        + "lying about. Sixteen by default.",
                "Further - they range wider for what they need.",
                "Nearer - they keep to where they are.",
                craftTab, "Gathering And Crafting", "radius", "range", "distance", "tree"));

        // The 24-block reach is literal text.
        out.put("wildCultivators.steepTheirGear", new Entry(
                "They Steep Their Gear",
                "Whether a cultivator with spiritual water within 24 blocks that would raise its sword, "
                        + "or a tool it carries, walks to the water, tosses the piece in, waits out the "
                        + "steeping and fishes it back out - and wields it. Anyone quick enough can take "
                        + "it out of the water first.",
                "ON - their swords climb the grades as yours do.",
                "OFF - their gear stays as it is.",
                craftTab, "Their Gear", "steep", "water", "sword", "gear", "grade"));

        // Closes the Their Gear group.
        out.put("wildCultivators.takeGearLyingAround", new Entry(
                "They Take Gear Lying About",
                "Whether a cultivator picks up a sword, an axe, a pickaxe, a piece of armour or a "
                        + "spiritual vessel lying near it that it would rather have than what it has - a "
                        + "sword it would draw, armour it would wear, a better tool. Nothing steeping in "
                        + "spiritual water is taken out of it.",
                "ON - leave your gear lying about at your peril.",
                "OFF - they leave it where it lies.",
                craftTab, "Their Gear", "pick up", "gear", "loot", "sword", "armour", "vessel"));

        // -------- Their greed ---------------------------------------------------
        out.put("wildCultivators.greed", new Entry(
                "What They Covet",
                "What a wild cultivator wants when it sees it in your hand or on the ground. Watching "
                        + "one, its regard for you falls every second - faster the better the treasure - "
                        + "until it turns on you; its blows can knock the treasure loose.\n"
                        + "\n"
                        + "NONE - nothing at all.\n"
                        + "WATER - spiritual water.\n"
                        + "RICHES - spiritual water; spirit stones (or stone blocks) worth a high stone "
                        + "or more in one stack; pills of High grade and up.\n"
                        + "RUTHLESS - anything of worth, down to one low spirit stone and any pill. And a "
                        + "sect is no shelter: a sect-mate turns on you while you show one, and on a "
                        + "sect-mate who runs off with one. Put it away and sect law holds again.\n"
                        + "\n"
                        + "Picking a difficulty curve sets this to match it: Gentle worlds None, Standard "
                        + "Water, Brutal and Nine Heavens Riches, Marathon Ruthless.",
                "Further down the list - greedier cultivators.",
                "Further up - gentler ones. None covets nothing.",
                greedTab, "What They Covet", "greed", "covet", "treasure", "stone", "pill", "water",
                "sect", "ruthless", "cultivator"));

        // Depends on what the greed entry counts as a treasure.
        out.put("wildCultivators.treasureScramble", new Entry(
                "A Treasure On The Ground Is Fought Over",
                "Whether a treasure on the ground is fought over - whatever What They Covet counts as "
                        + "one. A cultivator's blow that knocks it from your hand sends it to the ground "
                        + "rather than into its pack, and every cultivator who can see it breaks off what "
                        + "it was doing and runs for it.\n"
                        + "\n"
                        + "The first to take it drops every fight and runs from whoever is near - and once "
                        + "it is hurt badly enough, slips into the void the way it would to save its life. "
                        + "Every other cultivator who sees it turns on it and gives chase, sect law "
                        + "permitting. Kill the carrier and what it took falls where it died, and the "
                        + "scramble starts again.\n"
                        + "\n"
                        + "Stones in spiritual water are left alone - they are feeding the pond - and so "
                        + "is a pill you throw a cultivator: that is a gift.",
                "ON - a treasure on the ground is a fight.",
                "OFF - the blow puts it straight into the striker's pack, as before.",
                greedTab, "The Scramble", "scramble", "snatch", "flee", "chase", "rob",
                "treasure", "water", "stone", "pill", "cultivator"));

        // The 24-block check is literal text.
        out.put("wildCultivators.fleeSeconds", new Entry(
                "How Long The Taker Runs",
                "How long a cultivator that took a treasure runs before it settles, in seconds. It "
                        + "stops sooner when nobody is left within 24 blocks of it.",
                "More - a longer chase.",
                "Less - it settles sooner.",
                greedTab, "The Scramble", "flee", "run", "seconds", "chase"));

        // The 10 to 50 block range is literal text.
        out.put("wildCultivators.demonicPathHunts", new Entry(
                "The Demonic Path Hunts Everyone",
                "Whether a wild cultivator on the demonic path - one whose morality has fallen to the "
                        + "evil path, by the cultivation mod's own line, the same line its demonic gear "
                        + "and its demonic land read - goes for every other cultivator and every player "
                        + "it can see, whoever they are: righteous, neutral or evil, and a player in "
                        + "creative mode as readily as one in survival. It attacks; whether a creative "
                        + "player is harmed is the game's own rule, as it is for any mob that swings at "
                        + "one - and where the game's own melee would let a creative player go, a hunter "
                        + "keeps after one.\n"
                        + "\n"
                        + "It looks about twice a second, as far as its follow range reaches (between 10 "
                        + "and 50 blocks), and goes for the nearest it has a clear line to. The cultivation "
                        + "mod's own combat law still holds: a sect-mate under sect law, one it has been "
                        + "pacified toward by favour, one in a heart-demon trial, one on another world is "
                        + "left alone. Once it has picked a target the cultivation mod's own fighting "
                        + "takes over - its blows, its pursuit, its memory of the fight.",
                "ON - the evil path is everyone's enemy.",
                "OFF - the demonic path keeps only the enmities the cultivation mod gives it.",
                greedTab, "The Demonic Path", "demonic", "evil", "hostile", "attack", "hunt",
                "creative", "morality", "path", "cultivator"));

        // Needs greed not None, and the six-block guard and two-minute wait are literals.
        out.put("wildCultivators.stealFromPonds", new Entry(
                "They Steal From Your Ponds",
                "Whether a cultivator with no sect steals spiritual water from your ponds with a "
                        + "bucket, in a world that covets water - What They Covet is not None. Now and "
                        + "then it looks for spiritual water within 24 blocks, walks to the edge and fills "
                        + "its bucket: one source block is gone from the pond.\n"
                        + "\n"
                        + "From then on it is a taker, exactly as if it had snatched the bucket off the "
                        + "ground: it runs, and every cultivator who sees it gives chase. Kill it and the "
                        + "bucket falls where it died. It never steals while you stand within six blocks "
                        + "of the water.\n"
                        + "\n"
                        + "Once it is safe - its run over, nobody close, two minutes gone - it drinks what "
                        + "it took, a minute's worth of standing in a pool of that grade, and keeps the "
                        + "empty bucket for the next time.",
                "ON - guard your ponds.",
                "OFF - nobody takes water from a pond.",
                greedTab, "From Your Ponds", "steal", "theft", "thief", "pond", "bucket",
                "water", "cultivator"));

        // Counted per cultivator, per the text.
        out.put("wildCultivators.stealEveryMinutes", new Entry(
                "Minutes Between Thefts",
                "How long a cultivator waits after one theft before it tries another, in minutes. Each "
                        + "cultivator keeps its own count.",
                "More - thefts are rare.",
                "Less - your ponds empty faster.",
                greedTab, "From Your Ponds", "steal", "minutes", "often", "pond"));

        // A percentage rolled once per cultivator; three iron ingots are named for a bucket.
        out.put("wildCultivators.bucketChance", new Entry(
                "How Many Carry A Bucket",
                "The share of cultivators who carry an empty bucket, in percent - rolled once for each "
                        + "cultivator, the first time it is met. One without a bucket makes one from three "
                        + "iron ingots when it means to steal, which those who work iron will have.",
                "More - more of them can steal.",
                "Less - fewer thieves.",
                greedTab, "From Your Ponds", "bucket", "share", "percent", "steal"));

        // Opens the Trading Among Themselves group.
        out.put("wildCultivators.tradeWithEachOther", new Entry(
                "They Trade With Each Other",
                "Whether wild cultivators trade with each other. One that lacks something another near "
                        + "it has to spare - a cultivation pill or fruit while its bar is not full, or a "
                        + "material for its own next breakthrough, the foundation's at Qi Refining and the "
                        + "golden core's at Foundation Establishment - buys it at the seller's own price, "
                        + "the one it would ask of you on its trade screen, in spirit stones.\n"
                        + "\n"
                        + "They walk up to each other and throw: a coin decides who goes first, the stones "
                        + "or the goods, and once the first throw is caught the other throws back. A seller "
                        + "only lets go of what it does not need itself - materials for a step it is past "
                        + "or not yet at, pills and fruit past the one of each it keeps. If either is "
                        + "pulled away - a fight, a trade with you - the deal is off, and whatever was "
                        + "thrown lies on the ground, anybody's.",
                "ON - a market wherever they meet.",
                "OFF - they keep what they have.",
                greedTab, "Trading Among Themselves", "trade", "buy", "sell", "pill", "stone",
                "throw", "cultivator"));

        // Counts from a finished or cheated trade alike.
        out.put("wildCultivators.tradeEveryMinutes", new Entry(
                "Minutes Between Trades",
                "How long a cultivator waits after a trade - made or cheated - before it looks for "
                        + "another, in minutes.",
                "More - trades are rare.",
                "Less - a busy market.",
                greedTab, "Trading Among Themselves", "trade", "minutes", "often"));

        // Two doublings multiply the chance by 2 × 2 = 4 for an evil cultivator in a Ruthless
        // world, so 5% becomes 20%.
        out.put("wildCultivators.cheatChance", new Entry(
                "How Often A Trader Cheats",
                "The chance, in percent, that the one who caught the first throw keeps it and runs "
                        + "instead of throwing back. Doubled in a Ruthless world, doubled again for a "
                        + "cultivator on the evil path, and never in a world where nothing is coveted.\n"
                        + "\n"
                        + "The one it cheated turns on it, every cultivator who sees it gives chase, and "
                        + "killing it drops what it took.",
                "More - trust nobody.",
                "Less - honest dealing. 0 and nobody cheats.",
                greedTab, "Trading Among Themselves", "cheat", "steal", "chase", "trade", "percent"));

        // Filed on the cushion page under Pills Thrown To Them.
        out.put("wildCultivators.takeThrownPills", new Entry(
                "They Take Thrown Pills",
                "Whether a cultivator picks up a pill you throw it (drop it at its feet with Q) and "
                        + "takes it, one at a time, with the pill's full effect on it: a cultivation pill "
                        + "fills its bar - an Immortal one all of it - qi pills its qi, Rejuvenation "
                        + "heals it, Clear Mind lifts what ails it, Divine Stride and Blood Burn put their "
                        + "effects on it, a Qi Spring starts its spring, and attribute pills and free "
                        + "Zhenyuan go into its attributes, health and strike following.\n"
                        + "\n"
                        + "A pill it cannot use now - a breakthrough pill, say - goes into its pack. "
                        + "Only pills a player threw: loot on the ground is left alone. Cultivators keep "
                        + "no tolerance.",
                "ON - feed a cultivator and watch it grow.",
                "OFF - thrown pills stay on the ground.",
                cushion, "Pills Thrown To Them", "pill", "throw", "feed", "give", "use", "cultivator"));

        // Radius for the peacefulGround entry, put in the same Peace group.
        out.put("wildCultivators.peaceRadius", new Entry(
                "Reach Of The Peace",
                "How far, in blocks, the peace reaches around a cultivator sitting on its cushion.",
                "Wider - more ground kept quiet.",
                "Narrower - only close by.",
                cushion, "Peace", "radius", "reach", "peace", "blocks"));

        // -------- Attributes per layer, realm by realm --------------------------
        for (int i = 0; i < NPC_REALM_KEYS.length; i++) {
            // i selects the config key and the display name from the two parallel arrays.
            String key = NPC_REALM_KEYS[i];
            String name = NPC_REALM_NAMES[i];
            // Only index 0, Mortal, gets the "1 out of the box" wording; every later realm gets "0
            // out of the box".
            out.put("wildCultivators.everyAttributePerLayer." + key, new Entry(
                    name + " - Every Attribute Per Layer",
                    "Points a cultivator gains in EVERY attribute for each layer it clears in " + name
                            + " - Constitution, Physique, Agility, Spell Power and Qi Sea alike - before the "
                            + "random points. "
                            + (i == 0 ? "1 out of the box: every Mortal layer is +1 to all five. "
                                      : "0 out of the box: the random points and the cultivation mod's own "
                                      + "stage rewards are what they gain. ")
                            + "A point of Constitution is one more point of health, as it is for you; "
                            + "Physique is strike.",
                    "Higher - every layer makes them sturdier all round.",
                    "Lower - 0 gives nothing in every attribute.",
                    everyTab, "Every Attribute Per Layer", "attribute", "every", "all", "constitution",
                    "health", "reward", "cultivator"));

            // One random-points entry per realm, filed on a separate page from the every-attribute
            // entries.
            out.put("wildCultivators.pointsPerLayer." + key, new Entry(
                    name + " - Points Per Layer",
                    "Attribute points a cultivator gains for every layer it clears in " + name + ". Each "
                            + "point lands on one of the five attributes at random - the same roll your "
                            + "Mortal layers make - so two cultivators of one realm come out differently. "
                            + "The cultivation mod's own stage rewards still come on top. 0 gives none.",
                    "Higher - stronger cultivators in this realm.",
                    "Lower - weaker; 0 gives nothing per layer.",
                    spread, "Points Per Layer", "points", "attribute", "random", "reward",
                    "distribution", "cultivator"));
        }

        // Ten realms give twenty attribute entries after the fixed ones.
        return out;
    }

    // ------------------------------------------------------------------ //
    //  Universe - the space between worlds                                //
    // ------------------------------------------------------------------ //

    /** The Universe tab's blurb. */
    public static String universeTabDescription() {
        // Literal text; the tab's pages and settings come from UniverseConfig.
        return "The universe this mod builds: the doors between a planet and the space it hangs in, who "
                + "goes through them, and how a chase follows; the Sky Realm's islands between the "
                + "Overworld and space, reached through a Myriad Gate or by ascending; and the Xiao "
                + "System, the Spirit Moon and seven worlds of ours. With the space mod, its worlds "
                + "join ours. Without it, ours stand alone: the islands' top leads into our system, "
                + "every world weighs what it says, and our space is black and starred, with our planets "
                + "hanging in it.";
    }

    /** Page descriptions, keyed by sub-tab, from UniverseConfig. */
    public static LinkedHashMap<String, String> universeSubTabDescriptions() {
        // Copies UniverseConfig.PAGES into a new map in its iteration order, so a caller changing
        // the result leaves the config's own map untouched.
        return new LinkedHashMap<>(UniverseConfig.PAGES);
    }

    /** Group descriptions, keyed "Page.Group". */
    public static LinkedHashMap<String, String> universeGroupDescriptions() {
        // Same copying as the page map, from UniverseConfig.GROUPS.
        return new LinkedHashMap<>(UniverseConfig.GROUPS);
    }

    /** Setting descriptions, keyed by config path. */
    public static LinkedHashMap<String, Entry> universeSettings() {
        // Turns each UniverseConfig.Setting into an Entry keyed by its path.
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        // SETTINGS is iterated in its own order; a repeated path would replace the earlier entry.
        for (UniverseConfig.Setting setting : UniverseConfig.SETTINGS) {
            // keywords() is converted to an array for the varargs constructor, which copies it
            // again.
            out.put(setting.path(), new Entry(
                    setting.name(),
                    setting.about(),
                    setting.larger(),
                    setting.smaller(),
                    setting.page(),
                    setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ------------------------------------------------------------------ //
    //  Followers                                                          //
    // ------------------------------------------------------------------ //

    /** The followers tab's blurb. */
    public static String followerTabDescription() {
        // Literal text; the follower pages and settings come from FollowerConfig.
        return "Wild cultivators who follow you: who will, how many, how they keep up, whether they "
                + "fight for you and whether they come along between worlds. Crouch and right-click a "
                + "cultivator with an empty hand to ask.";
    }

    /**
     * A copy of FollowerConfig.PAGES, so callers may change it without touching the config's map.
     */
    public static LinkedHashMap<String, String> followerSubTabDescriptions() {
        return new LinkedHashMap<>(FollowerConfig.PAGES);
    }

    /**
     * A copy of FollowerConfig.GROUPS, made the same way.
     */
    public static LinkedHashMap<String, String> followerGroupDescriptions() {
        return new LinkedHashMap<>(FollowerConfig.GROUPS);
    }

    /**
     * Same conversion as universeSettings, reading FollowerConfig.SETTINGS.
     */
    public static LinkedHashMap<String, Entry> followerSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        for (FollowerConfig.Setting setting : FollowerConfig.SETTINGS) {
            out.put(setting.path(), new Entry(
                    setting.name(),
                    setting.about(),
                    setting.larger(),
                    setting.smaller(),
                    setting.page(),
                    setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ------------------------------------------------------------------ //
    //  Aura - weapon auras                                                //
    // ------------------------------------------------------------------ //

    /** The Aura tab's blurb. */
    public static String auraTabDescription() {
        // Literal text; the aura pages and settings come from AuraConfig.
        return "A field of qi around a held weapon, woken with a key: how far it carries the blow by "
                + "realm, what it takes from your qi, and how wide a swing reaches.";
    }

    /**
     * A copy of AuraConfig.PAGES in its iteration order.
     */
    public static LinkedHashMap<String, String> auraSubTabDescriptions() {
        return new LinkedHashMap<>(AuraConfig.PAGES);
    }

    /**
     * A copy of AuraConfig.GROUPS.
     */
    public static LinkedHashMap<String, String> auraGroupDescriptions() {
        return new LinkedHashMap<>(AuraConfig.GROUPS);
    }

    /**
     * One Entry per AuraConfig.Setting, keyed by path.
     */
    public static LinkedHashMap<String, Entry> auraSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        for (AuraConfig.Setting setting : AuraConfig.SETTINGS) {
            out.put(setting.path(), new Entry(
                    setting.name(),
                    setting.about(),
                    setting.larger(),
                    setting.smaller(),
                    setting.page(),
                    setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ------------------------------------------------------------------ //
    //  Spirit stones                                                      //
    // ------------------------------------------------------------------ //

    /** The Spirit Stones tab's blurb. */
    public static String stoneTabDescription() {
        // Literal text; the stone pages and settings come from StoneConfig.
        return "Spirit stones in nine levels: how a stone climbs in spiritual water, what it gives "
                + "when it is taken in, and what a Supreme or Immortal stone does worn as a charm.";
    }

    /**
     * A copy of StoneConfig.PAGES.
     */
    public static LinkedHashMap<String, String> stoneSubTabDescriptions() {
        return new LinkedHashMap<>(StoneConfig.PAGES);
    }

    /**
     * A copy of StoneConfig.GROUPS.
     */
    public static LinkedHashMap<String, String> stoneGroupDescriptions() {
        return new LinkedHashMap<>(StoneConfig.GROUPS);
    }

    /**
     * One Entry per StoneConfig.Setting, keyed by path.
     */
    public static LinkedHashMap<String, Entry> stoneSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        for (StoneConfig.Setting setting : StoneConfig.SETTINGS) {
            out.put(setting.path(), new Entry(
                    setting.name(),
                    setting.about(),
                    setting.larger(),
                    setting.smaller(),
                    setting.page(),
                    setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }

    // ------------------------------------------------------------------ //
    //  Heaven realms                                                      //
    // ------------------------------------------------------------------ //

    /** The Heaven Realms tab's blurb. */
    public static String heavenTabDescription() {
        // Literal text; the heaven pages and settings come from HeavenConfig.
        return "Ten layers in each of the cultivation world's immortal realms, Earth Immortal to Dao "
                + "Ancestor and Great Dao Saint: whether they are climbed, and the tribulation at the "
                + "top of every one.";
    }

    /**
     * A copy of HeavenConfig.PAGES.
     */
    public static LinkedHashMap<String, String> heavenSubTabDescriptions() {
        return new LinkedHashMap<>(HeavenConfig.PAGES);
    }

    /**
     * A copy of HeavenConfig.GROUPS.
     */
    public static LinkedHashMap<String, String> heavenGroupDescriptions() {
        return new LinkedHashMap<>(HeavenConfig.GROUPS);
    }

    /**
     * One Entry per HeavenConfig.Setting, keyed by path.
     */
    public static LinkedHashMap<String, Entry> heavenSettings() {
        LinkedHashMap<String, Entry> out = new LinkedHashMap<>();
        for (HeavenConfig.Setting setting : HeavenConfig.SETTINGS) {
            out.put(setting.path(), new Entry(
                    setting.name(),
                    setting.about(),
                    setting.larger(),
                    setting.smaller(),
                    setting.page(),
                    setting.group(),
                    setting.keywords().toArray(new String[0])));
        }
        return out;
    }
}
