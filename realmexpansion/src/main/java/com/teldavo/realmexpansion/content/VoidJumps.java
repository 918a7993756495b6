/*
 * Carries a flying player towards a named sphere in their current space by teleporting them in
 * jumps on the server's player tick. go records a Destination in GOING and tells the client the
 * course. On each end-of-tick, onPlayerTick looks the sphere up again by name and sends a course
 * update and an action-bar line once a second. On each jump-interval tick it computes a step with
 * Rules, loads the ground ahead with AHEAD tickets, and teleports once the landing column is
 * loaded. AUTO_OFF holds the players who turned jumping off. Both maps are keyed by player UUID
 * and cleared at logout.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.CourseInfoPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Void Jumps: pick a sphere in a space and be carried towards it in jumps while flying.
 *
 * One flight at a time per player; {@code GOING} is not saved - a flight
 * does not survive logout or restart.
 *
 * While {@link SpaceSwitch} is dormant the whole class stands down.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidJumps {
    private VoidJumps() {
    }

    /**
     * The arithmetic of a void jump.
     *
     * A jump covers {@code blocksPerTick * jumpInterval * voidJumpFactor} blocks.
     */
    public static final class Rules {
        private Rules() {
        }

        /** Blocks a jump covers for a given speed. Zero when speed, interval or factor is not positive. */
        public static double jumpLength(double blocksPerTick, int intervalTicks, double factor) {
            // Any non-positive input gives 0, which onPlayerTick treats as no jump this time.
            // Example: 0.5 blocks a tick, interval 20 and factor 4 give 40 blocks.
            if (blocksPerTick <= 0.0 || intervalTicks <= 0 || factor <= 0.0) {
                return 0.0;
            }
            return blocksPerTick * intervalTicks * factor;
        }

        /** The next point on the way: {@code to} itself if within reach, else {@code jump} blocks towards it. */
        public static Vec3 next(Vec3 from, Vec3 to, double jump) {
            Vec3 way = to.m_82546_(from);
            double distance = way.m_82553_();
            // A zero-length way or a non-positive jump leaves the point unchanged, so a call made
            // at the target stays put instead of dividing by zero.
            if (distance < 1.0e-6 || jump <= 0.0) {
                return from;
            }
            if (distance <= jump) {
                return to;
            }
            // The way is scaled by jump/distance so the step is exactly one jump long. Example:
            // 100 blocks away with a 40-block jump moves 40 along the line and leaves 60.
            return from.m_82549_(way.m_82490_(jump / distance));
        }

        /**
         * Where the player arrives: just outside the surface of the target, on the side
         * they come from, at least half a block out.
         */
        public static Vec3 aim(Vec3 from, Universe.Sphere target, double margin) {
            Vec3 centre = new Vec3(target.x(), target.y(), target.z());
            Vec3 out = from.m_82546_(centre);
            if (out.m_82556_() < 1.0e-6) {
                out = new Vec3(0, 1, 0); // at the centre: come out on top
            }
            // The direction runs from the centre towards the current position, so the player lands
            // on the face they approach. The distance from the centre is the radius plus the
            // margin floor, never less than radius plus 0.5.
            return centre.m_82549_(out.m_82541_().m_82490_(
                    target.radius() + Math.max(0.5, SolidSpheres.Rules.floor(target.radius(), margin))));
        }

        /**
         * Push the point out of every hanging sphere's well except the target's.
         *
         * A well is the sphere's radius times {@code wellReach} (at least once the radius);
         * a point inside one is moved to a block beyond its edge, away from the centre.
         * The target is skipped, matched by identity or by name.
         */
        public static Vec3 bend(Vec3 point, List<Universe.Sphere> hung, Universe.Sphere target,
                                double wellReach) {
            Vec3 out = point;
            for (Universe.Sphere sphere : hung) {
                if (sphere == target || sphere.name().equals(target.name())) {
                    continue; // the aim is not steered around
                }
                // A wellReach below 1 is raised to 1, so a well is never smaller than its sphere.
                // Example: radius 10 and reach 3 give a well of 30, and a point 12 from the centre
                // is moved to 31.
                double well = sphere.radius() * Math.max(1.0, wellReach);
                Vec3 centre = new Vec3(sphere.x(), sphere.y(), sphere.z());
                Vec3 away = out.m_82546_(centre);
                double d = away.m_82553_();
                if (d >= well) {
                    continue;
                }
                if (d < 1.0e-6) {
                    away = new Vec3(0, 1, 0); // dead centre: no direction to be pushed away from
                }
                // Spheres are handled in list order and each push starts from the last result. A
                // push can therefore be caught by a later well, but earlier wells are not checked
                // again.
                out = centre.m_82549_(away.m_82541_().m_82490_(well + 1.0));
            }
            return out;
        }

        /** True once the arrival point is within one jump: the flight ends there. */
        public static boolean arrives(Vec3 from, Universe.Sphere target, double jump, double margin) {
            // The distance is measured to the arrival point, which already lies outside the
            // surface, so the last jump lands exactly on it instead of stopping one full step
            // short.
            return from.m_82554_(aim(from, target, margin)) <= jump;
        }

        /**
         * The speed the flight actually makes: the flying speed times the factor while
         * jumping, the plain flying speed when jumps are off, zero when not flying.
         */
        public static double pace(double blocksPerTick, boolean jumping, double factor) {
            if (blocksPerTick <= 0.0) {
                return 0.0;
            }
            // A negative factor counts as 0 while jumping. Example: 0.5 blocks a tick with factor
            // 4 gives 2.0; with jumps off it stays 0.5.
            return jumping ? blocksPerTick * Math.max(0.0, factor) : blocksPerTick;
        }

        /**
         * Seconds to go at the given pace, rounded up; -1 when the pace is not positive.
         */
        public static int secondsLeft(double distance, double blocksPerTick) {
            if (blocksPerTick <= 0.0) {
                return -1;
            }
            // Distance over pace gives ticks, and dividing by 20 ticks a second gives seconds.
            // Example: 1001 blocks at 2.0 a tick is 500.5 ticks, or 25.025 s, shown as 26.
            return (int) Math.ceil(distance / blocksPerTick / 20.0);
        }

        /** The sphere with that name in the list, case-insensitively. */
        public static Universe.Sphere named(List<Universe.Sphere> hung, String name) {
            if (name == null) {
                return null;
            }
            for (Universe.Sphere sphere : hung) {
                // Only the query is trimmed; sphere names are compared as stored, and the first
                // match in list order wins.
                if (sphere.name().equalsIgnoreCase(name.trim())) {
                    return sphere;
                }
            }
            return null;
        }
    }

    /** The player's current flight: which space, and the name of the sphere it is going to. */
    record Destination(String space, String planet) {
    }

    /**
     * An entry exists only while a flight is set. It is removed on cancel, on arrival, when the
     * sphere can no longer be found, and at logout.
     */
    private static final Map<UUID, Destination> GOING = new ConcurrentHashMap<>();
    /**
     * Only opt-outs are stored, so a player without an entry jumps automatically; the stored value
     * itself is never read.
     */
    private static final Map<UUID, Boolean> AUTO_OFF = new ConcurrentHashMap<>();

    /** Short-lived ticket that loads the ground ahead of a jump. */
    static final TicketType<ChunkPos> AHEAD =
            TicketType.m_9465_("teldavo_realm_expansion:void_jump", Comparator.comparingLong(ChunkPos::m_45588_), 60);

    /**
     * Point the flight at a sphere; {@code planet == null} cancels it.
     * The client is told the new course (or none) right away.
     */
    public static void go(ServerPlayer player, String space, String planet) {
        if (planet == null) {
            GOING.remove(player.m_20148_());
        } else {
            GOING.put(player.m_20148_(), new Destination(space, planet));
        }
        // A name that matches no sphere sends an empty course while GOING still holds the flight.
        // The next tick in that space then drops it.
        tellCourse(player, planet == null
                ? null
                : Rules.named(Universe.spheresIn(space), planet), space, -1);
    }

    /** Send the player's course to the client, or an empty course when there is no target. */
    static void tellCourse(ServerPlayer player, Universe.Sphere target, String space, int seconds) {
        // While UniverseGravity stands down nothing is sent at all, not even the empty course.
        if (UniverseGravity.standsDown()) {
            return;
        }
        RealmExpansionNetwork.sendTo(player, target == null
                ? CourseInfoPacket.none()
                : new CourseInfoPacket(true, space, target.target(), target.name(),
                target.x(), target.y(), target.z(), target.radius(), seconds));
    }

    public static Destination going(ServerPlayer player) {
        return GOING.get(player.m_20148_());
    }

    /** Turn automatic jumping on or off for the player. */
    public static void auto(ServerPlayer player, boolean on) {
        if (on) {
            AUTO_OFF.remove(player.m_20148_());
        } else {
            AUTO_OFF.put(player.m_20148_(), true);
        }
    }

    /**
     * True unless the player turned jumping off, so a new or returning player starts with jumping
     * on.
     */
    public static boolean auto(ServerPlayer player) {
        return !AUTO_OFF.containsKey(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing both entries means a flight never survives a logout and jumping is back on at
        // the next login.
        GOING.remove(event.getEntity().m_20148_());
        AUTO_OFF.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (SpaceSwitch.dormant()) return;
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // With either switch off, flights stay recorded but nothing moves.
        if (!UniverseNumbers.doors || !UniverseNumbers.voidJumps) {
            return;
        }
        Destination going = GOING.get(player.m_20148_());
        if (going == null) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        String here = Universe.idOf(level.m_46472_());
        // While the player is in another world the flight waits rather than ends, and it resumes
        // on return to the space.
        if (!going.space().equals(here) || !Universe.isSpace(here)) {
            return; // not in the flight's space
        }
        Universe.Sphere target = Rules.named(Universe.spheresIn(here), going.planet());
        if (target == null) {
            // The target sphere no longer exists here, so the flight is dropped and the client's
            // course cleared.
            GOING.remove(player.m_20148_());
            tellCourse(player, null, here, -1);
            return;
        }
        double pace = SteepedFlight.topSpeedOf(player);
        if (pace <= 0.0 || !UniverseDoors.flyer(player)) {
            return; // only flying players jump
        }
        int tick = player.f_8924_.m_129921_();
        Vec3 from = player.m_20182_();
        Vec3 aim = Rules.aim(from, target, UniverseNumbers.sphereMargin);
        // Every 20 ticks the remaining time is computed at the effective pace, which is the plain
        // flying speed when jumps are off, and sent both as a course packet and as an action-bar
        // line.
        if (tick % 20 == 0) {
            int seconds = Rules.secondsLeft(from.m_82554_(aim), Rules.pace(pace, auto(player), UniverseNumbers.voidJumpFactor));
            tellCourse(player, target, here, seconds);
            player.m_5661_(Component.m_237113_(String.format(java.util.Locale.ROOT,
                    "→ %s · %,d blocks · %d s%s", name(target), (long) from.m_82554_(aim), seconds,
                    auto(player) ? "" : " · jumps off")), true);
        }
        // An interval of zero or less is treated as 1, which keeps the modulo away from zero. With
        // jumps off, nothing below runs.
        if (!auto(player) || tick % Math.max(1, UniverseNumbers.jumpInterval) != 0) {
            return;
        }
        double jump = Rules.jumpLength(pace, Math.max(1, UniverseNumbers.jumpInterval), UniverseNumbers.voidJumpFactor);
        if (jump <= 0.0) {
            return;
        }
        List<Universe.Sphere> hung = Universe.spheresIn(here);
        boolean last = Rules.arrives(from, target, jump, UniverseNumbers.sphereMargin);
        // Only intermediate points are bent out of other spheres' wells; the final landing on the
        // arrival point is never moved.
        Vec3 to = last ? aim : Rules.next(from, aim, jump);
        if (!last && UniverseNumbers.jumpAvoid) {
            to = Rules.bend(to, hung, target, UniverseNumbers.wellReach);
        }
        // Tickets are placed before the loaded check, so a jump that has to wait for its ground
        // has already requested it on this attempt.
        ahead(level, to, aim, jump);
        if (!UniverseDoors.ready(level, to.f_82479_, to.f_82481_)) {
            return; // the ground at the landing point is not loaded yet: try again next time
        }
        if (last) {
            GOING.remove(player.m_20148_()); // arrived: the flight is over
            tellCourse(player, null, here, -1);
        }
        // Reached only when the landing column is loaded; otherwise the player stays put until the
        // next interval tick tries again.
        player.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** Load the ground ahead: the landing point and the two steps after it. */
    static void ahead(ServerLevel level, Vec3 to, Vec3 aim, double jump) {
        // A negative preload setting becomes 0, and each ticket is placed one level wider than the
        // setting.
        int radius = Math.max(0, UniverseNumbers.jumpPreload);
        ServerChunkCache chunks = level.m_7726_();
        List<Vec3> points = new ArrayList<>();
        points.add(to);
        Vec3 point = to;
        for (int i = 0; i < 2; i++) {
            // The two extra points follow the straight line from the possibly bent landing point
            // to the aim, without bending. Near the aim they collapse onto it, so the same chunk
            // may be asked for more than once.
            point = Rules.next(point, aim, jump);
            points.add(point);
        }
        for (Vec3 p : points) {
            // Flooring before the shift keeps negative coordinates in the right chunk: -0.5 falls
            // in chunk -1, not 0.
            ChunkPos at = new ChunkPos((int) Math.floor(p.f_82479_) >> 4, (int) Math.floor(p.f_82481_) >> 4);
            chunks.m_8387_(AHEAD, at, radius + 1, at);
        }
    }

    /** The sphere's name for display: underscores as spaces, first letter upper case. */
    static String name(Universe.Sphere sphere) {
        String word = sphere.name().replace('_', ' ');
        // Example: "black_hole" is shown as "Black hole", and an empty name is shown as "?".
        return word.isEmpty() ? "?" : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
