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
 * Rings a bell over players under open sky when the Spirit Moon rises.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritMoonBell {

    private SpiritMoonBell() {}

    /** Players within this many blocks of a spot already rung share its bell. */
    public static final double SHARED = 32.0D;

    /** Ticks between checks of the moon's height. */
    public static final int LOOK_EVERY = 20;

    public static final class Rules {

        private Rules() {}

        /** Ticks in a Minecraft day. */
        public static final long DAY = 24000L;

        /** Days one orbit of the moon takes. */
        public static final int ORBIT_DAYS = 5;

        /** Tilt of the moon's orbit, in degrees. */
        public static final double REACH = 30.0D;

        /** How far below the horizon the moon still counts as up. */
        public static final double BELOW = 3.0D * Math.sqrt(3.0D) / 100.0D;

        /** The dimensions the Spirit Moon is in. */
        public static boolean sky(String world) {
            return "minecraft:overworld".equals(world)
                    || "teldavo_realm_expansion:sky_realm".equals(world);
        }

        /** Where along its orbit the moon is, in degrees. */
        public static double turn(long dayTime) {
            long period = DAY * ORBIT_DAYS;
            return (Math.floorMod(dayTime, period) * 360.0D) / period;
        }

        /**
         * The moon's height as a sine: 1 overhead, 0 on the horizon, negative below it.
         */
        public static double height(long dayTime, float dayTimeProgress) {
            double lift = Math.toRadians(REACH);
            double round = Math.toRadians(turn(dayTime));
            double slide = Math.toRadians(dayTimeProgress * 360.0D);
            double up = -Math.cos(lift);
            double south = Math.sin(lift) * Math.sin(round);
            return up * Math.cos(slide) - south * Math.sin(slide);
        }

        /** Whether the moon is above the horizon, allowing {@link #BELOW}. */
        public static boolean up(double height) {
            return height > -BELOW;
        }

        /** Whether the moon has just come up. */
        public static boolean rises(boolean wasUp, boolean isUp) {
            return !wasUp && isUp;
        }
    }

    /** Whether the moon was up in each dimension at the last check. */
    private static final Map<ResourceKey<Level>, Boolean> UP = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        UP.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
            if (level.m_46467_() % LOOK_EVERY != 0) {
                return;
            }

            if (!Rules.sky(Universe.idOf(level.m_46472_()))) {
                return;
            }
            if (!UniverseNumbers.spiritMoonInSky) {
                // Forget the last answer, so re-enabling does not count as a rise.
                UP.remove(level.m_46472_());
                return;
            }

            boolean up = Rules.up(Rules.height(
                    level.m_46468_(), level.m_46942_(1.0F)));
            Boolean was = UP.put(level.m_46472_(), up);
            if (was == null || !Rules.rises(was, up)) {
                return;
            }
            ring(level);
        }
    }

    /**
     * Plays the moonrise sound above each non-spectator player who can see the sky, once per
     * group of players within {@link #SHARED} blocks of each other.
     */
    static void ring(ServerLevel level) {
        List<Vec3> rung = new ArrayList<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()
                    || !level.m_45527_(player.m_20183_().m_7494_())) {
                continue;
            }
            Vec3 at = player.m_20182_();
            boolean shared = false;
            for (Vec3 bell : rung) {
                if (bell.m_82557_(at) < 32.0D * 32.0D) {
                    shared = true;
                    break;
                }
            }
            if (shared) {
                continue;
            }
            rung.add(at);
            // Twelve blocks above the player.
            WorldSounds.play(level, at.f_82479_, at.f_82480_ + 12.0D, at.f_82481_, WorldSounds.MOON_RISE,
                    SoundSource.AMBIENT, 2.0F, 1.0F);
        }
    }
}
