/* Stand-in for Minecraft's ProjectileWeaponItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
