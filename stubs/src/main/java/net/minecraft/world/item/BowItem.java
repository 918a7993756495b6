/* Stand-in for Minecraft's BowItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }

    /** Forge: lets a bow change the arrow it shoots. */
    public net.minecraft.world.entity.projectile.AbstractArrow customArrow(
            net.minecraft.world.entity.projectile.AbstractArrow arrow) {
        return arrow;
    }

    @Override
    public int m_6473_() {
        return 1;
    }
}
