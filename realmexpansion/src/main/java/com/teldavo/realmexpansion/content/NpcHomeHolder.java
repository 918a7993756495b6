/*
 * Contract for reading and setting an NPC's home world and its current errand, both held as
 * strings.
 */
package com.teldavo.realmexpansion.content;

/**
 * NPC 的家乡世界与当次差事
 */
public interface NpcHomeHolder {

    String realmexp$homeWorld();

    void realmexp$setHomeWorld(String world);

    /** 当次在途的差事 */
    String realmexp$errand();

    void realmexp$setErrand(String key);
}
