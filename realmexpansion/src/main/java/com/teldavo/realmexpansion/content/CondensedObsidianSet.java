/*
 * Defines the full set of condensed spirit obsidian building blocks as one Piece table and
 * registers a block and a same-named rare item for each piece through two deferred registers. The
 * static block walks the pieces in declaration order and fills BLOCK_OF and ITEM_OF with lazy
 * suppliers. make later builds the block class that the piece's Kind chooses, with stairs also
 * copying the base block chosen by Source. register must be handed the mod event bus so these
 * suppliers run. Once registration is done, blockOf, itemOf and fillAfter read the two maps.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * <p>凝仙黑曜石整套建材：方块、柱、台阶、楼梯、墙、门、活板门、梯子、栅栏、栅栏门、
 * 按钮、压力板、栏杆，每件都带同名物品。</p>
 */
public final class CondensedObsidianSet {
    /** 按钮按下后保持的刻数。 */
    public static final int BUTTON_TICKS = 20;

    /** 门、活板门、压力板、按钮共用的方块组与声响。 */
    public static final BlockSetType SET_TYPE = new BlockSetType(
            "teldavo_realm_expansion:condensed_spirit_obsidian",
            true,
            net.minecraft.world.level.block.SoundType.f_154680_,
            net.minecraft.sounds.SoundEvents.f_12055_, net.minecraft.sounds.SoundEvents.f_12056_, // 门
            net.minecraft.sounds.SoundEvents.f_12011_, net.minecraft.sounds.SoundEvents.f_12012_, // 栅栏门
            net.minecraft.sounds.SoundEvents.f_12448_, net.minecraft.sounds.SoundEvents.f_12449_,
            net.minecraft.sounds.SoundEvents.f_12443_, net.minecraft.sounds.SoundEvents.f_12444_);

    /** 楼梯所仿的底方块。 */
    public enum Source { STONE, BRICKS, POLISHED, TILES }

    /** 每件的方块形状。 */
    public enum Kind {
        /**
         * Kind chooses the block class in make. BLOCK, and any kind without its own branch,
         * becomes a plain Block.
         */
        BLOCK, PILLAR, SLAB, STAIRS, WALL,
        DOOR, TRAPDOOR, LADDER, FENCE, FENCE_GATE, BUTTON, PRESSURE_PLATE, BARS
    }

    /**
     * 每一件：注册名 · 形状 · 底方块。
     */
    public enum Piece {
        /**
         * Source is read only through base, which only the STAIRS branch of make calls. For the
         * other kinds it is stored but does not change the block that is built.
         */
        BRICKS("condensed_spirit_obsidian_bricks", Kind.BLOCK, Source.POLISHED),
        POLISHED("polished_condensed_spirit_obsidian", Kind.BLOCK, Source.STONE),
        TILES("condensed_spirit_obsidian_tiles", Kind.BLOCK, Source.BRICKS),
        CHISELED("chiseled_condensed_spirit_obsidian", Kind.BLOCK, Source.BRICKS),

        PILLAR("condensed_spirit_obsidian_pillar", Kind.PILLAR, Source.STONE),

        SLAB("condensed_spirit_obsidian_slab", Kind.SLAB, Source.STONE),
        STAIRS("condensed_spirit_obsidian_stairs", Kind.STAIRS, Source.STONE),
        WALL("condensed_spirit_obsidian_wall", Kind.WALL, Source.STONE),

        BRICK_SLAB("condensed_spirit_obsidian_brick_slab", Kind.SLAB, Source.BRICKS),
        BRICK_STAIRS("condensed_spirit_obsidian_brick_stairs", Kind.STAIRS, Source.BRICKS),
        BRICK_WALL("condensed_spirit_obsidian_brick_wall", Kind.WALL, Source.BRICKS),

        POLISHED_SLAB("polished_condensed_spirit_obsidian_slab", Kind.SLAB, Source.POLISHED),
        POLISHED_STAIRS("polished_condensed_spirit_obsidian_stairs", Kind.STAIRS, Source.POLISHED),
        POLISHED_WALL("polished_condensed_spirit_obsidian_wall", Kind.WALL, Source.POLISHED),

        TILE_SLAB("condensed_spirit_obsidian_tile_slab", Kind.SLAB, Source.TILES),
        TILE_STAIRS("condensed_spirit_obsidian_tile_stairs", Kind.STAIRS, Source.TILES),
        TILE_WALL("condensed_spirit_obsidian_tile_wall", Kind.WALL, Source.TILES),

        DOOR("condensed_spirit_obsidian_door", Kind.DOOR, Source.STONE),
        TRAPDOOR("condensed_spirit_obsidian_trapdoor", Kind.TRAPDOOR, Source.POLISHED),
        LADDER("condensed_spirit_obsidian_ladder", Kind.LADDER, Source.STONE),
        FENCE("condensed_spirit_obsidian_fence", Kind.FENCE, Source.POLISHED),
        FENCE_GATE("condensed_spirit_obsidian_fence_gate", Kind.FENCE_GATE, Source.POLISHED),
        BUTTON("condensed_spirit_obsidian_button", Kind.BUTTON, Source.POLISHED),
        PRESSURE_PLATE("condensed_spirit_obsidian_pressure_plate", Kind.PRESSURE_PLATE, Source.POLISHED),
        /**
         * Declaration order is also the order in which fillAfter places the items in the creative
         * tab.
         */
        BARS("condensed_spirit_obsidian_bars", Kind.BARS, Source.STONE);

