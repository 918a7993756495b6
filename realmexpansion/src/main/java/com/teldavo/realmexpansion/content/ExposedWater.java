/*
 * Decides whether spiritual water can leak out of its basin and, if so, schedules a timed drying
 * tick that turns it into air. Rules holds the world-free logic and asks about cells through
 * Around, which LevelAround answers from a live level. changed and backstop arm the tick through
 * start, and due checks everything again when the tick fires before it calls dry. Both skip water
 * of the dimension's own sea, which is cached per dimension in SEAS, and water where PondBreach
 * reports a wait.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

/**
 * Spiritual water left exposed dries away after the configured timeout.
 *
 * <p>A cell is exposed when one of its sides is not held and either opens onto a passage
 * that leads out of reach, or, when the water must be lined, is a wall that is not open.
 * Water of the dimension's own sea and cells with a pending pond breach never dry.
 * Drying rides the ordinary scheduled block tick.
 */
public final class ExposedWater {
    private ExposedWater() {}

    static final int PUFF = 10;

    /** The drying rules, independent of the live world. */
    public static final class Rules {
        public static final int TICKS_PER_SECOND = 20;

        /** Bounds one connectivity flood. */
        public static final int FILL_BLOCKS = 100;

        /** How far the connectivity flood may reach from the source. */
        public static final int REACH = 10;

        private Rules() {
        }

        /** The configured timeout gates the whole mechanic: zero switches drying off. */
        public static boolean dries(int seconds) {
            return seconds > 0;
        }

        /** Zero when the mechanic is switched off — the clock is never armed. */
        public static int timeoutTicks(int seconds) {
            if (!dries(seconds)) return 0;
            // The product is taken in long and clamped, so it cannot wrap to a negative value that
            // start would treat as off; for example, 30 seconds gives 600 ticks, and
            // Integer.MAX_VALUE seconds gives Integer.MAX_VALUE ticks.
            return (int) Math.min((long) Integer.MAX_VALUE, (long) seconds * TICKS_PER_SECOND);
        }

        /** Strict mode: a side that is neither held nor open also exposes the water. */
        public static boolean strict(boolean mustBeLined) {
            // Returns the setting unchanged; changed and backstop pass through it, while due and
            // wouldDry read the setting directly.
            return mustBeLined;
        }

        /**
         * Is this water exposed? A held side is fine; an open side exposes it when it leads
         * outside; any other side exposes it only in strict mode.
         */
        public static boolean exposed(Around around, PondCatalyst.Rules.Cell at, boolean strict) {
            // Only the side indices 0 to 4 of Cell.step are tried, the same set that escapes
            // floods through, so both walks see the same neighbours.
            for (int side = 0; side < 5; side++) {
                PondCatalyst.Rules.Cell face = at.step(side);
                if (around.holds(face)) continue; // held in on this side
                if (!around.isOpen(face)) {
                    // a foreign wall only counts when the water must be lined
                    if (strict) return true;
                    continue;
                }
                // An open side exposes the water only if its flood gets out; an enclosed open
                // pocket is harmless, and the loop goes on to the next side.
                if (escapes(around, at, face)) return true;
            }
            return false;
        }

        /** An opening leads outside if a flood from it leaves the reach or grows past {@link #FILL_BLOCKS}. */
        public static boolean escapes(Around around, PondCatalyst.Rules.Cell source, PondCatalyst.Rules.Cell opening) {
            // Breadth-first flood starting at the opening. It returns true as soon as it reaches a
            // cell outside within or grows too large, and false once the queue empties, which
            // means the pocket is closed.
            ArrayDeque<PondCatalyst.Rules.Cell> queue = new ArrayDeque<>();
            Set<PondCatalyst.Rules.Cell> seen = new HashSet<>();
            queue.add(opening);
            seen.add(opening);
            while (!queue.isEmpty()) {
                PondCatalyst.Rules.Cell here = queue.poll();
                for (int side = 0; side < 5; side++) {
                    PondCatalyst.Rules.Cell next = here.step(side);
                    // The source cell is never entered, so the flood cannot count a route back
                    // through the water itself; seen stops any cell from being queued twice.
                    if (next.equals(source) || seen.contains(next)) continue;
                    if (around.holds(next)) continue; // held cells do not carry the flood
                    if (!around.isOpen(next)) continue; // a solid wall stops the flow
                    // Left the reach or the flood grew too large: the opening leads outside.
                    if (!within(source, next) || seen.size() >= FILL_BLOCKS) return true;
                    seen.add(next);
                    queue.add(next);
                }
            }
            return false;
        }

