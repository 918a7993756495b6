/*
 * Adds inferior and top pills for each pill family as this mod's items, filling grade slots 0 and
 * 4 of a seven-rung ladder whose other rungs belong to the base cultivation mod. Ladder builds and
 * parses pill ids, says which mod owns each rung and finds the next rung a water grade can reach.
 * Measure gives midpoints and dose splits. Each GradedPill looks up a neighbouring base pill in
 * the item registry on every call and borrows its use time, animation, use action and rarity from
 * it, and on the server it hands eating to PillMeasures. The static block registers each family
 * and step pair into PILLS, which the creative tab filler walks.
 */
package com.teldavo.realmexpansion.content;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** 品阶丹：为各丹药家族补上下品与上品两档。 */
public final class GradedPills {
    private GradedPills() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** 玩家持久数据中记录半剂的键。 */
    static final String LEDGER = "teldavo_realm_expansion.half_doses";

    /** 本模组补上的两档；from/to 为相邻的基础品阶，-1 表示没有。 */
    public enum Step {
        /**
         * INFERIOR sits below low (index 1) with nothing before it, and TOP sits between high (3)
         * and supreme (5).
         */
        INFERIOR(0, -1, 1),
        TOP(4, 3, 5);

        public final int index;
        public final int from;
        public final int to;

        Step(int index, int from, int to) {
            this.index = index;
            this.from = from;
            this.to = to;
        }

        public String word() {
            return Ladder.GRADES[index];
        }

        /** 借用外观与用法的基础品阶：有前一品用前一品，否则用后一品。 */
        public int guide() {
            // So INFERIOR follows low and TOP follows high.
            return from < 0 ? to : from;
        }
    }

    /** 七品阶梯。 */
    public static final class Ladder {
        private Ladder() {}

        public static final String BASE = "teldavo_cultivation";
        public static final String OWN = "teldavo_realm_expansion";

        public static final String[] GRADES = {
                "inferior", "low", "mid", "high", "top", "supreme", "immortal"};

        public static final String[] FAMILIES = {
                "blood_burn", "body_forging", "clear_mind", "cultivation", "divine_stride",
                "lightness", "qi_recovery", "qi_spring", "rejuvenation", "sea_expansion",
                "sinew", "spell_nurture", "zhenyuan"};

        /** 该品阶的丹药归哪个模组注册。 */
        public static String owner(int index) {
            if (index == Step.INFERIOR.index || index == Step.TOP.index) return OWN;
            return BASE;
        }

        public static String id(String family, int index) {
            // Example: id("sinew", 4) gives teldavo_realm_expansion:pill_sinew_top, and
            // id("sinew", 3) gives teldavo_cultivation:pill_sinew_high.
            return owner(index) + ":pill_" + family + "_" + GRADES[index];
        }

        /** 品阶名对应的序号，未知时为 -1。 */
        public static int index(String fragment) {
            for (int i = 0; i < GRADES.length; i++) {
                if (GRADES[i].equals(fragment)) return i;
            }
            return -1;
        }

        public record Pill(String family, int index) {}

        /** 解析品阶丹的 id；不是品阶丹时返回 null。 */
        public static Pill parse(String id) {
            if (id == null) return null;
            // Example: teldavo_cultivation:pill_blood_burn_high splits at the last underscore into
            // grade high (3) and family blood_burn. The namespace must equal owner(3), so the same
            // path under this mod's namespace is rejected.
            int colon = id.indexOf(':');
            if (colon < 0) return null;
            String space = id.substring(0, colon);
            String path = id.substring(colon + 1);
            if (!path.startsWith("pill_")) return null;
            int cut = path.lastIndexOf('_');
            // A cut at or before the end of the prefix means an empty family, as in pill_high or
            // pill__high.
            if (cut <= "pill_".length()) return null;
            int index = index(path.substring(cut + 1));
            if (index < 0 || !owner(index).equals(space)) return null;
            return new Pill(path.substring("pill_".length(), cut), index);
        }

