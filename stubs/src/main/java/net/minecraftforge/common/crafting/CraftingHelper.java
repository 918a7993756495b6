/* Stand-in for Forge's CraftingHelper (plain stand-in written from the mod's callers). */
package net.minecraftforge.common.crafting;

public class CraftingHelper {
}
