/*
 * Plans a realm raise as a walk along one flat ladder of rungs, with one rung per layer across all
 * realms, and prices each rung climbed. rung and place convert between a (realm, layer) pair and a
 * rung index, using the per-realm layer counts passed in on every call. walk visits each rung from
 * the start up to, but not including, the target. It asks layerPay what leaving that layer pays
 * and records the answer as a Step. total then folds the steps' Pay values into one sum. All state
 * lives in the arguments and in the immutable Pay and Step values.
 */
package com.teldavo.realmexpansion.command;

import com.teldavo.realmexpansion.config.MortalRewards;
import com.teldavo.realmexpansion.config.PresetRewards;

import java.util.ArrayList;
import java.util.List;

/**
 * The walk a realm raise imposes, computed without the server: the layers
 * passed on the way and what each of them pays.
 */
public final class RaiseWalk {

    private RaiseWalk() {}

    public static final class Rules {

        private Rules() {}

        /** Number of attributes a point grant covers. */
        public static final int ATTRIBUTES = MortalRewards.ATTRIBUTES.length;

        /** Ladder index of Qi Refining. */
        public static final int QI_REFINING = 1;
        /** Realm-exit rewards: 5 Zhenyuan, 5 points per attribute. */
        public static final int BASE_REALM_ZHENYUAN = 5;
        public static final int BASE_REALM_ATTRIBUTES = 5;
        
        /** Stage-boundary rewards: 1 Zhenyuan, 1 point per attribute. */
        public static final int BASE_STAGE_ZHENYUAN = 1;
        public static final int BASE_STAGE_ATTRIBUTES = 1;

        /** What a span of layers pays out. */
        public static final class Pay {
            /**
             * Zero pay: the identity for plus and the starting sum in total.
             */
            public static final Pay NOTHING = new Pay(0, 0, 0.0);

            public final long zhenyuan;
            public final long points;
            public final double years;

            public Pay(long zhenyuan, long points, double years) {
                this.zhenyuan = zhenyuan;
                this.points = points;
                this.years = years;
            }

            /**
             * Returns a new Pay, leaving both operands unchanged. A null other returns this as is,
             * so a missing pay adds nothing.
             */
            public Pay plus(Pay other) {
                return other == null ? this
                    : new Pay(
                        zhenyuan + other.zhenyuan, points + other.points,
                        years + other.years);
            }

            /** Approximate by design: the decimals are lifespan years. */
            public boolean same(Pay other) {
                // Zhenyuan and points must match exactly. Only years may differ, by less than one
                // millionth, which absorbs rounding from summing doubles in a different order.
                return other != null
                    && zhenyuan == other.zhenyuan
                    && points == other.points
                    && Math.abs(years - other.years) < 1.0e-6;
            }

            @Override
            public String toString() {
                return "+" + zhenyuan + " Zhenyuan, +" + points
                    + " attribute points, +" + years + " years";
            }
        }

        /** One rung claimed: the layer it starts from and what claiming it pays. */
        public static final class Step {
            public final int realm;
            public final int layer;
            public final Pay pay;

            public Step(int realm, int layer, Pay pay) {
                this.realm = realm;
                this.layer = layer;
                this.pay = pay;
            }
        }

        /**
         * Position on the ladder: (0,1) is 0. Returns -1 for a realm or layer
         * outside the ladder. Computed per call, since the layer counts can change.
         */
        public static int rung(int realm, int layer, int[] layers) {
            // Rejects a null array, a realm outside it and a layer outside 1..that realm's count.
            // A realm with zero or negative layers therefore has no valid rung.
            if (layers == null || realm < 0 || realm >= layers.length
                || layer < 1 || layer > layers[realm]) return -1;
            int at = 0;
            // Adds the layers of every earlier realm, treating negative counts as empty. For
            // layers {3, 9, ...}, (1, 2) gives 3 + 2 - 1 = 4.
            for (int i = 0; i < realm; i++) at += Math.max(0, layers[i]);
            return at + layer - 1;
        }

        public static int top(int[] layers) {
            // Requires a non-empty array. Returns -1 when the last realm has no layers.
            int last = layers.length - 1;
            return rung(last, layers[last], layers);
        }

        /** Where a rung puts you. */
        public static int[] place(int rung, int[] layers) {
            // Inverse of rung: it subtracts each realm's count until the remainder fits. With {3,
            // 9, ...}, rung 4 leaves 1 in realm 1, giving {1, 2}. Null means the rung is negative
            // or lies past the last layer.
            if (rung < 0 || layers == null) return null;
            int left = rung;
            for (int realm = 0; realm < layers.length; realm++) {
                int n = Math.max(0, layers[realm]);
                if (left < n) return new int[] { realm, left + 1 };
                left -= n;
            }
            return null;
        }

        public static int steps(int fromRealm, int fromLayer,
                                int toRealm, int toLayer, int[] layers) {
            int from = rung(fromRealm, fromLayer, layers);
            int to = rung(toRealm, toLayer, layers);
            // Integer.MIN_VALUE marks an invalid end, so it stays distinct from a genuine negative
            // distance when the target lies below the start.
            return (from < 0 || to < 0) ? Integer.MIN_VALUE : to - from;
        }

        /**
         * Whether a layer lies inside the Peak stage but below the realm's last
         * layer. A Peak of fewer than two layers has no such step.
         */
        public static boolean peakStepBelowLast(int layer, int layers, int[] perStage) {
            if (perStage == null || perStage.length == 0) return false;
            // The Peak is the last entry of perStage. With 10 layers and a Peak of 3, layers 8 and
            // 9 qualify, while layer 10, the realm's exit, does not.
            int peak = perStage[perStage.length - 1];
            if (peak < 2) return false;
            return layer > layers - peak && layer < layers;
        }

