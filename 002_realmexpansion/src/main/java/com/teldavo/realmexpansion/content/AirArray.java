/*
 * Registers a fuel-burning block, its item and its block entity, and runs the entity every 20
 * ticks on the server to feed air to a room found beside it. Right-clicking with a stack that
 * worth() values above zero inserts it into the entity's single slot; other main-hand clicks show
 * a status message. In each working second, work() burns one stone into the double store when
 * store runs short and asks AirRooms.Rules what to make, scrub and charge. AirRooms.supply then
 * applies the result, and the cost is taken from store. The block's LIT property follows whether
 * the last working second burned fuel, and register() must attach the three registers to the mod
 * bus.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Air array: a block fueled with spirit stones. While lit it supplies
 * oxygen to and scrubs carbon dioxide from the sealed room beside it,
 * drawing the cost from its fuel store. No fuel, no air.
 */
public final class AirArray {
    public static final String NAME = "air_array";

    private AirArray() {
    }

    /**
     * All three registers share one namespace and only take effect once register() attaches them
     * to the mod bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "teldavo_realm_expansion");

    public static final RegistryObject<Block> BLOCK =
            BLOCKS.register(NAME, ArrayBlock::new);
    /**
     * The ITEM and ENTITY suppliers both call BLOCK.get(), so the block must already exist when
     * they run.
     */
    public static final RegistryObject<Item> ITEM =
            ITEMS.register(NAME, () -> new ArrayItem(BLOCK.get()));
    public static final RegistryObject<BlockEntityType<ArrayEntity>> ENTITY =
            BLOCK_ENTITIES.register(NAME, () -> BlockEntityType.Builder.m_155273_(
                    ArrayEntity::new, BLOCK.get()).m_58966_(null));

    /**
     * The five message keys all build on this prefix, so changing it renames every one of them.
     */
    static final String KEY = "message.teldavo_realm_expansion.air_array.";
    static final String STATUS_KEY = KEY + "status";
    static final String NO_ROOM_KEY = KEY + "no_room";
    static final String RESTING_KEY = KEY + "resting";
    static final String FED_KEY = KEY + "fed";
    static final String FULL_KEY = KEY + "full";
    static final String USE_KEY = "tooltip.teldavo_realm_expansion.air_array.use";
    static final String STONES_KEY = "tooltip.teldavo_realm_expansion.air_array.stones";

