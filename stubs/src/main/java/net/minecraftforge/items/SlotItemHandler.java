/* Stand-in for Forge's SlotItemHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

public class SlotItemHandler {
}
