package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * What demonic water does to a creature: more health, harder hits, faster feet, thicker skin, a
 * haze around it, and a temper towards anything that was not turned as well.
 */
@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class DemonicCreatures {

    private DemonicCreatures() {}

    // ---- Turning a creature ------------------------------------------------------------------

    /** Written on every turned creature: its grade's ordinal plus one. */
    public static final String KEY = "teldavo_realm_expansion.demonic";

    public static boolean isDemonic(Entity entity) {
        return entity != null && entity.getPersistentData().m_128451_(KEY) > 0;
    }

    /** The grade a creature was turned at, or {@code null}. */
    public static WaterGrade gradeOf(Entity entity) {
        if (entity == null) {
            return null;
        }
        int mark = entity.getPersistentData().m_128451_(KEY);
        if (mark <= 0) {
            return null;
        }
        WaterGrade[] all = WaterGrade.values();
        return all[Math.min(mark, all.length) - 1];
    }

    /**
     * Might this creature be turned at all? Only living mobs that are neither wandering
     * cultivators nor bosses.
     */
    public static boolean mayTurn(Mob mob) {
        if (mob == null || !mob.m_6084_()) {
            return false;
        }
        if (mob instanceof WanderingCultivatorEntity) {
            return false;
        }
        return !mob.m_6095_().m_204039_(Tags.EntityTypes.BOSSES);
    }

    /** Fixed modifier ids, so turning again replaces the modifiers rather than stacking them. */
    private static final UUID HEALTH = UUID.fromString("5f6c2a0e-3b1d-4f7a-9c42-1d0e7a6b9c01");
    private static final UUID ATTACK = UUID.fromString("5f6c2a0e-3b1d-4f7a-9c42-1d0e7a6b9c02");
    private static final UUID SPEED = UUID.fromString("5f6c2a0e-3b1d-4f7a-9c42-1d0e7a6b9c03");
    private static final UUID ARMOUR = UUID.fromString("5f6c2a0e-3b1d-4f7a-9c42-1d0e7a6b9c04");
    private static final UUID STEADY = UUID.fromString("5f6c2a0e-3b1d-4f7a-9c42-1d0e7a6b9c05");

    /** The dark red dust around turned creatures. */
    private static final DustParticleOptions HAZE =
            new DustParticleOptions(new Vector3f(0.45f, 0.02f, 0.08f), 1.2f);

    /** Turned mobs currently in a level, for the haze. */
    private static final Set<Mob> TURNED =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Turns {@code mob} at the water's grade, or deepens its turning. Does nothing when
     * {@link DemonicRules#deepens} says the grade would not deepen it.
     */
    public static void turn(Mob mob, WaterGrade grade) {
        WaterGrade had = gradeOf(mob);
        if (!DemonicRules.deepens(had, grade)) {
            return;
        }
        mob.getPersistentData().m_128405_(KEY, grade.ordinal() + 1);

        double strength = DemonicRules.strengthBonus(grade);
        modify(mob, Attributes.f_22276_, HEALTH, strength, AttributeModifier.Operation.MULTIPLY_TOTAL);
        modify(mob, Attributes.f_22281_, ATTACK, strength, AttributeModifier.Operation.MULTIPLY_TOTAL);
        modify(mob, Attributes.f_22279_, SPEED, DemonicRules.speedBonus(grade),
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        modify(mob, Attributes.f_22284_, ARMOUR, DemonicRules.armourBonus(grade),
                AttributeModifier.Operation.ADDITION);
        modify(mob, Attributes.f_22278_, STEADY, DemonicRules.steadiness(grade),
                AttributeModifier.Operation.ADDITION);

        // Start out at the new maximum health.
        mob.m_21153_(mob.m_21233_());

        // Put out, and kept safe from fire from now on.
        mob.m_20095_();
        mob.m_7292_(new MobEffectInstance(
                MobEffects.f_19607_, -1, 0, false, false));

        // Only a first turning adds the hunting goals; a deeper one already has them.
        if (had == null) {
            arm(mob);
        }

        TURNED.add(mob);

        if (mob.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(HAZE,
                    mob.m_20185_(), mob.m_20186_() + mob.m_20206_() / 2.0, mob.m_20189_(),
                    24, mob.m_20205_() / 2.0, mob.m_20206_() / 2.0, mob.m_20205_() / 2.0, 0.0);
            level.m_5594_(null, mob.m_20183_(),
                    SoundEvents.f_12616_,
                    SoundSource.HOSTILE, 0.8f, 0.6f);
        }
    }

    private static void modify(Mob mob, Attribute attribute,
                               UUID id, double amount,
                               AttributeModifier.Operation operation) {
        AttributeInstance instance = mob.m_21051_(attribute);
        if (instance == null) {
            return;
        }
        instance.m_22120_(id);
        instance.m_22125_(new AttributeModifier(id, "Demonic", amount, operation));
    }

    /** What a turned mob may hunt: anything alive that was not itself turned and is not an armour stand. */
    static boolean prey(LivingEntity target) {
        return target != null && target.m_6084_() && !isDemonic(target) && !(target instanceof ArmorStand);
    }

    /**
     * Gives a turned mob a target to hunt, and - unless it shoots or explodes - the frenzy that
     * walks up to the target and hits it.
     */
    static void arm(Mob mob) {
        mob.f_21346_.m_25352_(0, new NearestAttackableTargetGoal<>(
                mob, LivingEntity.class, 5, true, false, DemonicCreatures::prey));

        if (mob instanceof PathfinderMob brawler
                && !(mob instanceof RangedAttackMob)
                && !(mob instanceof Creeper)) {
            mob.f_21345_.m_25352_(0, new Frenzy(brawler));
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob && isDemonic(mob)) {
            arm(mob);
            TURNED.add(mob);
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof Mob mob) {
            TURNED.remove(mob);
        }
    }

    /**
     * Once a second, a little haze around every living turned mob in this level.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % 20L != 0L
                || TURNED.isEmpty()) {
            return;
        }

        List<Mob> here = new ArrayList<>();
        for (Mob mob : TURNED) {
            if (mob.m_9236_() == level && mob.m_6084_()) {
                here.add(mob);
            }
        }
        for (Mob mob : here) {
            level.m_8767_(HAZE,
                    mob.m_20185_(), mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
                    3, mob.m_20205_() / 2.0, mob.m_20206_() / 3.0, mob.m_20205_() / 2.0, 0.0);
        }
    }

    /**
     * Chases the mob's target and strikes it in melee.
     */
    static final class Frenzy extends Goal {

        private final PathfinderMob mob;
        private int cooldown;
        private int repath;

        Frenzy(PathfinderMob mob) {
            this.mob = mob;
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = mob.m_5448_();
            return target != null && target.m_6084_() && DemonicCreatures.isDemonic(mob);
        }

        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        /** Ticked every tick. */
        @Override
        public boolean m_183429_() {
            return true;
        }

        @Override
        public void m_8056_() {
            repath = 0;
        }

        @Override
        public void m_8041_() {
            mob.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = mob.m_5448_();
            if (target == null) {
                return;
            }
            mob.m_21563_().m_24960_(target, 30.0f, 30.0f);

            // Find a new path to the target every ten ticks.
            if (--repath <= 0) {
                repath = 10;
                mob.m_21573_().m_5624_(target, 1.25);
            }

            if (cooldown > 0) {
                cooldown--;
            }

            // Squared melee reach, reckoned from both bodies' widths.
            double reach = mob.m_20205_() * 2.0F * mob.m_20205_() * 2.0F + target.m_20205_();
            if (cooldown > 0 || mob.m_20280_(target) > reach || !mob.m_142582_(target)) {
                return;
            }
            cooldown = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            if (mob.m_21051_(Attributes.f_22281_) != null) {
                mob.m_7327_(target);
            } else {
                // Without an attack damage attribute, the grade's frenzy damage is dealt directly.
                target.m_6469_(mob.m_269291_().m_269333_(mob), DemonicRules.frenzyDamage(DemonicCreatures.gradeOf(mob)));
            }
        }
    }
}
