/* Stand-in for Forge's RegistryManager (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Finds the registry for a key: Minecraft's own registry when the game has one by that name
 * (entries go into and are read from it), else a registry kept here (e.g. Forge's fluid types).
 */
public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    private final Map<ResourceLocation, IForgeRegistry<?>> forgeOwn = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public synchronized <V> IForgeRegistry<V> getRegistry(ResourceKey<? extends Registry<V>> key) {
        ResourceLocation name = key.m_135782_();
        Registry<V> vanilla = (Registry<V>) BuiltInRegistries.f_257047_.m_7745_(name);
        // Each call wraps Minecraft's registry anew, so entries are stored only in that registry.
        if (vanilla != null) return new Vanilla<>(vanilla);
        // A name that Minecraft has no registry for gets an empty registry, made here and kept for
        // later calls. Forge's getRegistry gives null for a name it has no registry under.
        return (IForgeRegistry<V>) forgeOwn.computeIfAbsent(name, n -> new Own<>((ResourceKey<Registry<V>>) key));
    }

    /** The registry named minecraft:path, found on first use. */
    static <V> IForgeRegistry<V> named(String path) {
        ResourceKey<Registry<V>> key = ResourceKey.m_135788_(new ResourceLocation("minecraft", path));
        return new Lazy<>(() -> ACTIVE.getRegistry(key));
    }

    private static final class Lazy<V> implements IForgeRegistry<V> {
        private final java.util.function.Supplier<IForgeRegistry<V>> find;
        private volatile IForgeRegistry<V> found;

        Lazy(java.util.function.Supplier<IForgeRegistry<V>> find) {
            this.find = find;
        }

        private IForgeRegistry<V> registry() {
            IForgeRegistry<V> held = found;
            if (held == null) found = held = find.get();
            return held;
        }

        @Override
        public ResourceKey<Registry<V>> getRegistryKey() {
            return registry().getRegistryKey();
        }

        @Override
        public void register(ResourceLocation key, V value) {
            registry().register(key, value);
        }

        @Override
        public ResourceLocation getKey(V value) {
            return registry().getKey(value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            return registry().getValue(key);
        }

        @Override
        public Set<ResourceLocation> getKeys() {
            return registry().getKeys();
        }
    }

    private record Vanilla<V>(Registry<V> registry) implements IForgeRegistry<V> {
        @Override
        @SuppressWarnings("unchecked")
        public ResourceKey<Registry<V>> getRegistryKey() {
            return (ResourceKey<Registry<V>>) registry.m_123023_();
        }

        @Override
        public void register(ResourceLocation key, V value) {
            Registry.m_122965_(registry, key, value);
        }

        @Override
        public ResourceLocation getKey(V value) {
            return registry.m_7981_(value);
        }

        @Override
        public V getValue(ResourceLocation key) {
            return registry.m_7745_(key);
        }

        @Override
        public Set<ResourceLocation> getKeys() {
            return registry.m_6566_();
        }
    }

    private static final class Own<V> implements IForgeRegistry<V> {
        private final ResourceKey<Registry<V>> key;
        private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
        private final Map<V, ResourceLocation> byValue = new java.util.IdentityHashMap<>();

        Own(ResourceKey<Registry<V>> key) {
            this.key = key;
        }

        @Override
        public ResourceKey<Registry<V>> getRegistryKey() {
            return key;
        }

        @Override
        public synchronized void register(ResourceLocation name, V value) {
            if (byName.containsKey(name)) throw new IllegalStateException("Duplicate registration " + name + " in " + key.m_135782_());
            byName.put(name, value);
            byValue.put(value, name);
        }

        @Override
        public synchronized ResourceLocation getKey(V value) {
            return byValue.get(value);
        }

        @Override
        public synchronized V getValue(ResourceLocation name) {
            return byName.get(name);
        }

        @Override
        public synchronized Set<ResourceLocation> getKeys() {
            return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byName.keySet()));
        }
    }
}