    /** Store value of an item as array fuel (0 = not fuel). */
    static long worth(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return 0;
        }
        // SpiritStoneLevels takes precedence: a positive result is returned as is, and only 0 or
        // below falls through to the registry lookup, with the same four stone tiers passed to
        // both.
        long leveled = SpiritStoneLevels.airWorth(
                stack, UniverseNumbers.stoneLow, UniverseNumbers.stoneMid,
                UniverseNumbers.stoneHigh, UniverseNumbers.stoneSupreme);
        if (leveled > 0) {
            return leveled;
        }
        // Otherwise look the cultivation item up by its registry path.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // A null key, or any namespace other than teldavo_cultivation, is worth 0, so the slot and
        // the use handler both refuse such items.
        return id != null && "teldavo_cultivation".equals(id.m_135827_())
                ? AirRooms.Rules.stoneWorth(id.m_135815_(),
                        UniverseNumbers.stoneLow, UniverseNumbers.stoneMid,
                        UniverseNumbers.stoneHigh, UniverseNumbers.stoneSupreme)
                : 0;
    }

    /**
     * Turns a count of tenths into a one-decimal string, so 473 gives 47.3 and 5 gives 0.5.
     */
    static String percent(int tenths) {
        return (tenths / 10) + "." + (tenths % 10);
    }

    /**
     * Its ticker and use handler both pass work to the ArrayEntity at the same position.
     */
    public static final class ArrayBlock extends Block implements EntityBlock {
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

        public ArrayBlock() {
            // The last property gives 9 when LIT is true and 0 otherwise, so that value changes
            // whenever serverTick flips LIT.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(3.5f, 6.0f)
                    .m_60999_()
                    .m_60918_(SoundType.f_56742_)
                    .m_60953_(state -> state.m_61143_(LIT) ? 9 : 0));
            // Placement overrides only FACING, so a new block always starts unlit until its first
            // working second burns fuel.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH)
                    .m_61124_(LIT, false));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // Both properties must be declared here, or the m_61124_ calls on FACING and LIT would
            // refer to properties the state lacks.
            builder.m_61104_(FACING, LIT);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // Faces the player.
            return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            // Only FACING is remapped; LIT carries through unchanged.
            return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        }

        @Override
        public BlockState m_6943_(BlockState state, Mirror mirror) {
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new ArrayEntity(pos, state);
        }

        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
                Level level, BlockState state, BlockEntityType<T> type) {
            // No ticker is given on the client, or for any type other than ENTITY, so serverTick
            // runs only server-side.
            if (level.m_5776_() || type != ENTITY.get()) {
                return null;
            }
            return (tickLevel, pos, tickState, entity) -> {
                // The lambda is typed to T, so the entity is matched before serverTick is called.
                if (entity instanceof ArrayEntity array) {
                    array.serverTick(tickLevel, pos, tickState);
                }
            };
        }

        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
            // The client reports success without acting; items move and messages go out only on
            // the server pass.
            if (level.m_5776_()) {
                return InteractionResult.SUCCESS;
            }
            if (!(level.m_7702_(pos) instanceof ArrayEntity array)
                    || !(level instanceof ServerLevel server)) {
                return InteractionResult.PASS;
            }
            ItemStack held = player.m_21120_(hand);
            if (worth(held) > 0) {
                // Any recognized stone is fuel; creative players keep theirs.
                int before = held.m_41613_();
                // Creative players insert a copy, so their held stack is untouched while taken is
                // still measured. Example: holding 64 with room for 10 leaves rest at 54 and taken
                // at 10.
                ItemStack rest = array.slot.insertItem(0,
                        player.m_7500_() ? held.m_41777_() : held, false);
                int taken = before - rest.m_41613_();
                // The remainder replaces the held stack, which is empty when everything fit.
                if (!player.m_7500_()) {
                    player.m_21008_(hand, rest);
                }
                // A taken of 0 means the slot accepted nothing, so the FULL message is sent
                // instead of FED.
                if (taken > 0) {
                    level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS,
                            0.8f, 1.2f);
                    player.m_5661_(
                            Component.m_237110_(FED_KEY, taken)
                                    .m_130940_(ChatFormatting.AQUA), true);
                } else {
                    player.m_5661_(
                            Component.m_237115_(FULL_KEY)
                                    .m_130940_(ChatFormatting.GRAY), true);
                }
                return InteractionResult.CONSUME;
            }
            // Only the main hand reports status; an off-hand click without fuel passes.
            if (hand != InteractionHand.MAIN_HAND) {
                return InteractionResult.PASS;
            }
            player.m_5661_(array.status(server), true);
            return InteractionResult.CONSUME;
        }

        @Override
        public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
            // Stones drop only when the check against newState's block fails, so the LIT update in
            // serverTick, which keeps the same block, leaves them in place. The slot is emptied
            // after dropping a copy. Fuel already moved into store is not dropped.
            if (!state.m_60713_(newState.m_60734_())
                    && level.m_7702_(pos) instanceof ArrayEntity array) {
                ItemStack stones = array.slot.getStackInSlot(0);
                if (!stones.m_41619_()) {
                    Block.m_49840_(level, pos, stones.m_41777_());
                }
                array.slot.setStackInSlot(0, ItemStack.f_41583_);
            }
            super.m_6810_(state, level, pos, newState, moving);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // While lit, a particle appears only on calls where random.m_188503_(3) returns 0.
            if (!state.m_61143_(LIT) || random.m_188503_(3) != 0) {
                return;
            }
            // A thin particle stream out the facing side.
            Direction facing = state.m_61143_(FACING);
            // The 0.56 offset puts the particle just past the face along the facing axis. The
            // random spread of up to 0.25 each way is scaled by the other axis's component, so it
            // only spreads across the face. Example: components x 1 and z 0 give x of block x plus
            // 1.06 and z of block z plus 0.5, give or take 0.25.
            double x = pos.m_123341_() + 0.5 + facing.m_122429_() * 0.56
                    + (random.m_188500_() - 0.5) * 0.5 * Math.abs(facing.m_122431_());
            double y = pos.m_123342_() + 0.3 + random.m_188500_() * 0.5;
            double z = pos.m_123343_() + 0.5 + facing.m_122431_() * 0.56
                    + (random.m_188500_() - 0.5) * 0.5 * Math.abs(facing.m_122429_());
            level.m_7106_(ParticleTypes.f_123796_, x, y, z,
                    facing.m_122429_() * 0.02, 0.01, facing.m_122431_() * 0.02);
        }
    }

    public static final class ArrayItem extends BlockItem {
        public ArrayItem(Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines,
                                    TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            // The two extra lines are appended after the base tooltip, each from a fixed key with
            // no arguments.
            lines.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
            lines.add(Component.m_237115_(STONES_KEY).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Keeps the one-slot stone inventory, the unspent fuel in store, a tick counter and the game
     * time of the next room search; only the slot and store are saved.
     */
    public static final class ArrayEntity extends BlockEntity {
        /**
         * The slot accepts only stacks worth more than zero, so insertItem hands anything else
         * back whole. Each change calls m_6596_, as work() does after spending fuel.
         */
        final ItemStackHandler slot = new ItemStackHandler(1) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return worth(stack) > 0;
            }

            @Override
            protected void onContentsChanged(int slot) {
                m_6596_();
            }
        };
        /** Insert-only view so hoppers/pipes can feed it. */
        final IItemHandler intake = new IItemHandler() {
            @Override
            public int getSlots() {
                return 1;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return ArrayEntity.this.slot.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                return ArrayEntity.this.slot.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return ItemStack.f_41583_;
            }

            @Override
            public int getSlotLimit(int slot) {
                return ArrayEntity.this.slot.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return ArrayEntity.this.slot.isItemValid(slot, stack);
            }
        };
        /**
         * Invalidated in invalidateCaps and rebuilt in reviveCaps, so holders of the old instance
         * see it end and later lookups get a fresh one.
         */
        private LazyOptional<IItemHandler> intakeCap = LazyOptional.of(() -> intake);

        /**
         * Fuel value on hand, kept as a double so that fractional costs can be subtracted.
         */
        double store;
        /**
         * Counts ticks and is never saved, so it restarts at 0 after a load.
         */
        int clock;
        /**
         * Game time before which a missing room is not searched for again; it starts at 0, so the
         * first search happens at once.
         */
        long nextLook;

        public ArrayEntity(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        void serverTick(Level level, BlockPos pos, BlockState state) {
            // With the pre-increment, the 20th call is the first to work, and every 20th call
            // after it works too.
            if (!(level instanceof ServerLevel server) || ++clock % 20 != 0) {
                return;
            }
            boolean lit = work(server, pos);
            // The state is rewritten, with flags 3, only when LIT actually differs.
            if (state.m_61143_(ArrayBlock.LIT) != lit) {
                level.m_7731_(pos, state.m_61124_(ArrayBlock.LIT, lit), 3);
            }
        }

        /** One second's work. True: fuel was burned. */
        boolean work(ServerLevel level, BlockPos pos) {
            // Out of scope, nothing is burned and the block goes unlit.
            if (!AirRooms.inScope(level)) {
                return false;
            }
            AirRooms.Room room = AirRooms.roomBeside(level, pos);
            if (room == null) {
                // No sealed room: rest, and look for one again on a throttle.
                long now = level.m_46467_();
                if (now >= nextLook) {
                    // Waits 20 ticks times twice airProbeSeconds, with a floor of 2 seconds.
                    // Example: 5 gives 200 ticks before the next lookBeside, and 0 or 1 gives 40.
                    nextLook = now + 20L * Math.max(2, UniverseNumbers.airProbeSeconds * 2);
                    AirRooms.lookBeside(level, pos);
                }
                return false;
            }
            var air = room.air();
            // If Rules.needsWork finds nothing to do, no fuel is burned and the block goes unlit.
            if (!AirRooms.Rules.needsWork(room.volume, air, UniverseNumbers.airFullOxygen)) {
                return false;
            }
            // At most one stone per second is burned, and only when store cannot cover full output
            // plus scrubbing. With an empty slot, work goes on with whatever store holds.
            if (store < UniverseNumbers.arrayOutput + UniverseNumbers.arrayScrub) {
                refuel();
            }
            var work = AirRooms.Rules.arrayWork(room.volume, air, UniverseNumbers.airFullOxygen,
                    UniverseNumbers.arrayOutput, UniverseNumbers.arrayScrub, store);
            // Any cost not above zero leaves the room and store untouched and reports unlit.
            if (!(work.cost() > 0)) {
                return false;
            }
            AirRooms.supply(level, room, work.made(), work.scrubbed());
            // Clamped at 0 in case the charged cost exceeds what store held.
            store = Math.max(0, store - work.cost());
            m_6596_();
            return true;
        }

        /** Burn one stone into the store. */
        void refuel() {
            // One stone is removed and its full worth is added, so store can exceed one second's
            // need and the surplus carries into later seconds.
            long value = worth(slot.getStackInSlot(0));
            if (value <= 0) {
                return;
            }
            slot.extractItem(0, 1, false);
            store += value;
        }

        /**
         * Returns one of three messages: resting when out of scope, no-room with stones and store,
         * or full status with volume, oxygen and CO2 shares as one-decimal percentages. Store is
         * floored for display, so 12.9 shows as 12. Unlike work(), this never calls lookBeside.
         */
        Component status(ServerLevel level) {
            if (!AirRooms.inScope(level)) {
                return Component.m_237115_(RESTING_KEY).m_130940_(ChatFormatting.GRAY);
            }
            int stones = slot.getStackInSlot(0).m_41613_();
            long held = (long) Math.floor(store);
            AirRooms.Room room = AirRooms.roomBeside(level, f_58858_);
            if (room == null) {
                return Component.m_237110_(NO_ROOM_KEY, stones, held)
                        .m_130940_(ChatFormatting.YELLOW);
            }
            return Component.m_237110_(STATUS_KEY, room.volume,
                    percent(AirRooms.Rules.tenths(
                            AirRooms.Rules.share(room.oxygen, room.volume))),
                    percent(AirRooms.Rules.tenths(
                            AirRooms.Rules.share(room.co2, room.volume))), stones, held)
                    .m_130940_(ChatFormatting.AQUA);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Negative store values are clamped to 0 on load; clock and nextLook are not read, so
            // both start fresh.
            slot.deserializeNBT(tag.m_128469_("stones"));
            store = Math.max(0, tag.m_128459_("store"));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            tag.m_128365_("stones", slot.serializeNBT());
            tag.m_128347_("store", store);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            // The intake view is returned for the item handler capability whatever side is asked,
            // including null.
            if (capability == ForgeCapabilities.ITEM_HANDLER) {
                return intakeCap.cast();
            }
            return super.getCapability(capability, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            intakeCap.invalidate();
        }

        @Override
        public void reviveCaps() {
            super.reviveCaps();
            intakeCap = LazyOptional.of(() -> intake);
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // The item is added only to the tab whose key equals SpiritualWater.TAB's key.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        event.accept(ITEM);
    }

    /**
     * Call once with the mod event bus; the listener is added to that same bus.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(AirArray::fillCreativeTab);
    }
}
