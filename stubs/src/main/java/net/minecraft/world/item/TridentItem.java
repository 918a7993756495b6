/* Stand-in for Minecraft's TridentItem (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
