/* Stand-in for Forge's RenderGuiOverlayEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
    public static class Pre {
    }
}
