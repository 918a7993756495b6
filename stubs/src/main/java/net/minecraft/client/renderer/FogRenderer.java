/* Stand-in for Minecraft's FogRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class FogRenderer {
    public static class FogMode {
    }
}
