/* Stand-in for Forge's NetworkRegistry (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

public class NetworkRegistry {
}
