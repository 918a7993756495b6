/*
 * Lays the realms and their layers out as one numbered ladder and prices a climb along it. rung
 * and place convert between a (realm, layer) pair and a ladder index. walk goes rung by rung from
 * the source to just below the target, asking layerPay what each layer hands out, and total folds
 * the resulting Steps into one Pay. Every method is static and uses only the arrays and reward
 * table passed in, plus the bonus constants in Rules.
 */
package com.teldavo.realmexpansion.command;

import com.teldavo.realmexpansion.config.MortalRewards;
import com.teldavo.realmexpansion.config.PresetRewards;

import java.util.ArrayList;
import java.util.List;

public final class RaiseWalk {

    private RaiseWalk() {}

    public static final class Rules {

        private Rules() {
        }

        /**
         * Per-attribute amounts are multiplied by this count to give total points, so with A
         * attributes a realm crossing pays 5 * A points.
         */
        public static final int ATTRIBUTES = MortalRewards.ATTRIBUTES.length;

        // Paid for crossing into the next realm: Zhenyuan, and attribute points for every attribute.
        public static final int BASE_REALM_ZHENYUAN = 5;
        public static final int BASE_REALM_ATTRIBUTES = 5;

        // Paid for finishing a stage within a realm.
        public static final int BASE_STAGE_ZHENYUAN = 1;
        public static final int BASE_STAGE_ATTRIBUTES = 1;

        // What one step of the walk hands out, or the sum over a walk.
        public static final class Pay {
            /**
             * Zero in every field: the starting value for total and the neutral value for plus.
             */
            public static final Pay NOTHING = new Pay(0L, 0L, 0.0D);

            public final long zhenyuan;
            public final long points;
            public final double years;

            public Pay(long zhenyuan, long points, double years) {
                this.zhenyuan = zhenyuan;
                this.points = points;
                this.years = years;
            }

            /**
             * Sums each field into a new Pay and leaves both operands unchanged; a null operand
             * counts as zero and returns this same object.
             */
            public Pay plus(Pay other) {
                if (other == null) {
                    return this;
                }
                return new Pay(this.zhenyuan + other.zhenyuan,
                        this.points + other.points,
                        this.years + other.years);
            }

            /**
             * The whole-number fields must match exactly, while years, a double built by repeated
             * addition, need only agree within one millionth.
             */
            public boolean same(Pay other) {
                return other != null && this.zhenyuan == other.zhenyuan
                        && this.points == other.points
                        && Math.abs(this.years - other.years) < 1.0E-6D;
            }

            @Override
            public String toString() {
                return "+" + this.zhenyuan + " Zhenyuan, +" + this.points
                        + " attribute points, +" + this.years + " years";
            }
        }

        // One step: the rung it lands on, and what crossing into it pays.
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

        // A (realm, layer) position as its index on the whole ladder, or -1 when it is not on it.
        public static int rung(int realm, int layer, int[] layers) {
            // Layers are numbered from one, so layer 0, or a layer past its realm's count, is off
            // the ladder.
            if (layers == null || realm < 0 || realm >= layers.length
                    || layer < 1 || layer > layers[realm]) {
                return -1;
            }
            // Rungs count from zero: all layers of the earlier realms, then the layer's offset in
            // its own realm. With layers {9, 10, 10}, realm 1 layer 3 gives 9 + 2 = 11.
            int at = 0;
            for (int r = 0; r < realm; r++) {
                at += Math.max(0, layers[r]);
            }
            return at + (layer - 1);
        }

        /**
         * The index of the last realm's last layer, 28 for {9, 10, 10}; it is -1 when that realm
         * has no layers.
         */
        public static int top(int[] layers) {
            int last = layers.length - 1;
            return rung(last, layers[last], layers);
        }

        /**
         * Inverse of rung: subtracts each realm's count until the rest fits in one realm. For {9,
         * 10, 10}, rung 11 leaves 2 after realm 0, giving realm 1, layer 3; an index past the end
         * gives null.
         */
        public static int[] place(int rung, int[] layers) {
            if (rung < 0 || layers == null) {
                return null;
            }
            int left = rung;
            for (int realm = 0; realm < layers.length; realm++) {
                int n = Math.max(0, layers[realm]);
                if (left < n) {
                    return new int[] {realm, left + 1};
                }
                left -= n;
            }
            return null;
        }

