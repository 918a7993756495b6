/* Stand-in for Forge's IItemHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

public class IItemHandler {
}
