/* Stand-in for Forge's EntityRenderersEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.client.event;

public class EntityRenderersEvent {
    public static class RegisterRenderers {
    }
}
