/*
 * Keeps the local player's attitude as a quaternion while free flight holds, turns mouse movement
 * and the strafe keys into turns and rolls about the craft's own axes, and steers the player and
 * camera from that attitude. At the start of each client tick, holds() decides whether free flight
 * applies. On the first tick it holds, the attitude is built from the player's yaw, pitch and any
 * roll still shown, and travel is passed to FreeFlightPilot.fly. When it stops holding, the
 * attitude is dropped and FreeFlightPilot.land is called once. Between ticks, turn takes the mouse
 * deltas, aim writes the attitude's angles onto the player, travel moves along the nose and up
 * axes with drag, and onCameraAngles adds the roll to the view. The static craft, lastFrame and
 * shown fields are shared by all these handlers, and Rules holds the plain maths they call.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.teldavo.realmexpansion.content.FreeFlightPilot;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of free flight in space. While it holds, the craft's attitude is
 * kept as a quaternion: the mouse turns it, the strafe keys roll it about the
 * nose, and movement follows the craft's own axes. Holding the level-out key
 * eases the craft back toward level flight.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FreeFlight {

    private FreeFlight() {}

    /** Translation key of the level-out binding. */
    public static final String KEY_NAME = "key.teldavo_realm_expansion.level_out";

    /**
     * Bound only while in game, and registered by Keys on the mod bus. onClientTick reads its held
     * state every tick.
     */
    public static final KeyMapping LEVEL = new KeyMapping(KEY_NAME, KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            79, "key.categories.teldavo_realm_expansion");

    /**
     * The numbers and maths free flight is built from, kept apart from the
     * Minecraft calls.
     */
    public static final class Rules {

        /** Share of the velocity kept each tick. */
        public static final double DRAG = 0.98;

        /** Degrees turned per unit of mouse movement. */
        public static final double MOUSE_DEGREES = 0.15;

        public static final int DRIFT_PACE_HUNDREDTHS = 20;

        /** Percent of the way to level taken per tick while the level-out key is held. */
        public static final int LEVEL_SHARE = 20;

        public static final int EASE_SHARE = 20;

        /** Scale of the vertical push flying adds for jump or sneak. */
        public static final double FLYING_PUSH = 3.0;

        private Rules() {}

        /** A rotation held as a unit quaternion. */
        public record Quat(double w, double x, double y, double z) {

            /**
             * Has a zero vector part, so it rotates nothing; unit falls back to it when a
             * quaternion has no usable length.
             */
            public static final Quat IDENTITY = new Quat(1, 0, 0, 0);

            /** Hamilton product of this and {@code then}. */
            public Quat times(Quat then) {
                // Multiplying on the right, as turn and roll do, applies then inside the frame
                // already rotated by this, so a right-hand factor about local y turns about the
                // craft's current up rather than the world's.
                return new Quat(
                        w * then.w - x * then.x - y * then.y - z * then.z,
                        w * then.x + x * then.w + y * then.z - z * then.y,
                        w * then.y - x * then.z + y * then.w + z * then.x,
                        w * then.z + x * then.y - y * then.x + z * then.w);
            }

            /** Kept a true rotation across frame after frame of multiplying. */
            public Quat unit() {
                double length = Math.sqrt(w * w + x * x + y * y + z * z);
                // A zero or NaN length would divide into NaN and spread through every later
                // product, so it resets to IDENTITY instead; (2, 0, 0, 0) becomes (1, 0, 0, 0).
                return length <= 1e-12 || Double.isNaN(length) ? IDENTITY
                        : new Quat(w / length, x / length, y / length, z / length);
            }

            /** Carry any direction with us through this rotation. */
            public double[] rotate(double vx, double vy, double vz) {
                // vector + 2 * cross(q.xyz, cross(q.xyz, v) + w * v), written flat
                double tx = y * vz - z * vy;
                double ty = z * vx - x * vz;
                double tz = x * vy - y * vx;
                double cx = y * tz - z * ty + w * tx;
                double cy = z * tx - x * tz + w * ty;
                double cz = x * ty - y * tx + w * tz;
                // For 90 degrees about y, q is about (0.707, 0, 0.707, 0); v = (0, 0, 1) gives t =
                // (0.707, 0, 0) and c = (0.5, 0, -0.5), so the result is (1, 0, 0): the nose
                // swings from +z to +x.
                return new double[] {vx + 2 * cx, vy + 2 * cy, vz + 2 * cz};
            }

            /** Absolute dot product: {@code 1} for the same rotation. */
            public double alike(Quat other) {
                // q and -q are the same rotation, so the sign is dropped; for unit quaternions
                // this is the cosine of half the angle between them, and 0 means half a turn
                // apart.
                return Math.abs(w * other.w + x * other.x + y * other.y + z * other.z);
            }

            /** A rotation of {@code degrees} about the given axis. */
            public static Quat about(double ax, double ay, double az, double degrees) {
                // The axis must be unit length for the result to be a unit quaternion; 90 degrees
                // about (0, 1, 0) gives (0.707, 0, 0.707, 0).
                double half = Math.toRadians(degrees) / 2;
                double s = Math.sin(half);
                return new Quat(Math.cos(half), ax * s, ay * s, az * s);
            }
        }

        /**
         * Where the nose points. In local coordinates {@code +z} is the nose,
         * {@code +y} up and {@code -x} right.
         */
        public static double[] nose(Quat attitude) {
            return attitude.rotate(0, 0, 1);
        }

        /**
         * The local +y axis carried through the attitude.
         */
        public static double[] up(Quat attitude) {
            return attitude.rotate(0, 1, 0);
        }

        /**
         * Local -x carried through the attitude, matching the right of the layout in the comment
         * above.
         */
        public static double[] right(Quat attitude) {
            return attitude.rotate(-1, 0, 0);
        }

        /**
         * The attitude for the given yaw, pitch and roll; the inverse of
         * {@link #angles}.
         */
        public static Quat of(float yaw, float pitch, float rollDegrees) {
            // Yaw is applied first about the world's y and negated, so the nose lands at (-sin
            // yaw, 0, cos yaw); pitch is applied next about the yawed x, with positive pitch
            // tipping the nose down; roll comes last, about the nose. Yaw 90 with no pitch points
            // the nose at (-1, 0, 0).
            return Quat.about(0, 1, 0, -yaw)
                    .times(Quat.about(1, 0, 0, pitch))
                    .times(Quat.about(0, 0, 1, rollDegrees))
                    .unit();
        }

        /** The attitude after turning by yaw, then pitch, about the craft's own axes. */
        public static Quat turn(Quat attitude, double yaw, double pitch) {
            // Yaw is negated as in of, so mouse yaw turns the same way the player's own yaw would;
            // because both factors sit on the right, a rolled craft yaws about its own up.
            return attitude
                    .times(Quat.about(0, 1, 0, -yaw))
                    .times(Quat.about(1, 0, 0, pitch))
                    .unit();
        }

        /** Roll <em>about the nose</em>. */
        public static Quat roll(Quat attitude, double degrees) {
            // Positive degrees turn about local +z, the nose, so the nose direction itself is
            // unchanged.
            return attitude.times(Quat.about(0, 0, 1, degrees)).unit();
        }

        /** Yaw, pitch and roll the camera needs to show this attitude. */
        public static float[] angles(Quat attitude) {
            double[] n = nose(attitude);
            double[] u = up(attitude);
            // Rounding can push the nose's y just past plus or minus 1, and asin of that would be
            // NaN.
            double ny = Math.max(-1, Math.min(1, n[1]));
            double pitch = Math.toDegrees(-Math.asin(ny));
            double yaw;
            // With the nose almost vertical (horizontal part squared under 1e-10), atan2 on the
            // nose is unstable, so the heading is read from the up vector instead.
            if (n[0] * n[0] + n[2] * n[2] > 1e-10) {
                yaw = Math.toDegrees(Math.atan2(-n[0], n[2]));
            } else if (ny > 0) {
                // Straight up: the nose carries no heading — read the way from our up.
                yaw = Math.toDegrees(Math.atan2(u[0], -u[2]));
            } else {
                // Nose straight down: the same reading from up, with the signs mirrored.
                yaw = Math.toDegrees(Math.atan2(-u[0], u[2]));
            }
            // Roll is the angle of our up from the up of the same yaw and pitch without roll.
            Quat level = of((float) yaw, (float) pitch, 0);
            double[] u0 = up(level);
            double[] r0 = right(level);
            // The projections of our up onto the level up and the level right give a signed angle;
            // an attitude built by of(30, 10, 25) reads back a roll of about 25.
            double roll = Math.toDegrees(Math.atan2(
                    u[0] * r0[0] + u[1] * r0[1] + u[2] * r0[2],
                    u[0] * u0[0] + u[1] * u0[1] + u[2] * u0[2]));
            return new float[] {(float) yaw, (float) pitch, (float) roll};
        }

        /**
         * Moves {@code share} percent of the way toward level flight on the same
         * yaw, blending the quaternions and normalizing.
         */
        public static Quat level(Quat attitude, int share) {
            float[] now = angles(attitude);
            // Same yaw, with pitch and roll both zero.
            Quat target = of(now[0], 0, 0);
            // The share is clamped to 0..100; LEVEL_SHARE 20 gives t = 0.2.
            double t = Math.max(0, Math.min(100, share)) / 100.0;
            double dot = attitude.w() * target.w() + attitude.x() * target.x()
                    + attitude.y() * target.y() + attitude.z() * target.z();
            // Flipping the target to the same hemisphere makes the blend take the short way round;
            // without it the blend could pass near zero length and turn the long way.
            if (dot < 0) {
                target = new Quat(-target.w(), -target.x(), -target.y(), -target.z());
            }
            // Each call closes about 20 percent of what is left, so after 10 held ticks roughly
            // 0.8^10, about 11 percent, of the tilt remains.
            return new Quat(
                    attitude.w() + (target.w() - attitude.w()) * t,
                    attitude.x() + (target.x() - attitude.x()) * t,
                    attitude.y() + (target.y() - attitude.y()) * t,
                    attitude.z() + (target.z() - attitude.z()) * t).unit();
        }

        /**
         * Whether free flight applies: enabled, gravity not standing down, in
         * space, not riding, spectating or gliding, and either flying or
         * weightless off the ground.
         */
        public static boolean active(boolean permitted, boolean humour, boolean space, boolean abilityFlying, boolean weightless,
                boolean onGround, boolean riding, boolean spectator, boolean gliding) {
            // The enable setting and humour are checked before anything about the player.
            if (!permitted || humour) {
                return false;
            }
            if (!space || riding || spectator || gliding) {
                return false;
            }
            // && binds tighter than ||: either flying, or weightless and off the ground.
            return abilityFlying || weightless && !onGround;
        }

        /** Flying keeps simple flight's own pace; otherwise a fixed pace of 0.2. */
        public static double pace(boolean abilityFlying, float flightSpeed, boolean sprinting) {
            // Sprinting only matters through SteepedFlight.Rules.paceOf; without flying ability
            // the pace is always 0.2.
            return abilityFlying ? SteepedFlight.Rules.paceOf(flightSpeed, sprinting) : 0.2;
        }

        /**
         * Push per tick for a pace, matched to {@link #DRAG} so that a held key
         * settles at that pace.
         */
        public static double thrust(double pace) {
            // In travel, velocity v gains t, moves, then keeps DRAG; it settles where v = (v + t)
            // * DRAG. With pace 0.2, t = 0.004, v settles at 0.196, and each move step is 0.196 +
            // 0.004 = 0.2, exactly the pace. Negative pace gives no push.
            return Math.max(0, pace) * (1 - DRAG);
        }

        /** The vertical push flying gives for jump or sneak, upward positive. */
        public static double push(boolean abilityFlying, boolean ascent, boolean descent, float flightSpeed) {
            if (!abilityFlying) {
                return 0;
            }
            // Both keys held cancel to 0; with flightSpeed 0.05, jump alone gives 0.05 * 3 = 0.15.
            int way = (ascent ? 1 : 0) - (descent ? 1 : 0);
            return way * flightSpeed * FLYING_PUSH;
        }

        /**
         * Velocity after pushing along the nose by {@code forward} and along up
         * by {@code thrust}; the combined request is capped at length 1.
         */
        public static double[] pushed(double vx, double vy, double vz, double[] nose, double[] up, double forward, double thrust, double pace) {
            double fx = nose[0] * forward + up[0] * thrust;
            double fy = nose[1] * forward + up[1] * thrust;
            double fz = nose[2] * forward + up[2] * thrust;
            // Here thrust is the rise along up, not the thrust() per-tick push.
            double request = Math.sqrt(fx * fx + fy * fy + fz * fz);
            // The cap keeps diagonal requests from being faster: forward 1 and rise 1 on
            // perpendicular axes have length about 1.414, scaled to 0.707 each; smaller requests
            // such as forward 0.3 are kept as they are.
            if (request > 1.0) {
                fx /= request;
                fy /= request;
                fz /= request;
            }
            // The capped direction is then scaled by the per-tick push for the pace.
            double t = thrust(pace);
            return new double[] {vx + fx * t, vy + fy * t, vz + fz * t};
        }

        /** What is kept of the velocity after a tick. */
        public static double[] drag(double vx, double vy, double vz) {
            return new double[] {vx * DRAG, vy * DRAG, vz * DRAG};
        }
    }

    /** The craft's attitude while free flight holds — null while it does not. */
    private static Rules.Quat craft;

    /** Time of the last turn, in nanoseconds, for the roll keys' clock. */
    private static long lastFrame;

    /** Roll the camera shows, eased away after free flight ends. */
    private static float shown;

    /**
     * True from the tick free flight starts until the tick it stops holding.
     */
    public static boolean flying() {
        return craft != null;
    }

    /** Nose, up and right of the craft, or null while not flying. */
    static double[][] basis() {
        // Read once so the null check and the three axes all use the same attitude.
        Rules.Quat now = craft;
        if (now == null) {
            return null;
        }
        // Order is nose, up, right, with new arrays built on each call.
        return new double[][] {Rules.nose(now), Rules.up(now), Rules.right(now)};
    }

    /** Registers the level-out key on the mod bus. */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Keys {

        private Keys() {}

        @SubscribeEvent
        public static void onRegisterFreeFlightKeys(RegisterKeyMappingsEvent event) {
            event.register(LEVEL);
        }
    }

    /** Whether free flight holds for this player, now. */
    static boolean holds(Minecraft mc, LocalPlayer player) {
        // With no level there is nothing to look up, so free flight does not hold.
        if (mc.f_91073_ == null) {
            return false;
        }
        // When no packet is held for this level's universe id, told is null and space counts as
        // false.
        SpaceSpheresPacket told = SpaceSpheresPacket.heard(Universe.idOf(mc.f_91073_.m_46472_()));
        return Rules.active(
                UniverseNumbers.freeFlight,
                UniverseGravity.standsDown(),
                told != null && told.space(),
                player.m_150110_().f_35935_,
                UniverseGravity.weightless(player),
                player.m_20096_(),
                player.m_20159_(),
                player.m_5833_(),
                player.m_21255_());
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (SpaceSwitch.dormant()) return;
        // Only the START phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || !holds(mc, player)) {
            // land is called only on the tick flight ends, not on every tick it stays off.
            if (craft != null) {
                craft = null;
                FreeFlightPilot.land();
            }
            // Roll left from flight eases out: 25 degrees becomes 20, then 16, and so on, and it
            // snaps to 0 after about 36 ticks.
            shown *= 0.8F;
            if (Math.abs(shown) < 0.01F) {
                shown = 0;
            }
            // Drop presses made while free flight is off.
            while (LEVEL.m_90859_()) {
            }
            return;
        }
        if (craft == null) {
            // Seeding from the player's yaw and pitch and the roll still shown keeps the camera
            // from jumping as flight begins.
            craft = Rules.of(player.m_146908_(), player.m_146909_(), shown);
            lastFrame = Util.m_137569_();
            FreeFlightPilot.fly(player, FreeFlight::travel);
        }
        // Presses are drained while flying as well, so none queue up.
        while (LEVEL.m_90859_()) {
        }
        // Levelling follows the key while it is held down, not its presses.
        if (LEVEL.m_90857_() && !mc.m_91104_()) {
            // Each held tick moves LEVEL_SHARE percent of the way to level.
            craft = Rules.level(craft, Rules.LEVEL_SHARE);
        }
        // Aiming every tick keeps the player's angles on the craft even when the mouse is still.
        aim(player);
    }

    /**
     * Hands the mouse's turn to the craft rather than to the camera; the camera
     * follows the craft.
     *
     * @return whether the craft took the turn.
     */
    public static boolean turn(LocalPlayer player, double yawDelta, double pitchDelta) {
        // Returns false when not flying or for any player other than the client's own, leaving the
        // turn to the caller.
        if (craft == null || player != Minecraft.m_91087_().f_91074_) return false;

        Minecraft mc = Minecraft.m_91087_();
        long now = Util.m_137569_();
        // Seconds since the last turn, clamped to 0..0.1: a 2 second gap counts as 0.1, and a
        // clock that steps back counts as 0.
        double dt = Math.max(0, Math.min(0.1, (now - lastFrame) / 1.0E9)); // a pause or a lag is not a lurch
        lastFrame = now;

        // One strafe key gives +1, the other -1, and both or neither give 0.
        int way = (mc.f_91066_.f_92088_.m_90857_() ? 1 : 0) - (mc.f_91066_.f_92086_.m_90857_() ? 1 : 0);
        // 100 units of mouse movement turn 15 degrees.
        double yaw = yawDelta * FreeFlight.Rules.MOUSE_DEGREES;
        double p = pitchDelta * FreeFlight.Rules.MOUSE_DEGREES;
        Rules.Quat turned = Rules.turn(craft, yaw, p);
        if (way != 0 && mc.f_91080_ == null) {
            // The strafe keys roll only while no screen is open.
            turned = Rules.roll(turned, way * UniverseNumbers.freeFlightRollSpeed * dt);
        }
        craft = turned;

        // Aiming right away lets the camera follow the turn within the same frame.
        aim(player);
        return true;
    }

    /** Aim the player along the craft. */
    static void aim(LocalPlayer player) {
        float[] at = Rules.angles(craft);
        // Difference the wrapped heading, so a step across the wrap does not
        // swing the whole camera.
        float yawStep = Mth.m_14177_(at[0] - player.m_146908_());
        float pitchStep = at[1] - player.m_146909_();
        player.m_146922_(player.m_146908_() + yawStep);
        // Pitch comes from asin, so it stays within -90..90 and needs no wrapping.
        player.m_146926_(at[1]);
        player.f_19859_ += yawStep; // move last frame's reading too, or the camera lurches
        // The previous pitch is shifted by the same step, as yaw is above.
        player.f_19860_ += pitchStep;
        shown = at[2]; // shown by onCameraAngles
    }

    /**
     * Moves the player along the craft's axes in place of the usual travel.
     *
     * @return whether it moved the player.
     */
    static boolean travel(Player who) {
        // Only a LocalPlayer has the input read below, so anyone else keeps the usual travel.
        if (craft == null || !(who instanceof LocalPlayer player)) return false;

        Input input = player.f_108618_;
        boolean abilityFlying = player.m_150110_().f_35935_;
        float flightSpeed = player.m_150110_().m_35942_();
        Vec3 had = player.m_20184_();
        // The flying push is only taken back out while the camera follows this player.
        boolean aboard = Minecraft.m_91087_().m_91288_() == player;
        // With flightSpeed 0.05 and jump held, 0.15 is taken off the vertical velocity before the
        // craft's own rise is added.
        double y = had.f_82480_ - FreeFlight.Rules.push(abilityFlying && aboard, input.f_108572_, input.f_108573_, flightSpeed);
        double pace = FreeFlight.Rules.pace(abilityFlying, flightSpeed, player.m_20142_());
        // Forward input is clamped to -1..1, and negative values move backward along the nose.
        double forward = Math.max(-1, Math.min(1, input.f_108567_));
        // Jump rises and sneak sinks along the craft's up.
        double rise = (input.f_108572_ ? 1 : 0) - (input.f_108573_ ? 1 : 0);
        // rise goes in as pushed's thrust argument, the push along up.
        double[] moved = FreeFlight.Rules.pushed(had.f_82479_, y, had.f_82481_, Rules.nose(craft), Rules.up(craft), forward, rise, pace);
        player.m_20334_(moved[0], moved[1], moved[2]);
        player.m_6478_(MoverType.SELF, player.m_20184_());
        // Velocity is read again after the move, because the move call can leave it different from
        // what was set.
        Vec3 left = player.m_20184_();
        // Drag acts on the velocity left after moving.
        double[] kept = FreeFlight.Rules.drag(left.f_82479_, left.f_82480_, left.f_82481_);
        player.m_20334_(kept[0], kept[1], kept[2]);
        player.m_183634_();
        // Reaching here always reports that the player was moved.
        return true;
    }

    /**
     * While free flight holds, shows the craft's angles with its roll; after it
     * ends, shows the roll still easing away.
     */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (SpaceSwitch.dormant()) return;

        // This camera type keeps the usual angles.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90613_()) {
            return;
        }
        // Read once, so the null check and the angles use the same attitude.
        Rules.Quat now = craft;
        if (now == null) {
            // After flight ends, only the decaying roll is added, so the view levels out
            // gradually.
            if (shown != 0) {
                event.setRoll(event.getRoll() + shown);
            }
            return;
        }
        float[] at = Rules.angles(now);
        // Yaw and pitch are replaced outright, while roll is added to whatever roll the event
        // already carries.
        event.setYaw(at[0]);
        event.setPitch(at[1]);
        event.setRoll(event.getRoll() + at[2]);
    }
}
