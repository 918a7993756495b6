/* Stand-in for Minecraft's Tesselator (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
