/*
 * Named presets that each hold a fixed layer count, from 10 to 100. layerCount returns the count
 * given to the constant.
 */
package com.teldavo.realmexpansion.config;

/** Presets for quick layer-per-stage configuration */
public enum LayerPreset {
    STANDARD_10(10),
    LAYERS_11(11),
    LAYERS_12(12),
    LAYERS_13_PERFECTION(13),
    LAYERS_15(15),
    LAYERS_20(20),
    LAYERS_25(25),
    LAYERS_33(33),
    LAYERS_50(50),
    LAYERS_100(100);

    private final int layerCount;

    LayerPreset(int layerCount) {
        this.layerCount = layerCount;
    }

    public int layerCount() {
        return layerCount;
    }
}
