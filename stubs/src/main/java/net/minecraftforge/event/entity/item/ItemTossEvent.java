/* Stand-in for Forge's ItemTossEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity.item;

public class ItemTossEvent {
}
