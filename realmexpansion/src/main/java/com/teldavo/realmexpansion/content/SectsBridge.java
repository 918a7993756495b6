/*
 * Links this mod to the sects mod: it checks whether that mod is loaded, reads and looks up
 * members by reflection, and maps realms to numbers. present caches its answer only once Forge's
 * ModList can give one, so callers at any stage get false instead of an exception. declaredMethod
 * and resolveCellSite work as a pair. The first hands out the second when the settlement feature
 * lacks a two-argument resolveCellSite, and the second forwards to the feature's three-argument
 * method through a Method cached on first use. Rules keeps the numbers and decisions free of game
 * types.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.LifespanHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.worldgen.WorldgenPlanner;

import java.lang.reflect.Method;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraftforge.fml.ModList;

/**
 * Links to the sects mod: whether it is present, and the answers it still
 * expects from the cultivation mod.
 */
public final class SectsBridge {

    private SectsBridge() {}

    /**
     * Loads and initialises their beast table class, if the sects mod is present.
     */
    public static void primeBeastTable() {
        // Without the sects mod, the class is not even looked up.
        if (!present()) {
            return;
        }
        try {
            // Passing true runs the class's static initialisers now; any Throwable, linkage errors
            // included, is swallowed.
            Class.forName(BEAST_TABLE, true, SectsBridge.class.getClassLoader());
        } catch (Throwable absent) {
            // Missing or failing to load: nothing to prime.
        }
    }

    /**
     * Whether a profile's {@code nature} is missing, read by reflection.
     *
     * <p>A {@code null} profile or a {@code null} nature counts as missing; a
     * profile without the accessor does not.
     */
    public static boolean natureMissing(Object profile) {
        if (profile == null) {
            return true;
        }
        try {
            // getMethod finds only public methods. Any failure, whether the accessor is missing or
            // throws, counts as not missing.
            return profile.getClass().getMethod("nature").invoke(profile) == null;
        } catch (Throwable moved) {
            return false;
        }
    }

    /**
     * null means not yet known; volatile so that a value cached by one thread is seen by the
     * others, while a race only repeats the lookup.
     */
    private static volatile Boolean present;

    /** Whether the sects mod is loaded. Never fails before Forge's mod list exists. */
    public static boolean present() {
        Boolean known = present;
        if (known != null) {
            return known;
        }
        try {
            ModList list = ModList.get();
            // A missing list is answered with false but not cached, so a later call can still
            // learn the real answer.
            if (list == null) {
                return false;
            }
            known = list.isLoaded(SECTS);
        } catch (Throwable notYet) {
            return false; // not known yet; do not cache
        }
        present = known;
        return known;
    }

    public static final String SECTS = "teldavo_sects";

    /**
     * Holds the three-argument resolveCellSite once resolveCellSite has looked it up.
     */
    private static volatile Method resolve;

    /** Whether a cultivator counts as near immortal. */
    public static boolean isNearImmortal(CultivationData data) {
        if (data == null) {
            return false;
        }
        Realm realm = data.getRealm();
        // A realm at or past TRUE_IMMORTAL counts, and so does any realm with a lifespan cap of
        // 10,000 or more. A null realm becomes -1 and can only count through its lifespan.
        return Rules.nearImmortal(realm == null ? -1 : realm.ordinal(), Realm.TRUE_IMMORTAL.ordinal(),
                LifespanHelper.lifespanCap(data));
    }

    public static double beastHealthGain(Realm realm) {
        // A null realm gains nothing; otherwise the gain is the table value less one, so realm
        // place 3 gives 2.2 - 1 = 1.2.
        return realm == null ? 0.0 : Rules.beastHealthGain(realm.ordinal());
    }

    public static double beastAttackGain(Realm realm) {
        return realm == null ? 0.0 : Rules.beastAttackGain(realm.ordinal());
    }

