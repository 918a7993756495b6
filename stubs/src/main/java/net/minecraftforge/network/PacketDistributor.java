/* Stand-in for Forge's PacketDistributor (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

public class PacketDistributor {
}
