/*
 * Reports the Qi Refining layer number and its total layer count.
 */
package com.teldavo.realmexpansion;

public interface IQiRefiningLayerInfo {
    int realmexp$peekQiRefiningLayer();
    int realmexp$peekQiRefiningTotalLayers();
}
