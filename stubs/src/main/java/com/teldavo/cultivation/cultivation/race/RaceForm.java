/* Stand-in for the base mod teldavo_cultivation's RaceForm (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.race;

/** The shape a body is in: human form or its true (beast) form. */
public enum RaceForm {
    HUMAN(2.0), BEAST(3.0);

    private final double healthPerConstitution;

    RaceForm(double healthPerConstitution) {
        this.healthPerConstitution = healthPerConstitution;
    }

    double healthPerConstitution() {
        return healthPerConstitution;
    }
}
