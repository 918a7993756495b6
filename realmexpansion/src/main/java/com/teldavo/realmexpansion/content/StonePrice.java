package com.teldavo.realmexpansion.content;

/**
 * Spirit-stone prices for raising a water grade, paying them from one kind of
 * stone, and making change.
 */
public final class StonePrice {

    private StonePrice() {}

    /**
     * The price of one rung: the stones the pond requires times the worth of
     * one stone, clamped to {@code Long.MAX_VALUE}. Zero when either number is
     * not positive.
     */
    public static long rungPrice(int perRung, int sources, long minUnitWorth) {
        long needed = PondCharges.Rules.required(perRung, sources);
        if (needed <= 0 || minUnitWorth <= 0) return 0;
        return needed > Long.MAX_VALUE / minUnitWorth ? Long.MAX_VALUE : needed * minUnitWorth;
    }

    /** The price of raising {@code sources} to the grade {@code target}. */
    public static long rungPrice(WaterGrade target, int sources) {
        return rungPrice(target.stonesToReach(), sources, target.stoneToReach().worth());
    }

    /** What a payment took and what came back. */
    public record Payment(int items, long paid, long change) {
        public static final Payment NONE = new Payment(0, 0, 0);
        public boolean took() { return items > 0; }
    }

    /**
     * Pays {@code needed} from {@code count} units worth {@code unitWorth}
     * each, taking only as many whole units as cover it; any overshoot comes
     * back as change. {@link Payment#NONE} when any number is not positive.
     */
    public static Payment pay(int count, long unitWorth, long needed) {
        if (count <= 0 || unitWorth <= 0 || needed <= 0) return Payment.NONE;
        // Units needed, rounded up.
        long units = needed / unitWorth + (needed % unitWorth == 0 ? 0 : 1);
        int take = (int) Math.min(count, units);
        long gross = take > Long.MAX_VALUE / unitWorth ? Long.MAX_VALUE : take * unitWorth;
        long paid = Math.min(gross, needed);
        return new Payment(take, paid, gross - paid);
    }

    /**
     * Change for {@code worth}, one count per stone kind, taken greedily from
     * the most valuable kind down. A remainder below the least valuable stone
     * is dropped.
     */
    public static int[] change(long worth) {
        WaterGrade.Stone[] stones = WaterGrade.Stone.values();
        int[] out = new int[stones.length];
        long left = Math.max(0, worth);
        for (int i = stones.length - 1; i >= 0; i--) {
            long buckets = left / stones[i].worth();
            out[i] = (int) Math.min(Integer.MAX_VALUE, buckets);
            left -= buckets * stones[i].worth();
        }
        return out;
    }

    /** {@code left} in stones of {@code unitWorth}, rounded up. Zero when
     *  either number is not positive. */
    public static long stonesLeft(long left, long unitWorth) {
        if (left <= 0 || unitWorth <= 0) return 0;
        return left / unitWorth + (left % unitWorth == 0 ? 0 : 1);
    }

    /**
     * {@code worth} in stones of {@code unitWorth}, to one decimal (truncated,
     * the decimal left off when it is zero); "0" when {@code unitWorth} is not
     * positive.
     */
    public static String inStones(long worth, long unitWorth) {
        if (unitWorth <= 0) return "0";
        long whole = Math.max(0, worth) / unitWorth;
        long tenth = Math.max(0, worth) % unitWorth * 10 / unitWorth;
        return tenth == 0 ? Long.toString(whole) : whole + "." + tenth;
    }

    /**
     * How many rung stones {@code paid} amounts to: at least one once anything
     * was paid, at most {@code Integer.MAX_VALUE}. Zero when either number is
     * not positive.
     */
    public static int rungStones(long paid, long rungStoneWorth) {
        if (paid <= 0 || rungStoneWorth <= 0) return 0;
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, paid / rungStoneWorth));
    }
}
