/*
 * Registers the airlock frame block and its item, and defines how the placed block behaves. Each
 * tick a living, non-spectator entity stands inside a frame, it is handed to AirRooms.inFrame. A
 * player also gets a chime with particles, limited to one every CHIME_TICKS by a map of game
 * times. Right-clicking the frame with an empty main hand asks AirRooms to vent the player's room
 * and reports the result on the player's screen. register must be given the mod event bus so that
 * BLOCK and ITEM exist before anything calls get on them.
 */
package com.teldavo.realmexpansion.content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The airlock's threshold: a glowing, see-through block without collision.
 * Living entities standing in it are handed to {@link AirRooms}, and a
 * right-click with the empty main hand vents the room.
 */
public final class AirlockFrame
{
    private AirlockFrame() {}

    public static final String NAME = "airlock_frame";

    /**
     * Both registers use the mod id, so the block and the item share the registry name
     * airlock_frame.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    public static final RegistryObject<Block> BLOCK = BLOCKS.register(NAME, FrameBlock::new);

    /**
     * The supplier calls BLOCK.get(), which only works because Forge registers blocks before
     * items.
     */
    public static final RegistryObject<Item> ITEM = ITEMS.register(NAME,
            () -> new FrameItem(BLOCK.get()));

    /**
     * Translation keys, looked up by the client when the tooltip lines and messages are shown.
     */
    static final String USE_KEY = "tooltip.teldavo_realm_expansion.airlock_frame.use";
    static final String VENT_KEY = "tooltip.teldavo_realm_expansion.airlock_frame.vent";
    static final String VENTED_KEY = "message.teldavo_realm_expansion.airlock.vented";
    static final String STEP_IN_KEY = "message.teldavo_realm_expansion.airlock.step_in";
    static final String CARRIED_KEY = "message.teldavo_realm_expansion.airlock.carried";
    static final String BURST_KEY = "message.teldavo_realm_expansion.air.burst";
    static final String CRUSHED_KEY = "message.teldavo_realm_expansion.air.crushed";
    static final String IGNITED_KEY = "message.teldavo_realm_expansion.air.ignited";
    static final String POISON_KEY = "message.teldavo_realm_expansion.air.poison";
    static final String TOO_RICH_KEY = "message.teldavo_realm_expansion.air.too_rich";

    /** Light level of the frame. */
    public static final int GLOW = 7;

    static final float HARDNESS = 20.0F;
    static final float BLAST_RESISTANCE = 1200.0F;

    /** Minimum ticks between two chimes for the same player. */
    static final int CHIME_TICKS = 20;
    /**
     * Particle counts for one chime (MOTES) and one successful vent (PUFFS).
     */
    static final int MOTES = 10;
    static final int PUFFS = 20;

    /**
     * The wall. Always transparent and never solid.
     */
    public static final class FrameBlock extends HalfTransparentBlock
    {
        /**
         * Last time each player rang the frame; {@link #m_7892_} fires on every
         * tick they stand in it.
         */
        private final Map<UUID, Long> chimed = new HashMap<>();

        public FrameBlock()
        {
            // Every property comes from the named constants or from fixed lambdas. The light level
            // always returns GLOW whatever the state, and the four predicates that return false
            // are what keep the block transparent and never solid.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283745_)
                    .m_60918_(SoundType.f_154654_)
                    .m_60913_(HARDNESS, BLAST_RESISTANCE)
                    .m_60999_()
                    .m_60953_(state -> GLOW)
                    .m_60910_()
                    .m_60955_()
                    .m_60922_((state, level, pos, type) -> false)
                    .m_60924_((state, level, pos) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false));
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context)
        {
            // Together with the full cube returned by the next override, this empty shape lets
            // entities walk into the frame while it still has a box that can be clicked.
            return Shapes.m_83040_();
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level,
                                  BlockPos pos, CollisionContext context)
        {
            return Shapes.m_83144_();
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity)
        {
            // Room handling, the cooldown map and the sounds all run on the server only, so client
            // ticks change nothing.
            if (!(level instanceof ServerLevel server)) return;

            // Armor stands and spectators do not pass through the airlock.
            if (entity instanceof LivingEntity living && !(entity instanceof ArmorStand)
                    && !living.m_5833_())
            {
                // Called on every tick the entity stays inside, so AirRooms.inFrame sees repeated
                // calls for the same entity and position.
                AirRooms.inFrame(server, pos, living);
            }

            // Players hear a chime, at most once per CHIME_TICKS.
            if (!(entity instanceof Player player) || player.m_5833_()) return;

            long now = server.m_46467_();
            Long last = chimed.get(player.m_20148_());
            // Cooldown check: a chime at game time 85 blocks further chimes until 105, since 100 -
            // 85 = 15 is below 20.
            if (last != null && now - last < CHIME_TICKS)
            {
                return;
            }

            chimed.put(player.m_20148_(), now);
            // Pruning runs after the current player is stored, and that entry has an age of 0, so
            // it always survives the removeIf.
            if (chimed.size() > 64)
            {
                chimed.entrySet().removeIf(e -> now - e.getValue() >= CHIME_TICKS);
            }

            server.m_5594_(null, pos, SoundEvents.f_144243_,
                    SoundSource.BLOCKS, 0.6F, 1.4F);
            server.m_8767_(ParticleTypes.f_123810_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5, MOTES, 0.3, 0.3, 0.3, 0.01);
        }

        /**
         * Right-click with an empty main hand vents the room the player stands in.
         */
        @Override
        public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                         Player player, InteractionHand hand, BlockHitResult hit)
        {
            // PASS leaves the click to the normal item handling when it comes from the off hand or
            // the main hand holds something.
            if (hand != InteractionHand.MAIN_HAND || !player.m_21205_().m_41619_())
            {
                return InteractionResult.PASS;
            }
            if (level instanceof ServerLevel server && player instanceof ServerPlayer one)
            {
                // Outside the AirRooms scope the click also returns PASS, so nothing is shown and
                // the click is not consumed.
                if (!AirRooms.inScope(server)) return InteractionResult.PASS;

                // A true result plays the vent sound and particles with an aqua message. False
                // only shows the gray STEP_IN_KEY hint, and the room is left as it was.
                if (AirRooms.vent(server, one))
                {
                    server.m_5594_(null, pos, SoundEvents.f_11937_,
                            SoundSource.BLOCKS, 0.6F, 1.6F);
                    server.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5,
                            pos.m_123343_() + 0.5, PUFFS, 0.4, 0.4, 0.4, 0.02);
                    one.m_5661_(Component.m_237115_(VENTED_KEY)
                            .m_130940_(ChatFormatting.AQUA), true);
                }
                else
                {
                    one.m_5661_(Component.m_237115_(STEP_IN_KEY)
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                // CONSUME is returned on both branches once the scope check passes, whether or not
                // anything was vented.
                return InteractionResult.CONSUME;
            }
            // Reached on the client, or when the level or player is not the server type. SUCCESS
            // lets the client show the hand swing without acting itself.
            return InteractionResult.SUCCESS;
        }
    }

    /**
     * A block item whose tooltip teaches the room.
     */
    public static final class FrameItem extends BlockItem
    {
        public FrameItem(Block block)
        {
            super(block, new Item.Properties().m_41497_(Rarity.UNCOMMON));
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                            TooltipFlag flag)
        {
            // The parent's lines come first, and the two hint lines are appended after them.
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(USE_KEY).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237115_(VENT_KEY).m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Registers the block and its item on the mod bus. */
    public static void register(IEventBus modBus)
    {
        // Both registers need the same mod bus, and they must be attached during mod construction,
        // before the registry events fire.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
