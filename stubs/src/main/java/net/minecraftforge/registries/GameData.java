/* Stand-in for Forge's GameData (plain stand-in written from the mod's callers). */
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class GameData {
    private static final Map<String, Supplier<? extends ResourceKey<? extends Registry<?>>>> KNOWN = new LinkedHashMap<>();

    static synchronized void knowRegistry(Supplier<? extends ResourceKey<? extends Registry<?>>> key) {
        KNOWN.putIfAbsent(key.get().m_135782_().toString(), key);
    }

    /**
     * Fires RegisterEvent on the bus for every registry a DeferredRegister was handed to it for:
     * blocks first, items second, the rest by name (as Forge orders them).
     */
    public static void postRegisterEvents(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>();
        synchronized (GameData.class) {
            for (Supplier<? extends ResourceKey<? extends Registry<?>>> key : KNOWN.values()) keys.add(key.get());
        }
        keys.sort(Comparator.comparingInt((ResourceKey<? extends Registry<?>> k) -> rank(k.m_135782_()))
                .thenComparing(k -> k.m_135782_().toString()));
        for (ResourceKey<? extends Registry<?>> key : keys) modBus.post(new RegisterEvent(key));
    }

    private static int rank(ResourceLocation name) {
        String text = name.toString();
        if (text.equals("minecraft:block")) return 0;
        if (text.equals("minecraft:item")) return 1;
        return 2;
    }
}
