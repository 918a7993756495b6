/* Stand-in for Minecraft's BufferUploader (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

/** Sends a finished buffer to the current shader; there is no GPU here, so nothing is drawn. */
public class BufferUploader {
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
