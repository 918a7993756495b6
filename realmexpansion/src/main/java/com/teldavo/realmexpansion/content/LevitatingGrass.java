/*
 * Lets a grass block be placed in open air and rewards standing on it. Pure formulas sit in Rules
 * and reach the world only through the Floor lambda, so they work on plain coordinates without a
 * Level. openAirSpot picks the target cell, and GrassItem turns a right click aimed at nothing
 * into an ordinary block placement there. floorUnder floods the grass layer under an entity to
 * size it, then converts the count into qi and amplifier through SpiritualWaterField and
 * WaterGrade. Settings are read from WaterNumbers' static fields on every call, and register must
 * receive the mod event bus so the item registry and creative tab listener are attached.
 */
package com.teldavo.realmexpansion.content;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.IPlantable;
import net.minecraftforge.common.PlantType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 凝灵草——能在半空放置的灵植。
 * <p>
 * 未觉醒的凝灵草是普通物品,需经仙灵水洗髓 {@code levitatingGrassCleansings} 次才觉醒。
 * 觉醒后的方块形态:
 * <ul>
 * <li>放置:对着空中右键放到眼前若干格处(潜行时放在脚下),也可沿脚下的凝灵草向前铺。</li>
 * <li>承载:站在凝灵草楼层上时,按楼层格数给出灵气与增幅。</li>
 * </ul>
 */
public final class LevitatingGrass {

    private LevitatingGrass() {
    }

    // ====================================================================
    //  纯规矩(公式与表)
    // ====================================================================

    public static final class Rules {

        /** 默认培养(洗髓)次数:默认配置值。 */
        public static final int CLEANSINGS_BY_DEFAULT = 3;
        /** 默认放置距离。 */
        public static final double AHEAD = 3.0;
        /** 放置距离的默认值与硬顶(关:reach)。 */
        public static final int REACH_BY_DEFAULT = 3;
        /**
         * Hard ceiling for the placement distance; reach clamps both the straight-ahead distance
         * and the number of cells edgeAhead walks.
         */
        public static final int REACH_MOST = 10;
        /** 楼层计数的上限。 */
        public static final int FLOOR_MOST = 81;

        /** 按 (x, z) 查询该格是否有凝灵草。 */
        public interface Floor {
            /**
             * Callers implement this as lambdas capturing a fixed y, so Rules only ever sees one
             * horizontal layer; returning false for a cell ends the walk or fill there.
             */
            boolean grassAt(int x, int z);
        }

        private Rules() {
        }

        /** 放置距离夹在 1..{@value REACH_MOST}(关:reach)。 */
        public static int reach(int setting) {
            // Example: a setting of 0 or below gives 1, 25 gives 10, 4 stays 4.
            return Math.max(1, Math.min(REACH_MOST, setting));
        }

        /**
         * 玩家四向朝向:返回 {dx, dz}(各取 -1..1),yaw 对齐到最近的轴向。
         */
        public static int[] facing(float yawDegrees) {
            // Adding 0.5 before flooring rounds yaw to the nearest quarter turn, and masking with
            // 3 wraps any count, negative ones included, into 0..3. Yaw -90 gives floor(-0.5) =
            // -1, and -1 & 3 = 3, the east case; yaw 100 gives floor(1.61) = 1, west.
            int d = (int) Math.floor(yawDegrees / 90.0 + 0.5D) & 3;
            return switch (d) {
                case 0 -> new int[]{0, 1};    // 正南
                case 1 -> new int[]{-1, 0};   // 正西
                case 2 -> new int[]{0, -1};   // 正北
                default -> new int[]{1, 0};   // 正东
            };
        }

        /** 从站立格沿朝向走到第一格无凝灵草的位置({x,z});范围内全是凝灵草→null。 */
        public static int[] edgeAhead(Floor floor, int gx, int gz, int dx, int dz, int reach) {
            // A zero step would probe the standing cell on every pass, so it is refused; facing
            // never produces one.
            if (dx == 0 && dz == 0) {
                return null;
            }
            int max = reach(reach);
            // Starts at 1 so the standing cell is skipped. Example: at x=0 facing east with reach
            // 3, cells x=1, 2, 3 are probed and the first without grass is returned; if all three
            // hold grass the result is null and nothing gets placed.
            for (int i = 1; i <= max; i++) {
                int tx = gx + dx * i;
                int tz = gz + dz * i;
                if (!floor.grassAt(tx, tz)) {
                    return new int[]{tx, tz};
                }
            }
            return null;
        }

        /** 仙灵水(不灭)且次数未满时,算一次洗髓。 */
        public static boolean cleanses(WaterGrade grade, int current, int cleansings) {
            // The max(1, ...) clamp means a configured count of zero or less still needs one
            // cleansing. With 3, counts 0, 1 and 2 accept another wash and 3 does not; any grade
            // other than IMMORTAL never counts.
            return grade == WaterGrade.IMMORTAL
                    && current < Math.max(1, cleansings);
        }

