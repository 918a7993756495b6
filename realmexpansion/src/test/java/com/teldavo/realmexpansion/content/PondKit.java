package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** What the spiritual-water tests share: ponds built in the overworld, the player's hand, the rolls of a random tick. */
final class PondKit {
    private PondKit() {
    }

    static ServerLevel level() {
        return Game.overworld();
    }

    /** The block state a bucket of this grade pours. */
    static BlockState source(WaterGrade grade) {
        return SpiritualWater.set(grade).source().get().m_76145_().m_76188_();
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos at : BlockPos.m_121940_(from, to)) level.m_7731_(at.m_7949_(), state, 2);
    }

    /** A square floor of the block under y, radius r round the spot. */
    static void floor(ServerLevel level, BlockPos at, int r, Block block) {
        fill(level, at.m_7918_(-r, -1, -r), at.m_7918_(r, -1, r), block.m_49966_());
    }

    /** A w by d pond of sources with its corner at the spot, lined with spirit obsidian below and round it. */
    static BlockPos pond(ServerLevel level, BlockPos corner, int w, int d, WaterGrade grade) {
        BlockState wall = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        fill(level, corner.m_7918_(-1, -1, -1), corner.m_7918_(w, 0, d), wall);
        fill(level, corner, corner.m_7918_(w - 1, 0, d - 1), source(grade));
        return corner;
    }

    /** Puts the player in the overworld standing at the spot (on a cobblestone if there is nothing under it), looking by the given angles. */
    static ServerPlayer stand(BlockPos feet, float yRot, float xRot) {
        ServerPlayer player = Game.player();
        if (level().m_8055_(feet.m_7495_()).m_60795_()) level().m_7731_(feet.m_7495_(), Blocks.f_50652_.m_49966_(), 2);
        player.f_19789_ = 0.0F;
        // a player another test left ascended in a higher world may not walk back into a mortal one: he is carried
        boolean ascension = UniverseNumbers.ascension;
        UniverseNumbers.ascension = false;
        try {
            player.m_8999_(level(), feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, yRot, xRot);
        } finally {
            UniverseNumbers.ascension = ascension;
        }
        player.m_146922_(yRot);
        player.m_146926_(xRot);
        player.m_20334_(0.0, 0.0, 0.0);
        if (player.m_9236_() != level() || !player.m_6084_()) {
            throw new IllegalStateException("the player cannot be put in the overworld: in " + player.m_9236_().m_46472_()
                    + ", alive " + player.m_6084_() + ", removed " + player.m_146911_() + ", health " + player.m_21223_());
        }
        return player;
    }

    static void hold(ServerPlayer player, ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
    }

    /** A right click on a block face with what the main hand holds, as the game's server sees it. */
    static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return player.m_21120_(InteractionHand.MAIN_HAND).m_41661_(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    /** A right click with what the main hand holds, aimed wherever the player looks. */
    static InteractionResultHolder<ItemStack> use(ServerPlayer player) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (MinecraftForge.EVENT_BUS.post(event)) return new InteractionResultHolder<>(event.getCancellationResult(), held);
        InteractionResultHolder<ItemStack> result = held.m_41720_().m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        // as the game does: the hand takes what the use gave back only when that is another stack
        if (result.m_19095_() != held) player.m_21008_(InteractionHand.MAIN_HAND, result.m_19095_());
        return result;
    }

    /** A dispenser at the place, facing the way given, dispensing the stack by the behaviour its table keeps for it. */
    static ItemStack dispense(ServerLevel level, BlockPos at, Direction facing, ItemStack stack) {
        BlockState dispenser = new DispenserBlock(BlockBehaviour.Properties.m_284310_()).m_49966_().m_61124_(DispenserBlock.f_52659_, facing);
        return DispenserBlock.f_52661_.get(stack.m_41720_()).m_6115_(new BlockSource() {
            @Override
            public ServerLevel m_7727_() {
                return level;
            }

            @Override
            public BlockPos m_7961_() {
                return at;
            }

            @Override
            public BlockState m_6414_() {
                return dispenser;
            }
        }, stack);
    }

    /** A right click on an entity with what the main hand holds, as the game's server sees it. */
    static InteractionResult interact(ServerPlayer player, Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return target.m_6096_(player, InteractionHand.MAIN_HAND);
    }

    /** The player eats or drinks what he is handed, to the end; what his hand holds afterwards is returned. */
    static ItemStack consume(ServerPlayer player, ItemStack stack) {
        hold(player, stack);
        use(player);
        Game.host().tick(stack.m_41779_() + 2);
        return player.m_21205_();
    }

    /** What the player is told from now on: call told(mark) later. */
    static int mark() {
        return Game.player().receivedMessages().size();
    }

    static List<String> told(int mark) {
        List<String> out = new ArrayList<>();
        List<Component> all = Game.player().receivedMessages();
        for (Component c : all.subList(mark, all.size())) out.add(keyOf(c));
        return out;
    }

    /** A message's translation key (or its text when it has none), with its arguments' keys after it. */
    static String keyOf(Component c) {
        return c.getString();
    }

    static CultivationData cultivation() {
        return CultivationCapability.get(Game.player()).orElseThrow();
    }

    /** The stacks a creative tab shows, with what the mod's tab listeners add to it. */
    static List<ItemStack> tab(ResourceKey<CreativeModeTab> key) {
        return List.copyOf(BuiltInRegistries.CREATIVE_MODE_TAB.m_7745_(key.m_135782_()).m_261235_());
    }

    /** A random tick's rolls: every draw is the lowest the bound allows. */
    static RandomSource lowRolls() {
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return 0;
            }

            @Override
            public long m_188505_() {
                return 0L;
            }

            @Override
            public double m_188500_() {
                return 0.0;
            }

            @Override
            public float m_188501_() {
                return 0.0F;
            }

            @Override
            public boolean m_188499_() {
                return false;
            }

            @Override
            public double m_188583_() {
                return 0.0;
            }
        };
    }

    /** A setting changed in the config (so the numbers the game publishes from it follow); close() puts it back. */
    static <T> AutoCloseable setting(ForgeConfigSpec.ConfigValue<T> value, T to) {
        T was = value.get();
        value.set(to);
        RealmExpansionConfig.publishWaterNumbers();
        return () -> {
            value.set(was);
            RealmExpansionConfig.publishWaterNumbers();
        };
    }
}
