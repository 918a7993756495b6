/* Stand-in for Minecraft's AbstractPiglin (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster.piglin;

public class AbstractPiglin {
}
