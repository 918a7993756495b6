/*
 * Heaven-ladder state: realm, layer, progress, a wait time, fills and a turned-back ladder.
 * NewLife.begin empties realm, layer, progress and wait, and clears the old ladder.
 */
package com.teldavo.realmexpansion;

/**
 * Duck interface for the heaven-ladder state kept on the cultivation data.
 */
public interface IHeavenState {

    int realmexp$heavenLayer();

    String realmexp$heavenRealm();

    long realmexp$heavenProgress();

    long realmexp$heavenWaitUntil();

    long realmexp$heavenFills();

    void realmexp$setHeavenFills(long fills);

    void realmexp$setHeaven(String realm, int layer, long progress);

    void realmexp$setHeavenWaitUntil(long waitUntil);

    /* ---------- a turned-back ladder ---------- */

    int[] realmexp$oldHeaven();

    long realmexp$oldHeavenProgress();

    void realmexp$clearOldHeaven();
}
