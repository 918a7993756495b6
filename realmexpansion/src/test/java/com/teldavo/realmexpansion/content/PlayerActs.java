package com.teldavo.realmexpansion.content;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.client.renderer.WanderingCultivatorRenderer;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.IFoundationLayerInfo;
import com.teldavo.realmexpansion.IGenericLayerInfo;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/** What the content tests do as the player: stand somewhere, hold something, click a block. */
final class PlayerActs {
    private PlayerActs() {
    }

    /** The player, standing in the given level at the place (on bedrock laid there when the block below is air). */
    static ServerPlayer playerIn(ServerLevel level, BlockPos pos) {
        ServerPlayer player = playerAt(Game.freshSpot());
        if (level.m_8055_(pos.m_7495_()).m_60795_()) level.m_7731_(pos.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        return player;
    }

    /**
     * The player, back in the overworld standing at the place (on bedrock laid there when the block below is
     * air, so that he does not fall), not ascended, hands and inventory empty, upright, at rest, full health, no
     * effects.
     */
    static ServerPlayer playerAt(BlockPos pos) {
        ServerPlayer player = Game.player();
        if (player.m_213877_()) throw new IllegalStateException("the shared player was taken out of the game in an earlier test");
        player.m_21153_(player.m_21233_());
        CompoundTag ascension = Ascension.kept(player);
        ascension.m_128379_("ascended", false); // an ascended body may not go down to the overworld
        Ascension.keep(player, ascension);
        ServerLevel overworld = Game.overworld();
        if (overworld.m_8055_(pos.m_7495_()).m_60795_()) overworld.m_7731_(pos.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        player.m_8999_(overworld, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        if (player.m_9236_() != overworld) throw new IllegalStateException("the player could not come back to the overworld");
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_150109_().m_6211_();
        player.m_20260_(false);
        player.m_21153_(player.m_21233_());
        player.m_7911_(0.0F);
        for (MobEffectInstance effect : new ArrayList<>(player.m_21220_())) player.m_21195_(effect.m_19544_());
        return player;
    }

    /** The player's cultivation data, reset to a fresh mortal's. */
    static CultivationData freshData(ServerPlayer player) {
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    /**
     * A lined pool of spiritual water of the grade: a square of water {@code 2 * reach + 1} wide, one deep,
     * at the place's height, with spirit obsidian under it and around its rim.
     */
    static void pool(ServerLevel level, BlockPos centre, WaterGrade grade, int reach) {
        BlockState lining = SpiritObsidian.SPIRIT_OBSIDIAN.get().m_49966_();
        BlockState water = SpiritualWater.set(grade).block().get().m_49966_();
        for (int dx = -reach - 1; dx <= reach + 1; dx++) {
            for (int dz = -reach - 1; dz <= reach + 1; dz++) {
                level.m_7731_(centre.m_7918_(dx, -1, dz), lining, 3);
                boolean rim = Math.abs(dx) > reach || Math.abs(dz) > reach;
                level.m_7731_(centre.m_7918_(dx, 0, dz), rim ? lining : water, 3);
            }
        }
    }

    /**
     * Runs the check with space switched on (as on a server that runs it) and the universe's files read from
     * the data on the class path, so that the worlds of space are charted; space sleeps again afterwards.
     */
    static void inSpace(Runnable check) {
        SpaceSwitch.joined(true);
        try {
            AddReloadListenerEvent reload = new AddReloadListenerEvent(null, Game.host().server.m_206579_());
            MinecraftForge.EVENT_BUS.post(reload);
            List<PackResources> packs = new ArrayList<>();
            for (URL url : Collections.list(PlayerActs.class.getClassLoader().getResources("data"))) {
                Path root = Path.of(url.toURI()).getParent();
                packs.add(new PathPackResources(root.toString(), root, true));
            }
            MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA, packs);
            for (PreparableReloadListener listener : reload.getListeners()) {
                if (listener instanceof Universe.Loader) listener.reload(data);
            }
            check.run();
        } catch (IOException | URISyntaxException unreadable) {
            throw new IllegalStateException(unreadable);
        } finally {
            SpaceSwitch.left();
            Universe.refresh();
        }
    }

    /** How many blocks of spiritual water of the grade stand in the square {@code reach} around the place, at its height. */
    static int water(ServerLevel level, BlockPos centre, WaterGrade grade, int reach) {
        int n = 0;
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                if (SpiritualWater.tierOf(level.m_8055_(centre.m_7918_(dx, 0, dz))) == grade) n++;
            }
        }
        return n;
    }

    /** Drops a stack into the world at the place's centre, as a player throws it. */
    static ItemEntity drop(ServerLevel level, BlockPos at, ItemStack stack) {
        ItemEntity item = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5, stack);
        level.m_7967_(item);
        return item;
    }

