/*
 * Cuts a total into weighted one-based slices, each at least 1, whose edges come from rounding the
 * running share of the weights, so that neighbouring slices meet exactly. An out-of-range index or
 * a single weight gets the whole total.
 */
package com.teldavo.realmexpansion.config;

public final class Split {

    private Split() {}

    public static long part(long total, long[] weights, int oneBased) {
        int n = weights == null ? 0 : weights.length;
        if (n < 1 || oneBased < 1 || oneBased > n) {
            return Math.max(1L, total);
        }
        if (n == 1) {
            return Math.max(1L, total);
        }
        long sum = 0L;
        for (long w : weights) {
            sum += Math.max(1L, w);
        }
        if (sum <= 0L || RealmExpansionConfig.splitEvenly()) {
            long each = total / n;
            long share = oneBased == n ? total - each * (n - 1) : each;
            return Math.max(1L, share);
        }
        // Example: 100 over weights of 1, 1 and 1 gives boundaries 0, 33, 67 and 100, so the
        // slices are 33, 34 and 33; the even split gives 33, 33 and 34. Weights count as at least
        // 1, so sum falls to zero or below only on overflow.
        long start = boundary(total, weights, oneBased - 1, sum);
        long end = boundary(total, weights, oneBased, sum);
        return Math.max(1L, end - start);
    }

    private static long boundary(long total, long[] weights, int count, long sum) {
        if (count <= 0) {
            return 0L;
        }
        if (count >= weights.length) {
            return total;
        }
        long running = 0L;
        for (int i = 0; i < count; i++) {
            running += Math.max(1L, weights[i]);
        }
        return Math.round(total * ((double) running / sum));
    }
}
