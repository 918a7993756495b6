/* Stand-in for Minecraft's LootTable (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;

/** A loot table; their pools come from data packs, which are not loaded here, so a roll gives nothing. */
public class LootTable {
    public static final LootTable f_79105_ = new LootTable();

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        return new ObjectArrayList<>();
    }
}
