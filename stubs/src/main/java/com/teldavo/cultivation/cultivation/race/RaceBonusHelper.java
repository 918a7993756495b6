/* Stand-in for the base mod teldavo_cultivation's RaceBonusHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.race;

public final class RaceBonusHelper {
    private RaceBonusHelper() {
    }

    public static int lifespanMultiplier(Race race) {
        return race == null ? 1 : race.lifespanMultiplier();
    }

    /** Health granted by constitution points in the given form. */
    public static double constitutionHpBonus(RaceForm form, int points) {
        return Math.max(0, points) * (form == null ? RaceForm.HUMAN : form).healthPerConstitution();
    }
}
