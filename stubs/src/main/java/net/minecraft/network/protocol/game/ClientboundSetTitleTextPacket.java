/* Stand-in for Minecraft's ClientboundSetTitleTextPacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetTitleTextPacket(Component text) implements Packet<ClientGamePacketListener> {
}