        /** 提升到该品阶所需的灵水品级；没有时为 null。 */
        public static WaterGrade waterFor(int qiGrade) {
            WaterGrade[] waters = WaterGrade.values();
            // Grade 0, and any grade at or past the number of WaterGrade constants, has no
            // required water.
            if (qiGrade <= 0 || qiGrade >= waters.length) return null;
            return waters[qiGrade];
        }

        /**
         * 用该灵水可提升到的下一个存在的品阶丹 id；水不够或品阶到头时为 null。
         * exists 为 null 时不检查是否存在。
         */
        public static String next(String pill, WaterGrade grade, Predicate<String> exists) {
            Pill parsed = parse(pill);
            if (parsed == null || grade == null) return null;
            // A rung that needs more water than grade stops the search outright, while a rung that
            // fails the exists check is skipped and the climb goes on upward.
            for (int index = parsed.index() + 1; index < GRADES.length; index++) {
                WaterGrade needs = waterFor(index);
                if (needs == null || grade.ordinal() < needs.ordinal()) return null;
                String candidate = id(parsed.family(), index);
                if (exists != null && !exists.test(candidate)) continue;
                return candidate;
            }
            return null;
        }

        /** 下品按两颗一份拆分，余数单独返回；其他品阶原样返回。 */
        public static int[] split(int index, int doses) {
            // Example: index 0 with 5 doses gives {2, 1}, index 3 with 5 doses gives {5, 0}, and
            // zero or negative doses give {0, 0}.
            if (doses <= 0) return new int[] {0, 0};
            if (index == Step.INFERIOR.index) return new int[] {doses / 2, doses % 2};
            return new int[] {doses, 0};
        }
    }

    /** 取两档之间的中间值。 */
    public static final class Measure {
        private Measure() {}

        /** 任一值为负时返回 from。 */
        public static long between(long from, long onto) {
            // Takes from plus half the gap, with integer division rounding toward zero:
            // between(10, 15) is 12 and between(15, 10) is 13.
            if (onto < 0) return from;
            if (from < 0) return from;
            return from + (onto - from) / 2;
        }

        public static float between(float from, float onto) {
            return from + (onto - from) / 2f;
        }

        /** 把 doses 分成两半：slice 为真时取较大的一半。 */
        public static int points(int doses, boolean slice) {
            if (doses <= 0) return 0;
            // Example: 5 doses give whole 2, so slice true returns 3 and slice false returns 2;
            // for positive doses the two results add back to doses.
            int whole = doses / 2;
            return slice ? doses - whole : whole;
        }

        public static int halves(int doses, int guest) {
            // Negative inputs count as zero, so halves(-3, 2) is 2.
            return Math.max(0, doses) + Math.max(0, guest);
        }
    }

    static boolean held(Player player, String pill) {
        CompoundTag keep = player.getPersistentData().m_128469_("PlayerPersisted");
        return keep.m_128469_(LEDGER).m_128471_(pill);
    }

    static void hold(Player player, String pill, boolean doses) {
        CompoundTag all = player.getPersistentData();
        CompoundTag keep = all.m_128469_("PlayerPersisted");
        CompoundTag ledger = keep.m_128469_(LEDGER);
        // doses true sets the pill's flag, while false removes the entry instead of storing false.
        if (doses) ledger.m_128379_(pill, true);
        else ledger.m_128473_(pill);
        // Both nested tags are put back into their parents, so the stored tree holds the updated
        // ledger whatever the lookups returned.
        keep.m_128365_(LEDGER, ledger);
        all.m_128365_("PlayerPersisted", keep);
    }

    public static final Map<String, Map<Step, RegistryObject<Item>>> PILLS = new LinkedHashMap<>();

    static {
        // Thirteen families times two steps make 26 registrations. LinkedHashMap and EnumMap keep
        // the family order and put INFERIOR before TOP, and the creative tab follows that order.
        // The names match Ladder.id for indices 0 and 4, which this mod owns.
        for (String family : Ladder.FAMILIES) {
            Map<Step, RegistryObject<Item>> steps = new EnumMap<>(Step.class);
            for (Step step : Step.values()) {
                steps.put(step, ITEMS.register("pill_" + family + "_" + step.word(),
                        () -> new GradedPill(family, step)));
            }
            PILLS.put(family, steps);
        }
    }

