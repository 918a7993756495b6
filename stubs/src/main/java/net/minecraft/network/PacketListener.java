/* Stand-in for Minecraft's PacketListener (plain stand-in written from the mod's callers). */
package net.minecraft.network;

/** The side that handles the packets of one protocol. */
public interface PacketListener {
}
