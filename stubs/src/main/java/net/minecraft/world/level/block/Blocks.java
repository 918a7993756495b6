/* Stand-in for Minecraft's Blocks (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.AcaciaTreeGrower;
import net.minecraft.world.level.block.grower.BirchTreeGrower;
import net.minecraft.world.level.block.grower.CherryTreeGrower;
import net.minecraft.world.level.block.grower.DarkOakTreeGrower;
import net.minecraft.world.level.block.grower.JungleTreeGrower;
import net.minecraft.world.level.block.grower.MangroveTreeGrower;
import net.minecraft.world.level.block.grower.OakTreeGrower;
import net.minecraft.world.level.block.grower.SpruceTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.PushReaction;

/**
 * The vanilla blocks, registered under their ids in the block registry. The fields are the blocks the mod names;
 * the other vanilla blocks it looks up by id (building blocks, flowers, corals, leaves, torches) are registered
 * by the static block below without a field.
 */
public class Blocks {
    private static final Map<String, Block> BY_ID = new HashMap<>();
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_222994_().m_60996_().m_280170_()));
    /**
     * Minecraft's grass block is a GrassBlock that spreads to dirt and takes bone meal; here it is
     * a plain Block.
     */
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F).m_60977_().m_60918_(SoundType.f_56740_)));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50546_ = register("coarse_dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50599_ = register("podzol", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50652_ = register("cobblestone", new Block(stone(2.0F)));
    public static final Block f_50705_ = register("oak_planks", new Block(wood()));
    public static final Block f_50746_ = register("oak_sapling", new SaplingBlock(new OakTreeGrower(), plant()));
    public static final Block f_50747_ = register("spruce_sapling", new SaplingBlock(new SpruceTreeGrower(), plant()));
    public static final Block f_50748_ = register("birch_sapling", new SaplingBlock(new BirchTreeGrower(), plant()));
    public static final Block f_50749_ = register("jungle_sapling", new SaplingBlock(new JungleTreeGrower(), plant()));
    public static final Block f_50750_ = register("acacia_sapling", new SaplingBlock(new AcaciaTreeGrower(), plant()));
    public static final Block f_50751_ = register("dark_oak_sapling", new SaplingBlock(new DarkOakTreeGrower(), plant()));
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_222994_()));
    public static final Block f_49990_ = register("water", new LiquidBlock(() -> Fluids.f_76193_, liquid()));
    public static final Block f_49991_ = register("lava", new LiquidBlock(() -> Fluids.f_76195_, liquid().m_60953_(state -> 15)));
    public static final Block f_49992_ = register("sand", new FallingBlock(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_49994_ = register("gravel", new FallingBlock(Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(wood()));
    public static final Block f_50034_ = register("grass", new TallGrassBlock(plant().m_280170_()));
    public static final Block f_50035_ = register("fern", new TallGrassBlock(plant().m_280170_()));
    public static final Block f_50037_ = register("seagrass", new SeagrassBlock(plant().m_280170_()));
    public static final Block f_50038_ = register("tall_seagrass", new TallSeagrassBlock(plant().m_280170_()));
    public static final Block f_50058_ = register("glass", new GlassBlock(Properties.m_284310_().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    /**
     * Minecraft uses WitherRoseBlock here, which gives wither to mobs that touch it; this stub
     * uses a plain FlowerBlock.
     */
    public static final Block f_50070_ = register("wither_rose", new FlowerBlock(() -> MobEffects.f_19615_, 8, plant()));
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(stone(2.0F)));
    public static final Block f_50080_ = register("obsidian", new Block(Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F)));
    /**
     * Minecraft's fire is a FireBlock that spreads and burns out; this stub registers a bare
     * BaseFireBlock subclass instead.
     */
    public static final Block f_50083_ = register("fire", new BaseFireBlock(plant().m_280170_().m_60953_(state -> 15), 1.0F) { });
    public static final Block f_50086_ = register("oak_stairs", new StairBlock(() -> Blocks.f_50705_.m_49966_(), wood()));
    public static final Block f_50087_ = register("chest", new ChestBlock(wood().m_60978_(2.5F), () -> BlockEntityType.f_58918_));
    public static final Block f_50092_ = register("wheat", new CropBlock(plant().m_60977_()));
    public static final Block f_50093_ = register("farmland", new FarmBlock(Properties.m_284310_().m_60977_().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    /**
     * Minecraft's snow is a SnowLayerBlock with a layers property; here it is a plain Block
     * without one.
     */
    public static final Block f_50125_ = register("snow", new Block(Properties.m_284310_().m_280170_().m_60978_(0.1F).m_60918_(SoundType.f_56745_)));
    /**
     * Minecraft's ice is an IceBlock that melts in bright light and leaves water when broken; this
     * stub uses HalfTransparentBlock.
     */
    public static final Block f_50126_ = register("ice", new HalfTransparentBlock(Properties.m_284310_().m_60911_(0.98F).m_60977_().m_60978_(0.5F).m_60918_(SoundType.f_56744_).m_60955_()));
    /**
     * A plain Block here; Minecraft's CactusBlock grows and hurts entities that touch it.
     */
    public static final Block f_50128_ = register("cactus", new Block(Properties.m_284310_().m_60977_().m_60978_(0.4F).m_60918_(SoundType.f_56745_)));
    public static final Block f_50129_ = register("clay", new Block(Properties.m_284310_().m_60978_(0.6F).m_60918_(SoundType.f_56739_)));
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(wood()));
    public static final Block f_50154_ = register("oak_door", new DoorBlock(wood().m_60978_(3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50196_ = register("lily_pad", new WaterlilyBlock(plant().m_60966_()));
    public static final Block f_50222_ = register("stone_bricks", new Block(stone(1.5F)));
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(stone(1.5F)));
    public static final Block f_50224_ = register("cracked_stone_bricks", new Block(stone(1.5F)));
    public static final Block f_50259_ = register("end_stone", new Block(Properties.m_284310_().m_60999_().m_60913_(3.0F, 9.0F)));
    public static final Block f_50354_ = register("packed_ice", new Block(Properties.m_284310_().m_60911_(0.98F).m_60978_(0.5F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50359_ = register("tall_grass", new DoublePlantBlock(plant().m_280170_()));
    public static final Block f_50360_ = register("large_fern", new DoublePlantBlock(plant().m_280170_()));
    public static final Block f_50386_ = register("sea_lantern", new Block(Properties.m_284310_().m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60953_(state -> 15)));
    public static final Block f_50398_ = register("oak_slab", new SlabBlock(wood()));
    public static final Block f_50441_ = register("purpur_pillar", new RotatedPillarBlock(stone(1.5F, 6.0F)));
    /**
     * Minecraft uses FrostedIceBlock, whose age makes it melt away; this stub uses
     * HalfTransparentBlock.
     */
    public static final Block f_50449_ = register("frosted_ice", new HalfTransparentBlock(Properties.m_284310_().m_60911_(0.98F).m_60977_().m_60978_(0.5F).m_60918_(SoundType.f_56744_).m_60955_()));
    /**
     * Minecraft's MagmaBlock hurts entities standing on it; this stub registers a plain Block.
     */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60999_().m_60977_().m_60978_(0.5F).m_60953_(state -> 3)));
    public static final Block f_50469_ = register("purpur_slab", new SlabBlock(stone(2.0F, 6.0F)));
    /**
     * Minecraft's EndRodBlock can face any direction; this plain Block has no facing property.
     */
    public static final Block f_50489_ = register("end_rod", new Block(Properties.m_284310_().m_60966_().m_60953_(state -> 14).m_60918_(SoundType.f_56736_).m_60955_()));
    public static final Block f_50492_ = register("purpur_block", new Block(stone(1.5F, 6.0F)));
    public static final Block f_50567_ = register("sea_pickle", new SeaPickleBlock(Properties.m_284310_().m_60953_(state -> SeaPickleBlock.m_56132_(state) ? 0 : 3 + 3 * state.m_61143_(SeaPickleBlock.f_56074_)).m_60955_()));
    public static final Block f_50568_ = register("blue_ice", new HalfTransparentBlock(Properties.m_284310_().m_60978_(2.8F).m_60911_(0.989F).m_60918_(SoundType.f_56744_)));
    public static final Block f_50575_ = register("kelp", new KelpBlock(plant().m_60977_()));
    public static final Block f_50576_ = register("kelp_plant", new KelpPlantBlock(plant()));
    public static final Block f_50682_ = register("soul_lantern", new LanternBlock(Properties.m_284310_().m_60999_().m_60978_(3.5F).m_60918_(SoundType.f_56743_).m_60953_(state -> 10).m_60955_()));
    /**
     * Minecraft's SweetBerryBushBlock has an age and hurts entities inside it; this stub uses a
     * plain BushBlock.
     */
    public static final Block f_50685_ = register("sweet_berry_bush", new BushBlock(plant().m_60977_()));
    public static final Block f_50706_ = register("gilded_blackstone", new Block(stone(1.5F, 6.0F)));
    public static final Block f_50723_ = register("crying_obsidian", new Block(Properties.m_284310_().m_60999_().m_60913_(50.0F, 1200.0F).m_60953_(state -> 10)));
    public static final Block f_50730_ = register("blackstone", new Block(stone(1.5F, 6.0F)));
    public static final Block f_50734_ = register("polished_blackstone", new Block(stone(2.0F, 6.0F)));
    public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(stone(1.5F, 6.0F)));
    public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(stone(1.5F, 6.0F)));
    public static final Block f_152480_ = register("light", new LightBlock(Properties.m_284310_().m_280170_().m_60913_(-1.0F, 3600000.8F).m_222994_().m_60953_(state -> state.m_61143_(LightBlock.f_153657_)).m_60955_().m_60910_()));
    public static final Block f_152481_ = register("dirt_path", new DirtPathBlock(Properties.m_284310_().m_60978_(0.65F).m_60918_(SoundType.f_56740_)));
    public static final Block f_152490_ = register("amethyst_block", new AmethystBlock(Properties.m_284310_().m_60978_(1.5F).m_60918_(SoundType.f_154654_).m_60999_()));
    /**
     * Minecraft's AmethystClusterBlock has facing and waterlogged properties; here it is a plain
     * Block.
     */
    public static final Block f_152492_ = register("amethyst_cluster", new Block(Properties.m_284310_().m_60955_().m_60978_(1.5F).m_60918_(SoundType.f_154655_).m_60953_(state -> 5)));
    public static final Block f_152496_ = register("tuff", new Block(stone(1.5F, 6.0F)));
    /**
     * Minecraft's PowderSnowBlock lets entities sink in and freezes them; here it is a plain
     * Block.
     */
    public static final Block f_152499_ = register("powder_snow", new Block(Properties.m_284310_().m_60978_(0.25F).m_60918_(SoundType.f_56745_).m_60910_()));
    /**
     * Minecraft's azalea is an AzaleaBlock that bone meal grows into a tree; both azaleas here are
     * plain BushBlocks.
     */
    public static final Block f_152541_ = register("azalea", new BushBlock(plant().m_60966_().m_60955_()));
    public static final Block f_152542_ = register("flowering_azalea", new BushBlock(plant().m_60966_().m_60955_()));
    public static final Block f_152549_ = register("rooted_dirt", new Block(Properties.m_284310_().m_60978_(0.5F).m_60918_(SoundType.f_56739_)));
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(deepslate(3.0F)));
    public static final Block f_152551_ = register("cobbled_deepslate", new Block(deepslate(3.5F)));
    public static final Block f_152555_ = register("polished_deepslate", new Block(deepslate(3.5F)));
    /**
     * Minecraft's PointedDripstoneBlock has tip direction, thickness and waterlogged properties;
     * here it is a plain Block with none.
     */
    public static final Block f_152588_ = register("pointed_dripstone", new Block(Properties.m_284310_().m_60955_().m_60913_(1.5F, 3.0F)));
    /**
     * Minecraft registers a MangrovePropaguleBlock, with hanging and age properties; this stub
     * uses a plain SaplingBlock.
     */
    public static final Block f_220831_ = register("mangrove_propagule", new SaplingBlock(new MangroveTreeGrower(0.85F), plant()));
    public static final Block f_271334_ = register("cherry_sapling", new SaplingBlock(new CherryTreeGrower(), plant()));

    static {
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"}) {
            woodFamily(wood, wood + "_log", wood + "_wood");
            // Minecraft makes mangrove leaves a MangroveLeavesBlock and cherry leaves a
            // CherryLeavesBlock; here every kind is a plain LeavesBlock.
            register(wood + "_leaves", new LeavesBlock(leaves()));
        }
        register("azalea_leaves", new LeavesBlock(leaves()));
        register("flowering_azalea_leaves", new LeavesBlock(leaves()));
        woodFamily("crimson", "crimson_stem", "crimson_hyphae");
        woodFamily("warped", "warped_stem", "warped_hyphae");
        register("bamboo_block", new RotatedPillarBlock(wood()));
        register("stripped_bamboo_block", new RotatedPillarBlock(wood()));
        register("bamboo_planks", new Block(wood()));
        register("bamboo_mosaic", new Block(wood()));
        register("bamboo_mosaic_stairs", new StairBlock(() -> BY_ID.get("bamboo_mosaic").m_49966_(), wood()));
        register("bamboo_mosaic_slab", new SlabBlock(wood()));
        register("bamboo_stairs", new StairBlock(() -> BY_ID.get("bamboo_planks").m_49966_(), wood()));
        register("bamboo_slab", new SlabBlock(wood()));
        woodShapes("bamboo", WoodType.f_271128_);

        rock("stone", "stone", 1.5F, false);
        register("stone_pressure_plate", new PressurePlateBlock(PressurePlateBlock.Sensitivity.MOBS,
                stone(0.5F).m_60910_(), BlockSetType.f_271208_));
        register("stone_button", new ButtonBlock(Properties.m_284310_().m_60910_().m_60978_(0.5F),
                BlockSetType.f_271208_, 20, false));
        rock("cobblestone", "cobblestone", 2.0F, true);
        rock("mossy_cobblestone", "mossy_cobblestone", 2.0F, true);
        register("smooth_stone", new Block(stone(2.0F)));
        register("smooth_stone_slab", new SlabBlock(stone(2.0F)));
        shapes("stone_bricks", "stone_brick", 1.5F, true);
        register("chiseled_stone_bricks", new Block(stone(1.5F)));
        shapes("mossy_stone_bricks", "mossy_stone_brick", 1.5F, true);
        for (String kind : new String[] {"granite", "diorite", "andesite"}) {
            rock(kind, kind, 1.5F, true);
            rock("polished_" + kind, "polished_" + kind, 1.5F, false);
        }
        rock("cobbled_deepslate", "cobbled_deepslate", 3.5F, true);
        register("chiseled_deepslate", new Block(deepslate(3.5F)));
        rock("polished_deepslate", "polished_deepslate", 3.5F, true);
        register("deepslate_bricks", new Block(deepslate(3.5F)));
        register("cracked_deepslate_bricks", new Block(deepslate(3.5F)));
        shapes("deepslate_bricks", "deepslate_brick", 3.5F, true);
        register("deepslate_tiles", new Block(deepslate(3.5F)));
        register("cracked_deepslate_tiles", new Block(deepslate(3.5F)));
        shapes("deepslate_tiles", "deepslate_tile", 3.5F, true);
        register("reinforced_deepslate", new Block(Properties.m_284310_().m_60913_(55.0F, 1200.0F)));
        rock("bricks", "brick", 2.0F, true);
        register("packed_mud", new Block(Properties.m_284310_().m_60913_(1.0F, 3.0F)));
        rock("mud_bricks", "mud_brick", 1.5F, true);
        for (String sand : new String[] {"sandstone", "red_sandstone"}) {
            rock(sand, sand, 0.8F, true);
            register("chiseled_" + sand, new Block(stone(0.8F)));
            rock("smooth_" + sand, "smooth_" + sand, 2.0F, false);
            register("cut_" + sand, new Block(stone(0.8F)));
            register("cut_" + sand + "_slab", new SlabBlock(stone(2.0F)));
        }
        rock("prismarine", "prismarine", 1.5F, true);
        rock("prismarine_bricks", "prismarine_brick", 1.5F, false);
        rock("dark_prismarine", "dark_prismarine", 1.5F, false);
        register("netherrack", new Block(stone(0.4F).m_60918_(SoundType.f_56720_)));
        register("nether_bricks", new Block(stone(2.0F)));
        register("cracked_nether_bricks", new Block(stone(2.0F)));
        shapes("nether_bricks", "nether_brick", 2.0F, true);
        register("nether_brick_fence", new FenceBlock(stone(2.0F)));
        register("chiseled_nether_bricks", new Block(stone(2.0F)));
        rock("red_nether_bricks", "red_nether_brick", 2.0F, true);
        register("basalt", new RotatedPillarBlock(stone(1.25F)));
        register("smooth_basalt", new Block(stone(1.25F)));
        register("polished_basalt", new RotatedPillarBlock(stone(1.25F)));
        shapes("blackstone", "blackstone", 1.5F, true);
        register("chiseled_polished_blackstone", new Block(stone(1.5F)));
        shapes("polished_blackstone", "polished_blackstone", 2.0F, true);
        register("polished_blackstone_pressure_plate", new PressurePlateBlock(PressurePlateBlock.Sensitivity.MOBS,
                stone(0.5F).m_60910_(), BlockSetType.f_271180_));
        register("polished_blackstone_button", new ButtonBlock(Properties.m_284310_().m_60910_().m_60978_(0.5F),
                BlockSetType.f_271180_, 20, false));
        shapes("polished_blackstone_bricks", "polished_blackstone_brick", 1.5F, true);
        shapes("end_stone_bricks", "end_stone_brick", 3.0F, true);
        register("end_stone_bricks", new Block(stone(3.0F)));
        shapes("purpur_block", "purpur", 1.5F, false);

        for (String metal : new String[] {"coal", "iron", "gold", "emerald", "lapis", "diamond", "netherite"}) {
            // Each block here gets strength 5 and resistance 6 with metal sound; in Minecraft,
            // lapis and netherite blocks are set otherwise.
            register(metal + "_block", new Block(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)));
        }
        register("iron_bars", new IronBarsBlock(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)
                .m_60918_(SoundType.f_56743_).m_60955_()));
        register("iron_door", new DoorBlock(Properties.m_284310_().m_60999_().m_60978_(5.0F).m_60955_()
                .m_278166_(PushReaction.DESTROY), BlockSetType.f_271132_));
        register("iron_trapdoor", new TrapDoorBlock(Properties.m_284310_().m_60999_().m_60978_(5.0F).m_60955_(),
                BlockSetType.f_271132_));
        register("heavy_weighted_pressure_plate", new WeightedPressurePlateBlock(150,
                Properties.m_284310_().m_60999_().m_60910_().m_60978_(0.5F), BlockSetType.f_271132_));
        register("light_weighted_pressure_plate", new WeightedPressurePlateBlock(15,
                Properties.m_284310_().m_60999_().m_60910_().m_60978_(0.5F), BlockSetType.f_271306_));
        register("chain", new ChainBlock(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)
                .m_60918_(SoundType.f_56743_).m_60955_()));
        register("redstone_block", new PoweredBlock(Properties.m_284310_().m_60999_().m_60913_(5.0F, 6.0F)
                .m_60918_(SoundType.f_56743_)));
        register("quartz_block", new Block(stone(0.8F)));
        register("chiseled_quartz_block", new Block(stone(0.8F)));
        register("quartz_bricks", new Block(stone(0.8F)));
        register("quartz_pillar", new RotatedPillarBlock(stone(0.8F)));
        shapes("quartz_block", "quartz", 0.8F, false);
        rock("smooth_quartz", "smooth_quartz", 2.0F, false);
        for (String wax : new String[] {"", "waxed_"}) {
            for (String age : new String[] {"", "exposed_", "weathered_", "oxidized_"}) {
                // Minecraft's unwaxed copper blocks, stairs and slabs are weathering kinds that
                // age a step at a time; here all copper is plain and never changes.
                register(wax + (age.isEmpty() ? "copper_block" : age + "copper"), new Block(copper()));
                register(wax + age + "cut_copper", new Block(copper()));
                shapes(wax + age + "cut_copper", wax + age + "cut_copper", 3.0F, false);
            }
        }
        register("calcite", new Block(stone(0.75F)));

        register("torch", new TorchBlock(torch(14), ParticleTypes.f_123744_));
        register("wall_torch", new WallTorchBlock(torch(14), ParticleTypes.f_123744_));
        register("soul_torch", new TorchBlock(torch(10), ParticleTypes.f_123745_));
        register("soul_wall_torch", new WallTorchBlock(torch(10), ParticleTypes.f_123745_));
        register("lantern", new LanternBlock(Properties.m_284310_().m_60999_().m_60978_(3.5F)
                .m_60918_(SoundType.f_56743_).m_60953_(state -> 15).m_60955_()));

        // Small flowers with the effect (and its seconds) they give suspicious stew.
        flower("dandelion", () -> MobEffects.f_19618_, 7);
        flower("poppy", () -> MobEffects.f_19611_, 5);
        flower("blue_orchid", () -> MobEffects.f_19618_, 7);
        flower("allium", () -> MobEffects.f_19607_, 4);
        flower("azure_bluet", () -> MobEffects.f_19610_, 8);
        flower("red_tulip", () -> MobEffects.f_19613_, 9);
        flower("orange_tulip", () -> MobEffects.f_19613_, 9);
        flower("white_tulip", () -> MobEffects.f_19613_, 9);
        flower("pink_tulip", () -> MobEffects.f_19613_, 9);
        flower("oxeye_daisy", () -> MobEffects.f_19605_, 8);
        flower("cornflower", () -> MobEffects.f_19603_, 6);
        flower("lily_of_the_valley", () -> MobEffects.f_19614_, 12);
        flower("torchflower", () -> MobEffects.f_19611_, 5);
        for (String tall : new String[] {"sunflower", "lilac", "rose_bush", "peony"}) {
            register(tall, new TallFlowerBlock(plant().m_280170_()));
        }
        register("pitcher_plant", new DoublePlantBlock(plant()));
        register("pink_petals", new PinkPetalsBlock(plant()));

        for (String coral : new String[] {"tube", "brain", "bubble", "fire", "horn"}) {
            Block deadBlock = register("dead_" + coral + "_coral_block", new Block(stone(1.5F)));
            register(coral + "_coral_block", new CoralBlock(deadBlock, stone(1.5F)));
            // Minecraft registers dead coral as BaseCoralPlantBlock and dead fans as
            // BaseCoralFanBlock; this stub uses BaseCoralPlantTypeBlock for both.
            Block deadPlant = register("dead_" + coral + "_coral", new BaseCoralPlantTypeBlock(coralPlant()));
            register(coral + "_coral", new CoralPlantBlock(deadPlant, coralPlant()));
            Block deadFan = register("dead_" + coral + "_coral_fan", new BaseCoralPlantTypeBlock(coralPlant()));
            register(coral + "_coral_fan", new CoralFanBlock(deadFan, coralPlant()));
            Block deadWallFan = register("dead_" + coral + "_coral_wall_fan", new BaseCoralWallFanBlock(coralPlant()));
            register(coral + "_coral_wall_fan", new CoralWallFanBlock(deadWallFan, coralPlant()));
        }
        register("tnt", new TntBlock(Properties.m_284310_().m_60966_().m_60918_(SoundType.f_56740_)));
    }

    /**
     * Unlike Minecraft's, a repeated id returns the block already registered and drops the new
     * one; rock and shapes pass base blocks a second time and rely on this.
     */
    private static <T extends Block> T register(String id, T block) {
        Block known = BY_ID.get(id);
        if (known != null) {
            @SuppressWarnings("unchecked")
            T same = (T) known;
            return same;
        }
        BY_ID.put(id, block);
        return Registry.m_122961_(BuiltInRegistries.f_256975_, id, block);
    }

    private static Properties wood() {
        return Properties.m_284310_().m_60913_(2.0F, 3.0F).m_60918_(SoundType.f_56736_).m_278183_();
    }

    private static Properties stone(float hardness) {
        return stone(hardness, 6.0F);
    }

    private static Properties stone(float hardness, float resistance) {
        return Properties.m_284310_().m_60999_().m_60913_(hardness, resistance);
    }

    private static Properties deepslate(float hardness) {
        return stone(hardness, 6.0F).m_60918_(SoundType.f_154677_);
    }

    private static Properties copper() {
        return stone(3.0F, 6.0F).m_60918_(SoundType.f_56743_);
    }

    private static Properties plant() {
        return Properties.m_284310_().m_60910_().m_60966_().m_60918_(SoundType.f_56740_).m_278166_(PushReaction.DESTROY);
    }

    private static Properties leaves() {
        return Properties.m_284310_().m_60978_(0.2F).m_60977_().m_60918_(SoundType.f_56740_).m_60955_()
                .m_60922_((state, level, pos, type) -> false).m_60960_((state, level, pos) -> false)
                .m_60971_((state, level, pos) -> false).m_278183_().m_278166_(PushReaction.DESTROY);
    }

    private static Properties liquid() {
        return Properties.m_284310_().m_280170_().m_60910_().m_60978_(100.0F).m_278166_(PushReaction.DESTROY)
                .m_222994_().m_278788_();
    }

    private static Properties torch(int light) {
        return Properties.m_284310_().m_60910_().m_60966_().m_60953_(state -> light).m_60918_(SoundType.f_56736_)
                .m_278166_(PushReaction.DESTROY);
    }

    private static Properties coralPlant() {
        return Properties.m_284310_().m_60910_().m_60966_().m_60918_(SoundType.f_56745_);
    }

    private static void flower(String id, Supplier<MobEffect> effect,
            int seconds) {
        register(id, new FlowerBlock(effect, seconds, plant()));
    }

    /** A whole block of stone and its stairs, slab and (when asked) wall. */
    private static void rock(String block, String shape, float hardness, boolean wall) {
        register(block, new Block(stone(hardness)));
        shapes(block, shape, hardness, wall);
    }

    private static void shapes(String base, String shape, float hardness, boolean wall) {
        Block full = register(base, new Block(stone(hardness)));
        register(shape + "_stairs", new StairBlock(full::m_49966_, stone(hardness)));
        register(shape + "_slab", new SlabBlock(stone(hardness)));
        if (wall) register(shape + "_wall", new WallBlock(stone(hardness).m_280606_()));
    }

    /** Logs, wood, their stripped forms, planks and everything made of planks. */
    private static void woodFamily(String wood, String log, String whole) {
        register(log, new RotatedPillarBlock(wood()));
        register(whole, new RotatedPillarBlock(wood()));
        register("stripped_" + log, new RotatedPillarBlock(wood()));
        register("stripped_" + whole, new RotatedPillarBlock(wood()));
        Block planks = register(wood + "_planks", new Block(wood()));
        register(wood + "_stairs", new StairBlock(planks::m_49966_, wood()));
        register(wood + "_slab", new SlabBlock(wood()));
        WoodType type = WoodType.m_61843_().filter(t -> t.f_61839_().equals(wood)).findFirst().orElse(WoodType.f_61830_);
        woodShapes(wood, type);
    }

    private static void woodShapes(String wood, WoodType type) {
        BlockSetType set = type.setType();
        register(wood + "_fence", new FenceBlock(wood()));
        register(wood + "_fence_gate", new FenceGateBlock(wood(), type));
        register(wood + "_door", new DoorBlock(wood().m_60978_(3.0F).m_60955_(), set));
        register(wood + "_trapdoor", new TrapDoorBlock(wood().m_60978_(3.0F).m_60955_(), set));
        register(wood + "_pressure_plate", new PressurePlateBlock(PressurePlateBlock.Sensitivity.EVERYTHING,
                wood().m_60910_().m_60978_(0.5F), set));
        register(wood + "_button", new ButtonBlock(Properties.m_284310_().m_60910_().m_60978_(0.5F), set, 30, true));
    }
}