    /** 该家族该品阶的已注册物品；没有时为 null。 */
    static Item base(String family, int index) {
        // INFERIOR's from of -1 ends here, so its missing predecessor gives null without a
        // registry lookup.
        if (index < 0) return null;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(Ladder.id(family, index)));
        // An unregistered id, or one that resolves to Items.f_41852_, counts as no pill.
        return (item == null || item == Items.f_41852_) ? null : item;
    }

    /** 品阶丹物品：用法照相邻的基础品阶丹。 */
    public static final class GradedPill extends Item {
        private final String family;
        private final Step step;

        GradedPill(String family, Step step) {
            super(new Item.Properties());
            this.family = family;
            this.step = step;
        }

        public String family() { return family; }
        public Step step() { return step; }

        /**
         * Resolved from the registry on every call rather than cached.
         */
        Item guide() { return base(family, step.guide()); }

        /** 有基础丹时照着它来，没有就按普通食物。 */
        @Override public int m_8105_(ItemStack stack) {
            Item guide = guide();
            // The guide gets a fresh one-item stack of its own, not the graded stack.
            return guide == null ? 32 : guide.m_8105_(new ItemStack(guide));
        }
        @Override public UseAnim m_6164_(ItemStack stack) {
            Item guide = guide();
            return guide == null ? UseAnim.EAT : guide.m_6164_(new ItemStack(guide));
        }
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            Item guide = guide();
            // With no guide the held stack is wrapped by m_19098_; otherwise the base pill's own
            // handling decides the result.
            return guide == null ? InteractionResultHolder.m_19098_(player.m_21120_(hand))
                    : guide.m_7203_(level, player, hand);
        }

        /** 服用成功后才消耗一颗；创造模式不消耗。 */
        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            boolean had = true;
            // PillMeasures.take decides only when level.f_46443_ is false and the eater is a
            // ServerPlayer. In every other case had stays true, so the stack shrinks unless the
            // player check below holds.
            if (!level.f_46443_ && eater instanceof ServerPlayer player) {
                had = PillMeasures.take(player, family, step, stack);
            }
            if (had && !(eater instanceof Player player && player.m_150110_().f_35937_)) {
                stack.m_41774_(1);
            }
            return stack;
        }

        /** 只有上品跟随基础丹的稀有度。 */
        @Override public Rarity m_41460_(ItemStack stack) {
            Item guide = guide();
            return (step == Step.TOP && guide != null)
                    ? guide.m_41460_(new ItemStack(guide)) : Rarity.COMMON;
        }

        @Override public boolean m_5812_(ItemStack stack) {
            return step == Step.TOP;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            Item from = base(family, step.from);
            Item to = base(family, step.to);
            // INFERIOR needs only the next base pill to name, while TOP needs both neighbours and
            // adds no comparison line if either is missing.
            if (step == Step.INFERIOR && to != null) {
                lines.add(Component.m_237110_("tooltip.teldavo_realm_expansion.pill.inferior",
                        new ItemStack(to).m_41786_()).m_130940_(ChatFormatting.GRAY));
            } else if (step == Step.TOP && from != null && to != null) {
                lines.add(Component.m_237110_("tooltip.teldavo_realm_expansion.pill.top",
                        new ItemStack(from).m_41786_(), new ItemStack(to).m_41786_()
                ).m_130940_(ChatFormatting.GRAY));
            }
            // The PillMeasures description is added for both steps whenever it is non-null, after
            // any comparison line.
            Component what = PillMeasures.describe(family, step);
            if (what != null) {
                lines.add(what.m_6881_().m_130940_(ChatFormatting.DARK_GREEN));
            }
        }
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the SpiritualWater tab gets the pills, in PILLS order: each family's inferior pill,
        // then its top pill.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (Map<Step, RegistryObject<Item>> steps : PILLS.values()) {
            for (RegistryObject<Item> pill : steps.values()) {
                event.accept(pill);
            }
        }
    }

    /**
     * The static registrations in PILLS take effect only once ITEMS is given the mod bus here.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(GradedPills::fillCreativeTab);
    }
}
