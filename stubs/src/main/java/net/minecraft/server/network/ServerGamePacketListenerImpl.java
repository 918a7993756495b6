/* Stand-in for Minecraft's ServerGamePacketListenerImpl (plain stand-in written from the mod's callers). */
package net.minecraft.server.network;

public class ServerGamePacketListenerImpl {
}
