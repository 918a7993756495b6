/* Stand-in for Minecraft's LightTexture (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

/** The light-map texture handed to weather drawing; nothing to hold without a GPU. */
public class LightTexture {
}
