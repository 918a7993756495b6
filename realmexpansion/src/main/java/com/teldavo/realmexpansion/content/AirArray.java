/*
 * Adds a block that feeds the room beside it with oxygen and clears that room's CO₂, with its
 * item, block entity and menu. The block entity ticks on the server once a second. Each step it
 * first tops up its water drum from the water slot, then loads qi and charcoal from the other
 * slots only when the step needs them, and then passes the oxygen and CO₂ amounts to AirRooms.
 * Rules holds the plain arithmetic that the block entity asks; it touches no world state. The two
 * status states and ten figures reach the client menu through ContainerData, each figure split
 * into two 16-bit halves. register() must be given the mod event bus before any RegistryObject
 * here is resolved.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.items.SlotItemHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * An array that makes oxygen for the room beside it out of water and qi,
 * and scrubs that room's carbon dioxide with charcoal.
 *
 * It is fed through four item slots and a water tank:
 *
 * <ul>
 *   <li>stones — items that carry qi,</li>
 *   <li>water — water buckets (the bucket comes back empty), or ice,
 *       packed ice, blue ice or a snow block, which melt one at a time,</li>
 *   <li>buckets — where the emptied buckets go,</li>
 *   <li>coal — charcoal, one piece at a time.</li>
 * </ul>
 */
public final class AirArray {

    /**
     * Holds only static registrations and nested types, so it is never instantiated.
     */
    private AirArray() {}

    public static final String NAME = "air_array";

    /**
     * All four registers share one namespace. None of their entries exist until register() hands
     * the registers to the mod bus.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "teldavo_realm_expansion");
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "teldavo_realm_expansion");

    /**
     * The item supplier calls BLOCK.get(). That works because Forge fills the block registry
     * before the item registry.
     */
    public static final RegistryObject<Block> BLOCK = BLOCKS.register(NAME, ArrayBlock::new);
    public static final RegistryObject<Item> ITEM = ITEMS.register(NAME,
            () -> new ArrayItem(BLOCK.get()));

    /**
     * The supplier calls BLOCK.get() and runs after blocks are registered. ArrayBlock.m_142194_
     * creates the ArrayEntity this type stands for.
     */
    public static final RegistryObject<BlockEntityType<ArrayEntity>> ENTITY =
            BLOCK_ENTITIES.register(NAME, () -> BlockEntityType.Builder
                    .m_155273_(ArrayEntity::new, BLOCK.get()).m_58966_(null));

    /**
     * IForgeMenuType.create wires in the three-argument client constructor. The server builds its
     * menu through ArrayEntity.m_7208_ instead.
     */
    public static final RegistryObject<MenuType<ArrayMenu>> MENU =
            MENUS.register(NAME, () -> IForgeMenuType.create(ArrayMenu::new));

    /** Translation keys: the menu's prefix and the two tooltip lines. */
    public static final String KEY = "container.teldavo_realm_expansion.air_array.";
    static final String USE_KEY = "tooltip.teldavo_realm_expansion.air_array.use";
    static final String STONES_KEY = "tooltip.teldavo_realm_expansion.air_array.stones";

    /* --- what fits in the slots, and what fuel is worth --- */

    /** The qi one item of the stack is worth as fuel; zero for anything
     *  that is not fuel. */
    static long worth(ItemStack stack) {
        // Sources are tried in order, and the first positive worth wins: levelled spirit stones,
        // then diluted water, then items from the one namespace priced by
        // AirRooms.Rules.stoneWorth. All four tier values are passed every time, so each source
        // can pick its own tier.
        if (stack == null || stack.m_41619_()) return 0;
        long leveled = SpiritStoneLevels.airWorth(stack, UniverseNumbers.stoneQiLow,
                UniverseNumbers.stoneQiMid, UniverseNumbers.stoneQiHigh, UniverseNumbers.stoneQiSupreme);
        if (leveled > 0L) return leveled;
        long diluted = DilutedWater.fuelWorth(stack, UniverseNumbers.stoneQiLow, UniverseNumbers.stoneQiMid,
                UniverseNumbers.stoneQiHigh, UniverseNumbers.stoneQiSupreme);
        if (diluted > 0L) return diluted;
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An unregistered item, or any item outside that namespace, is worth 0, and fits then
        // keeps it out of the stone slot.
        if (id == null || !"teldavo_cultivation".equals(id.m_135827_())) return 0;
        return AirRooms.Rules.stoneWorth(id.m_135815_(), UniverseNumbers.stoneQiLow,
                UniverseNumbers.stoneQiMid, UniverseNumbers.stoneQiHigh, UniverseNumbers.stoneQiSupreme);
    }

