package com.teldavo.realmexpansion.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The attribute rewards a mortal is given for clearing layers.
 */
public final class MortalRewards {

    private MortalRewards() {
    }

    /**
     * The five attributes a realm-layer point can be spent on, by index.
     */
    public static final String[] ATTRIBUTES = {
            "CONSTITUTION", "PHYSIQUE", "AGILITY", "SPELL_POWER", "QI_SEA"
    };

    public static final String RANDOM = "RANDOM";

    public static String pretty(int index) {
        if (index < 0 || index >= ATTRIBUTES.length) return "attribute";
        return switch (index) {
            case 0 -> "Constitution";
            case 1 -> "Physique";
            case 2 -> "Agility";
            case 3 -> "Spell Power";
            case 4 -> "Qi Sea";
            default -> "attribute";
        };
    }

    /** "RANDOM" plus the five names - what the config's value list advertises. */
    public static List<String> focusChoices() {
        List<String> all = new ArrayList<>();
        all.add(RANDOM);
        all.addAll(Arrays.asList(ATTRIBUTES));
        return List.copyOf(all);
    }

    /**
     * Reads the focus setting to an attribute index, {@code -1} meaning no focus.
     * Lenient: case and spaces are ignored, and an unrecognisable value means no focus.
     */
    public static int focusIndex(String setting) {
        if (setting == null) return -1;
        String want = setting.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i].equals(want)) return i;
        }
        return -1;
    }

    /**
     * Whether clearing {@code clearedLayer} crosses into a new sub-stage, given the layer count
     * of each stage in order.
     *
     * <p>Any number of sub-stages is accepted; empty stages are skipped.
     */
    public static boolean crossesSubStage(int clearedLayer, int[] layersPerStage, int totalLayers) {
        if (clearedLayer < 1 || clearedLayer >= totalLayers) return false;
        if (layersPerStage == null || layersPerStage.length == 0) return false;
        int boundary = 0;
        for (int stage = 0; stage < layersPerStage.length; stage++) {
            int inThisStage = Math.max(0, layersPerStage[stage]);
            if (inThisStage == 0) continue;
            boundary += inThisStage;
            if (boundary >= totalLayers) return false;
            if (clearedLayer == boundary) return true;
        }
        return false;
    }

    /** Whether {@code clearedLayer} is the top of the realm, and therefore of mortality. */
    public static boolean leavesMortal(int clearedLayer, int totalLayers) {
        return clearedLayer >= totalLayers;
    }

    /**
     * The bonus to every attribute a cleared layer awards: {@code leaving} at the top of the
     * realm, {@code perSubStage} on crossing a sub-stage boundary, otherwise nothing.
     */
    public static int allAttributeBonus(int clearedLayer, int[] layersPerStage, int totalLayers,
                                        int perSubStage, int leaving) {
        if (leavesMortal(clearedLayer, totalLayers)) return Math.max(0, leaving);
        if (crossesSubStage(clearedLayer, layersPerStage, totalLayers)) return Math.max(0, perSubStage);
        return 0;
    }

    /**
     * The attribute a single layer point lands on.
     *
     * <p>Without a valid focus, {@code startHint} picks the attribute. With one, the point goes
     * to the focus {@code focusChance} percent of the time, judged by {@code run}, and otherwise
     * to the attribute {@code startHint} picks.
     */
    public static int attributeForLayerPoint(int focus, int focusChance, int run, int startHint) {
        int modulus = ATTRIBUTES.length;
        int first = ((startHint % modulus) + modulus) % modulus;
        if (focus < 0 || focus >= modulus) return first;

        int chance = Math.max(0, Math.min(100, focusChance));
        if (chance <= 0) return first;
        if (chance >= 100) return focus;

        int roll = (run % 100 + 100) % 100;
        return roll < chance ? focus : first;
    }
}
