/* Stand-in for Minecraft's MobCategory (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
