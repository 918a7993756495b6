/*
 * Two callbacks an NPC implements to receive attribute gains and tiered qi-spring grants.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.alchemy.PillTier;

public interface NpcPillTaker {
    void realmexp$gainAttributes(int[] gains);

    void realmexp$addQiSpring(PillTier tier, long grant);
}
