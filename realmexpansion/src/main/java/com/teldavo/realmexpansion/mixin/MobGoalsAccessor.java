package com.teldavo.realmexpansion.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.GoalSelector;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * 读取生物的目标选择器。
 */
@Mixin(Mob.class)
public interface MobGoalsAccessor {

    /** Mob's {@code goalSelector}. */
    @Accessor("goalSelector")
    GoalSelector realmexp$goalSelector();
}