    /**
     * {@code getDeclaredMethod}, except that a missing two-argument
     * {@code resolveCellSite} on the settlement feature is answered with
     * {@link #resolveCellSite}. Any other missing method still throws.
     */
    public static Method declaredMethod(Class<?> owner, String name, Class<?>[] parameters) throws NoSuchMethodException {
        try {
            return owner.getDeclaredMethod(name, parameters);
        } catch (NoSuchMethodException missing) {
            // Only that exact owner class name, method name and count of two parameters is
            // answered. A null parameter array counts as none, so it never matches.
            if (!Rules.bridges(owner.getName(), name, parameters == null ? 0 : parameters.length)) {
                throw missing;
            }
            // The returned Method is the public static one declared in this class, so invoking it
            // ignores the receiver and takes region and plan.
            return SectsBridge.class.getMethod("resolveCellSite", WorldGenLevel.class, Object.class);
        }
    }

    /**
     * The two-argument form of the feature's {@code resolveCellSite}, forwarded
     * to its three-argument form with the caller's urgency.
     */
    public static Object resolveCellSite(WorldGenLevel region, Object plan) throws ReflectiveOperationException {
        Method found = resolve;
        if (found == null) {
            Class<?> feature = Class.forName(Rules.FEATURE);
            // Looks up the feature's declared method by plan's runtime class. The lookup runs only
            // while the cache is empty, and its result is reused for every later call.
            found = feature.getDeclaredMethod(Rules.RESOLVE, WorldGenLevel.class, plan.getClass(),
                    WorldgenPlanner.Urgency.class);
            // setAccessible lets a non-public declared method be called; the invoke below passes a
            // null receiver, which works only for a static method.
            found.setAccessible(true);
            resolve = found;
        }
        return found.invoke(null, region, plan, WorldgenPlanner.Urgency.forCaller());
    }

    /** Their beast table class. */
    static final String BEAST_TABLE = "com.teldavo.sectaddon.compat.tm.TmBeasts";

    /**
     * The bridge's rules, kept free of the game.
     */
    public static final class Rules {

        private Rules() {}

        /** The lifespan cap from which a cultivator counts as near immortal. */
        public static final int NEAR_IMMORTAL_LIFESPAN = 10_000;

        static final double[] BEAST_HEALTH = {1.0, 1.25, 1.6, 2.2, 3.0, 4.0, 5.5, 8.0, 11.0, 15.0, 20.0, 20.0};

        static final double[] BEAST_ATTACK = {1.0, 1.2, 1.5, 2.0, 2.6, 3.4, 4.5, 6.0, 8.0, 10.5, 14.0, 14.0};

        public static final String FEATURE = "com.teldavo.cultivation.worldgen.SectSettlementFeature";

        public static final String RESOLVE = "resolveCellSite";

        /** At or past the first immortal realm, or with a long enough lifespan cap. */
        public static boolean nearImmortal(int realm, int firstImmortal, int lifespan) {
            // A negative realm or negative firstImmortal switches off the realm test, leaving only
            // the lifespan test. For example, realm 5, firstImmortal 8 and lifespan 12,000 give
            // true through the lifespan.
            boolean immortal = realm >= 0 && firstImmortal >= 0 && realm >= firstImmortal;
            return immortal || lifespan >= NEAR_IMMORTAL_LIFESPAN;
        }

        public static double beastHealthGain(int realm) {
            return gain(BEAST_HEALTH, realm);
        }

        public static double beastAttackGain(int realm) {
            return gain(BEAST_ATTACK, realm);
        }

        /** The table's entry for a realm place, less one; the last entry past the end. */
        static double gain(double[] table, int realm) {
            if (realm < 0) {
                return 0.0;
            }
            // Places past the end reuse the last entry: place 20 gives 20.0 - 1 = 19.0 for health.
            return table[Math.min(realm, table.length - 1)] - 1.0;
        }

        /** Whether a missing method is the one the bridge answers. */
        public static boolean bridges(String owner, String name, int parameters) {
            return FEATURE.equals(owner) && RESOLVE.equals(name) && parameters == 2;
        }

        /**
         * Whether to bridge: only with the sects mod loaded and nobody else
         * having claimed the bridge.
         */
        public static boolean shouldBridge(boolean sectsLoaded, String claimedBy) {
            // An empty claim counts as unclaimed, the same as null.
            return sectsLoaded && (claimedBy == null || claimedBy.isEmpty());
        }
    }
}
