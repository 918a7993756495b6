/*
 * Carries a moving entity's speed across a world change and tells the player's client which world
 * it is entering. Rules holds the game-free maths: turning a speed, capping its length, choosing
 * the larger of two speeds and picking a colour for a world. announce and carry apply those rules
 * to live game objects. Both do nothing when UniverseGravity.standsDown() is true or
 * UniverseNumbers.seamlessCrossing is off.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.network.CrossingPacket;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class Crossings {

    private Crossings() {}

    // The pure rules, free of game state.
    public static final class Rules {
        public static final int CARRY_MOST_PER_SECOND = 100;
        /**
         * At the game's 20 ticks per second, 100 per second gives a cap of 5.0 per tick.
         */
        public static final double CARRY_MOST = CARRY_MOST_PER_SECOND / 20.0;
        public static final int SPACE_COLOUR = 0x000000;
        public static final int SKY_COLOUR = 0x78A7FF;

        private Rules() {}

        // Rotates the speed by the turn that takes the "from" direction onto the "to" direction.
        public static double[] turn(double vx, double vy, double vz,
                                    double fx, double fy, double fz,
                                    double tx, double ty, double tz) {
            double fl = Math.sqrt(fx * fx + fy * fy + fz * fz);
            double tl = Math.sqrt(tx * tx + ty * ty + tz * tz);
            // The negated test also returns the speed unchanged when either length is NaN, not
            // only when it is near zero.
            if (!(fl > 1e-9 && tl > 1e-9)) return new double[] {vx, vy, vz};
            fx /= fl; fy /= fl; fz /= fl;
            tx /= tl; ty /= tl; tz /= tl;
            // With both directions made unit length, their dot product is the cosine of the angle
            // between them. Their cross product is the rotation axis, and its length is the sine.
            double cos = fx * tx + fy * ty + fz * tz;
            double ax = fy * tz - fz * ty;
            double ay = fz * tx - fx * tz;
            double az = fx * ty - fy * tx;
            double sin = Math.sqrt(ax * ax + ay * ay + az * az);
            // A near-zero sine means the directions are parallel. Same way needs no turn, and
            // opposite ways have no defined cross-product axis.
            if (sin < 1e-9) {
                if (cos > 0) return new double[] {vx, vy, vz};
                // Opposite directions: half-turn about an axis perpendicular to "from".
                double kx = Math.abs(fx) < 0.9 ? 1 : 0;
                double ky = 0;
                double kz = Math.abs(fx) < 0.9 ? 0 : 1;
                double along = kx * fx + ky * fy + kz * fz;
                kx -= along * fx; ky -= along * fy; kz -= along * fz;
                double kl = Math.sqrt(kx * kx + ky * ky + kz * kz);
                kx /= kl; ky /= kl; kz /= kl;
                // 2(v·k)k − v is a half-turn about k. For v = (1,0,0) and k = (0,0,1) it gives
                // (-1,0,0).
                double dot = vx * kx + vy * ky + vz * kz;
                return new double[] {
                    2 * dot * kx - vx,
                    2 * dot * ky - vy,
                    2 * dot * kz - vz
                };
            }
            // This is the rotation formula v·cos + (a×v)·sin + a(a·v)(1−cos) about unit axis a.
            // Turning from (1,0,0) to (0,1,0) gives a = (0,0,1), cos 0 and sin 1, so v = (1,0,0)
            // becomes (0,1,0).
            ax /= sin; ay /= sin; az /= sin;
            double cx = ay * vz - az * vy;
            double cy = az * vx - ax * vz;
            double cz = ax * vy - ay * vx;
            double dot = ax * vx + ay * vy + az * vz;
            return new double[] {
                vx * cos + cx * sin + ax * dot * (1 - cos),
                vy * cos + cy * sin + ay * dot * (1 - cos),
                vz * cos + cz * sin + az * dot * (1 - cos)
            };
        }

        public static double[] kept(double vx, double vy, double vz, double most) {
            double length = Math.sqrt(vx * vx + vy * vy + vz * vz);
            // The speed is scaled down so its direction is kept. For (6,8,0) with most 5, the
            // length is 10, share is 0.5 and the result is (3,4,0). A negative most disables the
            // cap.
            if (length > most && most >= 0) {
                double share = most / length;
                return new double[] {vx * share, vy * share, vz * share};
            }
            return new double[] {vx, vy, vz};
        }

        // Picks whichever of the two speeds is the larger.
        public static double[] approach(double[] last, double[] before) {
            if (last == null) return before == null ? new double[] {0, 0, 0} : before;
            if (before == null) return last;
            // Squared lengths are compared, so no square root is needed. A tie returns last.
            double a = last[0] * last[0] + last[1] * last[1] + last[2] * last[2];
            double b = before[0] * before[0] + before[1] * before[1] + before[2] * before[2];
            return b > a ? before : last;
        }

        /**
         * Space is always black. Otherwise the colour comes from the first sphere, in list order,
         * whose target is this world and whose picture has a non-zero top byte in glow; only the
         * low 24 bits are returned. If none match, the sky colour is used.
         */
        public static int colourOf(String world, boolean space, List<List<Universe.Sphere>> spaces) {
            if (space) return SPACE_COLOUR;
            if (spaces != null && world != null) {
                for (List<Universe.Sphere> hung : spaces) {
                    for (Universe.Sphere sphere : hung) {
                        if (world.equals(sphere.target())
                                && sphere.picture() != null
                                && (sphere.picture().glow() >>> 24) > 0) {
                            return sphere.picture().glow() & 0xFFFFFF;
                        }
                    }
                }
            }
            return SKY_COLOUR;
        }
    }

    static void announce(ServerPlayer player, ServerLevel destination) {
        if (UniverseGravity.standsDown() || !UniverseNumbers.seamlessCrossing) return;
        String world = Universe.idOf(destination.dimension());
        boolean space = Universe.isSpace(world);
        RealmExpansionNetwork.sendTo(player,
                new CrossingPacket(world,
                        Rules.colourOf(world, space, List.copyOf(Universe.map().spheres().values())),
                        10));
        SpaceSpheres.tellAhead(player, world);
    }

    static void carry(Entity moved, double[] speed) {
        if (moved == null || speed == null) return;
        if (UniverseGravity.standsDown() || !UniverseNumbers.seamlessCrossing) return;
        double[] kept = Rules.kept(speed[0], speed[1], speed[2], Rules.CARRY_MOST);
        // The speed goes onto the root vehicle, so a passenger's speed moves its whole mount
        // stack.
        Entity root = moved.getRootVehicle();
        root.setDeltaMovement(new Vec3(kept[0], kept[1], kept[2]));
        // Setting hurtMarked flags the entity's motion for syncing. A player is also sent the
        // motion packet directly.
        root.hurtMarked = true;
        if (root instanceof ServerPlayer player) {
            player.connection.send(new ClientboundSetEntityMotionPacket(player));
        }
    }
}
