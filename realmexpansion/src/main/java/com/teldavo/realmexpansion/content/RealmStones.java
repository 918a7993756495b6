package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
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
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Realm Stone, the core of every realm, and what is made of it.
 *
 * <ul>
 *   <li>The crystal grows at the heart of each plane and world ({@link RealmCores}).</li>
 *   <li>A Realm Keystone set into a Myriad Gate lets it raise its twin above (see
 *       {@link MyriadGates} and the keystone rule).</li>
 *   <li>A Heaven Gate stands in the sky realm as a gateway back down; it carries travellers to the
 *       Myriad Gate it is bound to, like a twin.</li>
 *   <li>A Heaven Sigil, touched to a Heaven Gate, remembers it; touched to a Myriad Gate, it binds
 *       that gate to the Heaven Gate instead of a raised twin.</li>
 * </ul>
 *
 * <p>A new immortal receives a Heaven Gate and its sigil on ascending.</p>
 */
public final class RealmStones {

    private RealmStones() {
    }

    public static final String CRYSTAL = "realm_stone";
    public static final String KEYSTONE = "realm_keystone";
    public static final String SIGIL = "heaven_sigil";
    public static final String HEAVEN_GATE = "heaven_gate";

    static final String SKY_REALM = "teldavo_realm_expansion:sky_realm";

    static final String KEY = "message.teldavo_realm_expansion.heaven_gate.";
    static final String ATTUNED_KEY = KEY + "attuned";
    static final String BLANK_KEY = KEY + "sigil_blank";
    static final String NOT_SKY_KEY = KEY + "not_sky";
    static final String LEADS_KEY = KEY + "leads";

    static final String TIP = "tooltip.teldavo_realm_expansion.";
    static final String TIP_CRYSTAL_KEY = TIP + CRYSTAL;
    static final String TIP_KEYSTONE_KEY = TIP + KEYSTONE;
    static final String TIP_GATE_KEY = TIP + HEAVEN_GATE;
    static final String TIP_SIGIL_KEY = TIP + SIGIL;
    static final String TIP_SIGIL_AT_KEY = TIP + SIGIL + ".at";

    /** Where a sigil keeps the Heaven Gate it was touched to. */
    static final String SIGIL_WORLD = "heaven_gate_world";
    static final String SIGIL_POS = "heaven_gate_pos";

    static final int LIGHT = 12;

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** The crystal at a realm's core. */
    public static final RegistryObject<Block> CRYSTAL_BLOCK = BLOCKS.register(CRYSTAL, () -> new Block(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(50.0F, 1200.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> LIGHT)));
    public static final RegistryObject<Item> CRYSTAL_ITEM = ITEMS.register(CRYSTAL,
            () -> new Tipped(CRYSTAL_BLOCK.get(), TIP_CRYSTAL_KEY));

    /** Set into a Myriad Gate, it lets the gate raise its twin. */
    public static final RegistryObject<Item> KEYSTONE_ITEM = ITEMS.register(KEYSTONE, () -> new Item(
            new Item.Properties().m_41497_(Rarity.EPIC).m_41486_().m_41487_(16)) {
        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_(TIP_KEYSTONE_KEY).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
    });

    /** Remembers a Heaven Gate, and binds a Myriad Gate to it. */
    public static final RegistryObject<Item> SIGIL_ITEM = ITEMS.register(SIGIL, SigilItem::new);

    /** The gateway in the sky realm back down to a bound Myriad Gate. */
    public static final RegistryObject<Block> HEAVEN_GATE_BLOCK = BLOCKS.register(HEAVEN_GATE, HeavenGateBlock::new);
    public static final RegistryObject<Item> HEAVEN_GATE_ITEM = ITEMS.register(HEAVEN_GATE,
            () -> new Tipped(HEAVEN_GATE_BLOCK.get(), TIP_GATE_KEY));

    /**
     * Binds a Myriad Gate to the Heaven Gate a sigil remembers: the gate now carries travellers up
     * to it, and it carries them back down to the gate.
     */
    static InteractionResult bind(ServerLevel level, BlockPos pos, MyriadGates.GateEntity gate, Player player, ItemStack held) {
        CompoundTag tag = held.m_41783_();
        if (tag == null || !tag.m_128441_(SIGIL_WORLD)) {
            player.m_5661_(Component.m_237115_(BLANK_KEY).m_130940_(ChatFormatting.GOLD), true);
            return InteractionResult.CONSUME;
        }
        ServerLevel there = UniverseDoors.levelOf(level.m_7654_(), tag.m_128461_(SIGIL_WORLD));
        BlockPos at = BlockPos.m_122022_(tag.m_128454_(SIGIL_POS));
        // Load the Heaven Gate's chunk so its entity can be checked.
        if (there != null) there.m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4);
        if (there == null || !there.m_8055_(at).m_60713_(HEAVEN_GATE_BLOCK.get())
                || !(there.m_7702_(at) instanceof MyriadGates.TwinEntity heaven)) {
            player.m_5661_(Component.m_237115_(MyriadGates.SIGIL_GONE_KEY).m_130940_(ChatFormatting.GOLD), true);
            return InteractionResult.CONSUME;
        }

