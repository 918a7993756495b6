/* Stand-in for Minecraft's Animal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.animal;

public class Animal {
}
