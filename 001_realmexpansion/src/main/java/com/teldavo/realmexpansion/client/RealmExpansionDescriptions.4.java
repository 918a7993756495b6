/*
 * Builds the player-facing text for config settings. Each builder method writes Entry records into
 * a caller-supplied LinkedHashMap, keyed by the full config path, such as
 * "peakRoute.breakThroughAnytime". The map keeps insertion order, so the order of the put calls
 * and of the builder calls is the order the entries come back out; moving a put moves a setting.
 * The reward builder walks the static REALMS map and reads PresetRewards.Rules arrays to splice
 * shipped defaults into its text. The Peak Route, jump and breath builders use only literal
 * strings.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.PresetRewards;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Final, and every member shown is static, so it is used through its static builders rather than
 * being instantiated or subclassed.
 */
public final class RealmExpansionDescriptions {
    /**
     * Describes one setting. Every field is final and set once, and keywords is an unmodifiable
     * copy, so nothing can alter an Entry after construction.
     */
    public static final class Entry {
        /**
         * Title shown for the setting. For realm rewards it is built from the realm's display
         * name, e.g. name + " Layer Lifespan Bonus".
         */
        public final String displayName;
        /**
         * Body text. Paragraph breaks are embedded as "\n\n" inside the one string rather than
         * kept as separate strings.
         */
        public final String description;
        /**
         * Hint for raising or enabling the value. It usually opens with "Higher", "On" or "ON";
         * for Focus Attribute it describes naming an attribute instead.
         */
        public final String larger;
        /**
         * Counterpart hint for lowering or switching off. For Focus Attribute it describes RANDOM
         * rather than a smaller number.
         */
        public final String smaller;
        /** Second-level group within the page. */
        public final String subTab;
        /** Third-level section within the sub-tab. */
        public final String group;
        /**
         * Search terms. The realm reward entries put the realm's config section key first, and
         * many entries add every attribute name so a search for one stat finds them.
         */
        public final List<String> keywords;

        /**
         * Package-private, so Entries are created only inside this package. The varargs tail lets
         * each call list any number of keywords after the group.
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group,
                String... keywords) {
            // Assigned straight from the arguments with no null or blank checks, so a null title
            // or description is stored as null.
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // List.copyOf makes an unmodifiable snapshot detached from the varargs array. It
            // throws NullPointerException if any keyword is null, so a null keyword fails here at
            // construction. A call with no keywords gets an empty list.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

    /** Display name of each realm, mapped to its config section key. */
    private static final LinkedHashMap<String, String> REALMS = new LinkedHashMap<>();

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

}
