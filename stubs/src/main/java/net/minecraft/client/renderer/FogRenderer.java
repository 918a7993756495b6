/* Stand-in for Minecraft's FogRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

/** Fog set-up; no GPU here, so levelFogColor has nothing to load. */
public class FogRenderer {
    public static void m_109017_() {
    }

    public enum FogMode {
        FOG_SKY,
        FOG_TERRAIN
    }
}
