/*
 * Gathers every per-body mark from the cultivation data into an immutable Marks record and writes
 * one back, handling each interface separately so that an absent or failing one does not stop the
 * others. carry reads one body and writes the same marks onto another. begin writes fresh marks
 * onto the same body, then empties the heaven state and takes any pending payout text. Rules holds
 * the value logic: each change builds a new record from the old one.
 */
package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The marks a body carries — layer marks, paid rewards, perfected realms and the peak pin — read
 * from and written to the cultivation data in one place, carried across to a new body and reset
 * for a new life.
 *
 * <p>{@link Rules} is the same rule without the data: values in, values out.</p>
 */
public final class NewLife {

    private NewLife() {}

    /**
     * The rule, without the body.
     */
    public static final class Rules {

        private Rules() {}

        /**
         * The marks one body carries. {@code layers} maps a realm name to its mark; {@code perfected}
         * holds the realms that already paid their perfection; {@code pin*} is the pinned peak intent.
         */
        public record Marks(int mortalLayer, int mortalPaid, int qiLayer, int foundationLayer,
                Map<String, Integer> layers, Set<String> perfected,
                byte pinKind, String pinRealm, int pinStep, boolean pinPerfect) {

            /**
             * Normalises every input so a Marks is always well formed. Negative counters become 0.
             * The layers map keeps only non-null keys with positive values, and both collections
             * become unmodifiable, insertion-ordered copies. Example: a layers map holding one
             * realm at 3, another at 0 and a null key keeps only the first.
             */
            public Marks {
                mortalLayer = Math.max(0, mortalLayer);
                mortalPaid = Math.max(0, mortalPaid);
                qiLayer = Math.max(0, qiLayer);
                foundationLayer = Math.max(0, foundationLayer);
                Map<String, Integer> l = new LinkedHashMap<>();
                if (layers != null) {
                    for (Map.Entry<String, Integer> e : layers.entrySet()) {
                        if (e.getKey() != null && e.getValue() != null && e.getValue() > 0) {
                            l.put(e.getKey(), e.getValue());
                        }
                    }
                }
                layers = Collections.unmodifiableMap(l);
                perfected = Collections.unmodifiableSet(new LinkedHashSet<>(
                        perfected == null ? Set.<String>of() : perfected));
                pinRealm = pinKind == 0 || pinRealm == null ? "" : pinRealm;
                // Without a pin (kind 0), realm, step and perfection reset to empty, 0 and false.
                // Example: kind 1 with step -3 becomes step 0, and kind 0 with step 7 also becomes
                // 0.
                pinStep = pinKind == 0 ? 0 : Math.max(0, pinStep);
                pinPerfect = pinKind != 0 && pinPerfect;
            }
        }

        /**
         * No marks at all.
         */
        public static Marks fresh() {
            // A null Marks becomes this in carried, paid, perfected and write.
            return new Marks(0, 0, 0, 0, Map.of(), Set.of(), (byte) 0, "", 0, false);
        }

        /** The marks handed over unchanged to another body. */
        public static Marks carried(Marks m) {
            // Rebuilding from the accessors re-runs normalisation, but the values themselves come
            // through unchanged.
            if (m == null) return fresh();
            return new Marks(m.mortalLayer(), m.mortalPaid(), m.qiLayer(), m.foundationLayer(),
                    m.layers(), m.perfected(), m.pinKind(), m.pinRealm(),
                    m.pinStep(), m.pinPerfect());
        }

        /** A new life starts without marks. */
        public static Marks newLife(Marks m) {
            // The old marks are ignored, so begin writes zero counters, empty collections and no
            // pin.
            return fresh();
        }

        /**
         * Whether a dispersal starts over.
         */
        public static boolean dispersalStartsOver(boolean blocked) {
            // A dispersal starts over exactly when it is blocked, and the flag is returned as it
            // is.
            return blocked;
        }

        /**
         * @return the layers cleared beyond the paid line
         */
        public static int unpaid(int paidThrough, int peak) {
            // A negative paid line counts as 0. Example: paidThrough 3 and peak 7 give 4, while
            // paidThrough 9 and peak 7 give 0, never a negative number.
            return Math.max(0, peak - Math.max(0, paidThrough));
        }

        /**
         * Marking: the paid line only ever moves upward.
         *
         * @return the marks with the paid line raised to {@code layer}
         */
        public static Marks paid(Marks m, int layer) {
            // Only mortalPaid changes, and a lower layer leaves it as it was. Example: paid 5 with
            // layer 3 stays 5, and layer 8 gives 8.
            Marks a = m == null ? fresh() : m;
            return new Marks(
                    a.mortalLayer(), Math.max(a.mortalPaid(), layer), a.qiLayer(),
                    a.foundationLayer(), a.layers(), a.perfected(), a.pinKind(),
                    a.pinRealm(), a.pinStep(), a.pinPerfect());
        }

        /**
         * @return whether this body has not yet paid its perfection in {@code realmId}
         */
        public static boolean perfectionPays(Marks m, String realmId) {
            // A null or empty id never pays. A null Marks counts as nothing paid yet, so any named
            // realm pays.
            return realmId != null && !realmId.isEmpty()
                    && (m == null || !m.perfected().contains(realmId));
        }

        /**
         * Marking: the realm's perfection added to the paid set.
         *
         * @return the marks with {@code realmId}'s perfection already paid
         */
        public static Marks perfected(Marks m, String realmId) {
            Marks a = m == null ? fresh() : m;
            // Copied because a.perfected() is unmodifiable. Adding an id already present leaves
            // the set as it was.
            Set<String> s = new LinkedHashSet<>(a.perfected());
            if (realmId != null && !realmId.isEmpty()) {
                s.add(realmId);
            }
            return new Marks(
                    a.mortalLayer(), a.mortalPaid(), a.qiLayer(), a.foundationLayer(),
                    a.layers(), s, a.pinKind(), a.pinRealm(), a.pinStep(),
                    a.pinPerfect());
        }
    }

