/* Stand-in for Forge's ModConfig (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.config;

import java.util.Locale;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER;

        public String extension() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final IEventBus modBus;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, IEventBus modBus) {
        this(type, spec, modId, modId + "-" + type.extension() + ".toml", modBus);
    }

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName, IEventBus modBus) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        this.modBus = modBus;
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    void setConfigData(CommentedConfig data) {
        spec.setConfig(data);
    }

    public void save() {
        spec.save();
    }

    /** Config events go to the owning mod's bus. */
    void fireEvent(ModConfigEvent event) {
        // A config made with a null bus loses its events silently in this stub; Forge dispatches
        // them through the owning mod's container.
        if (modBus != null) modBus.post(event);
    }
}
