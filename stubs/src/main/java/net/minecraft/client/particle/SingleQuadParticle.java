/* Stand-in for Minecraft's SingleQuadParticle (plain stand-in written from the mod's callers). */
package net.minecraft.client.particle;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.multiplayer.ClientLevel;

/** A particle drawn as one camera-facing square of side quadSize. */
public abstract class SingleQuadParticle extends Particle {
    protected float f_107663_;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (ThreadLocalRandom.current().nextFloat() * 0.5F + 0.5F) * 2.0F;
    }
}
