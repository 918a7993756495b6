/* Stand-in for Forge's EntityJoinLevelEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
