/*
 * Keeps a player's breakthrough progress when a breakthrough fails, at the cost of one protective
 * jade from the inventory. Five grades are registered, each guarding realms up to a limit. Rules
 * decides which grade breaks and how much progress is kept. The calls must come in order: failing
 * records progress in HELD only if a usable jade is carried. failed then takes that record,
 * removes one jade, restores the capped progress, syncs the client and plays sound and particles.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.event.CapabilityEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 守玉 —— 破境失败时，身上一枚品阶够的护玉碎去，把进度恢复到失败前。
 *
 * 护玉分五级 low/mid/high/supreme/immortal，每级只守到一定境界为止；品阶不够时，护玉就只是一片玉。
 *
 * 失败前调用 {@link #failing} 记下进度，失败后调用 {@link #failed} 碎玉并恢复进度。
 */
public final class GuardingJades {
    private GuardingJades() {
    }

    /** 护玉守得住的规则；纯函数方便单测。 */
    public static final class Rules {
        private Rules() {
        }

        /** 护玉等级名，也用于注册名。 */
        public static final String[] GRADES = {"low", "mid", "high", "supreme", "immortal"};

        /** 每级护玉守得住的最高境界序号（含）；immortal 不设上限。 */
        public static final int[] LAST_REALM = {2, 3, 5, 9, Integer.MAX_VALUE};

        /**
         * An out-of-range grade or a negative realm index is rejected before LAST_REALM is
         * indexed, so the array is never read out of bounds. Example: guards(1, 3) is true because
         * LAST_REALM[1] is 3. guards(1, 4) is false, and grade 4 accepts every realm index from 0
         * up.
         */
        public static boolean guards(int grade, int realmOrd) {
            return grade >= 0 && grade < GRADES.length && realmOrd >= 0 && realmOrd <= LAST_REALM[grade];
        }

        /**
         * 每级护玉各持几枚 → 要碎哪级的玉。找的是 <b>carried 里持有的、境界守得住</b>的最低阶；
         * 低阶够得时不碎高阶。找不到 → −1。
         */
        public static int breaks(int[] carried, int realmOrd) {
            // A null array means nothing is carried, so nothing breaks; the method returns -1
            // rather than throwing.
            if (carried == null)
                return -1;
            // Grades are tried from lowest to highest, stopping at the shorter of carried and
            // GRADES. Example at realm index 3 with carried {0,2,1,0,0}: grade 0 is skipped
            // because none is held, and grade 1 is held and guards up to 3, so 1 is returned and
            // the high jade is kept. At realm index 6 with {1,0,1,0,0}, grade 0 stops at 2 and
            // grade 2 stops at 5, giving -1.
            for (int g = 0; g < Math.min(carried.length, GRADES.length); g++)
                if (carried[g] > 0 && guards(g, realmOrd))
                    return g;
            return -1;
        }

