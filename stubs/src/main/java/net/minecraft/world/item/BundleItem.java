/* Stand-in for Minecraft's BundleItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class BundleItem extends Item {
    public BundleItem(Properties properties) {
        super(properties);
    }
}
