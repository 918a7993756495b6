/*
 * Bundles the server-computed cultivator readout into one server-to-client packet: two odds
 * breakdowns, the lifespan, places, material and tribulation forecast. The packet is handed to
 * CultivatorReadoutClient on the main thread. write and read call paired helpers in the same order
 * (odds, eternal, life, places, material, storm), and each helper pair must list its fields in
 * matching order with matching methods. Constructor arguments are read inline, which works because
 * Java evaluates them left to right.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.CultivatorReadoutClient;
import com.teldavo.realmexpansion.content.BreakthroughMaterials;
import com.teldavo.realmexpansion.content.BreakthroughOdds;
import com.teldavo.realmexpansion.content.LifespanReadout;
import com.teldavo.realmexpansion.content.TribulationForecast;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: everything the cultivator readout shows that the server computes, sent
 * together: the breakthrough odds with their breakdown, the eternal odds, the lifespan, the
 * material and the tribulation forecast.
 */
public record CultivatorReadoutPacket(BreakthroughOdds.Rules.Parts odds,
                                      BreakthroughOdds.Rules.Parts eternal,
                                      LifespanReadout.Rules.Life life, int places, String material,
                                      TribulationForecast.Rules.Storm storm) {

    public static void write(CultivatorReadoutPacket p, FriendlyByteBuf buf) {
        writeParts(buf, p.odds());
        writeParts(buf, p.eternal());
        writeLife(buf, p.life());
        buf.m_130130_(p.places());
        // The material is replaced by BreakthroughMaterials.Rules.id of it before sending, capped
        // at 200. The client therefore receives that id string, and read keeps it as the material.
        buf.m_130072_(BreakthroughMaterials.Rules.id(p.material()), 200);
        writeStorm(buf, p.storm());
    }

    public static CultivatorReadoutPacket read(FriendlyByteBuf buf) {
        BreakthroughOdds.Rules.Parts odds = readParts(buf);
        BreakthroughOdds.Rules.Parts eternal = readParts(buf);
        LifespanReadout.Rules.Life life = readLife(buf);
        int places = buf.m_130242_();
        String material = buf.m_130136_(200);
        TribulationForecast.Rules.Storm storm = readStorm(buf);
        return new CultivatorReadoutPacket(odds, eternal, life, places, material, storm);
    }

    public static void handle(CultivatorReadoutPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        if (c.getDirection().getReceptionSide().isClient())
            c.enqueueWork(() -> CultivatorReadoutClient.accept(p));
        c.setPacketHandled(true);
    }

    static void writeParts(FriendlyByteBuf buf, BreakthroughOdds.Rules.Parts p) {
        // The kind goes out as its ordinal. readParts maps an ordinal outside the receiving side's
        // Kind values to Kind.NONE rather than failing.
        buf.m_130130_(p.kind().ordinal());
        buf.m_130130_(p.why());
        buf.writeDouble(p.total());
        buf.writeDouble(p.base());
        buf.writeDouble(p.realmBase());
        buf.m_130130_(p.step());
        buf.m_130130_(p.tier());
        buf.writeBoolean(p.perfect());
        buf.writeBoolean(p.eternal());
        buf.m_130103_(p.qiLayer());
        buf.m_130130_(p.pills());
        buf.m_130130_(p.perStep());
        buf.m_130130_(p.failures());
        buf.m_130103_(p.essence());
        buf.writeDouble(p.hongmeng());
        buf.writeDouble(p.relic());
        buf.writeDouble(p.qinglong());
        buf.writeDouble(p.taotie());
        buf.writeDouble(p.companion());
        buf.writeDouble(p.taixuan());
        buf.m_130130_(p.difficulty());
        // offset is the only field here written with writeInt, so it keeps its sign on the wire.
        // readParts reads it with readInt at the same position.
        buf.writeInt(p.offset());
        buf.writeBoolean(p.locked());
        buf.writeBoolean(p.ready());
        buf.writeBoolean(p.known());
    }

    static void writeStorm(FriendlyByteBuf buf, TribulationForecast.Rules.Storm s) {
        // A null storm is sent as TribulationForecast.Rules.none(), so readStorm always builds a
        // Storm and the client never gets null.
        TribulationForecast.Rules.Storm x = s == null ? TribulationForecast.Rules.none() : s;
        buf.m_130130_(x.kind());
        buf.m_130130_(x.waves());
        buf.m_130130_(x.bolts());
        buf.m_130130_(x.strike());
        buf.m_130130_(x.through());
        buf.m_130130_(x.health());
        buf.writeBoolean(x.shield());
        buf.m_130130_(x.held());
        buf.m_130130_(x.karma());
        buf.writeBoolean(x.highest());
    }

    static TribulationForecast.Rules.Storm readStorm(FriendlyByteBuf buf) {
        // Ten fields in writeStorm's order, from kind to highest. The seventh, shield, and the
        // last, highest, are booleans; the others are counts.
        return new TribulationForecast.Rules.Storm(buf.m_130242_(), buf.m_130242_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.m_130242_(),
                buf.m_130242_(), buf.readBoolean());
    }

    static void writeLife(FriendlyByteBuf buf, LifespanReadout.Rules.Life l) {
        // The order here must match the Life constructor arguments used by readLife, from cap and
        // age through to layerYears and known.
        buf.writeInt(l.cap());
        buf.writeInt(l.age());
        buf.m_130130_(l.realm());
        buf.m_130070_(l.realmKey());
        buf.writeInt(l.realmYears());
        buf.writeInt(l.multiplier());
        buf.m_130070_(l.foundationKey());
        buf.writeInt(l.foundation());
        buf.m_130070_(l.coreKey());
        buf.writeInt(l.core());
        buf.writeInt(l.essence());
        buf.writeInt(l.longevity());
        buf.writeInt(l.deaths());
        buf.writeDouble(l.layerYears());
        buf.writeBoolean(l.known());
    }

    static LifespanReadout.Rules.Life readLife(FriendlyByteBuf buf) {
        // The strings written with m_130070_ come back with m_130277_, at the positions of
        // realmKey, foundationKey and coreKey in writeLife.
        return new LifespanReadout.Rules.Life(buf.readInt(), buf.readInt(), buf.m_130242_(), buf.m_130277_(),
                buf.readInt(), buf.readInt(), buf.m_130277_(), buf.readInt(), buf.m_130277_(), buf.readInt(),
                buf.readInt(), buf.readInt(), buf.readInt(), buf.readDouble(), buf.readBoolean());
    }

    static BreakthroughOdds.Rules.Parts readParts(FriendlyByteBuf buf) {
        // The ordinal is read first, outside the constructor call, so it can be range-checked
        // before the remaining fields are read.
        int k = buf.m_130242_();
        BreakthroughOdds.Rules.Kind[] kinds = BreakthroughOdds.Rules.Kind.values();
        return new BreakthroughOdds.Rules.Parts(
                k >= 0 && k < kinds.length ? kinds[k] : BreakthroughOdds.Rules.Kind.NONE,
                buf.m_130242_(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean(), buf.m_130258_(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130258_(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.m_130242_(), buf.readInt(), buf.readBoolean(), buf.readBoolean(),
                buf.readBoolean());
    }

}
