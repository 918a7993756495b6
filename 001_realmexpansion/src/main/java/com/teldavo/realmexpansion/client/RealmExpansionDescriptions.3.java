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
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.CurvePreset;
import com.teldavo.realmexpansion.config.PresetRewards;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The plain-language text behind every row of the config screen.
 *
 * <p>Each line answers three questions: what the number is, what raising it makes the
 * game, and what lowering it does.
 */
public final class RealmExpansionDescriptions {

    /**
     * One row's worth of prose. The group is what sorts the list - a search hit leaves with
     * its whole section rather than a single line from it.
     */
    public static final class Entry {
        /**
         * The row's title. Realm rows either use a fixed title such as "Whole Realm Total" or
         * prefix the realm and sub-stage display names.
         */
        public final String displayName;
        public final String description;
        /**
         * Text for raising the value. On an on/off row it carries the ON wording instead, because
         * a switch has no size.
         */
        public final String larger;
        /**
         * Text for lowering the value. On an on/off row it carries the OFF wording.
         */
        public final String smaller;
        /** The in-game tab the row lives on. */
        public final String subTab;
        /** The set of rows it belongs to - the unit a search hit expands to. */
        public final String group;
        /** Words a player would type for this, including the ones that are not on the page. */
        public final List<String> keywords;

        /**
         * Arguments run title, body, raise text, lower text, tab, group, then any number of search
         * words. Only this file's builders call it, because the constructor is package-private.
         */
        Entry(String displayName, String description, String larger, String smaller,
              String subTab, String group, String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // List.copyOf makes an unmodifiable copy, so later writes to the varargs array never
            // reach the entry. It throws if any keyword is null.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

    /** Realm display name to its config key, in ladder order. */
    private static final LinkedHashMap<String, String> REALMS = new LinkedHashMap<>();
    /** Sub-stage display name to its config key, in ladder order. */
    private static final LinkedHashMap<String, String> STAGES;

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
                                + "total becomes the sum of all four sub-stages.",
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

}
