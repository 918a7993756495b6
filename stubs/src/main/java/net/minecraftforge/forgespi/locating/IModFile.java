/* Stand-in for Forge's IModFile (plain stand-in written from the mod's callers). */
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of an entry inside the mod's file (which may not exist). */
    Path findResource(String... pathName);
}
