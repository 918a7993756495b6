/* Stand-in for Minecraft's ArmorMaterial (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public interface ArmorMaterial {
}
