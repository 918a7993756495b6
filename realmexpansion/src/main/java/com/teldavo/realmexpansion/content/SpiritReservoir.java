/*
 * Keeps a per-owner ledger of spirit stones for a bowl block. It also drains the bowl's intake
 * slots into that ledger on a heartbeat and serves the bowl's screen actions. Rules holds the pure
 * arithmetic (kind tables, worth, bonuses, conversion, tick budgets, scrollbar geometry), which
 * the static server-side methods call. The ledger is reached through ReservoirStocks keyed by the
 * owner's UUID, while intake slots and progress live on the ReservoirHold block entity. VIEWING is
 * shared state linking each viewing player to a bowl position; open adds to it, CLOSE removes from
 * it, and heartbeat both reads it to push updates and prunes it.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.config.StoneConfig;
import com.teldavo.realmexpansion.network.ReservoirNetwork;
import com.teldavo.realmexpansion.network.ReservoirViewPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 灵石碗：按主人记账的灵石存量、收石心跳、换阶与界面操作；纯算式收在 {@link Rules}。
 */
public final class SpiritReservoir {
    private SpiritReservoir() {
    }

    /** 词条 key 前缀。 */
    static final String KEY = "reservoir.teldavo_realm_expansion.";

    /**
     * Side-effect-free calculations, kept apart so they can be used without a running server or
     * world.
     */
    public static final class Rules {
        private Rules() {
        }

        /** 基座 mod 自带的 kind 数（0..BASE-1，各阶一级石）。 */
        public static final int BASE = 4;

        /** 每个 kind 的 (grade, level)。 */
        private static final int[] GRADE;
        /**
         * GRADE and LEVEL are parallel arrays indexed by kind, filled once by the static block
         * below; every kind-based lookup depends on their order staying fixed.
         */
        private static final int[] LEVEL;
        public static final int KINDS;

        static {
            // Kinds 0..BASE-1 are grade g, level 1 for each g; after them come, per grade, levels
            // from firstOwnLevel(g) through 9. The order assigns kind numbers, so reordering it
            // renumbers every stored kind.
            var es = new java.util.ArrayList<int[]>();
            for (int g = 0; g < BASE; g++) {     // 基座 mod 的各阶一级石
                es.add(new int[]{g, 1});
            }
            for (int g = 0; g < SpiritStoneLevels.Rules.GRADES.length; g++) {
                for (int l = SpiritStoneLevels.Rules.firstOwnLevel(g); l <= 9; l++) {
                    es.add(new int[]{g, l});
                }
            }
            GRADE = new int[es.size()];
            LEVEL = new int[es.size()];
            for (int i = 0; i < es.size(); i++) {
                GRADE[i] = es.get(i)[0];
                LEVEL[i] = es.get(i)[1];
            }
            // KINDS is the total number of kinds and the size of every per-kind array, such as the
            // ledger counts and qiEach.
            KINDS = GRADE.length;
        }

        public static final String BASE_MOD = "teldavo_cultivation";   // 基座 mod 命名空间

        /**
         * Every public lookup guards with this check, so an out-of-range kind yields -1, 0 or an
         * empty id instead of an array exception.
         */
        public static boolean real(int kind) {
            return kind >= 0 && kind < KINDS;
        }

        public static int grade(int kind) {
            return real(kind) ? GRADE[kind] : -1;
        }

        public static int level(int kind) {
            return real(kind) ? LEVEL[kind] : 0;
        }

        /** 一枚的灵石价值（SpiritStoneLevels 的灵气）。 */
        public static long worth(int kind) {
            return real(kind) ? SpiritStoneLevels.Rules.qi(GRADE[kind], LEVEL[kind]) : 0L;
        }

        /** 物品 id 串。 */
        public static String id(int kind) {
            if (!real(kind)) {
                return "";
            }
            // The first four kinds are named in the base mod's namespace by grade alone; all later
            // kinds are named in this mod's namespace by grade and level. The literal 4 matches
            // BASE.
            return kind < 4 ? BASE_MOD + ":" + SpiritStoneLevels.Rules.baseName(GRADE[kind])
                    : "teldavo_realm_expansion:"
                    + SpiritStoneLevels.Rules.nameOf(GRADE[kind], LEVEL[kind]);
        }

        // ---- 换枚 / 升降阶 ----

        /** (grade, level) → kind，无则 -1。 */
        public static int kindOf(int grade, int level) {
            // Linear scan over all kinds; the first match wins, and -1 means that grade and level
            // pair was never registered in the table.
            for (int k = 0; k < KINDS; k++) {
                if (GRADE[k] == grade && LEVEL[k] == level) {
                    return k;
                }
            }
            return -1;
        }

