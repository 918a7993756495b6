/*
 * Heaven-ladder state on player data: realm, layer, progress, wait time, setters and an older
 * clearable record.
 */
package com.teldavo.realmexpansion;

public interface IHeavenState {

    int realmexp$heavenLayer();

    String realmexp$heavenRealm();

    long realmexp$heavenProgress();

    long realmexp$heavenWaitUntil();

    void realmexp$setHeaven(String realm, int layer, long progress);

    void realmexp$setHeavenWaitUntil(long waitUntil);

    int[] realmexp$oldHeaven();

    long realmexp$oldHeavenProgress();

    void realmexp$clearOldHeaven();
}
