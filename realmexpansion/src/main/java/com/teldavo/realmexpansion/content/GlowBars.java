/*
 * Drives lamp and edge-bar blocks whose brightness follows how close the nearest player is. On the
 * server, each block's Watcher entity ticks through wake, which reads the nearest player's
 * distance once every twenty ticks at a phase set by the block's coordinates. wake turns that
 * distance into a step and stores it in the GLOW state, and the light level is always derived from
 * GLOW through Rules.light. On the client, motes spawns dust particles more often at higher steps.
 * The bar also stores one of twelve edges, picked at placement from the clicked face and hit
 * point.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * 命能光条与命能灯：最近的玩家离得越近，它们越亮。
 */
public final class GlowBars {
    /**
     * Holds only static members and registrations, so it is never instantiated.
     */
    private GlowBars() {}

    /** 节律、光与边——纯逻辑，不碰任何世界。 */
    public static final class Rules {
        private Rules() {}

        /** 方块步进档：0 = 不发光 … {@link #FULL} = 满光。 */
        public static final int[] LIGHT = {0, 4, 8, 12, 15};
        /**
         * FULL is the highest step and GLOW's maximum; both follow the LIGHT table's length.
         */
        public static final int STEPS = LIGHT.length;
        public static final int FULL = STEPS - 1;

        /** 每二十刻读一次距离。 */
        public static final int READ_TICKS = 20;

        /** 此距离内满光、此距离外无光（单位：方块）。 */
        public static volatile int nearBlocks = 10;
        /**
         * Volatile because the server tick and tooltips both read them and they may be changed at
         * run time; wake copies each value once per read.
         */
        public static volatile int farBlocks = 20;

        /** 由「距离」到「步进档」。 */
        public static int step(double distance, int near, int far) {
            // Steps between the bounds are always 1..FULL-1. With near 10 and far 20, a distance
            // of 15 gives toward 0.5 and floor(1.5) = 1, so step 2 (light 8). A distance of 19
            // gives step 1 (light 4), and 10.5 gives step 3 (light 12). A far that is not above
            // near makes every distance beyond near dark.
            if (distance <= near) return FULL;
            if (distance >= far || far <= near) return 0;
            double toward = (far - distance) / (double) (far - near);
            int between = FULL - 1;
            // The min keeps the top of the range from reaching FULL, which is reserved for
            // distances within near.
            return 1 + Math.min(between - 1, (int) Math.floor(toward * between));
        }

        /** 步进档到光等级（0..15）。 */
        public static int light(int step) {
            // Clamps out-of-range steps, so a negative step maps to 0 and anything above FULL maps
            // to 15.
            return LIGHT[Math.max(0, Math.min(FULL, step))];
        }

        /** 方块是否在这一刻读取距离。 */
        public static boolean reads(long gameTime, long seed) {
            // floorMod keeps the result non-negative, so each block reads exactly once per twenty
            // ticks. A seed of 4 reads when gameTime mod 20 is 16.
            return Math.floorMod(gameTime + seed, READ_TICKS) == 0;
        }

        /** 按坐标把读取的相位散在二十刻里。 */
        public static long seed(int x, int y, int z) {
            // floorMod also folds negative coordinates into 0..19. For example, (1, 2, 3) gives 31
            // + 34 + 39 = 104, which becomes 4.
            return Math.floorMod(x * 31L + y * 17L + z * 13L, READ_TICKS);
        }

        /**
         * The bar's placement code passes the attached direction's index into edge, so these
         * numbers must stay in that order.
         */
        public static final int DOWN = 0, UP = 1, NORTH = 2, SOUTH = 3, WEST = 4, EAST = 5;

        /** 十二条棱，各由两个相邻的面组成。 */
        public static final int[][] EDGES = {
            {DOWN, NORTH}, {DOWN, SOUTH}, {DOWN, WEST}, {DOWN, EAST},
            {UP, NORTH}, {UP, SOUTH}, {UP, WEST}, {UP, EAST},
            {NORTH, WEST}, {NORTH, EAST}, {SOUTH, WEST}, {SOUTH, EAST},
        };

        /**
         * Returns the coordinate index a face is normal to: 0 for x (west/east), 1 for y (down/up)
         * and 2 for z (north/south).
         */
        static int axis(int face) {
            return face <= UP ? 1 : face <= SOUTH ? 2 : 0;
        }

        /**
         * True for faces on the low side of their axis, whose plane lies at coordinate 0 rather
         * than 1.
         */
        static boolean low(int face) {
            return face == DOWN || face == NORTH || face == WEST;
        }

