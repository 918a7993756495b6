package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

/**
 * Calculates monotonically increasing layer requirements for cultivation realms.
 * Each layer requires more cultivation than the previous layer within the same realm.
 * 
 * Formula: layer_requirement = (stage_total / layer_count) * (1 + 0.1 * (layer_index - 1))
 * Then normalized so the sum equals the stage's cultivation cap.
 */
public final class MonotonicLayerCalculator {

    /** Growth: each layer requires 10% more than previous */
    private static final double GROWTH_FACTOR = 0.10;

    private MonotonicLayerCalculator() {
    }

    /**
     * Calculates the cultivation requirement for a specific layer within a realm.
     * Layer requirement increases monotonically with each layer.
     * 
     * @param realm The cultivation realm
     * @param subStage The sub-stage (PEAK/EARLY/MIDDLE/LATE)
     * @param layerIndex The layer index within the sub-stage (1-based)
     * @param totalLayers Total layers in this sub-stage
     * @param physique The physique (affects base cultivation cap)
     * @return Cultivation required for this layer
     */
    public static long calculateLayerRequirement(Realm realm, SubStage subStage, int layerIndex, 
                                                  int totalLayers, Physique physique) {
        if (layerIndex < 1 || layerIndex > totalLayers) {
            return 1L;
        }
        
        // Get the stage's total cultivation cap
        long stageTotal = baseStageTotal(realm, subStage, physique);
        
        // Calculate base cultivation per layer (even distribution)
        double baseCultivation = (double) stageTotal / totalLayers;
        
        // Apply growth factor based on layer position (1-based)
        double growthFactor = 1.0 + GROWTH_FACTOR * (layerIndex - 1);
        double rawRequirement = baseCultivation * growthFactor;
        
        // Calculate sum of all layers before normalization
        double totalRaw = 0.0;
        for (int i = 1; i <= totalLayers; i++) {
            double raw = baseCultivation * (1.0 + GROWTH_FACTOR * (i - 1));
            totalRaw += raw;
        }
        
        // Normalize so total equals stage cap
        double normalizedRequirement = rawRequirement * stageTotal / totalRaw;
        
        return Math.max(1L, Math.round(normalizedRequirement));
    }

    /**
     * Gets the base cultivation total for a sub-stage. Qi Refining sums the legacy qi layers
     * that fall in the sub-stage, falling back to the cultivation cap if that yields nothing.
     */
    public static long baseStageTotal(Realm realm, SubStage subStage, Physique physique) {
        long sum = CultivationProgressionRules.maxCultivation(realm, subStage, physique);
        try {
            if (realm == Realm.QI_REFINING && subStage != null) {
            long startPer = CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, SubStage.EARLY, physique) / Math.max(1L, ProgressionState.legacyLayer(SubStage.EARLY));
            long peakLayer = ProgressionState.legacyLayer(SubStage.PEAK);
            ProgressionState ps = new ProgressionState();
            long sum2 = 0L;
            for (long layer = 1; layer <= peakLayer; ++layer) {
                ps.setQiLayer(layer);
                if (ps.qiStage() != subStage) continue;
                sum2 += startPer * layer;
            }
            if (sum2 > 0L) { return sum2; }
        }
    }
    catch (Throwable thr) {
            return sum;
        }
        return sum;
    }

    /**
     * Calculates cultivation requirement for peak layer: the sum of every late-stage layer.
     */
    public static long calculatePeakRequirement(Realm realm, int layersPerMainTier, Physique physique) {
        long total = 0L;
        for (int intensity = 1; intensity <= layersPerMainTier; ++intensity) {
            total += calculateLayerRequirement(realm, SubStage.LATE, intensity, layersPerMainTier, physique);
        }
        return Math.max(1L, total);
    }

    /**
     * Gets the number of layers for a specific sub-stage.
     */
    public static int getLayerCountForSubStage(SubStage subStage, int totalLayers) {
        return getLayerCountForSubStage(subStage, totalLayers, true);
    }
    
    /**
     * Gets the number of layers for a specific sub-stage.
     * If the peak exists it takes 1 layer; the remaining layers are distributed to EARLY/MIDDLE/LATE.
     */
    public static int getLayerCountForSubStage(SubStage subStage, int totalLayers, boolean peakExists) {
        if (subStage == SubStage.PEAK) {
            return peakExists ? 1 : 0;
        }
        
        int subEarlyLayers = peakExists ? totalLayers - 1 : totalLayers;
        int baseLayers = subEarlyLayers / 3;
        int extraLayers = subEarlyLayers % 3;
        
        if (subStage == SubStage.EARLY) {
            return baseLayers + (extraLayers > 0 ? 1 : 0);
        } else if (subStage == SubStage.MIDDLE) {
            return baseLayers + (extraLayers > 1 ? 1 : 0);
        } else {
            return baseLayers;
        }
    }

    /**
     * Gets the global layer index for a given sub-stage and local layer index.
     * PEAK is always the last layer (totalLayers).
     */
    public static int getGlobalLayerIndex(SubStage subStage, int localLayerIndex, int totalLayers) {
        return getGlobalLayerIndex(subStage, localLayerIndex, totalLayers, true);
    }
    
    /**
     * Gets the global layer index for a given sub-stage and local layer index.
     * PEAK is always reported as the last layer (totalLayers).
     */
    public static int getGlobalLayerIndex(SubStage subStage, int localLayerIndex, int totalLayers, boolean peakExists) {
        if (subStage == SubStage.PEAK) {
            return totalLayers;
        }
        
        int early = getLayerCountForSubStage(SubStage.EARLY, totalLayers, peakExists);
        int middle = getLayerCountForSubStage(SubStage.MIDDLE, totalLayers, peakExists);
        
        if (subStage == SubStage.EARLY) {
            return localLayerIndex;
        } else if (subStage == SubStage.MIDDLE) {
            return early + localLayerIndex;
        } else {
            return early + middle + localLayerIndex;
        }
    }

    /**
     * Gets the sub-stage and local layer index from a global layer index.
     * Returns: [SubStage, localLayerIndex]
     */
    public static Object[] getSubStageFromGlobalLayer(int globalLayerIndex, int totalLayers) {
        return getSubStageFromGlobalLayer(globalLayerIndex, totalLayers, true);
    }
    
    /**
     * Gets the sub-stage and local layer index from a global layer index.
     * When the peak exists it is the last layer (totalLayers).
     */
    public static Object[] getSubStageFromGlobalLayer(int globalLayerIndex, int totalLayers, boolean peakExists) {
        if (peakExists && globalLayerIndex >= totalLayers) {
            return new Object[]{SubStage.PEAK, 1};
        }
        
        int early = getLayerCountForSubStage(SubStage.EARLY, totalLayers, peakExists);
        int middle = getLayerCountForSubStage(SubStage.MIDDLE, totalLayers, peakExists);
        
        // Clamp globalLayerIndex to totalLayers if it exceeds
        if (!peakExists && globalLayerIndex > totalLayers) {
            globalLayerIndex = totalLayers;
        }
        
        if (globalLayerIndex <= early) {
            return new Object[]{SubStage.EARLY, globalLayerIndex};
        } else if (globalLayerIndex <= early + middle) {
            return new Object[]{SubStage.MIDDLE, globalLayerIndex - early};
        } else {
            return new Object[]{SubStage.LATE, globalLayerIndex - early - middle};
        }
    }
}