        // Both ends name each other, as a raised twin and its gate do.
        gate.hasTwin = true;
        gate.twinWorld = Universe.idOf(there.m_46472_());
        gate.twinPos = at.m_121878_();
        gate.m_6596_();
        heaven.gateWorld = Universe.idOf(level.m_46472_());
        heaven.gatePos = pos.m_121878_();
        heaven.m_6596_();

        player.m_5661_(Component.m_237115_(MyriadGates.BOUND_KEY).m_130940_(ChatFormatting.AQUA), true);
        WorldSounds.play(level, pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5,
                WorldSounds.REALM_STONE, SoundSource.BLOCKS, 1.0F, 1.0F);
        level.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 1.2, pos.m_123343_() + 0.5,
                30, 0.4, 0.4, 0.4, 0.05);
        return InteractionResult.CONSUME;
    }

    /** A new immortal's gift: a Heaven Gate to set in the sky realm and the sigil to bind it. */
    public static void gift(ServerPlayer player) {
        give(player, new ItemStack(HEAVEN_GATE_ITEM.get()));
        give(player, new ItemStack(SIGIL_ITEM.get()));
    }

    static void give(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(CRYSTAL_ITEM);
        event.accept(KEYSTONE_ITEM);
        event.accept(HEAVEN_GATE_ITEM);
        event.accept(SIGIL_ITEM);
    }

    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(RealmStones::fillCreativeTab);
    }

    /** A block's item with one line of tooltip. */
    static final class Tipped extends BlockItem {
        private final String tip;

        Tipped(Block block, String tip) {
            super(block, new Item.Properties().m_41497_(Rarity.EPIC).m_41486_());
            this.tip = tip;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_(tip).m_130940_(ChatFormatting.AQUA));
        }
    }

    /** The sigil: names the Heaven Gate it remembers, if any. */
    static final class SigilItem extends Item {
        SigilItem() {
            super(new Item.Properties().m_41497_(Rarity.EPIC).m_41486_().m_41487_(1));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128441_(SIGIL_WORLD)) {
                tooltip.add(Component.m_237115_(TIP_SIGIL_KEY).m_130940_(ChatFormatting.GRAY));
                return;
            }
            BlockPos at = BlockPos.m_122022_(tag.m_128454_(SIGIL_POS));
            tooltip.add(Component.m_237110_(TIP_SIGIL_AT_KEY, at.m_123341_(), at.m_123342_(), at.m_123343_())
                    .m_130940_(ChatFormatting.AQUA));
        }
    }

    /** The Heaven Gate: a twin that is set down by hand in the sky realm and bound by a sigil. */
    public static final class HeavenGateBlock extends Block implements EntityBlock {
        public HeavenGateBlock() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283772_)
                    .m_60913_(50.0F, 3_600_000.0F)
                    .m_60918_(SoundType.f_154654_)
                    .m_60953_(state -> LIGHT));
        }

        /** Only the sky realm takes a Heaven Gate; creative players are exempt. */
        @Override
        public BlockState m_5573_(BlockPlaceContext context) {
            if (context.m_43725_() instanceof ServerLevel level
                    && context.m_43723_() instanceof ServerPlayer player && !player.m_7500_()
                    && !SKY_REALM.equals(Universe.idOf(level.m_46472_()))) {
                player.m_5661_(Component.m_237115_(NOT_SKY_KEY).m_130940_(ChatFormatting.GOLD), true);
                return null;
            }
            return this.m_49966_();
        }

        @Override
        public InteractionResult m_6227_(
                BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            if (level.m_5776_()) return InteractionResult.SUCCESS;
            ItemStack held = player.m_21120_(hand);

            // A sigil touched to the gate remembers it.
            if (held.m_150930_(SIGIL_ITEM.get())) {
                CompoundTag tag = held.m_41784_();
                tag.m_128359_(SIGIL_WORLD, Universe.idOf(level.m_46472_()));
                tag.m_128356_(SIGIL_POS, pos.m_121878_());
                player.m_5661_(Component.m_237115_(ATTUNED_KEY).m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                return InteractionResult.CONSUME;
            }
            if (hand != InteractionHand.MAIN_HAND || !(level.m_7702_(pos) instanceof MyriadGates.TwinEntity heaven)) {
                return InteractionResult.PASS;
            }
            // Tells where the gate leads down to, once bound.
            if (heaven.gateWorld == null || heaven.gateWorld.isEmpty()) {
                player.m_5661_(Component.m_237115_(KEY + "unbound").m_130940_(ChatFormatting.GOLD), true);
                return InteractionResult.CONSUME;
            }
            BlockPos home = BlockPos.m_122022_(heaven.gatePos);
            player.m_5661_(Component.m_237110_(LEADS_KEY, home.m_123341_(), home.m_123342_(), home.m_123343_())
                    .m_130940_(ChatFormatting.AQUA), true);
            return InteractionResult.CONSUME;
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new MyriadGates.TwinEntity(pos, state);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state,
                                                                      BlockEntityType<T> type) {
            return !level.m_5776_() && type == MyriadGates.TWIN_ENTITY.get()
                    ? (BlockEntityTicker<T>) (BlockEntityTicker<?>) (BlockEntityTicker<MyriadGates.TwinEntity>) MyriadGates::tickTwin
                    : null;
        }
    }
}
