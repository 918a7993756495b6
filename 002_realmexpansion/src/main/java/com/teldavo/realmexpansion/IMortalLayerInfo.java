/*
 * Reports the mortal layer and total count, and returns pending payout text.
 */
package com.teldavo.realmexpansion;

public interface IMortalLayerInfo {
    int realmexp$peekMortalLayer();
    int realmexp$peekMortalTotalLayers();
    String realmexp$takeMortalPayoutText();
}