        /** 玉碎后剩的进度 = min(失败前进度, 上限)，不小于 0。 */
        public static long kept(long cultivationProgress, long floor) {
            // A negative cap is first raised to 0, then the smaller of progress and cap is taken
            // and raised to 0. Examples: kept(500, 300) gives 300, kept(-5, 300) gives 0 and
            // kept(200, -1) gives 0.
            return Math.max(0L, Math.min(cultivationProgress, Math.max(0L, floor)));
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** 护玉注册名：guarding_jade_{grade}。 */
    public static String registryName(int grade) {
        // A grade outside 0 to 4 throws from the array index; the static block below passes only
        // valid grades.
        return "guarding_jade_" + Rules.GRADES[grade];
    }

    // 提示文字的翻译键。
    static final String TIP = "item.teldavo_realm_expansion.guarding_jade.tip";
    static final String GUARDS = "item.teldavo_realm_expansion.guarding_jade.guards";
    static final String GUARDS_ALL = "item.teldavo_realm_expansion.guarding_jade.guards_all";

    /** 玉碎消息，参数为碎玉的名字。 */
    static final String SHATTERS = "message.teldavo_realm_expansion.guarding_jade.shatters";

    /** 护玉物品：放在背包里即生效，不堆叠；高阶更珍贵。 */
    public static final class JadeItem extends Item {
        private final int grade;

        JadeItem(int grade) {
            // Grade 4 gets EPIC, grades 2 and 3 get RARE, and grades 0 and 1 get UNCOMMON.
            super(new Properties().m_41487_(1)
                    .m_41497_(grade >= 4 ? Rarity.EPIC : grade >= 2 ? Rarity.RARE : Rarity.UNCOMMON));
            this.grade = grade;
        }

        public int grade() {
            return grade;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip,
                TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(Component.m_237115_(TIP).m_130940_(ChatFormatting.GRAY));
            // A bound at or beyond the number of Realm constants shows the guards-all line, and
            // immortal's Integer.MAX_VALUE always does. Any other bound names the Realm constant
            // at index last.
            int last = Rules.LAST_REALM[grade];
            Realm[] realms = Realm.values();
            if (last >= realms.length)
                tooltip.add(Component.m_237115_(GUARDS_ALL).m_130940_(ChatFormatting.GREEN));
            else
                tooltip.add(Component.m_237110_(GUARDS, realms[last].displayName())
                        .m_130940_(ChatFormatting.GREEN));
        }
    }

    /** 物品 → 护玉等级；非护玉返 −1。 */
    public static int gradeOf(ItemStack stack) {
        // Empty stacks and items that are not a JadeItem give -1, so callers can treat any
        // non-negative result as a valid grade index.
        return !stack.m_41619_() && stack.m_41720_() instanceof JadeItem j ? j.grade() : -1;
    }

    /** 境界 → 相对凡人的序号；无数据为 0。 */
    static int realmOf(CultivationData data) {
        Realm r = data == null ? null : data.getRealm();
        // Realms at or before MORTAL clamp to 0, and null data or a null realm also give 0, which
        // every grade guards.
        return r == null ? 0 : Math.max(0, r.ordinal() - Realm.MORTAL.ordinal());
    }

    /** 扫 inv 各级护玉持有数。 */
    static int[] carried(Inventory inv) {
        // Each slot holding a jade adds one to its grade, whatever the stack size in that slot.
        int[] out = new int[Rules.GRADES.length];
        for (int i = 0; i < inv.m_6643_(); i++) {
            int g = gradeOf(inv.m_8020_(i));
            if (g >= 0)
                out[g]++;
        }
        return out;
    }

    // ---------- 玉碎 ----------

    /** 失败前记下的进度，只在身上有可碎的护玉时记。 */
    private static final Map<UUID, Long> HELD = new HashMap<>();

    /**
     * Must run before the failed attempt changes progress, because the value stored here is the
     * one failed restores.
     */
    public static void failing(ServerPlayer player, CultivationData data) {
        if (player == null || data == null) {
            return;
        }
        // Any earlier entry is dropped first. Otherwise a record from an attempt that never
        // reached failed could be restored later, even when no jade is carried now.
        HELD.remove(player.m_20148_());
        if (Rules.breaks(carried(player.m_150109_()), realmOf(data)) < 0) {
            return; // 身无可碎的护玉，不记
        }
        HELD.put(player.m_20148_(), data.getCultivationProgress());
    }

    /**
     * 失败之后：碎一枚品阶够的护玉，把进度恢复到失败前（不超上限），
     * 并告知玩家、播放碎玉的声音与粒子。
     */
    public static void failed(ServerPlayer player, CultivationData data) {
        if (player == null) {
            return;
        }
        // Removing the entry means each record is restored at most once. With no prior failing
        // call, or when failing found no jade, nothing happens.
        Long lost = HELD.remove(player.m_20148_());
        if (lost == null || data == null)
            return;
        Inventory inv = player.m_150109_();
        int ordA = realmOf(data); // 当前境界决定碎哪级护玉
        // The inventory is scanned again and the grade is chosen by the realm at this moment,
        // since jades may have moved or the realm changed since failing.
        int grade = Rules.breaks(carried(inv), ordA);
        if (grade < 0)
            return;
        ItemStack jade = ItemStack.f_41583_;
        // Only the first slot holding the chosen grade gives up a jade. If no slot matches, jade
        // keeps its initial value, and the check below returns without restoring anything.
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (gradeOf(s) == grade) {
                jade = s.m_255036_(1);
                s.m_41774_(1);
                break;
            }
        }
        if (jade.m_41619_())
            return;

        // 恢复失败前的进度。
        data.setCultivationProgress(Rules.kept(lost, data.getMaxCultivation()));
        // Synced after the change so the client shows the restored progress.
        CapabilityEvents.syncToClient(player);
        player.m_213846_(Component.m_237110_(SHATTERS, jade.m_41786_())
                .m_130940_(ChatFormatting.GREEN));

        // 碎玉的声音与粒子。
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_144242_, SoundSource.PLAYERS, 1.0F, 0.8F);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11983_, SoundSource.PLAYERS, 0.8F, 1.2F);
        player.m_284548_().m_8767_(
                new ItemParticleOption(ParticleTypes.f_123752_, jade),
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                30, 0.3, 0.4, 0.3, 0.1);
        player.m_284548_().m_8767_(
                ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                20, 0.4, 0.6, 0.4, 0.05);
    }

    // ---------- 创造栏 ----------

    /** 把各级护玉加进 SpiritualWater 的创造栏。 */
    private static void fillJadeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        for (RegistryObject<Item> jade : JADES) {
            event.accept(jade);
        }
    }

    /**
     * Initialised before the static block below, and ITEMS is declared earlier still, so both
     * exist when the five jades are registered in GRADES order.
     */
    private static final List<RegistryObject<Item>> JADES = new ArrayList<>();
    static {
        for (int g = 0; g < Rules.GRADES.length; g++) {
            // A per-iteration copy of g is needed because the supplier lambda can capture only an
            // effectively final local.
            int grade = g;
            JADES.add(ITEMS.register(registryName(g), () -> new JadeItem(grade)));
        }
    }

    // ---------- 接口 ----------

    public static void register(IEventBus modBus) {
        // Must receive the mod event bus so the deferred items are registered and the creative-tab
        // listener is attached.
        ITEMS.register(modBus);
        modBus.addListener(GuardingJades::fillJadeTab);
    }

    /**
     * Names come in grade order, low first, matching the registration order.
     */
    public static List<String> names() {
        List<String> out = new ArrayList<>();
        for (int g = 0; g < Rules.GRADES.length; g++)
            out.add(registryName(g));
        return out;
    }
}
