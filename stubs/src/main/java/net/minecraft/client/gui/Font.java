/* Stand-in for Minecraft's Font (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui;

public class Font {
    public static class DisplayMode {
    }
}