        /**
         * 换阶演算：降阶一枚换多枚，升阶按所需枚数整除。
         *
         * @return {input, outKind, outQty}
         */
        public static long[] convert(long n, int kind, int toGrade, boolean all, int step) {
            // Returns {stones consumed, output kind, stones produced}; {0, -1, 0} means the
            // request is impossible, while {0, out, 0} means the target exists but there are too
            // few stones to make one.
            int grade = grade(kind);
            int level = level(kind);
            if (!real(kind) || toGrade < 0 || toGrade >= SpiritStoneLevels.Rules.GRADES.length
                    || toGrade == grade || n <= 0L) {
                return new long[]{0L, -1L, 0L};
            }
            // The output level comes from StoneSteps for the grade change, and the conversion only
            // proceeds if that (grade, level) pair is a known kind.
            int out = kindOf(toGrade, StoneSteps.Rules.levelAfter(grade, toGrade, level));
            if (out < 0) {
                return new long[]{0L, -1L, 0L};
            }
            // Going down always succeeds: one stone, or all n when all is set, each yields per
            // lower stones, multiplied through the library's times helper.
            if (toGrade < grade) {      // 下·1 枚更高 → 多枚更低
                long per = StoneSteps.Rules.down(grade, toGrade, step);
                long q = all ? n : 1L;
                return new long[]{q, out, SpiritStoneLevels.Rules.times(q, per)};
            }
            long up = StoneSteps.Rules.up(grade, toGrade, step);
            if (up <= 0L || n < up) {
                return new long[]{0L, out, 0L};
            }
            // Going up uses whole batches only: with n=25 and up=10, all gives q=2, consuming 20
            // and producing 2 and leaving 5; without all, 10 are consumed for 1.
            long q = all ? n / up : 1L;
            return new long[]{q * up, out, q};
        }

        /** 物品 id → kind，不归本碗 / 空 = -1。 */
        public static int kindOf(String id) {
            if (id == null || id.isEmpty()) {
                return -1;
            }
            // Compares against the id string built for every kind, so the result is the kind whose
            // id text matches exactly.
            for (int k = 0; k < KINDS; k++) {
                if (id(k).equals(id)) {
                    return k;
                }
            }
            return -1;
        }

        /** 价值达到 BONUS_FROM 中几档阈值。 */
        public static int bonusStep(long qi) {
            // Counts how many thresholds qi reaches: qi=1500 meets 100 and 1000, giving step 2,
            // and qi=99 gives 0.
            int step = 0;
            for (long threshold : BONUS_FROM) {
                if (qi >= threshold) {
                    step++;
                }
            }
            return step;
        }

        /** 加成档阈值。 */
        public static final long[] BONUS_FROM = {100L, 1000L, 10000L, 100000L};

        /**
         * 一枚入碗灵气 = 价值 × stoneWorth × 档加成倍率；gradeBonus 为空则用 GRADE_BONUS，过大封顶。
         */
        public static long reservoirQi(long worth, double stoneWorth, double[] gradeBonus) {
            if (worth <= 0L) {
                return 0L;
            }
            // A null or empty gradeBonus falls back to the default table, and the step is clamped
            // to the table's last index so a short table cannot overflow.
            double[] bonus = gradeBonus == null || gradeBonus.length == 0 ? GRADE_BONUS : gradeBonus;
            int step = Math.min(bonusStep(worth), bonus.length - 1);
            double mul = bonus[step];
            // Worked example: worth 1500 (step 2), stoneWorth 1.0 and the default table (2.0) give
            // 3000. A negative stoneWorth is treated as 0.
            double v = worth * Math.max(0.0d, stoneWorth) * mul;
            // The negated comparison also catches NaN, so any non-finite or very large product
            // returns the shared cap used by plus.
            if (!(v < 9.0E18d)) {
                return 2305843009213693951L;
            }
            // Any positive worth yields at least 1, so small products never round down to zero.
            return Math.max(1L, Math.round(v));
        }

        /** 各档加成倍率的缺省表。 */
        public static final double[] GRADE_BONUS = {1.0d, 1.5d, 2.0d, 3.0d, 4.0d};

        /** 各 kind 一枚的入碗灵气（与 {@link ReservoirStocks#counts} 槽对齐）。 */
        public static long[] qiEach(double stoneWorth, double[] gradeBonus) {
            long[] out = new long[KINDS];
            for (int kind = 0; kind < KINDS; kind++) {
                out[kind] = reservoirQi(worth(kind), stoneWorth, gradeBonus);
            }
            return out;
        }

