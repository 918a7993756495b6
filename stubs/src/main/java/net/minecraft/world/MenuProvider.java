/* Stand-in for Minecraft's MenuProvider (plain stand-in written from the mod's callers). */
package net.minecraft.world;

public interface MenuProvider {
}