        /**
         * Integer.MIN_VALUE marks an end off the ladder, because any real difference, negative
         * ones included, is a valid answer.
         */
        public static int steps(int fromRealm, int fromLayer, int toRealm, int toLayer, int[] layers) {
            int from = rung(fromRealm, fromLayer, layers);
            int to = rung(toRealm, toLayer, layers);
            if (from < 0 || to < 0) {
                return Integer.MIN_VALUE;
            }
            return to - from;
        }

        /**
         * Adds up the stage sizes and reports whether the layer sits on a running total. For {3,
         * 3, 4} the boundaries are 3, 6 and 10; non-positive sizes add no boundary.
         */
        public static boolean endsStage(int layer, int[] perStage) {
            if (perStage == null) {
                return false;
            }
            int boundary = 0;
            for (int count : perStage) {
                if (count <= 0) {
                    continue;
                }
                boundary += count;
                if (layer == boundary) {
                    return true;
                }
            }
            return false;
        }

        // What one layer of the walk hands out: the mortal rewards in the mortal realm, the realm
        // bonus at a realm's last layer (except the last realm's), the stage bonus where a stage ends,
        // and the realm's table row for any other layer.
        public static Pay layerPay(int realm, int layer, int[] layers, int[][] perStage,
                PresetRewards.Table rewards, boolean mortalRewards, int extraPerMinor) {
            int n = layers[realm];
            long zhenyuan = 0L;
            long points = 0L;
            double years = 0.0D;
            // On a mortal layer the mortal rewards come first when enabled, and at the realm's
            // last layer the realm bonus is stacked on top of them.
            if (realm == 0) {
                if (mortalRewards) {
                    int all = MortalRewards.allAttributeBonus(layer, perStage[0], n,
                            rewards.mortalSubStage, rewards.mortalLeaving);
                    points += rewards.mortalPoints + (long) ATTRIBUTES * all;
                    zhenyuan += rewards.zhenyuan[0];
                }
                if (layer >= n) {
                    zhenyuan += BASE_REALM_ZHENYUAN;
                    points += (long) ATTRIBUTES * BASE_REALM_ATTRIBUTES;
                }
            } else if (layer >= n) {
                // The last realm has no realm above it, so its top layer pays zero in every field.
                if (realm < layers.length - 1) {
                    zhenyuan += BASE_REALM_ZHENYUAN;
                    points += (long) ATTRIBUTES * BASE_REALM_ATTRIBUTES;
                }
            } else if (endsStage(layer, perStage[realm])) {
                zhenyuan += 1 + Math.max(0, extraPerMinor);
                points += (long) ATTRIBUTES * BASE_STAGE_ATTRIBUTES;
            } else {
                points += (long) ATTRIBUTES * rewards.attributeGain[realm];
                zhenyuan += rewards.zhenyuan[realm];
                years += rewards.years[realm];
            }
            return new Pay(zhenyuan, points, years);
        }

        // Every layer crossed getting there, in order. Null when either end is off the ladder or
        // the target lies below the source.
        public static List<Step> walk(int fromRealm, int fromLayer, int toRealm, int toLayer, int[] layers,
                int[][] perStage, PresetRewards.Table rewards, boolean mortalRewards, int extraPerMinor) {
            int from = rung(fromRealm, fromLayer, layers);
            int to = rung(toRealm, toLayer, layers);
            if (from < 0 || to < 0 || to < from) {
                return null;
            }
            List<Step> out = new ArrayList<>();
            // Each step prices the layer at rung r, from the source up to the one below the
            // target, so the source's layer is paid and the target's is not, and equal ends give
            // an empty list. Going from realm 0 layer 9 to realm 1 layer 1 with {9, 10, 10} takes
            // one step: realm 0 layer 9 and its realm bonus.
            for (int r = from; r < to; r++) {
                int[] at = place(r, layers);
                out.add(new Step(at[0], at[1],
                        layerPay(at[0], at[1], layers, perStage, rewards, mortalRewards, extraPerMinor)));
            }
            return out;
        }

        /**
         * A null or empty list yields NOTHING.
         */
        public static Pay total(List<Step> steps) {
            Pay sum = Pay.NOTHING;
            if (steps == null) {
                return sum;
            }
            for (Step step : steps) {
                sum = sum.plus(step.pay);
            }
            return sum;
        }
    }
}
