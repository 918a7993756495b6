/* Stand-in for Minecraft's DefaultDispenseItemBehavior (plain stand-in written from the mod's callers). */
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DispenserBlock;

/** Throws one item out of the front of the dispenser. */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack m_6115_(BlockSource source, ItemStack stack) {
        return m_7498_(source, stack);
    }

    /** execute */
    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
        Direction facing = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
        BlockPos pos = source.m_7961_();
        ItemStack one = stack.m_41620_(1);
        source.m_7727_().m_7967_(new ItemEntity(source.m_7727_(), pos.m_123341_() + 0.5 + 0.7 * facing.m_122429_(),
                pos.m_123342_() + 0.5 + 0.7 * facing.m_122430_() - 0.15, pos.m_123343_() + 0.5 + 0.7 * facing.m_122431_(),
                one));
        return stack;
    }
}
