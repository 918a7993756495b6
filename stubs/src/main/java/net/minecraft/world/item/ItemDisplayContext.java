/* Stand-in for Minecraft's ItemDisplayContext (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE,
    GROUND,
    FIXED
}
