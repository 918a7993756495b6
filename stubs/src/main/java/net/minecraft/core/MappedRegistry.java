/* Stand-in for Minecraft's MappedRegistry (plain stand-in written from the mod's callers). */
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** A registry kept in insertion order, with a holder per entry; frozen registries take no more entries. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Lifecycle registryLifecycle;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Lifecycle> lifecycles = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
    private boolean frozen;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle registryLifecycle) {
        this.key = key;
        this.registryLifecycle = registryLifecycle;
    }

    /** register */
    public synchronized Holder.Reference<T> m_255290_(ResourceKey<T> entryKey, T value, Lifecycle lifecycle) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + entryKey + ")");
        if (byLocation.containsKey(entryKey.m_135782_())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        if (byValue.containsKey(value)) {
            throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byLocation.put(entryKey.m_135782_(), holder);
        byValue.put(value, holder);
        lifecycles.put(value, lifecycle);
        return holder;
    }

    /** freeze */
    public Registry<T> m_203521_() {
        frozen = true;
        return this;
    }

    /** bindTags: replaces the tag contents of this registry */
    public synchronized void m_205769_(Map<TagKey<T>, List<Holder<T>>> contents) {
        tags.clear();
        contents.forEach((tag, holders) -> {
            tags.put(tag, List.copyOf(holders));
            for (Holder<T> holder : holders) {
                // Holders only gain tags here: a tag bound in an earlier call still makes is(tag)
                // true after a rebind, and only the lists in the tags map are replaced, while the
                // game sets each holder's tags afresh on every bind.
                if (holder instanceof Holder.Reference<T> reference) reference.bindTag(tag);
            }
        });
    }

    @Override
    public ResourceKey<? extends Registry<T>> m_123023_() { return key; }

    @Override
    public synchronized T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    @Override
    public synchronized Set<ResourceLocation> m_6566_() {
        return new LinkedHashSet<>(byLocation.keySet());
    }

    @Override
    public synchronized ResourceLocation m_7981_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.m_203543_().get().m_135782_();
    }

    @Override
    public synchronized Optional<ResourceKey<T>> m_7854_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? Optional.empty() : holder.m_203543_();
    }

    @Override
    public synchronized Set<Map.Entry<ResourceKey<T>, T>> m_6579_() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        for (Holder.Reference<T> holder : byLocation.values()) {
            entries.add(new AbstractMap.SimpleImmutableEntry<>(holder.m_203543_().get(), holder.m_203334_()));
        }
        return entries;
    }

    @Override
    public synchronized Lifecycle m_6228_(T value) {
        return lifecycles.getOrDefault(value, registryLifecycle);
    }

    @Override
    public Lifecycle m_203658_() { return registryLifecycle; }

    @Override
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byLocation.get(entryKey.m_135782_()));
    }

    @Override
    public synchronized Holder<T> m_263177_(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.m_205709_(value);
    }

    @Override
    public synchronized Iterable<Holder<T>> m_206058_(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        for (Holder.Reference<T> holder : byLocation.values()) values.add(holder.m_203334_());
        return values.iterator();
    }

    @Override
    public String toString() {
        return "Registry[" + key + "]";
    }
}
