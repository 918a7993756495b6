/* Stand-in for Minecraft's Inventory (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Keeps main, armor and offhand lists, each also reachable under a plain name, and treats them as
 * one slot range in that order; changes are never counted, unlike Minecraft.
 */
public class Inventory implements Container {
    /** items, armor, offhand under both names (one list each) */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    public final NonNullList<ItemStack> items = f_35974_;
    public final NonNullList<ItemStack> armor = f_35975_;
    public final NonNullList<ItemStack> offhand = f_35976_;
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    /** selected hotbar slot */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    /** tick: every stack held hears its inventory tick, the selected one told it is selected. */
    public void m_36068_() {
        for (NonNullList<ItemStack> compartment : java.util.List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < compartment.size(); i++) {
                ItemStack stack = compartment.get(i);
                if (!stack.m_41619_()) stack.m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /**
     * add: merges into matching stacks, then fills free slots; the stack is shrunk by what went in.
     * True when anything went in (a creative player takes all).
     */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before = stack.m_41613_();
        // Merging looks only at the main list, starting from slot 0, whereas Minecraft tries the
        // selected hotbar slot and then the offhand first.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack held = f_35974_.get(i);
            if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) {
                int room = Math.min(held.m_41741_(), m_6893_()) - held.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    held.m_41769_(moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41620_(Math.min(stack.m_41613_(), stack.m_41741_())));
            }
        }
        if (stack.m_41613_() == before && f_35978_.m_150110_().f_35937_) {
            stack.m_41764_(0);
            return true;
        }
        if (stack.m_41613_() != before) m_6596_();
        return stack.m_41613_() < before;
    }

    /** contains: an equal item with equal tags anywhere in the inventory. */
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> part : compartments) {
            for (ItemStack held : part) {
                if (!held.m_41619_() && ItemStack.m_150942_(held, stack)) return true;
            }
        }
        return false;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> part : compartments) {
            for (ItemStack held : part) {
                if (!held.m_41619_()) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> part : compartments) {
            if (slot < part.size()) return part.get(slot);
            slot -= part.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack held = m_8020_(slot);
        if (held.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = held.m_41620_(amount);
        if (held.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        m_6596_();
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack held = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return held;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> part : compartments) {
            if (slot < part.size()) {
                part.set(slot, stack);
                return;
            }
            slot -= part.size();
        }
    }

    /** setChanged: nothing here watches for inventory changes. */
    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        // Only the owning living player counts here, whereas Minecraft accepts any player within
        // eight blocks of the owner while the owner is not removed.
        return player == f_35978_ && f_35978_.m_6084_();
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> part : compartments) {
            for (int i = 0; i < part.size(); i++) part.set(i, ItemStack.f_41583_);
        }
    }
}
