/*
 * Draws players riding a spiritual vessel on the client. At the end of each client tick, every
 * vessel rider's per-entity Pose (heading, pitch, bank, hover) is stepped from the rider's
 * movement since the last tick, dust motes are shed beneath him, and poses of riders no longer
 * seen are dropped. The map is cleared whenever the level object changes. At render time,
 * drawsInstead draws the vessel model from the interpolated pose and returns true, or hands a
 * non-vessel riding to FlightTrail and returns false. RenderPlayerEvent.Pre seats the rider by
 * overwriting his body rotation and lowering the pose stack. The matching Post restores both, so
 * the two rely on the shared bodyOf and bodyWas fields.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.teldavo.cultivation.client.ClientSwordFlightStates;
import com.teldavo.cultivation.client.NascentSoulBodyVisualHandler;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.SpiritualVesselItem;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;
import com.teldavo.realmexpansion.mixin.EntityRenderDispatcherAccessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client drawing of a ridden spiritual vessel: its pose, its glow, the motes
 * it sheds and the rider seated on it.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VesselLook {

    /** No ambient light reaching the drawer, so the model carries its own. */
    private static final int FULL_BRIGHT = 0xF000F0;

    private VesselLook() {}

    /** The numbers and pure rules of the vessel's look. */
    public static final class Rules {

        public static final int UNDERFOOT_HUNDREDTHS = 10;

        /** Drawn size of the vessel model, in percent. */
        public static final int SIZE_PERCENT = 240;

        /** Share of the remaining turn taken each tick, in percent. */
        public static final int TURN = 20;
        /**
         * Share of the gap to the target pitch and bank closed each tick, in percent.
         */
        public static final int SETTLE = 20;
        /** Below this a rider is hovering, not flying, and faces where he left off. */
        public static final int MOVING_HUNDREDTHS = 10;

        /** Greatest lean into a turn, in degrees. */
        public static final int BANK_LIMIT = 30;
        /**
         * Turn rate, in degrees a tick, that reaches the full BANK_LIMIT; 5 degrees a tick gives a
         * 15-degree lean.
         */
        public static final int FULL_BANK_TURN = 10;
        /**
         * Greatest nose up or down, in degrees either way.
         */
        public static final int PITCH_LIMIT = 30;

        /** Farthest the head may turn from the vessel before the body follows, in degrees. */
        public static final int BODY_LIMIT = 80;

        /** How far the seated rider is lowered. */
        public static final int SEAT_DROP_HUNDREDTHS = 70;

        /** Hover-bob: 2 s a breath. */
        public static final int BOB_TICKS = 40;
        /**
         * Bob amplitude: 0.10 blocks above and below.
         */
        public static final int BOB_HUNDREDTHS = 10;

        /** The glow quad beneath the vessel. */
        public static final int GLOW_LENGTH_HUNDREDTHS = 150;
        /**
         * Half-width of the glow quad; with the 150 half-length the quad spans 3.0 by 2.2 blocks,
         * since it is drawn before the model scale.
         */
        public static final int GLOW_WIDTH_HUNDREDTHS = 110;
        /**
         * Base glow alpha out of 255, raised by GLOW_ALPHA_STEP per grade ordinal.
         */
        public static final int GLOW_ALPHA = 60;
        public static final int GLOW_ALPHA_STEP = 20;
        /**
         * Pulse period of 60 ticks; PULSE_DEPTH is how far, in percent, the alpha dips at the
         * trough.
         */
        public static final int PULSE_TICKS = 60;
        public static final int PULSE_DEPTH = 20;

        /** Motes shed beneath the vessel. */
        public static final int MOTES_A_SECOND = 10;
        /**
         * Motes scatter over 70 percent of the glow's half-length and 50 percent of its
         * half-width: 1.05 and 0.55 blocks either side.
         */
        public static final int MOTE_SPREAD_LENGTH = 70;
        public static final int MOTE_SPREAD_WIDTH = 50;
        /**
         * Motes start within a 0.2-block band, drift up 0.02 a tick, and are 0.5 to 0.9 in size.
         */
        public static final int MOTE_START_HUNDREDTHS = 20;
        public static final int MOTE_RISE_THOUSANDTHS = 20;
        public static final int MOTE_SIZE = 50;
        public static final int MOTE_SIZE_RANGE = 40;
        /**
         * Depth below the rider's feet at which the mote band starts.
         */
        public static final int GLOW_BELOW_HUNDREDTHS = 10;

        /** Hover-bob: riders must not bob in lockstep. */
        public static final int PHASE_STEP = 7;

        private Rules() {}

        /** A percent clamped to 0..100, as a share of one. */
        public static double strength(int percent) {
            // Clamps, then divides: 40 gives 0.4, 150 gives 1.0, -5 gives 0.0.
            return Math.max(0, Math.min(100, percent)) / 100.0;
        }

        /** The riding's own small rise and fall; frozen with strength, like the rest. */
        public static double bob(double ticks, double hover, double strength) {
            // Hover and strength are each clamped to 0..1 and multiplied, so a moving rider (hover
            // near 0) or zero strength gives no bob; at tick 10 the sine peaks and the offset is
            // 0.1 times that share.
            double share = Math.max(0.0, Math.min(1.0, hover))
                    * Math.max(0.0, Math.min(1.0, strength));
            return Math.sin(2.0 * Math.PI * ticks / BOB_TICKS) * BOB_HUNDREDTHS / 100.0 * share;
        }

        /** The glow's alpha: brighter by grade, breathing with the pulse. */
        public static int glowAlpha(int gradeOrdinal, double ticks, double strength) {
            // Grade ordinal 1 gives a base of 80; the breath swings 0..1, so kept runs 0.8..1.0
            // and the alpha 64..80 at full strength, rounded and clamped to 0..255.
            double base = GLOW_ALPHA + GLOW_ALPHA_STEP * Math.max(0, gradeOrdinal);
            double breath = 0.5 + 0.5 * Math.sin(2.0 * Math.PI * ticks / PULSE_TICKS);
            double kept = (100.0 - PULSE_DEPTH + PULSE_DEPTH * breath) / 100.0;
            double alpha = base * kept * Math.max(0.0, Math.min(1.0, strength));
            return (int) Math.max(0L, Math.min(255L, Math.round(alpha)));
        }

        /** The three particle settings: full, fewer, none — and of none the count is not read. */
        public static double motesPerTick(int gradeOrdinal, double strength, int particleSetting) {
            // Setting 2 or more yields zero before anything is computed.
            if (particleSetting >= 2) {
                return 0.0;
            }
            // Ordinal 0 at full strength gives 10 a second, 0.5 a tick; the decreased setting cuts
            // that to about 0.167 a tick.
            double perSecond = MOTES_A_SECOND * (Math.max(0, gradeOrdinal) + 1)
                    * Math.max(0.0, Math.min(1.0, strength));
            if (particleSetting == 1) {
                perSecond /= 3.0;
            }
            return perSecond / 20.0;
        }

        /** A heading in the -180..180 it is wrapped to, whatever drift raised it. */
        public static float wrap(float degrees) {
            // Java's % keeps the dividend's sign, so d lands in (-360, 360) and one correction
            // each way brings it into [-180, 180): 540 gives 180, then -180; -190 gives 170.
            float d = degrees % 360.0f;
            if (d >= 180.0f) {
                d -= 360.0f;
            }
            if (d < -180.0f) {
                d += 360.0f;
            }
            return d;
        }

        /** The yaw facing along a horizontal motion: zero faces south. */
        public static float headingOf(double mx, double mz) {
            // Moving toward +z gives 0 and moving toward +x gives -90, the same yaw convention the
            // rider's own rotation uses.
            return (float) Math.toDegrees(Math.atan2(-mx, mz));
        }

        public static boolean moving(double mx, double mz) {
            // Compares squared speed against squared threshold (0.1 blocks a tick) to avoid a
            // root.
            double least = MOVING_HUNDREDTHS / 100.0;
            return mx * mx + mz * mz >= least * least;
        }

        /** Turns by a share of what is left, clamped so a snap arrives exactly. */
        public static float turn(float heading, float toward, int share) {
            // The inner wrap takes the short way round: heading 170 toward -170 gives a gap of 20,
            // and at 20 percent the result is 174.
            return wrap(heading + wrap(toward - heading) * Math.max(0, Math.min(100, share)) / 100.0f);
        }

        /** A lean into the turn: held by how fast it came round, and never more than the limit. */
        public static float bankFor(float turnedPerTick) {
            // 5 degrees a tick leans 15; 20 a tick would be 60 and is clamped to 30.
            float bank = turnedPerTick * BANK_LIMIT / FULL_BANK_TURN;
            return Math.max(-BANK_LIMIT, Math.min(BANK_LIMIT, bank));
        }

        /** A sword dips to the way it is going; standing still it does not tip. */
        public static float pitchFor(double my, double across, boolean moving) {
            if (!moving) {
                return 0.0f;
            }
            // Climb against horizontal speed: 0.1 up at 0.1 across is 45 degrees, clamped to 30.
            float pitch = (float) Math.toDegrees(Math.atan2(my, across));
            return Math.max(-PITCH_LIMIT, Math.min(PITCH_LIMIT, pitch));
        }

        /** Moves towards the target by a share, never overshooting it. */
        public static float settle(float value, float target, int share) {
            // At share 20, going from 0 toward 30 gives 6; the share is clamped to 0..100, so it
            // cannot pass the target.
            return value + (target - value) * Math.max(0, Math.min(100, share)) / 100.0f;
        }

        /** One rider's read-out carried one more motion, in (heading, pitch, bank) degrees. */
        public static float[] step(float heading, float pitch, float bank,
                                   double mx, double my, double mz) {
            // Heading changes only while moving. Turned is this tick's change and drives the bank,
            // while standing still settles pitch and bank back toward zero.
            double across = Math.sqrt(mx * mx + mz * mz);
            boolean moving = moving(mx, mz);
            float next = moving ? turn(heading, headingOf(mx, mz), TURN) : wrap(heading);
            float turned = wrap(next - heading);
            return new float[]{
                    next,
                    settle(pitch, pitchFor(my, across, moving), SETTLE),
                    settle(bank, moving ? bankFor(turned) : 0.0f, SETTLE)
            };
        }

        /** The body faces the vessel's heading, but stays within BODY_LIMIT of the head. */
        public static float bodyFacing(float heading, float head) {
            // With heading 0, a head at 100 is 100 off, past 80, so the body faces 20; a head at
            // 50 leaves the body on 0.
            float off = wrap(head - heading);
            if (off > BODY_LIMIT) {
                return wrap(head - BODY_LIMIT);
            }
            if (off < -BODY_LIMIT) {
                return wrap(head + BODY_LIMIT);
            }
            return wrap(heading);
        }
    }

    /** One rider's drawn pose, kept tick to tick. */
    static final class Pose {
        /**
         * Each field has an O twin holding the previous tick's value, for interpolation by partial
         * tick.
         */
        float heading;
        float headingO;
        float pitch;
        float pitchO;
        float bank;
        float bankO;
        /**
         * Hover starts at 1, so a rider first seen at rest bobs fully at once.
         */
        float hover = 1.0f;
        float hoverO = 1.0f;
        /** Mote bookkeeping: fractions are owed, not lost, across ticks and scales. */
        double moteOwed;

        /**
         * Current and previous heading start equal, so the first frame does not sweep in from
         * zero.
         */
        Pose(float heading) {
            this.heading = heading;
            this.headingO = heading;
        }

        float heading(float partial) {
            // Interpolates across the wrapped difference: from 179 to -179 the gap is 2, so half a
            // tick gives 180 rather than spinning through 0.
            return headingO + Rules.wrap(heading - headingO) * partial;
        }

        float pitch(float partial) {
            return Mth.m_14179_(partial, pitchO, pitch);
        }

        float bank(float partial) {
            return Mth.m_14179_(partial, bankO, bank);
        }

        float hover(float partial) {
            return Mth.m_14179_(partial, hoverO, hover);
        }
    }

    /**
     * Poses keyed by entity id; only riders seen on a vessel this tick keep an entry.
     */
    private static final Map<Integer, Pose> POSES = new HashMap<>();

    /** The level the poses belong to; a new level starts them afresh. */
    private static ClientLevel posesOf;

    /** What the player rides: the local capability for oneself, the synced state for others. */
    static ItemStack ridingOf(Player player, Player you) {
        // The local player is read from his own capability, others from the synced states by UUID.
        // A synced state whose entity id differs from this player's is treated as no riding, and
        // every no-riding case returns the empty stack.
        if (player == you) {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            return data == null || !data.isSwordFlightActive()
                    ? ItemStack.f_41583_
                    : data.getSwordFlightStack();
        }
        ClientSwordFlightStates.State state = ClientSwordFlightStates.get(player.m_20148_());
        return state == null || state.entityId() != player.m_19879_()
                ? ItemStack.f_41583_
                : state.sword();
    }

    /** Whether the ridden stack is a spiritual vessel. */
    static boolean isVessel(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof SpiritualVesselItem;
    }

    // ================================================================
    // Tick: state, and the dust underfoot
    // ================================================================

    @SubscribeEvent
    public static void onVesselPoseTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so poses advance exactly once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft game = Minecraft.m_91087_();
        ClientLevel level = game.f_91073_;
        // Checked before the null test, so leaving a world also empties the map.
        if (level != posesOf) {
            POSES.clear();
            posesOf = level;
        }
        // While paused nothing advances or is pruned, so poses hold still.
        if (level == null || game.f_91074_ == null || game.m_91104_()) {
            return;
        }

        Set<Integer> seen = new HashSet<>();
        double strength = Rules.strength(WaterNumbers.vesselEffects);
        ParticleStatus particles = game.f_91066_.m_231929_().m_231551_();
        // Maps the three particle options onto 0, 1 and 2, the codes motesPerTick reads.
        int setting = particles == ParticleStatus.ALL ? 0 : particles == ParticleStatus.DECREASED ? 1 : 2;

        for (AbstractClientPlayer player : level.m_6907_()) {
            ItemStack riding = ridingOf(player, game.f_91074_);
            if (!isVessel(riding)) {
                continue;
            }
            // Marked seen before the m_20145_ check below, so such riders keep their pose stepping
            // but shed no motes.
            seen.add(player.m_19879_());
            Pose pose = POSES.computeIfAbsent(player.m_19879_(),
                    id -> new Pose(player.m_146908_()));
            // Motion is this tick's position minus the previous one, the same pair drawVessel
            // interpolates between.
            double mx = player.m_20185_() - player.f_19790_;
            double mz = player.m_20189_() - player.f_19792_;
            float[] next = Rules.step(pose.heading, pose.pitch, pose.bank, mx,
                    player.m_20186_() - player.f_19791_, mz);
            // The old values are copied before overwriting so render frames can interpolate from
            // last tick to this.
            pose.headingO = pose.heading;
            pose.pitchO = pose.pitch;
            pose.bankO = pose.bank;
            pose.hoverO = pose.hover;
            pose.heading = next[0];
            pose.pitch = next[1];
            pose.bank = next[2];
            // The bob fades out while moving and returns when hovering.
            pose.hover = Rules.settle(pose.hover, Rules.moving(mx, mz) ? 0.0f : 1.0f, Rules.TURN);

            if (player.m_20145_()) {
                continue;
            }
            motes(level, player, pose, gradeOf(riding), strength, setting);
        }
        // Drops poses of riders who left the vessel or the level this tick.
        POSES.keySet().retainAll(seen);
    }

    /** The steeped grade of the ridden stack; an unsteeped one counts as the lowest. */
    static WaterGrade gradeOf(ItemStack riding) {
        WaterGrade grade = SteepedFlight.gradeOf(riding);
        return grade == null ? WaterGrade.INFERIOR : grade;
    }

    static void motes(ClientLevel level, Player rider, Pose pose, WaterGrade grade,
                      double strength, int setting) {
        // Fractional motes accumulate: at 0.5 a tick the floor is 0, then 1 on the next tick, so
        // one mote every other tick, with the remainder carried.
        pose.moteOwed += Rules.motesPerTick(grade.ordinal(), strength, setting);
        int count = (int) Math.floor(pose.moteOwed);
        pose.moteOwed -= count;
        if (count <= 0) {
            return;
        }
        RandomSource random = level.m_213780_();
        float[] colour = GearSparkle.Rules.dust(grade.tint() & 0xFFFFFF);
        double yaw = Math.toRadians(pose.heading);
        // Unit forward vector from the heading, in the headingOf convention; along and across
        // offsets are rotated through it into world x and z.
        double fx = -Math.sin(yaw);
        double fz = Math.cos(yaw);
        double length = Rules.GLOW_LENGTH_HUNDREDTHS * Rules.MOTE_SPREAD_LENGTH / 10000.0;
        double width = Rules.GLOW_WIDTH_HUNDREDTHS * Rules.MOTE_SPREAD_WIDTH / 10000.0;
        for (int i = 0; i < count; i++) {
            double along = (random.m_188500_() * 2.0 - 1.0) * length;
            double across = (random.m_188500_() * 2.0 - 1.0) * width;
            double x = rider.m_20185_() + fx * along - fz * across;
            double z = rider.m_20189_() + fz * along + fx * across;
            // Motes start between 0.1 below the feet and 0.1 above.
            double y = rider.m_20186_() - Rules.GLOW_BELOW_HUNDREDTHS / 100.0
                    + random.m_188500_() * Rules.MOTE_START_HUNDREDTHS / 100.0;
            float size = (Rules.MOTE_SIZE + random.m_188501_() * Rules.MOTE_SIZE_RANGE) / 100.0f;
            level.m_7106_(new DustParticleOptions(
                            new Vector3f(colour[0], colour[1], colour[2]), size),
                    x, y, z,
                    0.0, Rules.MOTE_RISE_THOUSANDTHS / 1000.0, 0.0);
        }
    }

    // ================================================================
    // Render: where the riding is drawn
    // ================================================================

    public static boolean drawsInstead(Minecraft game, PoseStack pose,
                                       MultiBufferSource.BufferSource buffers, Vec3 camera,
                                       float partial, AbstractClientPlayer rider,
                                       ItemStack riding, boolean local) {
        // Returns true only when it drew a vessel itself. The body anchor is looked up first
        // because both paths pass its presence on.
        Optional<NascentSoulBodyVisualHandler.BodyAnchor> body =
                NascentSoulBodyVisualHandler.bodyAnchorFor(rider.m_19879_());
        if (!isVessel(riding)) {
            if (local) {
                FlightTrail.frame(pose, buffers, camera, partial, rider, riding, body.isEmpty());
            }
            return false;
        }
        FlightTrail.forget();
        if (local && body.isEmpty()) {
            // The trail belongs to the steel; a body standing off it has none.
            FlightTrail.draw(pose, buffers, camera, partial, rider, riding);
        }
        drawVessel(game, pose, buffers, camera, partial, rider, riding, body.orElse(null));
        return true;
    }

    static void drawVessel(Minecraft game, PoseStack pose, MultiBufferSource buffers,
                           Vec3 camera, float partial, AbstractClientPlayer rider,
                           ItemStack riding, NascentSoulBodyVisualHandler.BodyAnchor body) {
        double x;
        double y;
        double z;
        float heading;
        float pitch = 0.0f;
        float bank = 0.0f;
        float hover = 1.0f;
        // With a body anchor, its position and yaw are used with no pitch or bank and a full hover
        // share. Otherwise the position is interpolated and the pose read, and a rider with no
        // pose yet falls back to his own yaw.
        if (body != null) {
            x = body.pos().f_82479_;
            y = body.pos().f_82480_;
            z = body.pos().f_82481_;
            heading = body.yRot();
        } else {
            x = Mth.m_14139_(partial, rider.f_19790_, rider.m_20185_());
            y = Mth.m_14139_(partial, rider.f_19791_, rider.m_20186_());
            z = Mth.m_14139_(partial, rider.f_19792_, rider.m_20189_());
            Pose look = POSES.get(rider.m_19879_());
            if (look != null) {
                heading = look.heading(partial);
                pitch = look.pitch(partial);
                bank = look.bank(partial);
                hover = look.hover(partial);
            } else {
                heading = rider.m_146908_();
            }
        }
        double strength = Rules.strength(WaterNumbers.vesselEffects);
        // World time plus partial plus the per-rider phase offset; with no level the time counts
        // as zero.
        double ticks = (game.f_91073_ == null ? 0L : game.f_91073_.m_46467_())
                + partial
                + rider.m_19879_() * (long) Rules.PHASE_STEP;
        double bob = Rules.bob(ticks, hover, strength);

        pose.m_85836_();
        // Camera-relative, lowered 0.1 and raised or lowered by the bob.
        pose.m_85837_(x - camera.f_82479_, y - camera.f_82480_ - 0.1 + bob, z - camera.f_82481_);
        // Order matters: yaw, then pitch about the turned x axis, then bank; the glow is drawn in
        // this frame, before the flat tilt and the scale.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - heading));
        pose.m_252781_(Axis.f_252529_.m_252977_(pitch));
        pose.m_252781_(Axis.f_252403_.m_252977_(-bank));

        // Zero strength skips the glow entirely; the model is still drawn.
        if (strength > 0.0) {
            glow(pose, buffers, gradeOf(riding), ticks, strength);
        }

        // Lay the item model flat under the rider.
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0f));
        float size = Rules.SIZE_PERCENT / 100.0f;
        pose.m_85841_(size, size, size);

        // Drawn full bright with no overlay, in the FIXED display context and seeded by the
        // rider's id.
        game.m_91291_().m_269128_(riding, ItemDisplayContext.FIXED, FULL_BRIGHT,
                OverlayTexture.f_118083_, pose, buffers, game.f_91073_, rider.m_19879_());
        // Pops the push above, leaving the caller's stack as it was.
        pose.m_85849_();
    }

    /** A flat glowing quad along the blade, tinted by grade. */
    static void glow(PoseStack pose, MultiBufferSource buffers, WaterGrade grade,
                     double ticks, double strength) {
        int alpha = Rules.glowAlpha(grade.ordinal(), ticks, strength);
        // A fully faded glow emits no vertices.
        if (alpha <= 0) {
            return;
        }
        int[] rgb = FlightTrail.Rules.colour(grade.tint() & 0xFFFFFF, true);
        VertexConsumer out = buffers.m_6299_(RenderType.m_234338_(FlightTrail.GLOW));
        Matrix4f matrix = pose.m_85850_().m_252922_();

        // Along is z (the sword's own length), across is x. The quad is drawn
        // twice, once per facing, so it is seen from above and below.
        float halfLength = Rules.GLOW_LENGTH_HUNDREDTHS / 100.0f;
        float halfWidth = Rules.GLOW_WIDTH_HUNDREDTHS / 100.0f;
        float y = -0.1f;
        // Each corner holds x, z, u, v.
        float[][] corners = {
                {-halfWidth, -halfLength, 0, 0},
                {-halfWidth, halfLength, 0, 1},
                {halfWidth, halfLength, 1, 1},
                {halfWidth, -halfLength, 1, 0}
        };
        for (int face = 0; face < 2; face++) {
            // The back face reverses the winding so it is not culled.
            for (int k = 0; k < 4; k++) {
                // The second pass walks the corners 3 down to 0 with the normal flipped.
                float[] corner = corners[face == 0 ? k : 3 - k];
                out.m_252986_(matrix, corner[0], y, corner[1])
                        .m_6122_(rgb[0], rgb[1], rgb[2], alpha)
                        .m_7421_(corner[2], corner[3])
                        .m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(FULL_BRIGHT)
                        .m_5601_(0.0f, face == 0 ? 1.0f : -1.0f, 0.0f)
                        .m_5752_();
            }
        }
    }

    // ================================================================
    // The living body — pinned to the sword, and the model it wears
    // ================================================================

    /** Entity id of the rider currently drawn seated, or Integer.MIN_VALUE when none. */
    private static int bodyOf = Integer.MIN_VALUE;

    /**
     * True only for the rider between its Pre and Post draw events.
     */
    public static boolean seated(Entity entity) {
        return entity != null && entity.m_19879_() == bodyOf;
    }

    /** Body rotation saved around a draw, restored once it is done. */
    private static float bodyWas;
    private static float bodyWasO;

    /**
     * Seats a vessel rider: turns his body to the vessel's heading within reach
     * of his head and lowers him onto it, for this draw only.
     */
    @SubscribeEvent
    public static void onVesselRiderDrawn(RenderPlayerEvent.Pre event) {
        // Only riders with a pose from the last tick are seated; riders with a body anchor are
        // left as they are.
        Player rider = event.getEntity();
        Pose look = POSES.get(rider.m_19879_());
        if (look == null
                || NascentSoulBodyVisualHandler.bodyAnchorFor(rider.m_19879_()).isPresent()) {
            return;
        }
        // Left alone while the dispatcher draws without shadows.
        if (Minecraft.m_91087_().m_91290_() instanceof EntityRenderDispatcherAccessor accessor
                && !accessor.realmexp$shouldRenderShadow()) {
            return;
        }
        float partial = event.getPartialTick();
        // Head yaw is interpolated by partial between its previous and current fields, as the body
        // facing must track the drawn head.
        float head = Mth.m_14189_(partial, rider.f_20886_, rider.f_20885_);
        float body = Rules.bodyFacing(look.heading(partial), head);

        // The rider and his body rotations are saved before both body fields are set to the same
        // value, so the renderer's interpolation yields exactly that facing. The rider is then
        // lowered 0.7.
        bodyOf = rider.m_19879_();
        bodyWas = rider.f_20883_;
        bodyWasO = rider.f_20884_;
        rider.f_20883_ = body;
        rider.f_20884_ = body;
        event.getPoseStack().m_85837_(0.0, -0.7, 0.0);
    }

    @SubscribeEvent
    public static void onVesselRiderDone(RenderPlayerEvent.Post event) {
        Player rider = event.getEntity();
        // Acts only for the rider Pre seated. It raises the stack 0.7 to cancel the drop, restores
        // the saved body fields and clears the marker.
        if (rider.m_19879_() != bodyOf) {
            return;
        }
        event.getPoseStack().m_85837_(0.0, 0.7, 0.0);
        rider.f_20883_ = bodyWas;
        rider.f_20884_ = bodyWasO;
        bodyOf = Integer.MIN_VALUE;
    }
}
