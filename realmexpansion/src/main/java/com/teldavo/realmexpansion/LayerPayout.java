package com.teldavo.realmexpansion;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Holds each character's waiting growth line until it is taken back out.
 *  Keyed weakly on the character object, so two characters cannot mix up
 *  each other's line and a discarded character does not keep its entry. */
public final class LayerPayout {

    private LayerPayout() {}

    private static final Map<Object, String> WAITING =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** Park a character's waiting growth line against their character. */
    public static void record(Object character, String text) {
        if (character == null || text == null || text.isEmpty()) {
            return;
        }
        WAITING.put(character, text);
    }

    /** Take a character's waiting growth line back, clearing it; null if it
     *  has none. */
    public static String take(Object character) {
        if (character == null) {
            return null;
        }
        return WAITING.remove(character);
    }

    /** The growth line for a bonus to every attribute. Null when the amount
     *  is not positive. */
    public static String allAttributes(int amount) {
        if (amount <= 0) {
            return null;
        }
        return "+" + amount + " to every attribute";
    }
}
