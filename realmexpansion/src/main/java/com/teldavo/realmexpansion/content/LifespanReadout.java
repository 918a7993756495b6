/*
 * Rebuilds a lifespan cap from its parts so they can be shown, and checks the sum against the
 * cultivation mod's own figure. read gathers each part from CultivationData into a Rules.Life,
 * sums it with Rules.cap and compares with LifespanHelper.lifespanCap. On a mismatch the other
 * figure wins, the record is marked not known and tellTheirs logs once per run. Rules holds the
 * arithmetic and number formatting apart from game state, and any exception while reading yields
 * the empty reading.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.LifespanHelper;
import com.teldavo.cultivation.cultivation.LifespanPillRules;
import com.teldavo.cultivation.cultivation.race.RaceBonusHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.TeldavoRealmExpansion;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.Locale;

/**
 * 寿数读数:按本模组的规矩拆出寿元上限的各项来源。
 * 与修真模组自身给出的上限不一致时,改用对方的数字(明细标记为不可信),并只记一次日志。
 */
public final class LifespanReadout {

    /**
     * Set on the first mismatch and never cleared, so later mismatches are not logged.
     */
    private static volatile boolean toldTheirs;

    private LifespanReadout() {
    }

    /** 纯规矩:寿元上限 = 境界底寿 × 倍率 + 筑基/金丹加成 + 精元 + 延寿 − 死亡扣减,夹在 1..Integer.MAX_VALUE。 */
    public static final class Rules {

        /** 寿元上限及其各项明细。 */
        public record Life(
                int cap, int age, int realm, String realmKey, int realmYears, int multiplier,
                String foundationKey, int foundation, String coreKey, int core,
                int essence, int longevity, int deaths, double layerYears, boolean known) {
            /** 剩余寿元 = 上限 - 年岁,不小于 0。 */
            public long left() {
                return Rules.left(cap, age);
            }

            /** 上限顶满即视作无尽。 */
            public boolean unending() {
                return Rules.unending(cap);
            }

            /** 换成修真模组给出的上限,明细保留但标记为不可信。 */
            public Life theirs(int capFromTheirs) {
                // known becomes false, marking that the parts no longer sum to cap.
                return new Life(capFromTheirs, age, realm, realmKey, realmYears, multiplier,
                        foundationKey, foundation, coreKey, core, essence, longevity, deaths, layerYears, false);
            }

            /**
             * These compare the realm ordinal with the fixed positions in Rules, so they depend on
             * Realm's declaration order.
             */
            public boolean countsFoundation() {
                return realm >= Rules.FOUNDATION_BUILDING;
            }

            public boolean countsCore() {
                return realm >= Rules.GOLDEN_CORE;
            }
        }

        private Rules() {
        }

        /** 读不到数据时的空读数。 */
        public static Life none() {
            // Multiplier 1 and known false; every other figure is zero or empty.
            return new Life(0, 0, 0, "", 0, 1, "", 0, "", 0, 0, 0, 0, 0, false);
        }

        /** 境界在 Realm 中的序号。 */
        public static final int MORTAL = 0;
        public static final int FOUNDATION_BUILDING = 2;
        public static final int GOLDEN_CORE = 3;

        /** 寿元上限的下限。 */
        public static final long LEAST = 1L;

        /** 寿元上限的上限;顶满即无尽。 */
        public static final long MOST = Integer.MAX_VALUE;

        public static int cap(int realm, int multiplier, int realmYears,
                              int foundation, int golden, int essence, int longevity, int deathPenalty) {
            int e = Math.max(0, essence); // 负精元不计
            long cap;
            // Mortals skip the dao bonuses entirely, and a negative base is treated as 0.
            if (realm == MORTAL) {
                // 凡人的底寿不为负
                cap = (long) multiplier * Math.max(0, realmYears) + e + longevity;
            } else {
                // Other realms do not clamp realm years. Example: golden core, multiplier 2, 500
                // years, foundation 100, core 200, essence -5 (counted 0), longevity 50, deaths 30
                // gives 1000+100+200+0+50-30 = 1320.
                cap = (long) multiplier * realmYears;
                if (realm >= FOUNDATION_BUILDING) {
                    cap += foundation;
                }
                if (realm >= GOLDEN_CORE) {
                    cap += golden;
                }
                cap += e;
                cap += longevity;
            }
            // Summing in long keeps large multipliers from wrapping; the clamp to
            // 1..Integer.MAX_VALUE means penalties beyond the total still leave 1 year.
            return (int) Math.max(LEAST, Math.min(MOST, cap - deathPenalty));
        }

        public static int cap(Life l) {
            return cap(l.realm(), l.multiplier(), l.realmYears(), l.foundation(), l.core(),
                    l.essence(), l.longevity(), l.deaths());
        }

        /** 骨龄向下取整。 */
        public static int age(double bonesAge) {
            // 12.9 gives 12; -0.5 gives -1, since floor rounds down.
            return (int) Math.floor(bonesAge);
        }

