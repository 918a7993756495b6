/*
 * Keeps entities from moving into spheres in a space world. held takes an entity and its intended
 * movement, gets the spheres of its world through hungIn, and passes position, movement and
 * velocity as plain numbers to Rules.hold. hold picks the sphere the step meets first and asks
 * clamp for a corrected step and velocity. hungIn caches one list per side: the server rebuilds it
 * when the world, the chart object or the margin changes, and the client when the count of
 * received packets changes. Players are held only on their client.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Makes the spheres hung in a space world solid: an entity's step that would cross a sphere's
 * shell is clamped to it and slid along its surface, and its velocity into the shell is cut.
 */
public final class SolidSpheres {
    private SolidSpheres() {
    }

    /** The pure rules beneath the sphere floor: where an entity reaching a shell rests and how a
     *  held step is clamped. */
    public static final class Rules {
        /** The least floor depth, as a fraction of the sphere's own radius. */
        public static final double FLOOR_SHARE = 0.002;

        private Rules() {
        }

        /**
         * The distance past a sphere's shell at which an entity is held: half the margin, or the
         * {@link #FLOOR_SHARE} of the radius, whichever is greater.
         */
        public static double floor(double radius, double margin) {
            // Negative inputs count as zero. Radius 1000 with margin 4 gives max(2, 2) = 2; radius
            // 100 with margin 4 gives max(2, 0.2) = 2; radius 5000 with margin 1 gives max(0.5,
            // 10) = 10.
            return Math.max(Math.max(0.0, margin) / 2.0, FLOOR_SHARE * Math.max(0.0, radius));
        }

        /** Twice the {@link #floor}. */
        public static double reach(double radius, double margin) {
            return 2.0 * floor(radius, margin);
        }

        /**
         * The depth past the shell where the drawn dome stands fully opaque: the {@link #reach},
         * or a quarter of the air when that is greater; a non-positive air counts as none.
         */
        public static double door(double radius, double margin, double air) {
            // Radius 1000, margin 4 and air 40 give a reach of 4 and a quarter air of 10, so the
            // door is 10.
            return Math.max(reach(radius, margin), Math.max(0.0, air) / 4.0);
        }

        /** The door of one sphere. */
        public static double door(Universe.Sphere sphere, double margin) {
            return door(sphere.radius(), margin, sphere.air());
        }

        /**
         * The opacity of a sphere's dome at a distance from its centre: full up to the door past
         * the shell, falling linearly to nothing at the air's edge, and nothing at all when the
         * air does not reach past the door.
         */
        public static double veil(double radius, double margin, double air, double distance) {
            double door = door(radius, margin, air);
            // Written as a negated comparison so a NaN air also gives no veil. When the air does
            // not pass the door there is no band to fade across, and the final division would be
            // by zero or a negative.
            if (!(air > door)) {
                return 0.0;
            }
            // over is measured from the bare radius, matching how the door and the air are
            // measured from the shell.
            double over = distance - radius;
            if (over >= air) {
                return 0.0;
            }
            if (over <= door) {
                return 1.0;
            }
            // A linear fade: with a door of 10 and an air of 40, a point 25 past the shell gets
            // (40 - 25) / 30 = 0.5.
            return (air - over) / (air - door);
        }

