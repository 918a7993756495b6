/* Stand-in for the sect add-on mod's ReservoirBlockEntity (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.menu;

import com.teldavo.cultivation.item.SpiritStoneItem;
import com.teldavo.sectaddon.AddonConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sect's qi reservoir: spirit stones go in, a bank of qi feeds the array cores, and stones are
 * burned whenever the bank falls below the kept share.
 */
public class ReservoirBlockEntity extends BlockEntity {
    /** The kept shares (percent of the bank's capacity) the target button cycles through. */
    public static final int[] TARGETS = { 25, 50, 75, 100 };
    /** Qi bonus per stone grade (low, mid, high, supreme, immortal). */
    static final double[] GRADE_BONUS = { 1.0, 1.1, 1.25, 1.5, 2.0 };
    static final int MAX_CORES = 4, BEAT_TICKS = 20;
    static final long CAPACITY = 100_000L;

    public final SimpleContainer stones = new SimpleContainer(9);
    int target = 1;
    boolean treasury;
    String sect = "";
    long supplied;
    long burned;
    long bank;
    int cores;
    final int[] corePct = new int[MAX_CORES];
    final int[] coreDrain = new int[MAX_CORES];
    final int[] coreTier = new int[MAX_CORES];
    String arrayNote = "";
    int veinTier;
    private int beat;

    public ReservoirBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** How far the reservoir feeds arrays. */
    int range() {
        return 16 + 8 * veinTier;
    }

    /** The bank plus what the stones still hold. */
    long stockQi() {
        long stock = bank;
        for (int i = 0; i < stones.m_6643_(); i++) stock += worth(stones.m_8020_(i)) * stones.m_8020_(i).m_41613_();
        return stock;
    }

    private static long worth(ItemStack stack) {
        if (stack.m_41619_() || !(stack.m_41720_() instanceof SpiritStoneItem stone)) return 0L;
        return Math.round(stone.qiAmount() * AddonConfig.stoneWorth());
    }

    /** Burns one stone toward an order of qi; returns the qi it gave (0 when out of stones). */
    long burnOne(ServerLevel level, long order) {
        for (int i = 0; i < stones.m_6643_(); i++) {
            ItemStack stack = stones.m_8020_(i);
            long qi = worth(stack);
            if (qi <= 0L) continue;
            stack.m_41774_(1);
            burned++;
            supplied += qi;
            m_6596_();
            return qi;
        }
        return 0L;
    }

    /** The screen's buttons: 0 cycles the kept share, 1 opens or closes the treasury. */
    void button(ServerPlayer who, int action) {
        if (action == 0) target = (target + 1) % TARGETS.length;
        else if (action == 1) treasury = !treasury;
        m_6596_();
    }

    public void tick(ServerLevel level) {
        if (++beat < BEAT_TICKS) return;
        beat = 0;
        for (int i = 0; i < Math.min(cores, MAX_CORES); i++) bank = Math.max(0L, bank - coreDrain[i]);
        long keep = CAPACITY * TARGETS[Math.max(0, Math.min(target, TARGETS.length - 1))] / 100L;
        while (bank < keep) {
            long qi = burnOne(level, keep - bank);
            if (qi <= 0L) break;
            bank = Math.min(CAPACITY, bank + qi);
        }
        for (int i = 0; i < Math.min(cores, MAX_CORES); i++) {
            corePct[i] = (int) Math.min(100L, bank * 100L / CAPACITY);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Stones", stones.m_7927_());
        tag.m_128405_("Target", target);
        tag.m_128379_("Treasury", treasury);
        tag.m_128359_("Sect", sect == null ? "" : sect);
        tag.m_128356_("Supplied", supplied);
        tag.m_128356_("Burned", burned);
        tag.m_128356_("Bank", bank);
        tag.m_128405_("Cores", cores);
        tag.m_128359_("ArrayNote", arrayNote == null ? "" : arrayNote);
        tag.m_128405_("VeinTier", veinTier);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        stones.m_6211_();
        stones.m_7797_(tag.m_128437_("Stones", 10));
        target = tag.m_128451_("Target");
        treasury = tag.m_128471_("Treasury");
        sect = tag.m_128461_("Sect");
        supplied = tag.m_128454_("Supplied");
        burned = tag.m_128454_("Burned");
        bank = tag.m_128454_("Bank");
        cores = Math.max(0, Math.min(MAX_CORES, tag.m_128451_("Cores")));
        arrayNote = tag.m_128461_("ArrayNote");
        veinTier = tag.m_128451_("VeinTier");
    }
}