    static ServerLevel world(String path) {
        return Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("teldavo_realm_expansion", path)));
    }

    static WanderingCultivatorEntity cultivator(ServerLevel level, BlockPos at) {
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        npc.m_6027_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        return npc;
    }

    /** The name panel the cultivator's renderer draws over his head. */
    static Component panel(WanderingCultivatorEntity npc) throws Exception {
        Method words = WanderingCultivatorRenderer.class.getDeclaredMethod("realmStageComponent",
                WanderingCultivatorEntity.class);
        words.setAccessible(true);
        return (Component) words.invoke(null, npc);
    }

    /**
     * The player tosses a stack, as with the drop key (Forge hears of the toss), and the item has landed at the
     * place's centre with him as its thrower, its pick-up delay run out.
     */
    static ItemEntity toss(ServerPlayer player, BlockPos at, ItemStack stack) {
        ItemEntity item = player.m_36176_(stack, true);
        item.m_6034_(at.m_123341_() + 0.5, at.m_123342_() + 0.2, at.m_123343_() + 0.5);
        item.m_20256_(Vec3.f_82478_);
        item.m_32010_(0);
        return item;
    }

    /** A world of this mod told to be airless (as another mod tells it, by inter-mod message), so its rooms keep their own air. */
    static ServerLevel airless(String path) {
        Game.host();
        InterModComms.sendTo("teldavo_realm_expansion", AirRooms.TELL, () -> "teldavo_realm_expansion:" + path);
        Game.modBus().post(new InterModProcessEvent("teldavo_realm_expansion"));
        return world(path);
    }

    /** A hollow cobblestone box round the centre: the air inside reaches {@code half - 1} blocks each way. */
    static void box(ServerLevel level, BlockPos centre, int half) {
        for (int x = -half; x <= half; x++) {
            for (int y = -half; y <= half; y++) {
                for (int z = -half; z <= half; z++) {
                    boolean wall = Math.abs(x) == half || Math.abs(y) == half || Math.abs(z) == half;
                    level.m_7731_(centre.m_7918_(x, y, z), wall ? Blocks.f_50652_.m_49966_() : Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** Puts the data at the last layer of the realm's peak, the place from which a breakthrough leaves the realm. */
    static void lastLayerOf(CultivationData data, Realm realm) {
        data.setRealm(realm);
        data.setSubStage(SubStage.PEAK);
        if (realm == Realm.FOUNDATION_BUILDING) {
            IFoundationLayerInfo layers = (IFoundationLayerInfo) data;
            layers.realmexp$setFoundationMark(layers.realmexp$peekFoundationTotalLayers());
        } else {
            IGenericLayerInfo layers = (IGenericLayerInfo) data;
            Map<Realm, Integer> marks = new HashMap<>(layers.realmexp$genericMarks());
            marks.put(realm, layers.realmexp$peekGenericTotalLayers(realm));
            layers.realmexp$setGenericMarks(marks);
        }
    }

    /**
     * A right click on a block's face with the item in the main hand, handed on as the game does: Forge's
     * event first, then the block's own use (skipped when sneaking with something in hand), then the item's.
     */
    static InteractionResult useOn(ServerPlayer player, BlockPos pos, Direction face) {
        ServerLevel level = player.m_284548_();
        InteractionHand hand = InteractionHand.MAIN_HAND;
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack held = player.m_21120_(hand);
        if (event.getUseBlock() != Event.Result.DENY && !(player.m_6144_() && !held.m_41619_())) {
            BlockState state = level.m_8055_(pos);
            InteractionResult used = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        return held.m_41619_() ? InteractionResult.PASS : held.m_41661_(new UseOnContext(player, hand, hit));
    }

    /** How many of the item the player carries. */
    static int count(ServerPlayer player, Item item) {
        return count(player.m_150109_(), item);
    }

    /** How many of the item a container (an inventory, a cultivator's pack) holds. */
    static int count(Container container, Item item) {
        int n = 0;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) n += stack.m_41613_();
        }
        return n;
    }

    /**
     * A setting of the mod's common config, found by its name in the config file, changed there and read again
     * as the game does when the file changes; close() writes the old value back.
     */
    static AutoCloseable setting(String name, Object value) {
        Object was = write(name, value);
        return () -> write(name, was);
    }

    private static Object write(String name, Object value) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        Object was;
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build()) {
            config.load();
            String path = pathOf(config, name, "");
            if (path == null) throw new IllegalArgumentException("no setting " + name + " in " + file);
            was = config.get(path);
            config.set(path, value);
            config.save();
        }
        ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        return was;
    }

    private static String pathOf(UnmodifiableConfig config, String name, String prefix) {
        for (UnmodifiableConfig.Entry entry : config.entrySet()) {
            String here = prefix + entry.getKey();
            if (entry.getValue() instanceof UnmodifiableConfig inner) {
                String found = pathOf(inner, name, here + ".");
                if (found != null) return found;
            } else if (entry.getKey().equals(name)) {
                return here;
            }
        }
        return null;
    }

    /** What the player was told since the given count of messages, as plain text. */
    static List<String> toldSince(ServerPlayer player, int before) {
        List<String> told = new ArrayList<>();
        for (Component line : player.receivedMessages().subList(before, player.receivedMessages().size())) {
            told.add(line.getString());
        }
        return told;
    }
}
