/*
 * Keeps a per-player bank of spirit stones as world saved data. The of method fetches or creates
 * the single instance under NAME, add and take change counts, count and counts read them, and
 * m_7176_ and load turn the map into a list of player tags and back. Each real change calls
 * m_77762_. Zero counts are pruned on take and skipped on save and load, so empty accounts never
 * persist.
 */
package com.teldavo.realmexpansion.content;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Each player's banked spirit stones: one tally per player, one count per stone kind.
 *
 * A draw may never pull a count below nothing, and a count that reaches nothing is dropped rather
 * than kept at zero, so an absent account and an empty one are the same thing and the tally never
 * carries air.
 */
public final class ReservoirStocks extends SavedData {

    /**
     * Key for the saved-data lookup in of; renaming it leaves stocks saved under the old key
     * unread.
     */
    static final String NAME = "teldavo_realm_expansion_reservoir_stocks";

    /**
     * Maps a player id to stone id to count; the linked maps keep saves in the order entries were
     * added.
     */
    private final Map<UUID, Map<String, Long>> stocks = new LinkedHashMap<>();

    public static ReservoirStocks of(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(ReservoirStocks::load, ReservoirStocks::new, NAME);
    }

    public long count(UUID player, String id) {
        Map<String, Long> stock = stocks.get(player);
        return stock == null ? 0L : stock.getOrDefault(id, 0L);
    }

    /**
     * Fills one slot per kind index from 0 to KINDS-1, using Rules.id to find each stone id; a
     * player with no account gets all zeros.
     */
    public long[] counts(UUID player) {
        long[] out = new long[SpiritReservoir.Rules.KINDS];
        Map<String, Long> stock = stocks.get(player);
        if (stock == null) {
            return out;
        }
        for (int kind = 0; kind < out.length; kind++) {
            out[kind] = stock.getOrDefault(SpiritReservoir.Rules.id(kind), 0L);
        }
        return out;
    }

    /** Banks n stones. Null players, null or empty ids and non-positive amounts are ignored. */
    public void add(UUID player, String id, long n) {
        if (player == null || id == null || id.isEmpty() || n <= 0L) {
            return;
        }
        Map<String, Long> stock = stocks.computeIfAbsent(player, who -> new LinkedHashMap<>());
        // With 5 already banked, add(p, id, 3) stores Rules.plus(5, 3).
        stock.put(id, SpiritReservoir.Rules.plus(stock.getOrDefault(id, 0L), n));
        m_77762_();
    }

    /** Draws up to n stones out of an account, taking what is there if there are not enough, and drops
     * the entry outright at zero so the tally never carries air. */
    public long take(UUID player, String id, long n) {
        Map<String, Long> stock = stocks.get(player);
        if (stock == null || n <= 0L) {
            return 0L;
        }
        long have = stock.getOrDefault(id, 0L);
        // Clamps to what is held: with 4 banked, take(p, id, 10) returns 4 and removes the entry;
        // with none banked, nothing changes and m_77762_ is not called.
        long taken = Math.min(have, n);
        if (taken <= 0L) {
            return 0L;
        }
        if (have - taken <= 0L) {
            stock.remove(id);
        } else {
            stock.put(id, have - taken);
        }
        // Removing a player whose last stone id is gone sends count and counts down their null
        // branch and keeps empty players out of saves.
        if (stock.isEmpty()) {
            stocks.remove(player);
        }
        m_77762_();
        return taken;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, Map<String, Long>> entry : stocks.entrySet()) {
            CompoundTag one = new CompoundTag();
            one.m_128362_("player", entry.getKey());
            CompoundTag stones = new CompoundTag();
            for (Map.Entry<String, Long> stone : entry.getValue().entrySet()) {
                if (stone.getValue() > 0L) {
                    stones.m_128356_(stone.getKey(), stone.getValue());
                }
            }
            one.m_128365_("stones", stones);
            players.add(one);
        }
        tag.m_128365_("players", players);
        return tag;
    }

    public static ReservoirStocks load(CompoundTag tag) {
        ReservoirStocks out = new ReservoirStocks();
        // Type 10 is the compound tag, so only compound entries are read, and an entry with no
        // player id is skipped.
        for (Tag raw : tag.m_128437_("players", 10)) {
            if (raw instanceof CompoundTag one && one.m_128403_("player")) {
                CompoundTag stones = one.m_128469_("stones");
                Map<String, Long> stock = new LinkedHashMap<>();
                for (String id : stones.m_128431_()) {
                    long n = stones.m_128454_(id);
                    if (n > 0L) {
                        stock.put(id, n);
                    }
                }
                // A player whose stones all load as zero or below is left out, the same pruning
                // take does.
                if (!stock.isEmpty()) {
                    out.stocks.put(one.m_128342_("player"), stock);
                }
            }
        }
        return out;
    }
}
