/* Stand-in for Minecraft's Display (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public class Display {
    public static class TextDisplay {
    }
}
