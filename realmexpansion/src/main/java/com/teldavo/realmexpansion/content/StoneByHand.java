/*
 * Lets a player right-click water with a dissolvable spirit stone to raise its grade. aim finds
 * the water along the player's view, sourceOf walks to its source block, and willMake checks the
 * stone, the player and the water's next grade. When all pass, both right-click events are
 * cancelled on both sides, and only the server calls SpiritStoneDissolve.setByHand. Rules holds
 * the world-free parts, and its Water interface lets the source search run over any grid.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class StoneByHand {

    private StoneByHand() {
    }

    /**
     * Number of samples per block of ray length when searching from underwater.
     */
    private static final int LOOKS_A_BLOCK = 10;

    public static final class Rules {
        private Rules() {
        }

        public static final int NONE = -1;

        public static final int SOURCE_SEARCH = 10;

        /**
         * NONE (plain water) becomes grade 0 and grade g becomes g+1; if raisesTo refuses the
         * result, NONE means nothing can be made.
         */
        public static int makes(int current) {
            int next = current < 0 ? 0 : current + 1;

            return SpiritStoneDissolve.Rules.raisesTo(next) ? next : NONE;
        }

        /**
         * Sneaking always blocks hand use; otherwise the decision goes to thrownBy with its third
         * argument false.
         */
        public static boolean byHand(int setting, boolean realPlayer, boolean sneaking) {

            return !sneaking && SpiritStoneDissolve.Rules.thrownBy(setting, realPlayer, false);
        }

        public interface Water {

            boolean same(PondCatalyst.Rules.Cell c);

            boolean source(PondCatalyst.Rules.Cell c);
        }

        /**
         * The four horizontal neighbours and the block above; the search never looks down.
         */
        private static final int[][] UPSTREAM = {
                {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, 1, 0}
        };

        /**
         * Breadth-first search over connected same-fluid cells from the clicked one, returning the
         * first source found, which is the nearest by step count. dist is a parallel queue holding
         * each cell's step count, and seen stops revisits. Cells 10 steps out are not expanded,
         * but sources are tested as they are queued, so a source 10 steps away is still found.
         * Returns null if the clicked cell fails same or no source is reached.
         */
        public static PondCatalyst.Rules.Cell sourceOf(Water water, PondCatalyst.Rules.Cell clicked) {
            if (!water.same(clicked)) {
                return null;
            }

            if (water.source(clicked)) {
                return clicked;
            }

            ArrayDeque<PondCatalyst.Rules.Cell> q = new ArrayDeque<>();
            ArrayDeque<Integer> dist = new ArrayDeque<>();
            Set<PondCatalyst.Rules.Cell> seen = new HashSet<>();
            q.add(clicked);
            dist.add(0);
            seen.add(clicked);

            while (!q.isEmpty()) {
                PondCatalyst.Rules.Cell here = q.poll();
                int d = dist.poll();
                if (d >= SOURCE_SEARCH) {
                    continue;
                }
                for (int[] s : UPSTREAM) {
                    PondCatalyst.Rules.Cell up = new PondCatalyst.Rules.Cell(
                            here.x() + s[0], here.y() + s[1], here.z() + s[2]);
                    if (!seen.add(up) || !water.same(up)) {
                        continue;
                    }
                    if (water.source(up)) {
                        return up;
                    }
                    q.add(up);
                    dist.add(d + 1);
                }
            }

            return null;
        }
    }

    /**
     * Plain water or any tiered spiritual water counts.
     */
    static boolean stoneWater(FluidState fluid) {
        return WaterTierLookup.isPlainWater(fluid)
                || SpiritualWater.tierOf(fluid.m_76152_()) != null;
    }

    /**
     * From inside stone water, the ray is cast against blocks only and then sampled 10 times per
     * block up to the solid hit or full reach. The last water sample before the first non-water
     * one is kept; for example, a 4.5-block hit gives 45 steps and 46 samples. From outside, a ray
     * that includes fluids must hit a block holding stone water. Either result goes to sourceOf,
     * so null means no usable source.
     */
    public static BlockPos aim(Level level, Player player) {
        double reach = player.getBlockReach();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 end = eye.m_82549_(look.m_82490_(reach));

        BlockPos found;
        if (stoneWater(level.m_6425_(BlockPos.m_274446_(eye)))) {
            BlockHitResult solid = level.m_45547_(new ClipContext(
                    eye, end, ClipContext.Block.OUTLINE,
                    ClipContext.Fluid.NONE, player));
            double length = solid.m_6662_() == HitResult.Type.BLOCK ? solid.m_82450_().m_82554_(eye) : reach;

            int looks = Math.max(1, (int) Math.ceil(length * LOOKS_A_BLOCK));
            found = null;
            for (int i = 0; i <= looks; i++) {
                BlockPos at = BlockPos.m_274446_(eye.m_82549_(look.m_82490_(length * i / looks)));
                if (stoneWater(level.m_6425_(at))) {
                    found = at;
                } else if (found != null) {
                    break;
                }
            }
            if (found == null) {
                return null;
            }
        } else {
            BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                    ClipContext.Block.OUTLINE, ClipContext.Fluid.ANY, player));
            if (hit.m_6662_() != HitResult.Type.BLOCK) {
                return null;
            }
            found = hit.m_82425_();
            if (!stoneWater(level.m_6425_(found))) {
                return null;
            }
        }
        return sourceOf(level, found);
    }

    /**
     * Builds a Water view over the live level: a cell matches only if it is loaded and holds a
     * non-empty fluid that passes m_6212_ against the clicked fluid.
     */
    static BlockPos sourceOf(Level level, BlockPos at) {
        Fluid kind = level.m_6425_(at).m_76152_();
        Rules.Water water = new Rules.Water() {
            @Override
            public boolean same(PondCatalyst.Rules.Cell c) {
                BlockPos pos = new BlockPos(c.x(), c.y(), c.z());
                if (!level.m_46749_(pos)) {
                    return false;
                }
                FluidState there = level.m_6425_(pos);
                return !there.m_76178_() && there.m_76152_().m_6212_(kind);
            }

            @Override
            public boolean source(PondCatalyst.Rules.Cell c) {
                return level.m_6425_(new BlockPos(c.x(), c.y(), c.z())).m_76170_();
            }
        };
        PondCatalyst.Rules.Cell source = Rules.sourceOf(water,
                new PondCatalyst.Rules.Cell(at.m_123341_(), at.m_123342_(), at.m_123343_()));
        return source == null ? null : new BlockPos(source.x(), source.y(), source.z());
    }

    /**
     * Returns the grade the spot would become, or null if any check fails: no spot, stone not
     * dissolvable, hand use not allowed, stone grade and level not making water, spot not
     * eligible, or no higher grade allowed. A FakePlayer counts as not real.
     */
    public static WaterGrade willMake(Level level, Player player, ItemStack held, BlockPos spot) {
        if (spot == null || held.m_41619_() || !SpiritStoneDissolve.dissolves(held)) {
            return null;
        }

        boolean real = !(player instanceof FakePlayer);
        if (!Rules.byHand(WaterNumbers.stoneThrowers, real, player.m_6144_())) {
            return null;
        }

        int[] stone = SpiritStoneDissolve.gradeAndLevel(held);
        if (stone == null || !SpiritStoneDissolve.Rules.makesWater(stone[0], stone[1])) {
            return null;
        }
        if (!SpiritStoneDissolve.eligible(level, spot)) {
            return null;
        }

        WaterGrade water = SpiritualWater.tierOf(level.m_8055_(spot));
        int makes = Rules.makes(water == null ? Rules.NONE : water.ordinal());

        return makes == Rules.NONE ? null : WaterGrade.values()[makes];
    }

    /**
     * Cancels the normal block click when clicked accepts, with a result built from the level's
     * f_46443_ flag.
     */
    @SubscribeEvent
    public static void onStoneClickedOnBlock(PlayerInteractEvent.RightClickBlock event) {
        if (clicked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /**
     * Same handling for a right-click that hits no block.
     */
    @SubscribeEvent
    public static void onStoneClickedInAir(PlayerInteractEvent.RightClickItem event) {
        if (clicked(event.getEntity(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(event.getLevel().f_46443_));
        }
    }

    /**
     * Runs on both sides so both cancel the click; only a ServerLevel calls setByHand, using the
     * spot that willMake approved.
     */
    private static boolean clicked(Player player, InteractionHand hand) {
        Level level = player.m_9236_();
        ItemStack held = player.m_21120_(hand);
        if (held.m_41619_() || !SpiritStoneDissolve.dissolves(held)) {
            return false;
        }

        BlockPos spot = aim(level, player);
        if (willMake(level, player, held, spot) == null) {
            return false;
        }

        if (level instanceof ServerLevel server) {
            SpiritStoneDissolve.setByHand(server, player, hand, spot);
        }
        return true;
    }

    /**
     * Registers this class's static handlers on MinecraftForge.EVENT_BUS.
     */
    public static void register(IEventBus modBus) {
        MinecraftForge.EVENT_BUS.register(StoneByHand.class);
    }
}
