/*
 * Decides whether a non-player character covets an item stack, based on the configured greed
 * level. find sorts a stack into spirit water, spirit stones or a pill, with a grade and a worth.
 * coveted filters that result through Rules.covets at the current level, and handShowing compares
 * both hands to pick the more tempting one. Rules holds the pure decisions and arithmetic and
 * reads nothing from the world. sameSect asks the sect save data and turns any failure into false.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.sect.SectSavedData;
import com.teldavo.realmexpansion.config.GreedLevel;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** 贪念：判断 NPC 会不会看上别人手里的东西。 */
public final class Greed {
    private Greed() {}

    /** 会被看上的三类东西。 */
    public enum Kind {
        WATER,
        STONES,
        PILL
    }

    /** 一件被认出的东西：种类、品阶和价值。 */
    public record Find(Kind kind, int grade, long worth) {}

    // ── 纯规则 ───────────────────────

    public static final class Rules {
        private Rules() {}

        /** RICHES 级别看上灵石的最低价值。 */
        public static final long RICH_WORTH = 1000L;

        /** RICHES 级别看上丹药的最低品阶。 */
        public static final int RICH_PILL = 3;

        /** 未分品丹药按此品阶算。 */
        public static final int UNGRADED_PILL = 3;

        public static boolean covets(GreedLevel level, Find find) {
            // Water is coveted at any level that covets anything. Stones need any positive worth
            // under RUTHLESS, or at least RICH_WORTH under RICHES. Pills need nothing more under
            // RUTHLESS, or grade RICH_PILL and up under RICHES. Any other level covets neither
            // stones nor pills. Example: RICHES passes on stones worth 999 but wants a high pill
            // (grade 3).
            if (level == null || find == null || !level.covetsAnything()) return false;
            return switch (find.kind()) {
                case WATER -> true;
                case STONES -> level == GreedLevel.RUTHLESS
                        ? find.worth() > 0L
                        : level == GreedLevel.RICHES && find.worth() >= RICH_WORTH;
                case PILL -> level == GreedLevel.RUTHLESS
                        ? true
                        : level == GreedLevel.RICHES && find.grade() >= RICH_PILL;
            };
        }

        /** 灵石对应的灵水品阶序号。 */
        public static int stoneGrade(WaterGrade.Stone stone) {
            if (stone == null) return -1;
            // Each Stone constant must have a WaterGrade constant of the same name, because
            // Enum.valueOf throws otherwise.
            return WaterGrade.valueOf(stone.name()).ordinal();
        }

        /** 灵石单价 × 数量；压成块时再乘每块的颗数，溢出时封顶为 Long.MAX_VALUE。 */
        public static long stonesWorth(WaterGrade.Stone stone, int count, boolean pressed,
                long perBlock) {
            if (stone == null || count <= 0) return 0L;
            long each = stone.worth();
            if (pressed) {
                if (perBlock <= 0L) return 0L;
                // Each multiplication is checked against Long.MAX_VALUE divided by the other
                // factor before it runs. Example: a worth of 10, pressed with perBlock 9 and count
                // 64, gives 90 each and 5760 in all.
                if (each > Long.MAX_VALUE / perBlock) return Long.MAX_VALUE;
                each *= perBlock;
            }
            return each > Long.MAX_VALUE / count ? Long.MAX_VALUE : each * count;
        }

        /** 丹药品阶：品阶丹按名字里的品阶，基础模组的未分品丹药按 UNGRADED_PILL，其他为 -1。 */
        public static int pillGrade(String pill) {
            GradedPills.Ladder.Pill graded = GradedPills.Ladder.parse(pill);
            if (graded != null) return graded.index();
            final String base = "teldavo_cultivation:";
            // Graded ids are handled first, so a base-mod pill_sinew_high takes its real grade
            // rather than UNGRADED_PILL, while teldavo_cultivation:foo_dan gives 3.
            if (pill == null || !pill.startsWith(base)) return -1;
            String path = pill.substring(base.length());
            return (path.endsWith("_pill") || path.endsWith("_dan")) ? UNGRADED_PILL : -1;
        }

