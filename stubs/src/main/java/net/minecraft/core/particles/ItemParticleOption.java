/* Stand-in for Minecraft's ItemParticleOption (plain stand-in written from the mod's callers). */
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack item) {
        this.type = type;
        this.item = item;
    }

    @Override
    public ParticleType<ItemParticleOption> m_6012_() { return type; }

    /** getItem */
    public ItemStack m_123718_() { return item; }
}
