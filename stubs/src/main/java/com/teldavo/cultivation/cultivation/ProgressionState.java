/* Stand-in for the base mod teldavo_cultivation's ProgressionState (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.realm.SubStage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;

/**
 * The Qi Refining layer ladder plus the current breakthrough roll (pills taken, failures, credits).
 * Layers 1-3 are early, 4-6 middle, 7-9 late, 10 and up peak; layer 13 opens foundation building
 * and anything beyond is the endless climb.
 */
public class ProgressionState {
    public static final long FOUNDATION_LAYER = 13L;

    private long qiLayer = 1L;
    private int pills;
    private int failures;
    private final Map<String, Long> credits = new LinkedHashMap<>();

    /** The first qi layer of a stage. */
    public static long legacyLayer(SubStage stage) {
        if (stage == null) return 1L;
        return switch (stage) {
            case EARLY -> 1L;
            case MIDDLE -> 4L;
            case LATE -> 7L;
            case PEAK -> 10L;
        };
    }

    public static SubStage stageOf(long layer) {
        if (layer >= legacyLayer(SubStage.PEAK)) return SubStage.PEAK;
        if (layer >= legacyLayer(SubStage.LATE)) return SubStage.LATE;
        if (layer >= legacyLayer(SubStage.MIDDLE)) return SubStage.MIDDLE;
        return SubStage.EARLY;
    }

    public long qiLayer() {
        return qiLayer;
    }

    public void setQiLayer(long layer) {
        this.qiLayer = Math.max(1L, layer);
    }

    public SubStage qiStage() {
        return stageOf(qiLayer);
    }

    public int pills() {
        return pills;
    }

    public int failures() {
        return failures;
    }

    public void addFailure() {
        failures++;
    }

    public long credit(String key) {
        return credits.getOrDefault(key, 0L);
    }

    /** Spends the roll: pills, failures and credits start over for the next breakthrough. */
    public void resetRoll() {
        pills = 0;
        failures = 0;
        credits.clear();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("QiLayer", qiLayer);
        tag.m_128405_("Pills", pills);
        tag.m_128405_("Failures", failures);
        CompoundTag held = new CompoundTag();
        credits.forEach(held::m_128356_);
        tag.m_128365_("Credits", held);
        return tag;
    }

    public void load(CompoundTag tag) {
        qiLayer = Math.max(1L, tag.m_128454_("QiLayer"));
        pills = tag.m_128451_("Pills");
        failures = tag.m_128451_("Failures");
        credits.clear();
        CompoundTag held = tag.m_128469_("Credits");
        for (String key : held.m_128431_()) credits.put(key, held.m_128454_(key));
    }
}
