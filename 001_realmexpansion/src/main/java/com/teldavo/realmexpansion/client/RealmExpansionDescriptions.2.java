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
package com.teldavo.realmexpansion.client;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static builders and the Entry type. Each call to groupDescriptions or settings builds
 * new maps, so a caller may change what it gets without affecting later calls.
 */
public final class RealmExpansionDescriptions {

    /** What one row of the config shows. */
    public static final class Entry {
        /**
         * Every field is final and set once in the constructor, so an Entry never changes after it
         * is built.
         */
        public final String displayName;
        public final String description;
        public final String larger;   // what happens if this goes up
        public final String smaller;  // what happens if it goes down
        public final String subTab;   // sub-category
        public final String group;    // display group
        /**
         * An Entry made with no extra arguments gets an empty list here, never null.
         */
        public final List<String> keywords; // alternative search terms

        /**
         * Package-private, so only code in this package builds entries. The last parameter is
         * varargs, so an entry searchable as "a" and "b" is written Entry(name, desc, up, down,
         * tab, group, "a", "b").
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group,
              String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // List.copyOf detaches the list from the caller's array, so later writes to that array
            // cannot reach it. It also rejects null elements with a NullPointerException, so a
            // null keyword fails here at construction rather than during a later search.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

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
        // Takes only the realm name, splicing it in twice, and never consults peakOn. The text
        // always speaks of four sub-stages and a Peak, whichever layout groupDescriptions chose
        // for that realm.
        return realm + " - its total, its four sub-stages, and every layer in them.\n\n"
                + "Three tiers, widest first. The realm total is what " + realm
                + " costs from end to end. Below it, Early, Middle and Late hold three layers each and Peak holds its four steps, which is thirteen breakthroughs for this realm - the count the cultivation mod itself gives Qi Refining.\n\n"
                + "ONE SWITCH GOVERNS THE PAGE. While useGameNumbers is on, every figure here is ignored and the base mod's own numbers are used - the layers still exist, they just divide the base mod's total. Turn it off and these numbers take over.\n\n"
                + "THEY STAY IN AGREEMENT. Change the total and everything under it is rewritten to divide it, right here on screen. Change a layer and the sub-stage above it becomes the sum of its layers, and the realm total follows. Whichever box you touched last wins. The Sync button under the total forces the division down again whenever you want it.\n\n"
                + "Nothing from any other realm appears on this page, and nothing from this page appears on theirs.";
    }

    // Each realm's display name, mapped to its key.
    private static final LinkedHashMap<String, String> REALMS = new LinkedHashMap<>();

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

}
