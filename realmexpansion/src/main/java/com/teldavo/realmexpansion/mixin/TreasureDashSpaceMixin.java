/*
 * Lets SpaceBlinks.reach rescale the treasure-dash distance for the given ServerLevel before
 * TreasureMovementHelper.resolveTreasureDashDestination reads it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.event.TreasureMovementHelper;
import com.teldavo.realmexpansion.content.SpaceBlinks;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * 法宝冲刺的距离交由 SpaceBlinks 按所在世界调整。
 */
@Mixin(TreasureMovementHelper.class)
public abstract class TreasureDashSpaceMixin {

    /**
     * Slot 3 is the double that follows level, caster and direction in this static method. Its
     * value is swapped at HEAD, so the whole method sees the adjusted distance.
     */
    @ModifyVariable(method = "resolveTreasureDashDestination",
                    at = @At("HEAD"), index = 3, remap = false, require = 0)
    private static double realmexp$fartherInSpace(double distance, ServerLevel level,
                                                   LivingEntity caster, Vec3 direction, double asked) {
        return SpaceBlinks.reach(level, distance);
    }
}