        /**
         * The step a position may take against one sphere. Null means no change: a still step,
         * one already within the grown shell moving outward, one that never meets the shell, or
         * one whose rest leaves it outward. Otherwise {dx, dy, dz, vx, vy, vz}: the corrected
         * displacement, ending on the shell's grown radius in the direction the step slid to,
         * and the velocity with its component into the sphere cancelled.
         */
        public static double[] clamp(Universe.Sphere sphere, double margin,
            double px, double py, double pz, double dx, double dy, double dz, double vx, double vy, double vz) {
            // Also returns null when any component is NaN, because the comparison then fails.
            if (!(dx * dx + dy * dy + dz * dz > 0.0)) {
                return null;
            }
            double floor = floor(sphere.radius(), margin);
            // The entity is held against the radius plus the floor, so it rests a little outside
            // the sphere's surface.
            double grown = sphere.radius() + floor;
            double fx = px - sphere.x();
            double fy = py - sphere.y();
            double fz = pz - sphere.z();
            double from = Math.sqrt(fx * fx + fy * fy + fz * fz);
            // Inside the grown shell with an outward component, the step passes freely, so an
            // entity that starts inside can always leave.
            if (from <= grown && fx * dx + fy * dy + fz * dz > 0.0) {
                return null;
            }
            // t is used as the fraction of the step at which the grown shell is reached, and a
            // negative value as no meeting.
            double t = UniverseDoors.Rules.meets(sphere, px, py, pz, px + dx, py + dy, pz + dz, floor);
            if (t < 0.0) {
                return null;
            }
            double qx = fx + dx * t;
            double qy = fy + dy * t;
            double qz = fz + dz * t;
            double at = Math.sqrt(qx * qx + qy * qy + qz * qz);
            // The outward normal at the contact point. A contact at the very centre falls back to
            // straight up, which avoids dividing by zero.
            double nx = 0.0;
            double ny = 1.0;
            double nz = 0.0;
            if (at > 1e-9) {
                nx = qx / at;
                ny = qy / at;
                nz = qz / at;
            }
            // r is the part of the step left after contact.
            double rx = dx * (1.0 - t);
            double ry = dy * (1.0 - t);
            double rz = dz * (1.0 - t);
            double inward = rx * nx + ry * ny + rz * nz;
            // When contact comes partway through and the remainder points outward or along the
            // surface, nothing needs holding. At t of zero the entity is already at the shell, so
            // its step is always slid.
            if (t > 0.0 && inward >= 0.0) {
                return null;
            }
            // Removing the normal part of the remainder leaves a tangential slide; e is where that
            // slide would end before being pulled back onto the shell.
            double ex = qx + rx - inward * nx;
            double ey = qy + ry - inward * ny;
            double ez = qz + rz - inward * nz;
            double end = Math.sqrt(ex * ex + ey * ey + ez * ez);
            double ux = nx;
            double uy = ny;
            double uz = nz;
            if (end > 1e-9) {
                ux = ex / end;
                uy = ey / end;
                uz = ez / end;
            }
            // The end point lies at the contact distance along e's direction, and m is the move
            // from the start to it. Example: centre at the origin, grown radius 12, start
            // (0,20,0), step (0,-20,0), contact at t = 0.4. Then q = (0,12,0), r = (0,-12,0),
            // inward = -12, e = (0,12,0), and m = (0,-8,0).
            double kept = Math.max(at, 0.0);
            double mx = ux * kept - fx;
            double my = uy * kept - fy;
            double mz = uz * kept - fz;
            double toward = vx * ux + vy * uy + vz * uz;
            double cut = Math.min(0.0, toward);
            // Only a velocity component pointing into the sphere is cancelled, and an outward one
            // is kept. In the example, a velocity of (0,-1,0) gives a cut of -1 and becomes
            // (0,0,0).
            return new double[] {mx, my, mz, vx - cut * ux, vy - cut * uy, vz - cut * uz};
        }