        /** 所附的面配上离点击点最近的相邻面，便是光条所在的棱。 */
        public static int edge(int attached, double x, double y, double z) {
            double[] at = {x, y, z};
            int best = -1;
            double nearest = Double.MAX_VALUE;
            for (int face = 0; face < 6; face++) {
                if (axis(face) == axis(attached)) continue;
                double c = at[axis(face)];
                double distance = low(face) ? c : 1 - c;
                if (distance < nearest) {
                    nearest = distance;
                    best = face;
                }
            }
            return edgeOf(attached, best);
        }

        /** 两个面相交的棱的序号；不相邻则为 -1。 */
        public static int edgeOf(int a, int b) {
            // Matches the pair in either order.
            for (int i = 0; i < EDGES.length; i++)
                if ((EDGES[i][0] == a && EDGES[i][1] == b) || (EDGES[i][0] == b && EDGES[i][1] == a)) return i;
            return -1;
        }

        /** 这一条棱的形状框（单位：方块的{@code 1/16}）。 */
        public static int[] box(int edge) {
            int[] lo = {0, 0, 0}, hi = {16, 16, 16};
            for (int face : EDGES[edge]) {
                int a = axis(face);
                if (low(face)) hi[a] = 2; else lo[a] = 14;
            }
            return new int[] {lo[0], lo[1], lo[2], hi[0], hi[1], hi[2]};
        }
    }

    /** 命能光条：贴着一条棱的细条。 */
    public static final class Bar extends Block implements EntityBlock {
        /**
         * Built once from Rules.box, so the outline shape is a table lookup per state.
         */
        private static final VoxelShape[] SHAPES = new VoxelShape[Edge.values().length];

        static {
            for (Edge e : Edge.values()) {
                int[] b = Rules.box(e.ordinal());
                SHAPES[e.ordinal()] = Block.m_49796_(b[0], b[1], b[2], b[3], b[4], b[5]);
            }
        }

