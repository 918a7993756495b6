/* Stand-in for Minecraft's UseAnim (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    EAT,
    DRINK,
    BOW,
    CROSSBOW
}
