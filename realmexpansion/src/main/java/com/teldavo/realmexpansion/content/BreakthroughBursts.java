/*
 * Draws a breakthrough's particles and plays its sounds on the server, sized by the count and
 * spread that BreakthroughShow gives for the tier and kind. More particle layers are added as the
 * tier rises or the kind widens, and a REALM step adds a ring of 36 points. The sound is chosen by
 * kind. For a realm, the tier is handed to chord, which maps it to a Realm and passes it on to
 * BreakthroughChords.play.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * The breakthrough burst, given a size per depth through {@link BreakthroughShow}.
 *
 * <p>It rises from the breaker and grows with the tier of the step. The figures live in
 * {@link BreakthroughShow}; this class only draws.
 */
public final class BreakthroughBursts {

    private BreakthroughBursts() {
    }

    /**
     * Burst for one breakthrough, centred on {@code who}.
     *
     * @param level the server level.
     * @param who   the breaker, from whose chest the burst rises.
     * @param tier  the tier of this step.
     * @param kind  the width of the step.
     */
    public static void burst(ServerLevel level, Entity who, int tier, BreakthroughShow.Kind kind) {
        // count and spread are read once and reused by every layer below, so all the layers scale
        // together.
        int count = BreakthroughShow.count(tier, kind);
        double spread = BreakthroughShow.spread(tier, kind);
        double x = who.m_20185_();
        // The origin is raised by 0.6 times the value from m_20206_. For example, 1.8 gives y plus
        // 1.08.
        double y = who.m_20186_() + who.m_20206_() * 0.6;
        double z = who.m_20189_();

        // The body of the burst, rising through the chest.
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, count, spread, spread * 1.2, spread, 0.02);

        // Higher tiers add further layers to the burst.
        if (tier >= 1) {
            level.m_8767_(ParticleTypes.f_123809_, x, y + 0.5, z, count, spread, spread, spread, 0.6);
        }
        // A tier-0 STAGE or REALM still gets this layer, because any kind other than LAYER
        // qualifies. The count is halved with a floor of 4: count 6 gives 4, and count 20 gives
        // 10. The speed for tier 3 is 0.25 + 0.15 = 0.4.
        if (tier >= 2 || kind != BreakthroughShow.Kind.LAYER) {
            level.m_8767_(ParticleTypes.f_123767_, x, y, z, Math.max(4, count / 2), spread, spread, spread, 0.25 + 0.05 * tier);
        }

        // A whole realm climbed adds a ring of particles around the breaker's feet.
        if (kind == BreakthroughShow.Kind.REALM) {
            // The radius is 1.5 times the spread, and the 36 points are 10 degrees apart. The
            // height comes from m_20186_ plus 0.1 rather than from the raised y above.
            double ring = spread * 1.5;
            for (int i = 0; i < 36; i++) {
                double angle = Math.PI * 2 * i / 36.0;
                level.m_8767_(ParticleTypes.f_123745_, x + Math.cos(angle) * ring, who.m_20186_() + 0.1,
                        z + Math.sin(angle) * ring, 2, 0.05, 0.3, 0.05, 0.01);
            }
        }

        // The sound of it: one sound for a layer, another for a stage, and for a whole realm two sounds
        // followed by the realm's chord.
        switch (kind) {
            case REALM -> {
                level.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 1.0F, 0.6F);
                level.m_5594_(null, who.m_20183_(), SoundEvents.f_11887_, SoundSource.NEUTRAL, 1.0F, 0.8F);
                // chord runs after both sounds and swallows its own failures, so the particles and
                // sounds already sent are never undone by it.
                chord(level, who, tier);
            }
            case STAGE -> level.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_, SoundSource.NEUTRAL, 0.8F, 1.0F);
            default -> level.m_5594_(null, who.m_20183_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.6F, 1.2F);
        }
    }

    /**
     * Sound the realm's chord at the breaker.
     *
     * <p>The realm is read by its overall tier {@code tier + MORTAL}. A miss stays silent rather than throwing,
     * so the chord can never be the thing that fails the breakthrough.
     */
    static void chord(ServerLevel level, Entity who, int tier) {
        try {
            Realm[] realms
                    = Realm.values();
            // The tier is offset by MORTAL's ordinal, so tier 0 lands on MORTAL itself, whose
            // chord is empty and therefore silent. Higher tiers count on the Realm constants after
            // MORTAL running in tier order.
            int at = tier + Realm.MORTAL.ordinal();
            // A tier that lands outside the enum, for example a negative one, returns here before
            // the array is indexed.
            if (at < 0 || at >= realms.length) return;
            BreakthroughChords.play(level, who.m_20185_(), who.m_20186_(), who.m_20189_(), realms[at]);
        } catch (Throwable skipped) {
            // The chord stays silent; the burst above has already been drawn.
        }
    }
}