        /** 存量总灵气（封顶加法）。 */
        public static long stockQi(long[] counts, long[] qiEach) {
            long out = 0L;
            // Iterates only over the overlap of both arrays and treats negative counts as zero;
            // each product and the running sum saturate at the cap.
            for (int kind = 0; kind < Math.min(counts.length, qiEach.length); kind++) {
                out = plus(out, SpiritStoneLevels.Rules.times(Math.max(0L, counts[kind]), qiEach[kind]));
            }
            return out;
        }

        /** 封顶加法。 */
        public static long plus(long a, long b) {
            long most = 2305843009213693951L;
            // Saturating add: if either operand or the sum reaches the cap, the cap is returned,
            // so repeated sums never wrap around.
            return a < most && b < most && a + b < most ? a + b : most;
        }

        /**
         * 选一档来烧：不超过缺口的最大一档；都超过缺口则取最小一档。无存量返 -1。
         */
        public static int burnChoice(long[] counts, long[] qiEach, long need) {
            // A need of zero or less is treated as 1. Kinds with no stock or no value are skipped.
            long gap = Math.max(1L, need);
            int fit = -1;
            int minNonzero = -1;
            for (int kind = 0; kind < Math.min(counts.length, qiEach.length); kind++) {
                if (counts[kind] <= 0L || qiEach[kind] <= 0L) {
                    continue;
                }
                // Example: stocked values {10, 100, 1000} and need 150 choose 100; need 5 fits
                // none, so the smallest, 10, is chosen. Ties keep the lower kind.
                if (qiEach[kind] <= gap && (fit < 0 || qiEach[kind] > qiEach[fit])) {
                    fit = kind;
                }
                if (minNonzero < 0 || qiEach[kind] < qiEach[minNonzero]) {
                    minNonzero = kind;
                }
            }
            return fit >= 0 ? fit : minNonzero;
        }

        public static final int INTAKE_SLOTS = 10;
        /** 按阶耗时（tick/枚）。 */
        public static final int[] INTAKE_TICKS = {10, 20, 40, 80, 200};
        /** 心跳间隔 tick 数。 */
        public static final int HEARTBEAT = 20;
        /** 单次心跳最多收入的枚数。 */
        public static final int MOST_A_HEARTBEAT = 20;

        /** 把 held 全数并入 stock 并清零，返回并入数。 */
        public static long moveAll(long[] stock, long[] held) {
            long moved = 0L;
            // Totals grow through plus and so saturate, while the returned moved count is a plain
            // sum; held is zeroed slot by slot as it is moved.
            for (int kind = 0; kind < Math.min(stock.length, held.length); kind++) {
                if (held[kind] > 0L) {
                    stock[kind] = plus(stock[kind], held[kind]);
                    moved += held[kind];
                    held[kind] = 0L;
                }
            }
            return moved;
        }

        /** 收入一枚所需 tick；kind 无效 = 0。 */
        public static int intakeTicks(int kind) {
            int grade = grade(kind);
            // Grades past the end of INTAKE_TICKS reuse its last entry.
            return grade < 0 ? 0 : INTAKE_TICKS[Math.min(grade, INTAKE_TICKS.length - 1)];
        }

        /** 单次心跳结算：返回 {收入枚数, 剩余进度}；队列收空则进度归零。 */
        public static int[] beat(int[] waiting, int progress, int elapsed) {
            // Time left from earlier heartbeats and the new elapsed ticks form one budget;
            // negative inputs count as zero.
            int work = Math.max(0, progress) + Math.max(0, elapsed);
            int joined;
            // Stones are taken in queue order while the budget covers each one's cost, up to
            // MOST_A_HEARTBEAT. Example: costs 10, 10, 20 with progress 5 and elapsed 20 give work
            // 25; two stones join and 5 carries over.
            for (joined = 0; joined < waiting.length && joined < MOST_A_HEARTBEAT; joined++) {
                int need = intakeTicks(waiting[joined]);
                if (need <= 0 || work < need) {
                    break;
                }
                work -= need;
            }
            // When the whole queue was taken, leftover time is dropped so it is not banked against
            // stones that arrive later.
            if (joined >= waiting.length) {
                work = 0;
            }
            return new int[]{joined, work};
        }

        /** 最大滚动量。 */
        public static int maxScroll(int rows, int shown) {
            // Example: 12 rows with 5 shown gives a maximum scroll of 7; shown below 1 is treated
            // as 1.
            return Math.max(0, rows - Math.max(1, shown));
        }

