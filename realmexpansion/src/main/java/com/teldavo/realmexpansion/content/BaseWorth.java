package com.teldavo.realmexpansion.content;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Base worth: the graded blocks around a player's bed, counted.
 *
 * Every block within sixteen blocks across and eight up and down of the bed is worth nothing, or,
 * when it is spiritual water or a steeped block, one point plus one per grade. The count is spread
 * over several calls, a fixed number of columns each, and the finished score is kept per player,
 * keyed by bed and dimension, until it goes stale.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BaseWorth {

    private BaseWorth() {}

    // ── The rules ───────────────────────────────────────────────────
    public static final class Rules {

        /** Blocks out from the bed on each side, east-west and north-south. */
        public static final int ACROSS = 16;
        /** Blocks above and below the bed. */
        public static final int UP_DOWN = 8;

        /** Columns examined per look. */
        public static final int COLUMNS_PER_LOOK = 64;

        /** Ticks a finished count stays fresh. */
        public static final long KEPT = 6000L;

        /** The cap a score is held to. */
        public static final int MOST = 1_000_000;

        private Rules() {}

        /** The number of columns in the square around the bed. */
        public static int columns() {
            return (2 * ACROSS + 1) * (2 * ACROSS + 1);
        }

        /** How many looks finish one count. */
        public static int looks() {
            return (columns() + COLUMNS_PER_LOOK - 1) / COLUMNS_PER_LOOK;
        }

        /** The offset {dx, dz} from the bed of the i-th column. */
        public static int[] column(int i) {
            return new int[] {Math.floorMod(i, 2 * ACROSS + 1) - ACROSS, Math.floorDiv(i, 2 * ACROSS + 1) - ACROSS};
        }

        /** The worth of one block — nothing without a grade, else one point plus one per grade. */
        public static int worth(int grade) {
            return grade < 0 ? 0 : grade + 1;
        }

        /** A score plus the positive part of some points, held to the most allowed. */
        public static int add(int score, int points) {
            return (int) Math.min((long) MOST, (long) Math.max(0, score) + Math.max(0, points));
        }

        /** Is a count still usable? Only for the same bed, and only while younger than KEPT. */
        public static boolean fresh(long now, long countedAt, boolean sameBed) {
            return sameBed && now - countedAt < KEPT;
        }
    }

    // ── State ───────────────────────────────────────────────────────
    /** Keyed by dimension as well as bed: a bed position is only meaningful within its dimension. */
    record Count(String world, long bed, int worth, long at) {}

    /** A count in progress; the finished score replaces the old one only once the whole area is done. */
    static final class Scan {
        final String world;
        final long bed;
        int next;       // next column index to look
        int worth;

        Scan(String world, long bed) {
            this.world = world;
            this.bed = bed;
        }
    }

    private static final Map<UUID, Count> COUNTS = new ConcurrentHashMap<>();
    private static final Map<UUID, Scan> SCANS = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        COUNTS.clear();
        SCANS.clear();
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        SCANS.remove(event.getEntity().m_20148_());
    }

    /** Counts one look's worth of a player's base; does nothing while a fresh count exists. */
    static void look(ServerPlayer player, ServerLevel level, BlockPos bed, long now) {
        if (player == null || level == null || bed == null) {
            return;
        }
        UUID id = player.m_20148_();
        String world = Universe.idOf(level.m_46472_());

        // Counted for THIS bed, in THIS dimension, and not yet old — then there is nothing to do.
        Count kept = COUNTS.get(id);
        if (kept != null && Rules.fresh(now, kept.at(), kept.world().equals(world) && kept.bed() == bed.m_121878_())) {
            return;
        }

        Scan scan = SCANS.get(id);
        if (scan == null || !scan.world.equals(world) || scan.bed != bed.m_121878_()) {
            scan = new Scan(world, bed.m_121878_());
            SCANS.put(id, scan);
        }

        // Columns in unloaded chunks are skipped rather than loaded.
        int end = Math.min(Rules.columns(), scan.next + Rules.COLUMNS_PER_LOOK);
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int i = scan.next; i < end; i++) {
            int[] offset = Rules.column(i);
            int x = bed.m_123341_() + offset[0];
            int z = bed.m_123343_() + offset[1];
            if (!level.m_7232_(x >> 4, z >> 4)) {
                continue;
            }
            for (int dy = -8; dy <= 8; dy++) {
                at.m_122178_(x, bed.m_123342_() + dy, z);
                scan.worth = Rules.add(scan.worth, Rules.worth(gradeAt(level, at)));
            }
        }
        scan.next = end;

        if (end >= Rules.columns()) {
            // Finished: the whole score replaces the old one at once.
            COUNTS.put(id, new Count(world, bed.m_121878_(), scan.worth, now));
            SCANS.remove(id);
        }
    }

    /** The grade of spiritual water or a steeped block at a position, or -1 for neither. */
    static int gradeAt(ServerLevel level, BlockPos at) {
        WaterGrade grade = SpiritualWaterField.tierAt(level, at);
        if (grade != null) {
            return grade.ordinal();
        }
        BlockState state = level.m_8055_(at);
        if (state.m_60734_() instanceof SteepedBlocks.Steeped steeped && steeped.info().grade() != null) {
            return steeped.info().grade().ordinal();
        }
        return -1;
    }

    /** The worth counted for this bed in this dimension, or 0 if there is no such count. Never looks. */
    static int counted(ServerPlayer player, ServerLevel level, BlockPos bed) {
        if (player == null || level == null || bed == null) {
            return 0;
        }
        Count kept = COUNTS.get(player.m_20148_());
        return kept != null && kept.bed() == bed.m_121878_() && kept.world().equals(Universe.idOf(level.m_46472_()))
                ? kept.worth()
                : 0;
    }
}
