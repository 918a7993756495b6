/*
 * Builds the client fluid render extensions for spiritual water, one per water grade. Every grade
 * shares the still, flowing and overlay textures from SpiritualWater and differs only in tint.
 * Extensions are built lazily and cached per grade, and deferred wraps a grade supplier so the
 * grade can be chosen at first use instead of at construction.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * 「灵性水」的客户端流体渲染：每一等水各有一份扩展，
 * 贴图同用，色调随等。
 */
public final class SpiritualWaterClient {

    private SpiritualWaterClient() {}

    /** 按等缓存之扩展。 */
    private static final Map<WaterGrade, IClientFluidTypeExtensions> HELD =
            new EnumMap<>(WaterGrade.class);

    /** 取某等水之扩展，初次取时建之。 */
    public static synchronized IClientFluidTypeExtensions extensions(WaterGrade tier) {
        // Synchronized so that concurrent first calls for a grade build and store only one
        // extension; later calls return the cached one.
        return HELD.computeIfAbsent(tier, SpiritualWaterClient::build);
    }

    /** 基等之扩展。 */
    public static IClientFluidTypeExtensions extensions() {
        return extensions(WaterGrade.base());
    }

    /** 延至初次使用才取等；等未定时暂用基等，且不存。 */
    public static IClientFluidTypeExtensions deferred(Supplier<WaterGrade> tier) {
        return new IClientFluidTypeExtensions() {
            private IClientFluidTypeExtensions resolved;

            // Until the supplier gives a non-null grade, each call returns the base grade's
            // extension without storing it, so a later call can still pick up the real grade; once
            // resolved, the supplier is not consulted again.
            private IClientFluidTypeExtensions real() {
                IClientFluidTypeExtensions have = resolved;
                if (have == null) {
                    WaterGrade grade = tier.get();
                    if (grade == null) return extensions(WaterGrade.base());
                    resolved = have = extensions(grade);
                }
                return have;
            }

            @Override public ResourceLocation getStillTexture() { return real().getStillTexture(); }
            @Override public ResourceLocation getFlowingTexture() { return real().getFlowingTexture(); }
            @Override public ResourceLocation getOverlayTexture() { return real().getOverlayTexture(); }
            @Override public int getTintColor() { return real().getTintColor(); }
        };
    }

    private static IClientFluidTypeExtensions build(WaterGrade tier) {
        // The tint is returned unmasked, high byte included, unlike the masked item tints.
        final int tint = tier.tint();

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
                return tint;
            }
        };
    }
}
