/* Stand-in for Minecraft's ItemRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.entity;

public class ItemRenderer {
}
