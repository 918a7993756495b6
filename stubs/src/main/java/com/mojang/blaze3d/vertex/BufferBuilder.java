/* Stand-in for Minecraft's BufferBuilder (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
    public static class RenderedBuffer {
    }
}
