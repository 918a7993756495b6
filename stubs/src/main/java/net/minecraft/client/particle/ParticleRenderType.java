/* Stand-in for Minecraft's ParticleRenderType (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

public class ParticleRenderType {
}
