/* Stand-in for the base mod teldavo_cultivation's BreakthroughSourceTooltip (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Tooltip lines telling where a breakthrough material comes from. */
public final class BreakthroughSourceTooltip {
    private BreakthroughSourceTooltip() {
    }

    public static void append(ItemStack stack, List<Component> lines, boolean detailed) {
        if (stack == null || stack.m_41619_() || lines == null) return;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null || !"teldavo_cultivation".equals(key.m_135827_())) return;
        lines.add(Component.m_237115_("tooltip.teldavo_cultivation.source." + key.m_135815_())
                .m_130940_(ChatFormatting.GRAY));
        if (detailed) {
            lines.add(Component.m_237115_("tooltip.teldavo_cultivation.source.detail").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
