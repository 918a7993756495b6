/*
 * Lists the three settings for who may throw stones, each with the name shown to users, and turns
 * hand-typed config text back into a choice or lists every shown name.
 */
package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Config choice for who may throw stones. {@link #DEFAULT} is {@link #PLAYERS}.
 */
public enum StoneThrowers {

    PLAYERS("Players"),
    CULTIVATORS("Cultivators"),
    ANYTHING("Anything");

    public static final StoneThrowers DEFAULT = PLAYERS;

    /** The name shown for this choice. */
    public final String display;

    StoneThrowers(String display) {
        this.display = display;
    }

    /**
     * Reads a config value as typed by hand: matches the display name or the constant name (spaces read as
     * underscores), ignoring case and surrounding spaces. Returns null when nothing matches.
     */
    public static StoneThrowers byName(String name) {
        if (name == null) return null;
        String want = name.trim();
        for (StoneThrowers choice : values()) {
            if (choice.display.equalsIgnoreCase(want)) return choice;
            // Each choice is tried against its display name first, then its constant name, in
            // declaration order; for example, " players " trims to "players" and matches the
            // display name "Players".
            if (choice.name().equalsIgnoreCase(want.replace(' ', '_'))) return choice;
        }
        return null;
    }

    /** The display names of all choices, as an unmodifiable list. */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        for (StoneThrowers choice : values()) out.add(choice.display);
        return List.copyOf(out);
    }
}
