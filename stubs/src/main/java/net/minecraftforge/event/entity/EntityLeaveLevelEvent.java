/* Stand-in for Forge's EntityLeaveLevelEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent {
}
