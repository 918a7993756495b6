/* Stand-in for the base mod teldavo_cultivation's spirit root (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

/** Spirit roots; the bonus record says how much extra zhenyuan each minor level pays. */
public enum SpiritRoot {
    NONE(0), MIXED(0), DUAL(1), SINGLE(2), HEAVENLY(3);

    private final Bonus bonus;

    SpiritRoot(int extraZhenyuanPerSubLevel) {
        this.bonus = new Bonus(extraZhenyuanPerSubLevel);
    }

    public Bonus bonus() {
        return bonus;
    }

    public record Bonus(int extraZhenyuanPerSubLevel) {
    }
}
