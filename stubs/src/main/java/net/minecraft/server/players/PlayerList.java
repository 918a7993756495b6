/* Stand-in for Minecraft's PlayerList (plain stand-in written from the mod's callers). */
package net.minecraft.server.players;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The players on the server, and the saved data of players who left (kept in memory, by UUID):
 * a player who joins again is loaded from it.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final Map<UUID, CompoundTag> savedData = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** placeNewPlayer: loads the player's saved data, connects the player and puts it in its level */
    public void m_11261_(Connection connection, ServerPlayer player) {
        CompoundTag saved = load(player);
        // into the level it was saved in, while the server has it
        ServerLevel level = saved == null || !saved.m_128441_("Dimension") ? null
                : server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("Dimension"))));
        if (level != null) player.m_284127_(level);
        ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(server, connection, player);
        player.f_8906_ = listener;
        player.connection = listener;
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        player.m_284548_().addNewPlayer(player);
        // The server's data is sent to the joining player (Forge lets mods add theirs), then the login event.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** load: the player's saved data, read into the player; null for a player never saved */
    public CompoundTag load(ServerPlayer player) {
        CompoundTag saved = savedData.get(player.m_20148_());
        if (saved != null) player.m_20258_(saved);
        return saved;
    }

    /** save: keeps the player's data for the next time they join */
    protected void m_6765_(ServerPlayer player) {
        savedData.put(player.m_20148_(), player.m_20240_(new CompoundTag()));
    }

    /** remove: saves the player and takes it off the server and out of its level */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        m_6765_(player);
        player.m_284548_().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        playersByUUID.remove(player.m_20148_(), player);
    }

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayer(UUID) */
    public ServerPlayer m_11259_(UUID id) {
        return playersByUUID.get(id);
    }

    /** broadcastSystemMessage: to the server log and every player (in the action bar when overlay) */
    public void m_240416_(Component message, boolean overlay) {
        server.m_213846_(message);
        for (ServerPlayer player : players) player.m_5661_(message, overlay);
    }

    /** getPlayerAdvancements */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.m_20148_(), id -> new PlayerAdvancements(player));
    }

    /** tick: each connection's tick */
    public void tick() {
        for (ServerPlayer player : new ArrayList<>(players)) {
            if (player.f_8906_ != null) player.f_8906_.tick();
        }
    }
}
