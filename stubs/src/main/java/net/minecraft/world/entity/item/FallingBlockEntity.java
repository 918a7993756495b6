/* Stand-in for Minecraft's FallingBlockEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.item;

public class FallingBlockEntity {
}