        /** 把滚动量夹进 0..maxScroll。 */
        public static int clampScroll(int scroll, int rows, int shown) {
            return Math.max(0, Math.min(scroll, maxScroll(rows, shown)));
        }

        /** 滚动条高：按可见比例缩放，最低 10；rows<=shown 时铺满 track。 */
        public static int thumbHeight(int rows, int shown, int track) {
            // With 12 rows, 5 shown and a 100-pixel track, the thumb is 100*5/12 = 41 pixels,
            // never below 10.
            return rows <= shown || rows <= 0
                    ? track : Math.max(10, track * Math.max(1, shown) / rows);
        }

        /** 条位：滚轮 scroll/max 等比缩进 track-thumbHeight；max<=0（不可滚）恒 0。 */
        public static int thumbTop(int scroll, int rows, int shown, int track) {
            int max = maxScroll(rows, shown);
            if (max <= 0) {
                return 0;
            }
            // Continuing that example, scroll 3 places the top at (100-41)*3/7 = 25.
            return (track - thumbHeight(rows, shown, track)) * clampScroll(scroll, rows, shown) / max;
        }

        /** 点拖译滚动：条心对准 y（夹进条可动域）；不可滚=0。 */
        public static int scrollAt(int y, int rows, int shown, int track) {
            int max = maxScroll(rows, shown);
            if (max <= 0) {
                return 0;
            }
            int h = thumbHeight(rows, shown, track);
            int room = Math.max(1, track - h);
            // The thumb centre follows y. For y=50, h=41 and room=59, the top is 30, giving
            // (30*7+29)/59 = 4; adding room/2 rounds to the nearest scroll step.
            int top = Math.max(0, Math.min(room, y - h / 2));
            return clampScroll((top * max + room / 2) / room, rows, shown);
        }

        /** 剩余 tick 折成十分之一秒（向上取整）。 */
        public static int tenthsLeft(int needTicks, int ticks) {
            // Two ticks make a tenth of a second at 20 ticks per second: need 40 with 15 done
            // leaves 25 ticks, (25+1)/2 = 13 tenths.
            return (Math.max(0, needTicks - Math.max(0, ticks)) + 1) / 2;
        }

        public static final String THEIR_RECIPE = "teldavo_sects:spirit_reservoir";
        public static final String OUR_RECIPE = "teldavo_realm_expansion:sects/spirit_reservoir";

        /** sects 在且本仓配方已读入时才替换对方配方。 */
        public static boolean replaces(boolean theirs, boolean bites) {
            return theirs && bites;
        }
    }

    /**
     * Status is a per-bowl snapshot supplied by the hold and sent unchanged inside the view
     * packet.
     */
    public record Status(int keepPercent, boolean treasury, boolean sect, int range, int veinTier, long bank,
            long burned, int cores, int[] pct, int[] drain, int[] tiers, String note) {
    }

