/* Stand-in for Forge's TagsUpdatedEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event;

public class TagsUpdatedEvent {
}
