/* Stand-in for Forge's LoadingModList (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.loading;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModFileInfo;

/** The early view of the mod list (before mods are constructed); here the same list. */
public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    public static LoadingModList get() {
        return INSTANCE;
    }

    public IModFileInfo getModFileById(String modId) {
        return ModList.get().getModFileById(modId);
    }
}
