/* Stand-in for Minecraft's Rarity (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
