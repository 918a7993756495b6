/*
 * Contract exposing which realm layer an NPC shows.
 */
package com.teldavo.realmexpansion.content;

public interface NpcLayerHolder {
    /** 此身显示的境阶层 */
    int realmexp$shownLayer();
}
