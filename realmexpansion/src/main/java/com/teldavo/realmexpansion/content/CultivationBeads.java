/*
 * Turns qi that a player keeps absorbing after cultivation is full into bead items, and lets
 * players eat those beads back into cultivation progress. drawn handles a steady stream: it adds
 * the overflow to a tally kept in the player's persistent data and condenses beads within a
 * per-minute quota. overflowed instead splits one burst evenly into beads and sends only the
 * leftover to that same tally. Each bead stack carries a zero-based realm count and a qi amount in
 * its tag, and the two realmOf methods convert between that count and Realm. swallow runs when the
 * item is used on the server: it checks realm and world, adds qi up to the progress cap, and
 * shrinks or rewrites the bead.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.world.WorldCultivationState;
import com.teldavo.cultivation.cultivation.world.WorldRealmRules;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 修为珠：修为已满时溢出的灵气凝成珠子，可吞服转为修为进度。
 */
public final class CultivationBeads {
    private CultivationBeads() {}

    /**
     * Pure arithmetic with no game state, so each bead rule can be checked on its own; drawn,
     * overflowed and swallow all call these.
     */
    public static final class Rules {
        public static final int SHARE_PERCENT = 10;
        public static final long LEAST = 100L;
        public static final int MOST_A_DRAW = 10;
        public static final int FIRST_REALM = 1;
        public static final int LAST_REALM = 9;
        public static final long TICKS_A_MINUTE = 1200L;

        private Rules() {}

        /** 按境界序号取珠子颜色。 */
        static final int[] TINTS = {13159620, 7268000, 4245712, 16762940, 6072575, 11042047, 5267680, 15749200,
                16750648, 15525119};
        public static final int NO_REALM_TINT = 8576200;
        public static int tint(int realm) {
            // Counts 0..9 index TINTS; -1 from a stack without a realm tag, or any count past 9,
            // gets NO_REALM_TINT.
            return realm >= 0 && realm < TINTS.length ? TINTS[realm] : NO_REALM_TINT;
        }

        public static int tinted() { return TINTS.length; }

        /** 当前境界是否会凝珠：不低于 max(0, first) 且不超过最末境界。 */
        public static boolean condenses(int realm, int first) {
            // A negative first is treated as 0. Example: first 3 accepts realm counts 3 through 9,
            // and count 10 never condenses.
            return realm >= Math.max(0, first) && realm <= LAST_REALM;
        }

        /** 每颗珠的灵气：上限的 share%（限定在 10..100），至少 LEAST。 */
        public static long beadQi(long effectiveMax, int share) {
            // Share is clamped, so 5 acts as 10 and 150 acts as 100, and a negative max counts as
            // 0. Example: max 12345 at 10% gives 123*10 + 45*10/100 = 1230 + 4 = 1234, while max
            // 500 gives 50, which is raised to LEAST, so 100.
            long percent = Math.max(10, Math.min(100, share));
            long small = Math.max(0L, effectiveMax);
            // 先除后乘，避免大上限时 small * percent 溢出。
            return Math.max(LEAST, small / 100L * percent + small % 100L * percent / 100L);
        }
        public static long beadQi(long effectiveMax) { return beadQi(effectiveMax, SHARE_PERCENT); }

        /**
         * Negative times count as 0; game time 2500 falls in minute 2.
         */
        public static long minuteOf(long gameTime) { return Math.max(0L, gameTime) / TICKS_A_MINUTE; }

        /** 本分钟还能凝出的珠数。 */
        public static long room(long formed, int perMinute) {
            // Example: 3 formed with a quota of 5 leaves 2. A quota below formed gives 0, not a
            // negative number.
            return Math.max(0L, (long) Math.max(0, perMinute) - Math.max(0L, formed));
        }

        /** 修为已满后仍要求增加的灵气量；慢修世界里为 0。 */
        public static long excess(long before, long max, long after, boolean slowWorld) {
            // Only the part above an already full bar counts: before 1000, max 1000, after 1200
            // yields 200. A bar not yet full, a nonpositive max, no gain or a slow world all yield
            // 0.
            if (slowWorld || max <= 0 || before < max || after <= before) return 0L;
            return after - before;
        }

