/*
 * Defines graded, leveled spirit stones in two layers. The Rules layer is pure arithmetic: qi
 * content, upgrade water, use yield, worn output, worth-based payment and compact number display.
 * The outer layer holds the game items built on those rules. A static block registers one
 * LeveledStone per grade, from its first own level up to nine, into both the deferred item
 * register and the STONES map. item() resolves any grade and level, and rungOf reads a stack back
 * into a grade and level for worthOf, airWorth, paysPond and payByWorth. register must be given
 * the mod bus so the item and tab registers attach; it also hooks the steeping handler and, when
 * curios is loaded, the charm handler onto the game bus.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.equipment.EquipmentQiRestorationHelper;
import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class SpiritStoneLevels {

    /** 灵石品阶与级数的纯计算规则，不碰游戏对象。 */
    public static final class Rules {
        /**
         * Highest level of every grade. Level checks, upgrade limits and the nine tooltip slices
         * all read it, and parse assumes it stays a single digit.
         */
        public static final int LEVELS = 9;

        private Rules() {}

        /** 五等灵石的品阶，低到高。 */
        public static final String[] GRADES = { "low", "mid", "high", "supreme", "immortal" };
        /**
         * Grade indices into GRADES, LEVEL_ONE_QI, OWN_WATER and COLOUR, so all of those arrays
         * must keep this same order.
         */
        public static final int LOW = 0, MID = 1, HIGH = 2, SUPREME = 3, IMMORTAL = 4;

        /** 每个品阶一级灵石装的灵气。 */
        public static final long[] LEVEL_ONE_QI = { 10L, 100L, 1_000L, 10_000L, 100_000_000L };

        public static final long QI_PER_ISE = 1_000L;

        /** 仙品一级灵石装的节气。 */
        public static final long IMMORTAL_LEVEL_ONE_ISE = 100_000L;

        /** 各品阶升级所需的灵水品阶。 */
        public static final int[] OWN_WATER = { 1, 2, 3, 5, 6 };
        /**
         * Cap for the extra water grade asked on the final climb; immortal stones already own
         * grade 6, so their last step asks no more.
         */
        public static final int BEST_WATER = 6;
        public static final int FIRST_WORN = 3;

        public static boolean real(int grade, int level) {
            // Validity gate used by almost every rule: grade 0..4 and level 1..9. Anything else
            // turns into 0, -1 or null further down.
            return grade >= 0 && grade < GRADES.length && level >= 1 && level <= LEVELS;
        }

        /** 本模组注册的灵石从几级起；更低的一级用基础灵石。 */
        public static int firstOwnLevel(int grade) {
            // Immortal stones have no base item, so this mod owns them from level 1; the four
            // lower grades start at 2 because their level 1 is the base stone.
            return grade == IMMORTAL ? 1 : 2;
        }

        public static boolean ours(int grade, int level) {
            // True only for stones this mod registers: (MID, 1) is real but not ours, while
            // (IMMORTAL, 1) is both.
            return real(grade, level) && level >= firstOwnLevel(grade);
        }

        public static String nameOf(int grade, int level) {
            // GRADES is indexed directly, so callers must pass a valid grade; (HIGH, 4) gives
            // high_spirit_stone_4.
            return GRADES[grade] + "_spirit_stone_" + level;
        }

        public static String baseName(int grade) {
            // Base stones exist only for the four lower grades; immortal and out-of-range grades
            // get null.
            return grade >= 0 && grade < 4 ? GRADES[grade] + "_spirit_stone" : null;
        }

        /** 从注册表的 id 里认出灵石；别人的就算不认。返回 {grade, level}。 */
        public static int[] parse(String path) {
            if (path == null) return null;
            for (int grade = 0; grade < GRADES.length; grade++) {
                String head = GRADES[grade] + "_spirit_stone_";
                // The length check allows exactly one character after the prefix, so
                // mid_spirit_stone_5 matches while mid_spirit_stone and mid_spirit_stone_12 do
                // not.
                if (path.startsWith(head) && path.length() == head.length() + 1) {
                    // A non-digit gives a level outside 1..9, and level 1 of a lower grade is not
                    // ours; both return null at once instead of trying later grades.
                    int level = path.charAt(head.length()) - '0';
                    return ours(grade, level) ? new int[] { grade, level } : null;
                }
            }
            return null;
        }

        /** 一枚灵石装的灵气：一级的量乘以级数。 */
        public static long qi(int grade, int level) {
            // Linear in level: LOW level 3 holds 10 * 3 = 30, and IMMORTAL level 2 holds
            // 200,000,000.
            return real(grade, level) ? LEVEL_ONE_QI[grade] * level : 0L;
        }

        /** 仙品灵石装的节气；其余品阶为 0。 */
        public static long ise(int grade, int level) {
            // Immortal level 4 gives 400,000; every other grade and every invalid level give 0.
            return grade == IMMORTAL && real(grade, level)
                    ? IMMORTAL_LEVEL_ONE_ISE * level : 0L;
        }

        public static boolean endsInZero(long figure) {
            // Zero and negatives do not count, so only positive multiples of ten pass.
            return figure > 0 && figure % 10 == 0;
        }

        /** 去掉个位；正数至少为 10。 */
        public static long tens(long figure) {
            if (figure <= 0) return 0;
            // 157 gives 150 and 7 gives 10; zero or below gives 0.
            return Math.max(10, figure - figure % 10);
        }

        public static int intTens(long figure) {
            // Clamps to int range before rounding, so anything larger becomes 2,147,483,640.
            return (int) tens(Math.min(Integer.MAX_VALUE, figure));
        }

        /** 乘法统一封顶：数永远不溢出；有一方不为正则得 0。 */
        public static long times(long a, long b) {
            if (a <= 0 || b <= 0) return 0L;
            // If a exceeds MAX / b the real product would overflow, so the cap is returned instead
            // of a wrapped value; 5 and 3 simply give 15.
            return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
        }

        /**
         * 从该级升一级所需的灵水品阶；升到最后一级多要一阶（不超过最好的灵水）。
         * 已到最后一级或组合无效时为 -1。
         */
        public static int waterToClimb(int grade, int level) {
            // Level 9 has nowhere to climb, so it reports -1, which the tooltip shows as the full
            // line.
            if (!real(grade, level) || level >= LEVELS) return -1;
            int own = OWN_WATER[grade];
            // For HIGH (own water 3), levels 2..7 need grade 3 and level 8 needs min(6, 4) = 4.
            // IMMORTAL stays at 6 because the cap already equals its own grade.
            return level + 1 == LEVELS ? Math.min(BEST_WATER, own + 1) : own;
        }

        public static boolean climbs(int grade, int level, int water) {
            int needs = waterToClimb(grade, level);
            // Any water at or above the needed grade works; a need of -1 (top level or invalid)
            // never climbs.
            return needs >= 0 && water >= needs;
        }

        public static long ticksPerLevel(int seconds) {
            // Twenty ticks per second with a floor of one second: 0 or negative seconds still take
            // 20 ticks, and 30 seconds take 600.
            return Math.max(20L, 20L * seconds);
        }

        public static boolean ready(long steepTicks, int seconds) {
            return steepTicks >= ticksPerLevel(seconds);
        }

        // ── 随身吃掉的这一口 ──

        /** 吃掉时转进修为的量：从 fromTier（至少 2）级起每级一份一级灵气，取百分之 percent，去掉个位。 */
        public static long cultivationOnUse(int grade, int level, int fromTier, int percent) {
            // The starting tier is raised to at least 2, so a level-1 stone never grows
            // cultivation; a percent of zero or less turns the yield off.
            if (!real(grade, level) || level < Math.max(2, fromTier) || percent <= 0) return 0L;
            // Counts the levels from the tier up: level 5 from tier 2 gives 5 - 2 + 1 = 4 shares.
            long steps = level - Math.max(2, fromTier) + 1L;
            long whole = times(LEVEL_ONE_QI[grade], steps);
            // Splits off the hundreds so whole * percent is never formed. MID level 5, tier 2, 30%
            // gives 400 / 100 * 30 + 0 = 120. LOW level 3 at 25% gives 0 + 20 * 25 / 100 = 5,
            // which tens lifts to 10.
            return tens(whole / 100 * percent + (whole % 100) * percent / 100);
        }

        /** 极品及以上的灵石可以佩戴。 */
        public static boolean wearable(int grade, int level) {
            // Checks by grade index, so SUPREME and IMMORTAL qualify at every valid level.
            return real(grade, level) && grade >= SUPREME;
        }

        /** 佩戴时每秒给出的灵气：所装灵气的千分之 perMille，去掉个位。 */
        public static long wornPerSecond(int grade, int level, int perMille) {
            // Stones that cannot be worn, or a non-positive rate, give 0.
            if (!wearable(grade, level) || perMille <= 0) return 0L;
            long held = qi(grade, level);
            // Same overflow-avoiding split as the use yield, but per thousand: SUPREME level 4
            // holds 40,000, and 5 per mille gives 40 * 5 + 0 = 200.
            return tens(held / 1000 * perMille + (held % 1000) * perMille / 1000);
        }

        /** doubledNow 为 afterSeconds 的正整数倍、且 regard 未到 ceiling 时提一格。 */
        public static boolean regardRises(long doubledNow, int afterSeconds, int regard, int ceiling) {
            // Rises on each exact multiple: with afterSeconds 4, the counts 4, 8 and 12 qualify
            // and 10 does not. A zero interval never rises, and the first check also keeps the
            // modulo from dividing by zero.
            return afterSeconds > 0 && doubledNow > 0 && doubledNow % afterSeconds == 0
                    && regard < ceiling;
        }

        /** 按四个品阶各自的单价算一枚灵石的价值；仙品按极品单价折算。 */
        public static long airWorth(int grade, int level,
                                    long dry, long normal, long rich, long overflow) {
            // Only the unit price of the stone's own grade is used; invalid stones are worth
            // nothing.
            if (!real(grade, level)) return 0L;
            long chosen = switch (grade) {
                case LOW -> dry;
                case MID -> normal;
                case HIGH -> rich;
                case SUPREME -> overflow;
                // Immortal converts the overflow price by the ratio of level-one qi, 100,000,000 /
                // 10,000 = 10,000. An overflow price of 5 makes immortal level 3 worth 5 * 10,000
                // * 3 = 150,000.
                default -> times(Math.max(0, overflow), LEVEL_ONE_QI[IMMORTAL] / LEVEL_ONE_QI[SUPREME]);
            };
            // Negative unit prices are clamped to 0, and the product saturates through times.
            return times(Math.max(0, chosen), level);
        }

        /** 该品阶的灵水品阶；越界为 -1。 */
        public static int sevenGrade(int grade) {
            // Same table that waterToClimb reads, but without the extra step at the top level.
            return grade >= 0 && grade < OWN_WATER.length ? OWN_WATER[grade] : -1;
        }

        /**
         * 按值凑出至少 need：试三种凑法，取总价最低、同价时枚数最少的一种。
         * value 与 possessed 按下标一一对应；凑不出返回 null。
         */
        public static int[] payByWorth(long need, long[] value, int[] possessed) {
            int slots = value.length;
            // A need of zero or less returns an all-zero take rather than null, so callers can
            // tell nothing owed from cannot pay.
            if (need <= 0) return new int[slots];
            // value and possessed must line up slot for slot; a length mismatch is treated as
            // unpayable.
            if (possessed.length != slots) return null;
            long total = 0;
            for (int slot = 0; slot < slots; slot++) {
                // The running total is capped at half of Long.MAX_VALUE, so the next addition
                // cannot overflow.
                total = Math.min(Long.MAX_VALUE / 2, total + times(value[slot], Math.max(0, possessed[slot])));
            }
            // Exits early when even spending everything falls short, so the strategies below run
            // only when some answer exists.
            if (total < need) return null;

            Integer[] byValue = new Integer[slots];
            for (int i = 0; i < slots; i++) byValue[i] = i;
            // Slot indices sorted by falling unit value; biggestFirst walks this order forward and
            // smallestFirst walks it backward.
            java.util.Arrays.sort(byValue, (a, b) -> Long.compare(value[b], value[a]));

            int[] best = null;
            // Example: need 250, values {100, 30, 10}, owned {2, 5, 5}. Biggest-first takes {2, 1,
            // 2} and pays exactly 250. No single stone covers 250. Smallest-first takes {1, 5, 5}
            // and pays 300, so the first one wins.
            for (int[] way : new int[][] {
                    biggestFirst(need, value, possessed, byValue),
                    oneThatCovers(need, value, possessed),
                    smallestFirst(need, value, possessed, byValue) }) {
                if (way == null) continue;
                if (best == null) { best = way; continue; }
                long paid = paid(way, value), bestPaid = paid(best, value);
                // The lower total paid wins, then the fewer stones; on a full tie the earlier
                // strategy in the list stays.
                if (paid < bestPaid || paid == bestPaid && stones(way) < stones(best)) best = way;
            }
            return best;
        }

        public static long paid(int[] take, long[] value) {
            long out = 0;
            // Stops at the shorter array and caps the sum the same way as the owned total.
            for (int i = 0; i < take.length && i < value.length; i++) {
                out = Math.min(Long.MAX_VALUE / 2, out + times(value[i], Math.max(0, take[i])));
            }
            return out;
        }

        public static long stones(int[] take) {
            long out = 0;
            for (int count : take) out += Math.max(0, count);
            return out;
        }

        private static int[] biggestFirst(long need, long[] value, int[] possessed, Integer[] byValue) {
            int[] take = new int[value.length];
            long left = need;
            for (int i : byValue) {
                if (value[i] <= 0 || possessed[i] <= 0) continue;
                // Greedy pass: takes as many of each value as fit without overshooting.
                long fits = Math.min(possessed[i], left / value[i]);
                take[i] += fits;
                left -= fits * value[i];
            }
            if (left <= 0) return take;
            // 补一枚最小的能盖过剩余的；没有就从大到小一枚枚补。
            int cover = -1;
            // Example: need 150, values {100, 60}, owned {1, 2}. The greedy pass leaves 50 owed
            // and uses up the one 100, so a single 60 covers the rest and gives {1, 1}, paying
            // 160.
            for (int i : byValue) {
                if (value[i] > 0 && possessed[i] - take[i] > 0 && value[i] >= left
                        && (cover < 0 || value[i] < value[cover])) cover = i;
            }
            if (cover >= 0) { take[cover]++; return take; }
            // Used only when no single unused stone covers the remainder: adds stones from the
            // largest down until the debt is paid or stock runs out.
            for (int i : byValue) {
                while (left > 0 && value[i] > 0 && possessed[i] - take[i] > 0) {
                    take[i]++;
                    left -= value[i];
                }
            }
            return left <= 0 ? take : null;
        }

        /** 一枚就够付的灵石里挑最便宜的。 */
        private static int[] oneThatCovers(long need, long[] value, int[] possessed) {
            int cover = -1;
            for (int i = 0; i < value.length; i++) {
                // Candidates must be owned and worth at least the whole need on their own; the
                // smallest such value wins.
                if (possessed[i] <= 0 || value[i] < need) continue;
                if (cover < 0 || value[i] < value[cover]) cover = i;
            }
            if (cover < 0) return null;
            int[] take = new int[value.length];
            take[cover] = 1;
            return take;
        }

        private static int[] smallestFirst(long need, long[] value, int[] possessed, Integer[] byValue) {
            int[] take = new int[value.length];
            long left = need;
            // Walks from the smallest value upward and stops once the debt is paid, so cheap
            // stones are spent first.
            for (int at = byValue.length - 1; at >= 0 && left > 0; at--) {
                int i = byValue[at];
                if (value[i] <= 0 || possessed[i] <= 0) continue;
                // Ceiling division: how many of this stone would clear the remainder alone, so 50
                // left at value 30 asks for 2.
                long asks = (left + value[i] - 1) / value[i];
                // Limited by stock; any remaining debt passes to the next larger value.
                long some = Math.min(possessed[i], asks);
                take[i] = (int) some;
                left -= some * value[i];
            }
            return left <= 0 ? take : null;
        }

        // ── 显示 ──

        /** 量级缩写表。 */
        static final String[] SCALE = { "", "K", "M", "B", "T", "Qa", "Qi", "Sx", "Sp", "Oc", "No", "Dc" };
        /**
         * Below this figure numbers print in full with commas, so 9999 shows as 9,999 and 10000 as
         * 10K.
         */
        static final long BRIEF_FROM = 10_000L;

        /** 不到一万按千分位原样显示；再往上只留头三位加量级缩写。 */
        public static String brief(long figure) {
            // Widens to BigInteger so that abs cannot overflow for Long.MIN_VALUE.
            return brief(java.math.BigInteger.valueOf(figure));
        }

        /**
         * 不到一万按千分位原样显示；再往上只留头三位加量级缩写。
         * 超出缩写表时改用科学记数法。
         */
        public static String brief(java.math.BigInteger figure) {
            java.math.BigInteger whole = figure.abs();
            String sign = figure.signum() < 0 ? "-" : "";
            if (whole.compareTo(java.math.BigInteger.valueOf(BRIEF_FROM)) < 0) {
                return sign + groupDigits(whole.toString());
            }
            String digits = whole.toString();
            // The exponent is the digit count minus one, and each full group of three selects the
            // next suffix.
            int exponent = digits.length() - 1;
            int thousands = exponent / 3;
            // 头三位，整数部分按千位对齐；尾数去掉末尾的零。
            int lead = exponent % 3 + 1;
            String head = digits.substring(0, lead);
            String tail = digits.substring(lead, Math.min(digits.length(), 3));
            while (tail.endsWith("0")) tail = tail.substring(0, tail.length() - 1);
            String figures = tail.isEmpty() ? head : head + "." + tail;
            // The suffix table reaches index 11, so exponents up to 35 get a suffix; long values
            // never get past index 6.
            if (thousands < SCALE.length) return sign + figures + SCALE[thousands];
            // 缩写用完后写科学记数法。
            String mantissa = digits.substring(0, 1)
                    + (digits.length() > 1 && digits.charAt(1) != '0' ? "." + digits.charAt(1) : "");
            return sign + mantissa + "e" + exponent;
        }

        private static String groupDigits(String digits) {
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                // Adds a comma before a digit when the number of digits from it to the end is a
                // multiple of three, so 1234567 becomes 1,234,567.
                if (i > 0 && (digits.length() - i) % 3 == 0) out.append(',');
                out.append(digits.charAt(i));
            }
            return out.toString();
        }

        /** 原样千分位。 */
        public static String group(long figure) {
            // Groups digits for any size, unlike brief, and puts the minus sign back afterwards.
            String digits = Long.toString(Math.abs(figure));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && (digits.length() - i) % 3 == 0) out.append(',');
                out.append(digits.charAt(i));
            }
            return figure < 0 ? "-" + out : out.toString();
        }

        /** 九格，前 level 格点亮。 */
        public static String slices(int level) {
            StringBuilder out = new StringBuilder();
            // Level 3 draws three filled and six hollow diamonds; levels above 9 fill all nine,
            // and 0 or less fills none.
            for (int i = 1; i <= LEVELS; i++) out.append(i <= level ? '◆' : '◇');
            return out.toString();
        }

        /** 各品阶的提示颜色。 */
        public static final int[] COLOUR = { 0x8CD3F0, 0x4A8FD8, 0xB07AE8, 0xF0CF5A, 0xFFB0E6 };

        public static int colour(int grade) {
            // An out-of-range grade falls back to white rather than throwing.
            return grade >= 0 && grade < COLOUR.length ? COLOUR[grade] : 0xFFFFFF;
        }
    }

    // ── 游戏内的部分 ──

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "teldavo_realm_expansion");
    /**
     * Insertion-ordered, so all() lists stones grade by grade and then level by level; the keys
     * are registry paths from nameOf.
     */
    private static final Map<String, RegistryObject<Item>> STONES = new LinkedHashMap<>();

    static final String KEY = "teldavo_realm_expansion.spirit_stone_level.";
    static final String LEVEL_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.level";
    static final String HOLDS_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.holds";
    static final String HOLDS_ISE_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.holds_ise";
    static final String GROWS_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.grows";
    static final String CLIMBS_SECONDS_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.climbs_seconds";
    static final String CLIMBS_MINUTES_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.climbs_minutes";
    static final String FULL_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.full";
    static final String WORN_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.worn";
    static final String HINT_KEY = "tooltip.teldavo_realm_expansion.spirit_stone_level.hint";
    static final String TAKEN_KEY = "message.teldavo_realm_expansion.spirit_stone_level.taken";
    static final String TAKEN_GROWN_KEY = "message.teldavo_realm_expansion.spirit_stone_level.taken_grown";

    static {
        // Runs when the class is initialized, which happens before register(modBus) can run, so
        // every deferred stone is queued before the register attaches. It adds 8 stones for each
        // lower grade and 9 immortal ones, 41 in all.
        for (int grade = 0; grade < Rules.GRADES.length; grade++)
            for (int level = Rules.firstOwnLevel(grade); level <= Rules.LEVELS; level++) {
                // Copies the loop counters into final locals because the supplier lambda runs
                // later, when the registry fires.
                final int g = grade, l = level;
                STONES.put(Rules.nameOf(g, l),
                        ITEMS.register(Rules.nameOf(g, l), () -> new LeveledStone(g, l)));
            }
    }

    public static List<RegistryObject<Item>> all() {
        // Returns an unmodifiable copy, so callers cannot change STONES.
        return List.copyOf(STONES.values());
    }

    /** 无效组合返回 null；本模组未注册的一级灵石取基础灵石。 */
    public static Item item(int grade, int level) {
        // Invalid combinations return null, which the tab filler skips.
        if (!Rules.real(grade, level)) return null;
        if (!Rules.ours(grade, level)) {
            // Relies on WaterGrade.Stone being declared in the same order as grade indices 0..3.
            return SpiritStoneBlocks.looseStone(WaterGrade.Stone.values()[grade]);
        }
        RegistryObject<Item> held = STONES.get(Rules.nameOf(grade, level));
        return held == null ? null : held.get();
    }

    // ── 灵石的品阶与级数 ──

    public record Rung(int grade, int level) {
        public long worth() { return Rules.qi(grade, level); }

        /** 仙品没有对应的 WaterGrade.Stone，返回 null。 */
        public WaterGrade.Stone stone() {
            // Indexes WaterGrade.Stone by grade, with the same order assumption as item().
            return grade < Rules.IMMORTAL ? WaterGrade.Stone.values()[grade] : null;
        }

        public boolean ours() { return Rules.ours(grade, level); }
    }

    public static Rung rungOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        // This mod's stones carry their grade and level directly.
        if (stack.m_41720_() instanceof LeveledStone stone) return new Rung(stone.grade, stone.level);
        var key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Otherwise only items in the teldavo_cultivation namespace are considered, and a match
        // is read as a level-1 base stone of the grade given by its enum ordinal.
        if (key == null || !"teldavo_cultivation".equals(key.m_135827_())) return null;
        WaterGrade.Stone base = WaterGrade.stoneOf(key.m_135815_());
        return base == null ? null : new Rung(base.ordinal(), 1);
    }

    /** 能用来付池子的：本模组注册、且不是仙品的灵石。 */
    public static Rung paysPond(ItemStack stack) {
        Rung rung = rungOf(stack);
        // Level-1 base stones fail ours(), so only levels 2..9 of the four lower grades can pay.
        return rung != null && rung.ours() && rung.grade() < Rules.IMMORTAL ? rung : null;
    }

    public static long worthOf(ItemStack stack) {
        Rung rung = rungOf(stack);
        // Non-stones and empty stacks are worth 0, which is how payByWorth skips them.
        return rung == null ? 0 : rung.worth();
    }

    public static long airWorth(ItemStack stack, long dry, long normal, long rich, long overflow) {
        Rung rung = rungOf(stack);
        // Base stones and unrecognized items are worth 0 here, even though worthOf gives base
        // stones their qi.
        return rung == null || !rung.ours() ? 0
                : Rules.airWorth(rung.grade(), rung.level(), dry, normal, rich, overflow);
    }

    /**
     * 按价值从背包里凑出 price 的总价，返回要拿走的物品；凑不出返回 null。
     * 背包本身不改动。
     */
    public static java.util.List<ItemStack> payByWorth(
            net.minecraft.world.SimpleContainer backpack, java.util.List<ItemStack> price) {
        if (backpack == null || price == null || price.isEmpty()) return null;
        long need = 0;
        for (ItemStack cost : price) {
            // The price is totalled as qi worth times stack count, capped against overflow;
            // entries that are not stones add nothing.
            need = Math.min(Long.MAX_VALUE / 2, need + Rules.times(worthOf(cost), cost.m_41613_()));
        }
        // A price with no stone worth at all is treated as unpayable, not as free.
        if (need <= 0) return null;

        java.util.List<Item> kinds = new java.util.ArrayList<>();
        java.util.List<Long> worths = new java.util.ArrayList<>();
        java.util.List<Integer> counts = new java.util.ArrayList<>();
        // Slots are merged by Item and their counts summed; the worth comes from the first slot,
        // since every stack of one item maps to the same rung.
        for (int slot = 0; slot < backpack.m_6643_(); slot++) {
            ItemStack held = backpack.m_8020_(slot);
            long each = worthOf(held);
            if (each <= 0) continue;
            int at = kinds.indexOf(held.m_41720_());
            if (at < 0) {
                kinds.add(held.m_41720_());
                worths.add(each);
                counts.add(held.m_41613_());
            } else {
                counts.set(at, counts.get(at) + held.m_41613_());
            }
        }
        long[] w = new long[kinds.size()];
        int[] h = new int[kinds.size()];
        for (int i = 0; i < w.length; i++) {
            w[i] = worths.get(i);
            h[i] = counts.get(i);
        }
        // The pure rule decides how many of each kind to take; the backpack is not read again or
        // changed.
        int[] take = Rules.payByWorth(need, w, h);
        if (take == null) return null;
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        for (int i = 0; i < take.length; i++) {
            int left = take[i];
            while (left > 0) {
                // Each chosen count is split into stacks no larger than the limit read from a
                // fresh stack of that kind, with a floor of 1; a take of 100 against a limit of 64
                // becomes 64 plus 36.
                int most = Math.max(1, new ItemStack(kinds.get(i)).m_41741_());
                int some = Math.min(left, most);
                out.add(new ItemStack(kinds.get(i), some));
                left -= some;
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** 可以吃掉的分级灵石：恢复灵气，按配置增长修为。 */
    public static final class LeveledStone extends Item {
        final int grade, level;

        LeveledStone(int grade, int level) {
            // Rarity depends only on grade, so every level of a grade shares it.
            super(new Properties().m_41497_(rarity(grade)));
            this.grade = grade;
            this.level = level;
        }

        public int grade() { return grade; }

        public int level() { return level; }

        @Override
        public int m_8105_(ItemStack stack) {
            // 使用时长跟极品基础灵石一致，取不到时为 32 tick。
            net.minecraft.world.item.Item own = SpiritStoneBlocks.looseStone(WaterGrade.Stone.SUPREME);
            // Asks the base supreme stone for its duration, using a fresh stack of itself.
            int ticks = own == null ? 0 : own.m_8105_(new ItemStack(own));
            return ticks > 0 ? ticks : 32;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.EAT;
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            // Immortal stones always answer true; other grades keep the behaviour of Item.
            return grade == Rules.IMMORTAL || super.m_5812_(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity who) {
            // Qi, cultivation, the message and the sound happen only on the server and only for a
            // ServerPlayer.
            if (!world.f_46443_ && who instanceof ServerPlayer player) {
                // The message reports the helper's return value, not the stone's full content.
                long gained = EquipmentQiRestorationHelper.restore(player, Rules.qi(grade, level));
                // Cultivation is rounded to tens and clamped to int range before it goes to the
                // bridge.
                int grows = Rules.intTens(Rules.cultivationOnUse(
                        grade, level, StoneConfig.cultivationFromLevel(),
                        StoneConfig.cultivationPercent()));
                // The grown form of the message appears only when there was cultivation to give
                // and absorb reported success.
                boolean grew = grows > 0 && CultivationBridge.absorb(player, grows);
                Component name = stack.m_41786_();
                player.m_5661_(grew
                        ? Component.m_237110_("message.teldavo_realm_expansion.spirit_stone_level.taken_grown",
                                Rules.brief(gained), name, Rules.brief(grows))
                        : Component.m_237110_("message.teldavo_realm_expansion.spirit_stone_level.taken",
                                Rules.brief(gained), name), true);
                // Pitch rises with level, from 1.25 at level 1 to 1.65 at level 9.
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5f, 1.2f + 0.05f * level);
            }
            // This runs on both sides and for any Player, so the stack shrinks by one unless the
            // player's abilities flag is set; the same stack object is returned.
            if (who instanceof Player user && !user.m_150110_().f_35937_) stack.m_41774_(1);
            return stack;
        }

        @Override
        public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flag) {
            // Tooltip order: the lines from Item first, then the level line, then the detail
            // lines.
            super.m_7373_(stack, world, lines, flag);
            lines.add(describe(grade, level));
            lines.addAll(details(grade, level));
        }
    }

    /** 品阶越高越稀罕——下品与中品共用一级。 */
    static net.minecraft.world.item.Rarity rarity(int grade) {
        // Low and mid share UNCOMMON; supreme, immortal and any out-of-range grade fall through to
        // EPIC.
        return switch (grade) {
            case Rules.LOW, Rules.MID -> net.minecraft.world.item.Rarity.UNCOMMON;
            case Rules.HIGH -> net.minecraft.world.item.Rarity.RARE;
            default -> net.minecraft.world.item.Rarity.EPIC;
        };
    }

    /** 提示里的级数行：第几级加九格进度，按品阶上色。 */
    static MutableComponent describe(int grade, int level) {
        return Component.m_237110_(LEVEL_KEY, level, Rules.LEVELS)
                .m_130946_(" " + Rules.slices(level))
                .m_130938_(style -> style.m_178520_(Rules.colour(grade)));
    }

    /** 其余提示行：所装灵气、修为增长、升级所需灵水、佩戴效果和提示。 */
    static List<Component> details(int grade, int level) {
        List<Component> out = new ArrayList<>();
        long qi = Rules.qi(grade, level);
        out.add(grade == Rules.IMMORTAL
                ? Component.m_237110_(HOLDS_ISE_KEY,
                        Rules.brief(Rules.ise(grade, level)), Rules.brief(qi)).m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_(HOLDS_KEY, Rules.brief(qi)).m_130940_(ChatFormatting.GRAY));
        // Uses the same rule and config as actually eating the stone, so the tooltip matches what
        // is granted.
        long grows = Rules.cultivationOnUse(grade, level, StoneConfig.cultivationFromLevel(),
                StoneConfig.cultivationPercent());
        if (grows > 0) {
            out.add(Component.m_237110_(GROWS_KEY, Rules.brief(grows)).m_130940_(ChatFormatting.GREEN));
        }
        int water = Rules.waterToClimb(grade, level);
        // Level 9 has no next water and always shows the full line, even when steeping is off.
        if (water < 0) {
            out.add(Component.m_237115_(FULL_KEY).m_130940_(ChatFormatting.GOLD));
        } else if (StoneConfig.steeping()) {
            // Relies on WaterGrade being declared in the same order as the water grade numbers in
            // OWN_WATER.
            MutableComponent in = Component.m_237115_(WaterGrade.values()[water].nameKey());
            int seconds = StoneConfig.steepSeconds();
            // Whole minutes print as minutes, so 300 seconds shows as 5; 90 seconds stays in
            // seconds.
            out.add((seconds % 60 == 0
                    ? Component.m_237110_(CLIMBS_MINUTES_KEY, in, seconds / 60)
                    : Component.m_237110_(CLIMBS_SECONDS_KEY, in, seconds)).m_130940_(ChatFormatting.AQUA));
        }
        // The worn line needs a wearable grade, charms turned on in config and curios loaded, the
        // same check register uses for the charm handler.
        if (Rules.wearable(grade, level) && StoneConfig.charms() && ModList.get().isLoaded("curios")) {
            out.add(Component.m_237110_(WORN_KEY,
                    Rules.brief(Rules.wornPerSecond(grade, level, StoneConfig.charmPerMille())),
                    StoneConfig.charmReach()).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        out.add(Component.m_237115_(HINT_KEY).m_130940_(ChatFormatting.DARK_GRAY));
        return out;
    }

    /**
     * The tab icon is the top immortal stone, and the tab is placed after SpiritualWater's tab.
     */
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("spirit_stones", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.teldavo_realm_expansion.spirit_stones"))
            .m_257737_(() -> new ItemStack(item(Rules.IMMORTAL, Rules.LEVELS)))
            .withTabsBefore(SpiritualWater.TAB.getKey())
            .m_257501_((params, out) -> {
                // Walks every level from 1, so each lower grade shows its base stone first through
                // item().
                for (int grade = 0; grade < Rules.GRADES.length; grade++)
                    for (int level = 1; level <= Rules.LEVELS; level++) {
                        var stone = item(grade, level);
                        // Null lookups, such as a missing base stone, are skipped rather than
                        // added.
                        if (stone != null) out.m_246326_(stone);
                    }
                // Stones from HigherStones come after all five grades.
                HigherStones.fillTab(out);
            })
            .m_257652_());

    public static void register(IEventBus modBus) {
        // Both deferred registers must attach to the mod bus, or the stones from the static block
        // and the tab are never created.
        ITEMS.register(modBus);
        TABS.register(modBus);
        // Handlers are registered by class on the game bus, so their static methods receive the
        // events.
        MinecraftForge.EVENT_BUS.register(StoneSteeping.class);
        // 佩戴靠 curios；没装就不注册。
        if (ModList.get().isLoaded("curios")) {
            MinecraftForge.EVENT_BUS.register(StoneCharms.class);
        }
    }

    private SpiritStoneLevels() {}
}
