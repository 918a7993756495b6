/* Stand-in for Minecraft's SlotAccess (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class SlotAccess {
}
