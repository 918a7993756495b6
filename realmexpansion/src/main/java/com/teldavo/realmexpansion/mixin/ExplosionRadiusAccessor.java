/*
 * Interface mixin through which other code reads an Explosion's private radius field via
 * realmexp$radius().
 */
package com.teldavo.realmexpansion.mixin;

import net.minecraft.world.level.Explosion;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes an explosion's radius.
 */
@Mixin(Explosion.class)
public interface ExplosionRadiusAccessor {

    @Accessor("radius")
    float realmexp$radius();
}
