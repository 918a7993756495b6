/* Stand-in for Forge's NetworkHooks (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

public class NetworkHooks {
}
