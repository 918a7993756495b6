/*
 * Filters the complete dimension set returned by WorldDimensions.bake through
 * SpaceSwitch.withoutSpace, dropping the space dimension when the switch calls for it.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.SpaceSwitch;

import net.minecraft.core.Registry;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.WorldDimensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 维度表烘焙完成后,按 {@link SpaceSwitch} 的开关去掉太空维度
 */
@Mixin(WorldDimensions.class)
public abstract class WorldDimensionsSpaceMixin {

    @Inject(method = "bake", at = @At("RETURN"), cancellable = true, require = 0)
    private void realmexp$spaceAsleep(Registry<LevelStem> fromPacks,
                                      CallbackInfoReturnable<WorldDimensions.Complete> cir) {
        WorldDimensions.Complete whole = cir.getReturnValue();
        WorldDimensions.Complete kept = SpaceSwitch.withoutSpace(whole);
        // Only a different instance from withoutSpace replaces the result; when it returns the
        // same object, the core result is left in place.
        if (kept != whole) {
            cir.setReturnValue(kept);
        }
    }
}
