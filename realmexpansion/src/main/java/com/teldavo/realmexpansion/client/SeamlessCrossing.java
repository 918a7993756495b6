/*
 * Suppresses the joining and level-receiving screens while a crossing announced through
 * CrossingPacket is still within its time window. It also keeps the player's flight and sprinting
 * when the client player is replaced. The decisions live in Rules, and the event handlers feed
 * them engine state and the shared crossing held by CrossingPacket. Each client tick checks
 * whether the crossing has ended; if so, it hands the crossing's colour to AtmosphereVeil on
 * arrival, then forgets the crossing. Logging in or out also forgets it, and every handler returns
 * at once while UniverseGravity.standsDown() holds.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.network.CrossingPacket;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Hides the loading screens of a crossing the server has announced, and
 * carries flight and sprinting over to the new player. Does nothing while
 * {@link UniverseGravity} stands down.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class SeamlessCrossing {

    private SeamlessCrossing() {
    }

    /** The decisions, free of engine state. */
    public static final class Rules {

        private Rules() {
        }

        /** Where a screen opening stands against a crossing. */
        public enum Kind {
            /** {@code ProgressScreen}: the connection is being joined. */
            JOINING,
            /** {@code ReceivingLevelScreen}: the level is being received. */
            LOADING,
            /** Any other screen. */
            OTHER
        }

        /**
         * Whether this opening stays hidden.
         *
         * @param told      this client has been told of a crossing
         * @param toldAt    when it was told, in the client's elapsed milliseconds
         * @param seconds   how long it asks to keep the screen down
         * @param playing   there is a player
         * @param alive     that player is alive
         */
        public static boolean keptDown(Kind kind, boolean told, long now, long toldAt,
                                       int seconds, boolean playing, boolean alive) {
            // Only the joining and loading screens can be kept down, and only for a told crossing
            // with a living player.
            if (kind == null || kind == Kind.OTHER || !told || !playing || !alive) {
                return false;
            }
            // The window includes both ends. A crossing told at 2000 with 3 seconds keeps screens
            // down from 2000 through 5000. A time of 5001, or a clock reading before toldAt, lets
            // them open.
            return now >= toldAt && now - toldAt <= (long) seconds * 1000L;
        }

        /**
         * Whether the crossing is over: arrived, the player is dead, or the
         * clock is outside its window.
         */
        public static boolean done(boolean arrived, long now, long toldAt,
                                   int seconds, boolean alive) {
            // done uses the same window as keptDown but ends only past it. With toldAt 2000 and 3
            // seconds, 5000 is not done and 5001 is.
            return arrived || !alive || now < toldAt
                    || now - toldAt > (long) seconds * 1000L;
        }

        /** The red, green and blue parts of {@code colour}, from 0 to 1. */
        public static float[] clear(int colour) {
            // A colour of 0xFF8000 gives {1.0, about 0.502, 0.0}, and bits above the red byte are
            // ignored.
            return new float[] {
                    ((colour >> 16) & 0xFF) / 255.0F,
                    ((colour >> 8) & 0xFF) / 255.0F,
                    (colour & 0xFF) / 255.0F
            };
        }
    }

    /**
     * Anything that is not a ProgressScreen or a ReceivingLevelScreen, including null, counts as
     * OTHER.
     */
    static Rules.Kind kindOf(Screen screen) {
        if (screen instanceof ProgressScreen) {
            return Rules.Kind.JOINING;
        }
        if (screen instanceof ReceivingLevelScreen) {
            return Rules.Kind.LOADING;
        }
        return Rules.Kind.OTHER;
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        Rules.Kind kind = kindOf(event.getNewScreen());
        if (kind == Rules.Kind.OTHER) {
            return;
        }
        // A null crossing means none is pending, which is the state that the tick and login
        // handlers reset to.
        CrossingPacket crossing = CrossingPacket.heard();
        if (crossing == null) {
            return;
        }
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // told is passed as true because a crossing was heard. playing and alive both read the
        // local player, which may be null during a join.
        if (!Rules.keptDown(kind, true, Util.m_137550_(), CrossingPacket.heardAt(),
                crossing.seconds(),
                player != null, player != null && !player.m_21224_())) {
            return;
        }
        // Cancelling the event stops the screen from opening at all.
        event.setCanceled(true);
        // The hidden joining screen leaves the frame cleared to the crossing's colour.
        if (kind == Rules.Kind.JOINING) {
            float[] colour = Rules.clear(crossing.colour());
            RenderSystem.clearColor(colour[0], colour[1], colour[2], 1.0F);
        }
    }

    /** Carries flight and sprinting from the old player to the new one. */
    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        if (CrossingPacket.heard() == null) {
            return;
        }
        LocalPlayer old = event.getOldPlayer();
        LocalPlayer now = event.getNewPlayer();
        if (old != null && now != null) {
            // If the old player was flying and either player was allowed to fly, the new player
            // gets both ability flags set, so flight continues after the clone.
            if (old.m_150110_().f_35935_
                    && (now.m_150110_().f_35936_ || old.m_150110_().f_35936_)) {
                now.m_150110_().f_35936_ = true;
                now.m_150110_().f_35935_ = true;
            }
            // Sprinting is copied in every case, whether or not flight was carried over.
            now.m_6858_(old.m_20142_());
            return;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        // Only the END phase proceeds, so the check runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        CrossingPacket crossing = CrossingPacket.heard();
        if (crossing == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Arrival means the id of the current client level, from Universe.idOf, equals the
        // crossing's destination.
        boolean arrived = mc.f_91073_ != null
                && crossing.destination().equals(Universe.idOf(mc.f_91073_.m_46472_()));
        boolean alive = mc.f_91074_ != null && !mc.f_91074_.m_21224_();
        if (Rules.done(arrived, Util.m_137550_(), CrossingPacket.heardAt(),
                crossing.seconds(), alive)) {
            // On arrival the veil takes over with the crossing's colour.
            if (arrived) {
                AtmosphereVeil.crossed(crossing.colour());
            }
            // Forgetting the crossing also ends screen hiding, since onScreenOpening returns when
            // heard() is null.
            CrossingPacket.forget();
        }
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        // A new session starts with no crossing, so a leftover crossing from an earlier connection
        // cannot hide screens.
        CrossingPacket.forget();
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        if (UniverseGravity.standsDown()) {
            return;
        }
        CrossingPacket.forget();
    }
}
