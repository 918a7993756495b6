/* Stand-in for the base mod teldavo_cultivation's Spell (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.spell;

import com.teldavo.cultivation.cultivation.realm.Realm;

/** Active and passive spells with the realm each needs. */
public enum Spell {
    QI_BLAST(Realm.QI_REFINING, 10, false),
    SHADOW_STEP(Realm.FOUNDATION_BUILDING, 30, false),
    SWORD_FLIGHT(Realm.FOUNDATION_BUILDING, 0, true),
    THUNDER_BLINK(Realm.GOLDEN_CORE, 50, false),
    QI_SHIELD(Realm.GOLDEN_CORE, 0, true);

    private final Realm requires;
    private final int qiCost;
    private final boolean passive;

    Spell(Realm requires, int qiCost, boolean passive) {
        this.requires = requires;
        this.qiCost = qiCost;
        this.passive = passive;
    }

    public Realm requires() {
        return requires;
    }

    public int qiCost() {
        return qiCost;
    }

    public boolean passive() {
        return passive;
    }
}