    /**
     * Returns the full "namespace:path" form the Rules id constants are written in. A null, empty
     * or unregistered stack gives an empty string, which matches none of them.
     */
    static String idOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return "";
        var id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString();
    }

    /** The one place the slot rules live, so that the handler, the menu
     *  and a pipe all agree about what fits. */
    static boolean fits(int slot, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        // Worth is worked out only for the stone slot. Rules.fits ignores the figure for the other
        // slots, which decide by id alone.
        return Rules.fits(slot, idOf(stack), slot == 0 ? worth(stack) : 0);
    }

    static ItemStackHandler newSlots(Runnable onChange) {
        return new ItemStackHandler(4) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                // This refuses every item in the bucket slot. Code that puts empty buckets there
                // therefore uses setStackInSlot, which does not consult this check, while
                // insertItem would reject them.
                return fits(slot, stack);
            }

            @Override
            protected void onContentsChanged(int slot) {
                if (onChange != null) onChange.run();
            }
        };
    }

    /* --- the arithmetic, with no Minecraft in it --- */

    /**
     * The rules of the array, kept apart from the world so the block entity
     * only has to ask.
     */
    public static final class Rules {

        /** The tank, in millibuckets. */
        public static final int TANK = 4000;
        public static final int BUCKET = 1000;

        /**
         * ICE is 1000, PACKED_ICE 9000, BLUE_ICE 81000 and SNOW_BLOCK 500. Only ICE, SNOW_BLOCK
         * and a bucket fit a 4000 tank in one go. Larger blocks pass their water over through the
         * entity's melt counter across later refills.
         */
        public static final int ICE = 1000;
        public static final int PACKED_ICE = 9 * ICE;
        public static final int BLUE_ICE = 9 * PACKED_ICE;
        public static final int SNOW_BLOCK = ICE / 2;

        /** Item ids the water and coal slots accept. */
        public static final String WATER_BUCKET = "minecraft:water_bucket";
        public static final String ICE_BLOCK = "minecraft:ice";
        public static final String PACKED_ICE_BLOCK = "minecraft:packed_ice";
        public static final String BLUE_ICE_BLOCK = "minecraft:blue_ice";
        public static final String SNOW = "minecraft:snow_block";
        public static final String CHARCOAL = "minecraft:charcoal";

        /** Slot order. */
        public static final int STONES = 0;
        public static final int WATER = 1;
        public static final int BUCKETS = 2;
        public static final int COAL = 3;
        public static final int SLOTS = 4;

        /** Tolerance for comparing amounts. */
        public static final double HAIR = 1e-6;

        /* what the UI is allowed to say */
        public static final int AIRY = 0;
        public static final int NO_ROOM = 1;
        public static final int RESTING = 2;
        public static final int NO_WATER = 3;
        public static final int NO_STONES = 4;
        public static final int NO_CHARCOAL = 5;
        public static final int WORKING = 6;

        private Rules() {}

        /** Litres of water an item gives the drum — 0 when it gives none. */
        public static int waterOf(String itemId) {
            // A null or unknown id gives 0, and 0 is what keeps an item out of the water slot in
            // fits.
            if (itemId == null) return 0;
            return switch (itemId) {
                case WATER_BUCKET -> BUCKET;
                case ICE_BLOCK -> ICE;
                case PACKED_ICE_BLOCK -> PACKED_ICE;
                case BLUE_ICE_BLOCK -> BLUE_ICE;
                case SNOW -> SNOW_BLOCK;
                default -> 0;
            };
        }

        /** Whether the item is charcoal. */
        public static boolean charcoal(String itemId) {
            return CHARCOAL.equals(itemId);
        }

        /**
         * The stone slot goes by qi worth, the water slot by waterOf and the coal slot by id. The
         * bucket slot and any out-of-range index always return false.
         */
        public static boolean fits(int slot, String itemId, long stoneWorth) {
            return switch (slot) {
                case STONES -> stoneWorth > 0;
                case WATER -> waterOf(itemId) > 0;
                case COAL -> charcoal(itemId);
                default -> false; // BUCKETS is output; nothing else is a slot
            };
        }

        /** How much water the drum can still take, in whole millibuckets;
         *  NaN counts as empty. */
        public static int room(double water) {
            // A partly filled millibucket counts as full. For example, 2500.4 becomes
            // ceil(2500.399999), which is 2501, so room is 1499. Drift such as 2999.9999995 rounds
            // to 3000, leaving room 1000.
            double held = Math.max(0, Double.isNaN(water) ? 0 : water);
            return Math.max(0, TANK - (int) Math.ceil(held - HAIR));
        }

        /** How much of an offer the drum actually TAKES — never more than
         *  offered, never more than there is room for. */
        public static int fill(double water, int offered) {
            // The offer is clamped to the room. For example, with water 3500 and an offer of 1000,
            // the drum takes 500. A negative offer takes 0.
            return Math.max(0, Math.min(Math.max(0, offered), room(water)));
        }

        /** A bucket pours only when its empty bucket has somewhere to go
         *  and the drum has a whole bucket of room. */
        public static boolean pours(double water, boolean hasSpareBucketSpace) {
            // For example, water 3000.5 leaves room 999, so the bucket waits even though the drum
            // is almost a bucket short.
            return hasSpareBucketSpace && room(water) >= BUCKET;
        }

        /** A block melts only once the previous one is used up —
         *  one lump in the drum at a time. */
        public static boolean melts(int partialMelt, double water) {
            // The lump in the drum must be fully poured (partialMelt at most 0) before another
            // block is taken, so a block's water is never lost or overwritten.
            return partialMelt <= 0 && room(water) > 0;
        }

        /** Oxygen still owed to the room — the gap between where it stands
         *  and full. */
        public static double want(int volume, AirRooms.Rules.Air air, double fullPercent) {
            // Clamped at zero, so a room already above full reads as wanting nothing. A missing
            // room or zero volume also gives 0.
            if (volume <= 0 || air == null) return 0;
            return Math.max(0, AirRooms.Rules.full(volume, fullPercent) - air.oxygen());
        }

        /** The qi one step needs: the full rate, prorated to the part of
         *  the output that is wanted. */
        public static double qiWanted(double want, double perHour, double qiPerHour) {
            // The !(x > 0) guards also reject NaN. Example: want 30, perHour 100, qiPerHour 200
            // gives 30 × 200 / 100 = 60 qi. A want above perHour is capped at the full 200.
            if (!(perHour > 0) || !(want > HAIR)) return 0;
            return Math.min(perHour, want) * Math.max(0, qiPerHour) / perHour;
        }

        /** One step of work: the oxygen made and the water and qi it costs,
         *  limited by what is wanted and by what is held. */
        public record Making(double oxygen, double water, double qi) {
            public static final Making IDLE = new Making(0, 0, 0);
        }

        /**
         * Output is the smallest of the rate, the want, and what the held water and qi can each
         * pay for. Example: perHour 100, water 50/h, qi 200/h, want 30, water held 10, qi held
         * 1000. That gives per-unit costs of 0.5 and 2, and made = min(30, 20, 500) = 20, costing
         * 10 water and 40 qi.
         */
        public static Making making(double want, double perHour, double waterPerHour,
                                    double qiPerHour, double waterHeld, double qiHeld) {
            // Written as !(x > 0) so that NaN inputs also give IDLE.
            if (!(want > HAIR) || !(perHour > 0) || !(waterPerHour > 0) || !(qiPerHour > 0)) {
                return Making.IDLE;
            }
            if (!(waterHeld > 0) || !(qiHeld > 0)) return Making.IDLE;
            double perWater = waterPerHour / perHour;
            double perQi = qiPerHour / perHour;
            double made = Math.min(Math.min(perHour, want),
                    Math.min(waterHeld / perWater, qiHeld / perQi));
            if (!(made > 0)) return Making.IDLE;
            // The min against what is held keeps rounding from charging more water or qi than the
            // entity holds, so its subtraction never goes below zero.
            return new Making(made,
                    Math.min(waterHeld, made * perWater),
                    Math.min(qiHeld, made * perQi));
        }

        /** How much CO₂ one step's charcoal may really take out of the
         *  room: never more than is there, never more than the coal has
         *  left, never a negative. */
        public static double soaked(double co2, double airyScrub, double coalDose) {
            // Example: CO₂ 5, scrub rate 2, charge 8 takes min(2, min(5, 8)) = 2. With a charge of
            // 1.5 the step takes 1.5. A NaN or non-positive charge, or no CO₂, gives 0.
            if (!(coalDose > 0) || !(co2 > HAIR)) return 0;
            return Math.max(0, Math.min(Math.max(0, airyScrub),
                    Math.min(co2, coalDose)));
        }

        /** Whether another piece of charcoal is needed: there is CO₂ to
         *  scrub and the charge left cannot cover one step. */
        public static boolean takesCharcoal(double co2, double airyScrub, double charcoal) {
            // Example: CO₂ 5, scrub rate 2, charge 1.5. Since 1.5 < min(2, 5), a piece is loaded.
            // With a scrub rate of 0 or less the bound is 0, so no piece is ever taken.
            return co2 > HAIR && charcoal < Math.min(Math.max(0, airyScrub), co2);
        }

        /** The states the menu shows, one for oxygen and one for CO₂,
         *  kept apart so that neither hides the other. */
        public static int oxygenState(boolean airy, boolean hasVolume, boolean ready,
                                      boolean hasWater, boolean hasQi) {
            // The first true test wins. A room that wants no oxygen reads RESTING even when the
            // drum is dry, and NO_WATER hides NO_STONES when both are missing.
            if (airy) return AIRY;
            if (!hasVolume) return NO_ROOM;
            if (ready) return RESTING;
            if (!hasWater) return NO_WATER;
            if (!hasQi) return NO_STONES;
            return WORKING;
        }

        /**
         * Same priority as oxygenState. A clean room reads RESTING whatever the charcoal slot
         * holds.
         */
        public static int co2State(boolean airy, boolean hasVolume, boolean ready,
                                   boolean hasCharcoal) {
            if (airy) return AIRY;
            if (!hasVolume) return NO_ROOM;
            if (ready) return RESTING;
            if (!hasCharcoal) return NO_CHARCOAL;
            return WORKING;
        }

        /** Translation key suffixes for each {@link
         *  #oxygenState} / {@link #co2State}. */
        public static String oxygenWord(int state) {
            // WORKING and any unknown number both fall to "making".
            return switch (state) {
                case AIRY -> "air_here";
                case NO_ROOM -> "no_room";
                case RESTING -> "full";
                case NO_WATER -> "no_water";
                case NO_STONES -> "no_stones";
                default -> "making";
            };
        }

        public static String co2Word(int state) {
            // WORKING and any unknown number both fall to "scrubbing".
            return switch (state) {
                case AIRY -> "air_here";
                case NO_ROOM -> "no_room";
                case RESTING -> "clean";
                case NO_CHARCOAL -> "no_charcoal";
                default -> "scrubbing";
            };
        }

        /** A figure rides in two synced-data slots, 16 bits in each. */
        public static int low(int packed) {
            // Menu data slots are synced as 16-bit values, so a wider figure is sent as its low
            // and high halves.
            return packed & 0xFFFF;
        }

        public static int high(int packed) {
            return (packed >>> 16) & 0xFFFF;
        }

        /**
         * Example: 70000 splits into low 4464 and high 1, and join(4464, 1) gives 65536 + 4464 =
         * 70000 again.
         */
        public static int join(int low, int high) {
            return (high & 0xFFFF) << 16 | (low & 0xFFFF);
        }

        /** Tenths of a litre, saturating at the largest figure an int can
         *  carry; a NaN figure is zero. */
        public static int tenths(double litres) {
            // Example: 2.34 litres gives round(23.4) = 23. NaN and negatives give 0, and anything
            // past Integer.MAX_VALUE saturates there.
            if (!(litres > 0)) return 0;
            return (int) Math.min(Integer.MAX_VALUE, Math.round(litres * 10));
        }

        public static String tenthsText(int tenths) {
            // Example: 23 gives "2.3" and 40 gives "4". Negatives are shown as 0.
            int t = Math.max(0, tenths);
            return t % 10 == 0 ? String.valueOf(t / 10) : (t / 10) + "." + (t % 10);
        }

        /** The fraction a bar should show, between 0 and 1. */
        public static double share(double value, double whole) {
            // Example: share(3, 2) is capped at 1.0. A zero or NaN whole gives 0 rather than a
            // division.
            if (!(whole > 0) || !(value > 0)) return 0;
            return Math.min(1.0, value / whole);
        }
    }

    /* --- the block --- */

    /**
     * The array block: it faces the player who placed it, is lit while it
     * makes oxygen and dry while its drum is empty.
     */
    public static final class ArrayBlock extends Block implements EntityBlock {

        /**
         * FACING is set on placement. serverTick keeps LIT and DRY in step with the entity's work
         * and water.
         */
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
        public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
        /** The drum holds no water. */
        public static final BooleanProperty DRY = BooleanProperty.m_61465_("dry");

        public ArrayBlock() {
            // The light lambda reads LIT, so the block glows at level 9 only while the entity
            // reports oxygen made.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(3.5F, 6.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_56742_)
                    .m_60953_(state -> state.m_61143_(LIT) ? 9 : 0));
            // A fresh block faces north, unlit and dry. That matches a new entity, which holds no
            // water and has made nothing.
            m_49959_(f_49792_.m_61090_()
                    .m_61124_(FACING, Direction.NORTH)
                    .m_61124_(LIT, false).m_61124_(DRY, true));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            // All three properties must be declared here, because the defaults and every later
            // state change set them.
            builder.m_61104_(FACING, LIT, DRY);
        }

        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            // Only FACING comes from the placement context. LIT and DRY keep the defaults set in
            // the constructor.
            return m_49966_().m_61124_(FACING,
                    context.m_8125_().m_122424_());
        }

        @Override
        public BlockState m_6843_(BlockState state, Rotation rotation) {
            // Rotation turns only FACING, so LIT and DRY carry over unchanged.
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
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            // No ticker is given when level.m_5776_() holds or the type is not ENTITY. serverTick
            // also returns at once for any level that is not a ServerLevel.
            if (level.m_5776_() || type != ENTITY.get()) return null;
            return (l, pos, s, entity) -> {
                if (entity instanceof ArrayEntity array) array.serverTick(l, pos, s);
            };
        }

        @Override
        @SuppressWarnings("deprecation")
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
            // On this side the click is reported as handled and nothing more is done. The menu
            // opens from the other side.
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            // The server opens the menu.
            if (level.m_7702_(pos) instanceof ArrayEntity array
                    && player instanceof ServerPlayer server) {
                // The position is written into the open-screen buffer. The client constructor
                // reads nothing from it and relies on synced slots and data.
                NetworkHooks.openScreen(server, array, pos);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void m_6810_(BlockState state, Level level, BlockPos pos,
                             BlockState next, boolean moving) {
            // The held items drop when the block goes.
            if (!state.m_60713_(next.m_60734_()) && level.m_7702_(pos) instanceof ArrayEntity array) {
                // Each stack is dropped as a copy and its slot then emptied, so the same items
                // cannot drop a second time.
                for (int i = 0; i < Rules.SLOTS; i++) {
                    ItemStack stack = array.slots.getStackInSlot(i);
                    if (!stack.m_41619_()) Block.m_49840_(level, pos, stack.m_41777_());
                    array.slots.setStackInSlot(i, ItemStack.f_41583_);
                }
            }
            super.m_6810_(state, level, pos, next, moving);
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Only a lit block makes particles, and then on roughly one call in three.
            if (!state.m_61143_(LIT) || random.m_188503_(3) != 0) return;
            // The spawn point sits 0.56 along the facing, just past the face. Jitter is spread
            // only across the face, because each axis's jitter is scaled by the absolute step on
            // the other axis. The velocity carries the particles outward along the facing.
            Direction facing = state.m_61143_(FACING);
            // Particles drift out of the front face.
            double x = pos.m_123341_() + 0.5 + facing.m_122429_() * 0.56
                    + (random.m_188500_() - 0.5) * 0.5 * Math.abs(facing.m_122431_());
            double y = pos.m_123342_() + 0.3 + random.m_188500_() * 0.5;
            double z = pos.m_123343_() + 0.5 + facing.m_122431_() * 0.56
                    + (random.m_188500_() - 0.5) * 0.5 * Math.abs(facing.m_122429_());
            level.m_7106_(ParticleTypes.f_123796_, x, y, z,
                    facing.m_122429_() * 0.02, 0.01, facing.m_122431_() * 0.02);
        }
    }

    /** The array's item, with a two-line tooltip. */
    public static final class ArrayItem extends BlockItem {
        public ArrayItem(Block block) {
            // The item is marked UNCOMMON and places ArrayBlock.
            super(block, new Item.Properties().m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            // The two tooltip lines are appended after whatever the base class adds.
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_(STONES_KEY).m_130940_(ChatFormatting.GRAY));
        }
    }

    /* --- the BlockEntity: fuel, a melting block, a water drum and a
           charcoal charge --- */

    public static final class ArrayEntity extends BlockEntity implements MenuProvider {

        /**
         * The entity's change hook runs on every slot change, so slot edits are saved without
         * extra calls.
         */
        final ItemStackHandler slots = newSlots(this::m_6596_);

        /**
         * What automation sees: items go into every slot but the bucket
         * slot, and only the bucket slot gives items back.
         */
        final IItemHandler intake = new IItemHandler() {
            @Override
            public int getSlots() {
                return Rules.SLOTS;
            }

            @Override
            public ItemStack getStackInSlot(int slot) {
                return slots.getStackInSlot(slot);
            }

            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                // A stack offered to the bucket slot comes back whole. Other slots go through the
                // handler, which applies fits.
                return slot == Rules.BUCKETS ? stack : slots.insertItem(slot, stack, simulate);
            }

            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                // Only the bucket slot yields items. Every other slot returns an empty stack, so
                // automation cannot pull fuel or water back out.
                return slot == Rules.BUCKETS ? slots.extractItem(slot, amount, simulate) : ItemStack.f_41583_;
            }

            @Override
            public int getSlotLimit(int slot) {
                return slots.getSlotLimit(slot);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return slots.isItemValid(slot, stack);
            }
        };

        /**
         * One water tank that can be filled but never drained. It reads and writes the entity's
         * water field directly.
         */
        final IFluidHandler tank = new IFluidHandler() {
            @Override
            public int getTanks() {
                return 1;
            }

            @Override
            public FluidStack getFluidInTank(int tank) {
                // Floored with HAIR, so 999.9999995 reports 1000 while 999.5 reports 999.
                int held = (int) Math.floor(water + Rules.HAIR);
                return held > 0 ? new FluidStack(Fluids.f_76193_, held) : FluidStack.EMPTY;
            }

            @Override
            public int getTankCapacity(int tank) {
                return Rules.TANK;
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) {
                return isWater(stack);
            }

            @Override
            public int fill(FluidStack resource, FluidAction action) {
                if (!isWater(resource)) return 0;
                // The drum takes what it has room for.
                int took = Rules.fill(water, resource.getAmount());
                if (took > 0 && action.execute()) {
                    water += took;
                    m_6596_();
                }
                return took;
            }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return FluidStack.EMPTY; // the drum cannot be drained
            }

            @Override
            public FluidStack drain(int maxDrain, FluidAction action) {
                return FluidStack.EMPTY;
            }
        };

        /**
         * These are rebuilt in reviveCaps, since a LazyOptional stays dead once invalidated.
         */
        private LazyOptional<IItemHandler> intakeCap = LazyOptional.of(() -> intake);
        private LazyOptional<IFluidHandler> tankCap = LazyOptional.of(() -> tank);

        /** Qi taken in from fuel, and the top it was last filled to. */
        double store;
        long storeTop;
        /** Litres of water the drum holds. */
        double water;
        /** Water still to come from the block being melted. */
        int melt;
        /** The charcoal charge left in it: how much CO₂ it will still eat,
         *  against the ceiling of the charge that was put in. */
        double charcoal;
        int charcoalTop;

        /** What the UI is allowed to say. */
        int oxygenState = Rules.NO_ROOM;
        int co2State = Rules.NO_ROOM;

        /** Last step of each kind, for the readout. */
        double made;
        double spentWater;
        double spentQi;
        double scrubbed;

        /** Ticks counted, so the array works once a second. */
        int clock;

        /** Game time of the next probe for a room. */
        long nextLook;

        public ArrayEntity(BlockPos pos, BlockState state) {
            super(ENTITY.get(), pos, state);
        }

        static boolean isWater(FluidStack stack) {
            return stack != null && !stack.isEmpty() && stack.getFluid().m_6212_(Fluids.f_76193_);
        }

        /** The qi held, as a whole number. */
        public long getCurrentQi() {
            // Rounds up, so a sliver of qi still reads as 1. HAIR stops 12.0000005 from reading as
            // 13.
            return Math.max(0, (long) Math.ceil(store - Rules.HAIR));
        }

        public long getMaxQi() {
            // Falls back to stoneQiLow, or 1 if that is not positive, so a bar drawn against this
            // never divides by zero before any fuel is loaded.
            long top = Math.max(storeTop, (long) Math.ceil(store));
            return top > 0 ? top : Math.max(1, UniverseNumbers.stoneQiLow);
        }

        /** A figure by its ArrayMenu F_ index. */
        int figure(int index) {
            // The four per-step figures go out in tenths. Water, qi, melt and charcoal go out as
            // whole numbers, rounded the same way as the tank and getCurrentQi.
            return switch (index) {
                case ArrayMenu.F_MADE -> Rules.tenths(made);
                case ArrayMenu.F_WATER_RATE -> Rules.tenths(spentWater);
                case ArrayMenu.F_QI_RATE -> Rules.tenths(spentQi);
                case ArrayMenu.F_SCRUBBED -> Rules.tenths(scrubbed);
                case ArrayMenu.F_WATER -> (int) Math.floor(water + Rules.HAIR);
                case ArrayMenu.F_QI -> (int) Math.min(Integer.MAX_VALUE, Math.ceil(store - Rules.HAIR));
                case ArrayMenu.F_QI_TOP -> (int) Math.min(Integer.MAX_VALUE,
                        Math.max(storeTop, (long) Math.ceil(store)));
                case ArrayMenu.F_MELT -> Math.max(0, melt);
                case ArrayMenu.F_COAL -> (int) Math.ceil(Math.max(0, charcoal) - Rules.HAIR);
                case ArrayMenu.F_COAL_TOP -> Math.max(charcoalTop, (int) Math.ceil(charcoal));
                default -> 0;
            };
        }

        void serverTick(Level level, BlockPos pos, BlockState state) {
            if (!(level instanceof ServerLevel server)) return;
            clock++;
            // Work once a second.
            if (clock % 20 != 0) return;

            // Refill runs before work, so water added this second can be spent in the same step.
            refill(server, pos);
            boolean working = work(server, pos);

            // Lit while oxygen is being made.
            boolean lit = working;
            // Dry while the drum is empty.
            boolean dry = !(water > Rules.HAIR);
            // The state is written only when LIT or DRY actually changes, sparing a block update
            // on every quiet second.
            if (state.m_61143_(ArrayBlock.LIT) != lit || state.m_61143_(ArrayBlock.DRY) != dry) {
                level.m_7731_(pos, state.m_61124_(ArrayBlock.LIT, lit)
                        .m_61124_(ArrayBlock.DRY, dry), 3);
            }
        }

        /** Tops up the drum: first from the block still melting, then with
         *  one item from the water slot. */
        void refill(ServerLevel level, BlockPos pos) {
            // Melt water is poured first, so a block already taken is used up before the slot is
            // looked at.
            if (melt > 0) {
                int poured = Rules.fill(water, melt);
                water += poured;
                melt -= poured;
                if (poured > 0) m_6596_();
            }

            ItemStack in = slots.getStackInSlot(Rules.WATER);
            String id = idOf(in);
            int worth = Rules.waterOf(id);
            // An item with no water value leaves the slot untouched.
            if (worth <= 0) return;

            if (Rules.WATER_BUCKET.equals(id)) {
                ItemStack held = slots.getStackInSlot(Rules.BUCKETS);
                // The emptied bucket needs room in the bucket slot.
                boolean room = held.m_41619_()
                        || (held.m_150930_(Items.f_42446_) && held.m_41613_() < held.m_41741_());
                // The full bucket stays in place until both the output space and a whole bucket of
                // room are there.
                if (!Rules.pours(water, room)) return;
                slots.extractItem(Rules.WATER, 1, false);
                water += Rules.BUCKET;
                // setStackInSlot is used because the slot's own check refuses every item, empty
                // buckets included.
                slots.setStackInSlot(Rules.BUCKETS, held.m_41619_()
                        ? new ItemStack(Items.f_42446_)
                        : held.m_255036_(held.m_41613_() + 1));
                level.m_5594_(null, pos, SoundEvents.f_11778_,
                        SoundSource.BLOCKS, 0.6F, 1.0F);
            } else {
                // A new block waits until the previous lump is fully poured and the drum has some
                // room.
                if (!Rules.melts(melt, water)) return;
                slots.extractItem(Rules.WATER, 1, false);
                // Example: blue ice into an empty drum sets melt to 81000. 4000 pours now and
                // 77000 stays in melt for later seconds.
                melt = worth;
                // The first of it is water this same second.
                int poured = Rules.fill(water, melt);
                water += poured;
                melt -= poured;
            }
            // This runs for both the bucket and the melt path, so the drum change is saved.
            m_6596_();
        }

        /** @return whether the array made oxygen this step */
        boolean work(ServerLevel level, BlockPos pos) {
            // Clears last step's readout, so every early return below leaves zeros.
            scrubbed = spentWater = spentQi = made = 0;

            // Outside the scope of AirRooms there is no air to keep.
            if (!AirRooms.inScope(level)) {
                oxygenState = co2State = Rules.AIRY;
                return false;
            }

            AirRooms.Room room = AirRooms.roomBeside(level, pos);
            if (room == null) {
                // No room beside the array; probe for one now and then.
                oxygenState = co2State = Rules.NO_ROOM;
                long now = level.m_46467_();
                if (now >= nextLook) {
                    // Waits 20 ticks times max(2, airProbeSeconds × 2). For example, a setting of
                    // 3 gives 120 ticks, and a setting of 0 still waits 40.
                    nextLook = now + 20L * Math.max(2, UniverseNumbers.airProbeSeconds * 2);
                    AirRooms.lookBeside(level, pos);
                }
                return false;
            }

            AirRooms.Rules.Air air = room.air();

            // Oxygen is made only when some is wanted, and only to make
            // up what the room is short of.
            double want = Rules.want(room.volume, air, UniverseNumbers.airFullOxygen);
            // The Rules methods call this an hourly rate. The step applies it as is, once per
            // second.
            double perHour = UniverseNumbers.arrayOxygen;

            // Fresh fuel is taken only when oxygen is wanted, there is
            // water, and the store cannot pay for this step.
            if (want > Rules.HAIR && water > Rules.HAIR
                    && store < Rules.qiWanted(want, perHour, UniverseNumbers.arrayQi)) {
                // At most one fuel item is taken per step. If that is still short, making uses
                // what the store holds.
                refuel();
            }

            // Computed after refuel, so a freshly loaded item already pays for this step.
            Rules.Making making = Rules.making(want, perHour,
                    UniverseNumbers.arrayWater, UniverseNumbers.arrayQi, water, store);

            // Load another piece of charcoal when the charge cannot cover
            // a step, then scrub with what the charge holds.
            double co2 = Math.max(0, air.co2());
            if (Rules.takesCharcoal(co2, UniverseNumbers.arrayCharcoalScrub, charcoal)) {
                takeCharcoal();
            }
            // The dose uses the charge after any load above, so a new piece scrubs in the same
            // step.
            double dose = Rules.soaked(co2, UniverseNumbers.arrayCharcoalScrub, charcoal);

            // States are set after the loads, so a slot that just supplied fuel or charcoal does
            // not read as empty.
            oxygenState = Rules.oxygenState(false, true, !(want > Rules.HAIR),
                    water > Rules.HAIR, store > Rules.HAIR);
            co2State = Rules.co2State(false, true, !(co2 > Rules.HAIR), charcoal > Rules.HAIR);

            // When neither oxygen nor scrubbing happens, the spent figures stay zero and nothing
            // is saved.
            if (!(making.oxygen() > 0) && !(dose > 0)) return false;

            // The room is handed both amounts together, and only after that are the costs taken
            // from the entity.
            AirRooms.supply(level, room, making.oxygen(), dose);
            water = Math.max(0, water - making.water());
            store = Math.max(0, store - making.qi());
            charcoal = Math.max(0, charcoal - dose);

            made = making.oxygen();
            spentWater = making.water();
            spentQi = making.qi();
            scrubbed = dose;
            m_6596_();
            // Returns true only for oxygen. A step that only scrubbed leaves the block unlit.
            return made > 0;
        }

        /** Takes one fuel item from the stone slot into the store. */
        void refuel() {
            ItemStack fuel = slots.getStackInSlot(Rules.STONES);
            long worth = AirArray.worth(fuel);
            // An empty or worthless stone slot leaves the store as it is.
            if (worth <= 0) return;
            // A bucket of diluted water leaves its empty bucket in the
            // bucket slot, so it needs room there.
            if (DilutedWater.bucketGrade(fuel) != null) {
                ItemStack held = slots.getStackInSlot(Rules.BUCKETS);
                boolean room = held.m_41619_()
                        || (held.m_150930_(Items.f_42446_) && held.m_41613_() < held.m_41741_());
                if (!room) return;
                slots.extractItem(Rules.STONES, 1, false);
                slots.setStackInSlot(Rules.BUCKETS, held.m_41619_()
                        ? new ItemStack(Items.f_42446_) : held.m_255036_(held.m_41613_() + 1));
            } else {
                slots.extractItem(Rules.STONES, 1, false);
            }
            store += worth;
            // The top is reset to the new store, so a fresh load shows a full bar. Example: store
            // 0.4 plus 100 gives store 100.4 and top 101.
            storeTop = (long) Math.ceil(store);
        }

        /** Loads one piece of charcoal into the charge; the top is set to
         *  the new charge so a fresh load shows full. */
        void takeCharcoal() {
            // Only the coal slot's item is checked. An empty slot leaves the charge as it is.
            if (!Rules.charcoal(idOf(slots.getStackInSlot(Rules.COAL)))) return;
            slots.extractItem(Rules.COAL, 1, false);
            // A negative charcoalCo2 setting adds nothing rather than draining the charge.
            charcoal += Math.max(0, UniverseNumbers.charcoalCo2);
            charcoalTop = (int) Math.ceil(charcoal);
        }

        @Override
        public Component m_5446_() {
            // The menu title is the block's own name.
            return BLOCK.get().m_49954_();
        }

        @Override
        public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
            // The server menu shares the live slots and data, so edits in it reach the entity at
            // once.
            return new ArrayMenu(id, inventory, slots, data,
                    ContainerLevelAccess.m_39289_(f_58857_, f_58858_));
        }

        /* --- synced data: the two states, then each figure split over
               two slots --- */

        final ContainerData data = new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Indices 0 and 1 are the states. Above them each figure takes two indices, even
                // for the low half and odd for the high. For example, index 7 gives at 5, which is
                // the high half of F_QI_RATE.
                if (index == ArrayMenu.D_OXYGEN) return oxygenState;
                if (index == ArrayMenu.D_CO2) return co2State;
                int at = index - ArrayMenu.D_FIGURES;
                // Out-of-range indices read 0 rather than throwing.
                if (at < 0 || at >= ArrayMenu.FIGURES * 2) return 0;
                int figure = figure(at / 2);
                return at % 2 == 0 ? Rules.low(figure) : Rules.high(figure);
            }

            @Override
            public void m_8050_(int index, int value) {
                // The server owns these.
            }

            @Override
            public int m_6499_() {
                // Must match the SimpleContainerData size built by the client constructor.
                return ArrayMenu.DATA;
            }
        };

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Size is forced to SLOTS before reading, so the handler keeps four slots whatever
            // size was saved.
            if (tag.m_128425_("slots", 10)) {
                CompoundTag s = tag.m_128469_("slots");
                s.m_128405_("Size", Rules.SLOTS);
                slots.deserializeNBT(s);
            } else if (tag.m_128425_("stones", 10)) {
                // Older saves kept only the stone slot; it moves into the
                // first slot.
                ItemStackHandler old = new ItemStackHandler(1);
                old.deserializeNBT(tag.m_128469_("stones"));
                slots.setStackInSlot(Rules.STONES, old.getStackInSlot(0));
            }
            // Every value is clamped on load. Water is also capped at TANK, so a bad tag cannot
            // overfill the drum.
            store = Math.max(0, tag.m_128459_("store"));
            storeTop = Math.max(0, tag.m_128454_("storeTop"));
            water = Math.max(0, Math.min(Rules.TANK, tag.m_128459_("water")));
            melt = Math.max(0, tag.m_128451_("melt"));
            charcoal = Math.max(0, tag.m_128459_("charcoal"));
            charcoalTop = Math.max(0, tag.m_128451_("charcoalTop"));
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // These keys must match the ones read in m_142466_.
            tag.m_128365_("slots", slots.serializeNBT());
            tag.m_128347_("store", store);
            tag.m_128356_("storeTop", storeTop);
            tag.m_128347_("water", water);
            tag.m_128405_("melt", melt);
            tag.m_128347_("charcoal", charcoal);
            tag.m_128405_("charcoalTop", charcoalTop);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            // The side is ignored, so every face offers the same item handler and tank.
            if (capability == ForgeCapabilities.ITEM_HANDLER) return intakeCap.cast();
            if (capability == ForgeCapabilities.FLUID_HANDLER) return tankCap.cast();
            return super.getCapability(capability, side);
        }

        @Override
        public void invalidateCaps() {
            super.invalidateCaps();
            // Invalidating both tells any holders of these handlers to drop them.
            intakeCap.invalidate();
            tankCap.invalidate();
        }

        @Override
        public void reviveCaps() {
            super.reviveCaps();
            // Fresh optionals are needed because the old ones stay invalid for good.
            intakeCap = LazyOptional.of(() -> intake);
            tankCap = LazyOptional.of(() -> tank);
        }
    }

    /* --- the container --- */

    public static final class ArrayMenu extends AbstractContainerMenu {

        /** Indices of {@link ContainerData}, one constant per meaning. */
        public static final int D_OXYGEN = 0; // one of Rules' states
        /**
         * The figures follow from D_FIGURES upward, two indices per figure.
         */
        public static final int D_CO2 = 1;    // one of Rules' states
        public static final int D_FIGURES = 2;

        /** The figures; the first four are in tenths. */
        public static final int F_MADE = 0;
        public static final int F_WATER_RATE = 1;
        public static final int F_QI_RATE = 2;
        public static final int F_SCRUBBED = 3;
        public static final int F_WATER = 4;
        public static final int F_QI = 5;
        public static final int F_QI_TOP = 6;
        public static final int F_MELT = 7;
        public static final int F_COAL = 8;
        public static final int F_COAL_TOP = 9;
        public static final int FIGURES = 10;

        /**
         * Two states plus ten figures at two halves each gives 22 data slots.
         */
        public static final int DATA = D_FIGURES + 2 * FIGURES;

        public static final int WIDTH = 176;
        public static final int HEIGHT = 194;

        /** Where the four machine slots sit. */
        public static final int[][] SLOT_AT = {{16, 20}, {72, 20}, {72, 40}, {128, 20}};
        public static final int INVENTORY_Y = 112;
        public static final int HOTBAR_Y = 170;

        final IItemHandler held;
        final ContainerData data;
        final ContainerLevelAccess access;

        /** The client's constructor. The slots and data are synced, so
         *  nothing is read from the buffer. */
        public ArrayMenu(int id, Inventory inventory, FriendlyByteBuf extra) {
            // newSlots(null) gives the client a local handler with the same fits rules, so its
            // slot checks agree with the server's.
            this(id, inventory, newSlots(null),
                    new SimpleContainerData(DATA),
                    ContainerLevelAccess.f_39287_);
        }

        ArrayMenu(int id, Inventory inventory, IItemHandler slots,
                  ContainerData data, ContainerLevelAccess access) {
            super(MENU.get(), id);
            m_38886_(data, DATA);
            this.held = slots;
            this.data = data;
            this.access = access;

            // Menu slots 0 to 3 are the machine, 4 to 30 the main inventory and 31 to 39 the
            // hotbar. quickMoveStack relies on this order.
            for (int i = 0; i < Rules.SLOTS; i++) {
                m_38897_(new SlotItemHandler(slots, i, SLOT_AT[i][0], SLOT_AT[i][1]));
            }
            for (int row = 0; row < 3; row++) {
                for (int col = 0; col < 9; col++) {
                    m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, INVENTORY_Y + row * 18));
                }
            }
            for (int col = 0; col < 9; col++) {
                m_38897_(new Slot(inventory, col, 8 + col * 18, HOTBAR_Y));
            }
            m_38884_(data);
        }

        /** A figure by its F_ index, joined from its two data slots. */
        public int figure(int index) {
            // Example: F_QI (5) joins data indices 12 (low) and 13 (high).
            return Rules.join(data.m_6413_(D_FIGURES + 2 * index), data.m_6413_(D_FIGURES + 2 * index + 1));
        }

        public int oxygenState() {
            return data.m_6413_(D_OXYGEN);
        }

        public int co2State() {
            return data.m_6413_(D_CO2);
        }

        @Override
        public boolean m_6875_(Player player) {
            return m_38889_(access, player, BLOCK.get());
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            // An index outside the slot list, or an empty slot, moves nothing.
            Slot slot = index >= 0 && index < f_38839_.size() ? f_38839_.get(index) : null;
            if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
            ItemStack stack = slot.m_7993_();
            ItemStack before = stack.m_41777_();
            // Shift-click moves between the machine slots and the
            // player's inventory.
            if (index < Rules.SLOTS) {
                // From a machine slot, items go to the player's slots, filled from the end of the
                // list.
                if (!m_38903_(stack, Rules.SLOTS, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else {
                // From the player, items go to the machine slots, where each slot's check sends
                // them only where fits allows. The bucket slot never takes anything.
                if (!m_38903_(stack, 0, Rules.SLOTS, false)) return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                slot.m_5852_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
            // When nothing moved, returning empty ends the shift-click loop.
            if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
            slot.m_142406_(player, stack);
            return before;
        }
    }

    /* --- creative tab --- */

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only SpiritualWater's tab gets these items. Every other tab's event is ignored.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(ITEM);
        event.accept(AirGauge.ITEM);
        event.accept(AirlockFrame.ITEM);
        event.accept(GasValves.VENT_ITEM);
        event.accept(GasValves.VALVE_ITEM);
        event.accept(GasValves.FILTER_ITEM);
    }

    /**
     * Must be called once with the mod bus. It registers all four deferred registers and the
     * creative tab listener.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
        modBus.addListener(AirArray::fillCreativeTab);
    }
}
