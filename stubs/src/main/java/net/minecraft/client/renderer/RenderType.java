/* Stand-in for Minecraft's RenderType (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class RenderType {
    public static class CompositeState {
    }
}
