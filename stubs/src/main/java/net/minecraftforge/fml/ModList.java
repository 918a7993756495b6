/* Stand-in for Forge's ModList (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The mods present, filled by the loader from the loading list; each names the folder or jar root it was read from. */
public class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, IModFileInfo> mods = new ConcurrentHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Adds a mod the loading list found. */
    public void addMod(LoadingModList.ModInfo mod) {
        mods.put(mod.modId(), mod);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public IModFileInfo getModFileById(String modId) {
        return mods.get(modId);
    }
}
