/*
 * Supplies the client look of the demonic liquids, one fluid-extensions object per WaterGrade.
 * build gives every grade the SpiritualWater textures and varies only the tint, taken from
 * DemonicRules.tint, and a fog colour derived from that tint; the fog itself is pulled in to a
 * 0.25-3 band. extensions caches each built object in an EnumMap behind a synchronized method.
 * deferred wraps a grade Supplier, so a fluid can receive its extensions before its grade is
 * known: until the supplier yields a grade, every call answers with the base grade, and afterwards
 * it sticks to the grade's cached object.
 */
package com.teldavo.realmexpansion.client;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.teldavo.realmexpansion.content.DemonicRules;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

import org.joml.Vector3f;

/**
 * Client look of the demonic liquids: one tinted set of fluid extensions per
 * water grade.
 */
public final class DemonicLiquidClient {
    private DemonicLiquidClient() {}

    /**
     * EnumMap is not thread-safe; every access goes through the synchronized extensions method.
     */
    private static final Map<WaterGrade, IClientFluidTypeExtensions> HELD =
            new EnumMap<>(WaterGrade.class);

    /** One cached set per grade, built on first request. */
    public static synchronized IClientFluidTypeExtensions extensions(WaterGrade grade) {
        // computeIfAbsent builds a grade at most once, so repeat calls return the same instance.
        return HELD.computeIfAbsent(grade, DemonicLiquidClient::build);
    }

    /**
     * Extensions that look up their grade on first use and keep the answer.
     */
    public static IClientFluidTypeExtensions deferred(Supplier<WaterGrade> grade) {
        return new IClientFluidTypeExtensions() {
            // This is a plain field with no lock. Two threads racing here both get the same cached
            // object from extensions, so a race only repeats the lookup.
            private IClientFluidTypeExtensions resolved;

            private IClientFluidTypeExtensions real() {
                IClientFluidTypeExtensions have = resolved;
                if (have == null) {
                    WaterGrade g = grade.get();
                    if (g == null) {
                        // grade not known yet: use the base grade, without keeping it
                        return extensions(WaterGrade.base());
                    }
                    // Once a grade is resolved it is kept, and later values from the supplier are
                    // ignored.
                    have = DemonicLiquidClient.extensions(g);
                    resolved = have;
                }
                return have;
            }

            // Each override fetches real() before delegating, so calls made before the grade is
            // known fall back to the base grade.
            @Override
            public ResourceLocation getStillTexture() {
                return real().getStillTexture();
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return real().getFlowingTexture();
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return real().getOverlayTexture();
            }

            @Override
            public int getTintColor() {
                return real().getTintColor();
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount,
                                           Vector3f fluidFogColor) {
                return real().modifyFogColor(camera, partialTick, level, renderDistance,
                        darkenWorldAmount, fluidFogColor);
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance,
                                        float partialTick, float nearDistance, float farDistance,
                                        FogShape shape) {
                real().modifyFogRender(camera, mode, renderDistance, partialTick, nearDistance,
                        farDistance, shape);
            }
        };
    }

    private static IClientFluidTypeExtensions build(WaterGrade grade) {
        int tint = DemonicRules.tint(grade);
        // The alpha byte is dropped, and each colour byte is scaled to 0-1. For example, a tint of
        // 0xFF3366CC gives a fog colour of (0.2, 0.4, 0.8).
        Vector3f fog = new Vector3f((tint >> 16 & 0xFF) / 255F, (tint >> 8 & 0xFF) / 255F,
                (tint & 0xFF) / 255F);
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return SpiritualWater.stillTexture();
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return SpiritualWater.flowingTexture();
            }

            @Override
            public ResourceLocation getOverlayTexture() {
                return SpiritualWater.overlayTexture();
            }

            @Override
            public int getTintColor() {
                // Returns the full tint, alpha included, unlike the fog colour.
                return tint;
            }

            @Override
            public Vector3f modifyFogColor(Camera camera, float partialTick, ClientLevel level,
                                           int renderDistance, float darkenWorldAmount,
                                           Vector3f fluidFogColor) {
                // fog in the liquid's own tint; a copy, so callers cannot change the cached one
                return new Vector3f(fog);
            }

            @Override
            public void modifyFogRender(Camera camera, FogRenderer.FogMode mode, float renderDistance,
                                        float partialTick, float nearDistance, float farDistance,
                                        FogShape shape) {
                // thick fog inside the liquid
                RenderSystem.setShaderFogStart(0.25F);
                RenderSystem.setShaderFogEnd(3F);
            }
        };
    }
}
