/* Stand-in for Forge's ScreenEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class ScreenEvent {
    public static class Opening {
    }
}
