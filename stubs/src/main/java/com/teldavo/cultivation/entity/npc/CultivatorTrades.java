/* Stand-in for the base mod teldavo_cultivation's CultivatorTrades (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import com.teldavo.cultivation.item.SpiritStoneItem;
import com.teldavo.cultivation.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** What a wandering cultivator sells: spirit stones change hands for pills fitting its realm. */
public final class CultivatorTrades {
    private CultivatorTrades() {
    }

    public static boolean isSpiritStone(Item item) {
        return item instanceof SpiritStoneItem;
    }

    public static MerchantOffers generateOffers(WanderingCultivatorEntity npc) {
        MerchantOffers offers = new MerchantOffers();
        int rank = Math.max(0, Math.min(4, npc.getRealm().majorRank()));
        var tiers = ModItems.PILLS.get("qi_recovery");
        var tier = com.teldavo.cultivation.cultivation.alchemy.PillTier.values()[Math.min(rank, 4)];
        offers.add(new MerchantOffer(new ItemStack(ModItems.LOW_SPIRIT_STONE.get(), 4 + 4 * rank),
                new ItemStack(tiers.get(tier).get()), 8, 1, 0.05F));
        offers.add(new MerchantOffer(new ItemStack(ModItems.LOW_SPIRIT_STONE.get(), 10),
                new ItemStack(ModItems.PILLS.get("cultivation").get(tier).get()), 4, 2, 0.05F));
        if (rank >= 1) {
            offers.add(new MerchantOffer(new ItemStack(ModItems.MID_SPIRIT_STONE.get(), 3),
                    new ItemStack(ModItems.ZHUJI_DAN.get()), 1, 5, 0.05F));
        }
        return offers;
    }
}
