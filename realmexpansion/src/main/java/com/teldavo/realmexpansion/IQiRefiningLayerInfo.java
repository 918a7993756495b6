/*
 * Qi-refining layer counters read by LayerWords, and a mark that NewLife carries between bodies or
 * clears.
 */
package com.teldavo.realmexpansion;

/**
 * Qi-refining layer counters and the mark that rides across lives.
 */
public interface IQiRefiningLayerInfo {

    int realmexp$peekQiRefiningLayer();

    int realmexp$peekQiRefiningTotalLayers();

    int realmexp$qiRefiningMark();

    void realmexp$setQiRefiningMark(int tier);
}
