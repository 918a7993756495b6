/* Stand-in for Forge's ClientPlayerNetworkEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class Clone {
    }
    public static class LoggingIn {
    }
    public static class LoggingOut {
    }
}
