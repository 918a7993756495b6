/* Stand-in for Minecraft's VertexBuffer (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class VertexBuffer {
    public static class Usage {
    }
}
