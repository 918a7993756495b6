package com.teldavo.realmexpansion.content;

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
 * Void jumps: how a cultivator crosses a space universe.
 *
 * To leave a planet for another planet you set a destination; this system CARRIES YOU THERE,
 * repeatedly "jumping" like stepping stones across the void between celestial bodies. The chunks
 * ahead of each jump are reserved before you leave, so you never land in ground that is not there yet.
 *
 * This class advances the jumps for each player with a destination.
 * The rule (where a jump lands, how far it is) lives in VoidJumps.Rules below.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidJumps {

    private VoidJumps() {}

    // ───────────────────────────────────────────────────────────────────────────────
    // THE RULE — pure, so it is tested without a server.
    // ───────────────────────────────────────────────────────────────────────────────
    /** The void-jump rules. */
    public static final class Rules {
        private Rules() {}

        /** One jump's reach: the flyer's speed (blocks/tick) × the jump interval × the jump factor.
         *  0 means no jump can be made. */
        public static double jumpLength(double blocksPerTick, int intervalTicks, double factor) {
            if (blocksPerTick <= 0 || intervalTicks <= 0 || factor <= 0) return 0;
            return blocksPerTick * (double) intervalTicks * factor;
        }

        /** The position after one jump from {@code from} toward {@code to}: a full step, no more. */
        public static Vec3 next(Vec3 from, Vec3 to, double jump) {
            Vec3 toward = to.m_82546_(from);
            double dist = toward.m_82553_();
            if (dist < 1.0e-6 || jump <= 0) return from;
            if (dist <= jump) return to; // the destination is within one jump
            return from.m_82549_(toward.m_82490_(jump / dist));
        }

        /** The point a jump AIMS for on a planet: not its centre but a safe stand-off just outside its
         *  sphere, on the approach side, so you arrive above the planet, never into the rock.
         *  {@code margin} is the clearance. With no approach line (standing on its centre) it rises above it. */
        public static Vec3 aim(Vec3 from, Universe.Sphere target, double margin) {
            Vec3 centre = new Vec3(target.x(), target.y(), target.z());
            Vec3 out = from.m_82546_(centre);
            if (out.m_82556_() < 1.0e-6) out = new Vec3(0, 1, 0); // already at the centre: rise above it
            Vec3 unit = out.m_82541_();
            double stand = target.radius() + Math.max(0.5, margin / 2.0); // half the clearance, at least half a block
            return centre.m_82549_(unit.m_82490_(stand));
        }

        /** Bend a jump past the WELLS of the other planets, so a crossing goes around the gravity
         *  instead of through it. Pure so it is tested without a universe.
         *
         *  Each planet's well reaches its radius times {@code wells} (at least one radius), so a jump
         *  that would carry you within that reach of one is pushed radially outward past the boundary.
         *
         *  The target itself is skipped, so the last step can still reach {@link #aim}. */
        public static Vec3 bend(Vec3 point, List<Universe.Sphere> hung,
                Universe.Sphere target, double wells) {
            Vec3 out = point;
            for (Universe.Sphere sphere : hung) {
                if (sphere == target || sphere.name().equals(target.name())) continue;
                double reach = sphere.radius() * Math.max(1.0, wells);
                Vec3 centre = new Vec3(sphere.x(), sphere.y(), sphere.z());
                Vec3 away = out.m_82546_(centre);
                double dist = away.m_82553_();
                if (dist >= reach) continue;
                if (dist < 1.0e-6) away = new Vec3(0, 1, 0); // dead centre: rise out of it
                // Step radially one block past the well's edge, so the next step starts OUTSIDE the well.
                out = centre.m_82549_(away.m_82541_().m_82490_(reach + 1.0));
            }
            return out;
        }

        /** Whether the next jump gets there: the aim point is within one jump. */
        public static boolean arrives(Vec3 from, Universe.Sphere target, double jump, double margin) {
            return from.m_82554_(aim(from, target, margin)) <= jump;
        }

        /** How many seconds remain to a point {@code distance} blocks away at {@code blocksPerTick}
         *  — for the dashboard's ETA. -1 when the speed is not positive. */
        public static int secondsLeft(double distance, double blocksPerTick) {
            if (blocksPerTick <= 0) return -1;
            return (int) Math.ceil(distance / blocksPerTick / 20.0);
        }

        /** Resolve a planet name (by sphere name, ignoring case) among the given spheres, or null. */
        public static Universe.Sphere named(List<Universe.Sphere> hung, String name) {
            if (name == null) return null;
            for (Universe.Sphere sphere : hung) if (sphere.name().equalsIgnoreCase(name.trim())) return sphere;
            return null;
        }
    }

    // ───────────────────────────────────────────────────────────────────────────────
    // THE RIDER — where each player is going.
    // ───────────────────────────────────────────────────────────────────────────────

    /** Where a player is going: the space universe they are in and the planet they want. */
    record Destination(String space, String planet) {}

    /** The standing destination per player. In-memory only. */
    private static final Map<UUID, Destination> GOING = new ConcurrentHashMap<>();

    /** Players who switched automatic jumping off. Default ON: a cultivator sets a destination
     *  once and is CARRIED THERE. In-memory. */
    private static final Map<UUID, Boolean> AUTO_OFF = new ConcurrentHashMap<>();

    /** The ticket kind that keeps the next jumps' chunks loaded while a cultivator is mid-flight, so a
     *  long void-step never lands in ground that is not there yet. */
    static final TicketType<ChunkPos> AHEAD =
            TicketType.m_9465_("teldavo_realm_expansion:void_jump",
                    Comparator.comparingLong(ChunkPos::m_45588_), 60);

    public static void go(ServerPlayer player, String space, String planet) {
        if (planet == null) GOING.remove(player.m_20148_());
        else GOING.put(player.m_20148_(), new Destination(space, planet));
    }

    public static Destination going(ServerPlayer player) { return GOING.get(player.m_20148_()); }

    public static void auto(ServerPlayer player, boolean on) {
        if (on) AUTO_OFF.remove(player.m_20148_());
        else AUTO_OFF.put(player.m_20148_(), Boolean.TRUE);
    }

    public static boolean auto(ServerPlayer player) { return !AUTO_OFF.containsKey(player.m_20148_()); }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        GOING.remove(event.getEntity().m_20148_());
        AUTO_OFF.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) return;
        if (!UniverseNumbers.doors || !UniverseNumbers.voidJumps) return;

        Destination going = GOING.get(player.m_20148_());
        if (going == null) return;
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        String here = Universe.idOf(level.m_46472_());
        if (!going.space().equals(here) || !Universe.isSpace(here)) return; // only inside its own universe

        // A destination whose planet no longer exists here clears itself.
        Universe.Sphere target = Rules.named(Universe.spheresIn(here), going.planet());
        if (target == null) {
            GOING.remove(player.m_20148_());
            return;
        }
        double pace = SteepedFlight.topSpeedOf(player);
        if (pace <= 0 || !UniverseDoors.flyer(player)) return;

        int tick = player.f_8924_.m_129921_();

        // The dashboard's ETA, once a second — before the jump math so it runs even when jumps are
        // paused. Seconds by the flyer's top speed.
        Vec3 at = player.m_20182_();
        Vec3 arrivalAim = Rules.aim(at, target, UniverseNumbers.sphereMargin);
        if (tick % 20 == 0) {
            int seconds = Rules.secondsLeft(at.m_82554_(arrivalAim), pace);
            player.m_5661_(Component.m_237113_(String.format(Locale.ROOT,
                    "→ %s · %,d blocks · %d s%s", name(target), (long) at.m_82554_(arrivalAim),
                    seconds, auto(player) ? "" : " · jumps off")), true);
        }

        if (!auto(player)) return; // toggled off: hold the bearing, do not jump
        int interval = Math.max(1, UniverseNumbers.jumpInterval);
        if (tick % interval != 0) return;

        // One jump per interval, recomputed where you stand.
        double jump = Rules.jumpLength(pace, interval, UniverseNumbers.jumpFactor);
        if (jump <= 0) return;

        // The planets hung in this space, for bending around their wells.
        List<Universe.Sphere> hung = Universe.spheresIn(here);

        Vec3 next;
        if (Rules.arrives(at, target, jump, UniverseNumbers.sphereMargin)) {
            // The jump that gets you there LANDS you — never flown past, never through the sphere.
            next = arrivalAim;
            GOING.remove(player.m_20148_()); // arrived
        } else {
            next = Rules.next(at, arrivalAim, jump);
            if (UniverseNumbers.jumpAvoid) {
                next = Rules.bend(next, hung, target, UniverseNumbers.wellReach);
            }
        }
        // Load the chunks ahead of the jump BEFORE you leave, so arrival finds the ground already there.
        ahead(level, next, arrivalAim, jump);
        player.m_6021_(next.f_82479_, next.f_82480_, next.f_82481_);
    }

    /** Reserve the chunks ahead of a jump: the landing spot and the next couple of steps toward the
     *  goal, held by a short-lived ticket so the world is generated before you reach it.
     *  The reservation expires by itself, so a destination abandoned mid-flight frees the ground. */
    static void ahead(ServerLevel level, Vec3 to, Vec3 aim, double jump) {
        int radius = Math.max(0, UniverseNumbers.jumpPreload);
        ServerChunkCache chunks = level.m_7726_();
        List<Vec3> points = new ArrayList<>();
        points.add(to);
        Vec3 point = to;
        for (int step = 0; step < 2; step++) {
            point = Rules.next(point, aim, jump);
            points.add(point);
        }
        for (Vec3 p : points) {
            ChunkPos at = new ChunkPos(
                    ((int) Math.floor(p.f_82479_)) >> 4, ((int) Math.floor(p.f_82481_)) >> 4);
            chunks.m_8387_(AHEAD, at, radius + 1, at);
        }
    }

    /** A planet's name for the readout: its own name, underscores as spaces, capitalised. */
    static String name(Universe.Sphere sphere) {
        String word = sphere.name().replace('_', ' ');
        return word.isEmpty() ? "?" : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
