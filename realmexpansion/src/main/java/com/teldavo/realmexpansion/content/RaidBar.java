package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A boss bar for an invasion, drawn <b>only</b> for players near the raided home.
 *
 * <p>A player who walks away stops seeing the bar while it keeps counting for
 * whoever is still watching.
 *
 * <p>The count shown is the raiders heard fighting recently, not the raiders alive.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RaidBar {
    private RaidBar() {}

    static final String NAME = "bossbar.teldavo_realm_expansion.raid";

    public static final class Rules {
        private Rules() {}

        /** How far from the home a player may be to see its raid. */
        public static final double REACH = 128.0;

        /** How recently, in ticks, a raider must have fought to count. */
        public static final long STALE = 40L;

        /** How often, in ticks, the watched raids are reviewed. */
        public static final int EVERY = 20;

        /** The outcome of one look at a raid that is being watched. */
        public enum State {
            /** Raiders are heard: the bar stands. */
            SHOW,
            /**
             * No raider has been heard lately. The bar is closed but the raid is
             * <b>not</b> ended, so a raider seen fighting again can bring it back.
             */
            OUT_OF_SIGHT,
            /** This raid is over, out of time, or raids are off. */
            DONE
        }

        /** How many raiders were heard fighting within {@link #STALE} ticks of now. */
        public static int left(long[] heard, long now) {
            int n = 0;
            if (heard == null) {
                return 0;
            }
            for (long at : heard) {
                if (now - at <= STALE) {
                    n++;
                }
            }
            return n;
        }

        /** What to do with a watched raid on this pass. */
        public static State state(int fighting, int heard, long now, long since, int maxSeconds,
                boolean enabled) {
            if (!enabled || fighting <= 0 || now - since >= 20L * Math.max(0, maxSeconds)) {
                return State.DONE;
            }
            return heard <= 0 ? State.OUT_OF_SIGHT : State.SHOW;
        }

        /** Whether a player is close enough to the home to watch this raid. */
        public static boolean sees(boolean sameWorld, double distanceSq) {
            return sameWorld && distanceSq <= REACH * REACH;
        }

        /** The share of the bar left to draw. A zero size must not divide at all. */
        public static float progress(int heard, int start) {
            return start <= 0 ? 0f : Math.max(0f, Math.min(1f, (float) heard / start));
        }

        /**
         * Whether a raider seen fighting with no bar standing resumes this raid:
         * only if it never ended and is still within its time, counted from the
         * raid's own start.
         */
        public static boolean revives(boolean alreadyFinished, long now, long since, int maxSeconds) {
            return !alreadyFinished && now - since < 20L * Math.max(0, maxSeconds);
        }
    }

    static final class Watch {
        final ServerBossEvent bar;
        final ResourceKey<Level> world;
        final String home;
        final Vec3 centre;
        final long since;
        final int size;
        final Map<UUID, Long> fighting = new HashMap<>();
        int shown = -1;

        Watch(ResourceKey<Level> world,
                String home, Vec3 centre, long since, int size) {
            this.world = world;
            this.home = home;
            this.centre = centre;
            this.since = since;
            this.size = Math.max(1, size);
            this.bar = new ServerBossEvent(
                    Component.m_237110_(NAME,
                            HomeWorlds.fromWords(home), this.size),
                    BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);
        }
    }

    private static final Map<String, Watch> WATCHES = new ConcurrentHashMap<>();

    /**
     * Raids whose bar has been closed for good, so a raider seen later does not
     * revive it. Cleared once it reaches {@link #ENDED_KEPT} entries.
     */
    private static final Set<String> ENDED = ConcurrentHashMap.newKeySet();
    static final int ENDED_KEPT = 1024;

    /** Where raids closed only for want of heard raiders were centred. */
    private static final Map<String, Vec3> CENTRES = new ConcurrentHashMap<>();

    /** The raiders have reached the home: the bar begins now. */
    static void landed(ServerLevel level, String raid, String home, BlockPos centre,
            List<WanderingCultivatorEntity> raiders, long now) {
        if (level == null || raid == null || home == null || raiders == null || raiders.isEmpty()) {
            return;
        }
        var watch = new Watch(level.m_46472_(), home, Vec3.m_82512_(centre), now, raiders.size());
        for (var r : raiders) {
            watch.fighting.put(r.m_20148_(), now);
        }
        WATCHES.put(raid, watch);
    }

    /**
     * A raider has been found where it stands. Only being seen fighting earns it
     * a place on the bar.
     *
     * <p>Reviving here is what lets a raid with no watch standing go on counting:
     * a fighting raider is proof that there was one.
     */
    static void seen(ServerLevel level, WanderingCultivatorEntity raider, boolean fighting, long now) {
        CompoundTag tag = raider.getPersistentData();
        var raid = tag.m_128461_("teldavo_realm_expansion:raid");
        if (raid.isEmpty()) {
            return;
        }
        var watch = WATCHES.get(raid);
        if (watch == null) {
            var home = HomeWorlds.homeOf(raider);
            var since = tag.m_128454_("teldavo_realm_expansion:raid_since");
            if (!fighting || home == null
                    || !Rules.revives(ENDED.contains(raid), now, since,
                            UniverseNumbers.raidBarSeconds)) {
                return;
            }
            var centre = CENTRES.remove(raid);
            watch = new Watch(level.m_46472_(), home, centre != null ? centre : raider.m_20182_(), since,
                    tag.m_128451_("teldavo_realm_expansion:raid_size"));
            WATCHES.put(raid, watch);
        }
        if (fighting) {
            watch.fighting.put(raider.m_20148_(), now);
        } else {
            watch.fighting.remove(raider.m_20148_());
        }
    }

    /** A slain raider is no longer on anyone's screen. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof WanderingCultivatorEntity raider) || raider.m_9236_().m_5776_()) {
            return;
        }
        var watch = WATCHES.get(raider.getPersistentData().m_128461_("teldavo_realm_expansion:raid"));
        if (watch != null) {
            watch.fighting.remove(raider.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || WATCHES.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null || server.m_129921_() % Rules.EVERY != 0) {
            return;
        }

        for (var entry : new ArrayList<>(WATCHES.entrySet())) {
            var watch = entry.getValue();
            var level = server.m_129880_(watch.world);
            if (level == null) {
                end(entry.getKey(), watch, true);
                continue;
            }
            var now = level.m_46467_();
            var lastFought = watch.fighting.values().stream().mapToLong(Long::longValue).toArray();
            // Raiders heard fighting lately, not raiders alive.
            int heard = Rules.left(lastFought, now);
            switch (Rules.state(watch.fighting.size(), heard, now, watch.since,
                    UniverseNumbers.raidBarSeconds, UniverseNumbers.raids)) {
                case DONE -> end(entry.getKey(), watch, true);
                case OUT_OF_SIGHT -> end(entry.getKey(), watch, false);
                case SHOW -> show(level, watch, heard);
            }
        }
    }

    /** Redraws the bar and sets it before whoever can see the raid, and no one else. */
    static void show(ServerLevel level, Watch watch, int heard) {
        if (heard != watch.shown) {
            watch.shown = heard;
            watch.bar.m_6456_(Component.m_237110_(NAME,
                    HomeWorlds.fromWords(watch.home), heard));
            watch.bar.m_142711_(Rules.progress(heard, watch.size));
        }
        for (ServerPlayer p : new ArrayList<>(watch.bar.m_8324_())) {
            if (!(p.m_9236_() == level && Rules.sees(true, p.m_20238_(watch.centre)))) {
                watch.bar.m_6539_(p);
            }
        }
        for (ServerPlayer p : level.m_6907_()) {
            if (Rules.sees(true, p.m_20238_(watch.centre)) && !watch.bar.m_8324_().contains(p)) {
                watch.bar.m_6543_(p);
            }
        }
    }

    static void end(String raid, Watch watch, boolean observed) {
        watch.bar.m_7706_();
        WATCHES.remove(raid);
        // Only a round that was allowed to finish is spent. One that merely had no
        // raider heard at the moment was never over, and closing it for good would
        // keep its bar from ever returning.
        if (!observed) {
            if (CENTRES.size() >= ENDED_KEPT) {
                CENTRES.clear();
            }
            CENTRES.put(raid, watch.centre);
            return;
        }
        CENTRES.remove(raid);
        if (ENDED.size() >= ENDED_KEPT) {
            ENDED.clear();
        }
        ENDED.add(raid);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        for (var watch : WATCHES.values()) {
            watch.bar.m_7706_();
        }
        WATCHES.clear();
        ENDED.clear();
        CENTRES.clear();
    }
}
