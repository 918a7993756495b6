/*
 * Drives sword flight on the client. When SteepedFlight.Rules.steers allows it, onMovementInput
 * saves forward, strafe and sprint into static fields and zeroes the normal input. onClientTick
 * then uses the stack's hover height. Without one (negative), it calls steer to turn the velocity
 * towards the look direction. With one, it probes the ground below and ahead and sets only
 * vertical speed. The VesselShare share scales lift and sneaking descent in both cases.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.VesselShare;
import com.teldavo.realmexpansion.content.WaterNumbers;
import com.teldavo.realmexpansion.network.VesselShareSync;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SteepedFlightClient {
    /**
     * The downward ray ends 64 blocks below the player's y. The ahead probe uses horizontal motion
     * multiplied by 4.
     */
    static final double LOOK_DOWN = 64.0;
    static final double LOOK_AHEAD_TICKS = 4.0;

    /**
     * Filled by the latest movement update. steering is true only when that update's input was
     * taken over, and steer reads these values on the tick.
     */
    private static float forward;
    private static float strafe;
    private static boolean sprint;
    private static boolean steering;

    private SteepedFlightClient() {
    }

    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Reset first so every early return leaves steering off for this tick.
        steering = false;
        Minecraft game = Minecraft.m_91087_();
        // Ignores other players and leaves input alone while FreeFlight is flying.
        if (!(event.getEntity() instanceof LocalPlayer player) || player != game.f_91074_
                || FreeFlight.flying()) {
            return;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        boolean aloft = data != null && data.isSwordFlightActive();
        if (!SteepedFlight.Rules.steers(WaterNumbers.crosshairFlight,
                aloft,
                player.m_150110_().f_35935_,
                player.m_20159_(),
                aloft && SteepedFlight.hoverHeightOf(data.getSwordFlightStack()) >= 0.0)) {
            return;
        }
        // 记下本刻移动输入后清零, 由 steer 接管航向
        Input input = event.getInput();
        forward = input.f_108567_;
        strafe = input.f_108566_;
        // Sprint counts if the key is held or the player is already sprinting.
        sprint = game.f_91066_.f_92091_.m_90857_() || player.m_20142_();
        input.f_108567_ = 0.0F;
        input.f_108566_ = 0.0F;
        steering = true;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft game = Minecraft.m_91087_();
        LocalPlayer player = game.f_91074_;
        // Skips while paused, without a level, when the ability flag is off, or during FreeFlight.
        if (player == null || game.f_91073_ == null || game.m_91104_()
                || !player.m_150110_().f_35935_ || FreeFlight.flying()) {
            return;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || !data.isSwordFlightActive()) {
            return;
        }
        int share = VesselShare.shareOf(player, data.getSwordFlightStack());
        double height = SteepedFlight.hoverHeightOf(data.getSwordFlightStack());
        if (height < 0.0) {
            if (steering) {
                steer(player);
            }
            // Runs after steer, so sneaking can still change the vertical speed steer just set.
            letDown(player, share);
            return;
        }

        Vec3 feet = player.m_20182_();
        Vec3 motion = player.m_20184_();
        // NaN when nothing is hit within range.
        double here = gapBelow(player, feet, feet.f_82480_);
        double ahead = Double.NaN;
        double sideways = Math.sqrt(motion.f_82479_ * motion.f_82479_
                + motion.f_82481_ * motion.f_82481_);
        // Probes ahead only above 0.05 blocks per tick. Motion (0.3, 0, 0.4) gives 0.5, so the
        // probe lands 1.2 and 1.6 blocks away, 2 blocks ahead.
        if (sideways > 0.05) {
            Vec3 there = feet.m_82520_(motion.f_82479_ * LOOK_AHEAD_TICKS,
                    0.0, motion.f_82481_ * LOOK_AHEAD_TICKS);
            // 从脚上方一格起测, 只看前方的地面
            ahead = gapBelow(player, there, feet.f_82480_ + 1.0);
        }
        // Lift is computed from the hover height and the gap, then scaled by share, then adjusted
        // for sneaking with the same share.
        double lift = SteepedFlight.Rules.hoverLift(height,
                SteepedFlight.Rules.hoverGap(here, ahead), player.m_6144_());
        lift = VesselShare.Rules.lift(lift, share);
        lift = VesselShare.Rules.letDown(lift, player.m_6144_(), share);
        // 只改竖向速度
        player.m_20334_(motion.f_82479_, lift, motion.f_82481_);
    }

    static void letDown(LocalPlayer player, int share) {
        // Does nothing unless sneaking with a share below 1,000,000.
        if (!player.m_6144_() || share >= 1_000_000) {
            return;
        }
        Vec3 motion = player.m_20184_();
        double rise = VesselShare.Rules.letDown(motion.f_82480_, true, share);
        // Writes the velocity only when the vertical speed actually changed.
        if (rise != motion.f_82480_) {
            player.m_20334_(motion.f_82479_, rise, motion.f_82481_);
        }
    }

    @SubscribeEvent
    public static void onLeaveVesselShare(ClientPlayerNetworkEvent.LoggingOut event) {
        VesselShareSync.forget();
    }

    // 按视线方向与移动输入求目标速度, 去阻后的当前速度逐步转向它
    static void steer(LocalPlayer player) {
        // With no input the velocity is left untouched, so undrag and steer do not run.
        if (forward == 0.0F && strafe == 0.0F) {
            return;
        }
        Vec3 look = player.m_20154_();
        double top = SteepedFlight.Rules.paceOf(
                player.m_150110_().m_35942_(), sprint);
        double[] aim = SteepedFlight.Rules.aimed(look.f_82479_, look.f_82480_, look.f_82481_,
                forward, strafe, top);
        Vec3 motion = player.m_20184_();
        double[] had = SteepedFlight.Rules.undrag(motion.f_82479_, motion.f_82480_, motion.f_82481_);
        double[] next = SteepedFlight.Rules.steer(had[0], had[1], had[2], aim, 30);
        player.m_20334_(next[0], next[1], next[2]);
    }

    // 竖直向下做射线检测, 返回玩家到首个碰撞方块的高度差; 未命中返回 NaN
    static double gapBelow(LocalPlayer player, Vec3 at, double fromY) {
        Vec3 from = new Vec3(at.f_82479_, fromY, at.f_82481_);
        Vec3 to = new Vec3(at.f_82479_, player.m_20186_() - LOOK_DOWN, at.f_82481_);
        BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        if (hit.m_6662_() != HitResult.Type.BLOCK) {
            return Double.NaN;
        }
        return player.m_20186_() - hit.m_82450_().f_82480_;
    }
}
