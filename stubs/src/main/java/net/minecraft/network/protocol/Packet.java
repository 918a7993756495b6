/* Stand-in for Minecraft's Packet (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A message for a listener of type T; in-process, so a packet is only the data it carries. */
public interface Packet<T extends PacketListener> {
}
