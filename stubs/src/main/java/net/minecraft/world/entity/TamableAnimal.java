/* Stand-in for Minecraft's TamableAnimal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class TamableAnimal {
}
