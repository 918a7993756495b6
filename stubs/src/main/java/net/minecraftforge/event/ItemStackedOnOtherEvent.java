/* Stand-in for Forge's ItemStackedOnOtherEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class ItemStackedOnOtherEvent {
}
