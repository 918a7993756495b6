/* Stand-in for Forge's RenderLivingEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class RenderLivingEvent {
    public static class Post<A, B> {
    }
}
