/* Stand-in for Forge's ModLoadingContext (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    /**
     * One context serves every thread in this stub, so the last setActive wins everywhere; Forge
     * keeps one context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private String activeNamespace = "minecraft";
    private IEventBus activeBus;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void setActive(String modId, IEventBus modEventBus) {
        activeNamespace = modId;
        activeBus = modEventBus;
    }

    public String getActiveNamespace() {
        return activeNamespace;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        ConfigTracker.INSTANCE.trackConfig(new ModConfig(type, spec, activeNamespace, activeBus));
    }
}
