/*
 * Hands every step an entity takes to the sky and the spheres: a flying player is slowed by the
 * layer of sky around it (SkyLayers.dragged), and a step into a sphere hung in a space world is
 * held at its shell (SolidSpheres.held).
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.SolidSpheres;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** The movement {@code Entity.move} is given, dragged by the sky and held by the spheres. */
@Mixin(Entity.class)
public abstract class EntityMoveSpaceMixin {

    @ModifyVariable(method = "m_6478_", at = @At("HEAD"), argsOnly = true)
    private Vec3 realmexp$skyAndSpheres(Vec3 movement) {
        Entity self = (Entity) (Object) this;
        return SolidSpheres.held(self, SkyLayers.dragged(self, movement));
    }
}
