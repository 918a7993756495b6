/* Stand-in for Forge's ItemHandlerHelper (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

public class ItemHandlerHelper {
}
