/* Stand-in for Minecraft's MultiBufferSource (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public interface MultiBufferSource {
    public static class BufferSource {
    }
}
