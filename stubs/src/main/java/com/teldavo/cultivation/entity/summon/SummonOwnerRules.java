/* Stand-in for the base mod teldavo_cultivation's SummonOwnerRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.summon;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;

/** A summon acts for its owner: the owner is the one whose rules apply. */
public final class SummonOwnerRules {
    private SummonOwnerRules() {
    }

    public static LivingEntity rulingActor(LivingEntity actor, ServerLevel level) {
        if (actor instanceof OwnableEntity owned) {
            UUID owner = owned.m_21805_();
            Entity found = owner == null ? null : level.m_8791_(owner);
            if (found instanceof LivingEntity living) return living;
        }
        return actor;
    }
}
