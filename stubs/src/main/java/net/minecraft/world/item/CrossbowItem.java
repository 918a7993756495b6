/* Stand-in for Minecraft's CrossbowItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /** isCharged */
    public static boolean m_40932_(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_("Charged");
    }

    @Override
    public int m_6473_() {
        return 1;
    }
}
