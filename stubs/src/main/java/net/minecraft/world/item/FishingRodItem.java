/* Stand-in for Minecraft's FishingRodItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_6473_() {
        return 1;
    }
}
