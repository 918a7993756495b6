/* Stand-in for Minecraft's ParticleType (plain stand-in written from the mod's callers). */
package net.minecraft.core.particles;

public class ParticleType<A> {
}
