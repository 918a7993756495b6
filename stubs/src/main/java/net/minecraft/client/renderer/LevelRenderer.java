/* Stand-in for Minecraft's LevelRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class LevelRenderer {
}
