/*
 * Reports the current foundation layer and its total layer count.
 */
package com.teldavo.realmexpansion;

public interface IFoundationLayerInfo {
    int realmexp$peekFoundationLayer();
    int realmexp$peekFoundationTotalLayers();
}
