/* Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/** Title timing in ticks: fade in, stay, fade out. */
public record ClientboundSetTitlesAnimationPacket(int fadeIn, int stay, int fadeOut)
        implements Packet<ClientGamePacketListener> {
}
