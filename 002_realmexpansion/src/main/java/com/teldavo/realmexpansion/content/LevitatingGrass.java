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
 * Levitating grass: the block, its item, the unawakened spirit grass item and
 * the rules for the grass floor a cultivator stands on.
 */
public final class LevitatingGrass {

    private LevitatingGrass() {}

    /** How many cleansings awaken the grass; never less than one. */
    public static int cleansings() {
        return Math.max(1, WaterNumbers.levitatingGrassCleansings);
    }

    /** Unbreakable. */
    private static final float HARDNESS = -1.0f;

    /** High enough that no explosion breaks the block. */
    private static final float BLAST_RESISTANCE = 3_600_000.0F;

    public static final int UNAWAKENED_COLOR = 0x8A93A6;

    /** Pure rules, kept apart from the world so they can be tested. */
    public static final class Rules {

        private Rules() {}

        /** Default number of cleansings that awakens the grass. */
        public static final int CLEANSINGS_BY_DEFAULT = 3;

        /** How far ahead of the eyes the grass is placed. */
        public static final double AHEAD = 3.0;

        /** Most grass blocks counted when measuring a floor. */
        public static final int FLOOR_MOST = 81;

        /**
         * Qi the grass floor gives: the immortal contact qi scaled by the
         * configured multiplier, capped at {@link Integer#MAX_VALUE}.
         *
         * @param times the configured multiplier
         */
        public static int qi(int immortalContactQi, double times) {
            if (immortalContactQi <= 0 || times <= 0.0) {
                return 0;
            }
            double full = (double) immortalContactQi * times;
            return full >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.round(full);
        }

        /** Whether the cleansings done reach the configured count. */
        public static boolean awake(int done, int times) {
            return done >= Math.max(1, times);
        }

        /**
         * Whether one cleansing happens at all: only the immortal water does it,
         * and only until the count is reached.
         *
         * @param times the configured awakening count
         */
        public static boolean cleanses(WaterGrade water, int done, int times) {
            return water == WaterGrade.IMMORTAL && done < Math.max(1, times);
        }

        /** The grade the floor's size earns. */
        public static SpiritualWaterField.Grade floorGrade(int blocks) {
            return SpiritualWaterField.of(blocks);
        }

        /** The block {@code reach} along the look vector from the eyes. */
        public static int[] ahead(
                double eyeX,
                double eyeY,
                double eyeZ,
                double lookX,
                double lookY,
                double lookZ,
                double reach) {
            return new int[] {
                (int) Math.floor(eyeX + lookX * reach),
                (int) Math.floor(eyeY + lookY * reach),
                (int) Math.floor(eyeZ + lookZ * reach)
            };
        }

        /** Where the grass lies, as seen by {@link #floorSize}. */
        public interface Floor {
            /** Whether the living grass covers this column of the floor. */
            boolean grassAt(int x, int z);
        }

        /**
         * How big the carpet underfoot is, counted outward: every square reachable
         * through grass, up to {@code most} squares.
         */
        public static int floorSize(Floor floor, int x, int z, int most) {
            if (!floor.grassAt(x, z)) {
                return 0;
            }
            Set<Long> seen = new HashSet<>();
            ArrayDeque<int[]> next = new ArrayDeque<>();
            next.add(new int[] {x, z});
            seen.add(key(x, z));
            int count = 0;
            int[][] around = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
            while (!next.isEmpty() && count < most) {
                int[] at = next.poll();
                count++;
                for (int[] step : around) {
                    int nx = at[0] + step[0];
                    int nz = at[1] + step[1];
                    if (seen.add(key(nx, nz)) && floor.grassAt(nx, nz)) {
                        next.add(new int[] {nx, nz});
                    }
                }
            }
            return count;
        }

        private static long key(int x, int z) {
            return ((long) x << 32) ^ (z & 0xffffffffL);
        }
    }

    /**
     * The levitating grass as an item: it can be placed in mid-air, below the
     * feet or ahead of the eyes.
     */
    public static final class GrassItem extends BlockItem {

        public GrassItem(Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.EPIC));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            // Aiming at a block is left to the normal placement; only open air is handled here.
            var aimed = m_41435_(level, player, ClipContext.Fluid.NONE);
            if (aimed.m_6662_() != HitResult.Type.MISS) {
                return InteractionResultHolder.m_19098_(held);
            }