        /**
         * 将累积灵气凝成珠，返回 [珠数, 余量]。
         */
        public static long[] condense(long tally, long per, long most) {
            // Each bead is worth at least LEAST, and the quota never exceeds MOST_A_DRAW.
            long each = Math.max(LEAST, per);
            long pool = Math.max(0L, tally);
            long cap = Math.max(0L, Math.min(MOST_A_DRAW, most));

            // Example: tally 2500, per 1000 and quota 10 give 2 beads with 500 left.
            long rolled = Math.min(pool / each, cap);
            long remainder = pool - rolled * each;

            // 达到本次上限时，余量压到不足一颗。
            if (rolled >= cap) {
                // With quota 1 the same tally gives 1 bead, and the 1500 left is trimmed to 999.
                // With quota 0 no bead forms and 999 is kept. Qi beyond that is not carried
                // forward.
                remainder = Math.min(remainder, each - 1L);
            }
            return new long[]{rolled, remainder};
        }

        /**
         * 将一次溢出的灵气平分成珠，返回 [珠数, 每颗灵气, 余量]。
         */
        public static long[] overflow(long flow, long per) {
            long qi = Math.max(0L, flow);
            long minBean = Math.max(LEAST, per);
            long qiGate = minBean;
            // The count is how many whole minimum-value beads fit, capped at MOST_A_DRAW. Below
            // one minimum nothing forms and all qi becomes remainder.
            long beads = qi < qiGate ? 0L : Math.min(MOST_A_DRAW, qi / qiGate);
            // The flow is then shared evenly, so a bead may hold more than per. Flow 2550 at per
            // 1000 gives 2 beads of 1275, and flow 15000 gives 10 beads of 1500. Flow 2501 gives 2
            // beads of 1250 with 1 left over.
            long beadQi = beads > 0L ? qi / beads : qiGate;
            long remainder = beads > 0L ? qi - beads * beadQi : qi;
            return new long[]{beads, beadQi, remainder};
        }

        /** 只能吞服不高于自身境界的珠。 */
        public static boolean mayEat(int eaterRealm, int beadRealm) {
            // Both counts must be non-negative, and the bead's count must be at least the eater's.
            // An eater at 3 may eat a count-5 bead, but an eater at 5 may not eat a count-3 bead.
            return eaterRealm >= 0 && beadRealm >= 0 && eaterRealm <= beadRealm;
        }

