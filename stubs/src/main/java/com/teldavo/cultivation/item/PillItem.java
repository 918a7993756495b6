/* Stand-in for the base mod teldavo_cultivation's PillItem (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A pill; its qi figure (negative = fill to full, 0 = none) is what a qi pill restores. A right click starts eating
 * it, and it is swallowed when its use time is over.
 */
public class PillItem extends Item {
    private final int qiAmount;

    public PillItem(Item.Properties properties, int qiAmount) {
        super(properties);
        this.qiAmount = qiAmount;
    }

    public int qiAmount() {
        return qiAmount;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.EAT;
    }
}
