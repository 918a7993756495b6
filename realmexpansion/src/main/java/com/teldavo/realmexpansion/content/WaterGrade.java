package com.teldavo.realmexpansion.content;

import java.util.Locale;

import net.minecraft.world.item.Rarity;

/**
 * The seven tiers of spiritual water (灵水), from INFERIOR to IMMORTAL: what each tier scales,
 * how it flows, and what spirit stones it takes to climb to it.
 */
public enum WaterGrade {
    INFERIOR("spiritual_water", -1002446672, Stone.LOW, 1, 4, 1, 5),
    LOW("low_spiritual_water", -934483818, Stone.LOW, 1, 3, 1, 8),
    MID("mid_spiritual_water", -865341318, Stone.MID, 1, 2, 2, 10),
    HIGH("high_spiritual_water", -795150482, Stone.HIGH, 1, 2, 2, 15),
    TOP("top_spiritual_water", -724567172, Stone.SUPREME, 1, 1, 3, 20),
    SUPREME("supreme_spiritual_water", -655163448, Stone.SUPREME, 1, 1, 4, 25),
    IMMORTAL("immortal_spiritual_water", -218119108, Stone.SUPREME, 9, 1, 4, 30);

    /** The hard ceiling for any amplifier this mod hands out. */
    public static final int AMPLIFIER_CAP = 998;

    public static int amplifierCap() {
        return Math.max(0, Math.min(AMPLIFIER_CAP, WaterNumbers.amplifierCap));
    }
    public static int reachStep() {
        return WaterNumbers.reachStep;
    }
    public static int stonesPerStep() {
        return WaterNumbers.stonesPerStep;
    }

    // The largest value of a byte, where vanilla effect amplifiers are stored.
    public static final int EFFECT_AMPLIFIER_MAX = 127;
    public static final int REACH_STEP = 10;
    public static final int DEFAULT_STONES_PER_STEP = 16;

    private final String registryName;
    private final int tint;
    private final Stone stoneToReach;
    private final int blocksToReach;
    private final int slopeFindDistance;
    private final int levelDecreasePerBlock;
    private final int tickRate;

    /** The id of the base mod these grades extend. */
    public static final String BASE_MOD = "teldavo_cultivation";

    WaterGrade(String registryName, int tint, Stone stoneToReach, int blocksToReach,
               int slopeFindDistance, int levelDecreasePerBlock, int tickRate) {
        this.registryName = registryName;
        this.tint = tint;
        this.stoneToReach = stoneToReach;
        this.blocksToReach = blocksToReach;
        this.slopeFindDistance = slopeFindDistance;
        this.levelDecreasePerBlock = levelDecreasePerBlock;
        this.tickRate = tickRate;
    }

    public int slopeFindDistance() { return slopeFindDistance; }
    public int levelDecreasePerBlock() { return levelDecreasePerBlock; }
    public int tickRate() { return tickRate; }

    /** The push of this tier's flow: 0.011 at the lowest tier, 0.001 less per tier, never below 0.004. */
    public double motionScale() {
        return Math.max(0.004, 0.011 - 0.001 * ordinal());
    }

    /**
     * The push while this is the LIVE water in a cell: 0.014 scaled by the operator's percentage
     * (capped at 200%). 0 when the percentage is not positive.
     */
    public double liveMotionScale() {
        double percent = GradeNumbers.at(GradeNumbers.current, ordinal(),
                GradeNumbers.CURRENT[ordinal()]);
        if (!(percent > 0)) return 0;
        double vanilla = 0.014;
        return vanilla * Math.min(200.0, percent) / 100.0;
    }

    /** Game ticks between this tier's moves while it is the live water in a cell. */
    public int liveTickRate() {
        return Math.max(1, GradeNumbers.at(GradeNumbers.flowDelay, ordinal(), tickRate));
    }

    public String registryName() { return registryName; }
    public String flowingName() { return registryName + "_flowing"; }
    public String bucketName() { return registryName + "_bucket"; }

    /** The FluidType's description id (fluid.&lt;ns&gt;.&lt;name&gt;). */
    public String descriptionId() { return "fluid.teldavo_realm_expansion." + registryName; }
    /** The tier's name key (spiritual_water.&lt;ns&gt;.tier.&lt;grade&gt;). */
    public String nameKey() { return "spiritual_water.teldavo_realm_expansion.tier." + name().toLowerCase(Locale.ROOT); }
    /** The bucket's tooltip key. */
    public String bucketTipKey() { return "item.teldavo_realm_expansion." + bucketName() + ".tip"; }

