/* Stand-in for Minecraft's Registry (plain stand-in written from the mod's callers). */
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Named values, looked up by id or by value; {@link MappedRegistry} is the one that holds them. */
public interface Registry<T> extends Iterable<T> {
    /** key: the name of this registry */
    ResourceKey<? extends Registry<T>> m_123023_();

    /** get(ResourceLocation): the value under an id, or null */
    T m_7745_(ResourceLocation id);

    default T get(ResourceLocation id) {
        return m_7745_(id);
    }

    /** keySet: the ids of all entries */
    Set<ResourceLocation> m_6566_();

    /** getKey: the id of a value, or null */
    ResourceLocation m_7981_(T value);

    /** getResourceKey */
    Optional<ResourceKey<T>> m_7854_(T value);

    /** entrySet */
    Set<Map.Entry<ResourceKey<T>, T>> m_6579_();

    /** lifecycle of one entry */
    Lifecycle m_6228_(T value);

    /** registryLifecycle */
    Lifecycle m_203658_();

    /** getHolder */
    Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key);

    /** getHolderOrThrow */
    default Holder.Reference<T> m_246971_(ResourceKey<T> key) {
        return m_203636_(key).orElseThrow(() -> new IllegalStateException("Missing key in " + m_123023_() + ": " + key));
    }

    /** wrapAsHolder: the registry's holder of a registered value, else a direct one */
    Holder<T> m_263177_(T value);

    /** getTagOrEmpty */
    Iterable<Holder<T>> m_206058_(TagKey<T> tag);

    /** register: puts a value in a writable registry under an id, and returns it */
    static <V, T extends V> T m_122965_(Registry<V> registry, ResourceLocation id, T value) {
        registerForHolder(registry, id, value);
        return value;
    }

    /** register under {@code minecraft:<name>} (or {@code namespace:path} when the name has one) */
    static <V, T extends V> T m_122961_(Registry<V> registry, String name, T value) {
        return m_122965_(registry, new ResourceLocation(name), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String name, T value) {
        return m_122961_(registry, name, value);
    }

    /** registerForHolder: as register, returning the registry's holder of the value */
    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceLocation id, T value) {
        if (!(registry instanceof MappedRegistry<T> writable)) {
            throw new IllegalStateException("Registry " + registry.m_123023_() + " cannot be written to");
        }
        return writable.m_255290_(ResourceKey.m_135785_(registry.m_123023_(), id), value, Lifecycle.stable());
    }
}
