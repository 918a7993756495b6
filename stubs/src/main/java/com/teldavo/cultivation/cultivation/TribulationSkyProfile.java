/* Stand-in for the base mod teldavo_cultivation's TribulationSkyProfile (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.realm.Realm;

/** Colour palette (0 gold, 1 violet, 2 blood) and scale of a tribulation sky and its bolts. */
public record TribulationSkyProfile(int palette, float scale) {
    public static final int GOLD = 0, VIOLET = 1, BLOOD = 2;

    /** A metamorphosis storm is blood-red, a loose immortal's violet, any other gold; higher realms and a peak grow it. */
    public static TribulationSkyProfile of(Realm realm, boolean metamorphosis, boolean looseImmortal, boolean peak) {
        int rank = realm == null ? 0 : realm.majorRank();
        int palette = metamorphosis ? BLOOD : looseImmortal ? VIOLET : GOLD;
        return new TribulationSkyProfile(palette, 1.0F + Math.max(0, rank - 2) * 0.1F + (peak ? 0.25F : 0F));
    }
}
