/* Stand-in for the base mod teldavo_cultivation's TimeStasisHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;

/** Bodies held in a time stasis until a game tick. */
public final class TimeStasisHandler {
    private static final Map<UUID, Long> STOPPED_UNTIL = new ConcurrentHashMap<>();

    private TimeStasisHandler() {
    }

    public static void stop(Entity body, int ticks) {
        STOPPED_UNTIL.put(body.m_20148_(), body.m_9236_().m_46467_() + Math.max(0, ticks));
    }

    public static boolean isEntityStopped(Entity body) {
        Long until = body == null ? null : STOPPED_UNTIL.get(body.m_20148_());
        if (until == null) return false;
        if (body.m_9236_().m_46467_() >= until) {
            STOPPED_UNTIL.remove(body.m_20148_());
            return false;
        }
        return true;
    }
}
