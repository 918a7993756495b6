/* Stand-in for Minecraft's Minecraft (plain stand-in written from the mod's callers). */
package net.minecraft.client;

public class Minecraft {
}
