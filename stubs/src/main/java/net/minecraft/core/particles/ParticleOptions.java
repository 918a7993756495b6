/* Stand-in for Minecraft's ParticleOptions (plain stand-in written from the mod's callers). */
package net.minecraft.core.particles;

public class ParticleOptions {
}
