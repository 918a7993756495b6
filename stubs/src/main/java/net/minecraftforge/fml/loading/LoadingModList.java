/* Stand-in for Forge's LoadingModList (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.loading;

public class LoadingModList {
}
