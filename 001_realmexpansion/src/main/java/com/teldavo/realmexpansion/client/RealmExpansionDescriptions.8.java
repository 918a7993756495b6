/*
 * Builds, on each call, an ordered table of display texts for the wild cultivator settings, keyed
 * by dotted strings. Each value is an immutable Entry: a title, a long description, one text for
 * raising the setting and one for lowering it, a sub-tab title, a group label and search keywords.
 * npcSettings adds 36 hand-written entries to a LinkedHashMap, then generates two entries for each
 * of ten realms, so callers get 56 entries in insertion order. Nothing is cached: every call
 * builds a fresh map and fresh Entry objects, and the class keeps no state of its own.
 */
package com.teldavo.realmexpansion.client;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * All the text is built inside the static npcSettings method rather than held in fields, so no
 * instance is ever needed to read it.
 */
public final class RealmExpansionDescriptions {

    /**
     * Immutable holder of display text. Every field is final and set once in the constructor, and
     * the keyword list is an unmodifiable copy, so nobody who reads an Entry can change it.
     */
    public static final class Entry {
        /**
         * Title text. For the generated realm entries it is the realm's shown name followed by " -
         * Every Attribute Per Layer" or " - Points Per Layer".
         */
        public final String displayName;
        /**
         * Body text, sometimes several paragraphs long. The paragraph breaks are written into the
         * string as "\n\n" rather than kept as separate strings.
         */
        public final String description;
        /**
         * Text describing a move of the setting upward. For toggles it starts with "ON - ". For
         * choice settings such as the curve or the greed level it speaks of moving further down
         * the list, and for numbers it speaks of higher values. The constructor does not check
         * which kind it receives.
         */
        public final String larger;
        /**
         * Counterpart of larger, describing a move of the setting downward. For toggles it starts
         * with "OFF - ".
         */
        public final String smaller;
        /** Sub-tab title. */
        public final String subTab;
        /**
         * Finer label within a sub-tab. Several entries share each value: five entries carry
         * "Blood Essence" and four carry "Layers".
         */
        public final String group;
        /** Extra keywords. */
        public final List<String> keywords;

        /**
         * Package-private, so only code in this package creates entries. Keywords are varargs, so
         * each call lists its search words after group, and passing none gives an empty list. No
         * argument is checked, except that List.copyOf rejects a null keyword with a
         * NullPointerException.
         */
        Entry(String displayName, String description, String larger, String smaller,
                String subTab, String group, String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // Arrays.asList only wraps the varargs array, and a caller that passed an explicit
            // array could still write to it later. List.copyOf takes a snapshot into an
            // unmodifiable list, so those later writes do not show through, and add or set on the
            // list throws UnsupportedOperationException.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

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

}
