/* Stand-in for Forge's FMLPaths (plain stand-in written from the mod's callers). */
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
