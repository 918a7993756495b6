/* Stand-in for Minecraft's Attributes (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
