/*
 * Pairs readers with setters for the owner and progress. The intake and retired-stone containers
 * have no setters, so callers work through the SimpleContainer each getter returns. Stocked qi is
 * a long, matching the long unit count taken by burned.
 */
package com.teldavo.realmexpansion.content;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;

/**
 * Accessor for the live state of one spirit reservoir: its owner, intake and retired-stone
 * containers, progress, stocked qi, status and grade bonuses.
 */
public interface ReservoirHold {

    UUID realmexp$owner();

    String realmexp$ownerName();

    void realmexp$setOwner(UUID id, String name);

    SimpleContainer realmexp$intake();

    int realmexp$progress();

    void realmexp$setProgress(int value);

    SimpleContainer realmexp$oldStones();

    long realmexp$stockQi();

    void realmexp$press(ServerPlayer by, int type);

    SpiritReservoir.Status realmexp$status();

    double[] realmexp$gradeBonus();

    double realmexp$stoneWorth();

    void realmexp$burned(long units);
}