        /** Water of the sea's own grade below sea level belongs to the sea. */
        public static boolean ownSea(boolean sameGrade, int y, int seaLevel) {
            // With sameGrade true and seaLevel 63, water at y=62 belongs to the sea, but water at
            // y=63 does not.
            return sameGrade && y < seaLevel;
        }

        /** Bounded horizontally both ways and downward only; upward is unbounded. */
        public static boolean within(PondCatalyst.Rules.Cell source, PondCatalyst.Rules.Cell at) {
            // The vertical test is signed, so for any cell above the source the difference is
            // negative and always passes.
            return Math.abs(at.x() - source.x()) <= REACH
                    && Math.abs(at.z() - source.z()) <= REACH
                    && source.y() - at.y() <= REACH;
        }

        /** What the rules need to know about the surroundings. */
        public interface Around {
            /** Does the cell hold the water in? */
            boolean holds(PondCatalyst.Rules.Cell at);

            /** Can water pass through the cell? */
            boolean isOpen(PondCatalyst.Rules.Cell at);
        }
    }

    /**
     * Answers the rules from a live level. An unloaded cell counts as holding and never as
     * open, so nothing unseen is counted.
     */
    private static final class LevelAround implements Rules.Around {
        private final Level level;

        LevelAround(Level level) {
            this.level = level;
        }

        @Override
        public boolean holds(PondCatalyst.Rules.Cell at) {
            BlockPos pos = at(at);
            return !level.m_46749_(pos) || PondCatalyst.holdsAt(level, pos);
        }

        @Override
        public boolean isOpen(PondCatalyst.Rules.Cell at) {
            BlockPos pos = at(at);
            // Both methods test the same first condition with opposite results when it fails, so
            // PondCatalyst is consulted only for cells that pass it.
            return level.m_46749_(pos) && PondCatalyst.openAt(level, pos);
        }
    }

    private static BlockPos at(PondCatalyst.Rules.Cell cell) {
        return new BlockPos(cell.x(), cell.y(), cell.z());
    }

