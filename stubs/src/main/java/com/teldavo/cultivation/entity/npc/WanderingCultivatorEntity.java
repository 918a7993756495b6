/* Stand-in for the base mod teldavo_cultivation's WanderingCultivatorEntity (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.entity.npc;

import com.teldavo.cultivation.cultivation.BloodEssenceRules;
import com.teldavo.cultivation.cultivation.CultivationProgressionRules;
import com.teldavo.cultivation.cultivation.FoundationDao;
import com.teldavo.cultivation.cultivation.GoldenCoreDao;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.Physique;
import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.cultivation.sect.SectSavedData;
import com.teldavo.cultivation.entity.SeatEntity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A wandering cultivator: an NPC with its own realm, stage and progress bar that cultivates on
 * its own, breaks through, trades, remembers how it feels about others and fights by its rules.
 */
public class WanderingCultivatorEntity extends AgeableMob implements CultivatorLike {
    private static final EntityDataAccessor<String> DATA_REALM =
            SynchedEntityData.m_135353_(WanderingCultivatorEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> DATA_SUB_STAGE =
            SynchedEntityData.m_135353_(WanderingCultivatorEntity.class, EntityDataSerializers.f_135030_);
    /** The five zhenyuan attributes as "con,phy,agi,spell,sea". */
    private static final EntityDataAccessor<String> DATA_ZHENYUAN_CSV =
            SynchedEntityData.m_135353_(WanderingCultivatorEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Long> DATA_PROGRESS =
            SynchedEntityData.m_135353_(WanderingCultivatorEntity.class, EntityDataSerializers.f_244073_);

    /** Ticks between two cultivation beats; ticks a breakthrough takes. */
    public static final int CULTIVATION_EVERY = 20, BREAKTHROUGH_TICKS = 60;
    public static final int HOSTILE_BELOW = -50, PACIFIED_FROM = 50, FAVOR_LIMIT = 100;

    private long cultivationProgress;
    private int npcBreakthroughTicks;
    private final ProgressionState progression = new ProgressionState();
    private Physique physique = Physique.ORDINARY;
    private long currentQi;
    private long derivedMaxQi = 100L;
    private FoundationDao foundationDao = FoundationDao.NONE;
    private GoldenCoreDao goldenCoreDao = GoldenCoreDao.NONE;
    private final Map<UUID, Integer> favorability = new HashMap<>();
    private final Map<PillTier, Long> qiSpring = new EnumMap<>(PillTier.class);
    private UUID heartDemonOwner;
    private final SimpleContainer inventory = new SimpleContainer(16);
    private MerchantOffers offers;
    private Player tradingPlayer;
    private int voidEscapeCooldown;

    public WanderingCultivatorEntity(EntityType<? extends WanderingCultivatorEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData() {
        super.defineSynchedData();
        m_20088_().m_135372_(DATA_REALM, Realm.MORTAL.name());
        m_20088_().m_135372_(DATA_SUB_STAGE, SubStage.EARLY.name());
        m_20088_().m_135372_(DATA_ZHENYUAN_CSV, "0,0,0,0,0");
        m_20088_().m_135372_(DATA_PROGRESS, 0L);
    }

    // ------------------------------------------------------------------ CultivatorLike

    @Override
    public LivingEntity asEntity() {
        return this;
    }

    @Override
    public Component realmDisplayName() {
        return getRealm().displayName();
    }

    @Override
    public Component stageDisplayName() {
        return getRealm().hasSubStages() ? getSubStage().displayName() : Component.m_237119_();
    }

    @Override
    public boolean humanForm() {
        return true;
    }

    @Override
    public boolean isManufacturedSummon() {
        return false;
    }

    // ------------------------------------------------------------------ realm and progress

    public Realm getRealm() {
        try {
            return Realm.valueOf(m_20088_().m_135370_(DATA_REALM));
        } catch (IllegalArgumentException unknown) {
            return Realm.MORTAL;
        }
    }

    public SubStage getSubStage() {
        try {
            return SubStage.valueOf(m_20088_().m_135370_(DATA_SUB_STAGE));
        } catch (IllegalArgumentException unknown) {
            return SubStage.EARLY;
        }
    }

    private void setRealmAndStage(Realm realm, SubStage stage) {
        m_20088_().m_135381_(DATA_REALM, realm.name());
        m_20088_().m_135381_(DATA_SUB_STAGE, stage.name());
    }

    public Physique getPhysique() {
        return physique;
    }

    public long getCultivationProgress() {
        return cultivationProgress;
    }

    public long getMaxCultivation() {
        if (getRealm() == Realm.QI_REFINING) return CultivationProgressionRules.qiLayerRequirement(qiLayer(), physique);
        return CultivationProgressionRules.maxCultivation(getRealm(), getSubStage(), physique);
    }

    public long qiLayer() {
        return progression.qiLayer();
    }

    public void setQiLayer(long layer) {
        progression.setQiLayer(layer);
    }

    /** Cultivation poured in from outside (pills, springs); the bar may overfill until the next breakthrough. Gives what was taken. */
    public long absorbCultivationQi(long amount) {
        if (amount <= 0) return 0L;
        long before = cultivationProgress;
        cultivationProgress = Math.max(cultivationProgress, cultivationProgress + amount);
        syncCultivationProgressNow();
        return cultivationProgress - before;
    }

    private void syncCultivationProgressNow() {
        m_20088_().m_135381_(DATA_PROGRESS, cultivationProgress);
    }

    /** Puts the NPC at a realm and stage with some progress (sect rosters, forced spawns). */
    public void applySectCultivationSnapshot(Realm realm, SubStage stage, int progress) {
        Realm r = realm == null ? Realm.MORTAL : realm;
        SubStage s = stage == null ? SubStage.EARLY : stage;
        setRealmAndStage(r, s);
        progression.setQiLayer(r == Realm.QI_REFINING ? ProgressionState.legacyLayer(s) : 1L);
        cultivationProgress = Math.max(0, progress);
        applyNpcDerivedCultivationAttributes(true);
        syncCultivationProgressNow();
    }

    public int[] getZhenyuanAttrs() {
        int[] attrs = new int[5];
        String[] parts = m_20088_().m_135370_(DATA_ZHENYUAN_CSV).split(",");
        for (int i = 0; i < attrs.length && i < parts.length; i++) {
            try {
                attrs[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException bad) {
                attrs[i] = 0;
            }
        }
        return attrs;
    }

    /** Recomputes what the attributes and realm give: the qi sea; {@code apply} also refills it. */
    private void applyNpcDerivedCultivationAttributes(boolean apply) {
        int[] attrs = getZhenyuanAttrs();
        derivedMaxQi = 100L + 200L * getRealm().majorRank() + 10L * attrs[4];
        currentQi = apply ? derivedMaxQi : Math.min(currentQi, derivedMaxQi);
    }

    public long getCurrentQi() {
        return currentQi;
    }

    public long getMaxQi() {
        return derivedMaxQi;
    }

    public void addQi(long amount) {
        currentQi = Math.max(0L, Math.min(derivedMaxQi, currentQi + Math.max(0L, amount)));
    }

    public void deductQi(long amount) {
        currentQi = Math.max(0L, currentQi - Math.max(0L, amount));
    }

    private void addQiSpringDuration(PillTier tier, long ticks) {
        if (tier != null && ticks > 0) qiSpring.merge(tier, ticks, Long::sum);
    }

    // ------------------------------------------------------------------ cultivation autonomy

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_().f_46443_ || !m_6084_()) return;
        if (npcBreakthroughTicks > 0) {
            if (--npcBreakthroughTicks == 0) applyNpcBreakthroughSuccess();
            return;
        }
        if (voidEscapeCooldown > 0) voidEscapeCooldown--;
        tickNpcCultivationAutonomy();
    }

    /** An NPC cultivates when it is not fighting, trading or on a trial. */
    private boolean canRunCultivationAutonomy() {
        return m_6084_() && m_5448_() == null && tradingPlayer == null && !isHeartDemonTrial()
                && getRealm().allowsOrdinaryBreakthrough();
    }

    /**
     * Runs every tick; on the beat (every CULTIVATION_EVERY ticks) it gathers qi (more on a cushion and from qi
     * springs) and starts a breakthrough on a full bar.
     */
    public boolean tickNpcCultivationAutonomy() {
        if (!canRunCultivationAutonomy() || f_19797_ % CULTIVATION_EVERY != 0) return false;
        long gain = 1L + getRealm().majorRank() + (isMeditatingOnCushion() ? 2L : 0L);
        for (Map.Entry<PillTier, Long> spring : qiSpring.entrySet()) {
            if (spring.getValue() <= 0) continue;
            gain += 1L + spring.getKey().ordinal();
            spring.setValue(Math.max(0L, spring.getValue() - CULTIVATION_EVERY));
        }
        long max = getMaxCultivation();
        if (cultivationProgress < max) {
            cultivationProgress = Math.min(max, cultivationProgress + gain);
            syncCultivationProgressNow();
        }
        if (cultivationProgress >= max && npcBreakthroughTicks <= 0) {
            npcBreakthroughTicks = BREAKTHROUGH_TICKS;
            return true;
        }
        return false;
    }

    /** What the coming breakthrough brings: the daos a new foundation or core takes. */
    private Object[] createNpcBreakthroughPlan() {
        Realm next = getSubStage() == SubStage.PEAK ? getRealm().nextMajor() : getRealm();
        FoundationDao foundation = this.foundationDao;
        GoldenCoreDao core = this.goldenCoreDao;
        if (next == Realm.FOUNDATION_BUILDING && foundation == FoundationDao.NONE) {
            foundation = FoundationDao.values()[1 + m_217043_().m_188503_(FoundationDao.values().length - 1)];
        }
        if (next == Realm.GOLDEN_CORE && core == GoldenCoreDao.NONE) {
            core = GoldenCoreDao.values()[1 + m_217043_().m_188503_(GoldenCoreDao.values().length - 1)];
        }
        return new Object[] { next, foundation, core };
    }

    /** Steps the NPC on: one qi layer, the next stage, or the next realm. */
    private void applyNpcBreakthroughSuccess() {
        Object[] plan = createNpcBreakthroughPlan();
        Realm realm = getRealm();
        SubStage stage = getSubStage();
        if (realm == Realm.QI_REFINING && (stage != SubStage.PEAK || qiLayer() < ProgressionState.FOUNDATION_LAYER)) {
            progression.setQiLayer(qiLayer() + 1);
            setRealmAndStage(realm, ProgressionState.stageOf(qiLayer()));
        } else if (stage != SubStage.PEAK && realm.hasSubStages()) {
            setRealmAndStage(realm, stage.next());
        } else if (plan[0] instanceof Realm next && next != realm) {
            foundationDao = (FoundationDao) plan[1];
            goldenCoreDao = (GoldenCoreDao) plan[2];
            if (next == Realm.QI_REFINING) progression.setQiLayer(1L);
            setRealmAndStage(next, SubStage.EARLY);
        }
        cultivationProgress = 0L;
        int[] attrs = getZhenyuanAttrs();
        int pick = m_217043_().m_188503_(attrs.length);
        attrs[pick]++;
        m_20088_().m_135381_(DATA_ZHENYUAN_CSV, attrs[0] + "," + attrs[1] + "," + attrs[2] + "," + attrs[3] + "," + attrs[4]);
        applyNpcDerivedCultivationAttributes(true);
        syncCultivationProgressNow();
    }

    public boolean isMeditatingOnCushion() {
        return m_20202_() instanceof SeatEntity;
    }

    // ------------------------------------------------------------------ regard and combat

    public int getMorality() {
        return MoralityHelper.morality(this);
    }

    public int getFavorabilityToward(LivingEntity other) {
        return other == null ? 0 : favorability.getOrDefault(other.m_20148_(), 0);
    }

    public void setFavorabilityToward(LivingEntity other, int value) {
        if (other != null) favorability.put(other.m_20148_(), Math.max(-FAVOR_LIMIT, Math.min(FAVOR_LIMIT, value)));
    }

    public void addFavorabilityToward(LivingEntity other, int amount) {
        setFavorabilityToward(other, getFavorabilityToward(other) + amount);
    }

    public boolean isPersonallyHostileTo(LivingEntity other) {
        return getFavorabilityToward(other) <= HOSTILE_BELOW;
    }

    public boolean isFavorPacifiedToward(LivingEntity other) {
        return getFavorabilityToward(other) >= PACIFIED_FROM;
    }

    /** Evil cultivators are hostile to every player. */
    public boolean isHostileToPlayer() {
        return MoralityHelper.isEvil(getMorality());
    }

    public boolean isHeartDemonTrial() {
        return heartDemonOwner != null;
    }

    public boolean isHeartDemonOwnedBy(LivingEntity other) {
        return heartDemonOwner != null && other != null && heartDemonOwner.equals(other.m_20148_());
    }

    public void makeHeartDemonOf(LivingEntity owner) {
        heartDemonOwner = owner == null ? null : owner.m_20148_();
    }

    public boolean hasSectMembership() {
        return m_9236_() instanceof ServerLevel level && SectSavedData.get(level).sectOf(this) != null;
    }

    /** Alive, not this NPC, in the same world (unless {@code anyWorld}), and not a creative or spectating player. */
    public boolean isCombatTargetPhysicallyValid(LivingEntity target, boolean anyWorld) {
        if (target == null || target == this || !target.m_6084_()) return false;
        if (!anyWorld && target.m_9236_() != m_9236_()) return false;
        return !(target instanceof Player player) || !(player.m_7500_() || player.m_5833_());
    }

    public boolean isCombatTargetPhysicallyValid(LivingEntity target) {
        return isCombatTargetPhysicallyValid(target, false);
    }

    /** An evil cultivator preys on anyone; the others fight only what they hate or what is evil. */
    private boolean canTargetUnderYinYangRules(LivingEntity target) {
        if (MoralityHelper.isEvil(getMorality())) return true;
        return isPersonallyHostileTo(target) || MoralityHelper.isEvil(MoralityHelper.morality(target));
    }

    public boolean canTargetUnderCombatPolicy(LivingEntity target) {
        if (!isCombatTargetPhysicallyValid(target, false)) return false;
        if (m_9236_() instanceof ServerLevel level && SectSavedData.get(level).sameSect(this, target)) return false;
        return canTargetUnderYinYangRules(target);
    }

    public boolean canUseCombatTarget(LivingEntity target) {
        return canTargetUnderCombatPolicy(target);
    }

    @Override
    public void setTarget(LivingEntity target) {
        super.setTarget(target == null || canTargetUnderCombatPolicy(target) || isPersonallyHostileTo(target) ? target : null);
    }

    /** A badly hurt NPC tears the void and slips away from its attacker (once a minute). */
    private boolean tryNpcVoidEscape(LivingEntity attacker) {
        if (voidEscapeCooldown > 0 || m_21223_() > m_21233_() * 0.25F || attacker == null) return false;
        double angle = m_217043_().m_188500_() * Math.PI * 2.0;
        m_6021_(m_20185_() + Math.cos(angle) * 16.0, m_20186_(), m_20189_() + Math.sin(angle) * 16.0);
        voidEscapeCooldown = 1200;
        return true;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !m_9236_().f_46443_ && source.m_7639_() instanceof LivingEntity attacker) {
            addFavorabilityToward(attacker, -25);
            tryNpcVoidEscape(attacker);
        }
        return hurt;
    }

    // ------------------------------------------------------------------ goods, trade, death

    public SimpleContainer m_35311_() {
        return inventory;
    }

    public SimpleContainer getInventory() {
        return m_35311_();
    }

    public MerchantOffers m_6616_() {
        if (offers == null) offers = CultivatorTrades.generateOffers(this);
        return offers;
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    public void setTradingPlayer(Player player) {
        this.tradingPlayer = player;
    }

    /** Takes a gift into the pack; false when it does not fit. */
    public boolean acceptInventoryGift(ItemStack gift) {
        if (gift == null || gift.m_41619_()) return false;
        ItemStack left = inventory.m_19173_(gift);
        return left.m_41619_();
    }

    /** The blood essence this body would leave right now. */
    public List<ItemStack> currentDeathEssenceLootSnapshot() {
        List<ItemStack> loot = new ArrayList<>();
        ItemStack essence = BloodEssenceRules.forBody(this);
        if (!essence.m_41619_()) loot.add(essence);
        return loot;
    }

    /** Empties the pack and the essence into a corpse; true when anything went in. */
    private boolean moveDeathLootToCorpse(CorpseEntity corpse) {
        boolean moved = false;
        for (ItemStack essence : currentDeathEssenceLootSnapshot()) {
            corpse.addLoot(essence);
            moved = true;
        }
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8016_(i);
            if (stack.m_41619_()) continue;
            corpse.addLoot(stack);
            moved = true;
        }
        return moved;
    }

    @Override
    protected void die(DamageSource source) {
        super.die(source);
        if (m_9236_() instanceof ServerLevel level && !m_6084_()) {
            CorpseEntity corpse = CorpseEntity.create(level, this);
            if (corpse != null && moveDeathLootToCorpse(corpse)) level.m_7967_(corpse);
        }
    }

    // ------------------------------------------------------------------ spawn and save

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data, CompoundTag tag) {
        Realm realm = tag != null && tag.m_128441_("forcedRealmId") ? Realm.byId(tag.m_128461_("forcedRealmId")) : null;
        if (realm == null) realm = CultivatorRealmRoller.roll(m_217043_());
        SubStage stage = SubStage.values()[m_217043_().m_188503_(SubStage.values().length)];
        if (tag != null && tag.m_128441_("forcedSubStageId")) {
            try {
                stage = SubStage.valueOf(tag.m_128461_("forcedSubStageId").toUpperCase(java.util.Locale.ROOT));
            } catch (IllegalArgumentException unknown) {
                // keep the rolled stage
            }
        }
        Physique[] physiques = Physique.values();
        physique = physiques[m_217043_().m_188503_(physiques.length)];
        MoralityHelper.setMorality(this, m_217043_().m_188503_(801) - 400);
        int points = 2 * realm.majorRank();
        m_20088_().m_135381_(DATA_ZHENYUAN_CSV, points + "," + points + "," + points + "," + points + "," + points);
        applySectCultivationSnapshot(realm, stage, 0);
        return super.finalizeSpawn(level, difficulty, reason, data, tag);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128359_("Realm", getRealm().name());
        tag.m_128359_("SubStage", getSubStage().name());
        tag.m_128356_("CultivationProgress", cultivationProgress);
        tag.m_128365_("ProgressionV2", progression.save());
        tag.m_128359_("Physique", physique.name());
        tag.m_128359_("Zhenyuan", m_20088_().m_135370_(DATA_ZHENYUAN_CSV));
        tag.m_128356_("CurrentQi", currentQi);
        tag.m_128359_("FoundationDao", foundationDao.name());
        tag.m_128359_("GoldenCoreDao", goldenCoreDao.name());
        tag.m_128405_("BreakthroughTicks", npcBreakthroughTicks);
        CompoundTag regard = new CompoundTag();
        favorability.forEach((who, value) -> regard.m_128405_(who.toString(), value));
        tag.m_128365_("Favorability", regard);
        if (heartDemonOwner != null) tag.m_128359_("HeartDemonOwner", heartDemonOwner.toString());
        tag.m_128365_("Inventory", inventory.m_7927_());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        Realm realm = Realm.MORTAL;
        SubStage stage = SubStage.EARLY;
        try {
            realm = Realm.valueOf(tag.m_128461_("Realm"));
            stage = SubStage.valueOf(tag.m_128461_("SubStage"));
        } catch (IllegalArgumentException unknown) {
            // an unreadable save starts as a mortal
        }
        setRealmAndStage(realm, stage);
        cultivationProgress = tag.m_128454_("CultivationProgress");
        if (tag.m_128441_("ProgressionV2")) progression.load(tag.m_128469_("ProgressionV2"));
        else progression.setQiLayer(realm == Realm.QI_REFINING ? ProgressionState.legacyLayer(stage) : 1L);
        try {
            physique = Physique.valueOf(tag.m_128461_("Physique"));
        } catch (IllegalArgumentException unknown) {
            physique = Physique.ORDINARY;
        }
        if (tag.m_128441_("Zhenyuan")) m_20088_().m_135381_(DATA_ZHENYUAN_CSV, tag.m_128461_("Zhenyuan"));
        try {
            foundationDao = FoundationDao.valueOf(tag.m_128461_("FoundationDao"));
            goldenCoreDao = GoldenCoreDao.valueOf(tag.m_128461_("GoldenCoreDao"));
        } catch (IllegalArgumentException unknown) {
            foundationDao = FoundationDao.NONE;
            goldenCoreDao = GoldenCoreDao.NONE;
        }
        npcBreakthroughTicks = tag.m_128451_("BreakthroughTicks");
        favorability.clear();
        CompoundTag regard = tag.m_128469_("Favorability");
        for (String who : regard.m_128431_()) {
            try {
                favorability.put(UUID.fromString(who), regard.m_128451_(who));
            } catch (IllegalArgumentException bad) {
                // skip an unreadable entry
            }
        }
        String owner = tag.m_128461_("HeartDemonOwner");
        heartDemonOwner = owner.isEmpty() ? null : UUID.fromString(owner);
        if (tag.m_128441_("Inventory")) inventory.m_7797_(tag.m_128437_("Inventory", 10));
        applyNpcDerivedCultivationAttributes(false);
        currentQi = Math.min(tag.m_128454_("CurrentQi"), derivedMaxQi);
        syncCultivationProgressNow();
    }
}
