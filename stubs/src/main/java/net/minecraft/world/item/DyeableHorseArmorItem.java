/* Stand-in for Minecraft's DyeableHorseArmorItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class DyeableHorseArmorItem {
}
