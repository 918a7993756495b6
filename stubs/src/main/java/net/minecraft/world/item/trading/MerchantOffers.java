/* Stand-in for Minecraft's MerchantOffers (plain stand-in written from the mod's callers). */
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
