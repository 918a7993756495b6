package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Myriad Gates — a five-by-five ring built around a gate block in a mortal world and fed with spirit
 * stones. A lit gate carries whoever stands on it up to the sky realm, onto a twin gateway raised
 * there; the twin carries travellers back down while both ends stay bound.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MyriadGates {
    public static final String GATE = "myriad_gate";
    public static final String TWIN = "myriad_gate_twin";

    private MyriadGates() {
    }

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "teldavo_realm_expansion");

    public static final RegistryObject<Block> GATE_BLOCK = BLOCKS.register("myriad_gate", GateBlock::new);
    public static final RegistryObject<Item> GATE_ITEM =
            ITEMS.register("myriad_gate", () -> new GateItem(GATE_BLOCK.get()));

    /** The gateway raised in the sky realm to carry travellers back down. */
    public static final RegistryObject<Block> TWIN_BLOCK = BLOCKS.register("myriad_gate_twin", TwinBlock::new);

    public static final RegistryObject<BlockEntityType<GateEntity>> GATE_ENTITY = BLOCK_ENTITIES.register(
            "myriad_gate",
            () -> BlockEntityType.Builder.m_155273_(GateEntity::new, GATE_BLOCK.get()).m_58966_(null)
    );
    public static final RegistryObject<BlockEntityType<TwinEntity>> TWIN_ENTITY = BLOCK_ENTITIES.register(
            "myriad_gate_twin",
            () -> BlockEntityType.Builder.m_155273_(TwinEntity::new, TWIN_BLOCK.get(), RealmStones.HEAVEN_GATE_BLOCK.get()).m_58966_(null)
    );

    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    /** Persisted compound holding where a player entered the sky realm from. */
    public static final String TAG = "teldavo_realm_expansion.myriad_gate";
    static final String FROM_WORLD = "from_world";
    static final String FROM_POS = "from_pos";
    /** Game time of an entity's last crossing, either way. */
    static final String TAG_CROSSED = TAG + ".crossed";
    /** When we last told a player something, so standing on a pad does not repeat the same line every check. */
    static final String TAG_TOLD = TAG + ".told";

    static final String KEY = "message.teldavo_realm_expansion.myriad_gate.";
    static final String FED_KEY = KEY + "fed";
    static final String FED_FREE_KEY = KEY + "fed_free";
    static final String FULL_KEY = KEY + "full";
    static final String HOLDS_KEY = KEY + "holds";
    static final String UNFORMED_KEY = KEY + "unformed";
    static final String NOT_MORTAL_KEY = KEY + "not_mortal";
    static final String UP_KEY = KEY + "up";
    static final String RAISED_KEY = KEY + "raised";
    static final String DOWN_KEY = KEY + "down";
    static final String GONE_KEY = KEY + "gone";
    static final String ASCENDED_KEY = KEY + "ascended";
    static final String NO_REALM_KEY = KEY + "no_realm";
    static final String TWIN_LEADS_KEY = KEY + "twin_leads";
    static final String NEEDS_KEYSTONE_KEY = KEY + "needs_keystone";
    static final String KEYSTONE_SET_KEY = KEY + "keystone_set";
    static final String KEYSTONE_HELD_KEY = KEY + "keystone_held";
    static final String KEYSTONE_NOT_NEEDED_KEY = KEY + "keystone_not_needed";
    static final String BOUND_KEY = KEY + "bound";
    static final String SIGIL_GONE_KEY = KEY + "sigil_gone";

    static final String TIP_KEY = "tooltip.teldavo_realm_expansion.myriad_gate.use";
    static final String TIP_SHAPE_KEY = "tooltip.teldavo_realm_expansion.myriad_gate.shape";
    static final String TIP_FEED_KEY = "tooltip.teldavo_realm_expansion.myriad_gate.feed";
    static final String TIP_KEYSTONE_KEY = "tooltip.teldavo_realm_expansion.myriad_gate.keystone";

    /** How often we look for travellers, in ticks. No need to check every tick. */
    static final int CHECK_TICKS = 10;
    /** The most a gate will hold. */
    static final long MOST_QI = 1_000_000L;
    static final int REACH = 20;
    /** Ticks before a traveller may cross again. */
    static final int REST_TICKS = 20 * 5;
    /** Ticks between repeated notices to the same player. */
    static final int TOLD_TICKS = 20 * 3;
    static final int LIGHT = 10;
    static final int HALF = 2;
    /** Arrival spots sit one block above the core, two blocks out. */
    static final int ARRIVE = 2;
    static final double RING = 1.5;

    /** The gate's rules, kept free of Minecraft. */
    public static final class Rules {
        /** The ring is five across, centred on the gate block. */
        public static final int SIZE = 5;

        public enum Cell {
            GATE, OBSIDIAN, STONE_BLOCK, HIGH_BLOCK, OTHER
        }

        private Rules() {
        }

        /** What belongs at {@code (dx, dz)} from the centre. */
        public static Cell wanted(int dx, int dz) {
            int ax = Math.abs(dx);
            int az = Math.abs(dz);
            if (ax > HALF || az > HALF) return Cell.OTHER;
            if (ax == 0 && az == 0) return Cell.GATE;
            if (ax <= 1 && az <= 1) return Cell.OBSIDIAN;
            // The corners want high-grade stone blocks; the rest of the rim takes any spirit stone block.
            return ax == HALF && az == HALF ? Cell.HIGH_BLOCK : Cell.STONE_BLOCK;
        }

        /** Whether a built cell fills a wanted one — a high-grade block also does where a plain one is wanted. */
        public static boolean fits(Cell wanted, Cell found) {
            return wanted == Cell.STONE_BLOCK
                    ? found == Cell.STONE_BLOCK || found == Cell.HIGH_BLOCK
                    : wanted == found && wanted != Cell.OTHER;
        }

        /** How many cells of {@code cells} (row by row, dz then dx) sit wrong. Anything but {@code SIZE²} entries is wrong everywhere. */
        public static int wrong(Cell[] cells) {
            if (cells == null || cells.length != SIZE * SIZE) return SIZE * SIZE;
            int wrong = 0;
            for (int i = 0; i < cells.length; i++) {
                if (!fits(wanted(i % SIZE - HALF, i / SIZE - HALF), cells[i])) wrong++;
            }
            return wrong;
        }

        /** Formed only when every cell fits. */
        public static boolean formed(Cell[] cells) {
            return wrong(cells) == 0;
        }

        /** A gate glows only if built, in a mortal world, and holding a crossing's worth. */
        public static boolean lit(boolean formed, boolean mortal, long held, long cost) {
            return formed && mortal && (cost <= 0L || held >= cost);
        }

        /** What a crossing leaves in the gate's store. */
        public static long afterCrossing(long held, long cost) {
            return cost <= 0L ? held : Math.max(0L, held - cost);
        }

        /** How many crossings the store pays for, or -1 when crossing is free. */
        public static long crossings(long held, long cost) {
            return cost <= 0L ? -1L : Math.max(0L, held) / cost;
        }

        /**
         * How many of a stack may be fed without going over {@code most}; none where the stones are
         * worthless, the stack is empty or the gate is full.
         */
        public static int take(long held, long worthEach, int count, long most) {
            if (worthEach <= 0L || count <= 0 || held >= most) return 0;
            long fit = (most - Math.max(0L, held)) / worthEach;
            return (int) Math.min(count, fit);
        }

        /**
         * Index of the nearest usable column, skipping {@code Integer.MIN_VALUE} tops; ties go to the
         * higher top. -1 when none is usable.
         */
        public static int nearest(int[] tops, int[] distances) {
            int best = -1;
            for (int i = 0; i < tops.length; i++) {
                if (tops[i] == Integer.MIN_VALUE) continue;
                if (best < 0 || distances[i] < distances[best]
                        || distances[i] == distances[best] && tops[i] > tops[best]) best = i;
            }
            return best;
        }

        /**
         * The gates are bound only when both ends agree, each naming the other.
         */
        public static boolean bound(
                boolean gateHasTwin, String gateTwinWorld, long gateTwinPos, String twinWorld, long twinPos,
                String twinGateWorld, long twinGatePos, String gateWorld, long gatePos) {
            return gateHasTwin
                    && twinWorld != null && twinWorld.equals(gateTwinWorld) && gateTwinPos == twinPos
                    && gateWorld != null && gateWorld.equals(twinGateWorld) && twinGatePos == gatePos;
        }

        /**
         * Ascended players may not go back down while ascension is on; with it off, no one is barred.
         */
        public static boolean mayDescend(boolean ascended, boolean ascensionOn) {
            return !ascended || !ascensionOn;
        }

        /**
         * May anyone be raised up this gate? With the keystone rule off, always; with it on, only a
         * bound gate or one with a keystone set.
         */
        public static boolean mayRaise(boolean bound, boolean keystoneSet, boolean keystoneRule) {
            return bound || keystoneSet || !keystoneRule;
        }

        /** Whether a keystone may be set into the gate — an unbound gate without one yet. */
        public static boolean takesKeystone(boolean bound, boolean keystoneSet) {
            return !bound && !keystoneSet;
        }

        /** Whether enough time has passed since a crossing to let you cross again. */
        public static boolean rested(long now, long crossedAt, int rest) {
            return crossedAt <= 0L || now < crossedAt || now - crossedAt >= rest;
        }
    }

    /**
     * The gate's stored worth, its bound twin and whether a keystone is set.
     */
    public static final class GateEntity extends BlockEntity {
        /** Spirit stone worth stored in the gate. */
        long held;
        /** Whether a twin has been raised and linked in the sky realm. */
        boolean hasTwin;
        /** Dimension id of the linked twin. */
        String twinWorld = "";
        /** Block position of the twin in {@link #twinWorld}. */
        long twinPos;
        /** Whether a Spirit Keystone has been set at this gate (see the keystone rule). */
        boolean keystone;

        public GateEntity(BlockPos pos, BlockState state) {
            super(GATE_ENTITY.get(), pos, state);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            this.held = Math.max(0L, tag.m_128454_("held"));
            this.hasTwin = tag.m_128471_("has_twin");
            this.twinWorld = tag.m_128461_("twin_world");
            this.twinPos = tag.m_128454_("twin_pos");
            this.keystone = tag.m_128471_("keystone");
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128356_("held", this.held);
            tag.m_128379_("has_twin", this.hasTwin);
            tag.m_128359_("twin_world", this.twinWorld == null ? "" : this.twinWorld);
            tag.m_128356_("twin_pos", this.twinPos);
            tag.m_128379_("keystone", this.keystone);
        }
    }

    /** The twin gateway in the sky realm. Remembers the gate it belongs to. */
    public static final class TwinEntity extends BlockEntity {
        /** Dimension id of the mortal gate. */
        String gateWorld = "";
        /** That gate's position. */
        long gatePos;

        public TwinEntity(BlockPos pos, BlockState state) {
            super(TWIN_ENTITY.get(), pos, state);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            this.gateWorld = tag.m_128461_("gate_world");
            this.gatePos = tag.m_128454_("gate_pos");
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128359_("gate_world", this.gateWorld == null ? "" : this.gateWorld);
            tag.m_128356_("gate_pos", this.gatePos);
        }
    }

    /** The gate block's item, with its building hints. */
    public static final class GateItem extends BlockItem {
        public GateItem(Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_(TIP_KEY).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_(TIP_SHAPE_KEY).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_(TIP_FEED_KEY).m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_(TIP_KEYSTONE_KEY).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** The gate block at the centre of the ring. */
    public static final class GateBlock extends Block implements EntityBlock {
        public GateBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(10.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> state.m_61143_(LIT) ? LIGHT : 0));
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(LIT);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            if (!(context.m_43725_() instanceof ServerLevel level)
                    || !(context.m_43723_() instanceof ServerPlayer player)) return this.m_49966_();

            // Outside a mortal world the gate can only be placed in creative.
            if (player.m_7500_() || mortal(level)) return this.m_49966_();

            player.m_5661_(Component.m_237115_(NOT_MORTAL_KEY).m_130940_(ChatFormatting.GOLD), true);
            return null;
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // A main hand with nothing for the gate lets spirit stones in the offhand feed it instead.
            ItemStack held = player.m_21120_(hand);
            if (hand == InteractionHand.MAIN_HAND
                    && !held.m_150930_(RealmStones.KEYSTONE_ITEM.get())
                    && !held.m_150930_(RealmStones.SIGIL_ITEM.get())
                    && SpiritStoneLevels.worthOf(held) <= 0L
                    && SpiritStoneLevels.worthOf(player.m_21120_(InteractionHand.OFF_HAND)) > 0L) {
                return InteractionResult.PASS;
            }
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            if (!(level instanceof ServerLevel server) || !(level.m_7702_(pos) instanceof GateEntity gate)) {
                return InteractionResult.PASS;
            }

            // A Spirit Keystone set into an unbound gate lets it raise travellers when the keystone rule is on.
            if (held.m_150930_(RealmStones.KEYSTONE_ITEM.get())) {
                return setKeystone(server, pos, gate, player, held);
            }

            // A sigil binds the gate; see RealmStones.bind.
            if (held.m_150930_(RealmStones.SIGIL_ITEM.get())) {
                return RealmStones.bind(server, pos, gate, player, held);
            }

            long worth = SpiritStoneLevels.worthOf(held);
            long cost = UniverseNumbers.myriadGateCost;

            // Spirit stones feed the gate's store.
            if (worth > 0L) {
                int taken = Rules.take(gate.held, worth, held.m_41613_(), MOST_QI);
                if (taken <= 0) {
                    player.m_5661_(Component.m_237115_(FULL_KEY).m_130940_(ChatFormatting.GRAY), true);
                    return InteractionResult.CONSUME;
                }
                gate.held += worth * taken;
                gate.m_6596_();
                if (!player.m_150110_().f_35937_) held.m_41774_(taken);

                long crossings = Rules.crossings(gate.held, cost);
                player.m_5661_(crossings < 0L
                                ? Component.m_237110_(FED_FREE_KEY, gate.held).m_130940_(ChatFormatting.AQUA)
                                : Component.m_237110_(FED_KEY, gate.held, crossings).m_130940_(ChatFormatting.AQUA),
                        true);
                server.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, 1.0F);
                server.m_8767_(ParticleTypes.f_123809_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                        20, 0.4, 0.3, 0.4, 0.5);
                refresh(server, pos, state, gate);
                return InteractionResult.CONSUME;
            }

            // Only the main hand reports the gate's state.
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

            if (!mortal(server)) {
                player.m_5661_(Component.m_237115_(NOT_MORTAL_KEY).m_130940_(ChatFormatting.GOLD), true);
                return InteractionResult.CONSUME;
            }

            int wrong = Rules.wrong(cells(server, pos));
            Component text = wrong > 0
                    ? Component.m_237110_(UNFORMED_KEY, wrong).m_130940_(ChatFormatting.GOLD)
                    : Component.m_237110_(HOLDS_KEY, gate.held, cost).m_130940_(ChatFormatting.AQUA);
            player.m_5661_(text, true);
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            if (!state.m_61143_(LIT)) return;
            ring(level, pos, random, 4);
            if (random.m_188503_(4) == 0) {
                level.m_7106_(ParticleTypes.f_123809_,
                        pos.m_123341_() + 0.5 + (random.m_188500_() - 0.5) * 3.0,
                        pos.m_123342_() + 1.6,
                        pos.m_123343_() + 0.5 + (random.m_188500_() - 0.5) * 3.0,
                        0.0D, -0.6D, 0.0D);
            }
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new GateEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            return !level.m_5776_() && type == GATE_ENTITY.get()
                    ? (BlockEntityTicker<T>) (BlockEntityTicker<?>) (BlockEntityTicker<GateEntity>) MyriadGates::tickGate
                    : null;
        }
    }

    /** A ring of motes drifting around a gate. Shared with the twin. */
    static void ring(Level level, BlockPos pos, RandomSource random, int motes) {
        for (int i = 0; i < motes; i++) {
            double angle = random.m_188500_() * Math.PI * 2.0D;
            level.m_7106_(ParticleTypes.f_123810_,
                    pos.m_123341_() + 0.5 + Math.cos(angle) * RING,
                    pos.m_123342_() + 1.1 + random.m_188500_() * 0.2,
                    pos.m_123343_() + 0.5 + Math.sin(angle) * RING,
                    -Math.sin(angle) * 0.02, 0.01, Math.cos(angle) * 0.02);
        }
    }

    /** Whether this level counts as a mortal world. */
    static boolean mortal(ServerLevel level) {
        return Ascension.Rules.mortal(Universe.idOf(level.m_46472_()), UniverseNumbers.ascensionMortalWorlds);
    }

    /** What is in each of the 25 cells, row by row. */
    static Rules.Cell[] cells(ServerLevel level, BlockPos gate) {
        Rules.Cell[] cells = new Rules.Cell[Rules.SIZE * Rules.SIZE];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cellOf(level.m_8055_(gate.m_7918_(i % Rules.SIZE - HALF, 0, i / Rules.SIZE - HALF)));
        }
        return cells;
    }

    static Rules.Cell cellOf(BlockState state) {
        if (state.m_60713_(GATE_BLOCK.get())) return Rules.Cell.GATE;
        if (state.m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get())) return Rules.Cell.OBSIDIAN;
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            if (state.m_60713_(SpiritStoneBlocks.BLOCK.get(stone).get())) {
                return stone.ordinal() >= WaterGrade.Stone.HIGH.ordinal()
                        ? Rules.Cell.HIGH_BLOCK
                        : Rules.Cell.STONE_BLOCK;
            }
        }
        return Rules.Cell.OTHER;
    }

    /** Brings a gate's lit state back into line with the shape and what it is holding. */
    static boolean refresh(ServerLevel level, BlockPos pos, BlockState state, GateEntity gate) {
        boolean lit = Rules.lit(Rules.formed(cells(level, pos)), mortal(level), gate.held, UniverseNumbers.myriadGateCost);
        if (state.m_61143_(LIT) != lit) {
            level.m_7731_(pos, state.m_61124_(LIT, lit), 3);
            if (lit) level.m_5594_(null, pos, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 1.2F);
        }
        return lit;
    }

    /**
     * Root vehicles of the living, non-spectator entities standing over the inner three-by-three of
     * the ring, one to three blocks up.
     */
    static List<Entity> standing(ServerLevel level, BlockPos core) {
        AABB ring = new AABB(core.m_123341_() - 1, core.m_123342_() + 1, core.m_123343_() - 1,
                core.m_123341_() + 2, core.m_123342_() + 3, core.m_123343_() + 2);
        Set<Entity> roots = new LinkedHashSet<>();
        for (LivingEntity living : level.m_6443_(LivingEntity.class, ring,
                e -> e.m_6084_() && !e.m_5833_())) {
            roots.add(living.m_20201_());
        }
        return new ArrayList<>(roots);
    }

    static void tickGate(Level level, BlockPos pos, BlockState state, GateEntity gate) {
        if (!(level instanceof ServerLevel server)) return;

        long now = server.m_46467_();
        if (Math.floorMod(now + pos.m_121878_(), CHECK_TICKS) != 0) return;

        if (!refresh(server, pos, state, gate)) return;

        List<Entity> roots = standing(server, pos);
        if (roots.isEmpty()) return;

        ServerLevel sky = UniverseDoors.levelOf(server.m_7654_(), "teldavo_realm_expansion:sky_realm");

        // Each root, with its riders, pays one crossing from the store.
        for (Entity root : roots) {
            if (!root.m_6084_()) continue;
            if (!Rules.rested(now, root.getPersistentData().m_128454_(TAG_CROSSED), REST_TICKS)) continue;

            if (sky == null) {
                // No sky realm to go to.
                tell(root, NO_REALM_KEY, now);
                continue;
            }

            // The store has run out.
            if (!Rules.lit(true, true, gate.held, UniverseNumbers.myriadGateCost)) break;

            // With the keystone rule on, only a bound gate or one with a keystone set raises travellers.
            if (!Rules.mayRaise(boundTwin(server, pos, gate, sky) != null, gate.keystone, UniverseNumbers.realmKeystoneAtGate)) {
                tell(root, NEEDS_KEYSTONE_KEY, now);
                continue;
            }

            BlockPos twin = twinOf(server, pos, gate, sky);
            Entity moved = carry(root, sky, arrival(sky, twin), now);
            if (moved == null) continue;

            gate.held = Rules.afterCrossing(gate.held, UniverseNumbers.myriadGateCost);
            gate.m_6596_();

            for (ServerPlayer player : players(moved)) {
                player.m_5661_(Component.m_237115_(UP_KEY).m_130940_(ChatFormatting.AQUA), true);
            }
        }

        refresh(server, pos, server.m_8055_(pos), gate);
    }

    static void tickTwin(Level level, BlockPos pos, BlockState state, TwinEntity twin) {
        if (!(level instanceof ServerLevel sky)) return;

        long now = sky.m_46467_();
        if (Math.floorMod(now + pos.m_121878_(), CHECK_TICKS) != 0) return;

        List<Entity> roots = standing(sky, pos);
        if (roots.isEmpty()) return;

        // Going down requires both ends to be bound.
        ServerLevel below = UniverseDoors.levelOf(sky.m_7654_(), twin.gateWorld);
        BlockPos gatePos = BlockPos.m_122022_(twin.gatePos);
        // Load the gate's chunk so its entity can be checked.
        if (below != null) below.m_6325_(gatePos.m_123341_() >> 4, gatePos.m_123343_() >> 4);
        GateEntity gate = below != null && below.m_7702_(gatePos) instanceof GateEntity found ? found : null;
        boolean bound = gate != null && Rules.bound(
                gate.hasTwin, gate.twinWorld, gate.twinPos, Universe.idOf(sky.m_46472_()), pos.m_121878_(),
                twin.gateWorld, twin.gatePos, below == null ? null : Universe.idOf(below.m_46472_()), gatePos.m_121878_());

        if (bound) {
            for (Entity root : roots) {
                if (!root.m_6084_()) continue;
                if (!Rules.rested(now, root.getPersistentData().m_128454_(TAG_CROSSED), REST_TICKS)) continue;

                if (ascendedAmong(root)) {
                    tell(root, ASCENDED_KEY, now);
                    continue;
                }

                Entity moved = carry(root, below, arrival(below, gatePos), now);
                if (moved == null) continue;

                for (ServerPlayer player : players(moved)) {
                    player.m_5661_(Component.m_237115_(DOWN_KEY).m_130940_(ChatFormatting.AQUA), true);
                }
            }
            return;
        }

        // Unbound: a heaven gate only says so; a stale twin is closed and turned back into obsidian.
        if (!state.m_60713_(TWIN_BLOCK.get())) {
            for (Entity root : roots) tell(root, "message.teldavo_realm_expansion.heaven_gate.unbound", now);
            return;
        }
        for (Entity root : roots) {
            tell(root, GONE_KEY, now);
        }
        sky.m_7731_(pos, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_(), 3);
        sky.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                20, 0.4, 0.3, 0.4, 0.02);
        sky.m_5594_(null, pos, SoundEvents.f_144242_, SoundSource.BLOCKS, 1.0F, 0.6F);
    }

    /**
     * Whether any player in this group has ascended and may not go back down.
     */
    static boolean ascendedAmong(Entity root) {
        for (ServerPlayer player : players(root)) {
            if (!Rules.mayDescend(Ascension.ascended(player), UniverseNumbers.ascension)) return true;
        }
        return false;
    }

    static List<ServerPlayer> players(Entity root) {
        List<ServerPlayer> players = new ArrayList<>();
        if (root instanceof ServerPlayer player) players.add(player);
        for (Entity rider : root.m_146897_()) {
            if (rider instanceof ServerPlayer player) players.add(player);
        }
        return players;
    }

    /** Tells each player, but at most once every {@link #TOLD_TICKS}. */
    static void tell(Entity root, String key, long now) {
        for (ServerPlayer player : players(root)) {
            CompoundTag data = player.getPersistentData();
            if (!Rules.rested(now, data.m_128454_(TAG_TOLD), TOLD_TICKS)) continue;
            data.m_128356_(TAG_TOLD, now);
            player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GOLD), true);
        }
    }

    /** Sends a traveller and anything mounted on them to {@code to}'s {@code spot}, with drama. */
    static Entity carry(Entity root, ServerLevel to, BlockPos spot, long now) {
        Level from = root.m_9236_();
        double x = root.m_20185_();
        double y = root.m_20186_();
        double z = root.m_20189_();

        root.getPersistentData().m_128356_(TAG_CROSSED, now);
        for (Entity rider : root.m_146897_()) {
            rider.getPersistentData().m_128356_(TAG_CROSSED, now);
        }
        root.f_19789_ = 0.0F;

        Entity moved = UniverseDoors.move(root, to,
                spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, now);
        if (moved == null) return null;

        moved.f_19789_ = 0.0F;

        if (from instanceof ServerLevel left) {
            left.m_8767_(ParticleTypes.f_123789_, x, y + 1.0, z, 40, 0.4, 0.8, 0.4, 0.05);
            WorldSounds.play(left, x, y, z, WorldSounds.MYRIAD_GATE, SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        to.m_8767_(ParticleTypes.f_123810_,
                moved.m_20185_(), moved.m_20186_() + 1.0, moved.m_20189_(), 30, 0.4, 0.8, 0.4, 0.05);
        WorldSounds.play(moved, WorldSounds.MYRIAD_GATE, SoundSource.BLOCKS, 1.0F, 1.0F);

        return moved;
    }

    /**
     * Where someone steps off: one block up and two out on one of the four sides, with room to stand
     * over solid ground; otherwise clear space above the south side.
     */
    static BlockPos arrival(ServerLevel level, BlockPos core) {
        level.m_6325_(core.m_123341_() >> 4, core.m_123343_() >> 4);
        int[][] sides = {{0, ARRIVE}, {0, -ARRIVE}, {ARRIVE, 0}, {-ARRIVE, 0}};
        for (int[] side : sides) {
            BlockPos feet = core.m_7918_(side[0], 1, side[1]);
            if (AscensionGates.passable(level, feet)
                    && AscensionGates.passable(level, feet.m_7494_())
                    && !level.m_8055_(feet.m_7495_()).m_60795_()) {
                return feet;
            }
        }
        return AscensionGates.clearAbove(level, core.m_7918_(0, 0, ARRIVE));
    }

    /** A bound gate reuses its known twin; otherwise a new twin is raised in the sky realm and bound. */
    static BlockPos twinOf(ServerLevel below, BlockPos gatePos, GateEntity gate, ServerLevel sky) {
        String gateWorld = Universe.idOf(below.m_46472_());
        String skyWorld = Universe.idOf(sky.m_46472_());

        if (gate.hasTwin && skyWorld.equals(gate.twinWorld)) {
            BlockPos twin = BlockPos.m_122022_(gate.twinPos);
            sky.m_6325_(twin.m_123341_() >> 4, twin.m_123343_() >> 4);
            if (sky.m_7702_(twin) instanceof TwinEntity existing
                    && Rules.bound(
                    gate.hasTwin, gate.twinWorld, gate.twinPos, skyWorld, twin.m_121878_(),
                    existing.gateWorld, existing.gatePos, gateWorld, gatePos.m_121878_())) {
                return twin;
            }
        }

        // The new twin sits under the nearest island top, or at a fixed height over the gate's x/z.
        BlockPos spot = nearestIsland(sky, gatePos.m_123341_(), gatePos.m_123343_());
        BlockPos core = spot != null
                ? spot.m_7495_()
                : new BlockPos(gatePos.m_123341_(), Mth.m_14045_(299, sky.m_141937_() + 1, sky.m_151558_() - 4), gatePos.m_123343_());
        pad(sky, core);
        sky.m_7731_(core, TWIN_BLOCK.get().m_49966_(), 3);

        if (sky.m_7702_(core) instanceof TwinEntity twin) {
            twin.gateWorld = gateWorld;
            twin.gatePos = gatePos.m_121878_();
            twin.m_6596_();
        }

        // Raising the twin binds both ends, each recording the other, and uses up any keystone.
        gate.hasTwin = true;
        gate.twinWorld = skyWorld;
        gate.twinPos = core.m_121878_();
        gate.keystone = false;
        gate.m_6596_();

        sky.m_8767_(ParticleTypes.f_123810_, core.m_123341_() + 0.5, core.m_123342_() + 1.0, core.m_123343_() + 0.5,
                60, 1.0, 1.0, 1.0, 0.05);
        sky.m_5594_(null, core, SoundEvents.f_11736_, SoundSource.BLOCKS, 1.0F, 0.8F);
        for (ServerPlayer player : below.m_6907_()) {
            if (player.m_20183_().m_123331_(gatePos) <= 400.0) {
                player.m_5661_(Component.m_237115_(RAISED_KEY).m_130940_(ChatFormatting.AQUA), false);
            }
        }

        return core;
    }

    /** The bound twin's position, or null when the gate is not bound. */
    static BlockPos boundTwin(ServerLevel below, BlockPos gatePos, GateEntity gate, ServerLevel sky) {
        String skyWorld = Universe.idOf(sky.m_46472_());
        if (!gate.hasTwin || !skyWorld.equals(gate.twinWorld)) return null;
        BlockPos twin = BlockPos.m_122022_(gate.twinPos);
        sky.m_6325_(twin.m_123341_() >> 4, twin.m_123343_() >> 4);
        if (!(sky.m_7702_(twin) instanceof TwinEntity existing)) return null;
        return Rules.bound(
                gate.hasTwin, gate.twinWorld, gate.twinPos, skyWorld, twin.m_121878_(),
                existing.gateWorld, existing.gatePos, Universe.idOf(below.m_46472_()), gatePos.m_121878_())
                ? twin : null;
    }

    /** Sets a Spirit Keystone into an unbound gate that has none yet — see the keystone rule. */
    static InteractionResult setKeystone(ServerLevel level, BlockPos pos, GateEntity gate, Player player, ItemStack held) {
        ServerLevel sky = UniverseDoors.levelOf(level.m_7654_(), "teldavo_realm_expansion:sky_realm");
        boolean bound = sky != null && boundTwin(level, pos, gate, sky) != null;
        if (!Rules.takesKeystone(bound, gate.keystone)) {
            player.m_5661_(Component.m_237115_(
                    bound ? KEYSTONE_NOT_NEEDED_KEY : KEYSTONE_HELD_KEY).m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.CONSUME;
        }
        gate.keystone = true;
        gate.m_6596_();
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        player.m_5661_(Component.m_237115_(KEYSTONE_SET_KEY).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        WorldSounds.play(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                WorldSounds.REALM_STONE, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                30, 0.4, 0.4, 0.4, 0.05);
        return InteractionResult.CONSUME;
    }

    /** Top of the standable column nearest {@code (cx, cz)} within {@link #REACH}, or null when there is none. */
    static BlockPos nearestIsland(ServerLevel sky, int cx, int cz) {
        // Make sure the area is loaded, or its heightmap reads air.
        for (int x = cx - REACH >> 4; x <= cx + REACH >> 4; x++) {
            for (int z = cz - REACH >> 4; z <= cz + REACH >> 4; z++) sky.m_6325_(x, z);
        }
        // Record each column's top and squared distance.
        int width = REACH * 2 + 1;
        int[] tops = new int[width * width];
        int[] distances = new int[width * width];
        for (int dz = -REACH; dz <= REACH; dz++) {
            for (int dx = -REACH; dx <= REACH; dx++) {
                int i = (dz + REACH) * width + dx + REACH;
                int x = cx + dx;
                int z = cz + dz;
                // Tops ignore leaves.
                int top = sky.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                tops[i] = top > sky.m_141937_() && Ascension.standable(sky, x, top, z) ? top : Integer.MIN_VALUE;
                distances[i] = dx * dx + dz * dz;
            }
        }
        int best = Rules.nearest(tops, distances);
        if (best < 0) return null;
        return new BlockPos(cx + best % width - REACH, tops[best], cz + best / width - REACH);
    }

    /** Lays an obsidian floor around the core and clears two blocks above it, sparing block entities. */
    static void pad(ServerLevel sky, BlockPos core) {
        BlockState floor = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        for (int dx = -HALF; dx <= HALF; dx++) {
            for (int dz = -HALF; dz <= HALF; dz++) {
                BlockPos at = core.m_7918_(dx, 0, dz);
                if (sky.m_7702_(at) == null) sky.m_7731_(at, floor, 3);
                for (int up = 1; up <= HALF; up++) {
                    BlockPos air = at.m_6630_(up);
                    if (!sky.m_8055_(air).m_60795_() && sky.m_7702_(air) == null) {
                        sky.m_7731_(air, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    /** Remembers where a player came from when they enter the sky realm from another world. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        String to = Universe.idOf(event.getDimension());
        String from = Universe.idOf(player.m_9236_().m_46472_());
        if (!"teldavo_realm_expansion:sky_realm".equals(to) || "teldavo_realm_expansion:sky_realm".equals(from)) return;

        CompoundTag ours = cameFrom(player);
        ours.m_128359_(FROM_WORLD, from);
        ours.m_128356_(FROM_POS, player.m_20183_().m_121878_());
        keep(player, ours);
    }

    static CompoundTag cameFrom(Player player) {
        return player.getPersistentData()
                .m_128469_("PlayerPersisted")
                .m_128469_(TAG);
    }

    static void keep(Player player, CompoundTag ours) {
        CompoundTag data = player.getPersistentData();
        CompoundTag persisted = data.m_128469_("PlayerPersisted");
        persisted.m_128365_(TAG, ours);
        data.m_128365_("PlayerPersisted", persisted);
    }

    /**
     * Sends a player up to the sky realm without a gate: ascended players go the ascension way,
     * others land on the nearest island or, failing that, a platform.
     */
    public static boolean sendUp(ServerPlayer player) {
        if (Ascension.ascended(player)) {
            return Ascension.sendUp(player);
        }
        ServerLevel sky = UniverseDoors.levelOf(player.f_8924_, "teldavo_realm_expansion:sky_realm");
        if (sky == null) return false;

        int x = player.m_146903_();
        int z = player.m_146907_();
        BlockPos spot = nearestIsland(sky, x, z);
        if (spot == null) spot = Ascension.platform(sky, x, z);

        player.m_8127_();
        player.f_19789_ = 0.0F;
        player.getPersistentData().m_128356_(TAG_CROSSED, sky.m_46467_());
        player.m_8999_(sky, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        return player.m_9236_() == sky;
    }

    /**
     * Sends a player back to the world and spot they entered the sky realm from, or to the
     * overworld spawn when that is unknown.
     */
    public static boolean sendDown(ServerPlayer player) {
        CompoundTag ours = cameFrom(player);
        ServerLevel to;
        BlockPos spot;

        if (ours.m_128441_(FROM_WORLD)) {
            to = UniverseDoors.levelOf(player.f_8924_, ours.m_128461_(FROM_WORLD));
            spot = BlockPos.m_122022_(ours.m_128454_(FROM_POS));
        } else {
            to = null;
            spot = null;
        }

        if (to == null || "teldavo_realm_expansion:sky_realm".equals(Universe.idOf(to.m_46472_()))) {
            // Unknown or sky-realm origin: fall back to the overworld spawn.
            to = player.f_8924_.m_129783_();
            BlockPos spawn = to.m_220360_();
            to.m_6325_(spawn.m_123341_() >> 4, spawn.m_123343_() >> 4);
            spot = new BlockPos(spawn.m_123341_(),
                    to.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawn.m_123341_(), spawn.m_123343_()),
                    spawn.m_123343_());
        }

        to.m_6325_(spot.m_123341_() >> 4, spot.m_123343_() >> 4);
        player.m_8127_();
        player.f_19789_ = 0.0F;
        player.getPersistentData().m_128356_(TAG_CROSSED, to.m_46467_());
        // Marks this move as a gate crossing for Ascension's checks.
        Ascension.THROUGH_GATE.add(player.m_20148_());
        try {
            player.m_8999_(to, spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5,
                    player.m_146908_(), player.m_146909_());
        } finally {
            Ascension.THROUGH_GATE.remove(player.m_20148_());
        }
        return player.m_9236_() == to;
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(GATE_ITEM);
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(MyriadGates::fillCreativeTab);
    }

    /** The twin gateway in the sky realm: unbreakable and always glowing. */
    public static final class TwinBlock extends Block implements EntityBlock {
        public TwinBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(-1.0F, 3_600_000.0F) // unbreakable, blast-proof — like bedrock
                    .m_222994_()
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> LIGHT));
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;

            if (!(level.m_7702_(pos) instanceof TwinEntity twin)) return InteractionResult.PASS;

            // Tells where the twin leads back to.
            BlockPos home = BlockPos.m_122022_(twin.gatePos);
            player.m_5661_(Component.m_237110_(TWIN_LEADS_KEY,
                    home.m_123341_(), home.m_123342_(), home.m_123343_()).m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            ring(level, pos, random, 2);
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new TwinEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            return !level.m_5776_() && type == TWIN_ENTITY.get()
                    ? (BlockEntityTicker<T>) (BlockEntityTicker<?>) (BlockEntityTicker<TwinEntity>) MyriadGates::tickTwin
                    : null;
        }
    }

}
