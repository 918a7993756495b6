/* Stand-in for Minecraft's ClientboundSetTitlesAnimationPacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

public class ClientboundSetTitlesAnimationPacket {
}
