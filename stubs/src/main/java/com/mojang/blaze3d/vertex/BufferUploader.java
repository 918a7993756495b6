/* Stand-in for Minecraft's BufferUploader (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

/** Sends a finished buffer to the current shader; there is no GPU here, so only the vertices sent are counted. */
public class BufferUploader {
    /** Vertices sent to be drawn since the game started. */
    public static long drawnVertices;

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawnVertices += buffer.vertices;
    }

    /** A stored mesh drawn again. */
    static void drawn(BufferBuilder.RenderedBuffer buffer) {
        if (buffer != null) drawnVertices += buffer.vertices;
    }
}
