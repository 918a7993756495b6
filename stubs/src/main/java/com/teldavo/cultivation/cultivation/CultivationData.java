/* Stand-in for the base mod teldavo_cultivation's CultivationData (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.cultivation.race.Race;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.cultivation.world.WorldCultivationState;
import com.teldavo.cultivation.cultivation.world.WorldRealmRules;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * One cultivator's state: realm, sub-stage, progress toward the bar, the Qi Refining layer
 * ladder, attributes, qi, lifespan, daos, tribulation and sword flight. Round-trips through
 * {@link #serializeNBT()} / {@link #deserializeNBT(CompoundTag)}.
 */
public class CultivationData {

    /** The five zhenyuan attributes. */
    public enum ZhenyuanAttr {
        CONSTITUTION, PHYSIQUE, AGILITY, SPELL_POWER, QI_SEA
    }

    /** Doses of one pill tier a body can hold. */
    public static final int PILL_DOSE_CAP = 10;

    private Realm realm = Realm.MORTAL;
    private SubStage subStage = SubStage.EARLY;
    private long cultivationProgress;
    private final ProgressionState progression = new ProgressionState();
    private Physique physique = Physique.ORDINARY;
    private SpiritRoot spiritRoot = SpiritRoot.MIXED;
    private Race race = Race.HUMAN;
    private CultivationDifficulty difficulty = CultivationDifficulty.NORMAL;

    private long currentQi;
    private final int[] attrs = new int[ZhenyuanAttr.values().length];
    private int unallocatedZhenyuan;

    private double boneAge = 16.0;
    private int mortalLifespan = 80;
    private int essenceLifespanBonus;
    private int deathLifespanPenalty;

    private FoundationDao foundationDao = FoundationDao.NONE;
    private GoldenCoreDao goldenCoreDao = GoldenCoreDao.NONE;

    private boolean chosenIdentity;
    private String identityId = "";
    private boolean equippedTechnique;

    private boolean inTribulation;
    private boolean looseImmortalTribulation;
    private int tribulationWavesRemaining;
    private int tribulationBoltsPerWave;
    private int tribulationStrikesRemaining;
    private int tribulationDamage;

    private boolean mengPoSoupReady;
    private boolean mengPoPathPending;
    private boolean soulState;

    private boolean swordFlightActive;
    private ItemStack swordFlightStack = ItemStack.f_41583_;
    private int swordFlightSlot = -1;

    private final Map<PillTier, Integer> zhenyuanPillDoses = new EnumMap<>(PillTier.class);
    private final Map<ZhenyuanAttr, Map<PillTier, Integer>> attributePillDoses = new EnumMap<>(ZhenyuanAttr.class);
    private final Map<PillTier, Long> qiSpring = new EnumMap<>(PillTier.class);

    /** The body this data belongs to; set when the capability attaches. */
    private LivingEntity owner;

    public CultivationData() {
    }

    public void bind(LivingEntity owner) {
        this.owner = owner;
    }

    public LivingEntity owner() {
        return owner;
    }

    public WorldCultivationState worldCultivation() {
        return new WorldCultivationState(owner);
    }

    // ------------------------------------------------------------------ realm and progress

    public Realm getRealm() {
        return realm;
    }

    public void setRealm(Realm realm) {
        this.realm = realm == null ? Realm.MORTAL : realm;
    }

    public SubStage getSubStage() {
        return subStage;
    }

    public void setSubStage(SubStage subStage) {
        this.subStage = subStage == null ? SubStage.EARLY : subStage;
    }

    public long getCultivationProgress() {
        return cultivationProgress;
    }

    public void setCultivationProgress(long value) {
        this.cultivationProgress = Math.max(0L, value);
    }

    /** As {@link #setCultivationProgress(long)}; {@code worldsGain} marks a gain the world has already weighed. */
    public void setCultivationProgress(long value, boolean worldsGain) {
        setCultivationProgress(value);
    }

    public ProgressionState progression() {
        return progression;
    }

    public long getQiLayer() {
        return progression.qiLayer();
    }

    public void setQiLayer(long layer) {
        progression.setQiLayer(layer);
    }

    /** The bar to fill: per qi layer in Qi Refining, per realm and stage elsewhere. */
    public long getMaxCultivation() {
        if (realm == Realm.QI_REFINING) {
            return CultivationProgressionRules.qiLayerRequirement(getQiLayer(), physique);
        }
        return CultivationProgressionRules.maxCultivation(realm, subStage, physique);
    }

