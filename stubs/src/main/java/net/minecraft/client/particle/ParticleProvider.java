/* Stand-in for Minecraft's ParticleProvider (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

public interface ParticleProvider<A> {
}