        /** 觉醒:已洗髓至配置次数。 */
        public static boolean awake(int current, int cleansings) {
            // Uses the same clamp as cleanses, so the count at which washing stops is exactly the
            // count at which the grass awakens.
            return current >= Math.max(1, cleansings);
        }

        /** 楼层格数对应的水品级(与灵水同一读数法)。 */
        public static SpiritualWaterField.Grade floorGrade(int surfaceBlocks) {
            return SpiritualWaterField.of(surfaceBlocks);
        }

        /** 楼层灵气 = 仙灵水接触灵气 × 倍数,溢出时封顶。 */
        public static int qi(int eternalContactQi, double factor) {
            // Non-positive qi or factor yields 0 rather than a negative reading.
            if (eternalContactQi <= 0 || factor <= 0) {
                return 0;
            }
            // The product is a double, so it cannot wrap; at or above Integer.MAX_VALUE it is
            // pinned, otherwise rounded to nearest: 40 × 0.25 = 10, 7 × 0.5 = 3.5 becomes 4.
            double q = eternalContactQi * factor;
            return q >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(q);
        }

        /** 目标方块格:沿视线在眼前 hitDistance 格处。 */
        public static int[] ahead(double ex, double ey, double ez, double vx, double vy, double vz,
                                  double hitDistance) {
            // Flooring, unlike a cast, keeps negative coordinates in the right cell: -0.5 maps to
            // -1, where truncation would give 0.
            return new int[]{(int) Math.floor(ex + vx * hitDistance),
                    (int) Math.floor(ey + vy * hitDistance),
                    (int) Math.floor(ez + vz * hitDistance)};
        }

        /** 4 连通洪水计数脚下楼层的凝灵草格数,最多 cap 格。 */
        public static int floorSize(Floor floor, int gx, int gz, int cap) {
            // A start cell without grass means no floor, so 0 is returned before anything is
            // allocated.
            if (!floor.grassAt(gx, gz)) {
                return 0;
            }
            // Every probed neighbour goes into seen, grass or not, so each cell is queried at most
            // once and the fill cannot revisit cells.
            Set<Long> seen = new HashSet<>();
            ArrayDeque<int[]> queue = new ArrayDeque<>();
            queue.add(new int[]{gx, gz});
            seen.add(key(gx, gz));
            int count = 0;
            int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            // Cells are counted when taken off the queue and the loop stops at cap, so the result
            // never exceeds cap even with cells still queued; with FLOOR_MOST a 10×10 floor reads
            // 81.
            while (!queue.isEmpty() && count < cap) {
                int[] p = queue.poll();
                count++;
                // Only the four side neighbours are followed, so cells touching only at a corner
                // belong to separate floors.
                for (int[] d : dirs) {
                    int nx = p[0] + d[0];
                    int nz = p[1] + d[1];
                    if (!seen.add(key(nx, nz))) {
                        continue;
                    }
                    if (floor.grassAt(nx, nz)) {
                        queue.add(new int[]{nx, nz});
                    }
                }
            }
            return count;
        }

        private static long key(int x, int z) {
            // x fills the high 32 bits and z, masked to its unsigned value, the low 32; without
            // the mask a negative z would sign-extend over x's bits and let different cells share
            // a key.
            return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        }
    }

    // ====================================================================
    //  物品 / 方块
    // ====================================================================

    private static final float HARDNESS = -1.0F;
    /**
     * Together with the hardness of -1, this makes the block unbreakable by mining and explosions.
     */
    private static final float BLAST_RESISTANCE = 3_600_000.0F;

    /**
     * Translation keys for GrassItem's tooltip lines; PLACE_KEY and QI_KEY each take one argument,
     * FLOOR_KEY and HARD_KEY none.
     */
    private static final String PLACE_KEY =
            "tooltip.teldavo_realm_expansion.levitating_grass.place";
    private static final String FLOOR_KEY =
            "tooltip.teldavo_realm_expansion.levitating_grass.floor";
    private static final String QI_KEY = "tooltip.teldavo_realm_expansion.levitating_grass.qi";
    private static final String HARD_KEY =
            "tooltip.teldavo_realm_expansion.levitating_grass.hard";
    /**
     * Takes two arguments: cleansings done so far, then the number required.
     */
    private static final String UNAWAKENED_KEY =
            "tooltip.teldavo_realm_expansion.unawakened_spirit_grass";

    static final String AWAKENED_KEY =
            "message.teldavo_realm_expansion.levitating_grass.awakened";

    /** 未觉醒种子的颜色。 */
    public static final int UNAWAKENED_COLOR = 0x8A93A6;

