/* Stand-in for Minecraft's EntityRenderDispatcher (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
