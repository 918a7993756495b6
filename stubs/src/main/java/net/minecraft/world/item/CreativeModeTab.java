/* Stand-in for Minecraft's CreativeModeTab (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class Output {
    }
    public static class TabVisibility {
    }
}