        /**
         * The step clamped against the sphere the step meets first, or null when none is met.
         * Spheres too far from the start for the step to reach are skipped.
         */
        public static double[] hold(List<Universe.Sphere> hung, double margin,
            double px, double py, double pz, double dx, double dy, double dz, double vx, double vy, double vz) {
            if (hung == null || hung.isEmpty()) {
                return null;
            }
            double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (!(length > 0.0)) {
                return null;
            }
            Universe.Sphere first = null;
            double soonest = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                double grown = sphere.radius() + floor(sphere.radius(), margin);
                double gx = px - sphere.x();
                double gy = py - sphere.y();
                double gz = pz - sphere.z();
                // A quick reject: a start farther from the centre than the grown radius plus the
                // step length cannot reach the shell. Comparing squares saves a square root per
                // sphere.
                double reachable = grown + length;
                if (gx * gx + gy * gy + gz * gz > reachable * reachable) {
                    continue;
                }
                double t = UniverseDoors.Rules.meets(sphere, px, py, pz, px + dx, py + dy, pz + dz, floor(sphere.radius(), margin));
                // Only a strictly smaller t replaces the current pick, so of two spheres met at
                // the same fraction the earlier in the list wins.
                if (t < 0.0 || t >= soonest) {
                    continue;
                }
                soonest = t;
                first = sphere;
            }
            // Only the first sphere met is clamped against; the slid step is not checked against
            // the other spheres again.
            return first == null ? null : clamp(first, margin, px, py, pz, dx, dy, dz, vx, vy, vz);
        }
    }

    /** The key of the mod's own space world, built on first use. */
    private static volatile ResourceKey<Level> ourSpace;
    /** The spheres last read for the server side. */
    private static volatile Hung onServer;
    /** The spheres last read for the client side. */
    private static volatile Hung onClient;

    /** The spheres hung in one world, with what they were read from: the server's chart, or the
     *  count of packets the client had been told, and the margin they are held by. */
    private record Hung(ResourceKey<Level> world, Object chart, int told, double margin,
            List<Universe.Sphere> spheres) {
    }

    /** Whether the entity is in the mod's own space world. */
    public static boolean noFloor(Entity entity) {
        if (entity == null) {
            return false;
        }
        Level level = entity.m_9236_();
        if (level == null) {
            return false;
        }
        ResourceKey<Level> space = ourSpace;
        if (space == null) {
            space = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("teldavo_realm_expansion", "xiao_system"));
            // Built once and kept in the volatile field; a race here only builds an equal key
            // twice.
            ourSpace = space;
        }
        return level.m_46472_() == space;
    }

    /**
     * The movement an entity may take against the spheres hung in its world: the movement
     * itself when nothing is crossed, otherwise the clamped step, with the entity's velocity
     * set to the clamped velocity.
     */
    public static Vec3 held(Entity entity, Vec3 movement) {
        // While UniverseGravity.standsDown() holds, the spheres are not solid and the movement
        // passes through unchanged.
        if (entity == null || movement == null || UniverseGravity.standsDown()) {
            return movement;
        }
        Level level = entity.m_9236_();
        if (level == null) {
            return movement;
        }
        // Players are held on their client, not on the server.
        if (!level.m_5776_() && entity instanceof Player) {
            return movement;
        }
        // Cached per side, so the sphere list is not rebuilt on every move.
        Hung hung = hungIn(level);
        if (hung == null || hung.spheres().isEmpty()) {
            return movement;
        }
        Vec3 motion = entity.m_20184_();
        double[] out = Rules.hold(hung.spheres(), hung.margin(), entity.m_20185_(), entity.m_20186_(),
            entity.m_20189_(), movement.f_82479_, movement.f_82480_, movement.f_82481_, motion.f_82479_,
            motion.f_82480_, motion.f_82481_);
        if (out == null) {
            return movement;
        }
        // Velocity is overwritten only when a step was clamped, so motion into the sphere does not
        // build up while the entity rests on it.
        entity.m_20334_(out[3], out[4], out[5]);
        return new Vec3(out[0], out[1], out[2]);
    }

    /** The spheres hung in a world, read again only when the world or its source has changed. */
    private static Hung hungIn(Level level) {
        ResourceKey<Level> world = level.m_46472_();
        if (level.m_5776_()) {
            // The client cache is keyed by the count of packets told, so any new packet, even one
            // for another world, forces a rebuild.
            int told = SpaceSpheresPacket.toldCount();
            Hung last = onClient;
            if (last != null && last.world() == world && last.told() == told) {
                return last;
            }
            SpaceSpheresPacket packet = SpaceSpheresPacket.heard(Universe.idOf(world));
            List<Universe.Sphere> spheres = new ArrayList<>();
            // A packet with the space flag off yields no spheres, so entities in a world beneath a
            // space are not held, even though that packet carries the space's spheres.
            if (packet != null && packet.space()) {
                for (SpaceSpheresPacket.Sphere told2 : packet.spheres()) {
                    spheres.add(new Universe.Sphere(packet.world(), told2.name(), told2.x(), told2.y(), told2.z(),
                        told2.radius(), ""));
                }
            }
            Hung read = new Hung(world, null, told, packet == null ? 0.0 : packet.margin(), List.copyOf(spheres));
            onClient = read;
            return read;
        }
        Object chart = Universe.map();
        double margin = UniverseNumbers.sphereMargin;
        Hung last = onServer;
        // Chart and world are compared by identity: a different object returned by Universe.map()
        // forces a rebuild, as does any change in the margin.
        if (last != null && last.world() == world && last.chart() == chart && last.margin() == margin) {
            return last;
        }
        String id = Universe.idOf(world);
        // A non-space world caches an empty list, so later calls in held return early.
        Hung read = new Hung(world, chart, 0, margin, Universe.isSpace(id) ? Universe.spheresIn(id) : List.of());
        onServer = read;
        return read;
    }
}