        private final String registryName;
        private final Kind kind;
        private final Source source;

        Piece(String registryName, Kind kind, Source source) {
            this.registryName = registryName;
            this.kind = kind;
            this.source = source;
        }

        public String registryName() { return registryName; }
        public Kind kind() { return kind; }
        public Source source() { return source; }
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Both maps are filled only by the static block below, one entry per Piece, so every Piece has
     * a key.
     */
    private static final Map<Piece, RegistryObject<Block>> BLOCK_OF = new EnumMap<>(Piece.class);
    private static final Map<Piece, RegistryObject<Item>> ITEM_OF = new EnumMap<>(Piece.class);

    // 每一件注册方块与同名物品；门用双高物品。
    static {
        // The loop runs when the class is loaded. The lambdas are suppliers that the registers
        // call later, during registration.
        for (Piece piece : Piece.values()) {
            RegistryObject<Block> block = BLOCKS.register(piece.registryName(), () -> make(piece));
            BLOCK_OF.put(piece, block);
            // The item supplier calls block.get(). This relies on Forge filling the block registry
            // before the item registry. Doors get the double-high item so they are placed as two
            // blocks.
            ITEM_OF.put(piece, ITEMS.register(piece.registryName(), () -> piece.kind() == Kind.DOOR
                    ? new DoubleHighBlockItem(block.get(), new Item.Properties().m_41497_(Rarity.RARE))
                    : new BlockItem(block.get(), new Item.Properties().m_41497_(Rarity.RARE))));
        }
    }

    private CondensedObsidianSet() {
    }

    /**
     * Reads sibling blocks through get, so it works only once blocks are registered. Example:
     * BRICK_STAIRS has Source BRICKS, so it copies the default state of the BRICKS piece.
     */
    static BlockState base(Source source) {
        return switch (source) {
            case STONE -> HardenedSpiritObsidian.BLOCK.get().m_49966_();
            case BRICKS -> BLOCK_OF.get(Piece.BRICKS).get().m_49966_();
            case POLISHED -> BLOCK_OF.get(Piece.POLISHED).get().m_49966_();
            case TILES -> BLOCK_OF.get(Piece.TILES).get().m_49966_();
        };
    }

    /**
     * Every kind starts from HardenedSpiritObsidian.properties(), and some branches add one or two
     * more property calls.
     */
    private static Block make(Piece piece) {
        return switch (piece.kind()) {
            case PILLAR -> new RotatedPillarBlock(HardenedSpiritObsidian.properties());
            case SLAB -> new SlabBlock(HardenedSpiritObsidian.properties());
            // The base state is passed as a supplier, so base is not called while the stairs block
            // itself is being built.
            case STAIRS -> new StairBlock(() -> base(piece.source()), HardenedSpiritObsidian.properties());
            case WALL -> new WallBlock(HardenedSpiritObsidian.properties().m_280606_());
            case DOOR -> new DoorBlock(HardenedSpiritObsidian.properties().m_60955_(), SET_TYPE);
            // This property call gets a lambda that always returns false, whatever state, level,
            // position or type it is given.
            case TRAPDOOR -> new TrapDoorBlock(HardenedSpiritObsidian.properties().m_60955_()
                    .m_60922_((state, level, pos, type) -> false), SET_TYPE);
            case LADDER -> new LadderBlock(HardenedSpiritObsidian.properties().m_280574_().m_60955_());
            case FENCE -> new FenceBlock(HardenedSpiritObsidian.properties().m_280606_());
            case FENCE_GATE -> new FenceGateBlock(HardenedSpiritObsidian.properties().m_280606_(),
                    net.minecraft.sounds.SoundEvents.f_12012_, net.minecraft.sounds.SoundEvents.f_12011_);
            // BUTTON_TICKS is passed as the button's active duration.
            case BUTTON -> new ButtonBlock(HardenedSpiritObsidian.properties().m_60910_(), SET_TYPE, BUTTON_TICKS, false);
            case PRESSURE_PLATE -> new PressurePlateBlock(PressurePlateBlock.Sensitivity.MOBS,
                    HardenedSpiritObsidian.properties().m_280606_().m_60910_(), SET_TYPE);
            case BARS -> new IronBarsBlock(HardenedSpiritObsidian.properties().m_60955_());
            default -> new Block(HardenedSpiritObsidian.properties());
        };
    }

    /**
     * Both lookups call get on the registry object, so they only work after the registers have
     * been filled.
     */
    public static Block blockOf(Piece piece) {
        return BLOCK_OF.get(piece).get();
    }

    public static Item itemOf(Piece piece) {
        return ITEM_OF.get(piece).get();
    }

    public static int count() {
        // With the current table this is 25, one per Piece.
        return Piece.values().length;
    }

    /**
     * 把整套依次排进创造页签里 {@code after} 之后，返回排在最后的那一件。
     */
    static ItemStack fillAfter(BuildCreativeModeTabContentsEvent event, ItemStack after) {
        // Each new stack is put after the previous one, so the set keeps declaration order as one
        // run. The returned last stack lets a caller keep adding after it.
        ItemStack last = after;
        for (Piece piece : Piece.values()) {
            ItemStack next = new ItemStack(ITEM_OF.get(piece).get());
            event.getEntries().putAfter(last, next, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            last = next;
        }
        return last;
    }

    public static void register(IEventBus modBus) {
        // Both registers must be attached to the mod bus, or their suppliers never run and every
        // get fails.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
