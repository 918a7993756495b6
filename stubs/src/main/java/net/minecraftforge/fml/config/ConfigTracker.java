/* Stand-in for Forge's ConfigTracker (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraftforge.fml.event.config.ModConfigEvent;

/** Keeps the registered configs; the loader asks it to read (and re-read) their TOML files. */
public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public synchronized void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public synchronized List<ModConfig> configs(ModConfig.Type type) {
        return configs.stream().filter(c -> c.getType() == type).toList();
    }

    /** Reads each file of this type in dir (made from the defaults when missing) and fires Loading. */
    public void loadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs(type)) {
            config.setConfigData(read(config, dir));
            config.fireEvent(new ModConfigEvent.Loading(config));
        }
    }

    /** Reads the files of this type again, as when they changed on disk, and fires Reloading. */
    public void reloadConfigs(ModConfig.Type type, Path dir) {
        for (ModConfig config : configs(type)) {
            config.setConfigData(read(config, dir));
            config.fireEvent(new ModConfigEvent.Reloading(config));
        }
    }

    private static CommentedFileConfig read(ModConfig config, Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException unwritable) {
            throw new UncheckedIOException(unwritable);
        }
        CommentedFileConfig file = CommentedFileConfig.builder(dir.resolve(config.getFileName()), TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE).build();
        file.load();
        return file;
    }
}
