package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.content.SteepedFlight;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * FLY BY WHERE YOU LOOK.
 *
 * <p>When {@linkplain com.teldavo.realmexpansion.content.WaterNumbers#crosshairFlight crosshair
 * flight} is on, WASD no longer walks the player: the presses are saved and used to steer the sword
 * toward the crosshair. Swords with a hover height are instead held above the ground on each client
 * tick.
 *
 * <p>All of the actual decisions live in {@link SteepedFlight.Rules}.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class SteepedFlightClient {

    /** How far below the player the ground is looked for. */
    static final double LOOK_DOWN = 64.0;
    /** How far ahead the ground is looked for, in ticks at flight speed. */
    static final double LOOK_AHEAD_TICKS = 4.0;

    /** The key presses the sword is being steered FROM, saved before they are thrown away. */
    private static float forward;
    private static float strafe;
    private static boolean sprint;
    private static boolean steering;

    private SteepedFlightClient() {}

    /**
     * Takes WASD away from the player walking and gives it to the sword instead.
     *
     * <p>The press is saved first, THEN cleared, so the player does not also walk.
     */
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        steering = false;
        Minecraft game = Minecraft.m_91087_();
        if (!(event.getEntity() instanceof LocalPlayer player) || player != game.f_91074_) {
            return;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        boolean aloft = data != null && data.isSwordFlightActive();
        if (!SteepedFlight.Rules.steers(WaterNumbers.crosshairFlight, aloft, player.m_150110_().f_35935_,
                player.m_20159_(), aloft && SteepedFlight.hoverHeightOf(data.getSwordFlightStack()) >= 0)) {
            return;
        }

        Input input = event.getInput();
        forward = input.f_108567_;
        strafe = input.f_108566_;
        sprint = game.f_91066_.f_92091_.m_90857_() || player.m_20142_();

        input.f_108567_ = 0;
        input.f_108566_ = 0;
        steering = true;
    }

    /**
     * The hover: holds a sword with a hover height above the ground below it, or the ground just
     * ahead when moving. Swords without one are only steered.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft game = Minecraft.m_91087_();
        LocalPlayer player = game.f_91074_;
        if (player == null || game.f_91073_ == null || game.m_91104_()) {
            return;
        }
        if (!player.m_150110_().f_35935_) {
            return;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || !data.isSwordFlightActive()) {
            return;
        }
        double height = SteepedFlight.hoverHeightOf(data.getSwordFlightStack());
        if (height < 0) {
            // Liftless swords do not hover; only their heading is steered.
            if (steering) {
                steer(player);
            }
            return;
        }
        Vec3 position = player.m_20182_();
        Vec3 velocity = player.m_20184_();

        double here = gapBelow(player, position, position.f_82480_);
        // Only worth looking ahead when there is somewhere to be going.
        double ahead = Double.NaN;
        double sideways = Math.sqrt(velocity.f_82479_ * velocity.f_82479_ + velocity.f_82481_ * velocity.f_82481_);
        if (sideways > 0.05) {
            Vec3 there = position.m_82520_(velocity.f_82479_ * LOOK_AHEAD_TICKS, 0, velocity.f_82481_ * LOOK_AHEAD_TICKS);
            ahead = gapBelow(player, there, position.f_82480_ + 1.0);
        }

        double lift = SteepedFlight.Rules.hoverLift(height, SteepedFlight.Rules.hoverGap(here, ahead),
                player.m_6144_());

        player.m_20334_(velocity.f_82479_, lift, velocity.f_82481_);
    }

    /**
     * Turns the current motion toward where the player looks, at the pace the saved keys ask for.
     */
    static void steer(LocalPlayer player) {
        if (forward == 0 && strafe == 0) {
            return;
        }
        Vec3 facing = player.m_20154_();
        double top = SteepedFlight.Rules.paceOf(player.m_150110_().m_35942_(), sprint);
        double[] aim = SteepedFlight.Rules.aimed(facing.f_82479_, facing.f_82480_, facing.f_82481_, forward, strafe, top);
        Vec3 velocity = player.m_20184_();
        // The drag comes off before the aim goes on.
        double[] had = SteepedFlight.Rules.undrag(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
        double[] next = SteepedFlight.Rules.steer(had[0], had[1], had[2], aim, 30);
        player.m_20334_(next[0], next[1], next[2]);
    }

    /**
     * The gap under a point, unset when there is no ground within {@link #LOOK_DOWN}.
     */
    static double gapBelow(LocalPlayer player, Vec3 at, double fromY) {
        Vec3 from = new Vec3(at.f_82479_, fromY, at.f_82481_);
        Vec3 to = new Vec3(at.f_82479_, player.m_20186_() - LOOK_DOWN, at.f_82481_);
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, player));
        return hit.m_6662_() == HitResult.Type.BLOCK ? player.m_20186_() - hit.m_82450_().f_82480_ : Double.NaN;
    }
}
