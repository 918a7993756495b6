/* Stand-in for Forge's RenderGuiEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderGuiEvent {
    public static class Post {
    }
}
