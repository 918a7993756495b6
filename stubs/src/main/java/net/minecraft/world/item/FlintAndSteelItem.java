/* Stand-in for Minecraft's FlintAndSteelItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Properties properties) {
        super(properties);
    }
}
