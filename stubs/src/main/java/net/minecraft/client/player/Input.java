/* Stand-in for Minecraft's Input (plain stand-in written from the mod's callers). */
package net.minecraft.client.player;

public class Input {
}
