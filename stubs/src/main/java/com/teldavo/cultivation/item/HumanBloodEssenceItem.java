/* Stand-in for the base mod teldavo_cultivation's HumanBloodEssenceItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The blood essence a human body leaves; its rank follows the realm, the stack carries the body's age. */
public class HumanBloodEssenceItem extends Item {
    public static final String AGE = "EssenceAge";

    private final int rank;

    public HumanBloodEssenceItem(Item.Properties properties, int rank) {
        super(properties);
        this.rank = rank;
    }

    public int rank() {
        return rank;
    }

    public static int age(ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? 0 : tag.m_128451_(AGE);
    }

    public static void setAge(ItemStack stack, int age) {
        stack.m_41784_().m_128405_(AGE, Math.max(0, age));
    }
}
