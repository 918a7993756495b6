/* Stand-in for Forge's ItemStackHandler (plain stand-in written from the mod's callers). */
package net.minecraftforge.items;

public class ItemStackHandler {
}
