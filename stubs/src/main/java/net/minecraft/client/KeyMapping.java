/* Stand-in for Minecraft's KeyMapping (plain stand-in written from the mod's callers). */
package net.minecraft.client;

public class KeyMapping {
}
