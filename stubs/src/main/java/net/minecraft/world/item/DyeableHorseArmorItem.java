/* Stand-in for Minecraft's DyeableHorseArmorItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;

public class DyeableHorseArmorItem extends HorseArmorItem implements DyeableLeatherItem {
    public DyeableHorseArmorItem(int protection, String identifier, Properties properties) {
        super(protection, identifier, properties);
    }

    public DyeableHorseArmorItem(int protection, ResourceLocation texture, Properties properties) {
        super(protection, texture, properties);
    }
}
