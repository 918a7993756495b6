/* Stand-in for the base mod teldavo_cultivation's MoralityEventHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.MoralityHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class MoralityEventHandler {
    private MoralityEventHandler() {
    }

    public static void addPlayerMorality(ServerPlayer player, int amount) {
        addEntityMorality(player, amount);
    }

    public static void addEntityMorality(LivingEntity body, int amount) {
        if (body != null) MoralityHelper.setMorality(body, MoralityHelper.morality(body) + amount);
    }
}
