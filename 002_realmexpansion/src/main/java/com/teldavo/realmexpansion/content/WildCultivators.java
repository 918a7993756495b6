/*
 * Lets wandering cultivator NPCs react to spiritual water. serve takes a level's ponds and skips
 * any pond already fed in the current game tick. It then heals every living cultivator within a
 * pond's reach that is absorbing, and feeds it qi through absorbCultivationQi, which is called by
 * a method handle looked up once and cached. Forge events do the rest: once a second a player
 * showing water in hand loses regard with each cultivator that can see them, and a hit from a
 * cultivator may knock the water loose or take it. On death, spiritual water drops from a
 * cultivator's pack, or from the player's inventory when that is enabled.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.common.Mod;

/**
 * 野修与活水。
 *
 * <p>
 * 本类管这几件事：
 * <ol>
 * <li>{@link #serve 喂养}：水潭范围内正在吸收的野修回血并得修为；</li>
 * <li>{@link #onPlayerTick 贪念}：看见玩家举着仙水的野修好感下降；</li>
 * <li>{@link #onHurt 抢夺}：野修出手时可能夺走玩家手里的仙水；</li>
 * <li>{@link #onDeath 掉落}：死亡时仙水掉出。</li>
 * </ol>
 * 修为通过 {@code WanderingCultivatorEntity.absorbCultivationQi} 灌入。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WildCultivators {

    private WildCultivators() {
    }

    /** 野修起贪念的视野半径。 */
    private static final double SIGHT = 24.0;

    /* ─── 数值规则（纯函数） ─── */

    public static final class Rules {

        /** 好感低于此值即转为敌意。 */
        public static final int HOSTILE_BELOW = -10;

        private Rules() {
        }

        /** 每秒贪念值；无档位为 0。 */
        public static int greedPerSecond(WaterGrade tier) {
            // The grade's ordinal is passed as the greed index, so the order of the WaterGrade
            // constants decides each grade's greed.
            return tier == null ? 0 : Greed.Rules.greedPerSecond(tier.ordinal());
        }

        /** 多少秒后转为敌意；没有贪念则永不。 */
        public static int secondsToTurn(int regard, WaterGrade tier) {
            int perSecond = greedPerSecond(tier);
            if (perSecond <= 0) {
                return Integer.MAX_VALUE;
            }
            // Already below the line, so hostility is immediate.
            if (regard < HOSTILE_BELOW) {
                return 0;
            }
            // Whole seconds until regard falls strictly below -10. With regard 20 and 3 per second
            // this is 1 + 30/3 = 11, leaving 20 - 33 = -13, while 10 seconds would stop at exactly
            // -10. A regard of exactly -10 gives 1.
            return 1 + (regard - HOSTILE_BELOW) / perSecond;
        }

        /** roll 是 0..99 的掷骰，percent 封顶 100。 */
        public static boolean snatches(int roll, int percent) {
            // A roll outside 0..99 never succeeds. Percent 30 succeeds on rolls 0..29, which is 30
            // in 100, and 250 is capped at 100, so every valid roll succeeds.
            return percent > 0 && roll >= 0 && roll < Math.min(100, percent);
        }

        /** 双手里档位较高的那个。 */
        public static WaterGrade treasure(WaterGrade mainhand, WaterGrade offhand) {
            if (mainhand == null)
                return offhand;
            if (offhand == null)
                return mainhand;
            // When both grades are equal, the main hand wins.
            return offhand.ordinal() > mainhand.ordinal() ? offhand : mainhand;
        }

        /** 站在水中得接触修为，否则得气场修为。 */
        public static int qiFor(SpiritualWaterField.Pond pond, boolean standingInItsTier) {
            return pond == null ? 0 : (standingInItsTier ? pond.contactQi() : pond.auraQi());
        }

        /** 按位置计算：在水中得接触修为，否则得该位置的气场修为。 */
        public static int qiAt(SpiritualWaterField.Pond pond, boolean directlyInTheWater, double x, double y, double z) {
            // Unlike qiFor, the aura amount here depends on the position passed in.
            return pond == null ? 0 : (directlyInTheWater ? pond.contactQi() : pond.auraQiAt(x, y, z));
        }
    }

    /** 物品里仙水的档位；非仙水为 null。 */
    public static WaterGrade gradeOf(ItemStack stack) {
        // Only a spiritual water bucket or a filled vessel has a grade; an empty vessel and any
        // other item give null.
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        if (stack.m_41720_() instanceof SpiritualWater.Bucket bucket) {
            return bucket.tier();
        }
        if (SpiritualVessel.isVessel(stack)) {
            FluidStack tank = SpiritualVesselItem.contents(stack);
            return tank.isEmpty() ? null : SpiritualWater.tierOf(tank.getFluid());
        }
        return null;
    }

    /* ─── 喂养 ─── */

    /** 同一刻内已喂过的水潭，按维度与核心位置去重。 */
    private record Served(String dim, long core) {
    }

    /**
     * Cleared whenever serve sees a new game time, so a pond passed in again during the same tick
     * is fed only once.
     */
    private static final Set<Served> SERVED = new HashSet<>();
    /**
     * Starts at Long.MIN_VALUE so that the first call always starts a fresh set.
     */
    private static long servedAt = Long.MIN_VALUE;

    /** absorbCultivationQi 的句柄；找不到时为 null。 */
    private static volatile MethodHandle ABSORB;
    /**
     * Set only after ABSORB has been written, and both fields are volatile, so a thread that reads
     * true also sees the final handle, even when it is null.
     */
    private static volatile boolean looked;

    public static void serve(ServerLevel level, List<SpiritualWaterField.Pond> ponds) {
        if (!WaterNumbers.cultivatorsCultivate || ponds == null || ponds.isEmpty()) {
            return;
        }
        // 没有吸收方法时不喂养。
        if (absorber() == null) {
            return;
        }
        long now = level.m_46467_();
        if (now != servedAt) {
            SERVED.clear();
            servedAt = now;
        }
        for (var pond : ponds) {
            // Skips ponds with no core or no reach. The key pairs the dimension id with the packed
            // core position, and add returns false for a pond already fed this tick.
            if (pond.core() == null || pond.reach() <= 0
                    || !SERVED.add(new Served(level.m_46472_().m_135782_().toString(), pond.core().m_121878_()))) {
                continue;
            }
            feed(level, pond);
        }
    }

    /** 为水潭范围内正在吸收的野修回血并灌修为。 */
    private static void feed(ServerLevel level, SpiritualWaterField.Pond pond) {
        double r = pond.reach();
        var b = pond.box();
        // Grows the pond's block box by its reach on every side, and the +1 on the max corner
        // reaches the far face of the last block. For example, box x 0..2 with reach 3 gives x
        // from -3 to 6.
        var area = new AABB(b.minX() - r, b.minY() - r, b.minZ() - r, b.maxX() + 1 + r, b.maxY() + 1 + r, b.maxZ() + 1 + r);
        for (var npc : level.m_6443_(WanderingCultivatorEntity.class, area, LivingEntity::m_6084_)) {
            // The box query is coarse: covers applies the pond's exact reach, and only cultivators
            // that LivingLand reports as absorbing are served.
            if (!pond.covers(npc.m_20185_(), npc.m_20186_(), npc.m_20189_()) || !LivingLand.absorbing(npc)) {
                continue;
            }
            // Heals only NPCs below full health, by an amount LivingLand derives from the pond's
            // tier.
            if (npc.m_21223_() < npc.m_21233_()) {
                float heal = LivingLand.cultivatorHeal(npc, pond.tier());
                if (heal > 0) {
                    npc.m_5634_(heal);
                }
            }
            // Counts as direct only when the NPC's own block holds water of this pond's tier;
            // standing in water of another tier gives the aura amount.
            boolean direct = SpiritualWaterField.tierAt(level, npc.m_20183_()) == pond.tier();
            int qi = Rules.qiAt(pond, direct, npc.m_20185_(), npc.m_20186_(), npc.m_20189_());
            // 坐蒲团时修为有加成
            if (npc.isMeditatingOnCushion()) {
                qi = NpcCushions.Session.seatedQi(qi, RealmExpansionConfig.npcCushionQiBonus());
            }
            // Particles appear only when qi was actually absorbed, and then on about one call in
            // three.
            if (qi > 0 && absorb(npc, qi) > 0 && level.m_213780_().m_188503_(3) == 0) {
                level.m_8767_(ParticleTypes.f_123809_, npc.m_20185_(), npc.m_20186_() + 1.4, npc.m_20189_(), 6, 0.4, 0.5, 0.4, 0.4);
            }
        }
    }

    /** 惰性查找并缓存 absorbCultivationQi 句柄。 */
    private static MethodHandle absorber() {
        if (!looked) {
            synchronized (WildCultivators.class) {
                if (!looked) {
                    try {
                        // If the method is absent, the handle stays null. looked is still set, so
                        // the lookup is never retried and serve stays off.
                        ABSORB = MethodHandles.publicLookup().findVirtual(
                                WanderingCultivatorEntity.class, "absorbCultivationQi",
                                MethodType.methodType(long.class, long.class));
                    } catch (Throwable t) {
                        ABSORB = null;
                    }
                    looked = true;
                }
            }
        }
        return ABSORB;
    }

    /** 给 NPC 灌修为，返回实际灌入的量；0 为未吸收。 */
    static long feedQi(WanderingCultivatorEntity npc, int qi) {
        // Entry point for other classes in this package; an amount of zero or less returns 0
        // without touching the NPC.
        return qi <= 0 ? 0 : absorb(npc, qi);
    }

    /** 通过句柄调用 absorbCultivationQi；句柄缺失或调用失败返回 0。 */
    private static long absorb(WanderingCultivatorEntity npc, int qi) {
        var call = absorber();
        if (call == null) {
            return 0;
        }
        try {
            // The int is widened to fit the handle's long-to-long type. Any throw, including one
            // from inside the NPC's method, counts as nothing absorbed.
            return (long) call.invoke(npc, (long) qi);
        } catch (Throwable t) {
            return 0;
        }
    }

    /* ─── 贪念 ─── */

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per second per player: END phase only, server side, with the config flag on,
        // and not for creative or spectator players. It runs only on ticks where game time plus
        // entity id is a multiple of 20, which spreads players over different ticks.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !WaterNumbers.cultivatorsCovet || player.m_7500_() || player.m_5833_()
                || ((player.m_9236_().m_46467_() + player.m_19879_()) % 20L) != 0L) {
            return;
        }
        var shown = Greed.handShowing(player);
        if (shown == null) {
            return;
        }
        ItemStack held = player.m_21120_(shown);
        var found = Greed.coveted(held);
        if (found == null) {
            return;
        }
        // Because the handler runs once a second, the full per-second greed is applied on each
        // run.
        int greed = Greed.Rules.greedPerSecond(found.grade());
        if (greed <= 0) {
            return;
        }
        boolean aware = !Greed.level().sectShelters();
        ServerLevel level = player.m_284548_();
        for (var npc : level.m_6443_(WanderingCultivatorEntity.class,
                player.m_20191_().m_82400_(SIGHT), LivingEntity::m_6084_)) {
            if (!npc.m_142582_(player)) {
                continue;
            }
            // Hostility is sampled before and after the change, so the message is sent only on the
            // run that crosses into hostility, not on every second after it.
            boolean was = npc.isPersonallyHostileTo(player);
            npc.addFavorabilityToward(player, -greed);
            if (was || !npc.isPersonallyHostileTo(player)) {
                continue;
            }
            // 刚转为敌意时提示一次；同门另有说法。
            boolean sect = aware && Greed.sameSect(level, npc, player);
            // Sent as an action bar message; the sect variant is used when sect awareness is on
            // and both belong to the same sect.
            player.m_5661_(Component.m_237110_(sect
                    ? "message.teldavo_realm_expansion.cultivator.covets_sect"
                    : "message.teldavo_realm_expansion.cultivator.covets",
                    new Object[]{npc.m_5446_(), held.m_41786_()}), true);
        }
    }

    /* ─── 抢夺 ─── */

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onHurt(LivingHurtEvent event) {
        // Checks the entity responsible for the damage, so projectiles fired by a cultivator count
        // as well as melee hits.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !(event.getSource().m_7639_() instanceof WanderingCultivatorEntity npc)) {
            return;
        }
        if (player.m_7500_()) {
            return;
        }
        var which = Greed.handShowing(player);
        // The roll is 0..99 from the player's random source, and snatchChance is read as a
        // percent.
        if (which == null || !Rules.snatches(player.m_217043_().m_188503_(100), WaterNumbers.snatchChance)) {
            return;
        }
        // Copied before the hand is emptied, so the copy keeps the item.
        ItemStack stolen = player.m_21120_(which).m_41777_();
        player.m_21008_(which, ItemStack.f_41583_);
        if (RealmExpansionConfig.npcTreasureScramble()) {
            // 不直接进野修的背包：朝野修方向抛落在地，谁先捡到归谁。
            var drop = new ItemEntity(player.m_9236_(),
                    player.m_20185_(), player.m_20188_() - 0.3, player.m_20189_(), stolen,
                    (npc.m_20185_() - player.m_20185_()) * 0.08, 0.3, (npc.m_20189_() - player.m_20189_()) * 0.08);
            // A 20-tick pickup delay applies. The throw speed is 0.08 times the horizontal offset
            // toward the NPC plus 0.3 upward, so an NPC 5 blocks east gives 0.4 east.
            drop.m_32010_(20);
            player.m_9236_().m_7967_(drop);
            player.m_5661_(Component.m_237110_(
                    "message.teldavo_realm_expansion.cultivator.knocked_loose",
                    new Object[]{npc.m_5446_(), stolen.m_41786_()}), true);
            return;
        }
        // Whatever does not fit in the NPC's pack comes back as the remainder.
        ItemStack rest = npc.m_35311_().m_19173_(stolen);
        if (!rest.m_41619_()) {
            npc.m_19983_(rest); // 行囊装不下的掉在地上
        }
        player.m_5661_(Component.m_237110_(
                "message.teldavo_realm_expansion.cultivator.snatched",
                new Object[]{npc.m_5446_(), stolen.m_41786_()}), true);
    }

    /* ─── 死亡掉落 ─── */

    /**
     * 死亡时仙水掉出：野修先掉秘宝，再掉行囊里的仙水；开启时玩家身上的仙水也掉出。
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // Deaths on the client are ignored, so drops happen once, on the server. At LOWEST
        // priority this runs after other listeners and is skipped if one cancels the event.
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof WanderingCultivatorEntity npc) {
            // Treasure spills first, then the water in the pack; the return keeps cultivators out
            // of the player branch.
            TreasureRun.spill(npc);
            dropFrom(npc.m_35311_(), npc);
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player && WaterNumbers.dropOnDeath) {
            Inventory inv = player.m_150109_();
            // Scans the main inventory, armor and offhand lists. Each slot is emptied before its
            // stack is thrown, so the item is not both kept and dropped.
            for (var items : List.of(inv.f_35974_, inv.f_35975_, inv.f_35976_)) {
                for (int i = 0; i < items.size(); i++) {
                    ItemStack stack = items.get(i);
                    if (gradeOf(stack) != null) {
                        items.set(i, ItemStack.f_41583_);
                        player.m_7197_(stack, true, false);
                    }
                }
            }
        }
    }

    /**
     * Same scan for a cultivator's pack: each matching slot is emptied, then its stack is dropped
     * at the NPC.
     */
    private static void dropFrom(SimpleContainer inventory, WanderingCultivatorEntity npc) {
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (gradeOf(stack) != null) {
                inventory.m_6836_(i, ItemStack.f_41583_);
                npc.m_19983_(stack);
            }
        }
    }
}