    /** ARGB water tint so each tier reads at a glance. */
    public int tint() { return tint; }

    /** Light emitted by the tier: immortal always glows; the others only when every grade glows. */
    public int lightLevel() {
        if (this == IMMORTAL) return WaterNumbers.immortalLight;
        return WaterNumbers.everyGradeGlows ? Math.min(ordinal() + 1, WaterNumbers.immortalLight) : 0;
    }

    /** Fluid temperature, vanilla water is 300. */
    public int temperature() { return this == IMMORTAL ? 800 : 300; }

    /** Damage scale for forged gear. */
    public float gearScale() {
        switch (this) {
            case INFERIOR: return 1.15f;
            case LOW: return 1.3f;
            case MID: return 1.5f;
            case HIGH: return 1.8f;
            case TOP: return 2.2f;
            case SUPREME: return 2.8f;
            default: return 3.6f;
        }
    }

    /** Damage scale for forged weapons, steeper than gear so tiers show in a hit. */
    public float weaponScale() {
        switch (this) {
            case INFERIOR: return 1.25f;
            case LOW: return 1.6f;
            case MID: return 2.0f;
            case HIGH: return 2.75f;
            case TOP: return 3.75f;
            case SUPREME: return 5.0f;
            default: return 15.0f;
        }
    }

    /** Forged tool/armor durability multiplier: the weapon scale, floored to tier+1. */
    public float toolDurabilityScale() {
        return Math.max(1 + ordinal(), weaponScale());
    }

    /** Whether this water swallows {@code eaten}: true when it is at least two tiers higher. */
    public boolean devours(WaterGrade eaten) {
        return eaten != null && ordinal() - eaten.ordinal() >= 2;
    }

    /** Only the immortal tier warms, and only while that is switched on. */
    public boolean warms() { return this == IMMORTAL && WaterNumbers.immortalWarms; }

    /**
     * How much qi one drink of this water is worth, as a multiplier. Tiers climb by a factor,
     * {@link WaterNumbers#qiPerTier} per tier (2 by default: 1, 2, 4, 8, 16, 32, 64), unless
     * GradeNumbers names the multiplier for the tier.
     */
    public int qiScale() {
        // The exact authored multiplier when present, else the ordinal curve.
        int own = GradeNumbers.at(GradeNumbers.qiMultiplier, ordinal(), 0);
        if (own > 0) return own;
        double perTier = WaterNumbers.qiPerTier;
        return Math.max(1, (int) Math.round(Math.pow(perTier, ordinal())));
    }

    /** Apply this tier's qi multiplier to a base qi reward. */
    public int scaleQi(int baseQi) {
        return baseQi * qiScale();
    }

    /** A base amplifier raised by this tier's {@link #levelBase()}, capped at {@link #amplifierCap()}. */
    public int scaleAmplifier(int baseAmplifier) {
        return Math.min(amplifierCap(), baseAmplifier + levelBase());
    }

    /** The lowest level an extended amplifier is limited to. */
    private static final int VEIL_FLOOR = 10;

    /**
     * The amplifier an effect finally runs at: the grade's level, limited to at least
     * {@link #VEIL_FLOOR} or this tier's base, scaled up in proportion when {@code blocks} exceeds
     * {@code blessedBlocks}, and capped at {@link #amplifierCap()}.
     */
    public int extendedAmplifier(int gradeAmplifier, int blocks, int blessedBlocks) {
        long level = Math.min(Math.max(VEIL_FLOOR, 1L + levelBase()), 1L + gradeAmplifier + levelBase());
        // Past the blessed count the level grows with the blocks beyond it.
        if (blessedBlocks > 0 && blocks > blessedBlocks) {
            long overshoot = (long) blocks - blessedBlocks;
            level += overshoot * level / blessedBlocks;
        }
        return (int) Math.max(0L, Math.min(amplifierCap(), level - 1L));
    }

    /** Effect levels this tier adds: the configured value, else the built-in table, within [0, 998]. */
    public int levelBase() {
        int fallback = GradeNumbers.EFFECT_LEVELS_ADDED[ordinal()];
        return Math.max(0, Math.min(AMPLIFIER_CAP, GradeNumbers.at(GradeNumbers.effectLevelsAdded,
                ordinal(), fallback)));
    }

