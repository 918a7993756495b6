/*
 * Supplies the client look of ruined water: spiritual water's still, flowing and overlay textures,
 * with tints built from the water grades of the fluid's pair. Each grade tint is blended 60
 * percent toward a murky colour and given alpha 229. In the world each position picks one of the
 * two tones by a hash, while a fluid stack shows their average. A fluid with no pair, or whose
 * pair yields no grades, gets plain murk for both tones.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.RuinedWater;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidStack;

/**
 * Client look of ruined water: the textures of spiritual water, tinted with
 * the two grades of its pair darkened toward a murky colour.
 */
public final class RuinedWaterClient {

    /** The murky colour tints are pulled toward. */
    private static final int MURK = 0xFF3A4034;

    /** Share of {@link #MURK} in a murky tint, in percent. */
    private static final int MURK_PERCENT = 60;

    /** Opacity of the tint, in percent. */
    private static final int ALPHA_PERCENT = 90;

    /** {@link #ALPHA_PERCENT} of 255. */
    private static final int ALPHA = 229;

    private RuinedWaterClient() {
    }

    /**
     * Blends each colour channel of {@code tint} toward {@link #MURK} and
     * gives it the ruined water's alpha.
     */
    static int murky(int tint) {
        // The alpha replaces the tint's own top byte, because the loop only visits the blue, green
        // and red bytes at shifts 0, 8 and 16.
        int out = ALPHA << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int own = (tint >> shift) & 0xFF;
            int dark = (MURK >> shift) & 0xFF;
            // Integer division floors the result, so a red of 200 against the murk's 58 gives
            // (200*40 + 58*60)/100 = 114. Making MURK itself murky keeps every channel, since the
            // own and dark values match.
            out |= ((own * (100 - MURK_PERCENT) + dark * MURK_PERCENT) / 100) << shift;
        }
        return out;
    }

    /**
     * The two murky tones of the grade pair the fluid belongs to, or plain
     * murk for a fluid without a pair.
     */
    static int[] tones(Fluid fluid) {
        // grades(pair) yields two indices into WaterGrade.values(), one for each grade of the
        // pair.
        Integer pair = RuinedWater.pairOf(fluid);
        int[] two = pair == null ? null : RuinedWater.Rules.grades(pair);
        return two == null
                ? new int[] {murky(MURK), murky(MURK)}
                : new int[] {
                        murky(WaterGrade.values()[two[0]].tint()),
                        murky(WaterGrade.values()[two[1]].tint())};
    }

    /**
     * Which of the two tones a position gets: a hash over 2x2 columns in x and
     * z and over each layer in y.
     */
    static int toneAt(net.minecraft.core.BlockPos pos) {
        // Shifting x and z right by one pairs neighbouring columns, also below zero: -2 and -1
        // both give -1, while 0 and 1 give 0.
        int x = pos.m_123341_() >> 1;
        int z = pos.m_123343_() >> 1;
        int hash = (x * 73856093) ^ (z * 19349663) ^ (pos.m_123342_() * 83492791);
        // Bit 7 of the hash picks tone 0 or 1. The origin hashes to 0 and so takes tone 0.
        return (hash >>> 7) & 1;
    }

    /** The average of the two tones, with the ruined water's alpha. */
    static int mixed(int[] tones) {
        int out = ALPHA << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            // Each channel is the floored mean of the two tones, so 114 and 117 give 115.
            out |= (((tones[0] >> shift) & 0xFF) + ((tones[1] >> shift) & 0xFF)) / 2 << shift;
        }
        return out;
    }

    private static final IClientFluidTypeExtensions EXTENSIONS =
            new IClientFluidTypeExtensions() {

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
                    // With no state or position, the tint is plain murk at the ruined water's
                    // alpha.
                    return murky(MURK);
                }

                @Override
                public int getTintColor(FluidState state, BlockAndTintGetter getter,
                                        net.minecraft.core.BlockPos pos) {
                    // The tones are rebuilt on every call from the state's fluid, then indexed by
                    // the position's hash bit.
                    return tones(state.m_76152_())[toneAt(pos)];
                }

                @Override
                public int getTintColor(FluidStack stack) {
                    // A stack has no position, so it shows the mean of both tones.
                    return mixed(tones(stack.getFluid()));
                }
            };

    public static IClientFluidTypeExtensions extensions() {
        return EXTENSIONS;
    }
}
