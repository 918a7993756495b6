/*
 * Builds the descriptive text for the mod's settings, one entry per setting key. Each private
 * helper takes a shared LinkedHashMap and puts its group's entries into it, keyed by the setting's
 * dotted path such as "cultivationBeads.enabled". Because the map keeps insertion order, the order
 * of the put calls, and the order in which the helpers are run, fixes the order in which entries
 * come back when the map is iterated. Each Entry carries a name, a long description, the effect of
 * raising or lowering the value, and the page, group and keywords that place and find it.
 */
package com.teldavo.realmexpansion.client;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public final class RealmExpansionDescriptions {

    /** The text behind one setting: what it does, the consequence of each way of setting it, and where it lives. */
    public static final class Entry {
        /**
         * Short title for the setting, separate from the dotted key it is stored under.
         */
        public final String displayName;
        /**
         * Long text that may hold "\n\n" paragraph breaks, as the rebirth and display entries do.
         */
        public final String description;
        /**
         * Effect of a higher value. For on/off settings it holds the ON case instead, as in the
         * bead and health bar entries.
         */
        public final String larger;
        /**
         * Effect of a lower value, or the OFF case for on/off settings. Numeric entries also use
         * it to state a floor, such as 10 for bead share.
         */
        public final String smaller;
        /**
         * Holds the page name the helpers pass in as their local page, "Body" or "Display" here.
         */
        public final String subTab;
        /**
         * Named group within the page. All entries from one helper share the same group.
         */
        public final String group;
        /**
         * Search words for the entry. Entries may repeat words, such as "hud" and "overlay" in
         * several places.
         */
        public final List<String> keywords;

        /**
         * Package-private, so entries are built only inside this package. The varargs let each
         * call list any number of keywords after group; passing none gives an empty list.
         */
        Entry(String displayName, String description, String larger, String smaller, String subTab, String group, String... keywords) {
            this.displayName = displayName;
            this.description = description;
            this.larger = larger;
            this.smaller = smaller;
            this.subTab = subTab;
            this.group = group;
            // List.copyOf makes an unmodifiable list that does not depend on the varargs array, so
            // later changes to that array cannot reach the entry. It throws a NullPointerException
            // if any keyword is null.
            this.keywords = List.copyOf(Arrays.asList(keywords));
        }
    }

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

}
