/* Stand-in for the base mod teldavo_cultivation's Realm (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.realm;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** The cultivation realms in climbing order; the ladder realms after TRIBULATION_TRANSCENDENCE have no sub-stages. */
public enum Realm {
    MORTAL(0, 80),
    QI_REFINING(1, 120),
    FOUNDATION_BUILDING(2, 200),
    GOLDEN_CORE(3, 500),
    NASCENT_SOUL(4, 1000),
    SOUL_FORMATION(5, 2000),
    VOID_REFINING(6, 4000),
    BODY_INTEGRATION(7, 8000),
    MAHAYANA(8, 16000),
    TRIBULATION_TRANSCENDENCE(9, 32000),
    LOOSE_IMMORTAL(10, 50000),
    TRUE_IMMORTAL(10, 100000),
    EARTH_IMMORTAL(11, 200000),
    CELESTIAL_IMMORTAL(12, 400000),
    PERFECTED_IMMORTAL(13, 800000),
    MYSTIC_IMMORTAL(14, 1600000),
    GOLDEN_IMMORTAL(15, 3200000),
    TAIYI_GOLDEN_IMMORTAL(16, 6400000),
    DALUO_GOLDEN_IMMORTAL(17, 12800000),
    QUASI_SAINT(18, 25600000),
    SAINT(19, 51200000),
    DAO_ANCESTOR(20, Integer.MAX_VALUE),
    HUNYUAN_GOLDEN_IMMORTAL(18, 25600000),
    HUNYUAN_DALUO_GOLDEN_IMMORTAL(19, 51200000),
    HUNYUAN_WUJI_DALUO_GOLDEN_IMMORTAL(20, 102400000),
    GREAT_DAO_SAINT(21, Integer.MAX_VALUE);

    private final int majorRank;
    private final int baseLifespan;

    Realm(int majorRank, int baseLifespan) {
        this.majorRank = majorRank;
        this.baseLifespan = baseLifespan;
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String translationKey() {
        return "realm.teldavo_cultivation." + id();
    }

    public MutableComponent displayName() {
        return Component.m_237115_(translationKey());
    }

    public int majorRank() {
        return majorRank;
    }

    public int baseLifespan() {
        return baseLifespan;
    }

    /** Realms up to tribulation transcendence climb early/middle/late/peak. */
    public boolean hasSubStages() {
        return majorRank <= TRIBULATION_TRANSCENDENCE.majorRank && this != LOOSE_IMMORTAL;
    }

    /** Immortal realms leave through their own trials, not the ordinary breakthrough roll. */
    public boolean allowsOrdinaryBreakthrough() {
        return hasSubStages();
    }

    /** The realm an ordinary breakthrough from this realm's peak reaches, or null at the top. */
    public Realm nextMajor() {
        if (this == TRIBULATION_TRANSCENDENCE) return TRUE_IMMORTAL;
        if (!hasSubStages()) return null;
        return values()[ordinal() + 1];
    }

    public static Realm byId(String id) {
        for (Realm realm : values()) if (realm.id().equals(id)) return realm;
        return null;
    }

    /** "3 waves x 5 bolts" as shown when a tribulation starts. */
    public static String formatTribulationCount(int waves, int bolts) {
        return waves + (waves == 1 ? " wave" : " waves") + " x " + bolts + (bolts == 1 ? " bolt" : " bolts");
    }
}
