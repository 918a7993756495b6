/* Stand-in for Minecraft's ItemProperties (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
