package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/** What the content tests do as the player: stand somewhere as a fresh mortal, meet a mob, listen. */
final class MortalActs {
    private MortalActs() {
    }

    /** The player in the level at the place (on bedrock laid below), hands and inventory empty, unhurt and hurtable, no effects. */
    static ServerPlayer playerAt(ServerLevel level, BlockPos pos) {
        ServerPlayer player = Game.player();
        level.m_7731_(pos.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        player.m_8999_(level, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.m_150109_().m_6211_();
        new ArrayList<>(player.m_21220_()).forEach(effect -> player.m_21195_(effect.m_19544_()));
        player.m_21153_(player.m_21233_());
        player.f_19802_ = 0;
        return player;
    }

    /** The same in the overworld, at a fresh spot, as a fresh mortal. */
    static ServerPlayer freshPlayer() {
        ServerPlayer player = playerAt(Game.overworld(), Game.freshSpot());
        freshData(player);
        return player;
    }

    static CultivationData freshData(ServerPlayer player) {
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    /** Bedrock laid under the place and all around it, so that what stands there does not fall. */
    static void ground(ServerLevel level, BlockPos pos, int radius) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                level.m_7731_(pos.m_7918_(dx, -1, dz), Blocks.f_50752_.m_49966_(), 3);
            }
        }
    }

    /** A hostile mob (a shulker) standing at the place. */
    static Shulker mobAt(ServerLevel level, double x, double y, double z) {
        Shulker mob = EntityType.f_20521_.m_20615_(level);
        mob.m_6027_(x, y, z);
        level.m_7967_(mob);
        return mob;
    }

    /** How many of the item a container holds. */
    static int count(Container pack, Item item) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            if (pack.m_8020_(i).m_41720_() == item) n += pack.m_8020_(i).m_41613_();
        }
        return n;
    }

    /** What the player was told since the given count of messages, as plain text. */
    static List<String> toldSince(ServerPlayer player, int before) {
        List<String> told = new ArrayList<>();
        for (Component line : player.receivedMessages().subList(before, player.receivedMessages().size())) {
            told.add(line.getString());
        }
        return told;
    }

    /**
     * Runs the body with the config file edited on disk and re-read by the game (as an operator's edit is),
     * then puts the file back and has it re-read again.
     */
    static void withConfig(UnaryOperator<String> edit, Runnable body) {
        Path file = FMLPaths.CONFIGDIR.get().resolve("teldavo_realm_expansion-common.toml");
        try {
            RealmExpansionConfig.SPEC.save();
            String saved = Files.readString(file);
            try {
                Files.writeString(file, edit.apply(saved));
                ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
                body.run();
            } finally {
                Files.writeString(file, saved);
                ConfigTracker.INSTANCE.reloadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
            }
        } catch (IOException unwritable) {
            throw new UncheckedIOException(unwritable);
        }
    }

    /** A mark in the player's packet stream, to ask later what was sent after it. */
    static Map<Packet<?>, Boolean> mark(ServerPlayer player) {
        Map<Packet<?>, Boolean> seen = new IdentityHashMap<>();
        for (Packet<?> packet : player.f_8906_.sentPackets()) seen.put(packet, true);
        return seen;
    }

    /** The sounds the player heard since the mark. */
    static List<ClientboundSoundPacket> soundsSince(ServerPlayer player, Map<Packet<?>, Boolean> mark) {
        List<ClientboundSoundPacket> sounds = new ArrayList<>();
        for (Packet<?> packet : player.f_8906_.sentPackets()) {
            if (!mark.containsKey(packet) && packet instanceof ClientboundSoundPacket sound) sounds.add(sound);
        }
        return sounds;
    }
}
