package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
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
 * Spirit obsidian: the block left where lava meets spiritual water, and the fluid
 * interactions that produce it.
 * <p>
 * The interactions are registered for every fluid the water family reports when they
 * are installed.
 */
public final class SpiritObsidian {

    private SpiritObsidian() {
    }

    /** Destroy time. */
    private static final float HARDNESS = 50.0F;

    /** Explosion resistance. */
    private static final float BLAST_RESISTANCE = 1200.0F;

    /** The light level the block gives off. */
    private static final int LIGHT = 5;

    /** One in this many animation ticks spawns a particle above the block. */
    private static final int MOTE_RARITY = 14;

    /** Level event played where the lava hardens. */
    private static final int LAVA_FIZZ = 1501;

    public static final DeferredRegister<Block> BLOCKS
            = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS
            = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    static BlockBehaviour.Properties stoneProperties() {
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283745_)
                .m_60918_(SoundType.f_154654_)
                .m_60913_(HARDNESS, BLAST_RESISTANCE)
                .m_60999_()
                .m_60953_(state -> LIGHT);
    }

    /** Every shape of the material: the block and all of its cuts. */
    public static final TagKey<Block> ANY_SHAPE = BlockTags.create(
            new ResourceLocation("teldavo_realm_expansion", "spirit_obsidian"));

    public static final RegistryObject<Block> SPIRIT_OBSIDIAN = BLOCKS.register(
            "spirit_obsidian", () -> new Block(stoneProperties()) {
                @Override
                public void m_214162_(BlockState state, Level level, BlockPos pos,
                                      RandomSource random) {
                    super.m_214162_(state, level, pos, random);
                    animate(level, pos, random);
                }
            });

    public static final RegistryObject<Item> SPIRIT_OBSIDIAN_ITEM = ITEMS.register(
            "spirit_obsidian", () -> new BlockItem(SPIRIT_OBSIDIAN.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Now and then, a particle rising from the top face, but only when the block above
     * is air.
     */
    private static void animate(Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(MOTE_RARITY) != 0) return;
        if (!level.m_8055_(pos.m_7494_()).m_60795_()) return;

        level.m_7106_(ParticleTypes.f_123810_,
                pos.m_123341_() + random.m_188500_(),
                pos.m_123342_() + 1.02D,
                pos.m_123343_() + random.m_188500_(),
                0.0D, 0.008D + random.m_188500_() * 0.01D, 0.0D);
    }

    private static volatile boolean installed;

    /**
     * Lava meeting spiritual water hardens into {@link #SPIRIT_OBSIDIAN}. Only the water
     * that is *spiritual* counts: ordinary water keeps vanilla's behaviour.
     * <p>
     * Two directions: lava next to spiritual water, and lava directly above it.
     * Calling it again after the first time does nothing.
     *
     * @return the number of interactions added, or 0 if they were already installed
     */
    public static synchronized int installInteractions() {
        if (installed) return 0;
        installed = true;

        FluidType lava = ForgeMod.LAVA_TYPE.get();

        FluidInteractionRegistry.addInteraction(lava,
                new FluidInteractionRegistry.InteractionInformation(
                        // lava beside spiritual water: a lava source hardens into spirit
                        // obsidian, flowing lava into cobblestone
                        (level, lavaPos, neighbour, lavaState) ->
                                WaterTierLookup.isSpiritual(level.m_6425_(neighbour)),
                        (level, lavaPos, neighbour, lavaState) -> {
                            BlockState leaving = lavaState.m_76170_()
                                    ? SPIRIT_OBSIDIAN.get().m_49966_()
                                    : Blocks.f_50652_.m_49966_();
                            settle(level, lavaPos, leaving);
                        })
        );

        // and lava directly above spiritual water: the water itself hardens
        int added = 1;
        for (FluidType water : WaterTierLookup.types()) {
            FluidInteractionRegistry.addInteraction(water,
                    new FluidInteractionRegistry.InteractionInformation(
                            (level, waterPos, neighbour, waterState) ->
                                    neighbour.equals(waterPos.m_7494_())
                                            && level.m_6425_(neighbour).m_205070_(FluidTags.f_13132_),
                            (level, waterPos, neighbour, waterState) ->
                                    settle(level, waterPos, SPIRIT_OBSIDIAN.get().m_49966_()))
            );
            added++;
        }

        if (added == 1) {
            TeldavoRealmExpansion.LOGGER.warn(
                    "[{}] No spiritual water fluids were registered when the lava interactions were installed, so lava falling straight into spiritual water will replace it instead of turning to spirit obsidian.",
                    "teldavo_realm_expansion");
        }

        return added;
    }

    /**
     * Write the result and play the vanilla fizz. Routed through
     * {@code fireFluidPlaceBlockEvent} so listeners can change the placed block.
     */
    private static void settle(Level level, BlockPos pos, BlockState result) {
        level.m_46597_(pos,
                ForgeEventFactory.fireFluidPlaceBlockEvent(level, pos, pos, result));
        level.m_46796_(LAVA_FIZZ, pos, 0);
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.7F, 1.3F);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(SPIRIT_OBSIDIAN_ITEM);
    }

    /** Whether any of the six neighbouring blocks is in {@link #ANY_SHAPE}. */
    public static boolean touches(Level level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (level.m_8055_(pos.m_121945_(side)).m_204336_(ANY_SHAPE)) {
                return true;
            }
        }
        return false;
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritObsidian::fillCreativeTab);
        modBus.addListener(SpiritObsidian::onCommonSetup);
    }

    private static void onCommonSetup(FMLCommonSetupEvent event) {
        installInteractions();
    }
}
