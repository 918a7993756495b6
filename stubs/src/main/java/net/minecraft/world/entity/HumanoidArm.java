/* Stand-in for Minecraft's HumanoidArm (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT
}
