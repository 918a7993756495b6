/* Stand-in for Forge's SimpleChannel (plain stand-in written from the mod's callers). */
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;

/**
 * Delivers in-process: a message is written into a buffer, read back and handed to the other side's
 * handler. To the server it goes with the client's player as sender; to the client only when this
 * process has one (FMLEnvironment.dist is CLIENT), once per send.
 */
public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
                                    Optional<NetworkDirection> networkDirection) {
        // Messages are told apart by class only: the index is stored but never read, whereas Forge
        // writes it into each packet as the discriminator that picks the decoder.
        if (messages.putIfAbsent(messageType, new Message<>(index, encoder, decoder, messageConsumer, networkDirection)) != null) {
            throw new IllegalArgumentException("Message " + messageType.getName() + " is already registered on " + name);
        }
    }

    /** The other end always has this channel here. */
    public boolean isRemotePresent(Connection manager) {
        // The connection is ignored here; Forge checks whether the other end announced this
        // channel.
        return true;
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = NetworkRegistry.localPlayer();
        if (sender == null) return;
        deliver(message, NetworkDirection.PLAY_TO_SERVER, sender);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (FMLEnvironment.dist != Dist.CLIENT || target.players().isEmpty()) return;
        deliver(message, target.getDirection(), null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> kind = (Message<M>) messages.get(message.getClass());
        if (kind == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on " + name);
        if (kind.direction().isPresent() && kind.direction().get() != direction) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " may only go " + kind.direction().get());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        kind.encoder().accept(message, buf);
        M received = kind.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        // The handler runs inside the send call, on the sender's thread, whereas Forge runs it
        // later on the receiving side's network thread.
        kind.handler().accept(received, () -> context);
    }
}
