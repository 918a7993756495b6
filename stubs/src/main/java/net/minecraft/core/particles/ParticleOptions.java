/* Stand-in for Minecraft's ParticleOptions (plain stand-in written from the mod's callers). */
package net.minecraft.core.particles;

/** What a particle effect is: its type and the type's settings. */
public interface ParticleOptions {
    /** getType */
    ParticleType<?> m_6012_();
}
