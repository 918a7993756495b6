/* Stand-in for the base mod teldavo_cultivation's WorldgenPlanner (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.worldgen;

/** Plans sect sites; how hard a caller may push the plan depends on where it is asked from. */
public final class WorldgenPlanner {
    /** IMMEDIATE may resolve a site now (generating if needed); DEFERRED only reads what is known. */
    public enum Urgency {
        IMMEDIATE, DEFERRED;

        /** Worldgen threads must not block: they get DEFERRED; the server thread gets IMMEDIATE. */
        public static Urgency forCaller() {
            return Thread.currentThread().getName().startsWith("Server") ? IMMEDIATE : DEFERRED;
        }
    }

    private WorldgenPlanner() {
    }
}
