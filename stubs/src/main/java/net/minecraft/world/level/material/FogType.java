/* Stand-in for Minecraft's FogType (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.material;

public enum FogType {
    LAVA,
    WATER,
    POWDER_SNOW,
    NONE
}
