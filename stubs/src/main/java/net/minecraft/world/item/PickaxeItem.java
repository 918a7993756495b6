/* Stand-in for Minecraft's PickaxeItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class PickaxeItem {
}
