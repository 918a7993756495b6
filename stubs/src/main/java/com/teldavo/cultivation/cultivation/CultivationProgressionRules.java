/* Stand-in for the base mod teldavo_cultivation's CultivationProgressionRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

/** What each bar costs. Qi Refining is paid per layer: layer n costs n times the first layer. */
public final class CultivationProgressionRules {
    /** Cost of the first Qi Refining layer for an ordinary body. */
    public static final long QI_LAYER_BASE = 100L;
    private static final double[] STAGE_FACTOR = { 1.0, 1.5, 2.0, 3.0 };

    private CultivationProgressionRules() {
    }

    public static long maxCultivation(Realm realm, SubStage subStage, Physique physique) {
        SubStage stage = subStage == null ? SubStage.EARLY : subStage;
        if (realm == Realm.QI_REFINING) {
            return qiLayerRequirement(ProgressionState.legacyLayer(stage), physique);
        }
        double factor = physique == null ? 1.0 : physique.costFactor();
        int rank = realm == null ? 0 : realm.majorRank();
        double base = realm == Realm.MORTAL || realm == null ? 60.0 : 1000.0 * Math.pow(4.0, rank - 2);
        return Math.max(1L, Math.round(base * STAGE_FACTOR[stage.ordinal()] * factor));
    }

    /** The bar of one Qi Refining layer. */
    public static long qiLayerRequirement(long layer, Physique physique) {
        double factor = physique == null ? 1.0 : physique.costFactor();
        return Math.max(1L, Math.round(QI_LAYER_BASE * Math.max(1L, layer) * factor));
    }
}
