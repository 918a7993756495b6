/*
 * Enumerates the layer counts a realm can be given, from ten to a hundred, each read through
 * layerCount. PEAK_STEPS caps MonotonicLayerCalculator.peakSteps, and BEFORE_PEAK is thirteen less
 * those four steps.
 */
package com.teldavo.realmexpansion.config;

/**
 * A realm's layer count.
 */
public enum LayerPreset {
    LAYERS_10(10),
    LAYERS_11(11),
    LAYERS_12(12),
    /** The default: thirteen layers. */
    STANDARD_13(13),
    LAYERS_15(15),
    LAYERS_20(20),
    LAYERS_25(25),
    LAYERS_33(33),
    LAYERS_50(50),
    LAYERS_100(100);

    /** Most layers given to the peak. */
    public static final int PEAK_STEPS = 4;

    /** Layers before the peak in the standard thirteen. */
    public static final int BEFORE_PEAK = 9;

    private final int layerCount;

    LayerPreset(int layerCount) {
        this.layerCount = layerCount;
    }

    public int layerCount() {
        return layerCount;
    }
}
