/*
 * Turns a sub-stage's Qi total into per-layer costs that rise linearly, and lays a realm's layers
 * out over the EARLY, MIDDLE, LATE and PEAK sub-stages. baseStageTotal supplies the total,
 * calculateLayerRequirement weights it by layer, and the LATE layers' sum becomes the peak total
 * that risingSplit cuts into steps. getGlobalLayerIndex and getSubStageFromGlobalLayer convert
 * between that layout and a 1-based index across the realm. All methods are static and keep no
 * state.
 */
package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;

/**
 * 单调递增的层级Qi计算器
 * 每层按固定系数线性递增，再归一到阶段总量
 */
public final class MonotonicLayerCalculator {
    /** 每层递增系数 */
    private static final double GROWTH_FACTOR = 0.1;

    private MonotonicLayerCalculator() {}

    /**
     * 计算单个层级的Qi需求（单调递增）
     *
     * @param realm 境界
     * @param subStage 前中后期
     * @param layerIndex 层级索引（1-layerCount）
     * @param layerCount 总层数
     * @param physique 体质（用于计算阶段总量）
     * @return 该层级所需的Qi
     */
    public static long calculateLayerRequirement(Realm realm, SubStage subStage, int layerIndex, int layerCount, Physique physique) {
        // An index outside 1..layerCount costs 1 instead of throwing; when layerCount is zero or
        // less, every index falls outside.
        if (layerIndex < 1 || layerIndex > layerCount) {
            return 1L;
        }

        long stageTotal = baseStageTotal(realm, subStage, physique);
        double basePerLayer = (double) stageTotal / layerCount;
        double factor = GROWTH_FACTOR;
        double scaledValue = basePerLayer * (1.0 + (layerIndex - 1) * factor);

        double unnormalizedSum = 0.0;
        for (int j = 1; j <= layerCount; j++) unnormalizedSum += (basePerLayer * (1.0 + (j - 1) * factor));
        // basePerLayer cancels out, so layer i gets stageTotal × (1 + 0.1(i−1)) divided by the sum
        // of those weights. For a total of 330 over 3 layers, the weights 1, 1.1 and 1.2 sum to
        // 3.3, giving 100, 110 and 120.
        double normalizedValue = scaledValue * (double) stageTotal / unnormalizedSum;

        // Each layer is rounded on its own, so the layers can add up to slightly more or less than
        // the stage total.
        return Math.max(1L, Math.round(normalizedValue));
    }


    public static long baseStageTotal(Realm realm, SubStage subStage, Physique physique) {
        long first = CultivationProgressionRules.maxCultivation(realm, subStage, physique);
        // Only Qi Refining with a given sub-stage takes the summing path below; any other realm,
        // or a null sub-stage, gets maxCultivation unchanged.
        if (realm != Realm.QI_REFINING || subStage == null) return first;
        // 炼气期：把属于该阶段的旧层级需求逐层相加
        try {
            long perLayer = CultivationProgressionRules.maxCultivation(Realm.QI_REFINING, SubStage.EARLY, physique) / Math.max(1L, ProgressionState.legacyLayer(SubStage.EARLY));
            long top = ProgressionState.legacyLayer(SubStage.PEAK);
            ProgressionState probe = new ProgressionState();
            long total = 0L;
            for (long layer = 1L; layer <= top; layer++) {
                probe.setQiLayer(layer);
                // The probe is moved through each legacy layer and asked which Qi stage it falls
                // in. Matching layers add perLayer times their number, so higher layers weigh
                // more.
                if (probe.qiStage() == subStage) total += perLayer * layer;
            }
            return total > 0L ? total : first;
        } catch (Throwable olderLadder) {
            return first;
        }
    }

    /**
     * 计算大圆满境界的总Qi需求（后期所有层级的总和）
     *
     * @param realm 境界
     * @param layerCount 层数
     * @param physique 体质
     * @return 大圆满境界的总Qi需求
     */
    public static long calculatePeakRequirement(Realm realm, int layerCount, Physique physique) {
        long lateTotal = 0L;
        for (int j = 1; j <= layerCount; j++) lateTotal += calculateLayerRequirement(realm, SubStage.LATE, j, layerCount, physique);
        return Math.max(1L, lateTotal);
    }