    public boolean canBreakthrough() {
        if (inTribulation || !realm.allowsOrdinaryBreakthrough()) return false;
        if (cultivationProgress < getMaxCultivation()) return false;
        return worldCultivation().mayAdvance(nextRealm(), nextSubStage());
    }

    /** Mortal has no Peak of its own: the top of Late leaves it (a Peak is only ever set on it from outside). */
    private boolean mortalTop() {
        return realm == Realm.MORTAL && subStage == SubStage.LATE;
    }

    /** Realm reached by the next success. */
    private Realm nextRealm() {
        if (realm == Realm.QI_REFINING) {
            return subStage == SubStage.PEAK && getQiLayer() >= ProgressionState.FOUNDATION_LAYER
                    ? Realm.FOUNDATION_BUILDING : realm;
        }
        if (subStage != SubStage.PEAK && !mortalTop()) return realm;
        Realm next = realm.nextMajor();
        return next == null ? realm : next;
    }

    private SubStage nextSubStage() {
        if (nextRealm() != realm) return SubStage.EARLY;
        if (realm == Realm.QI_REFINING) return ProgressionState.stageOf(getQiLayer() + 1);
        return subStage.next();
    }

    /** A successful breakthrough: one qi layer in Qi Refining, else the next stage or realm. */
    public void advanceOnSuccess() {
        if (realm == Realm.QI_REFINING && subStage == SubStage.PEAK
                && getQiLayer() < ProgressionState.FOUNDATION_LAYER) {
            progression.setQiLayer(progression.qiLayer() + 1);
            progression.resetRoll();
            cultivationProgress = 0L;
            payAdvance(false);
            return;
        }
        advanceOnSuccessInternal226();
    }

    /** The stage/realm step of an advance. */
    public void advanceOnSuccessInternal226() {
        Realm left = realm;
        long qi = getQiLayer();
        if (realm == Realm.QI_REFINING) {
            if (subStage != SubStage.PEAK || qi < ProgressionState.FOUNDATION_LAYER) {
                progression.setQiLayer(qi + 1);
                subStage = ProgressionState.stageOf(qi + 1);
            } else {
                foundationDao = bestEligibleFoundationDao(Math.max(1, foundationDao.ordinal()));
                realm = Realm.FOUNDATION_BUILDING;
                subStage = SubStage.EARLY;
            }
        } else if (subStage != SubStage.PEAK && realm.hasSubStages() && !mortalTop()) {
            subStage = subStage.next();
        } else {
            Realm next = realm.nextMajor();
            if (next == null) return;
            if (next == Realm.GOLDEN_CORE) {
                GoldenCoreDao best = bestEligibleGoldenCoreDao((int) boneAge, false);
                goldenCoreDao = best == GoldenCoreDao.NONE ? GoldenCoreDao.HUMAN : best;
            }
            if (next == Realm.QI_REFINING) progression.setQiLayer(1L);
            realm = next;
            subStage = SubStage.EARLY;
        }
        progression.resetRoll();
        cultivationProgress = 0L;
        currentQi = Math.min(currentQi, getMaxQi());
        payAdvance(realm != left);
    }

    /**
     * What an advance pays: a new realm 5 zhenyuan and 5 to every attribute; a minor step (a stage, or a
     * qi layer at the Qi Refining peak) 1 zhenyuan plus the spirit root's and physique's extra, and 1 to every
     * attribute.
     */
    private void payAdvance(boolean newRealm) {
        addUnallocatedZhenyuan(newRealm ? 5 : 1 + spiritRoot.bonus().extraZhenyuanPerSubLevel()
                + PhysiqueBonusHelper.extraZhenyuanPerMinor(physique));
        addAllZhenyuanAttributes(newRealm ? 5 : 1);
    }

    /** Progress granted by a consumed pill or fruit; returns what was actually given. */
    public long grantConsumedCultivation(long amount) {
        if (amount <= 0) return 0L;
        long before = cultivationProgress;
        long max = getMaxCultivation();
        long after = Math.min(max, before + amount);
        if (after < before) after = before;
        setCultivationProgress(after);
        return after - before;
    }

