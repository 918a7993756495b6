/*
 * Marks, per thread, that the Peak step's own breakthrough call is under way. enter sets the flag,
 * exit clears it, and choosing reads it, false by default.
 */
package com.teldavo.realmexpansion;

/**
 * Whether the current request is the Peak step asking.
 *
 * A per-thread flag, set around the breakthrough call that the Peak step makes.
 */
public final class PeakRouting {
    private PeakRouting() {}

    private static final ThreadLocal<Boolean> CHOOSING =
            ThreadLocal.withInitial(() -> Boolean.FALSE);

    /** Pair with {@link #exit()}. */
    public static void enter() {
        CHOOSING.set(Boolean.TRUE);
    }

    public static void exit() {
        CHOOSING.set(Boolean.FALSE);
    }

    public static boolean choosing() {
        return Boolean.TRUE.equals(CHOOSING.get());
    }
}
