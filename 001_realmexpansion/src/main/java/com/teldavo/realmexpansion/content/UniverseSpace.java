/*
 * Moves living creatures in space dimensions on the server each tick. onLivingTick drops creatures
 * that are not on a server level, not in a space world or not able to travel. It then steers a mob
 * that has a live target in its level toward that target, or otherwise pulls the creature toward
 * the planet whose surface is nearest. Rules holds the arithmetic as static methods with no world
 * access, and the tick handler feeds it positions and settings read fresh from UniverseNumbers on
 * every tick.
 */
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

/** Gravity wells in space: every living creature in a space dimension is drawn toward the
 *  nearest planet, weighted by that planet's gravity, and hunting mobs chase their target
 *  through the void.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniverseSpace {

    private UniverseSpace() {}

    /** The pure arithmetic. Touches no world. */
    public static final class Rules {

        private Rules() {}

        /** The pull a creature feels, in blocks per tick squared. Zero inside the sphere and
         *  beyond its reach height. Takes each planet's own weight.
         *  @return the acceleration, toward the well. */
        public static double pull(double surface, double reach, double height,
                                  double strength, double weightPercent) {
            // Any strength, reach or height of zero or less means no pull. draw passes the
            // distance to the planet's centre as surface and the radius as reach, so the pull acts
            // only in the shell between radius and radius + height: with radius 50 and height 100,
            // a creature is pulled at 120 but not at 40 or 160.
            if (!(strength > 0 && reach > 0 && height > 0)) return 0;
            if (surface > reach && surface <= reach + height)
                return strength * UniverseGravity.Rules.percent(weightPercent) / 100.0;
            return 0;
        }

        /** The weight a world's wells pull with. */
        public static double weightOf(Universe.World world) {
            // A missing world falls back to weight 100.
            return world == null ? 100 : world.gravity();
        }

        /** May this creature be drawn. Nobody is drawn while they fly; a player is drawn only
         *  where wells pull players.
         *  @return true to draw them. */
        public static boolean pulled(boolean flying, boolean player, boolean wellsPullPlayers) {
            // A creature that is not a player and not flying is always drawn, and wellsPullPlayers
            // decides only for players.
            if (flying) return false;
            return !player || wellsPullPlayers;
        }

        /** The well a creature feels: the one whose surface is nearest. The surface distance is
         *  the distance to the centre less the radius.
         *  @return the nearest well, or null. */
        public static Universe.Sphere nearest(List<Universe.Sphere> hung, double x, double y, double z) {
            // Spheres are ranked by distance to the surface, not the centre: one 100 away with
            // radius 80 (surface 20) beats one 50 away with radius 10 (surface 40). An empty list
            // returns null, and on a tie the earlier sphere wins because the comparison is strict.
            Universe.Sphere best = null;
            double nearest = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                double surface = sphere.distance(x, y, z) - sphere.radius();
                if (surface < nearest) { nearest = surface; best = sphere; }
            }
            return best;
        }

        /** Add the pull toward a point to the creature's motion, capping the resulting speed at
         *  the terminal speed.
         *  @return the new motion. */
        public static Vec3 drawn(Vec3 motion, Vec3 from, Vec3 toward, double pull, double terminal) {
            // A terminal of 0 or less disables the speed cap. Above it, a result that is too fast
            // is scaled by terminal/speed, so speed 1.5 with terminal 1.0 is scaled by two thirds.
            if (pull <= 0) return motion;
            Vec3 way = toward.m_82546_(from);
            if (way.m_82556_() < 1.0e-6) return motion;
            Vec3 next = motion.m_82549_(way.m_82541_().m_82490_(pull));
            double speed = next.m_82553_();
            if (speed > terminal && terminal > 0) next = next.m_82490_(terminal / speed);
            return next;
        }

        /** The step a hunter takes toward its quarry across the void, not past it.
         *  @return the velocity. */
        public static Vec3 chase(Vec3 from, Vec3 to, double speed) {
            // Within one step of the quarry the whole remaining offset is returned, so the hunter
            // stops on it. Farther away the offset is scaled by speed/distance, so distance 3 at
            // speed 0.6 is scaled by 0.2. A zero speed or matching positions give no motion.
            Vec3 way = to.m_82546_(from);
            double distance = way.m_82553_();
            if (distance < 1.0e-6 || speed <= 0) return Vec3.f_82478_;
            return distance <= speed ? way : way.m_82490_(speed / distance);
        }
    }

    /** Draw every living creature in space toward the nearest well, and move hunting mobs
     *  toward their target.
     *  @param event — each living creature's tick */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Each guard returns before any motion is changed, so a creature that fails one keeps its
        // own movement.
        if (SpaceSwitch.dormant()) return;
        LivingEntity who = event.getEntity();
        if (!(who.m_9236_() instanceof ServerLevel level) || !UniverseNumbers.doors || !Universe.charted()) return;
        String here = Universe.idOf(level.m_46472_());
        if (!Universe.isSpace(here) || who.m_20159_() || !UniverseDoors.travels(who)) return;
        if (who instanceof Mob mob && hunt(mob)) return; // a hunting mob is steered, not pulled
        draw(who, Universe.spheresIn(here));
    }

    /** Move a mob toward its living target in the same level at the configured chase speed.
     *  @return true when there was a quarry to hunt, so that the pull does not then drag it back. */
    static boolean hunt(Mob mob) {
        LivingEntity quarry = mob.m_5448_();
        // With no target, a target that fails m_6084_, or a target in another level, the mob is
        // left to the pull instead.
        if (quarry == null || !quarry.m_6084_() || quarry.m_9236_() != mob.m_9236_()) return false;
        // A chase speed of 0 or less also hands the mob back to the pull rather than leaving it
        // unsteered.
        if (UniverseNumbers.spaceChaseSpeed <= 0) return false;
        Vec3 step = Rules.chase(mob.m_20182_(), quarry.m_20182_(), UniverseNumbers.spaceChaseSpeed);
        mob.m_21573_().m_26573_(); // walking in the air is no walking at all
        mob.m_21563_().m_24960_(quarry, 30, 30);
        mob.m_20256_(step);
        return true;
    }

    /** Pull the creature toward the nearest planet, weighted by that planet's gravity.
     *  @param who — the creature
     *  @param hung — the planets of the space it floats in */
    static void draw(LivingEntity who, List<Universe.Sphere> hung) {
        // Flying creatures, and players when wellsPullPlayers is off, are skipped before any
        // sphere search.
        if (!Rules.pulled(UniverseDoors.flyer(who), who instanceof ServerPlayer, UniverseNumbers.wellsPullPlayers)) return;
        // A creature for which UniverseGravity.pressed returns true is not pulled here.
        if (UniverseGravity.pressed(who)) return;
        Universe.Sphere planet = Rules.nearest(hung, who.m_20185_(), who.m_20186_(), who.m_20189_());
        if (planet == null) return;
        double pull = Rules.pull(planet.distance(who.m_20185_(), who.m_20186_(), who.m_20189_()),
            planet.radius(), UniverseNumbers.pullHeight, UniverseNumbers.wellPull,
            Rules.weightOf(Universe.worldOf(planet.target())));
        // A creature outside the band, or any pull with strength off, leaves the motion unchanged.
        if (pull <= 0) return;
        Vec3 centre = new Vec3(planet.x(), planet.y(), planet.z());
        who.m_20256_(Rules.drawn(who.m_20184_(), who.m_20182_(), centre, pull, UniverseNumbers.wellTerminal));
        if (who instanceof ServerPlayer sp) sp.f_19864_ = true;
    }
}
