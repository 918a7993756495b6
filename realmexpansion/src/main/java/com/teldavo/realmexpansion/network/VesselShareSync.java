/*
 * Sends clients one flag, taken from VesselShare.ownCreativeFullShare(), over a channel of its
 * own. The server tells one player when a datapack sync names a player, every listed player on a
 * sync that names none, or everyone through everyone. The client keeps the last Told in heard, and
 * creativeFullShare passes that value, with the caller's side and ownership, to
 * VesselShare.Rules.creativeAllowed. forget clears heard.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.VesselShare;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Tells clients, on a channel of its own, whether a creative player's own
 * vessel may share in full. Clients without the channel are not told.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VesselShareSync {
    private VesselShareSync() {
    }

    /** The protocol version of this channel. */
    private static final String VERSION = "1";

    /**
     * acceptMissingOr(VERSION) on both sides accepts a peer with a matching version, and also one
     * where the channel is absent.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teldavo_realm_expansion", "vessel_share"),
            () -> VERSION,
            NetworkRegistry.acceptMissingOr(VERSION),
            NetworkRegistry.acceptMissingOr(VERSION));

    static {
        // Told is message id 0, registered for PLAY_TO_CLIENT only.
        CHANNEL.registerMessage(0, Told.class, Told::write, Told::read, Told::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** The server's answer — the one thing it tells. */
    public record Told(boolean creativeFullShare) {
        public static void write(Told message, FriendlyByteBuf buf) {
            buf.writeBoolean(message.creativeFullShare());
        }

        public static Told read(FriendlyByteBuf buf) {
            return new Told(buf.readBoolean());
        }

        public static void handle(Told message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            // Only a client copy is stored, on the client's thread.
            if (ctx.getDirection().getReceptionSide().isClient()) {
                ctx.enqueueWork(() -> heard = message);
            }
            ctx.setPacketHandled(true);
        }
    }

    /** The last word heard; absent until the server speaks. */
    private static volatile Told heard;

    /**
     * Whether a creative player's own vessel may share in full, seen from the
     * side asking; on a client, by what the server last told, if anything.
     */
    public static boolean creativeFullShare(boolean clientSide, boolean own) {
        // heard is read once into told so that both checks see the same value. Before anything is
        // heard, creativeAllowed receives false for both "heard" and the flag.
        Told told = heard;
        return VesselShare.Rules.creativeAllowed(clientSide, told != null,
                told != null && told.creativeFullShare(), own);
    }

    /**
     * Tell one client the answer — a no-op when that client does not have the
     * channel.
     */
    public static void tell(ServerPlayer player) {
        try {
            // Skips a player whose f_8906_ is null, or for whom CHANNEL.isRemotePresent is false
            // on its f_9742_, so nothing is sent to a client without the channel.
            if (player.f_8906_ == null || !CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
                return;
            }
            // The flag is taken at send time, so each call sends the current
            // VesselShare.ownCreativeFullShare().
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Told(VesselShare.ownCreativeFullShare()));
        } catch (Throwable neverKnew) {
            // Telling is best effort; any failure is ignored.
        }
    }

    /** A client joins, or datapacks are synced — tell the answer. */
    @SubscribeEvent
    public static void onSyncVesselShare(OnDatapackSyncEvent event) {
        ServerPlayer joining = event.getPlayer();
        // A non-null player means the sync is for that one player, who alone is told. Otherwise
        // every player in m_11314_ is told.
        if (joining != null) {
            tell(joining);
            return;
        }
        for (ServerPlayer player : event.getPlayerList().m_11314_()) {
            tell(player);
        }
    }

    /**
     * Tell every player again, on the server thread, if a server is running.
     */
    public static void everyone() {
        MinecraftServer server;
        try {
            // If looking up the server throws, or no server is running, the call ends without
            // telling anyone.
            server = ServerLifecycleHooks.getCurrentServer();
        } catch (Throwable noServer) {
            return;
        }
        if (server == null) {
            return;
        }
        // The loop is queued with execute, so it runs on the server thread whichever thread called
        // everyone.
        server.execute(() -> {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                tell(player);
            }
        });
    }

    /** Forget the word heard. */
    public static void forget() {
        // After this, creativeFullShare sees nothing heard until the next Told arrives.
        heard = null;
    }
}
