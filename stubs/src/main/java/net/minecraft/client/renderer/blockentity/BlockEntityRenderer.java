/* Stand-in for Minecraft's BlockEntityRenderer (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer.blockentity;

public interface BlockEntityRenderer<A> {
}