    /**
     * Scale a tier effect's REACH by this tier: {@link #reachStep()} more per tier.
     * A baseline of 0 or less stays 0; it has no reach to widen.
     */
    public int scaleReach(int baseReach) {
        if (baseReach <= 0) return 0;
        return baseReach + reachStep() * ordinal();
    }

    /**
     * 0 at INFERIOR and LOW, 1 at MID and HIGH, 2 at TOP and SUPREME, 3 at IMMORTAL.
     */
    public int showiness() {
        return ordinal() / 2;
    }

    public Rarity rarity() {
        return switch (showiness()) {
            case 0 -> Rarity.UNCOMMON;
            case 1 -> Rarity.RARE;
            default -> Rarity.EPIC;
        };
    }

    /** The tier above, or null at the top. */
    public WaterGrade next() {
        WaterGrade[] all = values();
        return ordinal() + 1 < all.length ? all[ordinal() + 1] : null;
    }

    public WaterGrade previous() {
        return ordinal() > 0 ? values()[ordinal() - 1] : null;
    }

    /** True from HIGH up. */
    public boolean reachesAlone() { return ordinal() >= HIGH.ordinal(); }

    /** True from TOP up. */
    public boolean guardsSources() { return ordinal() >= TOP.ordinal(); }

    /**
     * Growth odds for this tier, 1 in N: the configured value, else the built-in table; never below 1.
     */
    public int growthOdds() {
        int fallback = GradeNumbers.GROWTH_ODDS[ordinal()];
        return Math.max(1, GradeNumbers.at(GradeNumbers.growthOdds, ordinal(), fallback));
    }
    /** The stone that climbs into this tier. */
    public Stone stoneToReach() { return stoneToReach; }

    /**
     * How many stones are poured to win this tier: the configured count for the tier when
     * positive, else {@link #stonesPerStep()}.
     */
    public int stonesToReach() {
        int own = GradeNumbers.at(GradeNumbers.stonesPerRung, ordinal(), 0);
        return own > 0 ? own : stonesPerStep();
    }

    public int blocksToReach() { return blocksToReach; }

    /** Whether {@code stone} is the stone this tier is reached with. */
    public boolean climbsWith(Stone stone) {
        return stone != null && stone == stoneToReach;
    }

    /** Spirit-stone value to climb INTO this tier. */
    public long costToReach() { return stoneToReach.worth() * stonesToReach(); }

    /** Spirit-stone value to climb from this tier to the next; 0 at the top. */
    public long costToClimb() { WaterGrade up = next(); return up == null ? 0 : up.costToReach(); }

    // ── static helpers ──────────────────────────────────────────────────────────────

    public static WaterGrade base() { return INFERIOR; }
    public static WaterGrade best() { return values()[values().length - 1]; }
    public static int maxReach(int baseReach) { return best().scaleReach(baseReach); }

    /** The grade whose fluid OR flowing id this is, or null for any other water. */
    public static WaterGrade byRegistryName(String registryName) {
        if (registryName == null) return null;
        for (WaterGrade tier : values())
            if (tier.registryName.equals(registryName) || tier.flowingName().equals(registryName)) return tier;
        return null;
    }

    // ── the spirit stone ───────────────────────────────────────────────────────────

    /** The spirit stones a tier is bought with, and what each is worth. */
    public enum Stone {
        LOW("low_spirit_stone", 10),
        MID("mid_spirit_stone", 100),
        HIGH("high_spirit_stone", 1000),
        SUPREME("supreme_spirit_stone", 10000);

        private final String path;
        private final long worth;

        Stone(String path, long worth) {
            this.path = path;
            this.worth = worth;
        }

        public String path() { return path; }
        public long worth() { return worth; }
    }

    public static Stone stoneOf(String path) {
        if (path == null) return null;
        for (Stone stone : Stone.values()) if (stone.path().equals(path)) return stone;
        return null;
    }

    public static long stoneWorth(String path) {
        if (path == null) return 0;
        for (Stone stone : Stone.values()) if (stone.path().equals(path)) return stone.worth();
        return 0;
    }

    public static long stackWorth(String path, int count) {
        return count <= 0 ? 0 : stoneWorth(path) * (long) count;
    }
}
