/* Stand-in for Minecraft's SpriteSet (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

public class SpriteSet {
}
