/*
 * Registers spirit obsidian with its dust, powder, spiritual essence cluster and crystal, gives
 * the items their tooltips and their order in the creative tab, and makes lava and spiritual water
 * turn to stone. register attaches the deferred registers and two listeners to the mod bus. At
 * common setup installInteractions adds one interaction for lava and one for each spiritual water
 * fluid type from WaterTierLookup, and all of them place their result through settle. A volatile
 * flag, checked and set under the class lock, keeps that install to a single run. touches answers
 * whether any neighbour of a cell is in the ANY_SHAPE tag.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;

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
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidInteractionRegistry;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spirit obsidian: the stone that forms where lava meets spiritual water,
 * together with its dust and powder and the spiritual essence cluster and
 * crystal.
 *
 * The lava turn is wired through the Forge fluid-interaction registry once, at
 * common setup: lava meeting spiritual water, and spiritual water with lava
 * straight above it.
 */
public final class SpiritObsidian {

    /**
     * Never instantiated; every member is static.
     */
    private SpiritObsidian() {
    }

    /** The stone's hardness and blast resistance. */
    private static final float HARDNESS = 10.0F;

    /**
     * Passed with HARDNESS into stoneProperties.
     */
    private static final float BLAST_RESISTANCE = 1_200.0F;

    /** The light level the stone gives off. */
    private static final int LIGHT = 5;

    /** One tick in this many shows a mote over the stone. */
    private static final int MOTE_RARITY = 14;

    /** The level event for the lava fizz. */
    private static final int LAVA_FIZZ = 1501;

