/* Stand-in for the base mod teldavo_cultivation's QingqiuSettlementNpc (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

/** Cultivators born in a Qingqiu settlement carry its id ("teldavo_cultivation.qingqiu_settlement"). */
public final class QingqiuSettlementNpc {
    public static final String KEY = "teldavo_cultivation.qingqiu_settlement";

    private QingqiuSettlementNpc() {
    }

    public static boolean sameSettlement(WanderingCultivatorEntity a, WanderingCultivatorEntity b) {
        if (a == null || b == null) return false;
        String settlement = a.getPersistentData().m_128461_(KEY);
        return !settlement.isEmpty() && settlement.equals(b.getPersistentData().m_128461_(KEY));
    }
}