    /** 整段大圆满的总量，给定步数后拆到每一步。 */
    public static long calculatePeakStep(Realm realm, int step, int steps, int lateLayers, Physique physique) {
        long peak = calculatePeakRequirement(realm, Math.max(1, lateLayers), physique);
        long[] split = risingSplit(peak, Math.max(1, steps));
        int at = Math.max(1, Math.min(split.length, step)) - 1;
        return Math.max(1L, split[at]);
    }

    /**
     * 把总量拆成逐步递增的份额：公差约为首份的十分之一，每一份都落在整数上。
     */
    public static long[] risingSplit(long total, int parts) {
        if (parts < 1) return new long[0];
        if (parts == 1) return new long[]{Math.max(1L, total)};
        long[] out = new long[parts];
        // gaps is 0+1+…+(parts−1), and least is the smallest total that can give the shares 1, 2,
        // …, parts; for 4 parts these are 6 and 10.
        long gaps = (long) parts * (parts - 1) / 2L;
        long least = gaps + parts;
        if (total < least) {
            // 总量装不下递增时退回均分：保证每步至少1。
            long each = Math.max(1L, total / parts);
            long left = total - each * parts;
            for (int i = 0; i < parts; i++) out[i] = each;
            for (int i = parts - 1; i >= 0 && left > 0; i--, left--) out[i] += 1L;
            return out;
        }
        // 整十的大量以10为单位拆分。
        long unit = total % 10L == 0L && total / 10L >= least ? 10L : 1L;
        long t = total / unit;
        double weightSum = parts + 0.1 * gaps;
        // The common difference is about a tenth of the average weighted share: 100 × 0.1 / (4 +
        // 0.6) rounds to 2.
        long step = Math.max(1L, Math.round(t * 0.1 / weightSum));
        // 扣掉公差部分后每份至少留1；余数从最后一步往前各补1。
        while (step > 1 && t - step * gaps < parts) step--;
        long shared = t - step * gaps;
        long base = shared / parts;
        long left = shared - base * parts;
        // Shares rise by step from base. For t = 100, the shared 88 gives base 22, so 22, 24, 26,
        // 28, which times ten is 220, 240, 260, 280, summing to 1000.
        for (int i = 0; i < parts; i++) out[i] = base + step * i;
        for (int i = parts - 1; i >= 0 && left > 0; i--, left--) out[i] += 1L;
        for (int i = 0; i < parts; i++) out[i] *= unit;
        return out;
    }

    /**
     * 大圆满的步数：最多4步，且少于总层数。
     *
     * @param totalLayers 整境界总层数
     * @param peakExists 该境界是否有大圆满
     * @return 大圆满的步数（有则至少1）
     */
    public static int peakSteps(int totalLayers, boolean peakExists) {
        if (!peakExists) {
            return 0;
        }
        // Thirteen layers get four steps. With fewer layers, the count is one less than the layers
        // but never under 1: three layers give 2, and one or two give 1.
        return Math.min(LayerPreset.PEAK_STEPS, Math.max(1, totalLayers - 1));
    }

    /**
     * 获取指定阶段的层数
     *
     * @param subStage 前中后期
     * @param totalLayers 总层数
     * @return 该阶段的层数
     */
    public static int getLayerCountForSubStage(SubStage subStage, int totalLayers) {
        return getLayerCountForSubStage(subStage, totalLayers, true);
    }

