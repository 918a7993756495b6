package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The pull planets exert on things floating in a space dimension.
 *
 *     <p>A planet has a `gravity` weight, a percentage of the Earth norm. Just outside a planet's hull a well draws
 *     entities toward its centre, scaled by that weight: a weight of 50 pulls at half strength, a weight of 0 not at
 *     all.
 *
 *     <h3>The formula</h3>
 *     `accel = wellPull * gravity% / 100`, applied along the vector toward the centre, between `radius` and
 *     `radius + pullHeight`. Outside that shell there is no pull.
 *
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniverseSpace {

    private UniverseSpace() {
    }

    /**
     * The pull, as arithmetic.
     */
    public static final class Rules {

        private Rules() {
        }

        /** Acceleration in blocks/tick² at `distance` from a planet centre; 0 outside the well. */
        public static double pull(
                double distance, double radius,
                double pullHeight, double wellPull, double gravity) {
            if (wellPull <= 0 || radius <= 0 || pullHeight <= 0 || distance <= radius) {
                return 0;
            }
            if (distance > radius + pullHeight) {
                return 0;
            }

            double weight = UniverseGravity.Rules.percent(gravity) / 100.0d;

            return wellPull * weight;
        }

        /** The gravity weight of a world; without a world, the Earth norm of 100. */
        public static double weightOf(Universe.World world) {
            return world == null ? 100.0d : world.gravity();
        }

        /**
         * Whether the well has a hold on this entity at all.
         *
         * <p>Flyers are never pulled; players only when `playersPulled` allows it.
         */
        public static boolean pulled(
                boolean flying, boolean player, boolean playersPulled) {
            if (flying) {
                return false;
            }
            return !player || playersPulled;
        }

        /** Which well owns a point: the one whose surface is nearest. */
        public static Universe.Sphere nearest(List<Universe.Sphere> hung, double x, double y, double z) {
            Universe.Sphere best = null;
            double nearest = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                double d = sphere.distance(x, y, z) - sphere.radius();
                if (d < nearest) {
                    nearest = d;
                    best = sphere;
                }
            }
            return best;
        }

        /**
         * The new velocity after the pull draws the entity toward `toward`.
         *
         * <p>The resulting speed is capped at `terminal` when that is positive.
         */
        public static Vec3 drawn(Vec3 motion, Vec3 from, Vec3 toward, double pull, double terminal) {
            if (pull <= 0) {
                return motion;
            }

            Vec3 way = toward.m_82546_(from);

            if (way.m_82556_() < 1.0e-6d) {
                return motion;
            }

            Vec3 next = motion.m_82549_(way.m_82541_().m_82490_(pull));
            double speed = next.m_82553_();

            if (speed > terminal && terminal > 0) {
                next = next.m_82490_(terminal / speed);
            }

            return next;
        }

        /**
         * The velocity a space-dwelling mob is given for chasing a quarry.
         *
         * <p>In space the ground pathfinder has nothing to work with, so the chase is written directly: straight at
         * the quarry, `speed` blocks a tick, never further than the quarry is.
         *
         * {@link Vec3#ZERO} when there is nothing worth moving for — already on the quarry, or no speed to move with.
         */
        public static Vec3 chase(Vec3 from, Vec3 to, double speed) {
            Vec3 way = to.m_82546_(from);
            double distance = way.m_82553_();

            if (distance < 1.0e-6d || speed <= 0) {
                return Vec3.f_82478_;
            }

            return distance <= speed ? way : way.m_82490_(speed / distance);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (!UniverseNumbers.doors || !Universe.charted()) {
            return;
        }

        String here = Universe.idOf(level.m_46472_());

        if (!Universe.isSpace(here) || event.getEntity().m_20159_() || !UniverseDoors.travels(event.getEntity())) {
            return;
        }
        if (event.getEntity() instanceof Mob hunter && hunt(hunter)) {
            return;
        }

        draw(event.getEntity(), Universe.spheresIn(here));
    }

    /**
     * Move a hunting mob toward its quarry.
     *
     * <p>True once the quarry is alive, in this dimension, and the chase speed is positive — the caller then leaves
     * the mob's movement entirely to the chase. False otherwise, so the well's pull applies as usual.
     */
    static boolean hunt(Mob hunter) {
        LivingEntity quarry = hunter.m_5448_();

        if (quarry == null || !quarry.m_6084_() || quarry.m_9236_() != hunter.m_9236_()) {
            return false;
        }

        double speed = UniverseNumbers.spaceChaseSpeed;

        if (speed <= 0) {
            return false;
        }

        Vec3 step = Rules.chase(hunter.m_20182_(), quarry.m_20182_(), speed);

        hunter.m_21573_().m_26573_();
        hunter.m_21563_().m_24960_(quarry, 30.0f, 30.0f);
        hunter.m_20256_(step);

        return true;
    }

    static void draw(LivingEntity entity, List<Universe.Sphere> hung) {
        if (!Rules.pulled(
                UniverseDoors.flyer(entity),
                entity instanceof ServerPlayer,
                UniverseNumbers.wellsPullPlayers)) {
            return;
        }

        Universe.Sphere planet = Rules.nearest(hung, entity.m_20185_(), entity.m_20186_(), entity.m_20189_());

        if (planet == null) {
            return;
        }

        double pull = Rules.pull(
                planet.distance(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                planet.radius(),
                UniverseNumbers.pullHeight,
                UniverseNumbers.wellPull,
                Rules.weightOf(Universe.worldOf(planet.target())));

        if (pull <= 0) {
            return;
        }

        Vec3 centre = new Vec3(planet.x(), planet.y(), planet.z());

        entity.m_20256_(Rules.drawn(entity.m_20184_(), entity.m_20182_(), centre, pull, UniverseNumbers.wellTerminal));

        /*
         * Players move on their own client; marking the player makes the server send the new velocity to it.
         */
        if (entity instanceof ServerPlayer) {
            entity.f_19864_ = true;
        }
    }
}
