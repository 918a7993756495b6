/*
 * Registers one spiritual block and one block item for every Flower constant, picking the block
 * class from the flower's shape; every block copies its vanilla twin's properties, adds light, and
 * now and then shows a dust mote in its element's colour. The items are edible and, on the server,
 * pass the element's herb qi to CultivationBridge before normal eating. turn swaps a placed
 * vanilla flower for its spiritual version through a lookup map built on first use. register must
 * be given the mod event bus so the deferred registers and the creative tab listener are attached.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.PinkPetalsBlock;
import net.minecraft.world.level.block.TallFlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

/**
 * Spiritual versions of the vanilla flowers: they glow, give off motes in their element's
 * colour, and can be eaten for qi of that element.
 */
public final class SpiritualFlowers {

    private SpiritualFlowers() {}

    /**
     * Both registers use the mod id, and each flower's block and item share one registry path from
     * spiritual().
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Light level given off by every spiritual flower. */
    public static final int LIGHT = 5;

    /**
     * Each vanilla flower that has a spiritual version, with its element and shape.
     */
    public enum Flower {
        /**
         * Each constant's id must match a vanilla flower's path, since plain() finds the vanilla
         * block by that id in the minecraft namespace.
         */
        DANDELION("dandelion", SpiritualLand.Element.EARTH, Shape.SMALL),
        POPPY("poppy", SpiritualLand.Element.FIRE, Shape.SMALL),
        BLUE_ORCHID("blue_orchid", SpiritualLand.Element.WATER, Shape.SMALL),
        ALLIUM("allium", SpiritualLand.Element.WATER, Shape.SMALL),
        AZURE_BLUET("azure_bluet", SpiritualLand.Element.METAL, Shape.SMALL),
        RED_TULIP("red_tulip", SpiritualLand.Element.FIRE, Shape.SMALL),
        ORANGE_TULIP("orange_tulip", SpiritualLand.Element.FIRE, Shape.SMALL),
        WHITE_TULIP("white_tulip", SpiritualLand.Element.METAL, Shape.SMALL),
        PINK_TULIP("pink_tulip", SpiritualLand.Element.FIRE, Shape.SMALL),
        OXEYE_DAISY("oxeye_daisy", SpiritualLand.Element.METAL, Shape.SMALL),
        CORNFLOWER("cornflower", SpiritualLand.Element.WATER, Shape.SMALL),
        LILY_OF_THE_VALLEY("lily_of_the_valley", SpiritualLand.Element.WOOD, Shape.SMALL),
        TORCHFLOWER("torchflower", SpiritualLand.Element.FIRE, Shape.SMALL),
        SUNFLOWER("sunflower", SpiritualLand.Element.EARTH, Shape.TALL),
        LILAC("lilac", SpiritualLand.Element.WATER, Shape.TALL),
        ROSE_BUSH("rose_bush", SpiritualLand.Element.FIRE, Shape.TALL),
        PEONY("peony", SpiritualLand.Element.FIRE, Shape.TALL),
        PITCHER_PLANT("pitcher_plant", SpiritualLand.Element.WOOD, Shape.DOUBLE),
        PINK_PETALS("pink_petals", SpiritualLand.Element.FIRE, Shape.PETALS);

        public final String id;
        public final SpiritualLand.Element element;
        public final Shape shape;

        Flower(String id, SpiritualLand.Element element, Shape shape) {
            this.id = id;
            this.element = element;
            this.shape = shape;
        }

        /**
         * Registry path of the spiritual block and its item, for example "spiritual_poppy" for
         * POPPY.
         */
        public String spiritual() {
            return "spiritual_" + id;
        }

        /** The vanilla block this one was taken out of, of the same id. */
        public Block plain() {
            return ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", id));
        }

        /**
         * TALL and DOUBLE flowers fill two blocks and are turned half by half in turn(); SMALL and
         * PETALS fill one.
         */
        public boolean twoHigh() {
            return shape == Shape.TALL || shape == Shape.DOUBLE;
        }
    }

    public enum Shape {
        SMALL, TALL, DOUBLE, PETALS
    }

    /**
     * Filled for every Flower by the static block below; the RegistryObjects only resolve once the
     * registers have fired on the mod bus.
     */
    public static final Map<Flower, RegistryObject<Block>> FLOWERS =
            new EnumMap<>(Flower.class);
    public static final Map<Flower, RegistryObject<Item>> FLOWER_ITEMS =
            new EnumMap<>(Flower.class);

