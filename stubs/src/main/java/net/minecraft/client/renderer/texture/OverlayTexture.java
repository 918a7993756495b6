/* Stand-in for Minecraft's OverlayTexture (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** No hurt/white flash: u 0, v 10 packed as u | v << 16. */
    public static final int f_118083_ = 10 << 16;
}
