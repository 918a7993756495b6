/* Stand-in for Minecraft's ArmorItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class ArmorItem {
    public static class Type {
    }
}
