/* Stand-in for Forge's ModList (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** The mods present, filled by the loader; each may name the folder or jar root it was read from. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, IModFileInfo> mods = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Adds a mod; root is where its files are (null when it has none to offer). */
    public void addMod(String modId, Path root) {
        IModFile file = names -> root == null ? null : root.resolve(String.join("/", names));
        mods.put(modId, () -> file);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }
}
