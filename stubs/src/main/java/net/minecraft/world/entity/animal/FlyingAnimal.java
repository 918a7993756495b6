/* Stand-in for Minecraft's FlyingAnimal (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