        /** 吞服时实际可吸收的灵气：不超过距上限的剩余进度。 */
        public static long swallowed(long beadQi, long progress, long maxQi) {
            // Example: a bead of 500 with progress 900 and max 1000 absorbs 100. Progress at or
            // above max gives 0.
            return Math.max(0L, Math.min(Math.max(0L, beadQi), Math.max(0L, maxQi) - Math.max(0L, progress)));
        }
    }

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "teldavo_realm_expansion");

    public static final String NAME = "cultivation_bead";
    static final String KEY = "item.teldavo_realm_expansion.cultivation_bead";
    static final String MESSAGE = "message.teldavo_realm_expansion.cultivation_bead.";
    static final String REALM_TAG = "Realm";
    static final String QI_TAG = "Qi";
    /**
     * These are keys in the player's persistent data. TALLY holds uncondensed overflow, and MINUTE
     * records the minute in which FORMED beads were counted.
     */
    static final String TALLY = "teldavo_realm_expansion.bead_tally";
    static final String MINUTE = "teldavo_realm_expansion.bead_minute";
    static final String FORMED = "teldavo_realm_expansion.bead_formed";

    public static final RegistryObject<Item> BEAD = ITEMS.register(NAME, BeadItem::new);

    public static final class BeadItem extends Item {
        BeadItem() { super(new Properties().m_41497_(Rarity.RARE)); }

        @Override
        public Component m_7626_(ItemStack stack) {
            Realm realm = realmOf(stack);
            // With no readable realm the plain key is used; otherwise the key with suffix .of is
            // formatted with the realm's display name.
            return realm == null ? Component.m_237115_(KEY)
                    : Component.m_237110_(KEY + ".of", realm.displayName());
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            super.m_7373_(stack, level, tooltip, flag);
            Realm realm = realmOf(stack);
            // The qi line is always added; a stack with no tag shows 0.
            tooltip.add(Component.m_237110_(KEY + ".holds", qiOf(stack))
                    .m_130940_(ChatFormatting.AQUA));
            if (realm != null) {
                tooltip.add(Component.m_237110_(KEY + ".who", realm.displayName())
                        .m_130940_(ChatFormatting.GRAY));
            }
        }

        @Override
        public boolean m_5812_(ItemStack stack) {
            return true;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            // Only a ServerPlayer on a level where m_5776_ is false reaches swallow. Every other
            // call returns the m_19092_ result.
            if (!level.m_5776_() && player instanceof ServerPlayer sp) {
                try { swallow(sp, stack); } catch (Throwable ignored) {}
                return InteractionResultHolder.m_19096_(stack);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
    }

    /** 珠子的境界序号；不是珠则为 -1。 */
    static int realmCountOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A missing tag and a missing Realm key both read as -1.
        return tag != null && tag.m_128441_(REALM_TAG) ? tag.m_128451_(REALM_TAG) : -1;
    }

    public static int tintOf(ItemStack stack) { return Rules.tint(realmCountOf(stack)); }

    static Realm realmOf(ItemStack stack) {
        int count = realmCountOf(stack);
        Realm[] all = Realm.values();
        // Counts are offsets from MORTAL, so count 0 is MORTAL. Counts that run past the end of
        // the enum give null.
        int index = count < 0 ? -1 : count + Realm.MORTAL.ordinal();
        return index >= 0 && index < all.length ? all[index] : null;
    }

    static long qiOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Negative stored qi reads as 0, and swallow then ignores the bead.
        return tag != null ? Math.max(0L, tag.m_128454_(QI_TAG)) : 0L;
    }

    static ItemStack bead(int realmCount, long qi, int count) {
        ItemStack bead = new ItemStack(BEAD.get(), count);
        CompoundTag tag = bead.m_41784_();
        tag.m_128405_(REALM_TAG, realmCount);
        tag.m_128356_(QI_TAG, qi);
        return bead;
    }

    /** 以凡人为 0 的境界序号。 */
    static int realmOf(CultivationData data) {
        Realm realm = data == null ? null : data.getRealm();
        // This is the inverse of realmOf(ItemStack): no data, MORTAL, and anything ordered before
        // MORTAL all become 0.
        return realm == null ? 0 : Math.max(0, realm.ordinal() - Realm.MORTAL.ordinal());
    }

    /** 所在世界是否压制修炼收益（且未被解除）。 */
    static boolean slowWorld(CultivationData data) {
        WorldCultivationState world = data.worldCultivation();
        // Slow only when all three hold: a world state for which serverBound() is true, slowGains
        // for the current realm, and no lift for the owner from WorldCeiling.
        if (world == null || !world.serverBound()) return false;
        if (!WorldRealmRules.slowGains(world.world(), data.getRealm())) return false;
        return !WorldCeiling.liftedFor(world.owner());
    }

    /**
     * 修为已满仍吸收灵气时调用：溢出部分累积，按每分钟上限凝成珠。
     */
    public static void drawn(CultivationData data, long before, long max, long after) {
        // Every check exits silently. excess repeats the full-bar checks and also applies the
        // slow-world rule.
        if (data == null || data.worldCultivation() == null) return;
        LivingEntity owner = data.worldCultivation().owner();
        if (!(owner instanceof ServerPlayer sp)) return;
        if (before < max) return;
        if (after <= before) return;
        if (!RealmExpansionConfig.beadsOn()) return;
        int realm = realmOf(data);
        if (!Rules.condenses(realm, RealmExpansionConfig.beadFirstRealm())) return;
        long flowed = Rules.excess(before, max, after, slowWorld(data));
        if (flowed <= 0) return;

        CompoundTag persist = sp.getPersistentData();
        long minute = Rules.minuteOf(sp.m_9236_().m_46467_());
        // FORMED is trusted only when MINUTE matches the current minute, so the quota resets each
        // new minute without anything being cleared.
        long formedThisMinute = persist.m_128454_(MINUTE) == minute ? persist.m_128454_(FORMED) : 0L;
        long per = Rules.beadQi(max, RealmExpansionConfig.beadSharePercent());
        long tally = persist.m_128454_(TALLY);
        // The sum saturates at Long.MAX_VALUE instead of wrapping negative when the tally is huge.
        long[] done = Rules.condense(tally + flowed < tally ? Long.MAX_VALUE : tally + flowed,
                per, Rules.room(formedThisMinute, RealmExpansionConfig.beadsPerMinute()));
        // The tally is saved before the zero-bead exit, so small overflows accumulate across
        // calls. Example: at per 1000, flows of 400 and then 700 give one bead on the second call,
        // with 100 kept.
        persist.m_128356_(TALLY, done[1]);
        if (done[0] <= 0) return;
        // MINUTE and FORMED change only when a bead forms.
        persist.m_128356_(MINUTE, minute);
        persist.m_128356_(FORMED, formedThisMinute + done[0]);

        // All beads of one draw share a realm count and the value per, so they make one stack. The
        // int cast cannot overflow because done[0] is at most MOST_A_DRAW.
        ItemStack stack = bead(realm, per, (int) done[0]);
        // When m_36054_ returns false and the stack is not empty, what remains goes to m_36176_.
        if (!sp.m_150109_().m_36054_(stack) && !stack.m_41619_()) sp.m_36176_(stack, false);
        sp.m_5661_(Component.m_237110_(MESSAGE + "condensed", done[0])
                .m_130940_(ChatFormatting.AQUA), true);
        sp.m_284548_().m_5594_(null, sp.m_20183_(), SoundEvents.f_144053_,
                SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /** 一次性溢出的灵气直接凝珠，零头计入累积。 */
    public static void overflowed(CultivationData data, long flow) {
        // Unlike drawn, there is no full-bar or per-minute quota check. The slow world is checked
        // directly, and the bead value comes from getMaxCultivation.
        if (data == null || flow <= 0 || data.worldCultivation() == null) return;
        LivingEntity owner = data.worldCultivation().owner();
        if (!(owner instanceof ServerPlayer sp)) return;
        if (!RealmExpansionConfig.beadsOn()) return;
        int realm = realmOf(data);
        if (!Rules.condenses(realm, RealmExpansionConfig.beadFirstRealm())) return;
        if (slowWorld(data)) return;
        long per = Rules.beadQi(data.getMaxCultivation(), RealmExpansionConfig.beadSharePercent());
        long[] done = Rules.overflow(flow, per);
        CompoundTag persist = sp.getPersistentData();
        // Only the indivisible leftover joins the tally, saturating at Long.MAX_VALUE. FORMED and
        // MINUTE are untouched, so these beads never count against drawn's quota.
        if (done[2] > 0) {
            long tally = persist.m_128454_(TALLY);
            persist.m_128356_(TALLY, tally + done[2] < tally ? Long.MAX_VALUE : tally + done[2]);
        }
        if (done[0] <= 0) return;
        ItemStack stack = bead(realm, done[1], (int) done[0]);
        if (!sp.m_150109_().m_36054_(stack) && !stack.m_41619_()) sp.m_36176_(stack, false);
        sp.m_5661_(Component.m_237110_(MESSAGE + "condensed", done[0])
                .m_130940_(ChatFormatting.AQUA), false);
        sp.m_284548_().m_5594_(null, sp.m_20183_(), SoundEvents.f_144053_,
                SoundSource.PLAYERS, 0.6f, 1.6f);
    }

    /**
     * Each use eats at most one bead and takes only as much qi as fits below the progress cap.
     */
    static void swallow(ServerPlayer player, ItemStack stack) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return;
        int realm = realmCountOf(stack);
        long qi = qiOf(stack);
        // A stack without a realm tag, or with no qi, is ignored with no message.
        if (realm < 0 || qi <= 0) {
            return;
        }
        if (!Rules.mayEat(realmOf(data), realm)) {
            player.m_5661_(Component.m_237110_(MESSAGE + "beyond", stack.m_41786_())
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (slowWorld(data)) {
            player.m_5661_(Component.m_237115_(MESSAGE + "slow_world")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        long progress = data.getCultivationProgress();
        long max = data.getMaxCultivation();
        long wanted = Rules.swallowed(qi, progress, max);
        if (wanted <= 0) {
            player.m_5661_(Component.m_237115_(MESSAGE + "full")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        data.setCultivationProgress(progress + wanted);
        // Progress is read back rather than trusting wanted, so the bead is charged only what the
        // setter actually kept.
        long actual = Math.max(0L, data.getCultivationProgress() - progress);
        if (actual <= 0) return;
        // 未吸尽的灵气留在珠中；整叠时拆出一颗余珠。
        if (actual >= qi) {
            // Example with bead qi 500 and 100 absorbed: a stack of 3 drops to 2 full beads, and a
            // new single bead holding 400 is given. A lone bead is instead rewritten to 400 in
            // place.
            stack.m_41774_(1);
        } else if (stack.m_41613_() == 1) {
            stack.m_41784_().m_128356_(QI_TAG, qi - actual);
        } else {
            stack.m_41774_(1);
            ItemStack remainder = bead(realm, qi - actual, 1);
            if (!player.m_150109_().m_36054_(remainder) && !remainder.m_41619_())
                player.m_36176_(remainder, false);
        }
        CapabilityEvents.syncToClient(player);
        player.m_5661_(Component.m_237110_(MESSAGE + "swallowed", actual)
                .m_130940_(ChatFormatting.AQUA), true);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.8f, 1.2f);
    }
    /**
     * This must be given the mod event bus, or BEAD is never registered.
     */
    public static void register(IEventBus bus) { ITEMS.register(bus); }
}
