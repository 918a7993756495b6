/* Stand-in for Minecraft's Tooltip (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.components;

public class Tooltip {
}
