/*
 * Moves living things between worlds when they cross a door height, go out over a world's edge, or
 * meet a sphere hung in space, taking their riders and any mobs hunting them along. Every living
 * tick, onLivingTick samples the root vehicle into SEEN, derives a speed from consecutive
 * sightings, checks the cooldown, doors and edge, then traces the path since the last sighting
 * against the world's spheres through Rules. When a landing chunk is not loaded yet, a ticket is
 * asked for and the thing is held at the door or on the sphere's shell, and it is tried again on
 * later ticks. Once a second, onServerTick asks ahead for the landings players are heading for.
 * ORDERS, SEEN, WAITING, TELEPORTED and TOLD are static state shared by all handlers and emptied
 * when the server stops.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Moves living things between worlds when they cross a door plane, leave a world over its edge, or fall into a
 * sphere hung in space.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniverseDoors {

    /** The tick this thing last went through a door. */
    public static final String TAG_DOOR_TICK = "teldavo_realm_expansion.universe.door_tick";
    /** Where this thing left each world through an upper door: {@code {<world>: {x, z}}}. */
    public static final String TAG_LEFT = "teldavo_realm_expansion.universe.left";
    /** The world this thing was last seen inside the edge of. */
    public static final String TAG_INSIDE = "teldavo_realm_expansion.universe.inside";
    /** The world this thing arrived in above its sky door. */
    public static final String TAG_ABOVE = "teldavo_realm_expansion.universe.above";

    /**
     * No instances: everything here is static event handlers and helpers.
     */
    private UniverseDoors() {}

    /**
     * The pure rules of the doorway, free of world state.
     */
    public static final class Rules {

        /** How far inside the floor shell a held thing is put, in blocks. */
        public static final double HOLD_INSIDE = 0.01;

        /** Ticks of waiting before a player is told the landing is not ready. */
        public static final int WORDS_AFTER = 20;

        /** Ticks between two such messages. */
        public static final int WORDS_EVERY = 200;

        /** The least number of ticks a path is projected ahead. */
        public static final int AHEAD_TICKS = 200;

        /** Within this percentage of its radius a sphere being approached counts as ahead. */
        public static final int AHEAD_PERCENT = 200;

        /** How far below the sky door a player starts loading the world above. */
        public static final int RISING_AHEAD  = 120;

        /** Ticks ahead a player's path is projected when loading landings early. */
        public static final int EARLY_TICKS = 400;

        /** Blocks per second of speed per extra chunk of landing ring. */
        public static final int RING_PER_SPEED = 20;

        /** The widest landing ring, in chunks. */
        public static final int RING_MOST = 10;

        /** Extra height above a sphere's door radius when rising out of a planet, in blocks. */
        public static final double CLEAR_OF_THE_DOOR = 10.0;

        /** The farthest a column under a sphere point may be, in blocks. */
        public static final double FARTHEST = 1E07;

        private Rules() {}

        /**
         * The answer of way: UP for a door whose above() is true, DOWN for any other door or for a
         * sphere entered.
         */
        public enum Way {
            /** Carry on as we already are. */
            NONE,
            /** Cross to what is above. */
            UP,
            /** Cross to what is below. */
            DOWN
        }

        /**
         * Which door a thing has crossed, or null.
         *
         * @param doors the world's doors, authored order
         * @param y     the position
         * @return the first door crossed, or null
         */
        public static Universe.Door crossed(List<Universe.Door> doors, double y) {
            // Doors are tried in list order, so when two doors report a crossing at the same
            // height the earlier one wins.
            for (Universe.Door door : doors) {
                if (door.crossed(y)) return door;
            }
            // Null when no door reports a crossing, which includes an empty list.
            return null;
        }

        /**
         * Which sphere's door radius a position lies within, the one whose surface it is nearest, or null.
         *
         * @param hung    the spheres of the world we stand in
         * @param x       the position
         * @param y       .
         * @param z       .
         * @param margin  {@link SolidSpheres.Rules#door}'s thickness past the hull, in blocks
         * @return the sphere entered, or null
         */
        public static Universe.Sphere entered(
                List<Universe.Sphere> hung,
                double x, double y, double z,
                double margin) {
            Universe.Sphere best = null;
            double deep = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                // Only a sphere that holds the point within its widened door radius is considered;
                // the extra width comes from SolidSpheres.Rules.door for this sphere and margin.
                if (!sphere.holds(x, y, z, SolidSpheres.Rules.door(sphere, margin))) continue;
                // into is the signed distance to the hull: negative inside the radius, positive in
                // the door band outside it. For example, a point 5 blocks inside a radius-50
                // sphere gives -5 and beats a point 2 blocks outside another sphere, which gives
                // 2.
                double into = sphere.distance(x, y, z) - sphere.radius();
                // The comparison is strict, so on equal depth the sphere earlier in the list is
                // kept.
                if (into < deep) {
                    deep = into;
                    best = sphere;
                }
            }
            return best;
        }

        /**
         * Which way a position leads: through a door, into a sphere, or nowhere.
         *
         * @param doors   the world's doors, authored order
         * @param hung    the spheres of the world we stand in
         * @param x       the position
         * @param y       .
         * @param z       .
         * @param margin  {@link SolidSpheres.Rules#door}'s thickness past the hull, in blocks
         * @return the way
         */
        public static Way way(List<Universe.Door> doors, List<Universe.Sphere> hung,
                              double x, double y, double z, double margin) {

            // A door is checked first, so it takes precedence over any sphere at the same
            // position.
            Universe.Door door = crossed(doors, y);
            if (door != null) return door.above() ? Way.UP : Way.DOWN;

            // Entering a sphere always leads down into the sphere's world.
            return entered(hung, x, y, z, margin) != null ? Way.DOWN : Way.NONE;
        }

        /**
         * Whether a position is above the world's upper door.
         *
         * @param up the world's sky door, or null
         * @param y  the position
         * @return true if above it
         */
        public static boolean cameInAbove(Universe.Door up, double y) {
            // Strictly above: a position exactly at the door's height is not above it, and a lower
            // door or a missing one never counts.
            return up != null && up.above() && y > up.height();
        }

        /**
         * Whether a door lets a thing through: an upper door stays shut for one that arrived above it.
         *
         * @param door        a door the path found
         * @param cameInAbove the thing arrived above the upper door
         * @return true to let the crossing happen
         */
        public static boolean opens(Universe.Door door, boolean cameInAbove) {
            // A lower door always opens; an upper door opens unless the thing arrived above it. A
            // null door never opens.
            return door != null && (!door.above() || !cameInAbove);
        }

        /**
         * Whether an above mark still holds.
         *
         * @param marked the mark names this world
         * @param up     the world's sky door, or null
         * @param y      the position
         */
        public static boolean stillAbove(boolean marked, Universe.Door up, double y) {
            // The mark only holds while the position is still above the sky door, so dropping to
            // or under it ends the mark.
            return marked && cameInAbove(up, y);
        }

        /**
         * Whether a thing has gone out across a world's edge.
         *
         * @param wasInside it was last seen inside the edge
         * @param beyondNow it is beyond the edge now
         */
        public static boolean outAcross(boolean wasInside, boolean beyondNow) {
            // Only the change counts: a thing that is beyond the edge but was never seen inside it
            // does not go out across.
            return wasInside && beyondNow;
        }

        /**
         * Whether a thing's cooldown has elapsed; a clock that went backwards counts as elapsed.
         *
         * @param now      current server ticks
         * @param last     the thing's recorded door tick
         * @param cooldown ticks to wait, {@code UniverseNumbers.doorCooldownTicks}
         * @return true if it may cross again
         */
        public static boolean cooled(long now, long last, int cooldown) {
            // For example, with a cooldown of 40 and a last crossing at tick 100, tick 139 is
            // still cooling and tick 140 is free. When now is below last, the thing is free rather
            // than locked out until the clock catches up.
            return now < last || now - last >= cooldown;
        }

        /**
         * Where a path first meets a sphere.
         *
         * @param sphere the sphere met
         * @param along  how far along the path, in [0, 1]
         * @param x      the point met
         * @param y      .
         * @param z      .
         */
        public record Contact(Universe.Sphere sphere, double along, double x, double y, double z) {}

        /**
         * How far along the segment from a to b it first enters the sphere widened by the margin, in [0, 1], or -1
         * for never. A start inside the widened sphere counts as 0, unless it lies outside the sphere itself and
         * moves away from it.
         */
        public static double meets(Universe.Sphere sphere, double ax, double ay, double az, double bx, double by,
                                   double bz, double margin) {
            // The margin widens the radius, but a negative margin is clamped to zero and never
            // shrinks it.
            double r = sphere.radius() + Math.max(0.0, margin);
            double fx = ax - sphere.x();
            double fy = ay - sphere.y();
            double fz = az - sphere.z();
            double dx = bx - ax;
            double dy = by - ay;
            double dz = bz - az;
            // With f the offset of the start from the centre and d the segment, the path is f +
            // t·d; half is f·d, half the linear term of |f + t·d|² = r², and from is |f|².
            double half = fx * dx + fy * dy + fz * dz;
            double from = fx * fx + fy * fy + fz * fz;
            // c at or below zero means the start already lies inside the widened sphere.
            double c = from - r * r;
            if (c <= 0.0) {
                // A start inside the door band but outside the true radius that moves outward
                // (half above zero) is never a meeting, so something leaving is not caught again;
                // every other inside start meets at once, at 0.
                return from > sphere.radius() * sphere.radius() && half > 0.0 ? -1.0 : 0.0;
            }
            // a is the squared length of the segment; a zero-length segment starting outside never
            // meets, and the negated test also rejects NaN.
            double a = dx * dx + dy * dy + dz * dz;
            if (!(a > 0.0)) return -1.0;
            // Starting outside, a segment whose direction does not point toward the centre cannot
            // enter.
            if (!(half < 0.0)) return -1.0;
            // A negative discriminant means the line passes the sphere by.
            double discriminant = half * half - a * c;
            if (discriminant < 0.0) return -1.0;
            // The smaller root of a·t² + 2·half·t + c = 0 is where the path enters. For example,
            // centre at the origin, r = 10, from (20,0,0) to (0,0,0): half = -400, c = 300, a =
            // 400, discriminant 40000, root (400 - 200)/400 = 0.5, the point x = 10.
            double t = (-half - Math.sqrt(discriminant)) / a;
            // An entry past the end of the segment is never; the max keeps a rounding result just
            // under zero at 0.
            return t <= 1.0 ? Math.max(0.0, t) : -1.0;
        }

        /**
         * The first sphere a path meets, earliest along it and, on a tie, the one it is deepest in.
         *
         * @return the contact, or null for none
         */
        public static Contact met(List<Universe.Sphere> hung, double ax, double ay, double az, double bx, double by,
                                  double bz, double margin) {
            // A missing list means no contact at all.
            if (hung == null) return null;
            Contact best = null;
            double nearest = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                // Each sphere is widened by its own door thickness for this margin.
                double t = meets(sphere, ax, ay, az, bx, by, bz, SolidSpheres.Rules.door(sphere, margin));
                if (t < 0.0) continue;
                // The contact point is the start moved t of the way to the end.
                double px = ax + (bx - ax) * t;
                double py = ay + (by - ay) * t;
                double pz = az + (bz - az) * t;
                // depth is the contact's signed distance to the hull, used only to break ties
                // between equal t.
                double depth = sphere.distance(px, py, pz) - sphere.radius();
                // The current best stays unless this t is strictly earlier, or equal with a
                // strictly smaller depth, so on a full tie the earlier sphere in the list wins.
                if (best != null && !(t < best.along()) && (t != best.along() || !(depth < nearest))) continue;
                best = new Contact(sphere, t, px, py, pz);
                nearest = depth;
            }
            return best;
        }

        /**
         * Where a path starts: the last seen position if it is recent, in the same world and not teleported from,
         * otherwise where the thing is now.
         */
        public static double[] start(boolean seen, boolean sameWorld, boolean teleported, long now, long seenAt,
                                     int recentTicks, double lx, double ly, double lz, double x, double y, double z) {
            // The last sighting is used only when it is not in the future and at most recentTicks
            // old. For example, with recentTicks 20 and seenAt 100, ticks 100 to 120 start from
            // the old point and tick 121 starts from the current one.
            if (seen && sameWorld && !teleported && now >= seenAt && now - seenAt <= recentTicks) {
                return new double[] { lx, ly, lz };
            }
            return new double[] { x, y, z };
        }

        /** The point just inside the floor shell of a sphere, on the line from its centre through a position. */
        public static double[] held(Universe.Sphere sphere, double x, double y, double z, double margin) {
            // out is how far from the centre the thing is put: the radius plus the floor shell
            // thickness from SolidSpheres.Rules.floor, less HOLD_INSIDE, never below zero.
            double out = Math.max(0.0,
                    sphere.radius() + SolidSpheres.Rules.floor(sphere.radius(), margin) - HOLD_INSIDE);
            double dx = x - sphere.x();
            double dy = y - sphere.y();
            double dz = z - sphere.z();
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A position at or within a millionth of a block of the centre has no direction, so it
            // is put straight over the top.
            if (!(d > 1e-06)) {
                return new double[] { sphere.x(), sphere.y() + out, sphere.z() };
            }
            // Otherwise the direction from the centre is scaled to out. For example, a sphere at
            // the origin with radius 50 and a floor thickness of 2 puts a position at (0,0,100) at
            // (0,0,51.99).
            return new double[] { sphere.x() + dx / d * out, sphere.y() + dy / d * out, sphere.z() + dz / d * out };
        }

        /** Whether a waiting thing should be told again, once it has waited {@code after} ticks. */
        public static boolean tells(long now, long heldSince, long lastTold, int after, int every) {
            // Nothing is said during the first after ticks of waiting.
            if (now - heldSince < after) return false;
            // A negative lastTold means never told. For example, after 20, every 200 and heldSince
            // 1000: silent through 1019, told at 1020, then not again before 1220; a clock that
            // went back also tells.
            return lastTold < 0L || now < lastTold || now - lastTold >= every;
        }

        /** The landing ring to load for a speed in blocks per tick, in chunks. */
        public static int ring(double speedPerTick) {
            // Blocks per tick times 20 gives blocks per second; NaN counts as standing still and
            // the sign is ignored.
            double perSecond = Double.isNaN(speedPerTick) ? 0.0 : Math.abs(speedPerTick) * 20.0;
            // Two chunks plus one per RING_PER_SPEED blocks per second, kept within [2,
            // RING_MOST]. For example, 3 blocks per tick is 60 per second and gives 2 + 3 = 5; 10
            // blocks per tick is 200 per second and gives 12, cut to 10.
            return (int) Math.max(2.0, Math.min(RING_MOST, 2.0 + Math.floor(perSecond / RING_PER_SPEED)));
        }

        /**
         * Projects the path AHEAD_TICKS ahead.
         */
        public static boolean ahead(Universe.Sphere sphere, double margin, double x, double y, double z, double vx,
                                    double vy, double vz) {
            return ahead(sphere, margin, x, y, z, vx, vy, vz, AHEAD_TICKS);
        }

        /** Whether a thing moving at this speed is closing on a sphere and near it or about to meet it. */
        public static boolean ahead(Universe.Sphere sphere, double margin, double x, double y, double z, double vx,
                                    double vy, double vz, int ticks) {
            // lead never drops below AHEAD_TICKS, so asking for fewer ticks still looks 200 ahead.
            int lead = Math.max(AHEAD_TICKS, ticks);
            double dx = sphere.x() - x;
            double dy = sphere.y() - y;
            double dz = sphere.z() - z;
            // closing is the velocity's dot product with the offset to the centre; it is positive
            // only while the thing moves toward the centre.
            double closing = vx * dx + vy * dy + vz * dz;
            // Standing still or moving away is never ahead, however close.
            if (closing <= 0.0) return false;
            // Within AHEAD_PERCENT percent of the radius from the centre counts at once, compared
            // squared; for example, a radius of 50 gives 100 blocks.
            if (dx * dx + dy * dy + dz * dz <= Math.pow(sphere.radius() * AHEAD_PERCENT / 100.0, 2.0)) return true;
            // Otherwise it is ahead only if the straight path over lead ticks meets the
            // door-widened sphere.
            return meets(sphere, x, y, z, x + vx * lead, y + vy * lead, z + vz * lead,
                    SolidSpheres.Rules.door(sphere, margin)) >= 0.0;
        }

        public static double[] landingAhead(Universe.Sphere sphere, double margin, double x, double y, double z,
                                            double vx, double vy, double vz) {
            return landingAhead(sphere, margin, x, y, z, vx, vy, vz, AHEAD_TICKS);
        }

        /** The column under the point a thing moving at this speed will meet a sphere. */
        public static double[] landingAhead(Universe.Sphere sphere, double margin, double x, double y, double z,
                                            double vx, double vy, double vz, int ticks) {
            // The same lead as ahead, so both agree on the projected path.
            int lead = Math.max(AHEAD_TICKS, ticks);
            double t = meets(sphere, x, y, z, x + vx * lead, y + vy * lead, z + vz * lead,
                    SolidSpheres.Rules.door(sphere, margin));
            double px = x;
            double py = y;
            double pz = z;
            // When the path does not meet the sphere, the current position itself is mapped to a
            // column.
            if (t >= 0.0) {
                px += vx * lead * t;
                py += vy * lead * t;
                pz += vz * lead * t;
            }
            // The meeting point's offset from the centre is turned into a flat column of the
            // sphere's world.
            return columnUnder(sphere.radius(), px - sphere.x(), py - sphere.y(), pz - sphere.z());
        }

        /** Whether a position is just under an upper door. */
        public static boolean underSky(Universe.Door door, double y) {
            // A band RISING_AHEAD blocks deep under an upper door, top included; for example, a
            // door at 320 covers heights above 200 up to 320.
            return door != null && door.above() && y > door.height() - RISING_AHEAD && y <= door.height();
        }

        /** Whether a thing looks for doors itself rather than leaving it to the living mount that travels. */
        public static boolean looksFor(boolean riding, boolean rootLiving, boolean rootTravels) {
            // A rider leaves door checks to its root only when the root is living and travels
            // itself; a lone thing, or one on a vehicle that is not living or does not travel,
            // checks on its own.
            return !riding || !rootLiving || !rootTravels;
        }

        /**
         * Whether a thing may use doors at all, by kind and by the switches passed in.
         */
        public static boolean travels(boolean player, boolean spectator, boolean cultivator, boolean demonic,
                                      boolean playersUseDoors, boolean cultivatorsTravel, boolean demonicTravel,
                                      boolean everythingTravels) {
            // Players follow only the player switch, and never travel as spectators.
            if (player) return playersUseDoors && !spectator;
            // For anything else, everythingTravels wins over the per-kind switches that follow.
            if (everythingTravels) return true;
            if (cultivator && cultivatorsTravel) return true;
            return demonic && demonicTravel;
        }

        /** The height to arrive at over a surface; flyers arrive below the destination's sky door. */
        public static double arrivalY(Universe.Door destination, double surface, boolean flyer, int belowSky) {
            // A flyer arriving where the destination has a door is put belowSky under it, but
            // never lower than two blocks over the surface. For example, a door at 320, belowSky
            // 40 and surface 70 give 280; a surface at 300 gives 302.
            if (flyer && destination != null) {
                return Math.max(surface + 2.0, destination.height() - belowSky);
            }
            // With no destination door, flyers get eight blocks of air and walkers arrive one
            // block over the surface.
            return flyer ? surface + 8.0 : surface + 1.0;
        }

        /**
         * An order lasts followSeconds times 20 ticks from the crossing, end included; for
         * example, 10 seconds from tick 1000 lasts through tick 1200.
         */
        public static boolean follows(long now, long doorTick, int followSeconds) {
            return now - doorTick <= followSeconds * 20L;
        }

        /** When a hunter at this distance goes after its quarry. */
        public static long goAt(long doorTick, double distance) {
            // One second plus a tick per four blocks, cut down to a whole tick; for example, 25
            // blocks from a crossing at tick 1000 goes at 1026.
            return doorTick + 20L + (long) (distance / 4.0);
        }

        /**
         * unit is expected to give values in [0, 1), so each axis moves by up to spread blocks
         * either way; a spread of zero or less returns the column without drawing.
         */
        public static double[] scatter(DoubleSupplier unit, double x, double z, int spread) {
            if (spread <= 0) return new double[] { x, z };
            // x is drawn before z, so one supplier gives two independent draws.
            return new double[] { x + (unit.getAsDouble() * 2.0 - 1.0) * spread,
                    z + (unit.getAsDouble() * 2.0 - 1.0) * spread };
        }

        /**
         * A point on a sphere: its polar angle from the top, its azimuth, and the unit vector to it.
         */
        public record Spot(double theta, double phi, double ux, double uy, double uz) {
            /**
             * A zero-length offset maps to the top: angles zero and the unit vector straight up.
             */
            public static Spot of(double dx, double dy, double dz) {
                double across = Math.sqrt(dx * dx + dz * dz);
                double length = Math.sqrt(across * across + dy * dy);
                if (!(length > 1e-09)) return new Spot(0.0, 0.0, 0.0, 1.0, 0.0);
                // The azimuth has no meaning on the vertical axis, so it is set to zero there.
                double phi = across > 1e-12 ? Math.atan2(dz, dx) : 0.0;
                // The polar angle is measured from +y, so dy > 0 gives an angle under 90 degrees.
                return new Spot(Math.atan2(across, dy), phi, dx / length, dy / length, dz / length);
            }
        }

        /** The point on a sphere above a flat column, by stereographic projection from the bottom. */
        public static Spot spotOver(double radius, double columnX, double columnZ) {
            // rho is the column's distance from the flat origin, which sits under the sphere's
            // top.
            double rho = Math.sqrt(columnX * columnX + columnZ * columnZ);
            if (rho > 1e-12 && radius > 0.0 && !Double.isInfinite(rho)) {
                // theta = 2·atan(rho / 2R): the origin is the top, rho = 2R is the equator, and
                // the bottom is only reached as rho grows without bound. For example, R = 100 and
                // column (200, 0) give theta = π/2, phi = 0 and the unit vector (1, 0, 0).
                double theta = 2.0 * Math.atan(rho / (2.0 * radius));
                double phi = Math.atan2(columnZ, columnX);
                double sin = Math.sin(theta);
                return new Spot(theta, phi, sin * Math.cos(phi), Math.cos(theta), sin * Math.sin(phi));
            }
            // The origin, an infinite distance, or a sphere with no radius all map to the top.
            return new Spot(0.0, 0.0, 0.0, 1.0, 0.0);
        }

        /** The flat column under an offset from a sphere's centre, the inverse of {@link #spotOver}. */
        public static double[] columnUnder(double radius, double dx, double dy, double dz) {
            // across is the horizontal part of the offset and length its full size.
            double across = Math.sqrt(dx * dx + dz * dz);
            double length = Math.sqrt(across * across + dy * dy);
            if (length > 1e-12 && radius > 0.0) {
                double half;
                // Upper half: tan(theta/2) = across / (length + dy), which stays exact near the
                // top.
                if (dy >= 0.0) {
                    half = across / (length + dy);
                } else {
                    // Lower half: the same value written as (length - dy) / across stays exact
                    // near the bottom; straight below it is infinite.
                    half = across > 1e-300 ? (length - dy) / across : Double.POSITIVE_INFINITY;
                }
                // rho = 2R·tan(theta/2), capped at FARTHEST. For example, R = 100 and offset (100,
                // 0, 0) give half = 1 and rho = 200, the column (200, 0), just as spotOver maps
                // back.
                double rho = Math.min(FARTHEST, 2.0 * radius * half);
                // A point on the vertical axis has no direction: straight up is the origin,
                // straight down the farthest column along +x.
                if (!(across > 1e-12)) {
                    return dy >= 0.0 ? new double[] { 0.0, 0.0 } : new double[] { FARTHEST, 0.0 };
                }
                return new double[] { rho * dx / across, rho * dz / across };
            }
            // A zero offset or a sphere with no radius maps to the origin.
            return new double[] { 0.0, 0.0 };
        }

        /** Turns a vector at a sphere point into the flat world below, outward becoming up. */
        public static double[] carryDown(Spot spot, double vx, double vy, double vz) {
            // At the spot the vector is split into outward, down-slope (growing theta) and round
            // (growing phi) parts.
            double st = Math.sin(spot.theta());
            double ct = Math.cos(spot.theta());
            double sp = Math.sin(spot.phi());
            double cp = Math.cos(spot.phi());
            double out = vx * st * cp + vy * ct + vz * st * sp;
            double down = vx * ct * cp - vy * st + vz * ct * sp;
            double round = -vx * sp + vz * cp;
            // Laid flat, outward becomes +y and down-slope points away from the column origin
            // along phi, matching the stereographic map in which a larger theta is a farther
            // column.
            return new double[] { down * cp - round * sp, out, down * sp + round * cp };
        }

        /** Turns a vector from the flat world onto a sphere point, up becoming outward. */
        public static double[] carryUp(Spot spot, double vx, double vy, double vz) {
            // The exact inverse of carryDown: flat +y becomes outward, the part away from the
            // origin becomes down-slope, and the sideways part goes round.
            double st = Math.sin(spot.theta());
            double ct = Math.cos(spot.theta());
            double sp = Math.sin(spot.phi());
            double cp = Math.cos(spot.phi());
            double away = vx * cp + vz * sp;
            double round = -vx * sp + vz * cp;
            return new double[] { away * ct * cp + vy * st * cp - round * sp, -away * st + vy * ct,
                    away * ct * sp + vy * st * sp + round * cp };
        }

        /** The look vector for a yaw and pitch. */
        public static double[] look(float yaw, float pitch) {
            // Yaw 0 looks toward +z and a positive pitch looks down; for example, yaw 90 and pitch
            // 0 give (-1, 0, 0).
            double f = Math.toRadians(pitch);
            double g = Math.toRadians(-yaw);
            return new double[] { Math.sin(g) * Math.cos(f), -Math.sin(f), Math.cos(g) * Math.cos(f) };
        }

        /** A yaw and pitch carried through a sphere point, keeping the yaw where the look turns straight up or down. */
        public static float[] turned(float yaw, float pitch, Spot spot, boolean down) {
            // The look vector is carried through the spot, then the pitch is read back from its y
            // part, clamped so asin stays defined.
            double[] v = look(yaw, pitch);
            double[] w = down ? carryDown(spot, v[0], v[1], v[2]) : carryUp(spot, v[0], v[1], v[2]);
            double y = Math.max(-1.0, Math.min(1.0, w[1]));
            float newPitch = (float) Math.toDegrees(-Math.asin(y));
            double hx = w[0];
            double hz = w[2];
            // A look carried to almost straight up or down has no usable horizontal part, so the
            // level look for the same yaw is carried instead to choose the yaw.
            if (hx * hx + hz * hz < 1e-08) {
                double[] h = look(yaw, 0.0F);
                double[] k = down ? carryDown(spot, h[0], h[1], h[2]) : carryUp(spot, h[0], h[1], h[2]);
                hx = k[0];
                hz = k[2];
            }
            // If even that is vertical the old yaw is kept; atan2(-hx, hz) undoes look, so (-1, 0,
            // 0) gives 90 again.
            float newYaw = hx * hx + hz * hz < 1e-12 ? yaw : (float) Math.toDegrees(Math.atan2(-hx, hz));
            return new float[] { newYaw, newPitch };
        }

        /**
         * A point above a planet with the look turned for it, and the spot used, so that speed can
         * be carried up through the same spot.
         */
        public record Rising(double x, double y, double z, float yaw, float pitch, Spot spot) {}

        /**
         * The sphere a world hangs as: the one leading to that world nearest its centre, otherwise the one whose
         * surface is nearest within a radius. Spheres with an authored arrival or no radius are skipped.
         */
        public static Universe.Sphere risenFrom(List<Universe.Sphere> hung, String world, double x, double y,
                                                double z) {
            if (hung == null) return null;
            Universe.Sphere own = null;
            Universe.Sphere under = null;
            double ownAt = Double.MAX_VALUE;
            double underAt = Double.MAX_VALUE;
            for (Universe.Sphere sphere : hung) {
                if (sphere.arrival() != null || sphere.radius() <= 0.0) continue;
                double centre = sphere.distance(x, y, z);
                // A sphere that leads to the given world is that world's own planet; the nearest
                // centre among those wins at any distance.
                if (world != null && world.equals(sphere.target())) {
                    if (centre < ownAt) {
                        ownAt = centre;
                        own = sphere;
                    }
                    continue;
                }
                double surface = centre - sphere.radius();
                // Other spheres count only when the point is within one radius of their surface.
                // For example, radius 50 and a centre 90 away give a surface distance of 40, which
                // counts; 110 away gives 60, which does not.
                if (surface <= sphere.radius() && surface < underAt) {
                    underAt = surface;
                    under = sphere;
                }
            }
            // A sphere leading to the world always wins over a merely nearby one.
            return own != null ? own : under;
        }

        /** How far above a planet's surface a thing rising out of it is put. */
        public static double outAbove(Universe.Sphere planet, double clearance, double margin) {
            // The highest of half the planet's air, the clearance and the door thickness plus
            // CLEAR_OF_THE_DOOR, so the point lies outside the door-widened sphere. For example,
            // air 40, clearance 16 and door 8 give max(20, 16, 18) = 20 blocks.
            return Math.max(Math.max(planet.air() / 2.0, Math.max(0.0, clearance)),
                    SolidSpheres.Rules.door(planet, margin) + CLEAR_OF_THE_DOOR);
        }

        /**
         * The flat column becomes a spot on the planet, the thing is put radius plus outAbove from
         * the centre along it, and its look is carried up through the same spot.
         */
        public static Rising rising(Universe.Sphere planet, double columnX, double columnZ, float yaw, float pitch,
                                    double clearance, double margin) {
            Spot spot = spotOver(planet.radius(), columnX, columnZ);
            double out = planet.radius() + outAbove(planet, clearance, margin);
            float[] look = turned(yaw, pitch, spot, false);
            return new Rising(planet.x() + spot.ux() * out, planet.y() + spot.uy() * out,
                    planet.z() + spot.uz() * out, look[0], look[1], spot);
        }

        /**
         * Where a thing rising through an upper door comes out in space: over its column, otherwise over the
         * planet's top, or null where both lie inside a sphere.
         */
        public static Rising outOf(List<Universe.Sphere> hung, String world, Universe.Door door, double columnX,
                                   double columnZ, float yaw, float pitch, double clearance, double margin) {
            // Only an upper door leads out into space.
            if (door == null || !door.above()) return null;
            // The door's origin is a point in the space, so the planet is looked for around it
            // among that space's spheres.
            Universe.Sphere planet = risenFrom(hung, world, door.originX(), door.originY(), door.originZ());
            if (planet == null) return null;
            Rising matched = rising(planet, columnX, columnZ, yaw, pitch, clearance, margin);
            // A rise over the column is kept only if it lies outside every sphere's door radius;
            // otherwise the planet's top is tried.
            if (entered(hung, matched.x(), matched.y(), matched.z(), margin) == null) return matched;
            Rising above = rising(planet, 0.0, 0.0, yaw, pitch, clearance, margin);
            if (entered(hung, above.x(), above.y(), above.z(), margin) == null) return above;
            // Null when both points would put the thing straight into a sphere.
            return null;
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The maps are static, so without this they would carry entries into a later server
        // started in the same process.
        ORDERS.clear();
        SEEN.clear();
        WAITING.clear();
        TELEPORTED.clear();
        TOLD.clear();
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTeleportCommand(EntityTeleportEvent.TeleportCommand event) {
        // Nothing is recorded while space is dormant.
        if (SpaceSwitch.dormant()) return;

        teleported(event.getEntity());
    }


    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSpreadPlayers(EntityTeleportEvent.SpreadPlayersCommand event) {
        if (SpaceSwitch.dormant()) return;

        teleported(event.getEntity());
    }

    /** Marks a thing and its root vehicle as teleported, so its next path starts where it is. */
    static void teleported(Entity who) {
        // Only things in a server world are marked.
        if (who == null || !(who.m_9236_() instanceof ServerLevel)) return;
        TELEPORTED.put(who, Boolean.TRUE);
        // The root vehicle is marked too, since paths are sampled on the root.
        TELEPORTED.put(who.m_20201_(), Boolean.TRUE);
    }

    /** How many ticks a last seen position stays the start of a path. */
    static final int SEEN_RECENT = 20;

    /** The landing ticket's radius, in chunks. */
    static final int LANDING_RING = 1;

    /** How long a landing ticket holds its chunks, in ticks. */
    static final int LANDING_HOLD_TICKS = 200;

    /**
     * The quarry a hunter's follow order is after, or null.
     */
    static UUID quarryOf(Entity hunter) {
        // A null hunter, or one without an order, has no quarry.
        Order order = hunter == null ? null : ORDERS.get(hunter.m_20148_());
        return order == null ? null : order.quarry();
    }

    /**
     * doorTick is when the quarry was moved and goAt when the hunter may go; destination is the
     * world id the quarry went to.
     */
    record Order(UUID quarry, String destination, long doorTick, long goAt) {}

    /**
     * Keyed by the hunter's UUID, so a new order for the same hunter replaces the old one.
     */
    private static final Map<UUID, Order> ORDERS = new ConcurrentHashMap<>();

    /**
     * Where a thing was last seen: the world, the position, the tick, its speed per tick and the speed before it.
     */
    record Seen(String world, double x, double y, double z, long tick, double[] speed, double[] before) {

        /**
         * A sighting without speed, used after a thing is placed somewhere, so the next path
         * starts from there.
         */
        Seen(String world, double x, double y, double z, long tick) {
            this(world, x, y, z, tick, null, null);
        }

        /** The speed to carry through a crossing. */
        double[] carried() { return Crossings.Rules.approach(speed, before); }
    }

    /** A thing held until its landing column is loaded. */
    record Waiting(String world, double x, double z, long since) {}

    /**
     * Landing tickets hold their chunks for LANDING_HOLD_TICKS ticks and then lapse, so a waiting
     * thing asks again each tick it waits.
     */
    static final TicketType<ChunkPos> LANDING = TicketType.m_9465_(
            "teldavo_realm_expansion:landing", Comparator.comparingLong(ChunkPos::m_45588_), LANDING_HOLD_TICKS);

    public static final String KEY_NOT_READY = "message.teldavo_realm_expansion.door.not_ready";
    /**
     * SEEN, WAITING and TELEPORTED are keyed weakly by entity, so an entity that is no longer
     * referenced elsewhere drops out of them.
     */
    private static final Map<Entity, Seen> SEEN = new WeakHashMap<>();
    private static final Map<Entity, Waiting> WAITING = new WeakHashMap<>();
    private static final Map<Entity, Boolean> TELEPORTED = new WeakHashMap<>();
    /**
     * Keyed by player UUID, the tick each player was last told that a landing is not ready.
     */
    private static final Map<UUID, Long> TOLD = new ConcurrentHashMap<>();

    /**
     * The least ring asked for ahead, and the ring used for landings in another space.
     */
    static final int AHEAD_RING = 2;

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (SpaceSwitch.dormant()) return;

        // Runs at the end of the tick, and only on every twentieth server tick, once a second.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.getServer().m_129921_() % 20 != 0) return;

        // Nothing is asked ahead unless doors, player use of doors and the charted universe are
        // all on.
        if (!UniverseNumbers.doors || !UniverseNumbers.playersUseDoors || !Universe.charted()) return;
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // Spectators and players the switches don't let travel are skipped.
            if (player.m_5833_() ||
                    !travels(player)) continue;
            // A failure for one player is dropped so the remaining players are still handled.
            try { ahead(player); } catch (RuntimeException ex) { }
        }
    }

    /** Loads the landings a player is heading for before it gets there. */
    static void ahead(ServerPlayer player) {
        ServerLevel from   = player.m_284548_();
        String      world  = Universe.idOf(from.m_46472_());
        List<Universe.Sphere> hung = Universe.spheresIn(world);


        // Speed is sampled on the root vehicle, so a riding player uses its mount's track.
        Entity stands = player.m_20201_();

        // In a world with spheres the player may be heading into one; only in a world without them
        // does the sky door matter.
        if (!hung.isEmpty()) {
            if (!UniverseNumbers.seamlessLanding) return;

            Seen    ahead = SEEN.get(stands);
            double[] speed = ahead == null ? null : ahead.carried();
            // There is no speed until two sightings of the root within SEEN_RECENT ticks exist in
            // this world.
            if (speed == null) return;

            // The ring grows with the root's speed in blocks per tick.
            int ring = Rules.ring(Math.sqrt(speed[0] * speed[0] + speed[1] * speed[1] + speed[2] * speed[2]));

            for (Universe.Sphere mark : hung) {
                if (!Rules.ahead(
                        mark,
                        UniverseNumbers.sphereMargin,
                        stands.m_20185_(),
                        stands.m_20186_(),
                        stands.m_20189_(),
                        speed[0],
                        speed[1],
                        speed[2],
                        Rules.EARLY_TICKS)) continue;
                // A sphere leading to a world that is not loaded is skipped.
                ServerLevel there = levelOf(from.m_7654_(), mark.target());
                if (there == null) continue;
                // Another space loads around the sphere's arrival point; a planet loads around the
                // column under where the projected path meets the sphere.
                double[] at = Universe.isSpace(mark.target()) ? new double[] { arrivalOf(mark).x(), arrivalOf(mark).z() } :
                        Rules.landingAhead(
                                mark,
                                UniverseNumbers.sphereMargin,
                                stands.m_20185_(),
                                stands.m_20186_(),
                                stands.m_20189_(),
                                speed[0],
                                speed[1],
                                speed[2],
                                Rules.EARLY_TICKS);

                // Space arrivals use the least ring; planet landings use the speed-based ring.
                askAhead(there, at[0], at[1], Universe.isSpace(mark.target()) ? AHEAD_RING : ring);
            }
            return;
        }

        // Without spheres, the world above is loaded once the player climbs within RISING_AHEAD of
        // an upper door leading to space.
        Universe.Door above = Universe.skyOf(from.m_46472_());
        if (!Rules.underSky(above, player.m_20186_()) || !Universe.isSpace(above.target())) return;
        ServerLevel there = levelOf(from.m_7654_(), above.target());
        if (there == null) return;


        // The same rise a crossing would use, so the ticket covers the chunk the player will
        // arrive in.
        Rules.Rising ahead = Rules.outOf(
                Universe.spheresIn(above.target()),
                world,
                above,
                player.m_20185_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_(),
                UniverseNumbers.riseClearance,
                UniverseNumbers.sphereMargin);
        // When no clear rise exists, the door's origin in the space is loaded instead.
        askAhead(
                there,
                ahead != null ? ahead.x() : above.originX(),
                ahead != null ? ahead.z() : above.originZ(),
                AHEAD_RING);
    }

    /** Asks for the chunks around a landing column, ring clamped to {@code [2, 10]}. */
    static void askAhead(ServerLevel to, double x, double z, int ring) {
        // The column is floored to its chunk the same way as everywhere else in this class.
        ChunkPos at = new ChunkPos(chunkOf(x),
                chunkOf(z));
        // The ring is clamped to [AHEAD_RING, RING_MOST] before the ticket is added.
        to.m_7726_().m_8387_(LANDING, at, Math.max(AHEAD_RING, Math.min(Rules.RING_MOST, ring)), at);
    }

    /** The overworld's game time, so every world shares one clock. */
    static long clock(MinecraftServer server, ServerLevel at) {
        // All worlds read one time so cooldowns, waits and orders compare across worlds; the
        // thing's own world is used when there is no overworld.
        ServerLevel over = server == null ? null : server.m_129783_();
        return over != null ? over.m_46467_() : at.m_46467_();
    }

    /**
     * Per living tick: follow an order, cross a door or an edge, or fall into a sphere.
     *
     * @param event living ticks from every living thing the server simulates
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity who = event.getEntity();


        // Only things in a server world are handled.
        if (!(who.m_9236_() instanceof ServerLevel level)) return;
        if (!UniverseNumbers.doors || !Universe.charted()) return;
        MinecraftServer server = level.m_7654_();
        // now is the shared clock from here on, for sightings, cooldowns and orders alike.
        long now = clock(server, level);


        // A hunter under orders does nothing but follow until its order ends.
        Order order = ORDERS.get(who.m_20148_());
        if (order != null) {
            follow(who, level, order, now);
            return;
        }

        // Things the switches don't let travel are never moved by this handler.
        if (!travels(who)) return;
        Entity stands = who.m_20201_();
        // A rider on a living mount that travels stops here; the mount's own tick moves them both.
        if (!Rules.looksFor(stands != who, stands instanceof LivingEntity,
                stands instanceof LivingEntity mount && travels(mount))) return;


        ResourceKey<Level> inDim = level.m_46472_();
        String             world = Universe.idOf(inDim);
        List<Universe.Sphere> hung  = Universe.spheresIn(inDim);
        // Both removals must run, hence the non-short-circuit or.
        boolean moved = TELEPORTED.remove(who) != null | TELEPORTED.remove(stands) != null;
        // Sightings are kept in sphere worlds for path tracing, and for players everywhere so that
        // speed can be carried and landings asked for ahead.
        boolean tracked = !hung.isEmpty() || who instanceof Player;
        // The earlier sighting of the root vehicle, if tracked.
        Seen prior = tracked ? SEEN.get(stands) : null;
        // A rider whose mount was already sampled this tick.
        if (prior != null && stands != who && prior.tick() == now && world.equals(prior.world())) return;


        // put returns the sighting it replaces; that one becomes the path start, while the new one
        // with speed is stored.
        Seen last = tracked ? SEEN.put(stands, look(world, stands, now, prior)) : null;

        // The cooldown starts from the door tick stamped when the thing was last moved.
        boolean free = Rules.cooled(now, who.getPersistentData().m_128454_(TAG_DOOR_TICK),
                UniverseNumbers.doorCooldownTicks);
        if (free) {

            // Read before the door test so an arrival above the sky door keeps the upper door
            // shut.
            boolean cameInAbove = cameInAbove(who, level);

            Universe.Door across = Rules.crossed(Universe.doorsOf(inDim), who.m_20186_());
            if (across != null && Rules.opens(across, cameInAbove)) {

                // A crossing QiShield refuses ends this tick's handling without holding the thing
                // back.
                if (!QiShield.mayEnter(who, across.target())) return;
                cross(who, level, across, now);
                return;
            }
            Universe.Edge edge = Universe.edgeOf(inDim);
            // overEdge returning true means the tick is spent, whether it moved the thing or is
            // waiting for the arrival to load.
            if (edge != null && overEdge(who, level, edge, now)) return;
        }


        // Players only fall into spheres when seamless landing is on.
        if (who instanceof Player && !UniverseNumbers.seamlessLanding) return;
        if (hung.isEmpty()) return;

        // The path runs from the last sighting, when recent and in this world and not a teleport,
        // to where the root is now.
        double[] from = Rules.start(
                last != null,
                last != null && world.equals(last.world()),
                moved,
                now,
                last == null ? now : last.tick(),
                SEEN_RECENT,
                last == null ? 0 : last.x(),
                last == null ? 0 : last.y(),
                last == null ? 0 : last.z(),
                stands.m_20185_(),
                stands.m_20186_(),
                stands.m_20189_());

        // Tracing the whole path catches a fast thing that passed through a shell between ticks.
        Rules.Contact touch = Rules.met(
                hung,
                from[0],
                from[1],
                from[2],
                stands.m_20185_(),
                stands.m_20186_(),
                stands.m_20189_(),
                UniverseNumbers.sphereMargin);
        if (touch == null) {

            // No contact ends any wait, so a later contact starts a new one with a fresh column
            // and start tick.
            WAITING.remove(who);

            return;
        }
        // Descending needs the cooldown over and QiShield's leave; otherwise the thing is held on
        // the shell.
        if (free && QiShield.mayEnter(who, touch.sphere().target())) {
            descend(who, level, touch, now);
            return;
        }

        hold(who, level, touch, now);
    }

    /**
     * A new sighting, with the speed since the last one when that is recent and in the same world.
     */
    static Seen look(String world, Entity stands, long now, Seen last) {
        double[] speed = null; double[] before = null;
        // Speed needs an earlier sighting in the same world, strictly earlier and at most
        // SEEN_RECENT ticks old, so ran is never zero.
        if (last != null && world.equals(last.world()) && now > last.tick() && now - last.tick() <= SEEN_RECENT) {
            // For example, a last sighting at x = 10 on tick 100 and x = 40 now on tick 103 give
            // 10 blocks per tick along x.
            double ran = now - last.tick();
            speed = new double[] { (stands.m_20185_() - last.x()) / ran, (stands.m_20186_() - last.y()) / ran,
                    (stands.m_20189_() - last.z()) / ran };
            // The earlier sighting's speed is kept as the speed one step back.
            before = last.speed();
        }
        return new Seen(world, stands.m_20185_(), stands.m_20186_(), stands.m_20189_(), now, speed, before);
    }

    /**
     * The speed a thing's root vehicle carries, or null.
     */
    static double[] carriedBy(LivingEntity who) {
        // Speed is read from the root vehicle's sighting, so a rider carries its mount's speed.
        Seen seen = SEEN.get(who.m_20201_());
        return seen == null ? null : seen.carried();
    }

    /** Stops a thing just inside a sphere's floor shell. */
    static void hold(LivingEntity who, ServerLevel level, Rules.Contact contact, long now) {
        double[] at = Rules.held(contact.sphere(), contact.x(), contact.y(), contact.z(),
                UniverseNumbers.sphereMargin);
        // The held point is recorded as a fresh sighting without speed, so the next path starts on
        // the shell.
        Entity stands = who.m_20201_();
        stopAt(who, at[0], at[1], at[2]);
        SEEN.put(stands, new Seen(Universe.idOf(level.m_46472_()), at[0], at[1], at[2], now));
    }

    /** Puts a thing's root vehicle at a position, with it and its riders stopped. */
    static void stopAt(LivingEntity who, double x, double y, double z) {
        Entity stands = who.m_20201_();
        // Riders and the root are all stopped, so none of them keeps the motion that carried it
        // in.
        for (Entity rider : stands.m_146897_()) {
            rider.m_20256_(Vec3.f_82478_);
            rider.m_183634_();
        }
        stands.m_20256_(Vec3.f_82478_);
        stands.m_183634_();
        // A player root is moved through its connection with its current look; any other root is
        // moved directly and a player driving it is sent the vehicle's new place.
        if (stands instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(x, y, z, player.m_146908_(), player.m_146909_());
        } else {
            stands.m_6021_(x, y, z);
            if (stands.m_6688_() instanceof ServerPlayer driver) {
                driver.f_8906_.m_9829_(new ClientboundMoveVehiclePacket(stands));
            }
        }
        stands.f_19864_ = true;
    }

    /** Keeps a thing one block on its own side of a door. */
    static void holdAtDoor(LivingEntity who, Universe.Door door) {
        // The column and look stay as they are; only the height changes, to one over an upper
        // door's height or one under a lower door's.
        stopAt(who, who.m_20185_(), door.above() ? door.height() + 1.0 : door.height() - 1.0, who.m_20189_());
    }

    /** Whether the chunk at a column is loaded. */
    static boolean ready(ServerLevel level, double x, double z) {
        // A level that is not loaded is never ready.
        return level != null && level.m_7726_().m_7131_(chunkOf(x), chunkOf(z)) != null;
    }

    static void ask(ServerLevel level, double x, double z) {
        ChunkPos at = new ChunkPos(chunkOf(x), chunkOf(z));
        // A ticket of radius LANDING_RING around the column's chunk.
        level.m_7726_().m_8387_(LANDING, at, LANDING_RING, at);
    }

    static int chunkOf(double coordinate) {
        // Flooring first makes negatives round down: -0.5 becomes -1, chunk -1; 31.9 becomes 31,
        // chunk 1.
        return (int) Math.floor(coordinate) >> 4;
    }

    /** Tells a waiting player, now and then, that the world below is not ready. */
    static void notReady(LivingEntity who, String world, long since, long now) {
        // Only players are told.
        if (!(who instanceof ServerPlayer player)) return;
        Long last = TOLD.get(player.m_20148_());
        // A player never told counts as -1, so the first message comes as soon as WORDS_AFTER
        // ticks have passed.
        if (!Rules.tells(now, since, last == null ? -1L : last, Rules.WORDS_AFTER, Rules.WORDS_EVERY)) return;
        TOLD.put(player.m_20148_(), now);
        // The message names the world waited for and goes to the action bar rather than chat.
        player.m_5661_(Component.m_237110_(KEY_NOT_READY, HomeWorlds.worldName(world)), true);
    }

    /** The wait for a planet landing, with its column fixed when the wait begins. */
    static Waiting waiting(LivingEntity who, Universe.Sphere sphere, Rules.Contact contact, ServerLevel planet,
                           long now) {
        String world = sphere.target();
        Waiting waiting = WAITING.get(who);
        // A wait for the same world is reused, so its column and start tick stay fixed while the
        // thing is held.
        if (waiting != null && waiting.world().equals(world)) return waiting;
        // NaN columns mean the world was not loaded when the wait began; such a wait is never
        // ready.
        double x = Double.NaN;
        double z = Double.NaN;
        if (planet != null) {
            // The column is worked out from the contact point's offset from the sphere's centre.
            double[] at = Rules.columnUnder(sphere.radius(), contact.x() - sphere.x(), contact.y() - sphere.y(),
                    contact.z() - sphere.z());
            x = at[0];
            z = at[1];
        }
        waiting = new Waiting(world, x, z, now);
        WAITING.put(who, waiting);
        return waiting;
    }

    /** Marks a thing that joins a world above its sky door, and clears a stale mark otherwise. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only living things joining a server world are considered.
        if (!(event.getEntity() instanceof LivingEntity who) || !(event.getLevel() instanceof ServerLevel level)) return;
        if (!Universe.charted()) return;
        String here = Universe.idOf(level.m_46472_());
        CompoundTag data = who.getPersistentData();
        // Joining above this world's sky door marks the world; joining anywhere else removes an
        // old mark.
        if (Rules.cameInAbove(Universe.skyOf(here), who.m_20186_())) {
            data.m_128359_(TAG_ABOVE, here);
        } else if (data.m_128441_(TAG_ABOVE)) {
            data.m_128473_(TAG_ABOVE);
        }
    }

    /** Whether a thing arrived above this world's sky door and is still there; clears the mark otherwise. */
    static boolean cameInAbove(LivingEntity who, ServerLevel level) {
        CompoundTag data = who.getPersistentData();
        // A thing never marked did not arrive above.
        if (!data.m_128441_(TAG_ABOVE)) return false;
        String here = Universe.idOf(level.m_46472_());
        // A mark naming another world does not count here and is removed below.
        boolean marked = here.equals(data.m_128461_(TAG_ABOVE));
        if (Rules.stillAbove(marked, Universe.skyOf(here), who.m_20186_())) return true;
        // The mark is cleared once the thing is no longer above the door, so the upper door opens
        // again.
        data.m_128473_(TAG_ABOVE);
        return false;
    }

    static boolean travels(LivingEntity who) {
        // Reads the live switches each call, so a change to them applies on the next tick.
        return Rules.travels(who instanceof Player, who.m_5833_(), who instanceof WanderingCultivatorEntity,
                DemonicCreatures.isDemonic(who), UniverseNumbers.playersUseDoors, UniverseNumbers.cultivatorsTravel,
                UniverseNumbers.demonicTravel, UniverseNumbers.everythingTravels);
    }

    /** Whether a thing, or what it rides, flies. */
    static boolean flies(LivingEntity who) {
        Entity stands = who.m_20201_();
        // Unmounted, the thing itself decides.
        if (stands == who) return flyer(who);
        // A living mount decides by itself; a vehicle that is not living by the same flag flyer
        // checks first.
        return stands instanceof LivingEntity mount ? flyer(mount) : stands.m_20068_();
    }

    static boolean flyer(LivingEntity who) {
        // Flying mob and animal kinds count at once, as does the flag tested last in the
        // condition.
        if (who instanceof FlyingMob || who instanceof FlyingAnimal || who.m_20068_()) return true;
        if (!(who instanceof ServerPlayer player)) return false;
        // A player also counts when either of its two flight states is on, or when its cultivation
        // data shows sword flight; a player without that data does not count.
        if (player.m_150110_().f_35935_ || player.m_21255_()) return true;
        CultivationData data = CultivationCapability.get(player).orElse(null);
        return data != null && data.isSwordFlightActive();
    }

    /**
     * Takes one thing through a door, with its riders and hunters, once the landing is loaded.
     */
    static void cross(LivingEntity who, ServerLevel from, Universe.Door across, long now) {
        // An unknown or unloaded target world leaves the thing where it is.
        ServerLevel there = levelOf(from.m_7654_(), across.target());
        if (there == null) return;
        // A rise into space is worked out only for doors that don't keep the column and lead to
        // space.
        Rules.Rising rise = !across.keepColumn() && Universe.isSpace(across.target()) ?
                Rules.outOf(Universe.spheresIn(across.target()), Universe.idOf(from.m_46472_()),
                        across, who.m_20185_(), who.m_20189_(), who.m_146908_(), who.m_146909_(),
                        UniverseNumbers.riseClearance, UniverseNumbers.sphereMargin) : null;


        // Otherwise the door's origin, scattered by arrivalSpread, is the aim.
        double[] away = !across.keepColumn() && rise == null ?
                Rules.scatter(from.m_213780_()::m_188500_, across.originX(), across.originZ(),
                        UniverseNumbers.arrivalSpread) : null;
        // The aim is the thing's own column, the rise point, or the scattered origin, in that
        // order of choice.
        double aimX = across.keepColumn() ? who.m_20185_() : rise != null ? rise.x() : away[0];
        double aimZ = across.keepColumn() ? who.m_20189_() : rise != null ? rise.z() : away[1];
        // Wait at the door until the landing is loaded.
        if (!ready(there, aimX, aimZ)) {
            ask(there, aimX, aimZ);
            // Waiting keeps the thing by the door and asks again each tick until the chunk is
            // loaded.
            holdAtDoor(who, across);
            return;
        }
        // Only upper doors record the column left, which landingColumn later reads back for the
        // way home.
        if (across.above()) remember(who, Universe.idOf(from.m_46472_()), who.m_20185_(), who.m_20189_());

        // Hunters are gathered in the old world before anything moves.
        List<Hunter> hunters = huntersOf(who, from);
        boolean flyer = flies(who);
        boolean big = false;

        double landX, landZ;
        double landY;
        if (across.keepColumn()) {
            landX = aimX; landZ = aimZ;
            double hard = surfaceAt(there, landX, landZ);
            if (across.above()) {
                // Going up keeps the column and climbs to the first two-block gap at or over the
                // higher of the door origin and one block above ground.
                landY = clearAbove(there, landX, Math.max(across.originY(), hard + 1), landZ);
            } else {

                // Going down over the same column lands on the surface, or under the sky door for
                // flyers.
                landY = Rules.arrivalY(
                        Universe.skyOf(there.m_46472_()), hard, flyer, UniverseNumbers.arrivalBelowSky);

                // A walker put more than three blocks above the ground gets slow falling.
                big   = !flyer && landY > hard + 3.0;
            }
        } else if (rise != null) {
            landX = rise.x();
            landY = rise.y();
            landZ = rise.z();

            // The look is turned before moving, so the copies made in the new world take it over.
            face(who, rise.yaw(), rise.pitch());
        } else {
            landX = aimX;
            landY = across.originY(); landZ = aimZ;
        }

        // Speed is turned through the rise's spot so motion along the ground becomes motion over
        // the sphere; other crossings keep it as it is.
        double[] inbred = carriedBy(who);
        if (inbred != null && rise != null)
            inbred = Rules.carryUp(rise.spot(), inbred[0], inbred[1], inbred[2]);

        Entity them = move(who, there, landX, landY, landZ, now);
        // When the root could not be moved, nothing else happens.
        if (them == null) return;

        Crossings.carry(them, inbred);
        if (big) softLanding(them);
        // Hunters get orders for the moved quarry in the world it reached.
        order(hunters, them, there, now);
    }

    /** Takes a thing that went out over a world's edge to the edge's target, once the arrival is loaded. */
    static boolean overEdge(LivingEntity who, ServerLevel level, Universe.Edge edge, long now) {
        String here = Universe.idOf(level.m_46472_());
        CompoundTag data = who.getPersistentData();
        // The inside mark is compared with this world, so a mark left by another world does not
        // count.
        boolean wasInside = here.equals(data.m_128461_(TAG_INSIDE));
        boolean beyond = edge.beyond(who.m_20185_(), who.m_20189_());
        if (!beyond) {
            // The mark is set while the thing is within the edge, only once.
            if (!wasInside) data.m_128359_(TAG_INSIDE, here);
            return false;
        }
        if (!Rules.outAcross(wasInside, beyond)) return false;
        ServerLevel there = levelOf(level.m_7654_(), edge.target());
        // While the arrival chunk is loading the thing keeps its mark and stays, and true ends the
        // rest of the tick.
        if (there != null && QiShield.mayEnter(who, edge.target())
                && !ready(there, edge.arrival().x(), edge.arrival().z())) {
            ask(there, edge.arrival().x(), edge.arrival().z());
            return true;
        }
        // From here on the mark is cleared whatever happens, so a refused or failed crossing is
        // not tried again until the thing is seen inside again.
        data.m_128473_(TAG_INSIDE);
        if (!QiShield.mayEnter(who, edge.target())) return false;
        if (there == null) return false;
        List<Hunter> hunters = huntersOf(who, level);
        // Edge arrivals are scattered by arrivalSpread around the edge's arrival point, at its
        // fixed height.
        double[] at = Rules.scatter(level.m_213780_()::m_188500_, edge.arrival().x(), edge.arrival().z(),
                UniverseNumbers.arrivalSpread);
        Entity moved = move(who, there, at[0], edge.arrival().y(), at[1], now);
        if (moved == null) return false;
        order(hunters, moved, there, now);
        return true;
    }

    /** The first height at or above {@code y}, up to 64 blocks, with two blocks of air; {@code y} if none. */
    static double clearAbove(ServerLevel level, double x, double y, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        // The search stops 64 blocks up or two under the world's top, whichever is lower, so the
        // block above is always inside the world.
        int top = Math.min(level.m_151558_() - 2, (int) Math.floor(y) + 64);
        for (int by = (int) Math.floor(y); by <= top; by++) {
            BlockPos at = new BlockPos(bx, by, bz);
            // A height counts when its block and the one above are both air.
            if (level.m_8055_(at).m_60795_() && level.m_8055_(at.m_7494_()).m_60795_()) return by;
        }
        // Without a gap the given height is returned, not floored.
        return y;
    }

    /**
     * Takes a thing that met a sphere down into the sphere's world, or holds it at the shell until the landing is
     * loaded.
     */
    static void descend(LivingEntity who, ServerLevel space, Rules.Contact contact, long now) {
        Universe.Sphere sphere = contact.sphere();
        ServerLevel planet = levelOf(space.m_7654_(), sphere.target());
        // Another space gets a scattered point around the sphere's arrival point; a planet gets
        // the column under the contact.
        Waiting waiting = Universe.isSpace(sphere.target()) && planet != null
                ? waitingInSpace(who, sphere, space, now)
                : waiting(who, sphere, contact, planet, now);
        // Ready only when the target world exists and the waited column's chunk is loaded.
        if (planet != null && ready(planet, waiting.x(), waiting.z())) {
            WAITING.remove(who);
            double[] speed = carriedBy(who);
            // Space to space keeps the speed unturned and arrives at the arrival point's height.
            if (Universe.isSpace(sphere.target())) {
                List<Hunter> hunters = huntersOf(who, space);
                Entity moved = move(who, planet, waiting.x(), arrivalOf(sphere).y(), waiting.z(), now);
                if (moved != null) {
                    Crossings.carry(moved, speed);
                    order(hunters, moved, planet, now);
                }
                return;
            }
            // The spot of the contact on the sphere sets how speed and look are laid down flat.
            Rules.Spot spot = Rules.Spot.of(contact.x() - sphere.x(), contact.y() - sphere.y(),
                    contact.z() - sphere.z());
            if (speed != null) speed = Rules.carryDown(spot, speed[0], speed[1], speed[2]);
            float[] look = Rules.turned(who.m_146908_(), who.m_146909_(), spot, true);
            face(who, look[0], look[1]);
            double[] at = { waiting.x(), waiting.z() };
            boolean flyer = flies(who);
            // Walkers look for ground near the column, among loaded chunks only.
            if (!flyer) at = groundNear(planet, at[0], at[1], UniverseNumbers.landingSpread, true);
            double surface = surfaceAt(planet, at[0], at[1]);
            double y = Rules.arrivalY(Universe.skyOf(planet.m_46472_()), surface, flyer,
                    UniverseNumbers.arrivalBelowSky);
            List<Hunter> hunters = huntersOf(who, space);
            Entity moved = move(who, planet, at[0], y, at[1], now);
            if (moved == null) return;
            Crossings.carry(moved, speed);
            // A walker put more than three blocks above the surface gets slow falling.
            if (!flyer && y > surface + 3.0) softLanding(moved);
            order(hunters, moved, planet, now);
            return;
        }
        // Not ready: the chunk is asked for, the thing is held on the shell, and a waiting player
        // is told now and then.
        if (planet != null) ask(planet, waiting.x(), waiting.z());
        hold(who, space, contact, now);
        notReady(who, sphere.target(), waiting.since(), now);
    }

    /** A sphere's arrival point, or 100 blocks above its top when none is authored. */
    static Universe.Point arrivalOf(Universe.Sphere point) {
        // For example, a sphere centred at y = 500 with radius 60 and no authored arrival gives a
        // point at y = 660 over its centre.
        return point.arrival() != null ?                  point.arrival() :
                new Universe.Point(
                        point.x(),
                        point.y() + point.radius() + 100,
                        point.z());
    }

    /** The wait for a landing in another space, scattered around the sphere's arrival point. */
    static Waiting waitingInSpace(LivingEntity who, Universe.Sphere sphere, ServerLevel from, long now) {
        Waiting waiting = WAITING.get(who);
        // A wait for the same space is reused, so the scattered point does not jump each tick.
        if (waiting != null && waiting.world().equals(sphere.target())) return waiting;
        Universe.Point at = arrivalOf(sphere);
        // The scatter uses the random source of the world being left.
        double[] spread = Rules.scatter(from.m_213780_()::m_188500_, at.x(), at.z(), UniverseNumbers.arrivalSpread);
        waiting = new Waiting(sphere.target(), spread[0], spread[1], now);
        WAITING.put(who, waiting);
        return waiting;
    }

    /** Where a thing left this world, or the world's spawn. */
    static Vec3 landingColumn(LivingEntity who, ServerLevel home) {
        // The remembered column carries y = 0; only x and z are used.
        Vec3 left = remembered(who, Universe.idOf(home.m_46472_()));
        if (left != null) return left;
        // A world with no remembered column falls back to its shared spawn position.
        BlockPos seen = home.m_220360_();
        return Vec3.m_82512_(seen);
    }

    /**
     * A column with ground near the given one, trying eight scattered columns; the given one if none is found.
     */
    static double[] groundNear(
            ServerLevel level,
            double x, double z,
            int spread,
            boolean mustLoad) {
        // A column counts as ground when its surface is above the level's lowest height.
        if (surfaceAt(level, x, z) > level.m_141937_()) return new double[] { x, z };
        for (int attempts = 0; attempts < 8; attempts++) {
            // Each try scatters at least 16 blocks, even for a smaller spread.
            double[] at = Rules.scatter(level.m_213780_()::m_188500_, x, z, Math.max(16, spread));
            // With mustLoad, columns in unloaded chunks are skipped rather than loaded.
            if (mustLoad && !ready(level, at[0], at[1])) continue;
            if (surfaceAt(level, at[0], at[1]) > level.m_141937_()) return at;
        }
        return new double[] { x, z };
    }

    static double surfaceAt(ServerLevel level, double x, double z) {
        int at = (int) Math.floor(x), az = (int) Math.floor(z);
        // The chunk is fetched first, so the height is read from the column's real chunk.
        level.m_6325_(at >> 4, az >> 4);
        return level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, at, az);
    }

    /**
     * Gives a moved thing's root vehicle and all its riders slow falling.
     */
    static void softLanding(Entity moved) {
        // A setting of zero or less turns slow falling off.
        if (UniverseNumbers.slowFallSeconds <= 0) return;
        Entity vehicle = moved.m_20201_();
        List<Entity> party = new ArrayList<>();
        party.add(vehicle);
        for (Entity rider : vehicle.m_146897_()) party.add(rider);
        // Every living member of the party gets the effect for slowFallSeconds times 20 ticks at
        // the lowest level.
        for (Entity who : party) if (who instanceof LivingEntity living)
            living.m_7292_(new MobEffectInstance(MobEffects.f_19591_,
                    UniverseNumbers.slowFallSeconds * 20, 0, false, false, true));
    }

    /**
     * distance is from hunter to quarry at the time of gathering, which sets how long it waits.
     */
    record Hunter(Mob mob, double distance) {}

    /**
     * The travelling mobs targeting a quarry within follow reach, not riding and not fleeing.
     *
     * @param quarry the thing about to cross
     * @return who must be taken to the same place
     */
    static List<Hunter> huntersOf(LivingEntity quarry, ServerLevel level) {
        if (!UniverseNumbers.huntersFollow) return List.of();
        int reach = UniverseNumbers.followReach;
        // The box is the quarry's bounds grown by reach on every side; the distance check below
        // trims it to a true distance.
        AABB nearby = quarry.m_20191_().m_82400_(reach);
        List<Hunter> out = new ArrayList<>();
        for (Mob mob : level.m_6443_(Mob.class, nearby,
                m -> m.m_5448_() == quarry && m != quarry)) {

            // Hunters that don't travel, that ride something, or that Raids reports fleeing stay
            // behind.
            if (!travels(mob) || mob.m_20159_() || Raids.fleeing(mob)) continue;
            double distance = mob.m_20270_(quarry);
            if (distance > reach) continue;
            out.add(new Hunter(mob, distance));
        }
        return out;
    }

    /**
     * Gives each hunter an order to follow the moved quarry, sooner the nearer it was.
     */
    static void order(List<Hunter> hunters, Entity movedQuarry, ServerLevel destination, long now) {
        // Each hunter's order keeps the quarry's UUID, since the quarry may be a new entity in the
        // new world.
        for (Hunter hunter : hunters)
            ORDERS.put(hunter.mob().m_20148_(), new Order(
                    movedQuarry.m_20148_(), Universe.idOf(destination.m_46472_()), now,
                    Rules.goAt(now, hunter.distance())));
    }

    /**
     * Carries one hunter to where its quarry is now, while the order lasts and the hunter lives.
     */
    static void follow(LivingEntity hunter, ServerLevel from, Order order, long now) {
        // An expired order or a dead hunter ends the order without moving.
        if (!Rules.follows(now, order.doorTick(), UniverseNumbers.followSeconds) || !hunter.m_6084_()) {
            ORDERS.remove(hunter.m_20148_());
            return;
        }

        // Before goAt the hunter just waits, still under orders.
        if (now < order.goAt()) return;

        ServerLevel destination = levelOf(from.m_7654_(), order.destination());
        Entity quarry = destination == null ? null : destination.m_8791_(order.quarry());
        // The order is kept while the quarry's chunk loads, so the hunter tries again next tick.
        if (destination != null && quarry != null && !ready(destination, quarry.m_20185_(), quarry.m_20189_())) {
            ask(destination, quarry.m_20185_(), quarry.m_20189_());
            return;
        }
        // The order is removed before moving, so each order moves its hunter at most once.
        ORDERS.remove(hunter.m_20148_());
        if (destination == null) return;

        // A quarry not found in the destination, not living, or dead leaves the hunter where it
        // is.
        if (!(quarry instanceof LivingEntity there) || !there.m_6084_()) return;

        double[] at = Rules.scatter(from.m_213780_()::m_188500_,
                quarry.m_20185_(), quarry.m_20189_(), UniverseNumbers.arrivalSpread);

        double y = quarry.m_20186_();
        // A walking hunter lands on the ground rather than at a flying quarry's height.
        if (!flyer(hunter) && !Universe.isSpace(destination.m_46472_())) {
            double hard = surfaceAt(destination, at[0], at[1]);
            // Only more than three blocks above the ground counts as flying; the hunter is then
            // put one block over the surface.
            if (y > hard + 3.0) y = hard + 1;
        }
        Entity thrower = move(hunter, destination, at[0], y, at[1], now);
        // The moved hunter is given the quarry as its target again.
        if (thrower instanceof Mob pursuer) pursuer.m_6710_(there);
    }

    /**
     * Moves a thing's root vehicle and all its riders to a position, seating the riders again on arrival.
     *
     * @return the moved thing, else the moved root vehicle, or null if the root could not be moved
     */
    static Entity move(Entity thing, ServerLevel destination, double x, double y, double z, long now) {
        Entity vehicle = thing.m_20201_();

        Level fromLevel = vehicle.m_9236_();
        double fromX = vehicle.m_20185_(), fromY = vehicle.m_20186_(), fromZ = vehicle.m_20189_();

        // Each passenger is recorded with its own mount, which may be another rider rather than
        // the root.
        List<Entity[]> riders = new ArrayList<>();
        for (Entity passenger : vehicle.m_146897_()) {
            Entity mount = passenger.m_20202_();
            if (mount != null) riders.add(new Entity[] { passenger, mount });
        }
        // Every passenger is dismounted first so each entity moves on its own.
        for (Entity[] pair : riders) pair[0].m_8127_();
        // The destination chunk is fetched before anything is placed in it.
        destination.m_6325_((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4);
        Map<UUID, Entity> moved = new HashMap<>();
        // The root goes first; if it cannot be moved, null is returned.
        Entity thrower = moveOne(vehicle, destination, x, y, z, now);
        if (thrower == null) return null;
        moved.put(vehicle.m_20148_(), thrower);
        for (Entity[] pair : riders) {
            Entity rider = moveOne(pair[0], destination, x, y, z, now);
            // A rider that could not be moved is left out and not seated again.
            if (rider != null) moved.put(pair[0].m_20148_(), rider);
        }
        for (Entity[] pair : riders) {
            Entity rider = moved.get(pair[0].m_20148_());
            Entity mount = moved.get(pair[1].m_20148_());
            // Pairs are matched through the original UUIDs, so a rider whose mount was copied sits
            // on the copy.
            if (rider != null && mount != null) rider.m_7998_(mount, true);
        }
        // Every moved entity is reported to Arrivals, then the sounds play once for the root.
        for (Entity arrived : moved.values()) Arrivals.arrived(arrived);
        passed(fromLevel, fromX, fromY, fromZ, thrower);

        Entity main = moved.get(thing.m_20148_());
        // The caller's own thing is preferred, so a rider gets back itself rather than its mount.
        return main != null ? main : thrower;
    }

    /**
     * Turns a thing's root vehicle and all its riders to a yaw and pitch.
     */
    static void face(Entity who, float yaw, float pitch) {
        Entity thrower = who.m_20201_();
        List<Entity> key = new ArrayList<>();
        key.add(thrower);
        for (Entity rider : thrower.m_146897_()) key.add(rider);
        for (Entity viewer : key) {
            // Yaw, pitch and head yaw are set on every member; living members also get their body
            // yaw set.
            viewer.m_146922_(yaw);
            viewer.m_146926_(pitch);
            viewer.m_5616_(yaw);
            if (viewer instanceof LivingEntity alive) alive.f_20883_ = yaw;
        }
    }

    /**
     * Plays the leaving sound where a thing was and the arriving sound where it is.
     *
     * @param from   the world left
     * @param entity the thing that arrived
     */
    static void passed(Level from, double x, double y, double z, Entity entity) {
        // Players' sounds play in the player channel, everything else in the neutral one.
        SoundSource source = entity instanceof Player ? SoundSource.PLAYERS : SoundSource.NEUTRAL;
        WorldSounds.play(from, x, y, z, WorldSounds.DOOR_LEAVE, source, 1.0f, 1.0f);
        WorldSounds.play(entity, WorldSounds.DOOR_ARRIVE, source, 1.0f, 1.0f);
    }

    /**
     * Puts a thing down in its home world near a column, on the ground unless it flies.
     */
    static Entity homeward(LivingEntity who, ServerLevel home, Vec3 at, long now) {
        // The column is scattered by arrivalSpread first, then walkers look for ground near it,
        // loading chunks if needed.
        double[] land = Rules.scatter(home.m_213780_()::m_188500_, at.f_82479_, at.f_82481_,
                UniverseNumbers.arrivalSpread);
        boolean flyer = flyer(who);
        if (!flyer) {
            land = groundNear(home, land[0], land[1], UniverseNumbers.arrivalSpread, false);
        }
        double hard = surfaceAt(home, land[0], land[1]);
        double y = Rules.arrivalY(
                Universe.skyOf(home.m_46472_()), hard, flyer, UniverseNumbers.arrivalBelowSky);
        Entity thrower = move(who, home, land[0], y, land[1], now);
        // A walker put more than three blocks above the surface gets slow falling.
        if (thrower != null && !flyer && y > hard + 3) softLanding(thrower);
        return thrower;
    }

    /**
     * Moves one thing, stamping its door tick; a non-player changing world is copied into the destination.
     *
     * @return the moved thing, or null if no copy could be made
     */
    static Entity moveOne(Entity who, ServerLevel destination, double x, double y, double z, long now) {
        // The door tick is stamped before the move, starting the cooldown that stops a thing
        // crossing straight back.
        who.getPersistentData().m_128356_(TAG_DOOR_TICK, now);
        if (who instanceof ServerPlayer player) {
            boolean changesDimension = player.m_9236_() != destination;
            // A player changing world is announced to Crossings before the move.
            if (changesDimension) Crossings.announce(player, destination);

            player.m_8999_(destination, x, y, z, player.m_146908_(), player.m_146909_());
            // After a change of world the player gets one more call to settle its state in the new
            // world.
            if (changesDimension) player.m_6885_();
            return player;
        }

        // Within the same world a non-player is just placed; no copy is made.
        if (who.m_9236_() == destination) {
            who.m_6021_(x, y, z);
            return who;
        }

        // A new entity of the same type is made in the destination, filled from the old one,
        // placed with its look, and added; the old one is removed as having changed dimension.
        Entity thrower = who.m_6095_().m_20615_(destination);
        if (thrower == null) return null;

        thrower.m_20361_(who);
        thrower.m_7678_(x, y, z, who.m_146908_(), who.m_146909_());
        thrower.m_5616_(who.m_6080_());
        who.m_142467_(Entity.RemovalReason.CHANGED_DIMENSION);
        destination.m_143334_(thrower);
        return thrower;
    }

    static ServerLevel levelOf(MinecraftServer server, String id) {
        if (server == null || id == null) return null;
        // An id that does not parse gives null rather than a failure, so a bad target just leaves
        // things in place.
        ResourceLocation location = ResourceLocation.m_135820_(id);
        return location == null ? null :
                server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
    }

    /**
     * Remembers the column a thing left a world from.
     *
     * @param who    the thing about to cross
     * @param at     the world it leaves
     * @param x      .
     * @param z      .
     */
    static void remember(Entity who, String at, double x, double z) {
        if (at == null) return;
        CompoundTag tag  = memory(who);
        // The map of left columns is fetched from the memory tag and written back after adding
        // this world's entry.
        CompoundTag left = tag.m_128469_(TAG_LEFT);
        CompoundTag spot = new CompoundTag();
        spot.m_128347_("x", x);
        spot.m_128347_("z", z);
        // One entry per world, so leaving the same world again overwrites the older column.
        left.m_128365_(at, spot);
        tag.m_128365_(TAG_LEFT, left);
        // For players the persisted tag is written back into the entity data, so the memory
        // survives death.
        if (who instanceof Player) who.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, tag);
    }

    static Vec3 remembered(Entity who, String at) {
        if (at == null) return null;
        CompoundTag left = memory(who).m_128469_(TAG_LEFT);
        if (!left.m_128441_(at)) return null;
        CompoundTag spot = left.m_128469_(at);
        // The stored column comes back with y = 0.
        return new Vec3(spot.m_128459_("x"), 0, spot.m_128459_("z"));
    }

    /** The tag memories live in: a player's persisted tag, which survives death, else the thing's own data. */
    static CompoundTag memory(Entity who) {
        CompoundTag data = who.getPersistentData();
        // Things other than players keep memories in their own entity data.
        if (!(who instanceof Player)) return data;

        CompoundTag tag = data.m_128469_(Player.PERSISTED_NBT_TAG);
        // Moves memories kept in the plain data into the persisted tag.
        if (!tag.m_128441_(TAG_LEFT) && data.m_128441_(TAG_LEFT)) {
            // Old memories in the plain data are copied into the persisted tag only when that tag
            // has none, then removed from the plain data so they are moved just once.
            tag.m_128365_(TAG_LEFT, data.m_128469_(TAG_LEFT).m_6426_());
            data.m_128473_(TAG_LEFT);
            data.m_128365_(Player.PERSISTED_NBT_TAG, tag);
        }
        return tag;
    }

}
