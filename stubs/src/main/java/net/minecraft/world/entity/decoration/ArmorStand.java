/* Stand-in for Minecraft's ArmorStand (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
