/* Stand-in for Minecraft's Mob (plain stand-in written from the mod's callers). */
package net.minecraft.world.entity;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Adds goal and target selectors, navigation, a target set through Forge's change-target event,
 * and a saved persistence flag; the selectors and navigation run each server tick before movement.
 */
public class Mob extends LivingEntity {
    /** goalSelector, under both names (one selector) */
    public final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector goalSelector = f_21345_;
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final LookControl lookControl = new LookControl(this);
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos restrictCenter;
    private float restrictRadius = -1.0F;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected Set<Attribute> extraAttributes() {
        return this instanceof Enemy ? Set.of(Attributes.f_22277_, Attributes.f_22281_) : Set.of(Attributes.f_22277_);
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LivingEntity m_5448_() {
        return target;
    }

    /** setTarget, reached by both names; Forge's change-target event may change or cancel it. */
    public void m_6710_(LivingEntity target) {
        setTarget(target);
    }

    public void setTarget(LivingEntity target) {
        LivingChangeTargetEvent event = ForgeHooks.onLivingChangeTarget(this, target,
                LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (!event.isCanceled()) this.target = event.getNewTarget();
    }

    /** doHurtTarget: a blow of the mob's attack damage. */
    public boolean m_7327_(Entity target) {
        // Only the attack-damage attribute counts; Minecraft also adds enchantment damage,
        // knockback and fire.
        float damage = m_21051_(Attributes.f_22281_) == null ? 0.0F : (float) m_21133_(Attributes.f_22281_);
        return target.m_6469_(m_269291_().m_269333_(this), damage);
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    /** restrictTo: the home the mob keeps near. */
    public void m_21446_(BlockPos center, int radius) {
        restrictCenter = center;
        restrictRadius = radius;
    }

    /** finalizeSpawn, reached by both names. */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        return finalizeSpawn(level, difficulty, reason, data, tag);
    }

    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                        SpawnGroupData data, CompoundTag tag) {
        // Returns the data untouched; Minecraft also rolls follow-range and left-handedness here.
        return data;
    }

    /** aiStep: goals, navigation, then movement. */
    @Override
    public void m_8107_() {
        if (!m_9236_().f_46443_ && m_6084_()) {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
            navigation.m_7638_();
        }
        super.m_8107_();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
    }
}
