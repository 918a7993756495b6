/* Stand-in for Forge's ModLoadingContext (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml;

public class ModLoadingContext {
}
