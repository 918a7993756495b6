/*
 * Tracks on the server whether a computed spirit moon has come above the horizon in the overworld
 * and the sky realm, and plays a sound over players under open sky when it does. Every LOOK_EVERY
 * ticks the level tick computes the moon's height with Rules, compares the resulting up-or-down
 * state with the one stored for that world in UP, and rings only on a change from down to up.
 * Rules holds the pure arithmetic. UP is cleared when the server stops and for a world whenever
 * the moon is out of the sky.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spirit moon bell: when the spirit moon rises over the overworld or the sky realm, a bell rings
 * above the players who stand under open sky.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritMoonBell {

    private SpiritMoonBell() {}

    /** Ticks between two looks at the moon. */
    public static final int LOOK_EVERY = 20;

    /** Players closer together than this hear one shared bell. */
    public static final double SHARED = 32;

    /** The whole arithmetic of it, with nothing about a world attached to it. */
    public static final class Rules {

        /** Ticks in a day. */
        public static final long DAY = 24_000;

        /** Days the moon's track takes to turn once round. */
        public static final int ORBIT_DAYS = 5;

        /** Tilt of the moon's track, in degrees. */
        public static final double REACH = 30;

        private Rules() {}

        /** How far below the horizon the moon still counts as up. */
        public static final double BELOW = 3 * Math.sqrt(3) / 100;

        /** The skies the spirit moon hangs in: the overworld's and the sky realm's. */
        public static boolean sky(String dimension) {
            return "minecraft:overworld".equals(dimension)
                    || "teldavo_realm_expansion:sky_realm".equals(dimension);
        }

        /** How far the moon's track has turned at this day time, in degrees. */
        public static double turn(long dayTime) {
            // Example: the period is 5 × 24000 = 120000 ticks, so a day time of 30000 gives 90°;
            // floorMod keeps negative times within 0 to 360 too.
            long period = ORBIT_DAYS * DAY;
            return Math.floorMod(dayTime, period) * 360.0 / period;
        }

        /**
         * The moon's height over the horizon, as the sine of its altitude, from the turn of its
         * track and the time of day.
         */
        public static double height(long dayTime, float timeOfDay) {
            double arc = Math.toRadians(REACH);
            double turn = Math.toRadians(turn(dayTime));
            double sweep = Math.toRadians(360.0 * timeOfDay);
            // Examples: at time of day 0 the sweep is 0 and the height is -cos 30° ≈ -0.87 (down);
            // at 0.5 it is +0.87 (up) whatever the turn; at 0.25 with a turn of 90° it is -sin 30°
            // = -0.5 (down).
            return -Math.cos(arc) * Math.cos(sweep) - Math.sin(arc) * Math.sin(turn) * Math.sin(sweep);
        }

        /** Whether the moon is up at all. */
        public static boolean up(double height) {
            return height > -BELOW;
        }

        /** A turn from out of the sky into it, and never the other way. */
        public static boolean rises(boolean was, boolean now) {
            return !was && now;
        }

    }

    // -------------------------------------------------------------------- the call

    /** Whether the moon was up at the last look, per world. */
    private static final Map<ResourceKey<Level>, Boolean> UP = new ConcurrentHashMap<>();

    /** Forgotten when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static, so without this a later server in the same process would start from
        // the previous server's states.
        UP.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Nothing happens while space is off, and UP is left as it was.
        if (SpaceSwitch.dormant()) return;

        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;

        // Looks only when the tick counter read here is a multiple of LOOK_EVERY, so once every 20
        // ticks.
        if ((level.m_46467_() % LOOK_EVERY) != 0) return;

        if (!Rules.sky(Universe.idOf(level.m_46472_()))) return;

        if (!UniverseNumbers.spiritMoonInSky) {
            // Forgetting the world here makes the first look after the moon returns a first look
            // again, so its return does not ring.
            UP.remove(level.m_46472_());
            return;
        }

        // Rings only on a rise seen between two looks, never on the first look at a world.
        boolean now = Rules.up(Rules.height(level.m_46468_(), level.m_46942_(1.0f)));
        // put stores the new state and returns the previous one in the same step; the result is
        // null on the first look at a world.
        Boolean before = UP.put(level.m_46472_(), now);
        if (before != null && Rules.rises(before, now)) ring(level);
    }

    /**
     * Plays the rise above every player under open sky, once for all players within
     * {@link #SHARED} of one already rung for.
     */
    static void ring(ServerLevel level) {
        List<Vec3> heard = new ArrayList<>();
        for (ServerPlayer who : level.m_6907_()) {
            if (who.m_5833_()) continue;

            // The sky test uses the position one block above the player's block.
            if (!level.m_45527_(who.m_20183_().m_7494_())) continue;

            Vec3 at = who.m_20182_();
            boolean duplicate = false;
            for (Vec3 bell : heard) {
                // Squared distances avoid a square root, with 32 squared being 1024. Players are
                // checked in list order against earlier bells only, so a player 40 blocks from the
                // first bell but 20 from a second is skipped.
                if (bell.m_82557_(at) < SHARED * SHARED) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) continue;
            heard.add(at);

            // Played 12 blocks above the player, at volume 2, in the ambient category.
            WorldSounds.play(level, at.f_82479_, at.f_82480_ + 12, at.f_82481_,
                    WorldSounds.MOON_RISE, SoundSource.AMBIENT, 2.0f, 1.0f);
        }
    }

}
