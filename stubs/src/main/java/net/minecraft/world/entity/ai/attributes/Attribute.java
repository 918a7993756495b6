/* Stand-in for Minecraft's Attribute (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
