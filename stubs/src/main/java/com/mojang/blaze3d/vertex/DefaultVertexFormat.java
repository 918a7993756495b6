/* Stand-in for Minecraft's DefaultVertexFormat (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
