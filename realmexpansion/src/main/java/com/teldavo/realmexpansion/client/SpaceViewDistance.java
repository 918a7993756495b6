/*
 * Two client hooks decide whether the destination or current world is space, using the same
 * Rules.space test as the sky, and both funnel into set. set reads the server's chunk radius
 * through the connection accessor and asks Rules.wanted for a space distance. If the player has
 * left space while a distance is held, it asks Rules.grown instead for a widening step timed by
 * the tick counter. It then writes the game's view distance only when the target changes. The
 * static fields carry this state between calls; logout clears the hold, and a failed radius read
 * switches holding off for the rest of the run.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.content.UniverseNumbers;
import com.teldavo.realmexpansion.mixin.ClientPacketListenerRadiusAccessor;
import com.teldavo.realmexpansion.network.CrossingPacket;
import com.teldavo.realmexpansion.network.SpaceSpheresPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Holds the view distance down to {@link UniverseNumbers#spaceViewDistance}
 * while in space, and widens it back in steps after leaving.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SpaceViewDistance {

    private SpaceViewDistance() {
    }

    /**
     * The dials and the decisions, named.
     */
    public static final class Rules {

        private Rules() {
        }

        /** Bounds of the space view distance. */
        public static final int MOST = 32;
        public static final int LEAST = 2;

        /** Widening back out: GROWTH chunks every STEP_TICKS ticks. */
        public static final int GROWTH = 10;
        public static final int STEP_TICKS = 40;

        /**
         * The distance {@code since} ticks into widening back from {@code from}.
         *
         * @return the distance to hold, or 0 once the own distance is reached.
         */
        public static int grown(int from, int server, int setting, long since) {
            // own is the server's radius when positive, otherwise the setting, and from is clamped
            // to 2..32. Example: from 4, own 32, since 85 gives 85/40 = 2 steps, so 4 + 2×10 = 24
            // is held; at since 280, 7 steps give 74 ≥ 32, so 0 ends the widening.
            int own = server > 0 ? server : setting;
            int start = Math.max(LEAST, Math.min(MOST, from));

            if (own > start && since >= 0L) {
                long steps = since / (long) STEP_TICKS;
                long held = start + steps * (long) GROWTH;

                return held >= (long) own ? 0 : (int) held;
            }

            // A negative since holds the start, and own at or below start needs no widening, so 0
            // is returned.
            return own <= start ? 0 : start;
        }

        /**
         * The distance to hold: the space distance, only in space and only
         * when it is below the server's (or else the setting's) distance.
         *
         * @return the distance to hold, or 0 to hold nothing.
         */
        public static int wanted(boolean space, int server, int setting, int spaceDistance) {
            if (!space) {
                return 0;
            }

            // Example: spaceDistance 6 with setting 12 and no server radius holds 6, while a
            // server radius of 5 holds nothing since the view is already shorter. A spaceDistance
            // of 1 is raised to 2, and 40 is clamped to 32, which holds nothing.
            int spaced = Math.max(LEAST, Math.min(MOST, spaceDistance));

            if (spaced >= MOST) {
                return 0;
            }

            int own = server > 0 ? server : setting;

            if (own <= spaced) {
                return 0;
            }

            return spaced;
        }
    }

    /** Whether a distance is being held. */
    private static boolean holding;

    /** The distance currently held. */
    private static int heldTo;

    /** Client ticks counted, and when and from what the widening began. */
    private static long ticks;
    /**
     * grewFrom is -1 while no widening runs; otherwise it is the tick the widening began, and
     * grewAt is the distance held at that moment.
     */
    private static long grewFrom = -1L;
    private static int grewAt;

    /** Set once the game's view distance can't be read; nothing is held after that. */
    private static boolean broken;

    /** On a world change, decide by the destination before the new level arrives. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Runs at highest priority and also receives the event when it has been canceled; when
        // UniverseGravity.standsDown() is true it does nothing.
        if (UniverseGravity.standsDown()) {
            return;
        }

        // Only a ProgressScreen is taken as a world change. With no CrossingPacket heard, the tick
        // hook decides once the new level exists.
        if (!(event.getNewScreen() instanceof ProgressScreen)) {
            return;
        }

        CrossingPacket crossing = CrossingPacket.heard();

        if (crossing == null) {
            return;
        }

        String world = crossing.destination();
        set(SpaceSkyEffects.Rules.space(SpaceSpheresPacket.heard(world), world));
    }

    /** Re-checked every tick, since settings and the server's number can change at any time. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (SpaceSwitch.dormant()) {
            return;
        }

        if (event.phase != TickEvent.Phase.END || UniverseGravity.standsDown()) {
            return;
        }

        // ticks advances before the level check, so widening time keeps counting while no level is
        // loaded.
        ticks++;
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        String world = Universe.idOf(mc.f_91073_.m_46472_());
        set(SpaceSkyEffects.Rules.space(SpaceSpheresPacket.heard(world), world));
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the hold without touching the options; broken and ticks are kept across sessions.
        holding = false;
        heldTo = 0;
        grewFrom = -1L;
    }

    private static void set(boolean space) {
        // Once broken, nothing is held or restored again for the rest of the run.
        if (broken) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientPacketListener connection = mc.m_91403_();

        if (connection == null) {
            return;
        }

        final int server;

        try {
            server = ((ClientPacketListenerRadiusAccessor) connection).realmexp$serverChunkRadius();
        } catch (Throwable why) {
            broken = true;
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] Space's render distance cannot be held: the game's own view"
                            + " distance could not be read ({}); space is drawn as far as"
                            + " the setting says.",
                    "teldavo_realm_expansion", why.toString());
            return;
        }

        int setting = mc.f_91066_.m_231984_().m_231551_();
        int wanted = Rules.wanted(
                space, server, setting, UniverseNumbers.spaceViewDistance);

        if (space) {
            // In space nothing is widening.
            grewFrom = -1L;
        } else if (holding) {
            // Out of space: widen back step by step from the held distance.
            if (grewFrom < 0L) {
                // Widening starts from the last held distance at the current tick, and each later
                // call measures the ticks elapsed since then.
                grewFrom = ticks;
                grewAt = heldTo;
            }

            wanted = Rules.grown(grewAt, server, setting, ticks - grewFrom);

            // Reaching the player's own distance ends the widening; holding is still true here, so
            // the branch below writes the server's radius back.
            if (wanted <= 0) {
                grewFrom = -1L;
            }
        }

        if (wanted > 0) {
            // Writing only on change keeps the option from being set again on every tick.
            if (!holding || heldTo != wanted) {
                mc.f_91066_.m_193770_(wanted);
                holding = true;
                heldTo = wanted;
            }
        } else if (holding) {
            // Back to the server's own number.
            mc.f_91066_.m_193770_(server);
            holding = false;
            heldTo = 0;
        }
    }
}
