/* Stand-in for Minecraft's RandomizableContainerBlockEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

/** A container block entity (chest, barrel) that may carry a loot table to fill it from. */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    protected ResourceLocation f_59605_;
    protected long f_59606_;
    private final NonNullList<ItemStack> items;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation lootTable) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity box) {
            box.f_59605_ = lootTable;
            box.f_59606_ = random.m_188505_();
        }
    }

    /**
     * unpackLootTable: a container that carries a loot table is filled from it the first time it is opened or its
     * items are read, then carries the items instead; each stack rolled goes to a random empty slot.
     */
    public void m_59640_(Player player) {
        if (f_59605_ == null || !(f_58857_ instanceof ServerLevel level)) return;
        LootTable table = level.m_7654_().m_278653_().m_278676_(f_59605_);
        f_59605_ = null;
        LootParams.Builder params = new LootParams.Builder(level).m_287286_(LootContextParams.f_81460_, Vec3.m_82512_(f_58858_));
        if (player != null) params.m_287239_(player.m_36336_()).m_287286_(LootContextParams.f_81455_, player);
        List<Integer> empty = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) empty.add(i);
        }
        RandomSource random = RandomSource.m_216335_(f_59606_);
        // The table is rolled without the saved seed, which here only picks slots, and each stack
        // goes whole into one slot. The game's fill seeds the rolls as well and splits stacks over
        // the empty slots.
        for (ItemStack stack : table.m_287195_(params.m_287235_(LootContextParamSets.f_81411_))) {
            if (empty.isEmpty()) break;
            items.set(empty.remove(random.m_188503_(empty.size())), stack);
        }
        m_6596_();
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
        if (tag.m_128425_("LootTable", 8)) {
            f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
            f_59606_ = tag.m_128454_("LootTableSeed");
        } else {
            ListTag list = tag.m_128437_("Items", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag one = list.m_128728_(i);
                int slot = one.m_128445_("Slot") & 255;
                if (slot < items.size()) items.set(slot, ItemStack.m_41712_(one));
            }
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (f_59605_ != null) {
            tag.m_128359_("LootTable", f_59605_.toString());
            if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        } else {
            ListTag list = new ListTag();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).m_41619_()) continue;
                CompoundTag one = new CompoundTag();
                one.m_128344_("Slot", (byte) i);
                items.get(i).m_41739_(one);
                list.add(one);
            }
            tag.m_128365_("Items", list);
        }
    }

    public int m_6643_() {
        return items.size();
    }

    public boolean m_7983_() {
        m_59640_(null);
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    public ItemStack m_8020_(int slot) {
        m_59640_(null);
        return items.get(slot);
    }

    public ItemStack m_7407_(int slot, int count) {
        m_59640_(null);
        // A slot outside the list throws here, where the game's removal returns an empty stack.
        ItemStack stack = items.get(slot);
        if (stack.m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41620_(count);
        m_6596_();
        return taken;
    }

    public ItemStack m_8016_(int slot) {
        m_59640_(null);
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.f_41583_);
        return stack;
    }

    public void m_6836_(int slot, ItemStack stack) {
        m_59640_(null);
        // The count is not capped here; the game's setItem cuts a stack above the container's
        // maximum stack size down to that maximum.
        items.set(slot, stack);
        m_6596_();
    }

    public boolean m_6542_(Player player) {
        return !m_58901_() && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5) <= 64.0;
    }

    public void m_6211_() {
        // The loot table is not unpacked first, so a pending table still fills the container
        // later; the game unpacks before clearing.
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }
}
