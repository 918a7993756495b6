/* Stand-in for Forge's NetworkEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

public class NetworkEvent {
    public static class Context {
    }
}
