/* Stand-in for Minecraft's OverlayTexture (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
}
