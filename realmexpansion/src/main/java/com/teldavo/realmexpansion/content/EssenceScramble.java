/*
 * Lifts human blood essence off dying players and wandering cultivators, and sends mobs that
 * contend for it after the risen essence. On a cultivator's death, heldFromCorpse must run before
 * corpseMade: the first parks rising stacks in HELD and the second consumes that entry once. draw
 * and release keep DRAWN mapping each mob to at most one essence. DrawnGoal reads DRAWN every
 * tick, so a later draw or a release changes or stops the chase with no direct call into the goal.
 * aim wraps every target change made here in the aiming flag.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.BloodEssenceRules;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 人血精气在死亡时升起，引得有嗜血记录的生物前去争抢。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EssenceScramble {
    private EssenceScramble() {}

    /** 尸体上的标记：其精气已经升起过。 */
    static final String KEY_ROSE = "teldavo_realm_expansion.essence_rose";

    /** 生物追精气的寻路速度。 */
    static final double PACE = 1.0D;

    /** 玩家死亡时：先处理身上的盗来精气，再判断本体精气是否升起；同一具尸体只升起一次。 */
    public static boolean risesFromPlayer(ServerPlayer player, Entity corpse) {
        if (player == null) return false;
        boolean keepInventory = player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_);
        EssenceThief.riseCarried(player, keepInventory);
        EssenceThief.died(player);
        if (!RealmExpansionConfig.essenceRises()) return false;
        // A corpse already flagged returns true without rising again, so repeated calls for one
        // body yield a single rise.
        if (corpse != null && corpse.getPersistentData().m_128471_(KEY_ROSE)) return true;
        ItemStack essence;
        try {
            essence = BloodEssenceRules.forBody(player);
        } catch (Throwable ignored) {
            return false;
        }
        if (!RisenEssence.Rules.rises(true, human(essence), keepInventory)) return false;
        RisenEssence.rise(player, essence);
        // The flag goes on only after a successful rise, so a failed check leaves the corpse free
        // to be tried again.
        if (corpse != null) corpse.getPersistentData().m_128379_(KEY_ROSE, true);
        return true;
    }

    /** 玩家或散修死亡时，其精气是否会升起。 */
    public static boolean risesAtDeath(LivingEntity body) {
        if (!RealmExpansionConfig.essenceRises()) return false;
        if (!(body instanceof Player)
                && !(body instanceof WanderingCultivatorEntity)) return false;
        try {
            // Passes false for keepInventory, so this answers for the plain case whatever the game
            // rule is.
            return RisenEssence.Rules.rises(true, human(BloodEssenceRules.forBody(body)), false);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** 从散修尸体掉落中截下、待尸体生成后再决定是否升起的精气。 */
    private static final Map<WanderingCultivatorEntity, List<ItemStack>> HELD =
            new WeakHashMap<>();

    /** 入袋之前截住会升起的精气，返回留给尸体的其余部分。 */
    public static List<ItemStack> heldFromCorpse(WanderingCultivatorEntity entity,
                                                 List<ItemStack> essences) {
        if (essences == null || !RealmExpansionConfig.essenceRises()) return essences;
        List<ItemStack> left = new ArrayList<>();
        List<ItemStack> held = new ArrayList<>();
        for (ItemStack stack : essences) {
            // Each stack is tested alone: two rising stacks and one plain stack give held of size
            // 2 and left of size 1.
            if (RisenEssence.Rules.rises(true, human(stack), false)) {
                ItemStack put = stack.m_41777_();
                held.add(put);
            } else left.add(stack);
        }
        if (entity != null) {
            // An empty hold removes any older entry, so corpseMade never raises stacks from an
            // earlier call.
            if (held.isEmpty()) HELD.remove(entity);
            else HELD.put(entity, held);
        }
        return left;
    }

    /** 尸体生成（或未生成）之后，让截下的精气升起。 */
    public static void corpseMade(WanderingCultivatorEntity entity, boolean made) {
        // Removing rather than reading means a second corpseMade for the same entity finds
        // nothing.
        List<ItemStack> held = entity == null ? null : HELD.remove(entity);
        if (!RisenEssence.Rules.risesWithCorpse(held != null && !held.isEmpty(), made)) return;
        for (ItemStack stack : held) RisenEssence.riseAll(entity, stack);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeathRise(LivingDeathEvent event) {
        // Runs at lowest priority so that handlers at any other priority see the inventory before
        // carried essence is taken out.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) return;
        boolean keepInventory = player.m_284548_().m_46469_().m_46207_(GameRules.f_46133_);
        EssenceThief.riseCarried(player, keepInventory);
        EssenceThief.died(player);
    }

    static boolean human(ItemStack stack) {
        // Empty stacks and stacks of any other item count as not human, so null or air never
        // rises.
        return stack != null && !stack.m_41619_()
                && stack.m_41720_() instanceof HumanBloodEssenceItem;
    }

    /** 此生物是否会参与争抢精气。 */
    static boolean contends(Mob mob) {
        if (mob == null || mob.m_9236_().m_5776_()) return false;
        boolean record = BeastBloodHunger.recordOf(mob) != null;
        boolean attacks = mob.m_21051_(Attributes.f_22281_) != null;
        boolean someones = SectsPets.masterOf(mob) != null
                || (mob instanceof TamableAnimal tame && tame.m_21824_());
        // The decision lives in RisenEssence.Rules; this method only gathers the five facts about
        // the mob.
        return RisenEssence.Rules.contends(record, attacks, someones, mob.m_6162_(), mob.m_6084_());
    }

    /** 每只生物当前被哪份精气吸引。 */
    private static final Map<Mob, RisenEssence> DRAWN = new WeakHashMap<>();

    static void draw(Mob beast, RisenEssence essence) {
        // A mob follows only its latest essence, because a new draw overwrites the old one.
        DRAWN.put(beast, essence);
        LivingEntity target = beast.m_5448_();
        // A dead target is cleared so that nothing is left set while the goal chases the essence.
        if (target != null && !target.m_6084_()) aim(beast, null);
    }

    /** 精气消失：所有被它吸引的生物都放开它。 */
    static void release(RisenEssence essence) {
        Iterator<Map.Entry<Mob, RisenEssence>> it = DRAWN.entrySet().iterator();
        while (it.hasNext()) if (it.next().getValue() == essence) it.remove();
    }

    /** 仅在 {@link #aim} 设定目标期间为真。 */
    private static boolean aiming;

    static void aim(Mob beast, LivingEntity target) {
        aiming = true;
        try {
            beast.m_6710_(target);
        } finally {
            aiming = false;
        }
    }

    public static boolean aiming() { return aiming; }

    /** 有嗜血记录的生物加入世界时，装上追精气的目标。 */
    @SubscribeEvent
    public static void onBeastJoinDrawn(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (BeastBloodHunger.recordOf(mob) == null) return;
        // Only mobs with a record get the goal, and they get it at priority 3 when they join the
        // level.
        mob.f_21345_.m_25352_(3, new DrawnGoal(mob));
    }

    static final class DrawnGoal extends Goal {
        private final Mob beast;
        private RisenEssence essence;

        DrawnGoal(Mob beast) {
            this.beast = beast;
            // Claims movement and looking, so other goals that use either control cannot run at
            // the same time.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /** 没有活着的攻击目标时才去追精气。 */
        private static boolean free(Mob beast) {
            LivingEntity target = beast.m_5448_();
            return target == null || !target.m_6084_();
        }

        @Override
        public boolean m_8036_() {
            RisenEssence called = DRAWN.get(beast);
            // The essence must still be alive and the mob must have no live target; only then is
            // it copied into the field the goal runs on.
            if (called != null && called.m_6084_() && free(beast)) {
                essence = called;
                return true;
            }
            return false;
        }

        /** 每 tick 复核：精气消失、出现目标、吸引它的精气易主，皆停。 */
        @Override
        public boolean m_8045_() {
            return essence != null && essence.m_6084_() && free(beast)
                    && DRAWN.get(beast) == essence;
        }

        @Override
        public void m_8056_() { go(); }

        @Override
        public void m_8041_() {
            essence = null;
            // Clears the path as well as the field, so the mob does not keep walking toward an
            // essence it has given up.
            beast.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            if (essence == null) return;
            beast.m_21563_().m_148051_(essence);
            // 每 20 tick 或路径走完时重新寻路
            if (beast.f_19797_ % 20 == 0 || beast.m_21573_().m_26571_()) go();
        }

        private void go() {
            if (essence == null || !(beast.m_9236_() instanceof ServerLevel)) return;
            // Aims at the essence's ground height rather than its body height, so the path targets
            // a point the mob can walk to.
            beast.m_21573_().m_26519_(essence.m_20185_(), essence.groundY(), essence.m_20189_(), PACE);
        }
    }
}
