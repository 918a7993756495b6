/* Stand-in for Minecraft's ServerboundMovePlayerPacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Where the client says its player moved to, and how it faces. */
public record ServerboundMovePlayerPacket(double x, double y, double z, float yRot, float xRot, boolean onGround)
        implements Packet<ServerGamePacketListener> {
}
