/*
 * Sends one world's sky layer heights to the client, or an off marker when that world has none.
 * The client keeps only the latest packet it received. of flattens a SkyLayers.Rules.Layers into
 * the record fields, layers() builds it back, and heard(world) returns the stored packet only for
 * a matching world that is on.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.content.SkyLayers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 一个世界的天空分层，送给客户端。 */
public record SkyLayersPacket(String world, boolean on, boolean air,
                              int troposphere, int stratosphere, int mesosphere,
                              int thermosphere, int exosphere) {

    /**
     * Every construction, including the one in read, passes the world through
     * SpaceSpheresPacket.Rules.cut.
     */
    public SkyLayersPacket {
        world = SpaceSpheresPacket.Rules.cut(world);
    }

    /**
     * Null layers give an off packet with all heights 0. A null world becomes "".
     */
    public static SkyLayersPacket of(String world, SkyLayers.Rules.Layers layers) {
        if (layers == null) {
            return new SkyLayersPacket(world == null ? "" : world, false, false, 0, 0, 0, 0, 0);
        }
        return new SkyLayersPacket(world == null ? "" : world, true,
                layers.air(), layers.troposphere(), layers.stratosphere(),
                layers.mesosphere(), layers.thermosphere(), layers.exosphere());
    }

    public SkyLayers.Rules.Layers layers() {
        // An off packet returns null rather than a set of all-zero layers, so callers can tell
        // "none" apart from real heights.
        return on ? new SkyLayers.Rules.Layers(air, troposphere, stratosphere, mesosphere, thermosphere, exosphere) : null;
    }

    public static void write(SkyLayersPacket message, FriendlyByteBuf buf) {
        // The 128 here must match the 128 that read passes.
        buf.m_130072_(message.world(), 128);
        buf.writeBoolean(message.on());
        buf.writeBoolean(message.air());
        buf.m_130130_(message.troposphere());
        buf.m_130130_(message.stratosphere());
        buf.m_130130_(message.mesosphere());
        buf.m_130130_(message.thermosphere());
        buf.m_130130_(message.exosphere());
    }

    public static SkyLayersPacket read(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads consume fields in the order write
        // produced them.
        return new SkyLayersPacket(buf.m_130136_(128),
                buf.readBoolean(), buf.readBoolean(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SkyLayersPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        if (ctx.getDirection().getReceptionSide().isClient()) {
            // Each packet replaces the one stored before it. Only one world is kept, so a packet
            // for world "b" makes heard("a") return null.
            ctx.enqueueWork(() -> heard = message);
        }
        ctx.setPacketHandled(true);
    }

    // --- 客户端 ---

    private static volatile SkyLayersPacket heard;

    /** 只在最后听到的正是这个世界且已开启时给出，否则为 null。 */
    public static SkyLayersPacket heard(String world) {
        SkyLayersPacket told = heard;
        // A null world never equals the stored name, so heard(null) returns null. An off packet
        // also returns null, even when its world matches.
        if (told == null || !told.on() || !told.world().equals(world)) return null;
        return told;
    }

    /** 清掉听到的数据。 */
    public static void forget() {
        heard = null;
    }
}
