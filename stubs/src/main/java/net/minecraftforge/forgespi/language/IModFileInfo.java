/* Stand-in for Forge's IModFileInfo (plain stand-in written from the mod's callers). */
package net.minecraftforge.forgespi.language;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
