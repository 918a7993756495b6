/* Stand-in for Minecraft's ItemEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.item;

public class ItemEntity {
}