    /** Progress earned in the world, slowed to a quarter where the world holds this realm back. */
    public long addCultivationProgressAccounted(long amount) {
        if (amount <= 0) return 0L;
        long gain = amount;
        if (owner != null && WorldRealmRules.slowGains(owner.m_9236_().m_46472_(), realm)) {
            gain = Math.max(1L, amount / 4L);
        }
        long before = cultivationProgress;
        setCultivationProgress(Math.min(getMaxCultivation(), before + gain));
        return Math.max(0L, cultivationProgress - before);
    }

    /** Raw qi drawn in: the whole amount is written, then the bar is held at its cap. */
    public int absorbQi(int amount) {
        if (amount <= 0) return 0;
        long before = cultivationProgress;
        long max = getMaxCultivation();
        setCultivationProgress(before + amount < before ? Long.MAX_VALUE : before + amount);
        if (cultivationProgress > Math.max(before, max)) cultivationProgress = Math.max(before, max);
        return (int) Math.max(0L, cultivationProgress - before);
    }

    /** Qi drawn in; {@code worldsGain} lets the world's rules clamp the gain. */
    public int absorbQi(int amount, boolean worldsGain) {
        if (amount <= 0) return 0;
        long before = cultivationProgress;
        long max = getMaxCultivation();
        long attempted = Math.max(before, Math.min(max, before + amount));
        long next = worldsGain ? worldCultivation().gain(realm, before, attempted) : attempted;
        setCultivationProgress(next, worldsGain);
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, cultivationProgress - before));
    }

    /** Qi of one element; elements that suit no one count as plain qi. */
    public int absorbQi(int amount, QiElement element) {
        return absorbQi(amount, true);
    }

    public Component realmDisplayName() {
        return realm.displayName();
    }

    public Component stageDisplayName() {
        return realm.hasSubStages() ? subStage.displayName() : Component.m_237119_();
    }

    /** Translation key of the line that says the world holds this realm back. */
    public String worldCeilingMessageKey() {
        return "message.teldavo_cultivation.world_ceiling." + nextRealm().id();
    }

    // ------------------------------------------------------------------ daos

    public FoundationDao getFoundationDao() {
        return foundationDao;
    }

    public GoldenCoreDao getGoldenCoreDao() {
        return goldenCoreDao;
    }

    /** The foundation choice opens at the last peak layer of Qi Refining. */
    public boolean canChooseFoundation() {
        return realm == Realm.QI_REFINING && subStage == SubStage.PEAK
                && getQiLayer() >= ProgressionState.FOUNDATION_LAYER;
    }

    public boolean isEligibleFoundationDao(FoundationDao dao, int boneAge) {
        return dao != null && dao != FoundationDao.NONE && boneAge <= dao.maxBoneAge();
    }

    /** The best foundation dao this body may take, never below the given ordinal. */
    public FoundationDao bestEligibleFoundationDao(int currentDaoOrdinal) {
        FoundationDao[] daos = FoundationDao.values();
        int floor = Math.max(0, Math.min(daos.length - 1, currentDaoOrdinal));
        for (int i = daos.length - 1; i > floor; i--) {
            if (isEligibleFoundationDao(daos[i], (int) boneAge)) return daos[i];
        }
        return daos[floor];
    }

    public boolean isFoundationAllowedForGoldenCore(GoldenCoreDao dao, boolean talisman) {
        return dao != null && (talisman || foundationDao.ordinal() >= dao.needs().ordinal());
    }

    public boolean isEligibleGoldenCoreDao(GoldenCoreDao dao, int boneAge, boolean talisman) {
        return dao != null && dao != GoldenCoreDao.NONE && boneAge <= dao.maxBoneAge()
                && isFoundationAllowedForGoldenCore(dao, talisman);
    }

    public GoldenCoreDao bestEligibleGoldenCoreDao(int boneAge, boolean talisman) {
        GoldenCoreDao[] daos = GoldenCoreDao.values();
        for (int i = daos.length - 1; i > 0; i--) {
            if (isEligibleGoldenCoreDao(daos[i], boneAge, talisman)) return daos[i];
        }
        return GoldenCoreDao.NONE;
    }

    // ------------------------------------------------------------------ body

    public Physique getPhysique() {
        return physique;
    }

    public SpiritRoot getSpiritRoot() {
        return spiritRoot;
    }

    public Race getRace() {
        return race;
    }

    public CultivationDifficulty getCultivationDifficulty() {
        return difficulty;
    }

    public boolean hasChosenIdentity() {
        return chosenIdentity;
    }

    public String getIdentityId() {
        return identityId;
    }

    /** Settles the identity draw; the new cultivator starts with its basic technique equipped. */
    public void chooseIdentity(String identityId, Race race, Physique physique, SpiritRoot root) {
        this.chosenIdentity = true;
        this.equippedTechnique = true;
        this.identityId = identityId == null ? "" : identityId;
        if (race != null) this.race = race;
        if (physique != null) this.physique = physique;
        if (root != null) this.spiritRoot = root;
    }

    public boolean hasEquippedTechnique() {
        return equippedTechnique;
    }

    public long getCurrentQi() {
        return currentQi;
    }

    public void setCurrentQi(long qi) {
        this.currentQi = Math.max(0L, Math.min(getMaxQi(), qi));
    }

    public long getMaxQi() {
        return 100L + 200L * realm.majorRank() + 10L * getAttrQiSea();
    }

    /** Spends qi; false (and nothing spent) when there is too little. */
    public boolean consumeQi(long amount) {
        if (amount <= 0) return true;
        if (currentQi < amount) return false;
        currentQi -= amount;
        return true;
    }

    private int attr(ZhenyuanAttr attr) {
        return attrs[attr.ordinal()];
    }

    private void setAttr(ZhenyuanAttr attr, int value) {
        attrs[attr.ordinal()] = Math.max(0, value);
    }

    public int getAttrConstitution() {
        return attr(ZhenyuanAttr.CONSTITUTION);
    }

    public void setAttrConstitution(int value) {
        setAttr(ZhenyuanAttr.CONSTITUTION, value);
    }

    public int getAttrPhysique() {
        return attr(ZhenyuanAttr.PHYSIQUE);
    }

    public void setAttrPhysique(int value) {
        setAttr(ZhenyuanAttr.PHYSIQUE, value);
    }

    public int getAttrAgility() {
        return attr(ZhenyuanAttr.AGILITY);
    }

    public void setAttrAgility(int value) {
        setAttr(ZhenyuanAttr.AGILITY, value);
    }

    public int getAttrSpellPower() {
        return attr(ZhenyuanAttr.SPELL_POWER);
    }

    public void setAttrSpellPower(int value) {
        setAttr(ZhenyuanAttr.SPELL_POWER, value);
    }

    public int getAttrQiSea() {
        return attr(ZhenyuanAttr.QI_SEA);
    }

    public void setAttrQiSea(int value) {
        setAttr(ZhenyuanAttr.QI_SEA, value);
    }

    public void addAllZhenyuanAttributes(int amount) {
        for (ZhenyuanAttr a : ZhenyuanAttr.values()) setAttr(a, attr(a) + amount);
    }

    public int getUnallocatedZhenyuan() {
        return unallocatedZhenyuan;
    }

    public void addUnallocatedZhenyuan(int amount) {
        unallocatedZhenyuan = Math.max(0, unallocatedZhenyuan + amount);
    }

    // ------------------------------------------------------------------ lifespan

    public double getBoneAge() {
        return boneAge;
    }

    /** A negative amount makes the body younger (lengthens what is left). */
    public void addBoneAge(double years) {
        boneAge = Math.max(0.0, boneAge + years);
    }

    public int getMortalLifespan() {
        return mortalLifespan;
    }

    public int getEssenceLifespanBonus() {
        return essenceLifespanBonus;
    }

    public int getDeathLifespanPenalty() {
        return deathLifespanPenalty;
    }

    // ------------------------------------------------------------------ pills

    public boolean canApplyZhenyuanPill(PillTier tier) {
        return getZhenyuanPillDoses(tier) < PILL_DOSE_CAP;
    }

    public boolean canApplyAttributePill(ZhenyuanAttr attr, PillTier tier) {
        return attr != null && getAttributePillDoses(attr, tier) < PILL_DOSE_CAP;
    }

    public boolean tryApplyZhenyuanPill(PillTier tier, int points) {
        if (!canApplyZhenyuanPill(tier)) return false;
        zhenyuanPillDoses.merge(tier, 1, Integer::sum);
        addUnallocatedZhenyuan(points);
        return true;
    }

    public boolean tryApplyAttributePill(ZhenyuanAttr attr, PillTier tier, int points) {
        if (!canApplyAttributePill(attr, tier)) return false;
        attributePillDoses.computeIfAbsent(attr, a -> new EnumMap<>(PillTier.class)).merge(tier, 1, Integer::sum);
        setAttr(attr, attr(attr) + points);
        return true;
    }

    public int getZhenyuanPillDoses(PillTier tier) {
        return zhenyuanPillDoses.getOrDefault(tier, 0);
    }

    public int getAttributePillDoses(ZhenyuanAttr attr, PillTier tier) {
        Map<PillTier, Integer> doses = attributePillDoses.get(attr);
        return doses == null ? 0 : doses.getOrDefault(tier, 0);
    }

    /** Adds qi-spring time of a tier; returns that tier's remaining ticks. */
    public long addQiSpringDuration(PillTier tier, long ticks) {
        return qiSpring.merge(tier, Math.max(0L, ticks), Long::sum);
    }

    public long getQiSpringDuration(PillTier tier) {
        return qiSpring.getOrDefault(tier, 0L);
    }

    // ------------------------------------------------------------------ tribulation

    public boolean isInTribulation() {
        return inTribulation;
    }

    public boolean isLooseImmortalTribulationActive() {
        return inTribulation && looseImmortalTribulation;
    }

    public int getTribulationWavesRemaining() {
        return tribulationWavesRemaining;
    }

    public int getTribulationStrikesRemaining() {
        return tribulationStrikesRemaining;
    }

    public int getTribulationDamage() {
        return tribulationDamage;
    }

    public void startTribulation(int waves, int bolts, int damage, boolean loose) {
        inTribulation = true;
        looseImmortalTribulation = loose;
        tribulationWavesRemaining = Math.max(1, waves);
        tribulationBoltsPerWave = Math.max(1, bolts);
        tribulationStrikesRemaining = 0;
        tribulationDamage = Math.max(0, damage);
    }

    /** Opens the next wave: its bolts become the strikes remaining. */
    public void beginTribulationWave() {
        if (tribulationWavesRemaining <= 0) return;
        tribulationWavesRemaining--;
        tribulationStrikesRemaining = tribulationBoltsPerWave;
    }

    public void strikeTaken() {
        if (tribulationStrikesRemaining > 0) tribulationStrikesRemaining--;
    }

    public void endTribulation() {
        inTribulation = false;
        looseImmortalTribulation = false;
        tribulationWavesRemaining = 0;
        tribulationStrikesRemaining = 0;
    }

    // ------------------------------------------------------------------ rebirth

    public boolean isMengPoSoupReady() {
        return mengPoSoupReady;
    }

    public boolean isMengPoPathPending() {
        return mengPoPathPending;
    }

    public boolean isSoulState() {
        return soulState;
    }

    /** A new life: the climb starts over, the player's settings (difficulty) stay. */
    public void resetForNewLifePreservingPreferences() {
        CultivationDifficulty kept = difficulty;
        realm = Realm.MORTAL;
        subStage = SubStage.EARLY;
        cultivationProgress = 0L;
        progression.setQiLayer(1L);
        progression.resetRoll();
        currentQi = 0L;
        java.util.Arrays.fill(attrs, 0);
        unallocatedZhenyuan = 0;
        boneAge = 16.0;
        essenceLifespanBonus = 0;
        foundationDao = FoundationDao.NONE;
        goldenCoreDao = GoldenCoreDao.NONE;
        chosenIdentity = false;
        identityId = "";
        endTribulation();
        mengPoSoupReady = false;
        mengPoPathPending = false;
        soulState = false;
        swordFlightActive = false;
        swordFlightStack = ItemStack.f_41583_;
        swordFlightSlot = -1;
        zhenyuanPillDoses.clear();
        attributePillDoses.clear();
        qiSpring.clear();
        difficulty = kept;
    }

    /** Cultivation dispersed: a body above mortal falls back to mortal. True when it fell. */
    public boolean dispersalReturnToMortal() {
        if (realm == Realm.MORTAL) return false;
        realm = Realm.MORTAL;
        subStage = SubStage.EARLY;
        cultivationProgress = 0L;
        progression.setQiLayer(1L);
        progression.resetRoll();
        foundationDao = FoundationDao.NONE;
        goldenCoreDao = GoldenCoreDao.NONE;
        currentQi = Math.min(currentQi, getMaxQi());
        return true;
    }

    // ------------------------------------------------------------------ sword flight

    public boolean isSwordFlightActive() {
        return swordFlightActive;
    }

    public ItemStack getSwordFlightStack() {
        return swordFlightStack;
    }

    public void startSwordFlight(ItemStack sword, int slot) {
        swordFlightActive = true;
        swordFlightStack = sword == null ? ItemStack.f_41583_ : sword;
        swordFlightSlot = slot;
    }

    public void stopSwordFlight() {
        swordFlightActive = false;
        swordFlightStack = ItemStack.f_41583_;
        swordFlightSlot = -1;
    }

    // ------------------------------------------------------------------ NBT

    public CompoundTag serializeNBT() {
        CompoundTag tag = serializeNBTForClient();
        tag.m_128405_("Difficulty", difficulty.ordinal());
        tag.m_128405_("MortalLifespan", mortalLifespan);
        tag.m_128405_("DeathLifespanPenalty", deathLifespanPenalty);
        CompoundTag pills = new CompoundTag();
        zhenyuanPillDoses.forEach((tier, n) -> pills.m_128405_("zhenyuan." + tier.name(), n));
        attributePillDoses.forEach((attr, doses) -> doses.forEach(
                (tier, n) -> pills.m_128405_(attr.name() + "." + tier.name(), n)));
        tag.m_128365_("PillDoses", pills);
        CompoundTag spring = new CompoundTag();
        qiSpring.forEach((tier, t) -> spring.m_128356_(tier.name(), t));
        tag.m_128365_("QiSpring", spring);
        return tag;
    }

    /** What the owner's client needs to draw the HUD and screens. */
    public CompoundTag serializeNBTForClient() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Realm", realm.name());
        tag.m_128359_("SubStage", subStage.name());
        tag.m_128356_("CultivationProgress", cultivationProgress);
        tag.m_128365_("ProgressionV2", progression.save());
        tag.m_128359_("Physique", physique.name());
        tag.m_128359_("SpiritRoot", spiritRoot.name());
        tag.m_128359_("Race", race.name());
        tag.m_128356_("CurrentQi", currentQi);
        for (ZhenyuanAttr a : ZhenyuanAttr.values()) tag.m_128405_("Attr." + a.name(), attr(a));
        tag.m_128405_("UnallocatedZhenyuan", unallocatedZhenyuan);
        tag.m_128347_("BoneAge", boneAge);
        tag.m_128405_("EssenceLifespanBonus", essenceLifespanBonus);
        tag.m_128359_("FoundationDao", foundationDao.name());
        tag.m_128359_("GoldenCoreDao", goldenCoreDao.name());
        tag.m_128379_("ChosenIdentity", chosenIdentity);
        tag.m_128359_("IdentityId", identityId);
        tag.m_128379_("EquippedTechnique", equippedTechnique);
        tag.m_128379_("InTribulation", inTribulation);
        tag.m_128379_("LooseImmortalTribulation", looseImmortalTribulation);
        tag.m_128405_("TribulationWaves", tribulationWavesRemaining);
        tag.m_128405_("TribulationBolts", tribulationBoltsPerWave);
        tag.m_128405_("TribulationStrikes", tribulationStrikesRemaining);
        tag.m_128405_("TribulationDamage", tribulationDamage);
        tag.m_128379_("MengPoSoupReady", mengPoSoupReady);
        tag.m_128379_("MengPoPathPending", mengPoPathPending);
        tag.m_128379_("SoulState", soulState);
        tag.m_128379_("SwordFlight", swordFlightActive);
        tag.m_128405_("SwordFlightSlot", swordFlightSlot);
        return tag;
    }

    public void deserializeNBT(CompoundTag tag) {
        if (tag == null) return;
        realm = enumOr(Realm.class, tag.m_128461_("Realm"), Realm.MORTAL);
        subStage = enumOr(SubStage.class, tag.m_128461_("SubStage"), SubStage.EARLY);
        cultivationProgress = Math.max(0L, tag.m_128454_("CultivationProgress"));
        if (tag.m_128441_("ProgressionV2")) {
            progression.load(tag.m_128469_("ProgressionV2"));
        } else {
            // Older saves keep no ladder: the stage's first layer stands in.
            progression.setQiLayer(realm == Realm.QI_REFINING ? ProgressionState.legacyLayer(subStage) : 1L);
        }
        physique = enumOr(Physique.class, tag.m_128461_("Physique"), Physique.ORDINARY);
        spiritRoot = enumOr(SpiritRoot.class, tag.m_128461_("SpiritRoot"), SpiritRoot.MIXED);
        race = enumOr(Race.class, tag.m_128461_("Race"), Race.HUMAN);
        currentQi = tag.m_128454_("CurrentQi");
        for (ZhenyuanAttr a : ZhenyuanAttr.values()) setAttr(a, tag.m_128451_("Attr." + a.name()));
        unallocatedZhenyuan = tag.m_128451_("UnallocatedZhenyuan");
        boneAge = tag.m_128441_("BoneAge") ? tag.m_128459_("BoneAge") : 16.0;
        essenceLifespanBonus = tag.m_128451_("EssenceLifespanBonus");
        foundationDao = enumOr(FoundationDao.class, tag.m_128461_("FoundationDao"), FoundationDao.NONE);
        goldenCoreDao = enumOr(GoldenCoreDao.class, tag.m_128461_("GoldenCoreDao"), GoldenCoreDao.NONE);
        chosenIdentity = tag.m_128471_("ChosenIdentity");
        identityId = tag.m_128461_("IdentityId");
        equippedTechnique = tag.m_128471_("EquippedTechnique");
        inTribulation = tag.m_128471_("InTribulation");
        looseImmortalTribulation = tag.m_128471_("LooseImmortalTribulation");
        tribulationWavesRemaining = tag.m_128451_("TribulationWaves");
        tribulationBoltsPerWave = tag.m_128451_("TribulationBolts");
        tribulationStrikesRemaining = tag.m_128451_("TribulationStrikes");
        tribulationDamage = tag.m_128451_("TribulationDamage");
        mengPoSoupReady = tag.m_128471_("MengPoSoupReady");
        mengPoPathPending = tag.m_128471_("MengPoPathPending");
        soulState = tag.m_128471_("SoulState");
        swordFlightActive = tag.m_128471_("SwordFlight");
        swordFlightSlot = tag.m_128441_("SwordFlightSlot") ? tag.m_128451_("SwordFlightSlot") : -1;
        if (tag.m_128441_("Difficulty")) {
            CultivationDifficulty[] all = CultivationDifficulty.values();
            difficulty = all[Math.max(0, Math.min(all.length - 1, tag.m_128451_("Difficulty")))];
        }
        if (tag.m_128441_("MortalLifespan")) mortalLifespan = tag.m_128451_("MortalLifespan");
        deathLifespanPenalty = tag.m_128451_("DeathLifespanPenalty");
        if (tag.m_128441_("PillDoses")) {
            CompoundTag pills = tag.m_128469_("PillDoses");
            zhenyuanPillDoses.clear();
            attributePillDoses.clear();
            for (String key : pills.m_128431_()) {
                String[] parts = key.split("\\.", 2);
                if (parts.length != 2) continue;
                PillTier tier = enumOr(PillTier.class, parts[1], null);
                if (tier == null) continue;
                if ("zhenyuan".equals(parts[0])) {
                    zhenyuanPillDoses.put(tier, pills.m_128451_(key));
                } else {
                    ZhenyuanAttr attr = enumOr(ZhenyuanAttr.class, parts[0], null);
                    if (attr != null) attributePillDoses.computeIfAbsent(attr, a -> new EnumMap<>(PillTier.class))
                            .put(tier, pills.m_128451_(key));
                }
            }
        }
        if (tag.m_128441_("QiSpring")) {
            CompoundTag spring = tag.m_128469_("QiSpring");
            qiSpring.clear();
            for (String key : spring.m_128431_()) {
                PillTier tier = enumOr(PillTier.class, key, null);
                if (tier != null) qiSpring.put(tier, spring.m_128454_(key));
            }
        }
    }

    /** Carries everything over to a new body (respawn, dimension change). */
    public void copyFrom(CultivationData other) {
        if (other == null || other == this) return;
        LivingEntity keep = owner;
        deserializeNBT(other.serializeNBT());
        swordFlightStack = other.swordFlightStack;
        owner = keep;
    }

    private static <E extends Enum<E>> E enumOr(Class<E> type, String name, E fallback) {
        if (name == null || name.isEmpty()) return fallback;
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException unknown) {
            return fallback;
        }
    }
}
