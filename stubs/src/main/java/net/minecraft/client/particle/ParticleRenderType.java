/* Stand-in for Minecraft's ParticleRenderType (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

/** The batch a particle is drawn in. */
public class ParticleRenderType {
    public static final ParticleRenderType f_107431_ = new ParticleRenderType("PARTICLE_SHEET_TRANSLUCENT");

    private final String name;

    protected ParticleRenderType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
