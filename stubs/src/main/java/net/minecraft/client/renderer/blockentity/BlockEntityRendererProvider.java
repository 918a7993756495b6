/* Stand-in for Minecraft's BlockEntityRendererProvider (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRendererProvider {
    public static class Context {
    }
}