    /**
     * Copies the coordinates one for one, so Rules works on plain Cells with no world types.
     */
    private static PondCatalyst.Rules.Cell cell(BlockPos pos) {
        return new PondCatalyst.Rules.Cell(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    /** Whether the water at the position is exposed in the live level. */
    public static boolean exposed(Level level, BlockPos pos, boolean strict) {
        // A new LevelAround is made on every call and keeps no cache, so each query reads the
        // current blocks.
        return Rules.exposed(new LevelAround(level), cell(pos), strict);
    }

    /** Whether water at the position would dry under the current settings. */
    public static boolean wouldDry(Level level, BlockPos pos) {
        // Unlike start, this does not exclude own-sea water or a pending breach, so it can be true
        // for water that would never be scheduled.
        return Rules.dries(WaterNumbers.exposedWaterSeconds)
                && exposed(level, pos, WaterNumbers.waterMustBeLined);
    }

    /** Called when the water cell changes; arms the drying tick on the server only. */
    public static void changed(BlockState state, Level level, BlockPos pos) {
        if (level.f_46443_) {
            return;
        }
        start(state, level, pos, Rules.strict(WaterNumbers.waterMustBeLined));
    }

    /** Server-side entry that arms the drying tick the same way as {@link #changed}. */
    public static void backstop(BlockState state, ServerLevel level, BlockPos pos) {
        // This takes a ServerLevel, so it needs no client check before arming.
        start(state, level, pos, Rules.strict(WaterNumbers.waterMustBeLined));
    }

    /** Schedules the drying tick for exposed spiritual water that is not yet pending. */
    private static void start(BlockState state, Level level, BlockPos pos, boolean strict) {
        int ticks = Rules.timeoutTicks(WaterNumbers.exposedWaterSeconds);
        // The cheap checks come first. A zero timeout means the mechanic is off, and water whose
        // tier is null is not spiritual water.
        if (ticks <= 0 || state.m_60819_().m_76178_() || SpiritualWater.tierOf(state) == null) {
            return; // mechanic off / no fluid / not spiritual water
        }
        Block block = state.m_60734_();
        // Leaving early when a tick is already pending avoids both a second flood and a second
        // scheduled tick for the same cell.
        if (level.m_183326_().m_183582_(pos, block)) {
            return; // a drying tick is already scheduled
        }
        if (ownSea(level, pos, state) || PondBreach.waits(level, pos)) {
            return; // part of the dimension's own sea / a breach is pending
        }
        if (!exposed(level, pos, strict)) {
            return;
        }
        // The tick fires after the timeout. due then checks everything again, so water that became
        // enclosed during the wait stays.
        level.m_186460_(pos, block, ticks);
    }

    /** The drying tick fires: water that is still exposed dries. */
    public static void due(BlockState state, ServerLevel level, BlockPos pos) {
        // The setting is read again here, so setting the timeout to zero while a tick is pending
        // cancels the drying.
        if (!Rules.dries(WaterNumbers.exposedWaterSeconds) || state.m_60819_().m_76178_()) {
            return;
        }
        if (ownSea(level, pos, state) || PondBreach.waits(level, pos)) {
            return;
        }
        if (!exposed(level, pos, WaterNumbers.waterMustBeLined)) {
            return;
        }
        dry(level, pos);
    }

    /** A dimension's sea grade and sea level, taken from its chunk generator. */
    private record Sea(WaterGrade grade, int level) {
    }

    /**
     * Per-dimension cache that also stores Optional.empty for dimensions without a spiritual sea,
     * so seaOf runs at most once per dimension until forgetSea removes the entry.
     */
    private static final Map<ResourceKey<Level>, Optional<Sea>> SEAS = new ConcurrentHashMap<>();

    /** Whether the water belongs to the dimension's own sea: same grade and below sea level. */
    public static boolean ownSea(Level level, BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel server) {
            Optional<Sea> sea = SEAS.computeIfAbsent(server.m_46472_(), key -> seaOf(server));
            // A Sea is only built with a non-null grade, so water whose tier is null never counts
            // as the same grade.
            return sea.isPresent() && Rules.ownSea(
                    sea.get().grade() == SpiritualWater.tierOf(state), pos.m_123342_(),
                    sea.get().level());
        }
        // Outside a ServerLevel, water is never part of the sea.
        return false;
    }

    private static Optional<Sea> seaOf(ServerLevel level) {
        // Only noise-based generators have their settings read; under any other generator the
        // result is empty, so no water there belongs to the sea.
        if (level.m_7726_().m_8481_() instanceof NoiseBasedChunkGenerator generator) {
            NoiseGeneratorSettings settings = generator.m_224341_().m_203334_();
            WaterGrade grade = SpiritualWater.tierOf(settings.f_64441_());
            // A null grade means the settings' fluid is not spiritual water, so the dimension gets
            // no sea.
            return grade == null
                    ? Optional.empty()
                    : Optional.of(new Sea(grade, settings.f_64444_()));
        }
        return Optional.empty();
    }

    /** Drops the cached sea of a dimension so it is measured again. */
    static void forgetSea(ResourceKey<Level> dimension) {
        SEAS.remove(dimension);
    }

    /** Replaces the water with air, with a puff of particles and a sound. */
    static void dry(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        level.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0,
                pos.m_123343_() + 0.5, 10, 0.3, 0.3, 0.3, 0.02);
        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0F, 1.0F);
        // Called after the water has already been replaced, so the forget follows the change.
        SpiritualWaterField.forget();
    }
}
