/* Stand-in for Minecraft's Hoglin (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.monster.hoglin;

public class Hoglin {
}
