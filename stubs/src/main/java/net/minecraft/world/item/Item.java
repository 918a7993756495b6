/* Stand-in for Minecraft's Item (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
}