        Bar() {
            super(lit().m_60955_());
            // Every new bar starts dark on DOWN_NORTH until placement or wake changes it.
            m_49959_(f_49792_.m_61090_().m_61124_(EDGE, Edge.DOWN_NORTH).m_61124_(GLOW, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(EDGE, GLOW);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext ctx) {
            // Takes the face opposite the clicked one as the surface the bar sits against, and
            // turns the hit location into block-relative 0..1 coordinates for Rules.edge.
            Direction attached = ctx.m_43719_().m_122424_();
            BlockPos p = ctx.m_8083_();
            Vec3 hit = ctx.m_43720_().m_82492_(p.m_123341_(), p.m_123342_(), p.m_123343_());
            int edge = Rules.edge(attached.m_122411_(), hit.f_82479_, hit.f_82480_, hit.f_82481_);
            // max(0, …) maps a -1 from Rules.edge to DOWN_NORTH instead of indexing the array out
            // of bounds.
            return m_49966_().m_61124_(EDGE, Edge.values()[Math.max(0, edge)]);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPES[state.m_61143_(EDGE).ordinal()];
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Watcher(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Returns no ticker on the client, so distance checks and state writes happen only on
            // the server.
            return level.f_46443_ ? null : (l, p, s, be) -> GlowBars.wake(l, p, s);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            // Particles spawn inside the bar's own thin box, not the whole block space.
            int[] b = Rules.box(state.m_61143_(EDGE).ordinal());
            GlowBars.motes(state, level, pos, rng, b);
        }
    }

    /** 命能灯：整块发光的方块。 */
    public static final class Lamp extends Block implements EntityBlock {
        Lamp() {
            super(lit());
            m_49959_(f_49792_.m_61090_().m_61124_(GLOW, 0));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(GLOW);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new Watcher(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            return level.f_46443_ ? null : (l, p, s, be) -> GlowBars.wake(l, p, s);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource rng) {
            GlowBars.motes(state, level, pos, rng, new int[] {0, 0, 0, 16, 16, 16});
        }
    }

    /** 让光条与灯在服务端每刻醒来的方块实体。 */
    public static final class Watcher extends BlockEntity {
        public Watcher(BlockPos pos, BlockState state) {
            super(WATCHER.get(), pos, state);
        }
    }

    /**
     * 到了读取的那一刻，按最近玩家的距离更新光档。
     */
    static void wake(Level level, BlockPos pos, BlockState state) {
        // Returns early on nineteen ticks out of twenty, so the player search runs only once per
        // second per block.
        if (!Rules.reads(level.m_46467_(), Rules.seed(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()))) return;
        // Guards against a state that no longer carries GLOW, such as after the block was
        // replaced.
        if (!state.m_61138_(GLOW)) return;
        int near = Rules.nearBlocks;
        int far = Rules.farBlocks;
        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        // The search radius is the larger bound, so players beyond it count as absent.
        Player player = level.m_45924_(x, y, z, Math.max(near, far), false);
        // With no player in range, the distance is MAX_VALUE, which always gives step 0.
        double distance = player == null ? Double.MAX_VALUE : Math.sqrt(player.m_20275_(x, y, z));
        int step = Rules.step(distance, near, far);
        // Skips the write when the step is unchanged, which avoids needless block updates. Flag 2
        // sends the new state to clients, where lit() turns it into a light level.
        if (state.m_61143_(GLOW) == step) return;
        level.m_7731_(pos, state.m_61124_(GLOW, step), 2);
    }

    private static final Vector3f JADE = new Vector3f(0.27450982f, 0.8392157f, 0.6666667f);

    /** 光档越高，越常在形状框内冒出玉色微粒。 */
    private static void motes(BlockState state, Level level, BlockPos pos, RandomSource rng, int[] box) {
        int step = state.m_61143_(GLOW);
        // Spawns with probability step/10 per call, for example 40% at step 4 and never at step 0.
        if (step <= 0 || rng.m_188503_(10) >= step) return;
        // Each coordinate is a random point between the box's low and high pixel values, divided
        // by 16 to give block units.
        double x = pos.m_123341_() + (box[0] + rng.m_188500_() * (box[3] - box[0])) / 16.0;
        double y = pos.m_123342_() + (box[1] + rng.m_188500_() * (box[4] - box[1])) / 16.0;
        double z = pos.m_123343_() + (box[2] + rng.m_188500_() * (box[5] - box[2])) / 16.0;
        level.m_7106_(new DustParticleOptions(JADE, 0.6f), x, y, z, 0, 0.01, 0);
    }

    /** 带说明提示的方块物品。 */
    static final class Told extends BlockItem {
        private final String tipKey;

        Told(Block block, String name) {
            super(block, new Item.Properties().m_41497_(Rarity.RARE));
            // The key ends with the block's registry name, so each item has its own tooltip text.
            this.tipKey = "tooltip.teldavo_realm_expansion." + name;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
            super.m_7373_(stack, level, tips, flag);
            // The current near and far bounds are passed as translation arguments, so the tooltip
            // shows the live values.
            tips.add(Component.m_237110_(tipKey, Rules.nearBlocks, Rules.farBlocks)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** 把光条与灯放进创造栏，紧跟在给定物品之后。 */
    static void fillAfter(BuildCreativeModeTabContentsEvent event, ItemStack after) {
        ItemStack bar = new ItemStack(GLOW_BAR_ITEM.get());
        // The lamp is placed after the bar stack, so the pair stays together after the given item.
        event.getEntries().putAfter(after, bar, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.getEntries().putAfter(bar, new ItemStack(LAMP_ITEM.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    private static BlockBehaviour.Properties lit() {
        // Reuses the obsidian's block properties, but light comes from GLOW through Rules.light,
        // so a state change alone updates brightness.
        return HardenedSpiritObsidian.properties()
                .m_60953_(state -> Rules.light(state.m_61143_(GLOW)));
    }

    public static final EnumProperty<Edge> EDGE =
            EnumProperty.m_61587_("edge", Edge.class);
    public static final IntegerProperty GLOW =
            IntegerProperty.m_61631_("glow", 0, Rules.FULL);

    /** 命能光条的十二种姿态。 */
    public enum Edge implements StringRepresentable {
        DOWN_NORTH, DOWN_SOUTH, DOWN_WEST, DOWN_EAST,
        UP_NORTH, UP_SOUTH, UP_WEST, UP_EAST,
        NORTH_WEST, NORTH_EAST, SOUTH_WEST, SOUTH_EAST;

        @Override
        public String m_7912_() {
            // Serialized names are the lower-case constant names; the ordinal order must match
            // Rules.EDGES.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final String BAR_NAME = "spirit_obsidian_glow_bar";
    public static final String LAMP_NAME = "spirit_obsidian_lamp";

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS,
                    "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS,
                    "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES,
                    "teldavo_realm_expansion");

    public static final RegistryObject<Block> GLOW_BAR = BLOCKS.register(BAR_NAME, Bar::new);
    public static final RegistryObject<Block> LAMP = BLOCKS.register(LAMP_NAME, Lamp::new);
    public static final RegistryObject<Item> GLOW_BAR_ITEM =
            ITEMS.register(BAR_NAME, () -> new Told(GLOW_BAR.get(), BAR_NAME));
    public static final RegistryObject<Item> LAMP_ITEM =
            ITEMS.register(LAMP_NAME, () -> new Told(LAMP.get(), LAMP_NAME));
    public static final RegistryObject<BlockEntityType<Watcher>> WATCHER =
            BLOCK_ENTITIES.register("spirit_obsidian_glow", () -> BlockEntityType.Builder.m_155273_(
                    Watcher::new, GLOW_BAR.get(), LAMP.get()).m_58966_(null));

    /**
     * Must be called with the mod event bus, or none of these blocks, items or the block-entity
     * type get registered.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