        /** Counts the layers of a realm that pay the full table rate. */
        public static int oursToPay(int realm, int[] layers, int[][] perStage) {
            // Mortal (realm 0) and out-of-range realms count nothing. perStage must hold an entry
            // for the realm asked about.
            if (realm <= 0 || layers == null || realm >= layers.length) return 0;
            int n = layers[realm];
            int count = 0;
            // Stops before the last layer, which pays the realm bonus. It also skips exactly the
            // layers that layerPay gives the small stage bonus, so the count matches layerPay's
            // table-rate branch.
            for (int layer = 1; layer < n; layer++) {
                if (endsStage(layer, perStage[realm])) continue;
                if (realm == 1 && peakStepBelowLast(layer, n, perStage[realm])) {
                    continue;
                }
                count++;
            }
            return count;
        }

        /** Whether a layer is the last of one of the realm's sub-stages. */
        public static boolean endsStage(int layer, int[] perStage) {
            if (perStage == null) return false;
            // Accumulates the stage sizes in order, skipping empty or negative ones. For {3, 3, 3}
            // the boundaries are 3, 6 and 9.
            int boundary = 0;
            for (int count : perStage) {
                if (count <= 0) continue;
                boundary += count;
                if (layer == boundary) return true;
            }
            return false;
        }

        /** What a single layer-up from this layer pays. */
        public static Pay layerPay(int realm, int layer, int[] layers,
                                   int[][] perStage, PresetRewards.Table rewards,
                                   boolean mortalRewards, int extraPerMinor) {
            // Callers must pass a realm inside layers, a matching perStage entry and a non-null
            // rewards table; none of these is checked here.
            int n = layers[realm];
            long zhenyuan = 0;
            long points = 0;
            double years = 0;

            if (realm == 0) {
                // Mortal layer rewards apply only when enabled.
                if (mortalRewards) {
                    int all = MortalRewards.allAttributeBonus(layer, perStage[0], n,
                        rewards.mortalSubStage, rewards.mortalLeaving);
                    // Per-attribute amounts are multiplied by ATTRIBUTES in long arithmetic, so
                    // points is a total across all attributes.
                    points += rewards.mortalPoints + (long) ATTRIBUTES * all;
                    zhenyuan += rewards.zhenyuan[0];
                }
                // Realm ladder jump bonus: last mortal → Qi Refining
                if (layer >= n) {
                    // The last mortal layer pays both the mortal rewards above (when enabled) and
                    // this realm-jump bonus.
                    zhenyuan += BASE_REALM_ZHENYUAN;
                    points += (long) ATTRIBUTES * BASE_REALM_ATTRIBUTES;
                }
                return new Pay(zhenyuan, points, years);
            }

            // This is tested before the stage checks, so a realm's last layer always takes the
            // exit branch even when it also ends a sub-stage.
            if (layer >= n) {
                // Leaving a realm pays the realm bonus, except from the last realm.
                if (realm < layers.length - 1) {
                    zhenyuan += BASE_REALM_ZHENYUAN;
                    points += (long) ATTRIBUTES * BASE_REALM_ATTRIBUTES;
                }
                // From the last realm's last layer the Pay is zero. walk never prices that layer,
                // because it stops one rung short of the target.
                return new Pay(zhenyuan, points, years);
            }

            // Only ordinary layers yield lifespan years. A boundary pays 1 + max(0, extraPerMinor)
            // Zhenyuan, for example 3 when extraPerMinor is 2, plus one point per attribute.
            if (endsStage(layer, perStage[realm])
                || (realm == 1 && peakStepBelowLast(layer, n, perStage[realm]))) {
                // Stage boundary or Qi Refining Peak step: the small stage bonus
                zhenyuan += 1 + Math.max(0, extraPerMinor);
                points += (long) ATTRIBUTES * BASE_STAGE_ATTRIBUTES;
            } else {
                // Ordinary layers pay the realm's table rates
                zhenyuan += rewards.zhenyuan[realm];
                points += (long) ATTRIBUTES * rewards.attributeGain[realm];
                years += rewards.years[realm];
            }
            return new Pay(zhenyuan, points, years);
        }

        public static List<Step> walk(int fromRealm, int fromLayer,
                                      int toRealm, int toLayer, int[] layers,
                                      int[][] perStage, PresetRewards.Table rewards,
                                      boolean mortalRewards, int extraPerMinor) {
            int from = rung(fromRealm, fromLayer, layers);
            int to = rung(toRealm, toLayer, layers);
            // Returns null for an invalid end or a target below the start. Equal ends give an
            // empty list.
            if (from < 0 || to < 0 || to < from) return null;

            List<Step> out = new ArrayList<>();
            for (int r = from; r < to; r++) {
                // Every rung from from to to - 1 lies on the ladder, so place returns a position
                // here. The step is priced by leaving that layer.
                int[] at = place(r, layers);
                out.add(new Step(at[0], at[1],
                    layerPay(at[0], at[1], layers, perStage, rewards, mortalRewards, extraPerMinor)));
            }
            return out;
        }

        public static Pay total(List<Step> steps) {
            Pay sum = Pay.NOTHING;
            // A null list totals to NOTHING. Each plus builds a new Pay, so no Step's pay is
            // altered.
            if (steps == null) return sum;
            for (Step step : steps) sum = sum.plus(step.pay);
            return sum;
        }
    }
}
