/* Stand-in for Minecraft's MoverType (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
