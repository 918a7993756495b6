package com.teldavo.realmexpansion.content;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.teldavo.realmexpansion.Game;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/** What the stone, steeping and space tests share: fresh ground, the player put on it, dropped things, what he is told. */
final class SteepingKit {
    private SteepingKit() {
    }

    static ServerLevel level() {
        return Game.overworld();
    }

    /** A fresh spot with a floor of the block under it (radius 3); the spot itself is open. */
    static BlockPos ground(ServerLevel level, Block floor) {
        BlockPos at = Game.freshSpot();
        fill(level, at.m_7918_(-3, -1, -3), at.m_7918_(3, -1, 3), floor.m_49966_());
        return at;
    }

    static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        for (BlockPos at : BlockPos.m_121940_(from, to)) level.m_7731_(at.m_7949_(), state, 3);
    }

    /** The player standing still at the spot, in the spot's level, in survival, holding the stack. */
    static ServerPlayer stand(ServerLevel level, BlockPos feet, ItemStack held) {
        ServerPlayer player = Game.player();
        if (player.m_213877_() || !player.m_6084_()) {
            // the shared player was left out of his level: he comes back through another level, whole
            player.m_21153_(player.m_21233_());
            ServerLevel other = Game.host().server.m_129880_(level.m_46472_() == Level.f_46429_ ? Level.f_46428_ : Level.f_46429_);
            player.m_8999_(other, 0.5, 100.0, 0.5, 0.0F, 0.0F);
        }
        player.m_8999_(level, feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20334_(0.0, 0.0, 0.0);
        player.m_20260_(false);
        player.m_143403_(GameType.SURVIVAL);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        return player;
    }

    /** A stack lying still at the spot, as the game drops it; nobody picks it up. */
    static ItemEntity drop(ServerLevel level, BlockPos at, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.1, at.m_123343_() + 0.5, stack, 0.0, 0.0, 0.0);
        item.m_32010_(32767);
        level.m_7967_(item);
        return item;
    }

    /** The source block of spiritual water of a grade. */
    static BlockState water(WaterGrade grade) {
        return SpiritualWater.set(grade).source().get().m_76145_().m_76188_();
    }

    /**
     * Each stack dropped into a source of the grade of its own, and left there as long as the game's steeping takes;
     * what each one has become.
     */
    static List<ItemStack> steep(WaterGrade grade, ItemStack... stacks) {
        return steepIn(water(grade), stacks);
    }

    /** The same in sources of any liquid, on bedrock (which a demonic liquid can't eat away under the stack). */
    static List<ItemStack> steepIn(BlockState liquid, ItemStack... stacks) {
        ServerLevel level = level();
        List<ItemEntity> lying = new ArrayList<>();
        for (ItemStack stack : stacks) {
            BlockPos at = ground(level, Blocks.f_50752_);
            level.m_7731_(at, liquid, 3);
            if (lying.isEmpty()) stand(level, at.m_7918_(-3, 0, -3), ItemStack.f_41583_);
            lying.add(drop(level, at, stack));
        }
        Game.host().tick(Infusion.STEEP_TICKS + 5);
        List<ItemStack> out = new ArrayList<>();
        for (ItemEntity item : lying) {
            out.add(item.m_32055_());
            item.m_146870_();
        }
        return out;
    }

    static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    interface Body {
        void run() throws Exception;
    }

    /**
     * The body run with space awake (the switch on, as a server that has its worlds tells the game) and the universe
     * charted again from the shipped files by the game's reload; asleep again afterwards.
     */
    static void spaceAwake(Body body) throws Exception {
        SpaceSwitch.joined(true);
        try {
            Game.host().reload();
            body.run();
        } finally {
            SpaceSwitch.left();
            Universe.refresh();
        }
    }

    /** The server's level of a world id. */
    static ServerLevel level(String id) {
        return Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    private static final EntityType<Cow> COW = new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow");

    /** A cow standing in the level at the place, not yet added to it. */
    static Cow cow(ServerLevel level, double x, double y, double z) {
        Cow cow = new Cow(COW, level);
        cow.m_6034_(x, y, z);
        return cow;
    }

    static int mark() {
        return Game.player().receivedMessages().size();
    }

    /** The translation keys of what the player was told since the mark. */
    static List<String> toldSince(int mark) {
        List<String> keys = new ArrayList<>();
        List<Component> all = Game.player().receivedMessages();
        for (Component said : all.subList(mark, all.size())) keys.add(key(said));
        return keys;
    }

    static String key(Component said) {
        return said.getContents() instanceof TranslatableContents t ? t.getKey() : said.getString();
    }

    /**
     * A setting of the mod's common config changed in its file on disk and read again, as the game does when the
     * file changes; close() writes the old value back.
     */
    static AutoCloseable setting(String path, Object value) {
        Object was = write(path, value);
        return () -> write(path, was);
    }

    private static Object write(String path, Object value) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        Object was;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            was = config.get(path);
            if (was == null) throw new IllegalArgumentException("no setting " + path + " in " + file);
            config.set(path, value);
            config.save();
        }
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        return was;
    }
}