    /**
     * 获取指定阶段的层数（精确版本）
     * 大圆满以外的层数由前中后期均分，余数先给前期，再给中期。
     *
     * @param subStage 前中后期
     * @param totalLayers 总层数
     * @param peakExists 该境界是否有大圆满
     * @return 该阶段的层数
     */
    public static int getLayerCountForSubStage(SubStage subStage, int totalLayers, boolean peakExists) {
        int peak = peakSteps(totalLayers, peakExists);
        if (subStage == SubStage.PEAK) return peak;

        int nonPeakLayers = Math.max(0, totalLayers - peak);
        int perStage = nonPeakLayers / 3;
        int remainder = nonPeakLayers % 3;

        // Thirteen layers with a peak leave 9 for three stages of 3, beside 4 peak steps. Eleven
        // leave 7, split 3, 2, 2, with the extra layer going to EARLY.
        if (subStage == SubStage.EARLY) return perStage + (remainder > 0 ? 1 : 0);
        if (subStage == SubStage.MIDDLE) return perStage + (remainder > 1 ? 1 : 0);
        return perStage;
    }

    /**
     * 获取全局层级索引（用于计算渐进）
     *
     * @param subStage 前中后期
     * @param layerInStage 阶段内层数（从1开始）
     * @param totalLayers 总层数
     * @return 全局层级索引（从1开始）
     */
    public static int getGlobalLayerIndex(SubStage subStage, int layerInStage, int totalLayers) {
        return getGlobalLayerIndex(subStage, layerInStage, totalLayers, true);
    }

    public static int getGlobalLayerIndex(SubStage subStage, int layerInStage, int totalLayers, boolean peakExists) {
        int earlyCount = getLayerCountForSubStage(SubStage.EARLY, totalLayers, peakExists);
        int middleCount = getLayerCountForSubStage(SubStage.MIDDLE, totalLayers, peakExists);
        int lateCount = getLayerCountForSubStage(SubStage.LATE, totalLayers, peakExists);

        if (subStage == SubStage.PEAK) {
            int peak = peakSteps(totalLayers, peakExists);
            // With no peak, a PEAK request maps to the realm's last layer.
            if (peak < 1) return totalLayers;
            // Only the peak step is clamped, to 1..peak; the other stages add layerInStage as
            // given. With thirteen layers, LATE 2 is index 8 and PEAK 2 is index 11.
            int step = Math.max(1, Math.min(peak, layerInStage));
            return earlyCount + middleCount + lateCount + step;
        } else if (subStage == SubStage.EARLY) {
            return layerInStage;
        } else if (subStage == SubStage.MIDDLE) {
            return earlyCount + layerInStage;
        } else {
            return earlyCount + middleCount + layerInStage;
        }
    }

    /**
     * 从全局层级获取阶段和阶段内层级
     *
     * @param globalLayer 全局层级（从1开始）
     * @param totalLayers 总层数
     * @return [SubStage, layerInStage]
     */
    public static Object[] getSubStageFromGlobalLayer(int globalLayer, int totalLayers) {
        return getSubStageFromGlobalLayer(globalLayer, totalLayers, true);
    }

    public static Object[] getSubStageFromGlobalLayer(int globalLayer, int totalLayers, boolean peakExists) {
        int earlyCount = getLayerCountForSubStage(SubStage.EARLY, totalLayers, peakExists);
        int middleCount = getLayerCountForSubStage(SubStage.MIDDLE, totalLayers, peakExists);
        int lateCount = getLayerCountForSubStage(SubStage.LATE, totalLayers, peakExists);
        int peak = peakSteps(totalLayers, peakExists);
        int beforePeak = earlyCount + middleCount + lateCount;

        // Inverse of getGlobalLayerIndex: with thirteen layers, index 11 gives PEAK step 2, and
        // anything past 13 stays at PEAK step 4.
        if (peak > 0 && globalLayer > beforePeak) {
            return new Object[]{SubStage.PEAK, Math.max(1, Math.min(peak, globalLayer - beforePeak))};
        }

        if (globalLayer > beforePeak) {
            // Without a peak, indices past the last stage are pulled back to the final LATE layer.
            globalLayer = beforePeak;
        }

        if (globalLayer <= earlyCount) {
            return new Object[]{SubStage.EARLY, globalLayer};
        } else if (globalLayer <= earlyCount + middleCount) {
            return new Object[]{SubStage.MIDDLE, globalLayer - earlyCount};
        } else {
            return new Object[]{SubStage.LATE, globalLayer - earlyCount - middleCount};
        }
    }
}
