/* Stand-in for Forge's DeferredRegister (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Entries named now and made later: when the mod bus it was handed fires RegisterEvent for its
 * registry, each supplier runs, the object goes into the registry and its RegistryObject resolves.
 */
public class DeferredRegister<T> {
    private final Supplier<ResourceKey<? extends Registry<T>>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean seenRegisterEvent;

    private DeferredRegister(Supplier<ResourceKey<? extends Registry<T>>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry::getRegistryKey, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(() -> key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        if (seenRegisterEvent) throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        RegistryObject<I> made = new RegistryObject<>(new ResourceLocation(modid, name), registryKey);
        if (entries.putIfAbsent((RegistryObject<T>) made, sup) != null) {
            throw new IllegalArgumentException("Duplicate registration " + name);
        }
        return made;
    }

    public void register(IEventBus bus) {
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, this::addEntries);
        // Unlike Forge, which fires RegisterEvent for every registry, the stub's GameData fires it
        // only for registries that some DeferredRegister was handed to.
        GameData.knowRegistry(registryKey);
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    @SuppressWarnings("unchecked")
    private void addEntries(RegisterEvent event) {
        ResourceKey<? extends Registry<T>> key = registryKey.get();
        if (!event.getRegistryKey().m_135782_().equals(key.m_135782_())) return;
        seenRegisterEvent = true;
        List<Map.Entry<RegistryObject<T>, Supplier<? extends T>>> todo = new ArrayList<>(entries.entrySet());
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : todo) {
            // The stub runs the supplier itself and gives the object straight to the
            // RegistryObject, whereas Forge resolves the reference from the registry.
            T made = entry.getValue().get();
            event.register(key, entry.getKey().getId(), () -> made);
            entry.getKey().updateReference(made);
        }
    }
}
