/* Stand-in for Forge's RegistryObject (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A named entry that becomes present when its registry's RegisterEvent has run. */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final Supplier<? extends ResourceKey<? extends Registry<?>>> registryKey;
    private final IForgeRegistry<?> lookup;
    private volatile T value;

    RegistryObject(ResourceLocation name, Supplier<? extends ResourceKey<? extends Registry<?>>> registryKey) {
        this(name, registryKey, null);
    }

    private RegistryObject(ResourceLocation name, Supplier<? extends ResourceKey<? extends Registry<?>>> registryKey, IForgeRegistry<?> lookup) {
        this.name = name;
        this.registryKey = registryKey;
        this.lookup = lookup;
    }

    /** An entry someone else registers, found in the registry by name when first asked for. */
    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, IForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry::getRegistryKey, registry);
    }

    void updateReference(T registered) {
        value = registered;
    }

    @SuppressWarnings("unchecked")
    private T held() {
        T held = value;
        // The name is looked up on the first ask, and the first value found is kept with no later
        // refresh. Forge's RegistryObject looks up when it is made and refreshes its value when
        // registries update.
        if (held == null && lookup != null) value = held = (T) lookup.getValue(name);
        return held;
    }

    @Override
    public T get() {
        T held = held();
        if (held == null) throw new NullPointerException("Registry Object not present: " + name);
        return held;
    }

    public boolean isPresent() {
        return held() != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registryKey.get(), name);
    }
}
