/* Stand-in for the base mod teldavo_cultivation's CorpseDeathHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.BloodEssenceRules;
import com.teldavo.cultivation.entity.npc.CorpseEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/** A dead player's corpse keeps their gear and, often, their blood essence. */
public final class CorpseDeathHandler {
    /** Chance in a hundred that a corpse keeps the essence. */
    public static final int ESSENCE_CHANCE = 60;

    private CorpseDeathHandler() {
    }

    /** Adds the player's blood essence to the corpse; returns how many stacks were added. */
    public static int appendPlayerEssenceLoot(ServerPlayer player, CorpseEntity corpse, RandomSource random) {
        if (player == null || corpse == null || random.m_188503_(100) >= ESSENCE_CHANCE) return 0;
        ItemStack essence = BloodEssenceRules.forBody(player);
        if (essence.m_41619_()) return 0;
        corpse.addLoot(essence);
        return 1;
    }
}
