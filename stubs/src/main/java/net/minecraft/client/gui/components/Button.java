/* Stand-in for Minecraft's Button (plain stand-in written from the mod's callers). */
package net.minecraft.client.gui.components;

public class Button {
    public static class OnPress {
    }
}
