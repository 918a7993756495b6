/* Stand-in for Minecraft's ClientboundSetEntityMotionPacket (plain stand-in written from the mod's callers). */
package net.minecraft.network.protocol.game;

public class ClientboundSetEntityMotionPacket {
}
