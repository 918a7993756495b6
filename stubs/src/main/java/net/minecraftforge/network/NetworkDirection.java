/* Stand-in for Forge's NetworkDirection (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

public class NetworkDirection {
}
