/* Stand-in for Minecraft's AbstractContainerScreen (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<A> {
}
