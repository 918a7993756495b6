/* Stand-in for Minecraft's MenuType (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

public class MenuType<A> {
}
