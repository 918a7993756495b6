/*
 * Offers starting worlds from server to client. write clamps the wait and trims the key list, read
 * rejects anything outside those same limits, and handle passes the message to
 * StartWorldClient.accept on the client's thread. The listed keys are what StartWorldPacket sends
 * back.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.StartWorldClient;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * The starting-world offer, going from the server to the client: whether it
 * is open, how long to wait, the race, and the listed world keys.
 *
 * <p>The keys are what the client answers with ({@link StartWorldPacket}).
 */
public record StartWorldOfferPacket(boolean open, int waitTicks, String race, List<String> worlds) {
    /** The most keys one offer may name. */
    public static final int MOST_WORLDS = 20;
    /** The longest one key may be. */
    public static final int MOST_CHARS = 200;
    /** The longest a wait may last, in ticks. */
    public static final int MOST_WAIT = 200;

    public static void write(StartWorldOfferPacket message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.open());
        // The wait is clamped into 0 to MOST_WAIT: 500 is sent as 200 and -5 as 0.
        buf.m_130130_(Math.max(0, Math.min(message.waitTicks(), MOST_WAIT)));
        // A null race is sent as empty text.
        buf.m_130072_(message.race() == null ? "" : message.race(), MOST_CHARS);
        List<String> worlds = message.worlds() == null ? List.of() : message.worlds();
        // Only the first MOST_WORLDS keys are written, and the count sent is the number actually
        // written, so the reader's count always matches its entries.
        int count = Math.min(worlds.size(), MOST_WORLDS);
        buf.m_130130_(count);
        for (int i = 0; i < count; i++) {
            buf.m_130072_(worlds.get(i), MOST_CHARS);
        }
    }

    public static StartWorldOfferPacket read(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        int wait = buf.m_130242_();
        // Out-of-range values are rejected with IllegalArgumentException rather than clamped, and
        // the count is checked before the list is sized.
        if (wait < 0 || wait > MOST_WAIT) {
            throw new IllegalArgumentException("a starting-world wait of " + wait);
        }
        String race = buf.m_130136_(MOST_CHARS);
        int count = buf.m_130242_();
        if (count < 0 || count > MOST_WORLDS) {
            throw new IllegalArgumentException("a starting-world list of " + count);
        }
        List<String> worlds = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            worlds.add(buf.m_130136_(MOST_CHARS));
        }
        // The keys are handed on in an immutable copy.
        return new StartWorldOfferPacket(open, wait, race, List.copyOf(worlds));
    }

    public static void handle(StartWorldOfferPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        // Only a copy received on the client is passed on. Any other copy is marked handled and
        // dropped.
        if (ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> StartWorldClient.accept(message));
        }
        ctx.setPacketHandled(true);
    }
}
