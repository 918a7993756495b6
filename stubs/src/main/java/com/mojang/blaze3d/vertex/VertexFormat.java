/* Stand-in for Minecraft's VertexFormat (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public static class Mode {
    }
}
