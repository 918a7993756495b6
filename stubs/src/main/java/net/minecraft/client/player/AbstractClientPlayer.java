/* Stand-in for Minecraft's AbstractClientPlayer (plain stand-in written from the mod's callers). */
package net.minecraft.client.player;

public class AbstractClientPlayer {
}
