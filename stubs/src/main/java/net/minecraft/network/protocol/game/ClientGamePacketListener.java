/* Stand-in for Minecraft's ClientGamePacketListener (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
}
