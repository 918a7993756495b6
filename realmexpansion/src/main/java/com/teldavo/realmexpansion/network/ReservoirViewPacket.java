/*
 * Packs everything the reservoir screen shows into one server-to-client message, and unpacks it
 * into this record and a SpiritReservoir.Status. Before writing, write trims and clamps values so
 * they meet read's limits. Strings go through cut to LONGEST characters and lists through
 * writeLongs or writeInts to at most MOST entries. Stock, progress, need, bank, burned and cores
 * are floored at 0. On the client, handle passes the decoded record to SpiritReservoirScreen.show.
 */
package com.teldavo.realmexpansion.network;

import com.teldavo.realmexpansion.client.SpiritReservoirScreen;
import com.teldavo.realmexpansion.content.SpiritReservoir;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/** 一台储灵器的界面所需的数据，一个包送齐。 */
public record ReservoirViewPacket(BlockPos pos, boolean open, boolean mine, String ownerName,
                                  long stockQi, long[] counts, int[] intakeKinds, int[] intakeCounts,
                                  int progress, int need, SpiritReservoir.Status status) {

    /** 每张表最多送的条数。 */
    public static final int MOST = 80;
    /** 文字最长的字数。 */
    public static final int LONGEST = 200;

    /**
     * Each write has a matching read at the same position in read, so a new field must be added at
     * the same place in both methods.
     */
    public static void write(ReservoirViewPacket m, FriendlyByteBuf buf) {
        buf.m_130064_(m.pos);
        buf.writeBoolean(m.open);
        buf.writeBoolean(m.mine);
        // cut turns a null owner into "" and trims a long one. Without the trim, a name over
        // LONGEST characters would not fit the limit that read uses.
        buf.m_130072_(cut(m.ownerName), LONGEST);
        // A negative stock goes out as 0, for example -5 becomes 0. keepPercent and range below
        // are sent unclamped.
        buf.m_130103_(Math.max(0, m.stockQi));
        writeLongs(buf, m.counts);
        writeInts(buf, m.intakeKinds);
        writeInts(buf, m.intakeCounts);
        buf.m_130130_(Math.max(0, m.progress));
        buf.m_130130_(Math.max(0, m.need));
        SpiritReservoir.Status s = m.status;
        buf.m_130130_(s.keepPercent());
        buf.writeBoolean(s.treasury());
        buf.writeBoolean(s.sect());
        buf.m_130130_(s.range());
        // The tier is shifted up by one and read takes the one back off, so -1 goes out as 0 and
        // tier 2 goes out as 3.
        buf.m_130130_(s.veinTier() + 1);
        buf.m_130103_(Math.max(0, s.bank()));
        buf.m_130103_(Math.max(0, s.burned()));
        buf.m_130130_(Math.max(0, s.cores()));
        // These three lists use writeInts, so every entry carries the same plus-one shift.
        writeInts(buf, s.pct());
        writeInts(buf, s.drain());
        writeInts(buf, s.tiers());
        buf.m_130072_(cut(s.note()), LONGEST);
    }

    public static ReservoirViewPacket read(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean open = buf.readBoolean();
        boolean mine = buf.readBoolean();
        String owner = buf.m_130136_(LONGEST);
        // The sender floors this counter and bank, burned and cores at 0. read itself does no
        // range check on them.
        long stock = buf.m_130258_();
        long[] counts = readLongs(buf);
        int[] kinds = readInts(buf);
        int[] amounts = readInts(buf);
        int progress = buf.m_130242_();
        int need = buf.m_130242_();
        int keep = buf.m_130242_();
        boolean treasury = buf.readBoolean();
        boolean sect = buf.readBoolean();
        int range = buf.m_130242_();
        // Undoes the plus one added in write.
        int vein = buf.m_130242_() - 1;
        long bank = buf.m_130258_();
        long burned = buf.m_130258_();
        int cores = buf.m_130242_();
        int[] pct = readInts(buf);
        int[] drain = readInts(buf);
        int[] tiers = readInts(buf);
        String note = buf.m_130136_(LONGEST);
        // Status gets its fields in the same order they were decoded.
        return new ReservoirViewPacket(pos, open, mine, owner, stock, counts, kinds, amounts, progress, need,
                new SpiritReservoir.Status(keep, treasury, sect, range, vein, bank, burned, cores, pct, drain, tiers, note));
    }

    /**
     * Acts only when the message arrives on the client. The screen update is queued onto the
     * client's game thread.
     */
    public static void handle(ReservoirViewPacket message, Supplier<NetworkEvent.Context> context) {
        NetworkEvent.Context ctx = context.get();
        if (ctx.getDirection().getReceptionSide().isClient()) {
            ctx.enqueueWork(() -> SpiritReservoirScreen.show(message));
        }
        ctx.setPacketHandled(true);
    }

    /**
     * Null becomes "". Text longer than LONGEST keeps only its first LONGEST characters, so 250
     * characters become 200.
     */
    static String cut(String text) {
        if (text == null) return "";
        return text.length() > LONGEST ? text.substring(0, LONGEST) : text;
    }

    static void writeLongs(FriendlyByteBuf buf, long[] values) {
        // A null array is sent with count 0, so the reader gets an empty array, never null. More
        // than MOST entries are cut, so 100 become the first 80. Each negative value goes out as
        // 0.
        int n = values == null ? 0 : Math.min(MOST, values.length);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) buf.m_130103_(Math.max(0, values[i]));
    }

    static long[] readLongs(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Counts outside 0 to MOST are refused before any array is allocated, so a bad count
        // cannot force a large allocation. The exception aborts decoding of the whole packet.
        if (n < 0 || n > MOST) {
            throw new IllegalArgumentException("a reservoir list of " + n);
        }
        long[] out = new long[n];
        for (int i = 0; i < n; i++) out[i] = buf.m_130258_();
        return out;
    }

    /** 每个值加一再写，-1 便以 0 送出；读时再减一。 */
    static void writeInts(FriendlyByteBuf buf, int[] values) {
        // A null array is sent with count 0, and anything past MOST entries is dropped, the same
        // as writeLongs.
        int n = values == null ? 0 : Math.min(MOST, values.length);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) buf.m_130130_(values[i] + 1);
    }

    static int[] readInts(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // The same bounds check as readLongs, and then each value is shifted back down by one.
        if (n < 0 || n > MOST) {
            throw new IllegalArgumentException("a reservoir list of " + n);
        }
        int[] out = new int[n];
        for (int i = 0; i < n; i++) out[i] = buf.m_130242_() - 1;
        return out;
    }
}
