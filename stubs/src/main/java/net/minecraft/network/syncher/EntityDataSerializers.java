/* Stand-in for Minecraft's EntityDataSerializers (plain stand-in written from the mod's callers). */
package net.minecraft.network.syncher;

import net.minecraft.world.item.ItemStack;

public class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    /** INT */
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {
    };
    /** STRING */
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {
    };
    /** ITEM_STACK: a stack changes in place, so a slot keeps its own copy */
    public static final EntityDataSerializer<ItemStack> f_135033_ = new EntityDataSerializer<>() {
        @Override
        public ItemStack m_7020_(ItemStack value) {
            return value.m_41777_();
        }
    };
    /** LONG */
    public static final EntityDataSerializer<Long> f_244073_ = new EntityDataSerializer<>() {
    };
}
