/*
 * Lets raids and tides suppress each other per player, but only while SectsBridge reports present.
 * raidHeld looks for tide-marked beasts near the player and remembers when one was last seen. dusk
 * records the world and tick of a dusk, and tideHeld checks that same tick against each nearby
 * player's raid end time. SEEN, duskTick and duskWorld are static and shared by all worlds until
 * the server stops.
 */
package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TideTruce {

    private TideTruce() {}

    /** 魔潮灵兽持久化数据中的标记键。 */
    public static final String THEIR_TIDE = "teldavo_tide";

    /** 门槛：多近算魔潮在近旁、多久之内还算数。 */
    public static final class Rules {

        /** 魔潮灵兽或群系之心在这么近之内才算数（格）。 */
        public static final double REACH = 160.0;

        /** 见过魔潮或袭门结束之后仍算数的时长（tick）。 */
        public static final long APART = 1200L;

        private Rules() {}

        /**
         * 袭门是否被压下：宗门桥在，且魔潮在近旁或刚见过不久。
         *
         * @param recent 上次见到魔潮的时刻，-1 为从未见过
         */
        public static boolean raidHeld(boolean present, boolean tideNear, long now, long recent) {
            if (!present) {
                return false;
            }
            // With APART at 1200, a tide last seen at tick 5000 still holds a raid at tick 6200
            // but not at 6201.
            return tideNear || (recent >= 0 && now - recent <= APART);
        }

        /**
         * 魔潮是否被压下：宗门桥在、正值黄昏、人在近旁，且袭门结束未久。
         *
         * @param dusk 此刻是否正是本世界记下的黄昏
         * @param away 离群系之心的距离
         */
        public static boolean tideHeld(boolean present, boolean dusk, double away, long now, long tideAt) {
            // A negative tideAt means no recorded raid end, so nothing is held.
            if (!present || !dusk || away > REACH || tideAt < 0) {
                return false;
            }
            // A raid that ended at tick 8000 holds the tide up to tick 9200 inclusive.
            return now <= tideAt + APART;
        }
    }

    /** 每人上一次见到魔潮的服务器时刻。 */
    private static final Map<UUID, Long> SEEN = new ConcurrentHashMap<>();

    /** 最近一个黄昏 — 群系之心稍后来探时，看是不是正值此刻。 */
    private static volatile long duskTick = -1L;
    /**
     * Paired with duskTick; tideHeld compares both against the asking level's key and current
     * tick.
     */
    private static volatile ResourceKey<Level> duskWorld;

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Reset so that a later server in the same process does not inherit old sightings or an
        // old dusk.
        SEEN.clear();
        duskTick = -1L;
        duskWorld = null;
    }

    /** 袭门请任时调：是否被压下。魔潮在近旁时也更新他上次见潮的时刻。 */
    public static boolean raidHeld(ServerPlayer player, ServerLevel level, long now) {
        if (!SectsBridge.present() || player == null || level == null) {
            return false;
        }
        boolean near = tideNear(player, level);
        if (near) {
            // Stored before it is read back, so a tide near now always counts as seen at this
            // tick.
            SEEN.put(player.m_20148_(), now);
        }
        Long seen = SEEN.get(player.m_20148_());
        return Rules.raidHeld(true, near, now, seen == null ? -1L : seen);
    }

    static boolean tideNear(ServerPlayer player, ServerLevel level) {
        // The box grows by REACH along every axis, so along diagonals it reaches further than 160
        // blocks.
        AABB around = player.m_20191_().m_82400_(Rules.REACH);
        // Counts only living mobs that SectsBeasts.theirs accepts and that have a positive value
        // under THEIR_TIDE.
        return !level.m_6443_(Mob.class, around,
                m -> m.m_6084_() && SectsBeasts.theirs(m)
                        && m.getPersistentData().m_128451_(THEIR_TIDE) > 0).isEmpty();
    }

    /** 黄昏（魔潮起）记一笔：让稍后来探的群系之心知道此刻正是黄昏。 */
    public static void dusk(ServerLevel level) {
        if (level == null) {
            return;
        }
        duskWorld = level.m_46472_();
        duskTick = level.m_46467_();
    }

    /** 群系之心请任时调：黄昏时是否有近旁玩家的袭门刚结束不久。 */
    public static boolean tideHeld(ServerLevel level, BlockPos core) {
        if (!SectsBridge.present() || level == null || core == null) {
            return false;
        }
        long now = level.m_46467_();
        // Dusk counts only if dusk ran in this exact tick and in this same world, so dusk must be
        // recorded before the core asks within that tick.
        boolean dusk = duskTick == now && level.m_46472_().equals(duskWorld);
        Vec3 here = Vec3.m_82512_(core);
        for (ServerPlayer player : level.m_6907_()) {
            // Square root of the squared distance, so it can be compared with REACH in blocks.
            double away = Math.sqrt(player.m_20238_(here));
            // One qualifying player is enough; the loop stops at the first match.
            if (Rules.tideHeld(true, dusk, away, now, Raids.busyUntil(player.m_20148_()))) {
                return true;
            }
        }
        return false;
    }
}
