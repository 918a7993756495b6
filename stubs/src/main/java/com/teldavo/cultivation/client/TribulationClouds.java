/* Stand-in for the base mod teldavo_cultivation's tribulation cloud client state (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The storm clouds this client has been told about, by entity id. */
public final class TribulationClouds {
    /** A cloud: ticks left, palette and scale. */
    public record Cloud(int lifeTicks, int palette, float scale) {
    }

    private static final Map<Integer, Cloud> CLOUDS = new ConcurrentHashMap<>();

    private TribulationClouds() {
    }

    public static void show(int entityId, int lifeTicks, int palette, float scale) {
        if (lifeTicks <= 0) CLOUDS.remove(entityId);
        else CLOUDS.put(entityId, new Cloud(lifeTicks, palette, scale));
    }

    public static Cloud over(int entityId) {
        return CLOUDS.get(entityId);
    }
}
