package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.equipment.EquipmentQiRestorationHelper;
import com.teldavo.cultivation.item.SpiritStoneItem;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Compressed spirit stone blocks, one per stone tier.
 *
 * <p>Each block places like an ordinary block and, when used while sneaking, is eaten to release the qi
 * of {@link #worth} loose stones of the same tier.
 */
public final class SpiritStoneBlocks {

    private SpiritStoneBlocks() {
    }

    /**
     * The numbers, arithmetic and naming rules of the stone blocks.
     */
    public static final class Rules {

        private Rules() {
        }

        /** Count shown in the press tooltip. */
        public static final int PRESSED_FROM = 9;

        /** Default number of stones one block is worth. */
        public static final int WORTH_BY_DEFAULT = 10;

        /** Upper bound for the configured worth. */
        public static final int WORTH_MOST = 100;

        /** Tint colour per stone, indexed by ordinal. */
        static final int[] TINT = {0x98D2E7, 0x4580B1, 0x9261B8, 0xC3B061};

        static final int[] LIGHT = {3, 5, 7, 9};

        public static int tint(WaterGrade.Stone stone) {
            return TINT[stone.ordinal()];
        }

        public static int light(WaterGrade.Stone stone) {
            return LIGHT[stone.ordinal()];
        }

        public static String nameOf(WaterGrade.Stone stone) {
            return stone.path() + "_block";
        }

        public static WaterGrade.Stone stoneOfName(String name) {
            if (name == null || !name.endsWith("_block")) {
                return null;
            }
            return WaterGrade.stoneOf(name.substring(0, name.length() - "_block".length()));
        }

        /** Clamped to the range 1..WORTH_MOST. */
        public static int worth(int configured) {
            return Math.max(1, Math.min(WORTH_MOST, configured));
        }

        /**
         * Qi drawn from one block: the qi of one stone times the worth, saturating at
         * {@code Long.MAX_VALUE}; zero if either is not positive.
         */
        public static long drawn(long qiPerStone, int worth) {
            if (qiPerStone <= 0 || worth <= 0) {
                return 0;
            }
            if (qiPerStone > Long.MAX_VALUE / worth) {
                return Long.MAX_VALUE;
            }
            return qiPerStone * worth;
        }
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final Map<WaterGrade.Stone, RegistryObject<Block>> BLOCK =
            new EnumMap<>(WaterGrade.Stone.class);

    public static final Map<WaterGrade.Stone, RegistryObject<Item>> ITEM =
            new EnumMap<>(WaterGrade.Stone.class);

    static {
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            String name = Rules.nameOf(stone);
            RegistryObject<Block> block = BLOCKS.register(name, () -> new Block(properties(stone)));
            BLOCK.put(stone, block);
            ITEM.put(stone, ITEMS.register(name, () -> new StoneBlockItem(block.get(), stone)));
        }
    }

    private static final float HARDNESS = 5.0F;

    private static final float BLAST_RESISTANCE = 6.0F;

    private static final String DRAWN_KEY = "message.teldavo_realm_expansion.spirit_stone_block.drawn";

    private static final String HOLDS_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_block.holds";

    private static final String DRAW_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_block.draw";

    private static final String PRESS_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_block.press";

    static BlockBehaviour.Properties properties(WaterGrade.Stone stone) {
        int light = Rules.light(stone);
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(SpiritStoneBlocks.mapColor(stone))
                .m_60918_(SoundType.f_154654_)
                .m_60913_(HARDNESS, BLAST_RESISTANCE)
                .m_60999_()
                .m_60953_(state -> light);
    }

    private static MapColor mapColor(WaterGrade.Stone stone) {
        return switch (stone) {
            case LOW -> MapColor.f_283869_;
            case MID -> MapColor.f_283933_;
            case HIGH -> MapColor.f_283889_;
            case SUPREME -> MapColor.f_283757_;
        };
    }

    static Rarity rarity(WaterGrade.Stone stone) {
        return switch (stone) {
            case LOW, MID -> Rarity.UNCOMMON;
            case HIGH -> Rarity.RARE;
            case SUPREME -> Rarity.EPIC;
        };
    }

    /** Which stone a block item carries, or null if the stack is not a stone block. */
    public static WaterGrade.Stone stoneOf(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof StoneBlockItem block ? block.stone() : null;
    }

    /** The configured number of stones one block is worth, clamped. */
    public static int worth() {
        return Rules.worth(RealmExpansionConfig.waterStoneBlockWorth());
    }

    /**
     * The loose stone item of the same tier, looked up by id; null if it is missing or not a
     * {@link SpiritStoneItem}.
     */
    public static Item looseStone(WaterGrade.Stone stone) {
        Item item = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("teldavo_cultivation", stone.path()));
        return item instanceof SpiritStoneItem ? item : null;
    }

    /** Qi of one loose stone of this tier, falling back to the tier's own worth. */
    public static long qiPerStone(WaterGrade.Stone stone) {
        return looseStone(stone) instanceof SpiritStoneItem own ? own.qiAmount() : stone.worth();
    }

    /**
     * Block item that places normally and, when used while sneaking, is eaten to release its qi.
     */
    public static final class StoneBlockItem extends BlockItem {

        private final WaterGrade.Stone stone;

        StoneBlockItem(Block block, WaterGrade.Stone stone) {
            super(block, new Item.Properties().m_41497_(SpiritStoneBlocks.rarity(stone)));
            this.stone = stone;
        }

        public WaterGrade.Stone stone() {
            return stone;
        }

        /**
         * Uses the loose stone's use duration, falling back to 32 ticks.
         */
        @Override
        public int m_8105_(ItemStack stack) {
            Item own = SpiritStoneBlocks.looseStone(stone);
            int ticks = own == null ? 0 : own.m_8105_(new ItemStack(own));
            return ticks > 0 ? ticks : 32;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.EAT;
        }

        /**
         * Only sneak-use starts eating the block; otherwise the use passes.
         */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack held = player.m_21120_(hand);
            if (!player.m_6144_()) {
                return InteractionResultHolder.m_19098_(held);
            }
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(held);
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity who) {
            if (!level.f_46443_ && who instanceof ServerPlayer player) {
                long gained = EquipmentQiRestorationHelper.restore(
                        player, Rules.drawn(qiPerStone(stone), worth()));

                player.m_5661_(Component.m_237110_(
                        DRAWN_KEY,
                        gained, stack.m_41786_()), true);

                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 1.4F);
            }
            if (who instanceof Player player && !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            return stack;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            int worth = worth();
            lines.add(Component.m_237110_(
                    HOLDS_KEY, worth)
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237110_(
                    DRAW_KEY,
                    Rules.drawn(qiPerStone(stone), worth)).m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237110_(
                    PRESS_KEY,
                    Rules.PRESSED_FROM).m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (WaterGrade.Stone stone : WaterGrade.Stone.values()) {
            event.accept(ITEM.get(stone));
        }
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritStoneBlocks::fillCreativeTab);
    }
}
