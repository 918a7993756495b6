package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.equipment.EquipmentQiRestorationHelper;
import com.teldavo.realmexpansion.config.StoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Levelled spirit stones: five grades (low through immortal), each with nine levels.
 *
 * <p>Each level is one registered item, listed in the {@code spirit_stones} tab. A stone holds its
 * grade's level-one qi times its level. Counts run on {@code long} and saturate instead of
 * overflowing.
 */
public final class SpiritStoneLevels {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_, "teldavo_realm_expansion");

    public static final RegistryObject<CreativeModeTab> TAB;

    private static final Map<String, RegistryObject<Item>> STONES = new LinkedHashMap<>();

    /** The stone grades, lowest first, and the arithmetic for their levels. */
    public static final class Rules {
        private Rules() {
        }

        public static final String[] GRADES = {"low", "mid", "high", "supreme", "immortal"};
        public static final int LEVELS = 9;
        public static final int LOW = 0, MID = 1, HIGH = 2, SUPREME = 3, IMMORTAL = 4;

        // The qi a level-one stone of each grade holds.
        public static final long[] LEVEL_ONE_QI = {
                10, 100, 1_000, 10_000, 100_000_000
        };
        public static final long QI_PER_ISE = 1_000L;
        /** The ise a level-one immortal stone holds. */
        public static final long IMMORTAL_LEVEL_ONE_ISE = 100_000L;

        /** The water index each grade climbs in. */
        public static final int[] OWN_WATER = {1, 2, 3, 5, 6};
        /** The highest water index. */
        public static final int BEST_WATER = 6;
        public static final int FIRST_WORN = 3;

        public static boolean real(int grade, int level) {
            return grade >= LOW && grade < GRADES.length && level >= 1 && level <= LEVELS;
        }

        /** The lowest level a grade gets its own item for: the lower four grades use the base stone as level one. */
        public static int firstOwnLevel(int grade) {
            return grade == IMMORTAL ? 1 : 2;
        }

        /** Does a grade's level have a registered item of its own? Otherwise it is the base stone. */
        public static boolean ours(int grade, int level) {
            return real(grade, level) && level >= firstOwnLevel(grade);
        }

        public static String nameOf(int grade, int level) {
            return GRADES[grade] + "_spirit_stone_" + level;
        }

        /** The base stone's name, {@code <grade>_spirit_stone}, for the lower four grades; null otherwise. */
        public static String baseName(int grade) {
            return grade >= LOW && grade < IMMORTAL ? GRADES[grade] + "_spirit_stone" : null;
        }

        /** Reads a levelled stone's id back to {@code {grade, level}}, or null for a name that is not ours. */
        public static int[] parse(String path) {
            if (path == null) {
                return null;
            }
            for (int g = LOW; g < GRADES.length; g++) {
                String lead = GRADES[g] + "_spirit_stone_";
                if (path.startsWith(lead) && path.length() == lead.length() + 1) {
                    int level = path.charAt(lead.length()) - '0';
                    return ours(g, level) ? new int[]{g, level} : null;
                }
            }
            return null;
        }

        /** The qi held in one stone. */
        public static long qi(int grade, int level) {
            if (!real(grade, level)) {
                return 0L;
            }
            return times(LEVEL_ONE_QI[grade], level);
        }

        /** The ise an immortal stone holds; zero for every other grade. */
        public static long ise(int grade, int level) {
            return grade == IMMORTAL && real(grade, level) ? times(IMMORTAL_LEVEL_ONE_ISE, level) : 0L;
        }

        /** Multiplies, saturating at {@link Long#MAX_VALUE}; zero unless both factors are positive. */
        public static long times(long a, long b) {
            if (a <= 0 || b <= 0) {
                return 0L;
            }
            return a > Long.MAX_VALUE / b ? Long.MAX_VALUE : a * b;
        }

        /**
         * The water needed to climb from {@code level} to the next, or {@code -1} at the top. The
         * climb to the last level needs one water higher than the grade's own, up to
         * {@link #BEST_WATER}.
         */
        public static int waterToClimb(int grade, int level) {
            if (!real(grade, level) || level >= LEVELS) {
                return -1;
            }
            int need = OWN_WATER[grade];
            return level + 1 == LEVELS ? Math.min(BEST_WATER, need + 1) : need;
        }

        public static boolean climbs(int grade, int level, int heldWater) {
            int need = waterToClimb(grade, level);
            return need >= 0 && heldWater >= need;
        }

        /** Ticks of steeping per level, at least one second. */
        public static long ticksPerLevel(int seconds) {
            return Math.max(20L, 20L * seconds);
        }

        /** Has the wait run out. */
        public static boolean ready(long soaked, int seconds) {
            return soaked >= ticksPerLevel(seconds);
        }

        /**
         * The cultivation eating a stone grants: {@code percent} of the qi of the levels from
         * {@code fromRung} (at least two) up to this one, rounded down to tens.
         */
        public static long cultivationOnUse(int grade, int level, int fromRung, int percent) {
            if (!real(grade, level) || level < Math.max(2, fromRung) || percent <= 0) {
                return 0L;
            }
            long steps = (level - Math.max(2, fromRung)) + 1L;
            long whole = times(LEVEL_ONE_QI[grade], steps);
            return tens(whole / 100 * percent + (whole % 100) * percent / 100);
        }

        /** Only the supreme and immortal grades can be worn. */
        public static boolean wearable(int grade, int level) {
            return real(grade, level) && grade >= SUPREME;
        }

        /** The qi a worn stone gives per second: {@code perMille} of what it holds, rounded down to tens. */
        public static long wornPerSecond(int grade, int level, int perMille) {
            if (!wearable(grade, level) || perMille <= 0) {
                return 0L;
            }
            long held = qi(grade, level);
            return tens(held / 1000 * perMille + (held % 1000) * perMille / 1000);
        }

        /** Whether regard rises now: once every {@code perStep} shared seconds, while below the cap. */
        public static boolean regardRises(long sharedSeconds, int perStep, int gained, int only) {
            return perStep > 0 && sharedSeconds > 0 && sharedSeconds % perStep == 0 && gained < only;
        }

        /**
         * What one stone of this grade and level is worth at the configured per-grade rates. The
         * immortal grade scales the supreme rate by the two grades' qi ratio. Zero for an unknown
         * grade or level.
         */
        public static long airWorth(int grade, int level, long lowOne, long midOne,
                                   long highOne, long supremeOne) {
            if (!real(grade, level)) {
                return 0L;
            }
            long oneStone = switch (grade) {
                case LOW -> lowOne;
                case MID -> midOne;
                case HIGH -> highOne;
                case SUPREME -> supremeOne;
                default -> times(Math.max(0, supremeOne), LEVEL_ONE_QI[IMMORTAL] / LEVEL_ONE_QI[SUPREME]);
            };
            return times(Math.max(0, oneStone), level);
        }

        /** The grade's own water index, or {@code -1} for an unknown grade. */
        public static int sevenGrade(int grade) {
            return grade >= LOW && grade < OWN_WATER.length ? OWN_WATER[grade] : -1;
        }

        /**
         * Chooses how many of each stone to give to cover {@code need}. Three ways are tried
         * (largest first, one stone that covers alone, smallest first); the one that pays the least
         * wins, and among equals the one with fewer stones. Null if the stones cannot cover it.
         */
        public static int[] payByWorth(long need, long[] each, int[] offered) {
            int n = each.length;
            if (need <= 0) {
                return new int[n];
            }
            if (offered.length != n) {
                return null;
            }
            long max = 0;
            for (int i = 0; i < n; i++) {
                max = Math.min(Long.MAX_VALUE / 2, max + times(each[i], Math.max(0, offered[i])));
            }
            if (max < need) {
                return null;
            }
            Integer[] rich = new Integer[n];
            for (int i = 0; i < n; i++) {
                rich[i] = i;
            }
            Arrays.sort(rich, (a, b) -> Long.compare(each[b], each[a]));
            int[] best = null;
            for (int[] way : new int[][]{
                    SpiritStoneLevels.Rules.biggestFirst(need, each, offered, rich),
                    SpiritStoneLevels.Rules.oneThatCovers(need, each, offered),
                    SpiritStoneLevels.Rules.smallestFirst(need, each, offered, rich)}) {
                if (way == null) {
                    continue;
                }
                if (best == null) {
                    best = way;
                    continue;
                }
                long w = paid(way, each);
                long bw = paid(best, each);
                // least paid wins; a tie goes to fewer stones
                if (w < bw || (w == bw && stones(way) < stones(best))) {
                    best = way;
                }
            }
            return best;
        }

        public static long paid(int[] take, long[] each) {
            long paid = 0;
            for (int i = 0; i < take.length && i < each.length; i++) {
                paid = Math.min(Long.MAX_VALUE / 2, paid + times(each[i], Math.max(0, take[i])));
            }
            return paid;
        }

        public static long stones(int[] take) {
            long n = 0;
            for (int t : take) {
                n += Math.max(0, t);
            }
            return n;
        }

        /** Greedy from the most valuable stone, then the cheapest stone that finishes the rest. */
        private static int[] biggestFirst(long need, long[] each, int[] offered, Integer[] rich) {
            int[] take = new int[each.length];
            long remaining = need;
            for (int i : rich) {
                if (each[i] <= 0 || offered[i] <= 0) {
                    continue;
                }
                long t = Math.min(offered[i], remaining / each[i]);
                take[i] += t;
                remaining -= t * each[i];
            }
            if (remaining <= 0) {
                return take;
            }
            int only = -1;
            for (int i : rich) {
                if (each[i] <= 0 || offered[i] - take[i] <= 0 || each[i] < remaining) {
                    continue;
                }
                if (only < 0 || each[i] < each[only]) {
                    only = i;
                }
            }
            if (only >= 0) {
                take[only]++;
                return take;
            }
            for (int i : rich) {
                while (remaining > 0 && each[i] > 0 && offered[i] - take[i] > 0) {
                    take[i]++;
                    remaining -= each[i];
                }
            }
            return remaining <= 0 ? take : null;
        }

        /** The cheapest single stone that covers the need alone. */
        private static int[] oneThatCovers(long need, long[] each, int[] offered) {
            int only = -1;
            for (int i = 0; i < each.length; i++) {
                if (offered[i] > 0 && each[i] >= need
                        && (only < 0 || each[i] < each[only])) {
                    only = i;
                }
            }
            if (only < 0) {
                return null;
            }
            int[] take = new int[each.length];
            take[only] = 1;
            return take;
        }

        /** Greedy from the least valuable stone, each count rounded up. */
        private static int[] smallestFirst(long need, long[] each, int[] offered, Integer[] rich) {
            int[] take = new int[each.length];
            long remaining = need;
            for (int i = rich.length - 1; i >= 0 && remaining > 0; i--) {
                int idx = rich[i];
                if (each[idx] <= 0 || offered[idx] <= 0) {
                    continue;
                }
                long t = Math.min(offered[idx], (remaining + each[idx] - 1) / each[idx]);
                take[idx] = (int) t;
                remaining -= t * each[idx];
            }
            return remaining <= 0 ? take : null;
        }

        /** Rounds a positive figure down to a multiple of ten, never below ten; zero otherwise. */
        public static long tens(long figure) {
            if (figure <= 0) {
                return 0;
            }
            return Math.max(10, figure - (figure % 10));
        }

        public static int intTens(long figure) {
            return (int) tens(Math.min(Integer.MAX_VALUE, figure));
        }

        /** Whether a positive figure is a multiple of ten. */
        public static boolean endsInZero(long figure) {
            return figure > 0 && figure % 10 == 0;
        }

        /** Thousands-separated. */
        public static String group(long figure) {
            String digits = Long.toString(Math.abs(figure));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < digits.length(); i++) {
                if (i > 0 && (digits.length() - i) % 3 == 0) {
                    out.append(',');
                }
                out.append(digits.charAt(i));
            }
            return figure < 0 ? '-' + out.toString() : out.toString();
        }

        /** The levels as diamonds — filled up to the level, hollow past it. */
        public static String slices(int level) {
            StringBuilder out = new StringBuilder();
            for (int i = 1; i <= LEVELS; i++) {
                out.append(i <= level ? '◆' : '◇');
            }
            return out.toString();
        }

        // tooltip colour per grade
        public static final int[] COLOUR = {0x8CD3F0, 0x4A8FD8, 0xB07AE8, 0xF0CF5A, 0xFFB0E6};

        public static int colour(int grade) {
            return grade >= LOW && grade < COLOUR.length ? COLOUR[grade] : 0xFFFFFF;
        }
    }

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

    /** A spirit stone of one grade and level; eating it restores its qi and may grow cultivation. */
    public static final class LeveledStone extends Item {
        final int grade;
        final int level;

        LeveledStone(int grade, int level) {
            super(new Item.Properties().m_41497_(rarity(grade)));
            this.grade = grade;
            this.level = level;
        }

        public int grade() {
            return grade;
        }

        public int level() {
            return level;
        }

        @Override
        public int m_8105_(ItemStack stack) {
            // same use time as the supreme loose stone
            var supreme = SpiritStoneBlocks.looseStone(WaterGrade.Stone.SUPREME);
            int d = supreme == null ? 0 : supreme.m_8105_(new ItemStack(supreme));
            return d > 0 ? d : 32;
        }

        @Override
        public UseAnim m_6164_(ItemStack stack) {
            return UseAnim.EAT;
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            // the immortal grade always glints
            return grade == Rules.IMMORTAL || super.m_5812_(stack);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(player.m_21120_(hand));
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level world, LivingEntity who) {
            if (!world.f_46443_ && who instanceof ServerPlayer player) {
                long refined = EquipmentQiRestorationHelper.restore(player, Rules.qi(grade, level));
                int grown = Rules.intTens(Rules.cultivationOnUse(
                        grade, level, StoneConfig.cultivationFromLevel(), StoneConfig.cultivationPercent()));
                boolean took = grown > 0 && CultivationBridge.absorb(player, grown);
                Component iron = stack.m_41786_();
                player.m_5661_(took
                        ? Component.m_237110_(TAKEN_GROWN_KEY, Rules.group(refined), iron, Rules.group(grown))
                        : Component.m_237110_(TAKEN_KEY, Rules.group(refined), iron), true);
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_144243_, SoundSource.PLAYERS, 0.5F, 1.2F + 0.05F * level);
            }
            if (who instanceof Player player && !player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            return stack;
        }

        @Override
        public void m_7373_(ItemStack stack, Level world, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, world, lines, flag);
            lines.add(SpiritStoneLevels.describe(grade, level));
            lines.addAll(SpiritStoneLevels.details(grade, level));
        }
    }

    public record Rung(int grade, int level) {
        public long worth() {
            return Rules.qi(grade, level);
        }

        /** The base stone kind of the lower four grades; null for the immortal grade. */
        public WaterGrade.Stone stone() {
            return grade < Rules.IMMORTAL ? WaterGrade.Stone.values()[grade] : null;
        }

        public boolean ours() {
            return Rules.ours(grade, level);
        }
    }

    /** The grade and level of a stack: our own item, a base stone as level one, or null. */
    public static Rung rungOf(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        if (stack.m_41720_() instanceof LeveledStone s) {
            return new Rung(s.grade, s.level);
        }
        // a base stone from the cultivation mod counts as its grade's level one
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id != null && "teldavo_cultivation".equals(id.m_135827_())) {
            WaterGrade.Stone st = WaterGrade.stoneOf(id.m_135815_());
            return st == null ? null : new Rung(st.ordinal(), 1);
        }
        return null;
    }

    /** Our own levelled stones of the lower four grades; null for anything else. */
    public static Rung paysPond(ItemStack stack) {
        Rung rung = rungOf(stack);
        return rung != null && rung.ours() && rung.grade() < Rules.IMMORTAL ? rung : null;
    }

    public static long worthOf(ItemStack stack) {
        Rung rung = rungOf(stack);
        return rung == null ? 0 : rung.worth();
    }

    /** A levelled stone's worth at the configured rates; zero unless it is one of our items. */
    public static long airWorth(ItemStack stack, long low, long mid, long high, long supreme) {
        Rung rung = rungOf(stack);
        return rung == null || !rung.ours() ? 0
                : Rules.airWorth(rung.grade(), rung.level(), low, mid, high, supreme);
    }

    /**
     * {@link Rules#payByWorth} applied to a pack: sums the qi worth of {@code price} and picks stacks
     * from the pack that cover it. The pack is not changed; null unless the pack covers the need.
     */
    public static List<ItemStack> payByWorth(SimpleContainer pack, List<ItemStack> price) {
        if (pack == null || price == null || price.isEmpty()) {
            return null;
        }
        long need = 0;
        for (ItemStack stack : price) {
            need = Math.min(Long.MAX_VALUE / 2, need + Rules.times(worthOf(stack), stack.m_41613_()));
        }
        if (need <= 0) {
            return null;
        }
        List<Item> items = new ArrayList<>();
        List<Long> worths = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8020_(i);
            long worth = worthOf(stack);
            if (worth <= 0) {
                continue;
            }
            int at = items.indexOf(stack.m_41720_());
            if (at < 0) {
                items.add(stack.m_41720_());
                worths.add(worth);
                counts.add(stack.m_41613_());
            } else {
                counts.set(at, counts.get(at) + stack.m_41613_());
            }
        }
        long[] each = new long[items.size()];
        int[] offered = new int[items.size()];
        for (int i = 0; i < each.length; i++) {
            each[i] = worths.get(i);
            offered[i] = counts.get(i);
        }
        int[] take = Rules.payByWorth(need, each, offered);
        if (take == null) {
            return null;
        }
        List<ItemStack> out = new ArrayList<>();
        for (int i = 0; i < take.length; i++) {
            int left = take[i];
            int step = Math.max(1, new ItemStack(items.get(i)).m_41741_());
            while (left > 0) {
                int n = Math.min(left, step);
                out.add(new ItemStack(items.get(i), n));
                left -= n;
            }
        }
        return out.isEmpty() ? null : out;
    }

    static Rarity rarity(int grade) {
        return switch (grade) {
            case Rules.LOW, Rules.MID -> Rarity.UNCOMMON;
            case Rules.HIGH -> Rarity.RARE;
            default -> Rarity.EPIC;
        };
    }

    /** The level line with its diamonds, in the grade's colour. */
    static MutableComponent describe(int grade, int level) {
        return Component.m_237110_(LEVEL_KEY, level, Rules.LEVELS)
                .m_130946_(" " + Rules.slices(level))
                .m_130938_(style -> style.m_178520_(Rules.colour(grade)));
    }

    /** The tooltip's detail lines. */
    static List<Component> details(int grade, int level) {
        List<Component> out = new ArrayList<>();
        long qi = Rules.qi(grade, level);
        out.add(grade == Rules.IMMORTAL
                ? Component.m_237110_(HOLDS_ISE_KEY, Rules.group(Rules.ise(grade, level)), Rules.group(qi))
                        .m_130940_(ChatFormatting.GRAY)
                : Component.m_237110_(HOLDS_KEY, Rules.group(qi)).m_130940_(ChatFormatting.GRAY));
        long grown = Rules.cultivationOnUse(grade, level,
                StoneConfig.cultivationFromLevel(), StoneConfig.cultivationPercent());
        if (grown > 0) {
            out.add(Component.m_237110_(GROWS_KEY, Rules.group(grown))
                    .m_130940_(ChatFormatting.GREEN));
        }
        // the water that climbs this stone, or a note that it is at the top
        int toWater = Rules.waterToClimb(grade, level);
        if (toWater < 0) {
            out.add(Component.m_237115_(FULL_KEY).m_130940_(ChatFormatting.GOLD));
        } else if (StoneConfig.steeping()) {
            Component name = Component.m_237115_(WaterGrade.values()[toWater].nameKey());
            int seconds = StoneConfig.steepSeconds();
            out.add((seconds % 60 == 0
                    ? Component.m_237110_(CLIMBS_MINUTES_KEY, name, seconds / 60)
                    : Component.m_237110_(CLIMBS_SECONDS_KEY, name, seconds))
                    .m_130940_(ChatFormatting.AQUA));
        }
        // what a worn stone gives per second and its reach, only with Curios loaded
        if (Rules.wearable(grade, level) && StoneConfig.charms() && ModList.get().isLoaded("curios")) {
            out.add(Component.m_237110_(WORN_KEY, Rules.group(Rules.wornPerSecond(
                            grade, level, StoneConfig.charmPerMille())),
                    StoneConfig.charmReach())
                    .m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        out.add(Component.m_237115_(HINT_KEY).m_130940_(ChatFormatting.DARK_GRAY));
        return out;
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        TABS.register(modBus);
        MinecraftForge.EVENT_BUS.register(StoneSteeping.class);
        // worn stones only where Curios is loaded
        if (ModList.get().isLoaded("curios")) {
            MinecraftForge.EVENT_BUS.register(StoneCharms.class);
        }
    }

    private SpiritStoneLevels() {
    }

    static {
        for (int grade = Rules.LOW; grade < Rules.GRADES.length; grade++) {
            for (int level = Rules.firstOwnLevel(grade); level <= Rules.LEVELS; level++) {
                int gradeCopy = grade;
                int levelCopy = level;
                String name = Rules.nameOf(gradeCopy, levelCopy);
                STONES.put(name, ITEMS.register(name, () -> new LeveledStone(gradeCopy, levelCopy)));
            }
        }
        TAB = TABS.register("spirit_stones", () -> CreativeModeTab.builder()
                .m_257941_(Component.m_237115_("itemGroup.teldavo_realm_expansion.spirit_stones"))
                .m_257737_(() -> new ItemStack(item(Rules.IMMORTAL, Rules.LEVELS)))
                // placed after the spiritual water tab
                .withTabsBefore(SpiritualWater.TAB.getKey())
                .m_257501_((parameters, output) -> {
                    for (int grade = Rules.LOW; grade < Rules.GRADES.length; grade++) {
                        for (int level = 1; level <= Rules.LEVELS; level++) {
                            Item stone = item(grade, level);
                            if (stone != null) {
                                output.m_246326_(stone);
                            }
                        }
                    }
                })
                .m_257652_());
    }

    public static List<RegistryObject<Item>> all() {
        return List.copyOf(STONES.values());
    }

    public static Item item(int grade, int level) {
        if (!Rules.real(grade, level)) {
            return null;
        }
        // a level without its own item is the grade's base stone
        if (!Rules.ours(grade, level)) {
            return SpiritStoneBlocks.looseStone(WaterGrade.Stone.values()[grade]);
        }
        RegistryObject<Item> own = STONES.get(Rules.nameOf(grade, level));
        return own == null ? null : own.get();
    }
}