    /** 配置的洗髓次数,至少 1。 */
    public static int cleansings() {
        // Same clamp as in Rules, so a zero or negative setting still requires one.
        return Math.max(1, WaterNumbers.levitatingGrassCleansings);
    }

    /** 是否为凝灵草方块。 */
    public static boolean is(BlockState state) {
        return state.m_60713_(SpiritualLand.GRASS_BLOCK.get());
    }

    /**
     * 玩家当前想放到的空气格(null=不能放):
     * 1. 潜行——脚下那格;
     * 2. 站在凝灵草上(需 levitatingGrassHoldsLevel)——沿朝向走到第一格没有凝灵草的位置;
     * 3. 其余——沿视线在眼前放置距离处。
     * 候选格须在建筑高度内、已加载且可替换。
     */
    public static BlockPos openAirSpot(Level level, Player player) {
        BlockPos pos;
        // Sneaking targets the cell half a block below the feet; on solid ground that is the
        // ground itself, which the final replaceable check rejects, so this mainly places beneath
        // a player in mid-air.
        if (player.m_6144_()) {
            pos = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.5D,
                    player.m_20189_());
        } else {
            // The 0.2 drop reaches the block being stood on; floorUnder uses the same offset, so
            // both agree on which cell is underfoot.
            BlockPos under = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.2D,
                    player.m_20189_());
            // The loaded check precedes the state read, here and in the lambda, so the walk stops
            // at an unloaded cell instead of reading it.
            if (WaterNumbers.levitatingGrassHoldsLevel
                    && level.m_46749_(under) && is(level.m_8055_(under))) {
                // The new cell keeps the layer's y, so stepping toward the edge of a grass floor
                // extends that floor outward.
                int y = under.m_123342_();
                int[] d = Rules.facing(player.m_146908_());
                int[] edge = Rules.edgeAhead((tx, tz) -> {
                            BlockPos p = new BlockPos(tx, y, tz);
                            return level.m_46749_(p) && is(level.m_8055_(p));
                        }, under.m_123341_(), under.m_123343_(), d[0], d[1],
                        WaterNumbers.levitatingGrassReach);
                // A full run of grass within reach gives no target, without falling back to the
                // line-of-sight spot.
                pos = edge == null ? null : new BlockPos(edge[0], y, edge[1]);
            } else {
                // The distance along the look vector is the clamped reach, so the spot lies that
                // far from the eyes whether the player looks up, down or level.
                Vec3 eye = player.m_146892_();
                Vec3 look = player.m_20154_();
                int[] reached = Rules.ahead(eye.f_82479_, eye.f_82480_, eye.f_82481_,
                        look.f_82479_, look.f_82480_, look.f_82481_,
                        Rules.reach(WaterNumbers.levitatingGrassReach));
                pos = new BlockPos(reached[0], reached[1], reached[2]);
            }
        }
        // Every branch ends at the same gate: the cell must be within build height, loaded and
        // replaceable, otherwise null.
        return pos != null && level.m_46739_(pos) && level.m_46749_(pos)
                && level.m_8055_(pos).m_247087_() ? pos : null;
    }

    /** 凝灵草楼层读数:格数、灵气与增幅。 */
    public record Floor(int blocks, int qi, int amplifier) {
    }

    /**
     * 脚下是凝灵草方块时,返回楼层格数与按仙灵水品级换算的灵气与增幅(增幅 = 放大后的增幅 + 1);
     * 否则 null。
     */
    public static Floor floorUnder(ServerLevel level, LivingEntity entity) {
        // Same 0.2 offset as openAirSpot; the fill runs on that cell's layer and stops at
        // FLOOR_MOST cells.
        BlockPos under = BlockPos.m_274561_(
                entity.m_20185_(), entity.m_20186_() - 0.2D, entity.m_20189_());
        if (!is(level.m_8055_(under))) {
            return null;
        }
        int y = under.m_123342_();
        int surface = Rules.floorSize(
                (tx, tz) -> {
                    BlockPos p = new BlockPos(tx, y, tz);
                    // A cell counts only if SpiritualWaterField.ready accepts it and it holds
                    // grass, so the fill does not pass through other cells.
                    return SpiritualWaterField.ready(level, p) && is(level.m_8055_(p));
                },
                under.m_123341_(), under.m_123343_(), Rules.FLOOR_MOST);
        // The cell count is graded like a water body's size; its contact qi is scaled by the
        // IMMORTAL grade and then by the configured factor through Rules.qi, and the amplifier
        // gets one added after scaling.
        SpiritualWaterField.Grade eternal = Rules.floorGrade(surface);
        int qi = Rules.qi(WaterGrade.IMMORTAL.scaleQi(eternal.contactQi()),
                WaterNumbers.levitatingGrassQi);
        int amp = WaterGrade.IMMORTAL.scaleAmplifier(eternal.amplifier()) + 1;
        return new Floor(surface, qi, amp);
    }

    /** 0.25 这类读作 0.25,4 读作 4(配置进提示)。 */
    static String trimmed(double value) {
        // Whole values print without a decimal point: 4.0 gives "4", 0.25 gives "0.25".
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    /** 未觉醒种子:提示中显示已洗髓次数与所需次数。 */
    public static final class UnawakenedItem extends Item {

        public UnawakenedItem() {
            super(new Item.Properties().m_41497_(Rarity.RARE));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                            TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            // A stack with no tag reads as zero cleansings.
            CompoundTag tag = stack.m_41783_();
            int current = tag == null
                    ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings");
            tooltip.add(Component.m_237110_(UNAWAKENED_KEY, current, cleansings())
                    .m_130940_(ChatFormatting.GOLD));
        }

    }

    /** 凝灵草的放置物品:补上对着空中右键的放置。 */
    public static final class GrassItem extends BlockItem {

        public GrassItem(Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.EPIC));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                          InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // 对准方块时交给原版放置;只接管对着空中的右键
            BlockHitResult look = m_41435_(level, player, ClipContext.Fluid.NONE);
            if (look.m_6662_() != HitResult.Type.MISS) {
                return InteractionResultHolder.m_19098_(stack);
            }
            // With no usable spot the stack comes back with a pass result and nothing changes.
            BlockPos target = openAirSpot(level, player);
            if (target == null) {
                return InteractionResultHolder.m_19098_(stack);
            }
            // The synthetic hit names the target cell itself, facing up; since that cell was
            // already found replaceable, the block is placed into it.
            InteractionResult result = m_40576_(new BlockPlaceContext(level, player, hand, stack,
                    new BlockHitResult(Vec3.m_82512_(target), Direction.UP, target, false)));
            // Success gives a result that depends on the level's client flag; a failed placement
            // passes.
            return result.m_19077_()
                    ? InteractionResultHolder.m_19092_(stack, level.f_46443_)
                    : InteractionResultHolder.m_19098_(stack);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                            TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            // Shows the clamped reach, not the raw setting, matching what openAirSpot uses.
            tooltip.add(Component.m_237110_(PLACE_KEY, Rules.reach(WaterNumbers.levitatingGrassReach))
                    .m_130940_(ChatFormatting.AQUA));
            // The floor line appears only under the same switch openAirSpot checks before walking
            // along a floor.
            if (WaterNumbers.levitatingGrassHoldsLevel) {
                tooltip.add(Component.m_237115_(FLOOR_KEY)
                        .m_130940_(ChatFormatting.AQUA));
            }
            tooltip.add(Component.m_237110_(QI_KEY,
                    trimmed(WaterNumbers.levitatingGrassQi))
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_(HARD_KEY)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    /** 凝灵草方块:不可破坏、不可推动、发出微光。 */
    public static final class GrassBlock extends Block {

        public GrassBlock() {
            // Light level 6 in every state, and pistons cannot push it.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(HARDNESS, BLAST_RESISTANCE)
                    .m_60918_(SoundType.f_56740_)
                    .m_60953_(state -> 6)
                    .m_278166_(PushReaction.BLOCK));
        }

        /** 顶面可种平原类植物。 */
        @Override
        public boolean canSustainPlant(BlockState state, BlockGetter level, BlockPos pos,
                                       Direction facing, IPlantable plantable) {
            // Only the top face supports plants, and the plant type is asked of the plant at the
            // block above.
            if (facing != Direction.UP) {
                return false;
            }
            return plantable.getPlantType(level, pos.m_121945_(facing)) == PlantType.PLAINS;
        }

        /** 上方是空气时,偶尔冒出一粒粒子。 */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // About one call in eight, and only with air directly above, so covered blocks emit
            // nothing.
            if (random.m_188503_(8) != 0 || !level.m_8055_(pos.m_7494_()).m_60795_()) {
                return;
            }
            // Random x and z within the top face, just above it, with a slow upward drift.
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05D,
                    pos.m_123343_() + random.m_188500_(), 0.0D, 0.03D, 0.0D);
        }
    }

    // ====================================================================
    //  注册与接线
    // ====================================================================

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Only the unawakened item is registered here; the grass block itself comes from
     * SpiritualLand.
     */
    public static final RegistryObject<Item> UNAWAKENED =
            ITEMS.register("unawakened_spirit_grass", UnawakenedItem::new);

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per tab; only SpiritualWater's tab receives the item.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(UNAWAKENED);
    }

    public static void register(IEventBus modBus) {
        // Both must run on the mod bus before registry events fire, or the item is never
        // registered.
        ITEMS.register(modBus);
        modBus.addListener(LevitatingGrass::fillCreativeTab);
    }
}
