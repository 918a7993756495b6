/* Stand-in for Minecraft's RenderSystem (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
