/* Stand-in for the base mod teldavo_cultivation's BeastCultivationData (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.nbt.CompoundTag;

/** A beast's realm and the qi it has gathered toward the next one. */
public class BeastCultivationData {
    private Realm realm = Realm.MORTAL;
    private long qiAccumulated;
    private BeastLineage lineage = BeastLineage.COMMON;

    public Realm getRealm() {
        return realm;
    }

    public void setRealm(Realm realm) {
        this.realm = realm == null ? Realm.MORTAL : realm;
    }

    public long getQiAccumulated() {
        return qiAccumulated;
    }

    public BeastLineage getLineage() {
        return lineage;
    }

    public void setLineage(BeastLineage lineage) {
        this.lineage = lineage == null ? BeastLineage.COMMON : lineage;
    }

    /** Adds qi; the qi is kept whole, and the beast stands in each realm whose cost it has reached. */
    public void addQi(long amount) {
        if (amount <= 0) return;
        qiAccumulated = Math.max(0L, qiAccumulated + amount);
        while (true) {
            Realm next = BeastProgressionRules.nextBeastRealm(realm);
            if (next == realm || qiAccumulated < BeastProgressionRules.advanceCost(next)) break;
            realm = next;
        }
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Realm", realm.name());
        tag.m_128356_("Qi", qiAccumulated);
        tag.m_128359_("Lineage", lineage.name());
        return tag;
    }

    public void load(CompoundTag tag) {
        try {
            realm = Realm.valueOf(tag.m_128461_("Realm"));
        } catch (IllegalArgumentException unknown) {
            realm = Realm.MORTAL;
        }
        qiAccumulated = tag.m_128454_("Qi");
        try {
            lineage = BeastLineage.valueOf(tag.m_128461_("Lineage"));
        } catch (IllegalArgumentException unknown) {
            lineage = BeastLineage.COMMON;
        }
    }
}
