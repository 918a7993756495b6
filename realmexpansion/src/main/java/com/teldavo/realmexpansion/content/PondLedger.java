/*
 * Keeps two bounded maps per level, both keyed by a long anchor: a positive piece count and the
 * game time of the last feeding. Callers get the level's shared instance through of and then use
 * the accessors. Every write trims its map to CAP and then calls m_77762_. m_7176_ and load carry
 * both maps through NBT lists.
 */
package com.teldavo.realmexpansion.content;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class PondLedger extends SavedData {
    static final String NAME = "teldavo_realm_expansion_pond_ledger";
    static final int CAP = 1000;

    // Access-ordered, so trimming to CAP drops the least recently used anchors first.
    private final Map<Long, Long> pieces = new LinkedHashMap<>(32, 0.75F, true);
    /**
     * Uses the same access ordering as pieces, so fedAt reads also refresh an anchor's place
     * before trimming.
     */
    private final Map<Long, Long> fed = new LinkedHashMap<>(32, 0.75F, true);

    /**
     * Looks up the level's stored ledger under NAME, passing load for saved data and the
     * constructor for a fresh one.
     */
    public static PondLedger of(ServerLevel level) {
        return level.m_8895_().m_164861_(PondLedger::load, PondLedger::new, NAME);
    }

    public long pieces(long anchor) {
        return pieces.getOrDefault(anchor, 0L);
    }

    /**
     * A count of zero or less deletes the anchor, so stored counts are always positive. Reads
     * through pieces() count as accesses too, so eviction removes whichever anchor was least
     * recently read or written.
     */
    public void setPieces(long anchor, long count) {
        if (count <= 0) pieces.remove(anchor);
        else pieces.put(anchor, count);
        while (pieces.size() > CAP) pieces.remove(pieces.keySet().iterator().next());
        m_77762_();
    }

    public int size() {
        return pieces.size();
    }

    /**
     * Returns -1 when the anchor was never fed or has been evicted.
     */
    public long fedAt(long anchor) {
        return fed.getOrDefault(anchor, -1L);
    }

    public void setFedAt(long anchor, long gameTime) {
        fed.put(anchor, gameTime);
        while (fed.size() > CAP) fed.remove(fed.keySet().iterator().next());
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        // Entries are written in access order and load re-inserts them in that order, so recency
        // ordering survives a save and reload.
        for (Map.Entry<Long, Long> e : pieces.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("a", e.getKey());
            t.m_128356_("n", e.getValue());
            list.add(t);
        }
        tag.m_128365_("tallies", list);
        ListTag times = new ListTag();
        for (Map.Entry<Long, Long> e : fed.entrySet()) {
            CompoundTag t = new CompoundTag();
            t.m_128356_("a", e.getKey());
            t.m_128356_("t", e.getValue());
            times.add(t);
        }
        tag.m_128365_("fed", times);
        return tag;
    }

    static PondLedger load(CompoundTag tag) {
        PondLedger out = new PondLedger();
        // Reads only compound entries (NBT type 10), and drops non-positive counts just as
        // setPieces does.
        for (Tag raw : tag.m_128437_("tallies", 10)) {
            CompoundTag t = (CompoundTag) raw;
            if (t.m_128454_("n") > 0) out.pieces.put(t.m_128454_("a"), t.m_128454_("n"));
        }
        for (Tag raw : tag.m_128437_("fed", 10)) {
            CompoundTag t = (CompoundTag) raw;
            out.fed.put(t.m_128454_("a"), t.m_128454_("t"));
        }
        return out;
    }
}
