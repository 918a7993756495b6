/* Stand-in for Minecraft's BoundingBox (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.levelgen.structure;

public class BoundingBox {
}
