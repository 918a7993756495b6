/*
 * Sends the server's pond settings (whether ponds grow round, and the bed step) to clients on a
 * separate channel, and decides on each side which value to use. The server sends them through
 * tell when a player joins or datapacks reload. The client's handler stores them in heard, and
 * round and bedStep pass heard and the own WaterNumbers values to Rules. Until something is heard,
 * or after forget, the own config is used.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.WaterNumbers;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Tells the client whether ponds grow round, and the step the pond bed settles to.
 *
 * <p>On the client side the server's word, once heard, is used over the client's own config.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PondShapeSync {

    private PondShapeSync() {
    }

    /** Picking between the server's word and the own value, and the bed step's clamp. */
    public static final class Rules {

        private Rules() {
        }

        /**
         * Whether ponds grow round: the server's word on the client side once heard, otherwise the
         * own value.
         */
        public static boolean round(boolean clientSide, boolean known, boolean told, boolean ownValue) {
            // The server side always uses ownValue. For example, round(true, true, false, true)
            // gives false, while round(false, true, false, true) gives true.
            return clientSide && known ? told : ownValue;
        }

        /**
         * The step the pond bed settles to, chosen as {@link #round} chooses and clamped to 0..10.
         */
        public static int bedStep(boolean clientSide, boolean known, int told, int ownValue) {
            int step = clientSide && known ? told : ownValue;
            // The clamp applies whichever value wins: a told step of 14 gives 10, and an own step
            // of -2 gives 0.
            return Math.max(0, Math.min(10, step));
        }
    }

    private static final String VERSION = "1";
    /**
     * Both sides accept version "1" or a missing channel, so a peer without this channel can still
     * connect.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("teldavo_realm_expansion", "pond_shape"),
            () -> VERSION, NetworkRegistry.acceptMissingOr(VERSION), NetworkRegistry.acceptMissingOr(VERSION));

    static {
        // Message id 0, for play-to-client traffic only; it is registered once, when the class
        // loads.
        CHANNEL.registerMessage(0, Told.class, Told::write, Told::read, Told::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
    }

    /** The server's pond settings. */
    public record Told(boolean round, int bedStep) {

        public static void write(Told p, FriendlyByteBuf buf) {
            buf.writeBoolean(p.round());
            buf.m_130130_(p.bedStep());
        }

        public static Told read(FriendlyByteBuf buf) {
            return new Told(buf.readBoolean(), buf.m_130242_());
        }

        public static void handle(Told p, Supplier<NetworkEvent.Context> ctx) {
            NetworkEvent.Context c = ctx.get();
            if (c.getDirection().getReceptionSide().isClient())
                c.enqueueWork(() -> heard = p);
            c.setPacketHandled(true);
        }
    }

    /** The last thing heard, or {@code null} if nothing was heard yet. */
    private static volatile Told heard;

    /**
     * Whether ponds grow round.
     */
    public static boolean round(boolean clientSide) {
        // heard is read once into a local, so the null check and the values come from the same
        // snapshot even if the handler replaces it meanwhile.
        Told told = heard;
        return Rules.round(clientSide, told != null, told != null && told.round(), WaterNumbers.pondsGrowRound);
    }

    /**
     * The step the pond bed settles to, clamped.
     */
    public static int bedStep(boolean clientSide) {
        Told told = heard;
        return Rules.bedStep(clientSide, told != null, told == null ? 0 : told.bedStep(), WaterNumbers.pondBedStep);
    }

    /**
     * Tell one player, if their client has the channel.
     */
    public static void tell(ServerPlayer player) {
        try {
            // Nothing is sent when the player has no f_8906_ or the channel is not present at the
            // other end of its f_9742_. This keeps clients without the channel from receiving a
            // message they cannot read.
            if (player.f_8906_ == null || !CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) return;
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                    new Told(WaterNumbers.pondsGrowRound, WaterNumbers.pondBedStep));
        } catch (Throwable ignored) {
            // Non-fatal.
        }
    }

    /**
     * Tells a joining player, or every player when the datapacks are reloaded.
     */
    @SubscribeEvent
    public static void onSyncPondShape(OnDatapackSyncEvent event) {
        ServerPlayer joining = event.getPlayer();
        // A non-null player means one player is being synced, so only that player is told.
        if (joining != null) {
            tell(joining);
            return;
        }
        // An actual reload, not a login.
        for (ServerPlayer player : event.getPlayerList().m_11314_()) tell(player);
    }

    /**
     * Drop what was heard.
     */
    public static void forget() {
        heard = null;
    }
}
