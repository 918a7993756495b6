/* Stand-in for the base mod teldavo_cultivation's BreakthroughAnimationHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationData;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** A breakthrough plays for a moment; until it ends the body may not start another. */
public final class BreakthroughAnimationHandler {
    public static final long PLAY_NANOS = 2_000_000_000L;

    private static final Map<CultivationData, Long> PLAYING = Collections.synchronizedMap(new WeakHashMap<>());

    private BreakthroughAnimationHandler() {
    }

    public static void play(CultivationData data) {
        if (data != null) PLAYING.put(data, System.nanoTime() + PLAY_NANOS);
    }

    public static boolean pending(CultivationData data) {
        Long until = data == null ? null : PLAYING.get(data);
        if (until == null) return false;
        if (System.nanoTime() - until >= 0) {
            PLAYING.remove(data);
            return false;
        }
        return true;
    }
}
