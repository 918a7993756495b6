/* Stand-in for Minecraft's CustomRecipe (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) {
        this.id = id;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    /** getResultItem: a custom recipe's result depends on the grid. */
    @Override
    public ItemStack m_8043_(RegistryAccess registries) {
        return ItemStack.f_41583_;
    }
}
