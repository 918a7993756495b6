/* Stand-in for Minecraft's GameRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class GameRenderer {
}
