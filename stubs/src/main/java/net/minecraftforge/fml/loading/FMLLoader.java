/* Stand-in for Forge's FMLLoader (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.loading;

public class FMLLoader {
    public static LoadingModList getLoadingModList() {
        return LoadingModList.get();
    }
}
