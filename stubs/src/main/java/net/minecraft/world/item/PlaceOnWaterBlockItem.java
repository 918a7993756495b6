/* Stand-in for Minecraft's PlaceOnWaterBlockItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class PlaceOnWaterBlockItem {
}
