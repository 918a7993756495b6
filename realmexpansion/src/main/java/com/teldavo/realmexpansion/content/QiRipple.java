/*
 * Keeps a list of expanding rings started by climbed, each tied to a server level and a start
 * point. A ring shoves nearby small animals once when it starts; after that the server tick
 * handler ages every ring, draws its front at the radius Rules.radius gives, and drops it once its
 * age reaches its tick count. Rules holds the pure arithmetic for radius, point count and which
 * animals are pushed.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A ring of spiritual energy that spreads outward from a player who climbed
 * and pushes small animals away. The ripple is purely cosmetic - it moves
 * animals and draws particles, never breaks a block. Rings advance on the
 * server tick.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QiRipple {
    private QiRipple() {} // static scaffolding

    /**
     * One live ripple: age counts the ticks drawn so far, and the ring is removed once age reaches
     * ticks.
     */
    private static final class Ring {
        final ServerLevel level;
        final Vec3 heart; // where the ring starts
        final int reach;
        final int ticks;
        int age;

        Ring(ServerLevel level, Vec3 heart, int reach, int ticks) {
            this.level = level;
            this.heart = heart;
            this.reach = reach;
            this.ticks = ticks;
        }
    }

    /**
     * Filled by climbed and emptied by the tick handler; climbed refuses new rings once MOST_RINGS
     * are alive.
     */
    private static final List<Ring> RINGS = new ArrayList<>();

    /**
     * A player climbed: a small ripple for a layer, a far larger and longer
     * wave when {@code great}. Server-only like the rest of this class.
     */
    public static void climbed(ServerPlayer player, boolean great) {
        // A null player or a full ring list is ignored, and no ripple happens.
        if (player == null || RINGS.size() >= Rules.MOST_RINGS) return;
        int reach = great ? Rules.REALM_REACH : Rules.LAYER_REACH;
        int ticks = great ? Rules.REALM_TICKS : Rules.LAYER_TICKS;
        Ring ring = new Ring(player.m_284548_(), player.m_20182_(), reach, ticks);
        RINGS.add(ring);
        // Animals are scattered once, at the start, not as the front reaches them.
        scatter(ring);
    }

    /** Push the small animals within the ring's reach away from its heart. */
    private static void scatter(Ring ring) {
        // The box reaches the ring's reach sideways and 10 blocks up and down; the filter then
        // trims it to a sphere of radius reach around the heart.
        AABB box = new AABB(ring.heart, ring.heart).m_82377_(ring.reach, 10.0, ring.reach);
        List<Animal> startled = ring.level.m_6443_(Animal.class, box,
                a -> Rules.small(a.m_20205_()) && Rules.within(a.m_20182_().m_82557_(ring.heart), ring.reach));
        for (Animal animal : startled) {
            Vec3 away = animal.m_20182_().m_82546_(ring.heart);
            // Horizontal distance, floored at 0.1 so an animal standing on the heart does not
            // divide by zero.
            double dist = Math.max(0.1, away.m_165924_());
            // Adds a push of 0.6 blocks a tick along the horizontal direction away from the heart,
            // plus a 0.3 lift.
            animal.m_20256_(animal.m_20184_().m_82520_(
                    away.f_82479_ / dist * Rules.SHOVE_HUNDREDTHS / 100.0, Rules.HOP_HUNDREDTHS / 100.0,
                    away.f_82481_ / dist * Rules.SHOVE_HUNDREDTHS / 100.0));
            // Marks the animal so its changed motion is sent to clients.
            animal.f_19864_ = true;
        }
    }

    /**
     * Advance and render all rings once per server tick.
     */
    @SubscribeEvent
    public static void onQiRippleTick(TickEvent.ServerTickEvent event) {
        // Works once per tick, in the end phase, and not at all while there are no rings.
        if (event.phase != TickEvent.Phase.END || RINGS.isEmpty()) return;
        Iterator<Ring> it = RINGS.iterator();
        while (it.hasNext()) {
            Ring ring = it.next();
            try {
                // Age rises before drawing, so the first front drawn is one tick's share of the
                // reach, not zero.
                ring.age++;
                spread(ring, Rules.radius(ring.age, ring.reach, ring.ticks));
            } catch (Throwable ignored) {
                ring.age = ring.ticks; // a failing ring ends now
            }
            // Removing through the iterator lets rings end mid-loop without disturbing the
            // iteration.
            if (ring.age >= ring.ticks) it.remove();
        }
    }

    private static void spread(Ring ring, double radius) {
        // Points are spaced evenly by angle around the front, at the heart's height.
        int points = Rules.points(radius);
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2 * i / points;
            double x = ring.heart.f_82479_ + Math.cos(angle) * radius;
            double z = ring.heart.f_82481_ + Math.sin(angle) * radius;
            BlockPos at = BlockPos.m_274561_(x, ring.heart.f_82480_, z);
            if (!ring.level.m_46749_(at)) continue; // loaded chunks only
            // The wave itself: a low sheet of particles.
            ring.level.m_8767_(ParticleTypes.f_123810_, x, ring.heart.f_82480_ + 0.2, z,
                    1, 0.1, 0.1, 0.1, 0.0);
            // A few leaves carried along the wind.
            if (i % Rules.LEAF_EVERY == 0) {
                ring.level.m_8767_(ParticleTypes.f_276452_, x, ring.heart.f_82480_ + 2.0, z,
                        1, 0.3, 0.2, 0.3, 0.0);
            }
            // The wave splashes where it finds water.
            if (ring.level.m_6425_(at).m_205070_(FluidTags.f_13131_)
                    || ring.level.m_6425_(at.m_7495_()).m_205070_(FluidTags.f_13131_)) {
                // Water in the point's block or the one below gives a splash one block above the
                // point's block.
                ring.level.m_8767_(ParticleTypes.f_123769_, x, at.m_123342_() + 1.0, z,
                        2, 0.2, 0.0, 0.2, 0.0);
            }
        }
    }

    /**
     * The pure half: where the front is now, the animals it scatters, and the
     * points drawn on a ring.
     */
    public static final class Rules {
        /**
         * A climb's ripple carries this many blocks, and lingers this many ticks.
         */
        public static final int LAYER_REACH = 10;
        public static final int REALM_REACH = 100;
        public static final int LAYER_TICKS = 10;      // half a second
        public static final int REALM_TICKS = 40;
        /**
         * One drawn point per two blocks on the ring - sparse enough to be cheap,
         * dense enough to read as a wave.
         */
        public static final int BLOCKS_PER_MOTE = 2;
        /**
         * Never fewer than this many, so a small ring is still a ring.
         */
        public static final int FEWEST_MOTES = 10;
        /**
         * Every Nth point also shows a leaf.
         */
        public static final int LEAF_EVERY = 10;
        /**
         * Animals this thin (widths, hundredths of a block) are startled away.
         */
        public static final int SMALL_HUNDREDTHS = 70;
        /**
         * How hard they are pushed away (hundredths of a block per tick).
         */
        public static final int SHOVE_HUNDREDTHS = 60;
        /**
         * A beat of hop, so the push reads as a startle.
         */
        public static final int HOP_HUNDREDTHS = 30;
        /**
         * Most rings alive at once.
         */
        public static final int MOST_RINGS = 20;

        private Rules() {}

        /**
         * The front's radius {@code age} ticks in, growing to {@code reach} by the end.
         */
        public static double radius(int age, int reach, int ticks) {
            // A tick count of zero or less puts the front at full reach at once.
            if (ticks <= 0) return reach;
            // Linear growth with age clamped to 0..ticks: age 5 of 10 with reach 10 gives 5.0, so
            // the layer ripple grows one block a tick.
            return (double) reach * Math.max(0, Math.min(ticks, age)) / ticks;
        }

        /**
         * How many points a ring of this radius is drawn as.
         */
        public static int points(double radius) {
            // Circumference over BLOCKS_PER_MOTE, rounded up: radius 100 gives ceil(314.16) = 315
            // points.
            int around = (int) Math.ceil(Math.PI * 2 * Math.max(0.0, radius) / BLOCKS_PER_MOTE);
            // Small rings get at least FEWEST_MOTES: radius 1 gives 4, raised to 10.
            return Math.max(FEWEST_MOTES, around);
        }

        /**
         * Only the small are startled.
         */
        public static boolean small(float width) {
            // Zero width is never small; width 0.6 gives 60 and is startled, while 0.9 gives 90
            // and is not.
            return width > 0.0F && width * 100.0F <= SMALL_HUNDREDTHS;
        }

        /**
         * Inside the reach: the radius squared, so the test costs no sqrt.
         */
        public static boolean within(double distanceSqr, int reach) {
            // Compared against reach squared, so reach 100 allows a squared distance up to 10000;
            // the caller passes the full 3D distance.
            return distanceSqr <= (double) reach * reach;
        }
    }
}
