/*
 * Mortal layer counters read by LayerWords. NewLife reads the kept and rewarded marks as one pair
 * and writes them back together.
 */
package com.teldavo.realmexpansion;

/**
 * Duck interface for the mortal realm's layer counters.
 */
public interface IMortalLayerInfo {

    int realmexp$peekMortalLayer();

    int realmexp$peekMortalTotalLayers();

    /** The entry's reward in words, taken once. */
    String realmexp$takeMortalPayoutText();

    /** {@code {keptLayer, rewardedLayer}}. */
    int[] realmexp$mortalMarks();

    void realmexp$setMortalMarks(int keptLayer, int rewardedLayer);
}
