/*
 * Supplies the client fluid-type extensions for diluted water. One shared anonymous instance
 * returns the spiritual water's still, flowing and overlay textures with a fixed tint, and
 * extensions() hands out that same instance on every call.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritualWater;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

/**
 * Client rendering extensions for the diluted water: the spiritual water's textures with a translucent tint.
 */
public final class DilutedWaterClient {
	private DilutedWaterClient() {}

	/**
	 * Textures are fetched from SpiritualWater on each call, so they follow whatever it returns.
	 */
	private static final IClientFluidTypeExtensions EXTENSIONS = new IClientFluidTypeExtensions() {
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

		/** Translucent pale teal tint. */
		@Override
		public int getTintColor() {
			return 0xB070C0D0;
		}
	};

	/** The holder extension, shared instead of re-allocated each call. */
	public static IClientFluidTypeExtensions extensions() {
		return EXTENSIONS;
	}
}
