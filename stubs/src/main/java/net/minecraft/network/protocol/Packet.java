/* Stand-in for Minecraft's Packet (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol;

public class Packet {
}
