/*
 * Registers a wall-mounted room gauge block, its item and its block entity, and holds the rules
 * that turn room bookkeeping into what the gauge shows. On the server the block hands every tick
 * to GaugeEntity.serverTick. Every READ_TICKS ticks that method reads the room keys from the
 * entity's persistent data and asks Rules.state for open, sealed or breached. When the bookkeeping
 * is stale, it falls back to the world's air makeup. The entity keeps the last shown reading and
 * only marks itself changed and pushes a block update when something differs; m_5995_ packs those
 * fields for clients and m_142466_ unpacks them. register must be called with the mod bus so the
 * three deferred registers take effect.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A wall-mounted gauge that shows the oxygen and carbon dioxide of the
 * room it sits in and whether that room holds its seal, together with the
 * room's gas composition. Without fresh room bookkeeping it reads open,
 * '--', and lists the surrounding air instead.
 */
public final class AirGauge {

    /** The registry name. */
    public static final String NAME = "air_gauge";
    private AirGauge() {}

    /**
     * All three registers share the mod namespace and stay inert until register attaches them to
     * the mod bus.
     */
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.level.block.Block> BLOCKS =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.BLOCKS,
                    "teldavo_realm_expansion");
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.item.Item> ITEMS =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.ITEMS,
                    "teldavo_realm_expansion");
    public static final net.minecraftforge.registries.DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCK_ENTITIES =
            net.minecraftforge.registries.DeferredRegister.create(net.minecraftforge.registries.ForgeRegistries.BLOCK_ENTITY_TYPES,
                    "teldavo_realm_expansion");

    /** The placeable block. */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.level.block.Block> BLOCK =
            BLOCKS.register(NAME, GaugeBlock::new);
    /** Its block item. */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.item.Item> ITEM =
            ITEMS.register(NAME, () -> new GaugeItem(BLOCK.get()));
    /** Its block entity type, holding the shown readings. */
    public static final net.minecraftforge.registries.RegistryObject<net.minecraft.world.level.block.entity.BlockEntityType<GaugeEntity>> ENTITY =
            BLOCK_ENTITIES.register(NAME, () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder
                    .m_155273_(GaugeEntity::new, BLOCK.get()).m_58966_(null));

    /** Translation-key prefix. */
    public static final String KEY = "gauge.teldavo_realm_expansion." + "air" + ".";

    /**
     * The measuring rules - pure functions deciding what a gauge shows,
     * kept apart from the block and block-entity machinery.
     */
    public static final class Rules {

        /**
         * Reading states are stored as one byte in the entity and its sync tag; word maps any
         * unknown value to "open".
         */
        public static final byte OPEN = 0;
        public static final byte SEALED = 1;
        public static final byte BREACHED = 2;

        /** Gauges recompute once per this many ticks. */
        public static final int READ_TICKS = 10;

        private Rules() {}

        /** 0 open / 1 sealed / 2 breached; a room is open without fresh sealing. */
        public static byte state(boolean fresh, boolean closed) {
            // Staleness beats the sealed flag: fresh=false with closed=true still gives OPEN, so
            // an old seal is never displayed as current.
            if (!fresh) return OPEN;
            return closed ? SEALED : BREACHED;
        }

        public static String word(byte state) {
            return switch (state) {
                case SEALED -> "sealed";
                case BREACHED -> "breached";
                default -> "open";
            };
        }

        /** A gas's share as a percentage: two decimals from 0.01% up, whole ppm below. */
        public static String share(int ppm) {
            // Example: 209460 ppm gives 209460 / 10000.0 = 20.946, printed "20.95%"; 400 ppm gives
            // "0.04%"; 99 ppm falls to "99 ppm", and 0 or a negative gives "<1 ppm". Locale.ROOT
            // keeps the decimal point a dot for every locale.
            if (ppm >= 100) return String.format(Locale.ROOT, "%.2f%%", ppm / 10000.0);
            if (ppm >= 1) return ppm + " ppm";
            return "<1 ppm";
        }

        /**
         * The figure a face shows: the percentage clamped to 0-100 unless
         * the room reads open, the dash then.
         */
        public static String figure(byte state, int percent) {
            // An open room shows the dash whatever the percent; otherwise 130 shows "100%" and -5
            // shows "0%".
            if (state == OPEN) return "--";
            return Math.max(0, Math.min(100, percent)) + "%";
        }
    }

    /**
     * A thin directional panel whose FACING points away from its supporting block. It turns into
     * another block's default state when that support fails, uses one shape for both outline and
     * collision, and attaches the server-side ticker.
     */
    public static final class GaugeBlock extends Block implements EntityBlock {

        /** The directional front face carrying the readings. */
        public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

        /**
         * One shape per direction, filled once in the static block below. All six directions are
         * present, so every FACING value finds an entry.
         */
        static final Map<Direction, VoxelShape> SHAPES = new EnumMap<>(Direction.class);
        static {
            // A flat panel against the wall: 14 pixels square, 1 pixel thick.
            SHAPES.put(Direction.NORTH, Block.m_49796_(1, 1, 15, 15, 15, 16));
            SHAPES.put(Direction.SOUTH, Block.m_49796_(1, 1, 0, 15, 15, 1));
            SHAPES.put(Direction.WEST, Block.m_49796_(15, 1, 1, 16, 15, 15));
            SHAPES.put(Direction.EAST, Block.m_49796_(0, 1, 1, 1, 15, 15));
            // Same panel turned flat: on the ceiling it faces down, on
            // the floor it faces up.
            SHAPES.put(Direction.UP, Block.m_49796_(1, 0, 1, 15, 1, 15));
            SHAPES.put(Direction.DOWN, Block.m_49796_(1, 15, 1, 15, 16, 15));
        }

        /**
         * Besides the listed properties, the default state faces NORTH; placement replaces it with
         * the clicked face.
         */
        public GaugeBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60978_(0.5f).m_60918_(SoundType.f_56744_).m_60955_());
            m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // Declaring FACING here is what lets the constructor, placement, rotation and
            // mirroring set it on states.
            builder.m_61104_(FACING);
        }

        @Override
        public net.minecraft.world.level.block.state.BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
            // The gauge faces out from the face it is placed against;
            // placement without support is refused outright.
            net.minecraft.world.level.block.state.BlockState state = m_49966_().m_61124_(FACING, ctx.m_43719_());
            return state.m_60710_(ctx.m_43725_(), ctx.m_8083_()) ? state : null;
        }

        @Override
        public boolean m_7898_(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.LevelReader level, BlockPos pos) {
            // Support lies opposite FACING: a gauge facing NORTH is backed by the block to its
            // south. That block is asked about its side along facing, the side touching the panel.
            Direction facing = state.m_61143_(FACING);
            BlockPos backing = pos.m_121945_(facing.m_122424_());
            return level.m_8055_(backing).m_60783_(level, backing, facing);
        }

        @Override
        public net.minecraft.world.level.block.state.BlockState m_7417_(
                net.minecraft.world.level.block.state.BlockState state, Direction side,
                net.minecraft.world.level.block.state.BlockState neighbour,
                net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighbourPos) {
            // Only an update from the backing side can take support away, so other neighbours skip
            // the survival check. Losing support replaces the gauge with the default state of
            // Blocks.f_50016_.
            if (side == state.m_61143_(FACING).m_122424_() && !state.m_60710_(level, pos)) {
                return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_();
            }
            return super.m_7417_(state, side, neighbour, level, pos, neighbourPos);
        }

        /**
         * This shape and the one below are the same panel, so the gauge occupies only its
         * one-pixel slab.
         */
        @Override
        public VoxelShape m_5940_(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPES.get(state.m_61143_(FACING));
        }

        @Override
        public VoxelShape m_5939_(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return SHAPES.get(state.m_61143_(FACING));
        }

        @Override
        public net.minecraft.world.level.block.state.BlockState m_6843_(
                net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.Rotation rot) {
            // Rotation and mirroring only transform FACING, keeping the panel on the same wall
            // relative to the structure.
            return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
        }

        @Override
        public net.minecraft.world.level.block.state.BlockState m_6943_(
                net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.Mirror mirror) {
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }

        @Override
        public net.minecraft.world.level.block.entity.BlockEntity m_142194_(BlockPos pos,
                net.minecraft.world.level.block.state.BlockState state) {
            return new GaugeEntity(pos, state);
        }

        @Override
        public <T extends net.minecraft.world.level.block.entity.BlockEntity>
                net.minecraft.world.level.block.entity.BlockEntityTicker<T> m_142354_(
                        net.minecraft.world.level.Level level,
                        net.minecraft.world.level.block.state.BlockState state,
                        net.minecraft.world.level.block.entity.BlockEntityType<T> type) {
            // No ticker on the client, nor for any other entity type, so readings are computed
            // only on the server and reach clients through the update tag.
            if (level.m_5776_() || type != ENTITY.get()) return null;
            return (lvl, pos, st, entity) -> {
                // The pattern check guards the generic ticker type before calling the
                // package-private serverTick.
                if (entity instanceof GaugeEntity gauge) gauge.serverTick(lvl, pos, st);
            };
        }
    }

    /**
     * The block entity: every {@link Rules#READ_TICKS} ticks it reads the
     * room bookkeeping in its persistent data and mirrors state, oxygen,
     * CO2 and the gas composition. It syncs to clients only when the
     * reading changes.
     */
    public static final class GaugeEntity extends net.minecraft.world.level.block.entity.BlockEntity {

        /**
         * The last reading sent to clients. A new gauge starts OPEN with no gases, so it shows
         * dashes until its first read.
         */
        byte shownState = Rules.OPEN;
        int shownOxygen;
        int shownCo2;
        net.minecraft.nbt.CompoundTag shownGases = new net.minecraft.nbt.CompoundTag();
        /**
         * Not written to the tag, so after every load the count restarts and the first read lands
         * on the tenth server tick.
         */
        int clock;

        public GaugeEntity(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        public byte shownState() { return shownState; }
        public int shownOxygen() { return shownOxygen; }
        public int shownCo2() { return shownCo2; }
        /**
         * Returns the held tag itself, not a copy, so callers share it with the entity.
         */
        public net.minecraft.nbt.CompoundTag shownGases() { return shownGases; }

        void serverTick(net.minecraft.world.level.Level level, BlockPos pos,
                net.minecraft.world.level.block.state.BlockState state) {
            // With READ_TICKS 10, ticks 1-9 return early and tick 10 reads, so a shown reading can
            // lag the room by up to ten ticks.
            clock++;
            if (clock % Rules.READ_TICKS != 0) return;
            net.minecraft.nbt.CompoundTag bookkeeping = getPersistentData();
            // Tag type 4 is a long.
            boolean fresh = bookkeeping.m_128425_("RealmExpansionRoomAt", 4)
                    && RoomPressure.Rules.fresh(bookkeeping.m_128454_("RealmExpansionRoomAt"), level.m_46467_());
            // A missing sealed key reads as 0, so fresh bookkeeping without the flag counts as
            // breached.
            byte now = Rules.state(fresh,
                    bookkeeping.m_128445_("RealmExpansionRoomSealed") == 1);
            // Stale bookkeeping zeroes oxygen and CO2 so old values cannot linger; figure shows
            // "--" for them anyway because the state is OPEN.
            int oxygen = fresh ? bookkeeping.m_128451_("RealmExpansionRoomOxygen") : 0;
            int co2 = fresh ? bookkeeping.m_128451_("RealmExpansionRoomCo2") : 0;
            // Either branch yields a tag of gas name to int ppm; the stale branch runs the world
            // table through AirMakeup.Rules.ppm, so its values sum to 1,000,000.
            net.minecraft.nbt.CompoundTag gases;
            if (fresh) {
                // The room's own bookkeeping, not the world's table.
                gases = bookkeeping.m_128469_("RealmExpansionRoomGases");
            } else {
                // The surrounding air where this height is breathable or
                // the world tells its air; no gases otherwise.
                gases = (SkyLayers.breathable(level, pos.m_123342_())
                        || AirRooms.toldAir(Universe.idOf(level.m_46472_())) != null)
                        ? AirMakeup.compound(AirMakeup.Rules.ppm(AirMakeup.of(level)))
                        : new net.minecraft.nbt.CompoundTag();
            }
            // Comparing first keeps an unchanged room from marking the entity changed or sending
            // an update on every read. Tag equality compares contents.
            if (now == shownState && oxygen == shownOxygen && co2 == shownCo2
                    && gases.equals(shownGases)) return;
            shownState = now;
            shownOxygen = oxygen;
            shownCo2 = co2;
            // Stored as a copy so later edits to the bookkeeping tag cannot alter the shown gases
            // behind the comparison above.
            shownGases = gases.m_6426_();
            // Fields are written before the change mark and the block update, so whatever those
            // send carries the new values.
            m_6596_();
            // Flag 2: send the change to clients.
            level.m_7260_(pos, state, state, 2);
        }

        @Override
        public net.minecraft.nbt.CompoundTag m_5995_() {
            // The update tag adds the four shown values to the base tag; m_58483_ builds its
            // packet from this entity, and m_142466_ reads the same keys back.
            net.minecraft.nbt.CompoundTag tag = super.m_5995_();
            tag.m_128344_("shownState", shownState);
            tag.m_128405_("shownOxygen", shownOxygen);
            tag.m_128405_("shownCo2", shownCo2);
            tag.m_128365_("shownGases", shownGases.m_6426_());
            return tag;
        }

        @Override
        public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
            return net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket.m_195640_(this);
        }

        @Override
        public void m_142466_(net.minecraft.nbt.CompoundTag tag) {
            super.m_142466_(tag);
            // Tag type 1 is a byte.
            if (!tag.m_128425_("shownState", 1)) return;
            shownState = tag.m_128445_("shownState");
            shownOxygen = tag.m_128451_("shownOxygen");
            shownCo2 = tag.m_128451_("shownCo2");
            // Copied so the entity never shares the incoming tag.
            shownGases = tag.m_128469_("shownGases").m_6426_();
        }
    }

    /**
     * A block item that appends one aqua tooltip line, translated from USE_KEY, after the default
     * lines.
     */
    public static final class GaugeItem extends net.minecraft.world.item.BlockItem {

        public GaugeItem(net.minecraft.world.level.block.Block block) {
            super(block, new net.minecraft.world.item.Item.Properties());
        }

        @Override
        public void m_7373_(net.minecraft.world.item.ItemStack stack, net.minecraft.world.level.Level level,
                List<net.minecraft.network.chat.Component> lines, net.minecraft.world.item.TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            lines.add(net.minecraft.network.chat.Component.m_237115_(USE_KEY).m_130940_(net.minecraft.ChatFormatting.AQUA));
        }
    }

    /** Translation key of the item's tooltip line. */
    static final String USE_KEY = "tooltip.teldavo_realm_expansion.air_gauge.use";

    /** Mod-bus wiring for this domain's registrations. */
    public static void register(net.minecraftforge.eventbus.api.IEventBus modBus) {
        // Call once with the mod event bus; until all three registers are attached, BLOCK, ITEM
        // and ENTITY stay unresolved.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
    }
}
