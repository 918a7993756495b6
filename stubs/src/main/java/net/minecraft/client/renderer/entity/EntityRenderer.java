/* Stand-in for Minecraft's EntityRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.entity;

public class EntityRenderer<A> {
}
