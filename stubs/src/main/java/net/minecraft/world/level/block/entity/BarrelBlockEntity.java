/* Stand-in for Minecraft's BarrelBlockEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.entity;

public class BarrelBlockEntity {
}
