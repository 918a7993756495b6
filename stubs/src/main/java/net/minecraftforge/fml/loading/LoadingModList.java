/* Stand-in for Forge's LoadingModList (plain stand-in written from the mod's callers and the launcher's host). */
package net.minecraftforge.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/**
 * The early view of the mods (before any is constructed; the Mixin agent's config plugins read it):
 * every mod that a META-INF/mods.toml on the class path declares, but the mods that the system
 * property {@value #WITHOUT} leaves out.
 */
public class LoadingModList {
    /** The system property naming the mods left out: their mod ids, comma-separated. */
    public static final String WITHOUT = "launcher.without";

    private static final LoadingModList INSTANCE = new LoadingModList();

    /** A mod as its mods.toml declares it: its id, the folder or jar its files are in, the mods it needs. */
    public record ModInfo(String modId, Path root, List<String> needs) implements IModFileInfo {
        @Override
        public IModFile getFile() {
            return names -> root.resolve(String.join("/", names));
        }
    }

    private List<ModInfo> found;

    public static LoadingModList get() {
        return INSTANCE;
    }

    /** The mods found, in class path order, without those left out. */
    public List<ModInfo> getMods() {
        Set<String> without = leftOut();
        return found().stream().filter(mod -> !without.contains(mod.modId())).toList();
    }

    public IModFileInfo getModFileById(String modId) {
        return getMods().stream().filter(mod -> mod.modId().equals(modId)).findFirst().orElse(null);
    }

    /** The mod ids the system property leaves out. */
    public static Set<String> leftOut() {
        return Arrays.stream(System.getProperty(WITHOUT, "").split(",")).map(String::trim)
                .filter(id -> !id.isEmpty()).collect(Collectors.toSet());
    }

    private synchronized List<ModInfo> found() {
        if (found != null) return found;
        List<ModInfo> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(LoadingModList.class.getClassLoader().getResources("META-INF/mods.toml"))) {
                Path toml = path(url);
                Config config;
                try (Reader reader = Files.newBufferedReader(toml)) {
                    config = new TomlParser().parse(reader);
                }
                List<Config> declared = config.get("mods");
                for (Config mod : declared) {
                    String id = mod.get("modId");
                    List<String> needs = new ArrayList<>();
                    List<Config> deps = config.get(List.of("dependencies", id));
                    if (deps != null) for (Config dep : deps) needs.add(dep.get("modId"));
                    mods.add(new ModInfo(id, toml.getParent().getParent(), needs));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("the mods.toml files could not be read", e);
        }
        found = List.copyOf(mods);
        return found;
    }

    /** The path of a class path resource, in a folder or inside a jar. */
    public static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                try {
                    FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException known) {
                    // opened before
                }
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
