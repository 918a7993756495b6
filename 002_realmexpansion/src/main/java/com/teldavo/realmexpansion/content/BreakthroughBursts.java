package com.teldavo.realmexpansion.content;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * The particles and sounds of a breakthrough, sent from the server.
 *
 * Every number it uses is read from {@link BreakthroughShow}.
 */
public final class BreakthroughBursts {

    private BreakthroughBursts() {}

    public static void burst(ServerLevel level, Entity who, int tier, BreakthroughShow.Kind kind) {
        int count = BreakthroughShow.count(tier, kind);
        double spread = BreakthroughShow.spread(tier, kind);

        double x = who.m_20185_();
        double y = who.m_20186_() + who.m_20206_() * 0.6;
        double z = who.m_20189_();

        // The body of it.
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, count, spread, spread * 1.2, spread, 0.02);

        // Higher tiers, and anything more than a layer, get extra layers of particles.
        if (tier >= 1) {
            level.m_8767_(ParticleTypes.f_123809_, x, y + 0.5, z, count, spread, spread, spread, 0.6);
        }
        if (tier >= 2 || kind != BreakthroughShow.Kind.LAYER) {
            level.m_8767_(ParticleTypes.f_123767_, x, y, z, Math.max(4, count / 2), spread, spread, spread, 0.25 + 0.05 * tier);
        }

        // A realm adds a ring of particles level with the feet.
        if (kind == BreakthroughShow.Kind.REALM) {
            double ring = spread * 1.5;
            for (int i = 0; i < 36; i++) {
                double rad = Math.PI * 2 * i / 36;
                level.m_8767_(ParticleTypes.f_123745_, x + Math.cos(rad) * ring, who.m_20186_() + 0.1,
                        z + Math.sin(rad) * ring, 2, 0.05, 0.3, 0.05, 0.01);
            }
        }

        // The sound grows with the kind of breakthrough.
        switch (kind) {
            case REALM -> {
                level.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 1.0F, 0.6F);
                level.m_5594_(null, who.m_20183_(), SoundEvents.f_11887_, SoundSource.NEUTRAL, 1.0F, 0.8F);
            }
            case STAGE -> level.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.8F, 1.0F);
            default -> level.m_5594_(null, who.m_20183_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.6F, 1.2F);
        }
    }
}
