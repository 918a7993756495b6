/* Stand-in for Forge's RenderPlayerEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
    public static class Post {
    }
    public static class Pre {
    }
}
