/* Stand-in for Minecraft's EntityRendererProvider (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.entity;

public class EntityRendererProvider {
    public static class Context {
    }
}
