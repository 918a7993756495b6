/* Stand-in for Minecraft's MenuScreens (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
