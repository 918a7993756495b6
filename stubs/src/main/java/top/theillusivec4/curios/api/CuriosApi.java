/* Stand-in for the Curios mod's API entry CuriosApi (plain stand-in written from the mod's callers, which reach it by
 * reflection: StoneCharms and StarChart). It has only the members they call - getCuriosInventory, and on the slots it
 * hands back findCurios, isEquipped and a found slot's stack() - and setStackInSlot, by which a wearer puts an item into
 * a slot (as the player does in Curios' own screen; the tests do it for him). */
package top.theillusivec4.curios.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Each wearer's curio slots, each holding one item worn. Curios keeps them on the server and mirrors them to the
 * wearer's own client; here both sides run in one JVM, so one set of slots per wearer's id serves both.
 */
public final class CuriosApi {
    private static final Map<UUID, Inventory> WORN = new ConcurrentHashMap<>();

    private CuriosApi() {
    }

    /** The wearer's slots; none for no wearer. */
    public static LazyOptional<Inventory> getCuriosInventory(LivingEntity wearer) {
        if (wearer == null) return LazyOptional.empty();
        Inventory slots = WORN.computeIfAbsent(wearer.m_20148_(), id -> new Inventory());
        return LazyOptional.of(() -> slots);
    }

    /** One wearer's slots. */
    public static final class Inventory {
        /** How many slots a wearer has. */
        public static final int SLOTS = 4;
        private final ItemStack[] slots = new ItemStack[SLOTS];

        Inventory() {
            Arrays.fill(slots, ItemStack.f_41583_);
        }

        /** Puts the item into the slot (the empty stack takes it off). */
        public synchronized void setStackInSlot(int slot, ItemStack stack) {
            slots[slot] = stack == null ? ItemStack.f_41583_ : stack;
        }

        /** Every item worn that the test accepts, slot by slot. */
        public synchronized List<SlotResult> findCurios(Predicate<ItemStack> test) {
            List<SlotResult> found = new ArrayList<>();
            for (int slot = 0; slot < SLOTS; slot++) {
                if (!slots[slot].m_41619_() && test.test(slots[slot])) found.add(new SlotResult(slot, slots[slot]));
            }
            return found;
        }

        /** Whether an item of this kind is worn in any slot. */
        public boolean isEquipped(Item item) {
            return !findCurios(stack -> stack.m_41720_() == item).isEmpty();
        }
    }

    /** A worn item found, and the slot it is in. */
    public record SlotResult(int slot, ItemStack stack) {
    }
}
