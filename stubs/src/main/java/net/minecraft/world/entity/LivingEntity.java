/* Stand-in for Minecraft's LivingEntity (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * Keeps health, absorption, attributes, effects, equipment and item use, and runs damage, death,
 * knockback and a plain movement step through Forge's hooks. It does less than Minecraft's class:
 * there is no armour, loot or death animation, and attributes are made on first use rather than
 * from per-type defaults.
 */
public class LivingEntity extends Entity {
    /** Attributes that only some kinds of entity have; every other attribute every living entity has. */
    private static final Set<Attribute> OPTIONAL_ATTRIBUTES = Set.of(Attributes.f_22277_, Attributes.f_22281_);

    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private boolean dead;
    private boolean fallFlying;
    private BlockPos sleepingPos;
    private InteractionHand usedHand;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useItemRemaining;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;

    /** yBodyRot, yBodyRotO, yHeadRot, yHeadRotO */
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = m_21233_();
    }

    /** Attributes this kind of entity has beyond the common ones (vanilla keeps them per entity type). */
    protected Set<Attribute> extraAttributes() {
        return Set.of();
    }

    // ---- attributes ----

    public AttributeInstance m_21051_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        // In Minecraft an entity has only the attributes its type registered. Here any attribute
        // outside the two optional ones is created on first lookup, so this never gives null for
        // those.
        if (instance == null && (!OPTIONAL_ATTRIBUTES.contains(attribute) || extraAttributes().contains(attribute))) {
            instance = new AttributeInstance(attribute);
            attributes.put(attribute, instance);
        }
        return instance;
    }

    public double m_21133_(Attribute attribute) {
        AttributeInstance instance = m_21051_(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return instance.m_22135_();
    }

    // ---- health ----

    public float m_21223_() {
        return health;
    }

    public float getHealth() {
        return m_21223_();
    }

    public void m_21153_(float health) {
        this.health = Math.max(0.0F, Math.min(health, m_21233_()));
    }

    public float m_21233_() {
        return (float) m_21133_(Attributes.f_22276_);
    }

    public float getMaxHealth() {
        return m_21233_();
    }

    public void m_5634_(float amount) {
        if (m_21223_() > 0.0F && amount > 0.0F) m_21153_(m_21223_() + amount);
    }

    public void heal(float amount) {
        m_5634_(amount);
    }

    public float m_6103_() {
        return absorption;
    }

    public void m_7911_(float amount) {
        this.absorption = Math.max(0.0F, amount);
    }

    public boolean m_21224_() {
        return m_21223_() <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && m_21223_() > 0.0F;
    }

    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    public boolean m_6162_() {
        return false;
    }

    /** hurt: Forge's hurt event may change the amount; absorption is spent first, then health. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_21224_() || m_213877_()) return false;
        // Minecraft still lets a stronger blow through during this window and deals only the
        // amount above the last hit; here any blow in the window is dropped.
        if (f_19802_ > 10) return false;
        amount = ForgeHooks.onLivingHurt(this, source, amount);
        if (amount <= 0.0F) return false;
        f_19864_ = true;
        hurtMarked = true;
        f_19802_ = 20;
        float left = Math.max(amount - absorption, 0.0F);
        absorption = Math.max(absorption - amount, 0.0F);
        m_21153_(m_21223_() - left);
        if (source.m_7639_() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = f_19797_;
            attacker.lastHurtMob = this;
            attacker.lastHurtMobTimestamp = attacker.f_19797_;
        }
        if (m_21224_()) die(source);
        return true;
    }

    /** die: Forge's death event may cancel it; on the server the drops go through Forge's drops event first. */
    protected void die(DamageSource source) {
        if (dead || ForgeHooks.onLivingDeath(this, source)) return;
        dead = true;
        if (!m_9236_().f_46443_) {
            // The list starts empty, so only event listeners put items in it; Minecraft fills it
            // with the entity's death loot before the event.
            List<ItemEntity> drops = new ArrayList<>();
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
                drops.forEach(m_9236_()::m_7967_);
            }
        }
        // Minecraft keeps a dead entity for its death animation before removing it; here it is
        // removed at once.
        m_142687_(RemovalReason.KILLED);
    }

    /** knockback */
    public void m_147240_(double strength, double x, double z) {
        // The event carries only the entity here, so listeners can cancel knockback but cannot
        // change its strength or direction, which Minecraft's event allows.
        if (MinecraftForge.EVENT_BUS.post(new LivingKnockBackEvent(this))) return;
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_,
                m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0 - push.f_82481_);
    }

    public LivingEntity m_21188_() {
        return lastHurtByMob;
    }

    public int m_21213_() {
        return lastHurtByMobTimestamp;
    }

    public LivingEntity m_21214_() {
        return lastHurtMob;
    }

    public int m_21215_() {
        return lastHurtMobTimestamp;
    }

    public boolean m_6779_(LivingEntity target) {
        return !(target instanceof net.minecraft.world.entity.player.Player player && player.m_5833_());
    }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    public boolean hasLineOfSight(Entity other) {
        return m_142582_(other);
    }

    // ---- effects ----

    public Collection<MobEffectInstance> m_21220_() {
        return activeEffects.values();
    }

    public boolean m_21023_(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return activeEffects.get(effect);
    }

    public boolean m_7292_(MobEffectInstance instance) {
        return m_147207_(instance, null);
    }

    public boolean m_147207_(MobEffectInstance instance, Entity source) {
        MobEffectInstance had = activeEffects.get(instance.m_19544_());
        if (instance.m_19544_() == MobEffects.f_19617_) {
            m_7911_(Math.max(absorption, 4.0F * (instance.m_19564_() + 1)));
        }
        if (had == null) {
            activeEffects.put(instance.m_19544_(), instance);
            return true;
        }
        return had.m_19558_(instance);
    }

    public boolean m_21195_(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    /** eat: the food's effects by their chances; the stack shrinks unless a creative player eats. */
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null && !level.f_46443_) {
            for (Pair<MobEffectInstance, Float> effect : food.m_38749_()) {
                if (effect.getFirst() != null && m_217043_().m_188501_() < effect.getSecond()) {
                    m_7292_(new MobEffectInstance(effect.getFirst()));
                }
            }
        }
        if (!(this instanceof net.minecraft.world.entity.player.Player player) || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return stack;
    }

    // ---- equipment ----

    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return m_21120_(hand);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        m_21008_(hand, stack);
    }

    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /**
     * Always right here; in Minecraft the main arm comes from the player's settings or a mob's
     * left-handed flag.
     */
    public HumanoidArm m_5737_() {
        return HumanoidArm.RIGHT;
    }

    /** broadcastBreakEvent: the break animation is for clients; nothing to send here. */
    public void m_21190_(InteractionHand hand) {
    }

    public void m_6674_(InteractionHand hand) {
        m_21011_(hand, false);
    }

    /** swing: the arm swing is only drawn by clients. */
    public void m_21011_(InteractionHand hand, boolean updateSelf) {
    }

    /** startUsingItem: the item is finished after its use duration (eating, drinking). */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !useItem.m_41619_()) return;
        useItem = stack;
        useItemRemaining = stack.m_41779_();
        usedHand = hand;
    }

    private void updateUsingItem() {
        if (useItem.m_41619_()) return;
        if (m_21120_(usedHand) != useItem) {
            useItem = ItemStack.f_41583_;
            return;
        }
        if (--useItemRemaining <= 0 && !m_9236_().f_46443_) {
            ItemStack result = useItem.m_41671_(m_9236_(), this);
            InteractionHand hand = usedHand;
            useItem = ItemStack.f_41583_;
            m_21008_(hand, result);
        }
    }

    public boolean m_5803_() {
        return sleepingPos != null;
    }

    /** setSleepingPos */
    public void m_21250_(BlockPos pos) {
        this.sleepingPos = pos;
    }

    /**
     * Nothing here sets fallFlying, so this is always false, unlike Minecraft, where elytra
     * gliding sets it.
     */
    public boolean m_21255_() {
        return fallFlying;
    }

    @Override
    public float m_6080_() {
        return f_20885_;
    }

    @Override
    public void m_5616_(float headRot) {
        f_20885_ = headRot;
    }

    @Override
    public boolean m_142079_() {
        return !m_5833_();
    }

    // ---- ticking ----

    /** tick: Forge's living tick event may cancel the whole tick. */
    @Override
    public void m_8119_() {
        if (ForgeHooks.onLivingTick(this)) return;
        super.m_8119_();
        updateUsingItem();
        m_8107_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
    }

    /** baseTick: breathing goes through Forge's breathe hook (air used under water, refilled above). */
    @Override
    public void m_6075_() {
        super.m_6075_();
        if (m_6084_()) {
            int air = m_20146_();
            ForgeHooks.onLivingBreathe(this, air - m_7302_(air), m_7305_(air) - air);
        }
        tickEffects();
    }

    /** decreaseAirSupply */
    protected int m_7302_(int air) {
        return air - 1;
    }

    /** increaseAirSupply */
    protected int m_7305_(int air) {
        return Math.min(air + 4, m_6062_());
    }

    /** canBreatheUnderwater */
    public boolean m_6040_() {
        return m_6336_() == MobType.f_21641_;
    }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.m_19552_(this, () -> { })) activeEffects.remove(instance.m_19544_());
        }
    }

    /** aiStep: moves by the motion, with gravity (Forge's entity gravity attribute) and drag. */
    public void m_8107_() {
        travel(Vec3.f_82478_);
    }

    /**
     * The input is ignored and friction is fixed, so walking input, speed and slippery blocks such
     * as ice have no effect here, unlike in Minecraft.
     */
    public void travel(Vec3 input) {
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 motion = m_20184_();
        AttributeInstance gravity = m_21051_(net.minecraftforge.common.ForgeMod.ENTITY_GRAVITY.get());
        double fall = gravity == null ? 0.08 : gravity.m_22135_();
        double dy = m_20068_() ? motion.f_82480_ * 0.98 : (motion.f_82480_ - fall) * 0.98;
        float friction = m_20096_() ? 0.546F : 0.91F;
        m_20334_(motion.f_82479_ * friction, m_20096_() && dy < 0 ? 0.0 : dy, motion.f_82481_ * friction);
        if (m_20096_()) {
            // Landing: the block landed on takes the fall (most hand it on as fall damage).
            if (f_19789_ > 0.0F) {
                BlockPos on = BlockPos.m_274561_(m_20185_(), m_20186_() - 0.2, m_20189_());
                net.minecraft.world.level.block.state.BlockState below = m_9236_().m_8055_(on);
                below.m_60734_().m_142072_(m_9236_(), below, on, this, f_19789_);
            }
            m_183634_();
        }
    }

    /** causeFallDamage: Forge's fall event may change or cancel it. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        float[] fall = ForgeHooks.onLivingFall(this, distance, multiplier);
        if (fall == null) return false;
        // Jump Boost does not lower the damage here as it does in Minecraft; for example, a
        // 7-block fall at multiplier 1 gives ceil(4) = 4.
        int damage = (int) Math.ceil((fall[0] - 3.0F) * fall[1]);
        if (damage <= 0) return false;
        m_6469_(source, damage);
        return true;
    }
}
