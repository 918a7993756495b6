/* Stand-in for Minecraft's MerchantOffers (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.trading;

public class MerchantOffers {
}
