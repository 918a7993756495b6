/* Stand-in for Minecraft's ShearsItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