    /** kind 对应的注册物品；kind 越界返 null。 */
    public static Item item(int kind) {
        if (!Rules.real(kind)) {
            return null;
        }
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(Rules.id(kind)));
    }

    /** 物品堆 → kind，空或不归本碗 = -1。 */
    public static int kindOf(ItemStack stack) {
        // Null and empty stacks and items with no registry key all map to -1, just like items
        // outside the bowl's kind table.
        if (stack == null || stack.m_41619_()) {
            return -1;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? -1 : Rules.kindOf(key.toString());
    }

    static long[] qiEach(ReservoirHold hold) {
        double stoneWorth = hold.realmexp$stoneWorth();
        // A non-finite configured stone worth is replaced by 1.0 before per-kind values are
        // computed.
        return Rules.qiEach(Double.isFinite(stoneWorth) ? stoneWorth : 1.0D, hold.realmexp$gradeBonus());
    }

    /** 满足条件时从配方表里去掉 sects 的灵石碗配方。 */
    public static void replaceRecipe(Map<ResourceLocation, ?> recipes) {
        if (recipes == null) {
            return;
        }
        ResourceLocation ours = new ResourceLocation(Rules.OUR_RECIPE);
        // The other mod's recipe is removed only when that mod is present and this mod's
        // replacement recipe is in the same map, so the bowl always stays craftable.
        if (!Rules.replaces(SectsBridge.present(), recipes.containsKey(ours))) {
            return;
        }
        // Read-only recipe maps throw on remove; the exception is swallowed and the map is left
        // unchanged.
        try {
            recipes.remove(new ResourceLocation(Rules.THEIR_RECIPE));
        } catch (UnsupportedOperationException e) {
            // 不可改的表保持原样
        }
    }

    /** 主人账本存量的总灵气；无主或无服务器 = 0。 */
    public static long ownersQi(Level level, ReservoirHold hold) {
        UUID owner = hold.realmexp$owner();
        MinecraftServer server = level == null ? null : level.m_7654_();
        if (owner == null || server == null) {
            return 0L;
        }
        // Sums the owner's ledger counts, valued with the current hold's worth and bonus settings.
        return Rules.stockQi(ReservoirStocks.of(server).counts(owner), qiEach(hold));
    }

    /** 从主人账本烧掉一枚，返回所得灵气。 */
    public static long burn(ServerLevel level, ReservoirHold hold, long need) {
        UUID owner = hold.realmexp$owner();
        if (owner == null) {
            return 0L;
        }
        ReservoirStocks ledger = ReservoirStocks.of(level.m_7654_());
        long[] qiEach = qiEach(hold);
        // At most one stone is burned per call, picked by burnChoice against the need; the value
        // is returned only if the ledger actually gave up that stone.
        int kind = Rules.burnChoice(ledger.counts(owner), qiEach, need);
        if (kind >= 0 && ledger.take(owner, Rules.id(kind), 1L) > 0L) {
            return qiEach[kind];
        }
        return 0L;
    }

    /** 心跳：收旧石、结算收石槽，并给仍在看的玩家推送界面。 */
    public static void heartbeat(ServerLevel level, BlockEntity block, ReservoirHold hold) {
        UUID owner = hold.realmexp$owner();
        if (owner != null) {
            ReservoirStocks ledger = ReservoirStocks.of(level.m_7654_());
            // Stones from the older storage are moved into the ledger on every heartbeat that has
            // an owner, after which the intake is processed.
            if (moveOld(ledger, owner, hold.realmexp$oldStones()) > 0L) {
                block.m_6596_();
            }
            work(ledger, owner, hold);
            block.m_6596_();
        }
        BlockPos pos = block.m_58899_();
        // Every viewer entry is scanned; entries for other positions or dimensions are skipped, so
        // one map serves all bowls. Removing while iterating is allowed by ConcurrentHashMap.
        for (Map.Entry<UUID, GlobalPos> entry : VIEWING.entrySet()) {
            GlobalPos at = entry.getValue();
            if (!at.m_122646_().equals(pos) || !at.m_122640_().equals(level.m_46472_())) {
                continue;
            }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(entry.getKey());
            // A viewer who is offline, out of reach or in another level is dropped from VIEWING
            // rather than sent an update.
            if (player != null && near(player, pos) && player.m_9236_() == level) {
                send(player, pos, hold, false);
            } else {
                VIEWING.remove(entry.getKey());
            }
        }
    }

    /** 把旧容器里的灵石记进账本并清空对应槽，返回记入枚数。 */
    static long moveOld(ReservoirStocks ledger, UUID owner, SimpleContainer old) {
        if (old == null) {
            return 0L;
        }
        long moved = 0L;
        for (int i = 0; i < old.m_6643_(); i++) {
            ItemStack stack = old.m_8020_(i);
            int kind = kindOf(stack);
            if (kind >= 0) {
                // Whole stacks are credited under the stack's kind id and their slot is then
                // emptied, so a stone is never counted twice; stacks of unknown items stay where
                // they are.
                ledger.add(owner, Rules.id(kind), stack.m_41613_());
                moved += stack.m_41613_();
                old.m_6836_(i, ItemStack.f_41583_);
            }
        }
        return moved;
    }

    /** 按本次心跳结算的枚数，从收石槽头部逐枚记入账本。 */
    static void work(ReservoirStocks ledger, UUID owner, ReservoirHold hold) {
        SimpleContainer intake = hold.realmexp$intake();
        int[] waiting = waiting(intake, Rules.MOST_A_HEARTBEAT);
        // The queue is capped at MOST_A_HEARTBEAT, matching the cap in beat, and one HEARTBEAT of
        // elapsed ticks is added to stored progress.
        int[] beat = Rules.beat(waiting, hold.realmexp$progress(), Rules.HEARTBEAT);
        for (int n = 0; n < beat[0]; n++) {
            // For each stone beat allows, the first slot that still holds items loses one, and
            // that stone is credited to the ledger if its kind is known.
            for (int i = 0; i < intake.m_6643_(); i++) {
                ItemStack stack = intake.m_8020_(i);
                if (stack.m_41619_()) {
                    continue;
                }
                int kind = kindOf(stack);
                if (kind >= 0) {
                    ledger.add(owner, Rules.id(kind), 1L);
                }
                stack.m_41774_(1);
                intake.m_6836_(i, stack.m_41619_() ? ItemStack.f_41583_ : stack);
                break;
            }
        }
        // Progress is saved after each run, so time that did not cover the next stone carries into
        // the next heartbeat.
        hold.realmexp$setProgress(beat[1]);
    }

    /** 收石槽排队的各枚 kind（最多 most 枚）。 */
    static int[] waiting(SimpleContainer intake, int most) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < intake.m_6643_() && out.size() < most; i++) {
            ItemStack stack = intake.m_8020_(i);
            if (stack.m_41619_()) {
                continue;
            }
            int kind = kindOf(stack);
            for (int n = 0; n < stack.m_41613_() && out.size() < most; n++) {
                // Unknown items are queued as kind 0 so they still have a tick cost and do not
                // stall the queue.
                out.add(Math.max(0, kind));
            }
        }
        int[] kinds = new int[out.size()];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = out.get(i);
        }
        return kinds;
    }

    /** 把收石槽里的东西掉在地上并清空进度。 */
    public static void dropIntake(Level level, BlockPos pos, ReservoirHold hold) {
        SimpleContainer intake = hold.realmexp$intake();
        if (intake == null || intake.m_7983_()) {
            return;
        }
        // Slot contents are dropped into the world before the container is cleared, and progress
        // resets because the queue it measured is gone.
        Containers.m_19002_(level, pos, intake);
        intake.m_6211_();
        hold.realmexp$setProgress(0);
    }

    /** 放下时无主则认放置者为主。 */
    public static void placed(ReservoirHold hold, ServerPlayer player) {
        // Only an unowned hold takes an owner here, so placing never overwrites an existing owner.
        if (hold.realmexp$owner() == null) {
            hold.realmexp$setOwner(player.m_20148_(), player.m_36316_().getName());
        }
    }

    /** 正在看碗界面的玩家 → 碗位置。 */
    private static final Map<UUID, GlobalPos> VIEWING = new ConcurrentHashMap<>();

    /**
     * Squared distance, so the reach is 10 blocks from the block centre.
     */
    public static final double REACH_SQR = 100.0D;

    public static final int KEEP = 0;
    public static final int TREASURY = 1;
    public static final int POUR = 2;
    public static final int PUT = 3;
    public static final int TAKE = 4;
    /**
     * The arg packs the source kind and target grade as fromKind*10+toGrade; see convertArg.
     */
    public static final int CONVERT_ONE = 5;    // 换枚：arg = fromKind*10+toGrade
    public static final int CONVERT_ALL = 6;    // 同上，能换多少换多少
    public static final int CLOSE = 9;

    /** 玩家与碗中心距离平方不超过 REACH_SQR。 */
    static boolean near(ServerPlayer player, BlockPos pos) {
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D,
                pos.m_123343_() + 0.5D) <= REACH_SQR;
    }

    /**
     * 右键打开：无主则认主并把旧石记进账本；主人打开则刷新主人名。
     *
     * @return 恒 true
     */
    public static boolean open(ServerPlayer player, BlockPos pos, ReservoirHold hold) {
        if (hold.realmexp$owner() == null) {
            hold.realmexp$setOwner(player.m_20148_(), player.m_36316_().getName());
            // The first player to open an unowned bowl claims it and receives its older stored
            // stones into their own ledger.
            ReservoirStocks ledger = ReservoirStocks.of(player.m_20194_());
            long moved = SpiritReservoir.moveOld(ledger, player.m_20148_(),
                    hold.realmexp$oldStones());
            if (moved > 0L) {
                player.m_5661_(Component.m_237110_(SpiritReservoir.KEY + "claimed",
                        SpiritStoneLevels.Rules.brief(moved)), false);
            }
        } else if (hold.realmexp$owner().equals(player.m_20148_())) {
            hold.realmexp$setOwner(player.m_20148_(), player.m_36316_().getName());  // 刷新主人名
        }
        // The stored position is made immutable before it is kept in the shared map, then the
        // first screen packet is sent with open set.
        VIEWING.put(player.m_20148_(),
                GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos.m_7949_()));
        send(player, pos, hold, true);
        return true;
    }

    /** 打开、心跳、按钮后都发同一种界面包（open 旗区分是否开屏）。 */
    static void send(ServerPlayer player, BlockPos pos, ReservoirHold hold, boolean open) {
        UUID owner = hold.realmexp$owner();
        // With no owner an all-zero array is sent, so the packet always carries KINDS counts.
        long[] counts = owner == null ? new long[Rules.KINDS]
                : ReservoirStocks.of(player.m_20194_()).counts(owner);
        SimpleContainer intake = hold.realmexp$intake();
        int[] kinds = new int[Rules.INTAKE_SLOTS];
        int[] counts2 = new int[Rules.INTAKE_SLOTS];
        int headTicks = 0;
        // Always reports exactly INTAKE_SLOTS entries, using -1 and 0 for empty or missing slots.
        // headTicks is the cost of the first occupied slot, the one the heartbeat drains first.
        for (int i = 0; i < Rules.INTAKE_SLOTS; i++) {
            ItemStack stack = i < intake.m_6643_() ? intake.m_8020_(i) : ItemStack.f_41583_;
            kinds[i] = stack.m_41619_() ? -1 : kindOf(stack);
            counts2[i] = stack.m_41619_() ? 0 : stack.m_41613_();
            if (headTicks == 0 && !stack.m_41619_()) {
                headTicks = Rules.intakeTicks(Math.max(0, kinds[i]));
            }
        }
        Status status = hold.realmexp$status();
        // An unowned bowl counts as mine for every viewer.
        boolean mine = owner == null || owner.equals(player.m_20148_());
        ReservoirNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ReservoirViewPacket(pos, open, mine, hold.realmexp$ownerName(),
                        hold.realmexp$stockQi(), counts, kinds, counts2,
                        hold.realmexp$progress(), headTicks, status));
    }

    public static int convertArg(int fromKind, int toGrade) {
        // Example: kind 12 to grade 3 gives 123, which act splits back into 123/10 = 12 and 123%10
        // = 3; this only round-trips for grades 0..9.
        return fromKind * 10 + toGrade;
    }

    public static void act(ServerPlayer player, BlockPos pos, int action, int arg) {
        // Closing is handled before the reach and block checks, so a player can leave the screen
        // from anywhere.
        if (action == CLOSE) {
            VIEWING.remove(player.m_20148_());
            return;
        }
        // Every other action requires the player to be within reach and a ReservoirHold at the
        // position.
        if (!near(player, pos)
                || !(player.m_284548_().m_7702_(pos) instanceof ReservoirHold)) {
            return;
        }
        BlockEntity block = null;
        ReservoirHold hold;
        block = player.m_284548_().m_7702_(pos);
        hold = (ReservoirHold) block;
        switch (action) {
            case KEEP, TREASURY -> hold.realmexp$press(player, action);
            case POUR -> SpiritReservoir.put(player, pos, hold, -1);
            case PUT -> {
                if (Rules.real(arg)) {
                    put(player, pos, hold, arg);
                }
            }
            case TAKE -> {
                if (Rules.real(arg)) {
                    take(player, hold, arg);
                }
            }
            case CONVERT_ONE, CONVERT_ALL ->
                    convert(player, hold, arg / 10, arg % 10, action == CONVERT_ALL);
            // Unknown action codes, including 7 and 8, return here without marking the block or
            // sending an update.
            default -> {
                return;
            }
        }
        if (block != null) {
            block.m_6596_();
        }
        // After a valid action, the acting player receives a fresh screen packet without reopening
        // the screen.
        send(player, pos, hold, false);
    }

    /** 存：背包里的灵石放进收石槽（n<0 = 全部种类，否则只放该 kind）。 */
    static void put(ServerPlayer player, BlockPos pos, ReservoirHold hold, int n) {
        SimpleContainer intake = hold.realmexp$intake();
        Inventory inv = player.m_150109_();
        int moved = 0;
        int loudest = 0;
        for (int i = 0; i < inv.f_35974_.size(); i++) {
            ItemStack stack = inv.f_35974_.get(i);
            int kind = kindOf(stack);
            if (kind < 0 || (n >= 0 && kind != n)) {
                continue;
            }
            // A copy is offered to the intake; whatever it cannot hold comes back as leftover and
            // replaces the inventory slot, so stones are neither duplicated nor lost.
            ItemStack leftover = intake.m_19173_(stack.m_41777_());
            int taken = stack.m_41613_() - leftover.m_41613_();
            if (taken > 0) {
                moved += taken;
                loudest = Math.max(loudest, Rules.grade(kind));
                inv.f_35974_.set(i, leftover);
            }
        }
        if (moved > 0) {
            // Pitch rises 0.15 per grade of the highest grade moved in this call.
            player.m_9236_().m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS,
                    1.0F, 1.0F + loudest * 0.15F);
            inv.m_6596_();
        }
        // Pour (n<0) and put each have their own message for when nothing moved.
        player.m_5661_(moved == 0
                ? Component.m_237115_(SpiritReservoir.KEY
                + (n < 0 ? "pour_none" : "put_none"))
                : Component.m_237110_(SpiritReservoir.KEY + "put",
                SpiritStoneLevels.Rules.brief(moved)), true);
    }

    /** 换阶：只有主人可换；账本没取够就退回。 */
    static void convert(ServerPlayer player, ReservoirHold hold, int kind, int toGrade,
                        boolean all) {
        UUID owner = hold.realmexp$owner();
        // Only the owner may convert; an unowned bowl refuses everyone here, unlike send, which
        // treats it as mine.
        if (owner == null || !owner.equals(player.m_20148_())) {
            player.m_5661_(Component.m_237110_(SpiritReservoir.KEY + "convert.not_yours",
                    hold.realmexp$ownerName()), true);
            return;
        }
        if (!Rules.real(kind)) {
            return;
        }
        ReservoirStocks ledger = ReservoirStocks.of(player.m_20194_());
        long have = ledger.count(owner, Rules.id(kind));
        // The whole ledger count of the source kind is offered, and convert decides how much to
        // use based on all and the configured step cost.
        long[] conv = Rules.convert(have, kind, toGrade, all, StoneConfig.stepCost());
        if (conv[0] <= 0L || conv[1] < 0L) {
            // The shortfall message shows the upward batch size, at least 1.
            long need = StoneSteps.Rules.up(Rules.grade(kind), toGrade, StoneConfig.stepCost());
            player.m_5661_(Component.m_237110_(SpiritReservoir.KEY + "convert.short",
                    SpiritStoneLevels.Rules.brief(Math.max(1L, need))), true);
            return;
        }
        int out = (int) conv[1];
        // The withdrawal is all-or-nothing: a partial take is credited back, so stones are only
        // converted once the full input was removed.
        long drawn = ledger.take(owner, Rules.id(kind), conv[0]);
        if (drawn < conv[0]) {       // 没取够：退回已取的
            ledger.add(owner, Rules.id(kind), drawn);
            return;
        }
        ledger.add(owner, Rules.id(out), conv[2]);
        player.m_5661_(Component.m_237110_(SpiritReservoir.KEY + "convert.done",
                SpiritStoneLevels.Rules.brief(drawn), SpiritReservoir.name(kind),
                SpiritStoneLevels.Rules.brief(conv[2]), SpiritReservoir.name(out)), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144054_,
                SoundSource.BLOCKS, 1.0F, 1.0F + Rules.grade(out) * 0.15F);
    }

    /** 档名词条：按阶取词条，参数为级。 */
    public static Component name(int kind) {
        // The message key is picked by grade, with -1 clamped to 0, and the level is passed as its
        // argument.
        return Component.m_237110_(SpiritReservoir.KEY + "grade."
                        + SpiritStoneLevels.Rules.GRADES[Math.max(0, Rules.grade(kind))],
                Rules.level(kind));
    }

    /** 取：按堆叠尽量放进背包，实际放入多少就从账本扣多少。 */
    static void take(ServerPlayer player, ReservoirHold hold, int kind) {
        UUID owner = hold.realmexp$owner();
        if (owner == null || !owner.equals(player.m_20148_())) {
            player.m_5661_(Component.m_237110_(SpiritReservoir.KEY + "not_yours",
                    hold.realmexp$ownerName()), true);
            return;
        }
        Item item = SpiritReservoir.item(kind);
        ReservoirStocks ledger = ReservoirStocks.of(player.m_20194_());
        long have = ledger.count(owner, Rules.id(kind));
        if (item == null || have <= 0L) {
            player.m_5661_(Component.m_237115_(SpiritReservoir.KEY + "take_none"), true);
            return;
        }
        long moved = 0L;
        Inventory inv = player.m_150109_();
        // Stones are handed out one full stack at a time. For example, 150 held with a stack size
        // of 64 gives 64, 64 and 22. The loop stops at the first batch the inventory doesn't fully
        // accept.
        int stack = Math.max(1, new ItemStack(item).m_41741_());
        while (moved < have) {
            int want = (int) Math.min(stack, have - moved);
            ItemStack give = new ItemStack(item, want);
            inv.m_36054_(give);
            moved += want - give.m_41613_();
            if (!give.m_41619_()) {
                break;
            }
        }
        // Only the amount that actually landed in the inventory is removed from the ledger, so
        // stones left over stay in the ledger.
        if (moved > 0L) {
            ledger.take(owner, Rules.id(kind), moved);
        }
        player.m_5661_(moved > 0L
                ? Component.m_237110_(SpiritReservoir.KEY + "take",
                SpiritStoneLevels.Rules.brief(moved))
                : Component.m_237115_(SpiritReservoir.KEY + "bag_full"), true);
    }
}
