/*
 * Sends the player's cultivation record from server to client and opens CultivationRecordScreen
 * with it on the client's main thread. write sends a count, then each entry's twelve fields; read
 * rebuilds the entries in that exact order. write, read and the Entry constructor must therefore
 * change together.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.CultivationRecordScreen;
import com.teldavo.realmexpansion.content.CultivationRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: the cultivation record, for the record screen. At most 100 entries are sent,
 * the most recent ones, in list order.
 */
public record CultivationRecordPacket(List<CultivationRecord.Rules.Entry> entries) {

    public static void write(CultivationRecordPacket p, FriendlyByteBuf buf) {
        List<CultivationRecord.Rules.Entry> list = p.entries();
        // With 130 entries, n is 100 and the loop starts at 30, sending entries 30 to 129.
        int n = Math.min(list.size(), 100);
        buf.m_130130_(n);
        // Most recent last: keep the tail if the list were longer.
        for (int i = list.size() - n; i < list.size(); i++) {
            CultivationRecord.Rules.Entry e = list.get(i);
            buf.m_130070_(e.realm());
            buf.m_130070_(e.stage());
            buf.m_130130_(e.layer());
            buf.m_130130_(e.layers());
            buf.m_130103_(e.day());
            buf.m_130130_(e.step());
            buf.m_130130_(e.steps());
            buf.m_130130_(e.tier());
            buf.writeBoolean(e.perfect());
            buf.writeBoolean(e.tribulation());
            buf.m_130130_(e.odds());
            buf.writeBoolean(e.legend());
        }
    }

    public static CultivationRecordPacket read(FriendlyByteBuf buf) {
        // The count is capped at 100 again on arrival. A negative count gives an empty list,
        // because the capacity is floored at 0 and the loop never runs.
        int n = Math.min(buf.m_130242_(), 100);
        List<CultivationRecord.Rules.Entry> out = new ArrayList<>(Math.max(0, n));
        for (int i = 0; i < n; i++) {
            // Java evaluates these arguments left to right, so each read takes the field that
            // write sent at that position.
            out.add(new CultivationRecord.Rules.Entry(
                    buf.m_130277_(), buf.m_130277_(),
                    buf.m_130242_(), buf.m_130242_(), buf.m_130258_(), buf.m_130242_(), buf.m_130242_(),
                    buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.m_130242_(), buf.readBoolean()));
        }
        return new CultivationRecordPacket(out);
    }

    public static void handle(CultivationRecordPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient())
            c.enqueueWork(() -> CultivationRecordScreen.open(p.entries()));
        c.setPacketHandled(true);
    }
}