        /** 两者取其一：品阶高者胜，品阶相同比价值。 */
        public static Find better(Find main, Find off) {
            if (main == null) return off;
            if (off == null) return main;
            // When grade and worth both tie, main is kept, so the main hand wins an even match.
            if (off.grade() != main.grade()) return off.grade() > main.grade() ? off : main;
            return off.worth() > main.worth() ? off : main;
        }

        public static int greedPerSecond(int grade) {
            // Grade 0 gives 4 and grade 6 gives 16, and any negative grade gives 0.
            return grade < 0 ? 0 : 4 + 2 * grade;
        }
    }

    // ── 读世界 ──────────────────────

    public static GreedLevel level() {
        return RealmExpansionConfig.npcGreed();
    }

    /** 认出一组物品是什么；认不出时为 null。 */
    public static Find find(ItemStack stack) {
        // Checks run in a fixed order and the first match wins: spirit water, pressed stone
        // blocks, leveled stones marked ours, base-mod stone items by path, then pills. Water and
        // pills carry worth 0.
        if (stack == null || stack.m_41619_()) return null;
        WaterGrade grade = WildCultivators.gradeOf(stack);
        if (grade != null) return new Find(Kind.WATER, grade.ordinal(), 0L);
        WaterGrade.Stone pressed = SpiritStoneBlocks.stoneOf(stack);
        if (pressed != null) {
            return new Find(Kind.STONES, Rules.stoneGrade(pressed),
                    Rules.stonesWorth(pressed, stack.m_41613_(), true, SpiritStoneBlocks.worth()));
        }
        SpiritStoneLevels.Rung leveled = SpiritStoneLevels.rungOf(stack);
        if (leveled != null && leveled.ours()) {
            return new Find(Kind.STONES, SpiritStoneLevels.Rules.sevenGrade(leveled.grade()),
                    SpiritStoneLevels.Rules.times(leveled.worth(), stack.m_41613_()));
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (key == null) return null;
        String path = key.m_135815_();
        // Only base-mod items are looked up as loose stones, and each counts as one stone.
        if (GradedPills.Ladder.BASE.equals(key.m_135827_())) {
            WaterGrade.Stone stone = WaterGrade.stoneOf(path);
            if (stone != null) {
                return new Find(Kind.STONES, Rules.stoneGrade(stone),
                        Rules.stonesWorth(stone, stack.m_41613_(), false, 1L));
            }
        }
        int pill = Rules.pillGrade(key.toString());
        return pill < 0 ? null : new Find(Kind.PILL, pill, 0L);
    }

    /** 按当前贪念级别会被看上的东西；否则为 null。 */
    public static Find coveted(ItemStack stack) {
        GreedLevel level = level();
        // Returning here skips find when the level covets nothing.
        if (level == null || !level.covetsAnything()) return null;
        Find found = find(stack);
        return Rules.covets(level, found) ? found : null;
    }

    /** 两只手里更被看上的那只；都没有时为 null。 */
    public static InteractionHand handShowing(LivingEntity lord) {
        if (lord == null) return null;
        Find main = coveted(lord.m_21205_());
        Find off = coveted(lord.m_21206_());
        Find want = Rules.better(main, off);
        if (want == null) return null;
        // want is whichever object better returned, so comparing by identity tells the hands apart
        // even when both finds are equal records.
        return want == main ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /** 是否同一宗门；无法判断时为 false。 */
    public static boolean sameSect(ServerLevel level, Entity a, Entity b) {
        if (level == null || a == null || b == null) return false;
        // Any Throwable from the sect data, errors included, becomes false.
        try {
            return SectSavedData.get(level).sameSect(a, b);
        } catch (Throwable notAskable) {
            return false;
        }
    }
}