    /**
     * Each call builds a new Properties chain, and other classes in the package can reach it. The
     * light is LIGHT for every state, because the lambda ignores its argument.
     */
    static BlockBehaviour.Properties stoneProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283745_)
                .m_60918_(SoundType.f_56744_)
                .m_60913_(HARDNESS, BLAST_RESISTANCE)
                .m_60999_()
                .m_60953_(state -> LIGHT);
    }

    /**
     * Blocks and items collect here while the class initialises and are attached to the bus by
     * register.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    /**
     * Holds the stone's item, the dust, powder and crystal items, and the cluster's item.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Tag covering every shape of this stone. */
    public static final TagKey<Block> ANY_SHAPE = BlockTags.create(
            new ResourceLocation("teldavo_realm_expansion", "spirit_obsidian"));

    /**
     * The stone itself: it shows a rare mote above it and hands its random ticks to
     * {@link SpiritualEssence}.
     */
    public static final RegistryObject<Block> SPIRIT_OBSIDIAN = BLOCKS.register("spirit_obsidian",
            () -> new Block(stoneProperties()) {
                // Keeps the base behaviour, then adds the occasional mote from animate.
                @Override
                public void m_214162_(net.minecraft.world.level.block.state.BlockState state,
                        Level level, BlockPos pos, RandomSource random) {
                    super.m_214162_(state, level, pos, random);
                    animate(level, pos, random);
                }

                @Override
                public boolean m_6724_(BlockState state) {
                    return true;
                }

                // Does nothing but forward; the essence logic on a tick lives entirely in
                // SpiritualEssence.tick.
                @Override
                public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
                    SpiritualEssence.tick(level, pos, random);
                }

            });

    /**
     * The block's form in the hand, registered at rarity {@link Rarity#UNCOMMON}
     * so its name shades in the rarity's color in a tooltip.
     */
    public static final RegistryObject<Item> SPIRIT_OBSIDIAN_ITEM = ITEMS.register("spirit_obsidian",
            () -> new BlockItem(SPIRIT_OBSIDIAN.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /** Item ids, shared with the models and names they reference. */
    public static final String DUST_NAME = "spirit_obsidian_dust";

    /**
     * Also used by Told to build the powder's tooltip key.
     */
    public static final String POWDER_NAME = "spirit_obsidian_powder";

    /**
     * The tooltip key becomes "tooltip.teldavo_realm_expansion.spirit_obsidian_dust"; the dust
     * keeps the default rarity, unlike the powder.
     */
    public static final RegistryObject<Item> DUST = ITEMS.register(DUST_NAME,
            () -> new Told(new Item.Properties(), DUST_NAME));

    /**
     * Same Told pattern as the dust, but at UNCOMMON rarity.
     */
    public static final RegistryObject<Item> POWDER = ITEMS.register(POWDER_NAME,
            () -> new Told(new Item.Properties().m_41497_(Rarity.UNCOMMON), POWDER_NAME));

    /** Item ids for the essence cluster, shared with its models and names. */
    public static final String CLUSTER_NAME = "spiritual_essence_cluster";

    /**
     * Also used by Told to build the crystal's tooltip key.
     */
    public static final String CRYSTAL_NAME = "spiritual_essence_crystal";

    /** The spiritual essence cluster block. */
    public static final RegistryObject<Block> ESSENCE_CLUSTER = BLOCKS.register(CLUSTER_NAME,
            SpiritualEssenceCluster::new);

    /** The cluster's form in the hand, registered at rarity {@link Rarity#UNCOMMON}. */
    public static final RegistryObject<Item> ESSENCE_CLUSTER_ITEM = ITEMS.register(CLUSTER_NAME,
            () -> new ClusterItem(ESSENCE_CLUSTER.get()));

    /** The spiritual essence crystal. */
    public static final RegistryObject<Item> ESSENCE_CRYSTAL = ITEMS.register(CRYSTAL_NAME,
            () -> new Told(new Item.Properties().m_41497_(Rarity.UNCOMMON), CRYSTAL_NAME));

    /**
     * The cluster carried in the hand: the tip reads the stage stored in the stack's
     * block state, or stage three when there is none.
     */
    static final class ClusterItem extends BlockItem {
        /**
         * Fixes UNCOMMON rarity here, so callers pass only the block.
         */
        ClusterItem(net.minecraft.world.level.block.Block block) {
            super(block, new Item.Properties().m_41497_(Rarity.UNCOMMON));
        }

        /**
         * Adds two lines after the base ones: an aqua stage line and a gray general line.
         */
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            // A stack with no BlockStateTag, such as one from the creative tab, shows stage three.
            int stage = 3;
            CompoundTag held = stack.m_41737_("BlockStateTag");
            if (held != null) {
                try {
                    // Reads the STAGE property's value as text under the property's own name; text
                    // that is not an integer throws and is caught below.
                    stage = Integer.parseInt(held.m_128461_(SpiritualEssenceCluster.STAGE.m_61708_()));
                } catch (NumberFormatException unreadable) {
                    // an unreadable stage keeps the default of three
                }
            }
            // Clamps the stage so the key is always stage.0 to stage.3, for example "7" shows as 3
            // and "-2" as 0.
            stage = Math.max(0, Math.min(3, stage));
            // The stage text comes from the language file entry for the clamped number.
            tooltip.add(Component.m_237115_(
                    "block.teldavo_realm_expansion.spiritual_essence_cluster.stage." + stage)
                    .m_130940_(ChatFormatting.AQUA));
            // The general line uses CLUSTER_NAME, which matches the key pattern Told builds for
            // the other items.
            tooltip.add(Component.m_237115_("tooltip.teldavo_realm_expansion." + CLUSTER_NAME)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** An item with one gray tooltip line keyed by its name. */
    static final class Told extends Item {
        /**
         * Built once in the constructor and reused for every tooltip.
         */
        private final String tipKey;

        Told(Item.Properties properties, String name) {
            super(properties);
            // For CRYSTAL_NAME this gives
            // "tooltip.teldavo_realm_expansion.spiritual_essence_crystal".
            tipKey = "tooltip.teldavo_realm_expansion." + name;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(tipKey).m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Idle presence: a rare mote rising above the stone.
     */
    private static void animate(Level level, BlockPos pos, RandomSource random) {
        // Only one value out of 0 to 13 passes, so a mote shows on about one call in 14.
        if (random.m_188503_(MOTE_RARITY) != 0) {
            return;
        }
        // Only where there is air above it.
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
            return;
        }
        // The mote starts 0.02 above the top face at a random x and z inside the block, and rises
        // with speed 0.008 plus a random share of up to 0.01.
        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + random.m_188500_(),
                pos.m_123342_() + 1.02D,
                pos.m_123343_() + random.m_188500_(),
                0.0D, 0.008D + random.m_188500_() * 0.01D, 0.0D);
    }

    /**
     * Read and written only inside the synchronized installInteractions, so calls from several
     * threads still install once.
     */
    private static volatile boolean installed;

    /**
     * Wires lava and spiritual water together so they form spirit obsidian.
     *
     * Returns how many fluid interactions were added. A second call adds nothing
     * and returns 0.
     */
    public static synchronized int installInteractions() {
        // Any call after the first returns 0 and touches the registry no more.
        if (installed) {
            return 0;
        }
        // The flag is set before any work, so if a registration throws partway, later calls still
        // return 0 and do not retry.
        installed = true;
        // lava meeting spiritual water
        FluidType lavaType = ForgeMod.LAVA_TYPE.get();
        // The test on the lava side asks WaterTierLookup whether the fluid at the neighbouring
        // cell is spiritual, so every tier counts.
        FluidInteractionRegistry.addInteraction(lavaType, new FluidInteractionRegistry.InteractionInformation(
                (level, lavaPos, waterPos, lavaState) -> WaterTierLookup.isSpiritual(level.m_6425_(waterPos)),
                (level, lavaPos, waterPos, lavaState) -> {
                    // a lava source becomes spirit obsidian, flowing lava a plain block
                    net.minecraft.world.level.block.state.BlockState into = lavaState.m_76170_()
                            ? SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_()
                            : Blocks.f_50652_.m_49966_();
                    // The lava cell is replaced; the spiritual water stays.
                    settle(level, lavaPos, into);
                }));
        // Counts the one interaction added for lava.
        int registered = 1;
        // Adds one interaction for each spiritual fluid type. Its test passes only when the
        // neighbour is exactly the cell above the water and holds fluid in that tag.
        for (FluidType type : WaterTierLookup.types()) {
            FluidInteractionRegistry.addInteraction(type, new FluidInteractionRegistry.InteractionInformation(
                    // lava straight above the water turns the water into spirit obsidian
                    (level, waterPos, neighbour, waterState) -> neighbour.equals(waterPos.m_7494_())
                            && level.m_6425_(neighbour).m_205070_(FluidTags.f_13132_),
                    (level, waterPos, neighbour, waterState) ->
                            settle(level, waterPos, SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_())));
            // The total is 1 plus the number of spiritual types.
            registered++;
        }
        // A count still at 1 means types() was empty, so only lava-side interactions exist; the
        // method still returns 1.
        if (registered == 1) {
            // no spiritual water fluids to hook onto
            TeldavoRealmExpansion.LOGGER.warn("[{}] No spiritual water fluids were registered when the lava "
                    + "interactions were installed, so lava falling straight into spiritual water will replace "
                    + "it instead of turning to spirit obsidian.", "teldavo_realm_expansion");
        }
        // For example, three spiritual fluid types return 4.
        return registered;
    }

    /** Places the block Forge's fluid-place event settles on, with the lava fizz and its sound. */
    private static void settle(Level level, BlockPos pos,
            net.minecraft.world.level.block.state.BlockState into) {
        // The event may swap the block, so the state it returns is placed, not into.
        BlockState placed = ForgeEventFactory.fireFluidPlaceBlockEvent(level, pos, pos, into);
        level.m_46597_(pos, placed);
        // The fizz and the sound both play at the replaced cell.
        level.m_46796_(LAVA_FIZZ, pos, 0);
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7F, 1.3F);
    }

    /**
     * Acts only for SpiritualWater's tab, and orders the entries stone, dust, powder, cluster,
     * crystal.
     */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        // The stone is added first so the putAfter calls below have an anchor.
        event.accept(SPIRIT_OBSIDIAN_ITEM);
        var stone = new ItemStack(SPIRIT_OBSIDIAN_ITEM.get());
        var dust = new ItemStack(DUST.get());
        // Each putAfter anchors on the stack placed just before it, building the chain one entry
        // at a time.
        event.getEntries().putAfter(stone, dust, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.getEntries().putAfter(dust,
                new ItemStack(POWDER.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        // the essence line sits after the powder: the cluster first, the crystal after it.
        var cluster = new ItemStack(ESSENCE_CLUSTER_ITEM.get());
        // Anchors on a new powder stack rather than the one placed above.
        event.getEntries().putAfter(new ItemStack(POWDER.get()),
                cluster, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        event.getEntries().putAfter(cluster,
                new ItemStack(ESSENCE_CRYSTAL.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }

    /** Whether any of the six neighbours of this cell is spirit obsidian of any shape. */
    public static boolean touches(Level level, BlockPos pos) {
        // Checks all six directions, including up and down, and stops at the first match.
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_204336_(ANY_SHAPE)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Must run once with the mod event bus, so the registers and both listeners are attached
     * before registration and setup fire.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritObsidian::fillCreativeTab);
        // Common setup comes after registries are filled, so the fluid types and the stone exist
        // when the interactions are added.
        modBus.addListener(SpiritObsidian::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        // The count is not used here; a repeated setup only returns 0.
        installInteractions();
    }
}
