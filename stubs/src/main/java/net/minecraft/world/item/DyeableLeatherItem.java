/* Stand-in for Minecraft's DyeableLeatherItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;

public interface DyeableLeatherItem {
    /** getColor: the dyed colour, else leather's own brown. */
    default int m_41121_(ItemStack stack) {
        CompoundTag display = stack.m_41737_("display");
        return display != null && display.m_128425_("color", 99) ? display.m_128451_("color") : 0xA06540;
    }
}
