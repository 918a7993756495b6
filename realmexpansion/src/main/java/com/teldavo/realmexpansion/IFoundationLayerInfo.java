/*
 * Foundation-building layer counters read by LayerWords, and a mark that NewLife reads and writes
 * between bodies.
 */
package com.teldavo.realmexpansion;

/** Foundation-building layer counters and the mark that rides across lives. */
public interface IFoundationLayerInfo {

    int realmexp$peekFoundationLayer();

    int realmexp$peekFoundationTotalLayers();

    int realmexp$foundationMark();

    void realmexp$setFoundationMark(int tier);
}
