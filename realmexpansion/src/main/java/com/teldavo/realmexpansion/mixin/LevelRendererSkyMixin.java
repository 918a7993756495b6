/*
 * Lets the mod's skies take the game's sky, clouds and weather: PlaneSkies blends the planes'
 * skies over the game's own and hides the clouds where the planes have none, and LayeredSky keeps
 * rain and snow out of the layers above a world's weather.
 */
package com.teldavo.realmexpansion.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.teldavo.realmexpansion.client.LayeredSky;
import com.teldavo.realmexpansion.client.PlaneSkies;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The sky, clouds and weather of {@code LevelRenderer}, as the mod's skies want them. */
@Mixin(LevelRenderer.class)
public abstract class LevelRendererSkyMixin {

    @Inject(method = "m_202423_", at = @At("HEAD"), cancellable = true)
    private void realmexp$planeSky(PoseStack pose, Matrix4f projection, float partialTick, Camera camera,
                                   boolean foggy, Runnable setupFog, CallbackInfo ci) {
        if (PlaneSkies.renderSky(Minecraft.m_91087_().f_91073_, partialTick, pose, camera, projection, foggy, setupFog)) {
            ci.cancel();
        }
    }

    @Inject(method = "m_253054_", at = @At("HEAD"), cancellable = true)
    private void realmexp$planeClouds(PoseStack pose, Matrix4f projection, float partialTick,
                                      double camX, double camY, double camZ, CallbackInfo ci) {
        if (PlaneSkies.cloudsHidden()) {
            ci.cancel();
        }
    }

    @Inject(method = "m_109703_", at = @At("HEAD"), cancellable = true)
    private void realmexp$noWeatherAbove(LightTexture light, float partialTick,
                                         double camX, double camY, double camZ, CallbackInfo ci) {
        if (LayeredSky.weatherless(camY)) {
            ci.cancel();
        }
    }
}