    /**
     * Reads every mark the data carries; a part that fails to read stays empty.
     */
    static Rules.Marks read(CultivationData data) {
        // Each interface is read in its own try, so a failing part keeps only that part at its
        // default while the rest still carry.
        Rules.Marks none = Rules.fresh();
        if (data == null) return none;
        int mortal = 0, mortalPaid = 0, qi = 0, fnd = 0;
        Map<String, Integer> layers = new LinkedHashMap<>();
        Set<String> perfected = new LinkedHashSet<>();
        byte pinned = 0;
        String pinnedRealm = "";
        int pinnedStep = 0;
        boolean pinnedPerfect = false;
        try {
            if (data instanceof IMortalLayerInfo m) {
                int[] mt = m.realmexp$mortalMarks();
                // Index 0 is the kept layer and index 1 the rewarded layer, as IMortalLayerInfo
                // describes.
                mortal = mt[0];
                mortalPaid = mt[1];
            }
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IQiRefiningLayerInfo q) qi = q.realmexp$qiRefiningMark();
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IFoundationLayerInfo f) fnd = f.realmexp$foundationMark();
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IGenericLayerInfo g) {
                for (Map.Entry<Realm, Integer> e : g.realmexp$genericMarks().entrySet()) {
                    // Realm keys become their enum names and null keys are skipped. Null or
                    // non-positive values are dropped later by the Marks constructor.
                    if (e.getKey() != null) layers.put(e.getKey().name(), e.getValue());
                }
            }
        } catch (Throwable ignored) {
            layers.clear(); // never carry a partially read map
        }
        try {
            if (data instanceof IPeakPin p) {
                perfected.addAll(p.realmexp$perfectedRealms());
                pinned = p.realmexp$pinKind();
                pinnedRealm = p.realmexp$pinRealm();
                pinnedStep = p.realmexp$pinStep();
                pinnedPerfect = p.realmexp$pinPerfect();
            }
        } catch (Throwable ignored) {
            // Resetting the kind to 0 is enough for the pin, because the Marks constructor then
            // blanks any realm, step or perfection already read.
            perfected.clear();
            pinned = 0;
        }
        // The constructor clamps and filters what was read, so out-of-range stored values are not
        // carried.
        return new Rules.Marks(mortal, mortalPaid, qi, fnd, layers, perfected,
                pinned, pinnedRealm, pinnedStep, pinnedPerfect);
    }

    /**
     * The mirror of read: each interface is written in its own try, so a failing setter skips only
     * its own part. A null Marks writes fresh marks.
     */
    static void write(CultivationData data, Rules.Marks m) {
        if (data == null) return;
        Rules.Marks a = m == null ? Rules.fresh() : m;
        try {
            if (data instanceof IMortalLayerInfo mortal) {
                mortal.realmexp$setMortalMarks(a.mortalLayer(), a.mortalPaid());
            }
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IQiRefiningLayerInfo q) q.realmexp$setQiRefiningMark(a.qiLayer());
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IFoundationLayerInfo f) f.realmexp$setFoundationMark(a.foundationLayer());
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IGenericLayerInfo g) {
                // Names that match no Realm constant are dropped by realmNamed, so the map written
                // back can be smaller than the one carried.
                Map<Realm, Integer> out = new EnumMap<>(Realm.class);
                for (Map.Entry<String, Integer> e : a.layers().entrySet()) {
                    Realm r = realmNamed(e.getKey());
                    if (r != null) out.put(r, e.getValue());
                }
                // The full map is handed over at once, and it is an empty map when nothing was
                // carried.
                g.realmexp$setGenericMarks(out);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (data instanceof IPeakPin p) {
                // The ledger is written before the pin, and both share one try, so a failing
                // ledger setter skips the pin as well.
                p.realmexp$setPerfectedRealms(a.perfected());
                p.realmexp$pin(a.pinKind(), a.pinRealm(), a.pinStep(), a.pinPerfect());
            }
        } catch (Throwable ignored) {
        }
    }

    /** A key that names no realm is dropped. */
    private static Realm realmNamed(String name) {
        try {
            // Realm.valueOf throws IllegalArgumentException for an unknown name, which is caught
            // here. Any other exception reaches the catch in write.
            return name == null ? null : Realm.valueOf(name);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }

    /**
     * The departing body hands over its marks to the arriving one.
     */
    public static void carry(CultivationData from, CultivationData to) {
        // Carrying a body onto itself is skipped. Failures while reading or writing stay inside
        // read and write.
        if (from == null || to == null || from == to) return;
        // The marks are read from the departing body, rebuilt unchanged, then written whole over
        // the arriving body's marks.
        write(to, Rules.carried(read(from)));
    }

    /**
     * A new life: the marks reset, the heaven ladder clears and any pending payout text is taken.
     */
    public static void begin(CultivationData data) {
        if (data == null) return;
        // Rules.newLife ignores what was read, so this writes zero counters, empty collections and
        // no pin.
        write(data, Rules.newLife(read(data)));
        try {
            if (data instanceof IHeavenState h) {
                // An empty realm with layer 0 and progress 0 leaves no ladder in progress. Heaven
                // fills are not touched here.
                h.realmexp$setHeaven("", 0, 0L);
                h.realmexp$setHeavenWaitUntil(0L);
                h.realmexp$clearOldHeaven();
            }
        } catch (Throwable ignored) {
        }
        // This runs outside the heaven try, so it still happens when the heaven reset fails.
        LayerPayout.take(data); // the entry's reward text never survives a new life
    }
}
