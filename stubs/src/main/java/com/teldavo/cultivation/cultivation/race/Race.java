/* Stand-in for the base mod teldavo_cultivation's Race (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.race;

public enum Race {
    HUMAN(true, false, false, 1),
    HALF_DEMON(true, true, true, 2),
    DEMON(false, true, true, 3),
    WU(false, false, true, 2);

    private final boolean spiritRoot;
    private final boolean beastBloodline;
    private final boolean bloodline;
    private final int lifespanMultiplier;

    Race(boolean spiritRoot, boolean beastBloodline, boolean bloodline, int lifespanMultiplier) {
        this.spiritRoot = spiritRoot;
        this.beastBloodline = beastBloodline;
        this.bloodline = bloodline;
        this.lifespanMultiplier = lifespanMultiplier;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public boolean hasSpiritRoot() {
        return spiritRoot;
    }

    public boolean hasBeastBloodline() {
        return beastBloodline;
    }

    public boolean hasBloodline() {
        return bloodline;
    }

    int lifespanMultiplier() {
        return lifespanMultiplier;
    }
}
