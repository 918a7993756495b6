/* Stand-in for Minecraft's AbstractContainerMenu (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

public class AbstractContainerMenu {
}
