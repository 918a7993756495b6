package com.teldavo.realmexpansion.config;

import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.Arrays;
import java.util.Locale;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Breakthrough rewards scaled by a curve preset's reward factor, written into the config, and
 * the rewards currently in force read back out of it.
 */
public final class PresetRewards {

    private PresetRewards() {
    }

    /**
     * The shipped reward values per realm and the rule that scales them by a factor.
     */
    public static final class Rules {
        private Rules() {
        }

        /** Realm display names, in ladder order. */
        public static final String[] REALMS = {
                "Mortal", "Qi Refining", "Foundation Establishment", "Golden Core", "Nascent Soul",
                "Soul Formation", "Void Refining", "Body Integration", "Mahayana", "Tribulation Transcendence"};

        public static final String[] SECTIONS = {
                "mortal", "qiRefining", "foundationBuilding", "goldenCore", "nascentSoul",
                "soulFormation", "voidRefining", "bodyIntegration", "mahayana", "tribulationTranscendence"};

        /** The realm index used as the example in {@link #line} and {@link #sentence}. */
        public static final int EXAMPLE_REALM = 3;

        /**
         * Shipped defaults per realm, in {@link #REALMS} order. A zero slot stays zero under any
         * factor.
         */
        public static final int[] SHIPPED_ATTRIBUTE_GAIN = {0, 3, 5, 7, 9, 11, 13, 15, 17, 19};
        public static final int[] SHIPPED_ZHENYUAN = {0, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        public static final double[] SHIPPED_YEARS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        public static final int SHIPPED_MORTAL_POINTS = 1;
        public static final int SHIPPED_MORTAL_SUB_STAGE = 1;
        public static final int SHIPPED_MORTAL_LEAVING = 1;

        /** The section's position in {@link #SECTIONS}, or -1 for an unknown name. */
        public static int indexOfSection(String section) {
            for (int i = 0; i < SECTIONS.length; i++) {
                if (SECTIONS[i].equals(section)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * One reward under the factor: a zero shipped value stays zero; a factor of 1 keeps the
         * value; otherwise the value is scaled, rounded to the nearest ten from 10 up, floored at 1,
         * and never moved past the shipped value the wrong way (a factor below 1 never raises it,
         * a factor above 1 never lowers it).
         */
        public static int scaled(int shipped, double factor) {
            if (shipped <= 0) {
                return 0;
            }
            if (factor == 1.0D) {
                return shipped;
            }
            double raw = shipped * Math.max(0.0D, factor);
            long out = raw >= 10.0D ? (Math.round(raw / 10.0D) * 10L) : Math.round(raw);
            out = Math.max(out, 1L);
            if (factor < 1.0D && out > shipped) {
                out = shipped >= 10 ? (shipped / 10) * 10L : shipped;
            }
            if (factor > 1.0D && out < shipped) {
                out = shipped >= 10 ? ((shipped + 9) / 10) * 10L : shipped;
            }
            return (int) Math.min(Integer.MAX_VALUE, out);
        }

        /** Years are rounded to whole years and scaled like the integer values; zero stays zero. */
        public static double scaledYears(double shipped, double factor) {
            if (!(shipped > 0.0D)) {
                return 0.0D;
            }
            if (factor == 1.0D) {
                return shipped;
            }
            long whole = Math.max(1L, Math.round(shipped));
            return scaled((int) Math.min(Integer.MAX_VALUE, whole), factor);
        }

        /** Two decimals, invariant locale. */
        public static String factorText(double factor) {
            return String.format(java.util.Locale.ROOT, "x%.2f", factor);
        }

        /** The shipped values under one factor. */
        public static Table table(double factor) {
            int n = REALMS.length;
            int[] gain = new int[n];
            int[] zhenyuan = new int[n];
            double[] years = new double[n];
            for (int i = 0; i < n; i++) {
                gain[i] = scaled(SHIPPED_ATTRIBUTE_GAIN[i], factor);
                zhenyuan[i] = scaled(SHIPPED_ZHENYUAN[i], factor);
                years[i] = scaledYears(SHIPPED_YEARS[i], factor);
            }
            return new Table(gain, zhenyuan, years,
                    scaled(SHIPPED_MORTAL_POINTS, factor),
                    scaled(SHIPPED_MORTAL_SUB_STAGE, factor),
                    scaled(SHIPPED_MORTAL_LEAVING, factor));
        }

        /** The shipped values unscaled. */
        public static Table shipped() { return table(1.0D); }

        /** Short summary of the factor, using the example realm. */
        public static String line(double factor) {
            Table t = table(factor);
            return "Rewards " + factorText(factor)
                    + ": " + Rules.REALMS[Rules.EXAMPLE_REALM] + " layer +"
                    + t.attributeGain[Rules.EXAMPLE_REALM] + " all stats, "
                    + t.zhenyuan[Rules.EXAMPLE_REALM] + " Zhenyuan.";
        }

        /** Full-sentence summary of the factor, using the example realm. */
        public static String sentence(double factor) {
            Table t = table(factor);
            return "Breakthrough rewards " + factorText(factor)
                    + ": a " + Rules.REALMS[Rules.EXAMPLE_REALM] + " layer pays +"
                    + t.attributeGain[Rules.EXAMPLE_REALM] + " to every attribute and "
                    + t.zhenyuan[Rules.EXAMPLE_REALM] + " Zhenyuan.";
        }
    }

    /** Reward values per realm, in ladder order, plus the Mortal-only values. */
    public static final class Table {
        public final int[] attributeGain;
        public final int[] zhenyuan;
        public final double[] years;
        public final int mortalPoints;
        public final int mortalSubStage;
        public final int mortalLeaving;

        public Table(int[] attributeGain, int[] zhenyuan, double[] years,
                     int mortalPoints, int mortalSubStage, int mortalLeaving) {
            this.attributeGain = attributeGain;
            this.zhenyuan = zhenyuan;
            this.years = years;
            this.mortalPoints = mortalPoints;
            this.mortalSubStage = mortalSubStage;
            this.mortalLeaving = mortalLeaving;
        }

        /** Value-wise equality. */
        public boolean same(Table other) {
            return other != null
                    && Arrays.equals(this.attributeGain, other.attributeGain)
                    && Arrays.equals(this.zhenyuan, other.zhenyuan)
                    && Arrays.equals(this.years, other.years)
                    && this.mortalPoints == other.mortalPoints
                    && this.mortalSubStage == other.mortalSubStage
                    && this.mortalLeaving == other.mortalLeaving;
        }
    }

    /** The realms in the order of the table rows. */
    private static final Realm[] LADDER = {
            Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE,
            Realm.NASCENT_SOUL, Realm.SOUL_FORMATION, Realm.VOID_REFINING, Realm.BODY_INTEGRATION,
            Realm.MAHAYANA, Realm.TRIBULATION_TRANSCENDENCE
    };

    public static int ladderIndex(Realm realm) {
        for (int i = 0; i < LADDER.length; i++) {
            if (LADDER[i] == realm) {
                return i;
            }
        }
        return -1;
    }

    public static Realm realmAt(int index) {
        return index >= 0 && index < LADDER.length ? LADDER[index] : null;
    }

    /**
     * Writes the preset's scaled rewards into the config; true if any value changed.
     */
    public static boolean write(CurvePreset preset) {
        if (preset == null || !preset.real()) {
            return false;
        }
        Table t = Rules.table(preset.rewardFactor);

        boolean wrote = false;
        wrote |= put(RealmExpansionConfig.MORTAL_STAT_POINTS_PER_LAYER, t.mortalPoints);
        wrote |= put(RealmExpansionConfig.MORTAL_ALL_ATTRIBUTES_PER_SUB_STAGE, t.mortalSubStage);
        wrote |= put(RealmExpansionConfig.MORTAL_ALL_ATTRIBUTES_LEAVING, t.mortalLeaving);
        wrote |= put(RealmExpansionConfig.MORTAL_ZHENYUAN_PER_LAYER, t.zhenyuan[0]);

        wrote |= put(RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN, t.attributeGain[1]);
        wrote |= put(RealmExpansionConfig.QI_REFINING_LAYER_ZHENYUAN_REWARD, t.zhenyuan[1]);
        wrote |= put(RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS, t.years[1]);

        wrote |= put(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN, t.attributeGain[2]);
        wrote |= put(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD, t.zhenyuan[2]);
        wrote |= put(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS, t.years[2]);

        // Golden Core and up use the generic per-realm layer settings
        for (int i = 3; i < LADDER.length; i++) {
            RealmExpansionConfig.RealmLayerSettings settings =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(LADDER[i]);
            if (settings != null) {
                wrote |= put(settings.attributeGain, t.attributeGain[i]);
                wrote |= put(settings.zhenyuanReward, t.zhenyuan[i]);
                wrote |= put(settings.lifespanBonusYears, t.years[i]);
            }
        }
        return wrote;
    }

    /**
     * The rewards currently in the config; unreadable values fall back to the shipped ones.
     */
    public static Table inForce() {
        int n = LADDER.length;
        int[] gain = new int[n];
        int[] zhenyuan = new int[n];
        double[] years = new double[n];
        Table shipped = Rules.shipped();
        // Mortal only carries a Zhenyuan value in the arrays
        zhenyuan[0] = RealmExpansionConfig.mortalZhenyuanPerLayer();
        gain[1] = read(RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN, shipped.attributeGain[1]);
        zhenyuan[1] = read(RealmExpansionConfig.QI_REFINING_LAYER_ZHENYUAN_REWARD, shipped.zhenyuan[1]);
        years[1] = read(RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS, shipped.years[1]);
        gain[2] = read(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ATTRIBUTE_GAIN, shipped.attributeGain[2]);
        zhenyuan[2] = read(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_ZHENYUAN_REWARD, shipped.zhenyuan[2]);
        years[2] = read(RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS, shipped.years[2]);
        for (int i = 3; i < n; i++) {
            RealmExpansionConfig.RealmLayerSettings settings =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(LADDER[i]);
            if (settings != null) {
                gain[i] = read(settings.attributeGain, shipped.attributeGain[i]);
                zhenyuan[i] = read(settings.zhenyuanReward, shipped.zhenyuan[i]);
                years[i] = read(settings.lifespanBonusYears, shipped.years[i]);
            }
        }
        return new Table(gain, zhenyuan, years,
                RealmExpansionConfig.mortalStatPointsPerLayer(),
                RealmExpansionConfig.mortalAllAttributesPerSubStage(),
                RealmExpansionConfig.mortalAllAttributesLeaving());
    }

    private static int read(ForgeConfigSpec.IntValue value, int otherwise) {
        try {
            return Math.max(0, value.get());
        } catch (Throwable notReadable) {
            return otherwise;
        }
    }

    private static double read(ForgeConfigSpec.DoubleValue value, double otherwise) {
        try {
            return Math.max(0.0D, value.get());
        } catch (Throwable notReadable) {
            return otherwise;
        }
    }

    // ==================================================================
    // setter
    // ==================================================================

    /** Returns whether the value was changed; a missing or unwritable value counts as unchanged. */
    private static boolean put(ForgeConfigSpec.IntValue value, int now) {
        try {
            if (value == null || value.get() == now) {
                return false;
            }
            value.set(now);
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }

    private static boolean put(ForgeConfigSpec.DoubleValue value, double now) {
        try {
            if (value == null || value.get() == now) {
                return false;
            }
            value.set(now);
            return true;
        } catch (Throwable notWritable) {
            return false;
        }
    }
}
