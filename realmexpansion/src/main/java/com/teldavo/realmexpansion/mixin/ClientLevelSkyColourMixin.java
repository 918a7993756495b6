/*
 * Deepens the sky's colour with height above a world's troposphere, through LayeredSky.sky.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.realmexpansion.client.LayeredSky;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The sky colour {@code ClientLevel.getSkyColor} gives, as LayeredSky deepens it. */
@Mixin(ClientLevel.class)
public abstract class ClientLevelSkyColourMixin {

    @Inject(method = "m_171660_", at = @At("RETURN"), cancellable = true)
    private void realmexp$layeredSky(Vec3 eye, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        cir.setReturnValue(LayeredSky.sky((ClientLevel) (Object) this, eye, partialTick, cir.getReturnValue()));
    }
}
