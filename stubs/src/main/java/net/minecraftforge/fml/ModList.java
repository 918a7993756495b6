/* Stand-in for Forge's ModList (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

public class ModList {
}
