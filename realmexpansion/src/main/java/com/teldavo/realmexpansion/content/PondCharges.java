package com.teldavo.realmexpansion.content;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level record of the worth still owed for spiritual water.
 * <p>
 * {@code ponds} holds the worth per pond, keyed by {@link Rules#key}
 * (pond core and tier). {@code plain} holds the worth per packed block
 * position for plain water.
 * <p>
 * A worth of zero or less removes the entry. Both maps are bounded at
 * {@link #CAP} entries and kept in access order, so the least recently used
 * entry is evicted first. Saves in the old stone-count format are converted
 * to worth on load.
 */
public final class PondCharges extends SavedData {
    static final String NAME = "teldavo_realm_expansion_pond_charges";

    /** Entries kept per map; the least recently touched is evicted first. */
    static final int CAP = 4096;

    /** The rules a pond's worth and its charges are made of. */
    public static final class Rules {
        private Rules() {}

        /** One rung's stones per source, with at least one source counted. */
        public static long required(int stonesPerTier, int sources) {
            if (stonesPerTier <= 0) return 0; // the rung has no stone
            return (long) stonesPerTier * Math.max(1, sources);
        }

        /** The memory of a pond: which body of water, at which tier. */
        public static String key(long core, int tier) {
            return core + ":" + tier;
        }

        /** The tier a {@link #key} remembers, or {@code -1} for a foreign one. */
        public static int tierOf(String key) {
            if (key == null) return -1;
            int at = key.lastIndexOf(':');
            if (at < 0) return -1;
            try {
                return Integer.parseInt(key.substring(at + 1));
            } catch (NumberFormatException notOurs) {
                return -1;
            }
        }

        /** Converts an old stone count of a {@code tier} pond into worth, priced at the next grade's stone. */
        public static long oldPondWorth(int tier, long stones) {
            WaterGrade[] tiers = WaterGrade.values();
            if (tier < 0 || tier >= tiers.length || stones <= 0) return 0;
            WaterGrade next = tiers[tier].next();
            if (next == null) return 0;
            return times(stones, next.stoneToReach().worth());
        }

        /** Converts an old stone count of plain water into worth, priced at the base grade's stone. */
        public static long oldPlainWorth(long stones) {
            if (stones <= 0) return 0;
            return times(stones, WaterGrade.base().stoneToReach().worth());
        }

        private static long times(long count, long worth) {
            return count > Long.MAX_VALUE / worth ? Long.MAX_VALUE : count * worth;
        }
    }
    /** Worth owed per pond, keyed by {@link Rules#key}, LRU-ordered. */
    private final Map<String, Long> ponds = new LinkedHashMap<>(32, 0.75f, true);
    /** Worth of plain water, keyed by packed block position, LRU-ordered. */
    private final Map<Long, Long> plain = new LinkedHashMap<>(32, 0.75f, true);

    public static PondCharges of(ServerLevel level) {
        return level.m_8895_().m_164861_(PondCharges::load, PondCharges::new, NAME);
    }

    public long pond(long core, int tier) {
        return ponds.getOrDefault(Rules.key(core, tier), 0L);
    }

    /** What {@code core}'s {@code tier} pond still owes; {@code <= 0} forgets it. */
    public void setPond(long core, int tier, long worth) {
        String key = Rules.key(core, tier);
        if (worth <= 0) ponds.remove(key);
        else ponds.put(key, worth);
        trim();
        m_77762_();
    }

    public long plain(long pos) {
        return plain.getOrDefault(pos, 0L);
    }

    public void setPlain(long pos, long worth) {
        if (worth <= 0) plain.remove(pos);
        else plain.put(pos, worth);
        trim();
        m_77762_();
    }

    /** Keeps both maps within {@link #CAP}, evicting the least recently used entries. */
    private void trim() {
        while (ponds.size() > CAP) ponds.remove(ponds.keySet().iterator().next());
        while (plain.size() > CAP) plain.remove(plain.keySet().iterator().next());
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag m = new ListTag();
        for (Map.Entry<String, Long> e : ponds.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("k", e.getKey());
            t.m_128356_("n", e.getValue());
            m.add(t);
        }
        tag.m_128365_("pondWorth", m);
        ListTag p = new ListTag();
        for (Map.Entry<Long, Long> e : plain.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("p", e.getKey());
            t.m_128356_("n", e.getValue());
            p.add(t);
        }
        tag.m_128365_("plainWorth", p);
        return tag;
    }

    static PondCharges load(CompoundTag tag) {
        PondCharges d = new PondCharges();
        if (!tag.m_128425_("pondWorth", 9) && !tag.m_128425_("plainWorth", 9)) {
            for (Tag t : tag.m_128437_("ponds", 10)) {
                CompoundTag ct = (CompoundTag) t;
                String key = ct.m_128461_("k");
                long worth = Rules.oldPondWorth(Rules.tierOf(key), ct.m_128454_("n"));
                if (worth > 0) d.ponds.put(key, worth);
            }
            for (Tag t : tag.m_128437_("plain", 10)) {
                CompoundTag ct = (CompoundTag) t;
                long worth = Rules.oldPlainWorth(ct.m_128451_("n"));
                if (worth > 0) d.plain.put(ct.m_128454_("p"), worth);
            }
            return d;
        }
        for (Tag t : tag.m_128437_("pondWorth", 10)) {
            CompoundTag ct = (CompoundTag) t;
            if (ct.m_128454_("n") > 0) d.ponds.put(ct.m_128461_("k"), ct.m_128454_("n"));
        }
        for (Tag t : tag.m_128437_("plainWorth", 10)) {
            CompoundTag ct = (CompoundTag) t;
            if (ct.m_128454_("n") > 0) d.plain.put(ct.m_128454_("p"), ct.m_128454_("n"));
        }
        return d;
    }
}
