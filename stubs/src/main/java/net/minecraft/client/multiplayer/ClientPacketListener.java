/* Stand-in for Minecraft's ClientPacketListener (plain stand-in written from the mod's callers). */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