    static {
        for (Flower flower : Flower.values()) {
            // The block is built lazily by the register, with the switch covering all four shapes,
            // so each flower gets the vanilla class that matches its shape.
            RegistryObject<Block> block = BLOCKS.register(flower.spiritual(), () -> switch (flower.shape) {
                case SMALL -> new SpiritFlower(flower);
                case TALL -> new SpiritTallFlower(flower);
                case DOUBLE -> new SpiritDoubleFlower(flower);
                case PETALS -> new SpiritPetals(flower);
            });
            FLOWERS.put(flower, block);
            // The item supplier calls block.get() only when the item registry fires, by which time
            // the block has been registered.
            FLOWER_ITEMS.put(flower, ITEMS.register(flower.spiritual(), () -> new FlowerItem(block.get(), flower)));
        }
    }

    /**
     * The vanilla flower's properties, with a light level added.
     */
    private static BlockBehaviour.Properties like(Flower flower) {
        // Copies the vanilla flower's properties and gives every state light level LIGHT, 5 here,
        // whatever the state.
        return BlockBehaviour.Properties.m_60926_(flower.plain()).m_60953_(state -> LIGHT);
    }

    /**
     * Now and then, a fleck of the element's colour in the air over the flower.
     */
    static void mote(Flower flower, Level level, BlockPos pos, RandomSource random) {
        // Goes on one time in ten, as nextInt(10) is 0 for one of its ten outcomes.
        if (random.m_188503_(10) != 0) {
            return;
        }
        // Colour is packed as 0xRRGGBB; for example 0xFF8000 splits into red 255, green 128, blue
        // 0, giving the dust (1.0, about 0.50, 0.0).
        int rgb = flower.element.color;
        DustParticleOptions dust = new DustParticleOptions(new Vector3f(
                ((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f), 0.7f);
        // Spawns at a random spot in the middle half of the block's width and depth, 0.3 to 0.9
        // up, drifting upward at 0.02 per tick.
        level.m_7106_(dust,
                pos.m_123341_() + 0.25 + random.m_188500_() * 0.5,
                pos.m_123342_() + 0.3 + random.m_188500_() * 0.6,
                pos.m_123343_() + 0.25 + random.m_188500_() * 0.5,
                0, 0.02, 0);
    }

    /**
     * The small flowers; like the vanilla ones they can be stewed, with the stew effect read
     * from the vanilla flower.
     */
    public static final class SpiritFlower extends FlowerBlock {
        private final Flower flower;

        SpiritFlower(Flower flower) {
            // Stew effect and duration come from the vanilla flower, so both must be registered
            // before this block is built.
            super(stewOf(flower), stewSecondsOf(flower), like(flower));
            this.flower = flower;
        }

        public Flower flower() {
            return flower;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            SpiritualFlowers.mote(flower, level, pos, random);
        }
    }

    private static Supplier<MobEffect> stewOf(Flower flower) {
        // A supplier, so the vanilla block's effect is read when the stew is made, not at
        // construction.
        return () -> ((FlowerBlock) flower.plain()).m_53521_();
    }

    /** The vanilla flower's stored duration, turned back into the unit the constructor takes. */
    private static int stewSecondsOf(Flower flower) {
        FlowerBlock plain = (FlowerBlock) flower.plain();
        MobEffect effect = plain.m_53521_();
        int duration = plain.m_53522_();
        // The constructor turns seconds into ticks for lasting effects but keeps instant ones as
        // given; so a stored 160 ticks becomes 8 here and 160 again inside, while an instant
        // effect's value passes unchanged.
        return effect != null && effect.m_8093_() ? duration : duration / 20;
    }

    public static final class SpiritTallFlower extends TallFlowerBlock {
        private final Flower flower;

        SpiritTallFlower(Flower flower) {
            super(like(flower));
            this.flower = flower;
        }

        public Flower flower() {
            return flower;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            // Only the upper half shows motes, so a two-block flower gives one stream rather than
            // two.
            if (state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
                SpiritualFlowers.mote(flower, level, pos, random);
            }
        }
    }

    public static final class SpiritDoubleFlower extends DoublePlantBlock {
        private final Flower flower;

        SpiritDoubleFlower(Flower flower) {
            super(like(flower));
            this.flower = flower;
        }

        public Flower flower() {
            return flower;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            if (state.m_61143_(f_52858_) == DoubleBlockHalf.UPPER) {
                SpiritualFlowers.mote(flower, level, pos, random);
            }
        }
    }

    public static final class SpiritPetals extends PinkPetalsBlock {
        private final Flower flower;

        SpiritPetals(Flower flower) {
            super(like(flower));
            this.flower = flower;
        }

        public Flower flower() {
            return flower;
        }

        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
            SpiritualFlowers.mote(flower, level, pos, random);
        }
    }

    /**
     * The flower as an item: edible at any time, and eating it on the server gives the eater
     * qi of the flower's element.
     */
    public static final class FlowerItem extends BlockItem {
        private final Flower flower;

        FlowerItem(Block block, Flower flower) {
            // Food with nutrition 1 and saturation modifier 0.2.
            super(block, new Item.Properties().m_41489_(new FoodProperties.Builder()
                    .m_38760_(1).m_38758_(0.2F).m_38765_().m_38766_().m_38767_()));
            this.flower = flower;
        }

        public Flower flower() {
            return flower;
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            // Always shows the enchantment glint.
            return true;
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            // Qi is given only on the server and only to players, and before super so the stack is
            // consumed after absorbing.
            if (!level.f_46443_ && eater instanceof Player player) {
                CultivationBridge.absorb(player, flower.element.herbQi());
            }
            return super.m_5922_(stack, level, eater);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            // Tooltip line keyed by the element's word and drawn in the element's colour.
            lines.add(Component.m_237115_("tooltip.teldavo_realm_expansion.element." + flower.element.word)
                    .m_130938_(style -> style.m_178520_(flower.element.color)));
        }
    }

    /** Vanilla flower blocks mapped to their Flower, built on first use. */
    private static Map<net.minecraft.world.level.block.Block, Flower> byPlain;

    /**
     * Keys are the vanilla blocks only, so a spiritual flower or any other block gives null; the
     * map is first built here, after registries are filled.
     */
    static Flower flowerOf(BlockState state) {
        if (byPlain == null) {
            Map<net.minecraft.world.level.block.Block, Flower> map = new HashMap<>();
            for (Flower flower : Flower.values()) {
                map.put(flower.plain(), flower);
            }
            byPlain = map;
        }
        return byPlain.get(state.m_60734_());
    }

    /**
     * True exactly when turn() has a Flower to work with for this state.
     */
    public static boolean turns(BlockState state) {
        return flowerOf(state) != null;
    }

    /**
     * Sets the matching spiritual flower in the vanilla one's place, keeping the petals' facing
     * and amount. Returns whether anything was turned.
     */
    public static boolean turn(ServerLevel level, BlockPos pos, BlockState state) {
        Flower flower = flowerOf(state);
        if (flower == null) {
            return false;
        }
        Block spiritual = FLOWERS.get(flower).get();
        if (flower.shape == Shape.PETALS) {
            // Petals keep both copied properties from the vanilla state, and flag 3 updates
            // neighbours and sends the change to clients; the result is setBlock's success.
            return level.m_7731_(pos, spiritual.m_49966_()
                    .m_61124_(PinkPetalsBlock.f_271347_, state.m_61143_(PinkPetalsBlock.f_271347_))
                    .m_61124_(PinkPetalsBlock.f_271373_, state.m_61143_(PinkPetalsBlock.f_271373_)), 3);
        }
        if (!flower.twoHigh()) {
            return level.m_7731_(pos, spiritual.m_49966_(), 3);
        }
        // Both halves are turned, and only while both are still the vanilla flower.
        BlockPos lower = state.m_61143_(DoublePlantBlock.f_52858_) == DoubleBlockHalf.UPPER
                ? pos.m_7495_() : pos;
        BlockPos upper = lower.m_7494_();
        Block plain = flower.plain();
        // Stops if either half is no longer the vanilla flower, for example when one half has
        // already been turned or broken.
        if (!level.m_8055_(lower).m_60713_(plain) || !level.m_8055_(upper).m_60713_(plain)) {
            return false;
        }
        // Flag 18 sends the change to clients but skips neighbour shape updates, so the lower half
        // set while the upper is still vanilla is not checked against it in between.
        level.m_7731_(lower, spiritual.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER),
                18);
        level.m_7731_(upper, spiritual.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER),
                18);
        return true;
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the SpiritualWater tab gets the flowers, added in Flower declaration order.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (Flower flower : Flower.values()) {
            event.accept(FLOWER_ITEMS.get(flower));
        }
    }

    /**
     * Must be called with the mod event bus during mod construction, before the registries fire.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritualFlowers::fillCreativeTab);
    }
}
