/* Stand-in for Minecraft's MerchantOffer (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
