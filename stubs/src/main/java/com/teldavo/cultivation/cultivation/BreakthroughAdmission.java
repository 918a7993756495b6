/* Stand-in for the base mod teldavo_cultivation's BreakthroughAdmission (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Who may roll for a breakthrough, the roll itself, and what success or failure costs. Leaving
 * Qi Refining takes a foundation pill, leaving Foundation Building a core pill.
 */
public final class BreakthroughAdmission {
    private BreakthroughAdmission() {
    }

    /** The item the next breakthrough uses up, or air when none. */
    public static Item requirementItem(CultivationData data) {
        if (data == null || data.getSubStage() != SubStage.PEAK) return Items.f_41852_;
        if (data.getRealm() == Realm.QI_REFINING && data.getQiLayer() >= ProgressionState.FOUNDATION_LAYER) {
            return ModItems.ZHUJI_DAN.get();
        }
        if (data.getRealm() == Realm.FOUNDATION_BUILDING) return ModItems.JIEDAN_PILL.get();
        return Items.f_41852_;
    }

    /** Whether the player carries what the next breakthrough uses up. */
    public static boolean ready(Player player, CultivationData data) {
        Item needed = requirementItem(data);
        return needed == Items.f_41852_ || slotOf(player, needed) >= 0;
    }

    /** Endless breakthroughs open at the last Qi Refining layer. */
    public static boolean canEndless(CultivationData data) {
        return data != null && data.getRealm() == Realm.QI_REFINING && data.getSubStage() == SubStage.PEAK
                && data.getQiLayer() >= ProgressionState.FOUNDATION_LAYER;
    }

    /** Rolls the chance; a miss is settled here, a hit is left to the caller. */
    public static boolean roll(ServerPlayer player, CultivationData data, boolean endless) {
        double chance = BreakthroughChance.total(data, endless);
        boolean hit = chance >= BreakthroughChance.CERTAIN || player.m_217043_().m_188500_() * 100.0 < chance;
        if (!hit) completeFailedRoll(player, data, endless);
        return hit;
    }

    /** A failed roll: half the bar is lost and the failure counts toward the next try. */
    public static void completeFailedRoll(ServerPlayer player, CultivationData data, boolean endless) {
        data.setCultivationProgress(data.getCultivationProgress() / 2L);
        data.progression().addFailure();
        player.m_5661_(Component.m_237115_("message.teldavo_cultivation.breakthrough.failed"), false);
    }

    /** Takes the requirement item; false when it is missing. */
    public static boolean settleSuccess(ServerPlayer player, CultivationData data) {
        Item needed = requirementItem(data);
        if (needed == Items.f_41852_) return true;
        int slot = slotOf(player, needed);
        if (slot < 0) return false;
        player.m_150109_().m_8020_(slot).m_41774_(1);
        return true;
    }

    private static int slotOf(Player player, Item item) {
        if (player == null) return -1;
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41720_() == item) return i;
        }
        return -1;
    }
}
