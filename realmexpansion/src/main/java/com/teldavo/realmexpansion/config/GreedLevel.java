package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.List;

/**
 * How much the realm covets. {@link #RICHES} is the default.
 */
public enum GreedLevel {

    NONE("None"),

    WATER("Water"),

    RICHES("Riches"),

    RUTHLESS("Ruthless");

    public static final GreedLevel DEFAULT = RICHES;

    public final String display;

    GreedLevel(String display) {
        this.display = display;
    }

    /**
     * Whether this level covets anything at all. {@code NONE} covets nothing.
     */
    public boolean covetsAnything() {
        return this != NONE;
    }

    /**
     * Whether sects keep their shelter. {@code RUTHLESS} alone takes it away.
     */
    public boolean sectShelters() {
        return this != RUTHLESS;
    }

    /**
     * Reads a setting loosely: display name or constant name, ignoring case, with spaces
     * standing for underscores. Null when nothing matches.
     */
    public static GreedLevel byName(String name) {
        if (name == null) return null;
        String want = name.trim();
        for (GreedLevel level : values()) {
            if (level.display.equalsIgnoreCase(want)) return level;
            if (level.name().equalsIgnoreCase(want.replace(' ', '_'))) return level;
        }
        return null;
    }

    /** The display names, in declaration order. */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        for (GreedLevel level : values()) out.add(level.display);
        return List.copyOf(out);
    }
}
