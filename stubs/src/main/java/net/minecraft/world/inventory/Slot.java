/* Stand-in for Minecraft's Slot (plain stand-in written from the mod's callers). */
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** index in the menu, x, y */
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** allowModification */
    public boolean m_150651_(Player player) {
        return m_8010_(player) && m_5857_(m_7993_());
    }

    /** getMaxStackSize */
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** getMaxStackSize for the stack */
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** onTake */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** safeTake: takes up to count (no more than decrement) out of the slot. */
    public ItemStack m_150647_(int count, int decrement, Player player) {
        if (!m_150651_(player)) return ItemStack.f_41583_;
        ItemStack held = m_7993_();
        ItemStack taken = held.m_41620_(Math.min(count, decrement));
        if (held.m_41619_()) m_5852_(ItemStack.f_41583_);
        else m_6654_();
        if (!taken.m_41619_()) m_142406_(player, taken);
        return taken;
    }

    /** safeInsert: as much of the stack as fits goes in; the rest is returned. */
    public ItemStack m_150659_(ItemStack stack) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack held = m_7993_();
        int room = m_5866_(stack) - held.m_41613_();
        int moved = Math.min(stack.m_41613_(), room);
        if (moved <= 0) return stack;
        if (held.m_41619_()) {
            m_5852_(stack.m_41620_(moved));
        } else if (ItemStack.m_150942_(held, stack)) {
            stack.m_41774_(moved);
            held.m_41769_(moved);
            m_5852_(held);
        }
        return stack;
    }
}
