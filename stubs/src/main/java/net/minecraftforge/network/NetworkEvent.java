/* Stand-in for Forge's NetworkEvent (plain stand-in written from the mod's callers). */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** What a message handler is told about the message it got. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent it, for messages to the server; null otherwise. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Delivery already runs on the receiving side's main thread, so the work runs now. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            try {
                runnable.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException failed) {
                return CompletableFuture.failedFuture(failed);
            }
        }

        /** A handler marks the message as dealt with; delivery here needs no more. */
        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
