/* Stand-in for Minecraft's DustParticleOptions (plain stand-in written from the mod's callers). */
package net.minecraft.core.particles;

import org.joml.Vector3f;

/** Coloured dust: an RGB colour (0..1 each) and a size. */
public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public ParticleType<DustParticleOptions> m_6012_() { return ParticleTypes.DUST; }

    /** getColor */
    public Vector3f m_252837_() { return color; }

    /** getScale */
    public float m_175813_() { return scale; }
}
