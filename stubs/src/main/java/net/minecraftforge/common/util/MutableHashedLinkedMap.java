/* Stand-in for Forge's MutableHashedLinkedMap (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import it.unimi.dsi.fastutil.Hash;

/** An ordered map whose keys are matched by a hashing strategy; entries can go after a given key. */
public class MutableHashedLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    private final Hash.Strategy<? super K> strategy;
    private final List<Map.Entry<K, V>> entries = new ArrayList<>();

    public MutableHashedLinkedMap(Hash.Strategy<? super K> strategy) {
        this.strategy = strategy;
    }

    private int indexOf(K key) {
        int hash = strategy.hashCode(key);
        for (int i = 0; i < entries.size(); i++) {
            K held = entries.get(i).getKey();
            if (strategy.hashCode(held) == hash && strategy.equals(held, key)) return i;
        }
        return -1;
    }

    /** Replaces the value of a key already there (keeping its place), else adds at the end. */
    public V put(K key, V value) {
        int at = indexOf(key);
        if (at >= 0) return entries.get(at).setValue(value);
        entries.add(new java.util.AbstractMap.SimpleEntry<>(key, value));
        return null;
    }

    /** Puts the key right after the given one, or at the end when that one is missing. */
    public V putAfter(K after, K key, V value) {
        V old = remove(key);
        int at = indexOf(after);
        entries.add(at < 0 ? entries.size() : at + 1, new java.util.AbstractMap.SimpleEntry<>(key, value));
        return old;
    }

    public V remove(K key) {
        int at = indexOf(key);
        return at < 0 ? null : entries.remove(at).getValue();
    }

    public boolean contains(K key) {
        return indexOf(key) >= 0;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        return entries.iterator();
    }
}
