/* Stand-in for Minecraft's SimpleContainer (plain stand-in written from the mod's callers). */
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds a fixed number of slots in a list; adding merges into like stacks before filling empty
 * slots, each capped at the smaller of 64 and the item's own limit, and loading refills through
 * that same add.
 */
public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    public SimpleContainer(ItemStack... stacks) {
        this.size = stacks.length;
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
        for (int i = 0; i < stacks.length; i++) items.set(i, stacks[i]);
    }

    @Override
    public int m_6643_() {
        return size;
    }

    public int getContainerSize() {
        return m_6643_();
    }

    @Override
    public boolean m_7983_() {
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) return false;
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    public ItemStack getItem(int slot) {
        return m_8020_(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack held = m_8020_(slot);
        if (held.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = held.m_41620_(amount);
        if (held.m_41619_()) items.set(slot, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack held = m_8020_(slot);
        if (held.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return held;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    public void setItem(int slot, ItemStack stack) {
        m_6836_(slot, stack);
    }

    /** addItem: merges into matching stacks, then free slots; returns what did not fit. */
    public ItemStack m_19173_(ItemStack stack) {
        ItemStack rest = stack.m_41777_();
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            ItemStack held = items.get(i);
            if (!held.m_41619_() && ItemStack.m_150942_(held, rest)) {
                int room = Math.min(m_6893_(), held.m_41741_()) - held.m_41613_();
                int moved = Math.min(room, rest.m_41613_());
                if (moved > 0) {
                    held.m_41769_(moved);
                    rest.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < size && !rest.m_41619_(); i++) {
            if (items.get(i).m_41619_()) {
                items.set(i, rest.m_41620_(Math.min(rest.m_41613_(), Math.min(m_6893_(), rest.m_41741_()))));
            }
        }
        if (rest.m_41613_() != stack.m_41613_()) m_6596_();
        return rest.m_41619_() ? ItemStack.f_41583_ : rest;
    }

    public ItemStack addItem(ItemStack stack) {
        return m_19173_(stack);
    }

    /** canAddItem */
    public boolean m_19183_(ItemStack stack) {
        // Unlike the game's SimpleContainer, which answers true as soon as one matching stack is
        // below its maximum, this stub sums the free room of matching stacks and answers true only
        // when it covers the whole count; an empty slot still answers true at once.
        int room = 0;
        for (ItemStack held : items) {
            if (held.m_41619_()) return true;
            if (ItemStack.m_150942_(held, stack)) {
                room += Math.min(m_6893_(), held.m_41741_()) - held.m_41613_();
                if (room >= stack.m_41613_()) return true;
            }
        }
        return false;
    }

    /** setChanged: no listeners are kept. */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return true;
    }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        m_6596_();
    }

    /** fromTag: fills the slots in order from the saved stacks. */
    public void m_7797_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            ItemStack stack = ItemStack.m_41712_(list.m_128728_(i));
            if (!stack.m_41619_()) m_19173_(stack);
        }
    }

    /** createTag */
    public ListTag m_7927_() {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            if (!stack.m_41619_()) list.add(stack.m_41739_(new net.minecraft.nbt.CompoundTag()));
        }
        return list;
    }
}
