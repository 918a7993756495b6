/* Stand-in for Forge's VanillaGuiOverlay (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