        /** 剩余寿元 = 上限 - 年岁,不小于 0。 */
        public static long left(int cap, int age) {
            // The long subtraction cannot overflow even with cap near Integer.MAX_VALUE and a
            // negative age; cap 100 and age 130 give 0.
            return Math.max(0L, cap - (long) age);
        }

        /** 无尽 = 上限顶满。 */
        public static boolean unending(int cap) {
            return cap >= MOST;
        }

        /** 千位分组。 */
        public static String grouped(long n) {
            // Locale.ROOT fixes the comma separator whatever the default locale: 1234567 gives
            // "1,234,567".
            return String.format(Locale.ROOT, "%,d", n);
        }

        /** 保留一位小数;整数年不带小数。 */
        public static String years(double y) {
            // Rounds to tenths first, so 12.96 becomes 13.0 and prints "13", while 12.34 prints
            // "12.3".
            double r = Math.round(y * 10d) / 10d;
            return r == Math.rint(r) ? grouped((long) r)
                    : String.format(Locale.ROOT, "%,.1f", r);
        }
    }

    /** 从修真数据组装寿数读数;任何读取失败都返回空读数。 */
    public static Rules.Life read(CultivationData data) {
        if (data == null) {
            return Rules.none();
        }
        try {
            Realm r = data.getRealm();
            int id = r.ordinal();
            boolean mortal = r == Realm.MORTAL;
            // cap starts at 0; dao bonuses are read at every realm, but their keys stay blank
            // below the realm each needs, and Rules.cap ignores them there too.
            Rules.Life l = new Rules.Life(0, LifespanHelper.displayBoneAge(data),
                    id, r.translationKey(),
                    mortal ? data.getMortalLifespan() : r.baseLifespan(),
                    RaceBonusHelper.lifespanMultiplier(data.getRace()),
                    id >= Rules.FOUNDATION_BUILDING
                            ? data.getFoundationDao().translationKey() : "",
                    data.getFoundationDao().lifespanBonus(),
                    id >= Rules.GOLDEN_CORE
                            ? data.getGoldenCoreDao().translationKey() : "",
                    data.getGoldenCoreDao().lifespanBonus(),
                    data.getEssenceLifespanBonus(),
                    LifespanPillRules.longevityBonusYears(data),
                    data.getDeathLifespanPenalty(),
                    layerYears(data), true);
            // The record is rebuilt to carry the computed cap, since record fields cannot change.
            int mine = Rules.cap(l);
            int theirs = LifespanHelper.lifespanCap(data);
            l = new Rules.Life(mine, l.age(), l.realm(), l.realmKey(), l.realmYears(), l.multiplier(),
                    l.foundationKey(), l.foundation(), l.coreKey(), l.core(),
                    l.essence(), l.longevity(), l.deaths(), l.layerYears(), true);
            if (mine != theirs) {
                tellTheirs(theirs, mine);
                l = l.theirs(theirs);
            }
            return l;
        }
        catch (Throwable t) {
            // Any exception or error from the cultivation data yields the empty reading instead of
            // propagating.
            return Rules.none();
        }
    }

    /** 当前境界每层的寿元加成(年);配置未就绪或未启用时为 0。 */
    static double layerYears(CultivationData data) {
        try {
            Realm r = data.getRealm();
            // Climbing takes priority over the per-realm settings; the third entry of payFigures
            // supplies the per-layer years.
            if (HeavenLadder.climbing(data)) {
                return HeavenRealms.payFigures(HeavenLadder.Rules.stepOf(r.name()))[2];
            }
            if (r == Realm.QI_REFINING) {
                // Negative configured years become 0, and a disabled layer setting gives 0.
                return RealmExpansionConfig.ENABLE_QI_REFINING_LAYERS.get()
                        ? Math.max(0.0, RealmExpansionConfig.QI_REFINING_LAYER_LIFESPAN_BONUS_YEARS.get())
                        : 0.0;
            }
            if (r == Realm.FOUNDATION_BUILDING) {
                return RealmExpansionConfig.ENABLE_FOUNDATION_BUILDING_LAYERS.get()
                        ? Math.max(0.0, RealmExpansionConfig.FOUNDATION_BUILDING_LAYER_LIFESPAN_BONUS_YEARS.get())
                        : 0.0;
            }
            // Other realms use their own entry; a missing entry counts as disabled.
            RealmExpansionConfig.RealmLayerSettings settings = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(r);
            if (settings == null || !settings.enable.get()) {
                return 0.0;
            }
            return Math.max(0.0, settings.lifespanBonusYears.get());
        } catch (Throwable t) {
            // Any failure, such as config not yet loaded, reads as no bonus.
            return 0.0;
        }
    }

    /** 两边上限不一致时只记一次日志。 */
    private static void tellTheirs(int theirs, int ours) {
        if (toldTheirs) {
            return;
        }
        toldTheirs = true;
        TeldavoRealmExpansion.LOGGER.info("[{}] The cultivation mod gives a lifespan of {} years where this mod's reading gives {}; its own figure is shown, without the parts.",
                "teldavo_realm_expansion", theirs, ours);
    }
}
