/* Stand-in for Minecraft's ChestBlockEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.entity;

public class ChestBlockEntity {
}
