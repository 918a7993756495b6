/*
 * landing takes a planned arrival point and returns either a replacement position or null to keep
 * the plan. It checks reborn and the config option, then scans the column with ground. When the
 * column is empty it lays a platform with lay, under the height chosen by stand, and asks safe,
 * which defers to MengPoTravelHandler.safeExact, to accept the spot. The platform is placed before
 * safe answers, so a refused spot still leaves the laid blocks in the world.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.MengPoTravelHandler;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * A reborn body's first step must not be a fall.
 *
 * <p>For a player whose Meng-po path is still pending, the column under the
 * landing is read from the top down. If it holds no ground and no water, a
 * small spirit-obsidian platform is laid under the landing and the body is
 * set on it; the platform is logged with who, where and how many blocks.
 */
public final class RebirthLanding {

    private RebirthLanding() {}

    /** Half-width of the platform that is laid under the body. */
    static final int REACH = 2;

    /** How the surface under the landing column reads. */
    static final int NONE = Integer.MIN_VALUE;
    /**
     * NONE and WET sit at the int extremes, outside any world height, so a result from ground can
     * never be mistaken for a real y.
     */
    static final int WET = Integer.MAX_VALUE;

    /**
     * Where the body stands on the platform: the landing height, kept at
     * least two above the bottom of the world and four below its top.
     */
    public static int stand(int surfaceY, int bottom, int top) {
        // Example with bottom -64 and top 320: a planned 300 stays 300, 400 becomes 316, and -100
        // becomes -62.
        return Math.max(bottom + 2, Math.min(surfaceY, top - 4));
    }

    /**
     * The position a reborn body should land at, or {@code null} to leave
     * the landing alone — not a reborn body, the option off, a column that
     * is unloaded or outside the border, water in the column, ground already
     * in it (save bare ground at the bottom of the world), or an unsafe spot.
     */
    public static Vec3 landing(ServerLevel level, LivingEntity who, Vec3 planned) {
        if (level == null || who == null || planned == null) return null;
        if (!RealmExpansionConfig.rebirthLanding() || !reborn(who)) return null;

        int x = Mth.m_14107_(planned.f_82479_);
        int z = Mth.m_14107_(planned.f_82481_);
        int bottom = level.m_141937_();
        int top = level.m_151558_();

        // The column must be loaded and inside the world border.
        BlockPos poke = new BlockPos(x, bottom, z);
        // Only the bottom cell of the column is tested for loading and border here; lay checks
        // each platform cell again on its own.
        if (!level.m_46805_(poke) || !level.m_6857_().m_61937_(poke)) return null;
        int ground = ground(level, x, z, bottom, top);
        // A fluid reached before any solid block leaves the landing to its plan.
        if (ground == WET) return null;
        if (ground != NONE) {
            // Ground already bears in the column: only the very bottom of the
            // world gets a spot set on it.
            return ground == bottom ? safe(level, who, new Vec3(x + 0.5, bottom + 1, z + 0.5)) : null;
        }

        // The planned y is floored and clamped, and the platform goes one block below it so the
        // body stands on top of it.
        int standing = stand(Mth.m_14107_(planned.f_82480_), bottom, top);
        int laid = lay(level, x, standing - 1, z);
        Vec3 place = safe(level, who, new Vec3(x + 0.5, standing, z + 0.5));
        if (place == null) return null; // the spot on the platform was refused
        TeldavoRealmExpansion.LOGGER.info(
                "[{}] {} is reborn onto a landing laid in {} at {} {} {} ({} blocks)",
                "teldavo_realm_expansion", who.m_7755_().getString(),
                level.m_46472_().m_135782_(), x, standing, z, laid);
        return place;
    }

    /** Only a player whose Meng-po soup is ready and path pending counts as reborn. */
    static boolean reborn(LivingEntity who) {
        if (!(who instanceof ServerPlayer player)) return false;
        CultivationData data = CultivationCapability.get(player).orElse(null);
        // Both flags must be set; a player with no cultivation data is not reborn.
        return data != null && data.isMengPoSoupReady() && data.isMengPoPathPending();
    }

    /**
     * The surface under the column: the first block with a collision shape
     * scanning down, {@link #WET} if a fluid comes first, {@link #NONE} if
     * the column is empty.
     */
    static int ground(ServerLevel level, int x, int z, int bottom, int top) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = top - 1; y >= bottom; y--) {
            pos.m_122178_(x, y, z);
            BlockState state = level.m_8055_(pos);
            // Fluid is tested before collision, so a block holding fluid reads as WET even if it
            // is also solid.
            if (!state.m_60819_().m_76178_()) {
                return WET;
            }
            // The scan starts at top - 1, the highest y the loop visits, and returns the first
            // block with a non-empty collision shape; blocks without one are passed through.
            if (!state.m_60812_(level, pos).m_83281_()) return y;
        }
        return NONE;
    }

    /** The spot, if {@link MengPoTravelHandler#safeExact} accepts it. */
    static Vec3 safe(ServerLevel level, LivingEntity who, Vec3 standing) {
        return MengPoTravelHandler.safeExact(level, who, standing, true) ? standing : null;
    }

    /** The platform, laid only into loaded, in-border air; returns how many blocks were placed. */
    static int lay(ServerLevel level, int cx, int y, int cz) {
        BlockState stone = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        int laid = 0;
        // REACH 2 gives a 5 by 5 square centred on the column, at most 25 blocks.
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                BlockPos at = new BlockPos(cx + dx, y, cz + dz);
                if (!level.m_46805_(at) || !level.m_6857_().m_61937_(at)) continue;
                if (!level.m_8055_(at).m_60795_()) continue; // only fills air
                // laid counts only successful placements, so skipped or refused cells lower the
                // number that landing logs.
                if (level.m_7731_(at, stone, 3)) laid++;
            }
        }
        return laid;
    }
}
