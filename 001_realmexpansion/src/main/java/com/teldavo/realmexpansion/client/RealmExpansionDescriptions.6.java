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
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Has no fields of its own and keeps no state. Its only work is done by the static builder, which
 * writes into the map it is handed and returns nothing.
 */
public final class RealmExpansionDescriptions {

    /**
     * Immutable record of one setting's text. Every field is final and set once in the
     * constructor. The keywords are copied into an unmodifiable list, so neither a later change to
     * the caller's array nor a caller reading keywords can alter an entry after it is built.
     */
    public static final class Entry {
        /**
         * Short title for the setting. In the generated per-grade entries it ends with the grade
         * word with its first letter capitalised, for example "Catalyst Cost: " followed by that
         * word.
         */
        public final String displayName;
        /**
         * Full explanation. Paragraphs are separated by two newline characters, and the
         * stone-thrower entry separates its options with single newlines. Whatever renders this
         * must honour line breaks to keep the parts apart.
         */
        public final String description;
        /**
         * Text for the higher, larger or ON side of the setting. Boolean entries put their ON
         * sentence here, and the three-way thrower choice puts its "further down the list"
         * sentence here.
         */
        public final String larger;
        /**
         * Counterpart for the lower, smaller or OFF side. Many entries use it to say what 0 does,
         * which for several settings means "off" or "never" rather than "instant".
         */
        public final String smaller;
        /**
         * Every entry built in this file passes the same page string, "Spiritual Water", so this
         * field does not tell the entries here apart.
         */
        public final String subTab;
        /**
         * Finer label under the page. Entries share a group only by carrying an identical string,
         * whether it comes from a local variable such as levels or from a literal repeated with
         * the same spelling, such as "Levitating Spirit Grass".
         */
        public final String group;
        /**
         * Unmodifiable and kept in the order given. The per-grade loops add the lower-case grade
         * word here alongside the fixed keywords.
         */
        public final List<String> keywords;

        /**
         * Package-private, so only code in this package can build entries. The keywords are
         * varargs passed after group, and a call with none gives an empty list. List.copyOf throws
         * NullPointerException on any null keyword, and Arrays.asList throws on an explicit null
         * array, so keywords must be non-null.
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group,
                String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // Arrays.asList wraps the varargs array without copying it, and List.copyOf then makes
            // the unmodifiable copy. The stored list therefore never aliases an array the caller
            // still holds and might change.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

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

}