            // Sneaking places into the block below the feet; otherwise AHEAD blocks
            // along the look vector.
            BlockPos at;
            if (player.m_6144_()) {
                at = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 0.5, player.m_20189_());
            } else {
                var eye = player.m_146892_();
                var look = player.m_20154_();
                int[] spot = Rules.ahead(
                        eye.f_82479_, eye.f_82480_, eye.f_82481_,
                        look.f_82479_, look.f_82480_, look.f_82481_,
                        Rules.AHEAD);
                at = new BlockPos(spot[0], spot[1], spot[2]);
            }
            // Only into loaded, replaceable blocks.
            if (!level.m_46739_(at) || !level.m_8055_(at).m_247087_()) {
                return InteractionResultHolder.m_19098_(held);
            }
            InteractionResult placed = m_40576_(
                    new BlockPlaceContext(
                            level,
                            player,
                            hand,
                            held,
                            new BlockHitResult(
                                    Vec3.m_82512_(at),
                                    Direction.UP,
                                    at,
                                    false)));
            return placed.m_19077_()
                    ? InteractionResultHolder.m_19092_(held, level.f_46443_)
                    : InteractionResultHolder.m_19098_(held);
        }

        @Override
        public void m_7373_(
                ItemStack stack,
                Level level,
                List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(PLACE_KEY)
                    .m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237110_(
                            QI_KEY, trimmed(WaterNumbers.levitatingGrassQi))
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_(HARD_KEY)
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private static final String PLACE_KEY =
            "tooltip.teldavo_realm_expansion.levitating_grass.place";

    private static final String QI_KEY = "tooltip.teldavo_realm_expansion.levitating_grass.qi";

    private static final String HARD_KEY = "tooltip.teldavo_realm_expansion.levitating_grass.hard";

    /** Whole numbers without a trailing ".0", fractions as they are. */
    static String trimmed(double value) {
        return value == Math.rint(value)
                ? Long.toString((long) value)
                : Double.toString(value);
    }

    /**
     * The levitating grass block: unbreakable, faintly glowing, and able to hold
     * plains plants.
     */
    public static final class GrassBlock extends Block {

        public GrassBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60918_(SoundType.f_56740_)
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(HARDNESS, BLAST_RESISTANCE)
                    .m_60953_(state -> 6)
                    .m_278166_(PushReaction.BLOCK));
        }

        @Override
        public boolean canSustainPlant(
                BlockState state,
                BlockGetter level,
                BlockPos pos,
                Direction facing,
                IPlantable plantable) {
            return facing == Direction.UP
                    && plantable.getPlantType(level, pos.m_121945_(facing)) == PlantType.PLAINS;
        }

        /** Occasional particles rising from the grass when nothing sits on top. */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos,
                RandomSource random) {
            if (random.m_188503_(8) != 0) return;
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + random.m_188500_(), pos.m_123342_() + 1.05,
                    pos.m_123343_() + random.m_188500_(), 0, 0.03, 0);
        }
    }

    /**
     * The spirit grass before the immortal water has awakened it; the tooltip
     * shows how many cleansings it has had.
     */
    public static final class UnawakenedItem extends Item {

        public UnawakenedItem() {
            super(new Item.Properties().m_41497_(Rarity.RARE));
        }

        @Override
        public void m_7373_(
                ItemStack stack,
                Level level,
                List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            CompoundTag tag = stack.m_41783_();
            int done = tag == null
                    ? 0
                    : tag.m_128451_("teldavo_realm_expansion.cleansings");
            tooltip.add(Component.m_237110_(
                            UNAWAKENED_KEY, done, cleansings())
                    .m_130940_(ChatFormatting.GOLD));
        }
    }

    private static final String UNAWAKENED_KEY = "tooltip.teldavo_realm_expansion.unawakened_spirit_grass";
    /** Sent the instant the grass wakes. */
    static final String AWAKENED_KEY = "message.teldavo_realm_expansion.levitating_grass.awakened";

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(
                ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Item> UNAWAKENED =
            ITEMS.register("unawakened_spirit_grass", UnawakenedItem::new);

    /** Whether the state is the levitating grass block. */
    public static boolean is(BlockState state) {
        return state.m_60713_(SpiritualLand.GRASS_BLOCK.get());
    }

    /** A grass floor underfoot: its size, the qi it gives and the effect amplifier. */
    public record Floor(int blocks, int qi, int amplifier) {}

    /** The grass floor the entity stands on, or {@code null} if it is not on grass. */
    public static Floor floorUnder(ServerLevel level, LivingEntity who) {
        BlockPos below = BlockPos.m_274561_(who.m_20185_(), who.m_20186_() - 0.2, who.m_20189_());
        if (!is(level.m_8055_(below))) {
            return null;
        }
        int y = below.m_123342_();
        int blocks = Rules.floorSize(
                (x, z) -> is(level.m_8055_(new BlockPos(x, y, z))),
                below.m_123341_(),
                below.m_123343_(),
                Rules.FLOOR_MOST);
        SpiritualWaterField.Grade size = Rules.floorGrade(blocks);
        int qi = Rules.qi(WaterGrade.IMMORTAL.scaleQi(size.contactQi()), WaterNumbers.levitatingGrassQi);
        int amplifier = WaterGrade.IMMORTAL.scaleAmplifier(size.amplifier()) + 1;
        return new Floor(blocks, qi, amplifier);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(UNAWAKENED);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(LevitatingGrass::fillCreativeTab);
    }
}
