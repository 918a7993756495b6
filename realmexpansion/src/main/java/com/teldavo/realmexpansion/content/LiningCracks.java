/*
 * Runs a timed crack on lining blocks, one list per server level, before each block crumbles into
 * a given state through PondCatalyst.crumble. crack() queues a Crack and shows its first destroy
 * stage at once. Each END level tick counts the loaded cracks down, refreshes their stage, sends
 * particle bursts on glow ticks and crumbles those whose time is up. Level unload and server stop
 * crumble whatever is still pending, so no crack outlives its level. All state is static and in
 * memory, shared by these handlers and the cracking() query.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LiningCracks {
    private LiningCracks() {
    }

    /** The timing of a crack's countdown. */
    public static final class Rules {
        /** Ticks from the first crack until the lining crumbles. */
        public static final int CRACK_TICKS = 60;
        /** Ticks between two glow bursts. */
        public static final int GLOW_TICKS = 10;
        /** Destroy stages shown over the countdown. */
        public static final int STAGES = 10;
        /** Most cracks running at once per level; past it a strike crumbles at once. */
        public static final int MOST_CRACKING = 100;

        private Rules() {
        }

        /** The destroy stage for the ticks left, from 0 up to STAGES - 1. */
        public static int stage(int ticksLeft) {
            // Clamps ticksLeft to 0..60 and counts the ticks gone. 30 left gives 30 gone and stage
            // 30*10/60 = 5. 1 left gives 590/60 = 9. 0 or less gives 10, which the min holds at 9.
            int gone = CRACK_TICKS - Math.max(0, Math.min(CRACK_TICKS, ticksLeft));
            return Math.min(STAGES - 1, gone * STAGES / CRACK_TICKS);
        }

        /** Whether the crack glows on this tick. */
        public static boolean glows(int ticksLeft) {
            // The tick handler decrements before testing, so a 60-tick crack glows at 50, 40, 30,
            // 20 and 10 left. That makes five bursts, with none at the start and none on the
            // crumbling tick.
            return ticksLeft > 0 && ticksLeft % GLOW_TICKS == 0;
        }

        /** Time is up: the lining crumbles. */
        public static boolean crumbles(int ticksLeft) {
            return ticksLeft <= 0;
        }

        /** Room for one more crack; past the cap it crumbles at once. */
        public static boolean cracks(int cracking) {
            return cracking < MOST_CRACKING;
        }

        /** A negative breaker id for the destroy-stage overlay, kept apart
         *  from the ids of breaking entities. */
        public static int breaker(long seq) {
            // floorMod keeps the remainder in 0..Integer.MAX_VALUE - 2 even for a negative seq.
            // The result therefore runs from -1 down to -(Integer.MAX_VALUE - 1), always fits an
            // int and is never zero or positive. Seq 1 gives -2, and ids repeat only after that
            // many cracks.
            return (int) (-(1 + Math.floorMod(seq, (long) Integer.MAX_VALUE - 1L)));
        }
    }

    /** One cracking lining block, the state it crumbles with and its ticks left. */
    private static final class Crack {
        final BlockPos at;
        final BlockState water;
        final int breaker;
        /**
         * Counts loaded ticks only. It starts full, so the first stage shown is 0.
         */
        int left = Rules.CRACK_TICKS;

        Crack(BlockPos at, BlockState water, int breaker) {
            this.at = at;
            this.water = water;
            this.breaker = breaker;
        }
    }

    /** Running cracks per level; nothing here is saved. */
    private static final Map<ServerLevel, List<Crack>> CRACKING = new HashMap<>();
    private static long seq = 0;

    static boolean cracking(ServerLevel level, BlockPos at) {
        List<Crack> list = CRACKING.get(level);
        if (list == null) {
            return false;
        }
        for (Crack crack : list) {
            if (crack.at.equals(at)) {
                return true;
            }
        }
        return false;
    }

    /** Starts a crack, or crumbles at once when too many run or anything fails. */
    static void crack(ServerLevel level, BlockPos at, BlockState water) {
        try {
            // The cap check counts only this level's list, not cracks in other levels.
            List<Crack> list = CRACKING.computeIfAbsent(level, l -> new ArrayList<>());
            if (!Rules.cracks(list.size())) {
                PondCatalyst.crumble(level, at, water);
                return;
            }
            // seq is bumped before use, so the first crack's breaker is -2 and every later crack
            // gets a fresh id.
            Crack crack = new Crack(at.m_7949_(), water, Rules.breaker(seq += 1L));
            list.add(crack);
            // Shows stage 0 right away instead of waiting for the first tick.
            level.m_6801_(crack.breaker, crack.at, Rules.stage(crack.left));
        } catch (Throwable ign) {
            // Any failure, including one in the overlay call, falls back to crumbling at once, so
            // the strike still takes effect.
            PondCatalyst.crumble(level, at, water);
        }
    }

    @SubscribeEvent
    public static void onLiningCrackTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        List<Crack> list = CRACKING.get(level);
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            Iterator<Crack> it = list.iterator();
            while (it.hasNext()) {
                Crack crack = it.next();
                // Only cracks in loaded chunks count down.
                if (!level.m_46749_(crack.at)) {
                    continue;
                }
                crack.left--;
                if (Rules.crumbles(crack.left)) {
                    // The crack is taken out before it crumbles, so a crumble that throws cannot
                    // leave it in the list to fire again. Stage -1 clears this breaker id's
                    // overlay.
                    it.remove();
                    level.m_6801_(crack.breaker, crack.at, -1);
                    PondCatalyst.crumble(level, crack.at, crack.water);
                    continue;
                }
                level.m_6801_(crack.breaker, crack.at, Rules.stage(crack.left));
                if (Rules.glows(crack.left)) {
                    // Sends ten particles around the block's centre, spread 0.4 on each axis, with
                    // zero speed.
                    level.m_8767_(ParticleTypes.f_175827_,
                            crack.at.m_123341_() + 0.5, crack.at.m_123342_() + 0.5,
                            crack.at.m_123343_() + 0.5, 10, 0.4, 0.4, 0.4, 0.0);
                }
            }
        } catch (Throwable ign) {
            // A failing tick leaves the remaining cracks for the next one.
        }
    }

    /** A level unloading crumbles its cracks. */
    @SubscribeEvent
    public static void onLiningCrackUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            crumbleAll(level);
        }
    }

    /** The server stopping crumbles every crack and forgets them. */
    @SubscribeEvent
    public static void onLiningCrackStopping(ServerStoppingEvent event) {
        // Iterates over a copy of the keys because crumbleAll removes each level from the map.
        for (ServerLevel level : new ArrayList<>(CRACKING.keySet())) {
            crumbleAll(level);
        }
        // Makes sure the map ends empty even if crumbling queued new cracks.
        CRACKING.clear();
    }

    private static void crumbleAll(ServerLevel level) {
        // Taking the list out of the map first means a later unload or stop for this level finds
        // nothing left to crumble again.
        List<Crack> list = CRACKING.remove(level);
        if (list == null) {
            return;
        }
        for (Crack crack : list) {
            try {
                level.m_6801_(crack.breaker, crack.at, -1);
                PondCatalyst.crumble(level, crack.at, crack.water);
            } catch (Throwable ign) {
                // One failing crack does not stop the others.
            }
        }
    }
}
