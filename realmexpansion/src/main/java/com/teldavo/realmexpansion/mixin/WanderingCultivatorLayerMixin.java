/*
 * Keeps a layer number for each wandering cultivator. The authoritative value lives in the
 * entity's persistent data under "teldavo_realm_expansion.layer", and a synced integer mirrors it
 * for clients. During Qi Refining, the host's qi layer takes precedence when the host's
 * layer-to-stage mapping agrees with NpcLayers.Layout. The autonomy-tick hook climbs one layer
 * once progress reaches the cap, and the getMaxCultivation hook swaps the cap for a cached
 * per-layer requirement. Breakthrough hooks push the qi layer to the end of the stage and choose
 * the burst effect, while spawn and load hooks set or carry over the starting layer. Every
 * injected hook except defineSynchedData swallows any Throwable, so a mismatch with the host
 * leaves the host's own behavior in place.
 */
package com.teldavo.realmexpansion.mixin;

import com.teldavo.cultivation.cultivation.ProgressionState;
import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.content.BreakthroughBursts;
import com.teldavo.realmexpansion.content.BreakthroughShow;
import com.teldavo.realmexpansion.content.NpcCraft;
import com.teldavo.realmexpansion.content.NpcCushions;
import com.teldavo.realmexpansion.content.NpcLayerHolder;
import com.teldavo.realmexpansion.content.NpcLayers;
import com.teldavo.realmexpansion.content.NpcPillTaker;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 散修的层级：层号存于持久数据，并同步一份展示层号给客户端。
 *
 * <p>层号随修为逐层上升，满层后交给宿主的破境；炼气期的层号跟随宿主的真气档。
 */
@Mixin(WanderingCultivatorEntity.class)
public abstract class WanderingCultivatorLayerMixin implements NpcLayerHolder, NpcPillTaker {

    /** 展示层号（同步给客户端）。 */
    @Unique private static final EntityDataAccessor<Integer> realmexp$LAYER =
            SynchedEntityData.m_135353_(WanderingCultivatorEntity.class, EntityDataSerializers.f_135028_);

    /**
     * The host's progress counter. climb compares it with getMaxCultivation and writes it back to
     * zero after each layer-up.
     */
    @Shadow(remap = false) private long cultivationProgress;
    /**
     * A positive value means the host is partway through a breakthrough, and climb then leaves
     * progress alone.
     */
    @Shadow(remap = false) private int npcBreakthroughTicks;

    /* 宿主的私有成员：realmexp$gainAttributes / realmexp$addQiSpring 靠这些把增益落到真实五维与丹效上。 */
    @Shadow(remap = false) @Final private static EntityDataAccessor<String> DATA_ZHENYUAN_CSV;
    /**
     * climb calls this after writing progress and the attribute CSV directly, so the host pushes
     * those changes out.
     */
    @Shadow(remap = false)
    private void syncCultivationProgressNow() {
    }

    @Shadow(remap = false)
    private void applyNpcDerivedCultivationAttributes(boolean apply) {
    }

    /**
     * climb returns early whenever the host reports that autonomy cannot run.
     */
    @Shadow(remap = false)
    private boolean canRunCultivationAutonomy() {
        return false;
    }

    /**
     * realmexp$addQiSpring forwards here only after checking tier and ticks.
     */
    @Shadow(remap = false)
    private void addQiSpringDuration(PillTier tier, long ticks) {
    }

    /** 真元五维一次性累加：负值按 0 计；上限 Integer.MAX_VALUE 防溢出；
     *  写回 CSV 后调 {@link #applyNpcDerivedCultivationAttributes(boolean)} 立刻重算派生修炼字段。 */
    @Override
    public void realmexp$gainAttributes(int[] deltas) {
        // 一次性把 CSV 串写满，避免逐维读写多次 DATA_ZHENYUAN_CSV。
        WanderingCultivatorEntity self = (WanderingCultivatorEntity) (Object) this;
        // A null or short array from either side counts as zeros for the missing slots.
        int[] cur = self.getZhenyuanAttrs();
        int[] next = new int[5];
        for (int i = 0; i < 5; i++) {
            // Base and delta are summed as long so the clamp sees the true total before narrowing.
            // For example, cur {3,5} with deltas {2,-4,7} yields 5 (3+2), 5 (the -4 counts as 0)
            // and 7 (missing base 0), giving the CSV "5,5,7,0,0".
            long base = cur != null && i < cur.length ? cur[i] : 0L;
            long d = deltas != null && i < deltas.length ? Math.max(0, deltas[i]) : 0L;
            next[i] = (int) Math.min(Integer.MAX_VALUE, base + d);
        }
        self.m_20088_().m_135381_(DATA_ZHENYUAN_CSV,
                next[0] + "," + next[1] + "," + next[2] + "," + next[3] + "," + next[4]);
        applyNpcDerivedCultivationAttributes(false);
    }

    /** 真气泉：把时长交给宿主登记。tier 为空或时长不为正时忽略。 */
    @Override
    public void realmexp$addQiSpring(PillTier tier, long ticks) {
        if (tier == null || ticks <= 0) {
            return;
        }
        addQiSpringDuration(tier, ticks);
    }

    /**
     * getMaxCultivation 结果的缓存：键由境界、阶与层号拼成，每 100 tick 重算一次。
     */
    @Unique private long realmexp$cachedMax = -1;
    /**
     * A key of MIN_VALUE together with a cachedMax of -1 forces a recompute on the first call.
     * climb resets this key to invalidate the cache after a layer-up.
     */
    @Unique private long realmexp$cachedFor = Long.MIN_VALUE;
    @Unique private long realmexp$cachedAt = Long.MIN_VALUE;

    @Unique
    private WanderingCultivatorEntity realmexp$self() {
        return (WanderingCultivatorEntity) (Object) this;
    }

    /**
     * Registers the synced layer with default 0 at the end of the host's registration. Every later
     * get or set of realmexp$LAYER depends on this entry existing.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"), require = 0)
    private void realmexp$defineLayer(CallbackInfo ci) {
        realmexp$self().m_20088_().m_135372_(realmexp$LAYER, 0);
    }

    /** NPC 侧的展示层号。 */
    @Override
    public int realmexp$shownLayer() {
        // On a client this is whatever value the server last synced; it stays 0 while layering is
        // off.
        return realmexp$self().m_20088_().m_135370_(realmexp$LAYER);
    }

    /**
     * NPC 的层号以本 Mod 持久数据为准，按当前境界与阶校正后写回，并同步展示层号。
     */
    @Unique
    private int realmexp$layer() {
        WanderingCultivatorEntity e = realmexp$self();
        CompoundTag data = e.getPersistentData();
        // A missing key reads as 0, which the settle helpers receive as "no remembered layer".
        int remembered = data.m_128451_("teldavo_realm_expansion.layer");
        Realm realm = e.getRealm();
        String owner = data.m_128461_("teldavo_realm_expansion.layer_realm");
        int layer;
        // Immortal realms settle across realms and are told whether the stored owner matches the
        // current realm; other realms settle within the current substage. Both paths get a random
        // int below 64.
        if (NpcLayers.immortal(realm)) {
            layer = NpcLayers.Layout.settleAcross(remembered, realm.name().equals(owner), e.m_217043_().m_188503_(64));
        } else {
            layer = NpcLayers.Layout.settle(remembered, e.getSubStage(), e.m_217043_().m_188503_(64));
        }
        if (realm != null && !realm.name().equals(owner)) {
            /* 记下层号所属的境界，换境界后可识别。 */
            data.m_128359_("teldavo_realm_expansion.layer_realm", realm.name());
        }
        /* 炼气期的读数以真气档为先。 */
        int qi = realmexp$followQi(e);
        // followQi returns 0 when it declines, so only a positive qi layer overrides the settled
        // value.
        if (qi > 0) {
            layer = qi;
        }
        // Writes the tag and the synced data only when the value changed, which avoids a resync on
        // every call from getMaxCultivation.
        if (layer != remembered) {
            data.m_128405_("teldavo_realm_expansion.layer", layer);
        }
        if (realmexp$self().m_20088_().m_135370_(realmexp$LAYER) != layer) {
            realmexp$self().m_20088_().m_135381_(realmexp$LAYER, layer);
        }
        return layer;
    }

    /* 一次性探测宿主 ProgressionState 的真气档→阶是否与 {@link NpcLayers.Layout#stageOf} 一致；
     * 探测出错视为不一致。结果缓存。 */
    @Unique private static Boolean realmexp$qiLadder;

    /**
     * The probe runs once and is cached in a static Boolean. After that, every entity reuses the
     * verdict.
     */
    @Unique
    private static boolean realmexp$qiLadder() {
        Boolean r = realmexp$qiLadder;
        if (r == null) {
            try {
                ProgressionState p = new ProgressionState();
                // 用 NpcLayers.Layout.stageOf 校验宿主的档→阶映射，不重复声明布局表。
                boolean ok = true;
                // Including ok in the loop condition stops the check at the first layer whose
                // stage differs.
                for (int layer = 1; ok && layer <= 10; layer++) {
                    p.setQiLayer(layer);
                    if (p.qiStage() != NpcLayers.Layout.stageOf(layer)) {
                        ok = false;
                    }
                }
                r = ok;
            } catch (Throwable t) {
                r = false;
            }
            realmexp$qiLadder = r;
        }
        return r;
    }

    /**
     * 炼气期里散修的层号跟随真气档：{@code qiLayer ≥ 1} 且落在当前阶内时直接取用。0 = 不接管。
     */
    @Unique
    private static int realmexp$followQi(WanderingCultivatorEntity e) {
        try {
            // The qi layer is followed only in Qi Refining and only when the probe agreed.
            if (e.getRealm() != Realm.QI_REFINING || !realmexp$qiLadder()) return 0;
            /* 层号 = min(真气档, NpcLayers.Layout.TOTAL)。 */
            long qi = e.qiLayer();
            // A negative qi layer becomes 0 and anything at or above TOTAL becomes TOTAL. The
            // value is then used only if it fits the current substage; otherwise 0 is returned and
            // layer() keeps its settled value.
            int shown = qi >= NpcLayers.Layout.TOTAL ? NpcLayers.Layout.TOTAL : (int) Math.max(0, qi);
            return shown > 0 && NpcLayers.Layout.fits(shown, e.getSubStage()) ? shown : 0;
        } catch (Throwable t) {
            return 0;
        }
    }

    /** 炼气期把真气档至少抬到给定值；只在真要前进时才写一次。 */
    @Unique
    private static void realmexp$qiAtLeast(WanderingCultivatorEntity e, long uncapped) {
        try {
            // Only raises the qi layer and never lowers it. Writing only when behind avoids
            // redundant updates.
            if (e.getRealm() == Realm.QI_REFINING && realmexp$qiLadder()
                    && uncapped >= 1 && e.qiLayer() < uncapped) {
                e.setQiLayer(uncapped);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * 老存档（无 ProgressionV2）的 NPC：把存下的层号带进真气档，免得读档后退层。
     */
    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"), require = 0)
    private void realmexp$oldSaveKeepsItsLayer(CompoundTag tag, CallbackInfo ci) {
        try {
            // A tag holding ProgressionV2 already carries the qi layer, so the carry-over is
            // skipped for it.
            if (tag == null || tag.m_128441_("ProgressionV2")
                    || !RealmExpansionConfig.npcLayers()) {
                return;
            }
            WanderingCultivatorEntity e = realmexp$self();
            // Reads the saved layer from the ForgeData subtag first and falls back to the
            // persistent data when that yields 0.
            int saved = tag.m_128469_("ForgeData").m_128451_("teldavo_realm_expansion.layer");
            if (saved <= 0) {
                saved = e.getPersistentData().m_128451_("teldavo_realm_expansion.layer");
            }
            SubStage stage = e.getSubStage();
            // PEAK and layers outside the current stage are not carried over, so the qi layer
            // cannot be pushed past the stage the save holds.
            if (saved <= 0 || stage == SubStage.PEAK || !NpcLayers.Layout.fits(saved, stage)) {
                return;
            }
            realmexp$qiAtLeast(e, saved);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 开关语义层：配置开且该境界真的分层时才接管；否则把展示层号钉回 0。
     */
    @Unique
    private boolean realmexp$layered() {
        WanderingCultivatorEntity e = realmexp$self();
        boolean on = RealmExpansionConfig.npcLayers()
                && NpcLayers.climbs(e.getRealm());
        // Pinning the synced value to 0 while layering is off stops clients from showing a stale
        // layer.
        if (!on && realmexp$self().m_20088_().m_135370_(realmexp$LAYER) != 0) {
            realmexp$self().m_20088_().m_135381_(realmexp$LAYER, 0);
        }
        return on;
    }

    /**
     * 新生成的凡人从初期第一层起步；指定过阶的生成不动。
     */
    @Inject(method = "finalizeSpawn", at = @At("RETURN"), require = 0)
    private void realmexp$mortalsStartAtTheFirstLayer(ServerLevelAccessor level,
            DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData data, CompoundTag tag,
            CallbackInfoReturnable<SpawnGroupData> cir) {
        WanderingCultivatorEntity e = realmexp$self();
        try {
            // Runs only on the server, and only with the config switch on.
            if (e.m_9236_().f_46443_
                    || !RealmExpansionConfig.npcMortalsStartAtFirstLayer()) {
                return;
            }
            if (e.getRealm() != Realm.MORTAL) {
                return;
            }
            /* 指定过阶的生成以它要的那阶为准，不在此覆写。 */
            if (tag != null && tag.m_128441_("forcedSubStageId")) {
                return;
            }
            if (e.getSubStage() != SubStage.EARLY) {
                /* 不在初期时用快照重设为凡人初期。 */
                e.applySectCultivationSnapshot(Realm.MORTAL, SubStage.EARLY, 0);
            }
            // Re-checked after the snapshot: if the reset did not reach EARLY, the layer is left
            // alone rather than written for the wrong stage.
            if (e.getSubStage() != SubStage.EARLY) {
                return;
            }
            e.getPersistentData().m_128405_("teldavo_realm_expansion.layer", NpcLayers.Layout.first(SubStage.EARLY));
            realmexp$self().m_20088_().m_135381_(realmexp$LAYER, NpcLayers.Layout.first(SubStage.EARLY));
        } catch (Throwable ignored) {
            // 这里出错不能妨碍生成。
        }
    }

    /* 破境前的境界序号，供 RETURN 时判断是否换了大境界；-1 = 未知。 */
    @Unique private int realmexp$realmBefore = -1;

    /**
     * 破境前：记下起点境界，并把真气档前进到本阶末。
     */
    @Inject(method = "applyNpcBreakthroughSuccess", at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$beforeBreakthrough(CallbackInfo ci) {
        WanderingCultivatorEntity e = realmexp$self();
        try {
            // A failure here leaves -1, which makes breakthroughSeen fall back to the STAGE
            // effect.
            realmexp$realmBefore = e.getRealm().ordinal();
        } catch (Throwable ignored) {
            realmexp$realmBefore = -1;
        }
        try {
            SubStage stage = e.getSubStage();
            // PEAK has no later stage inside the realm, so it is skipped. Otherwise the target is
            // one below the next stage's first legacy layer; if legacyLayer(next) returned 4, the
            // qi layer would be raised to 3.
            if (stage != SubStage.PEAK && realmexp$layered()) {
                /* 只把真气档前进到本阶末，不为下一阶预写首层。 */
                realmexp$qiAtLeast(e, ProgressionState
                        .legacyLayer(stage.next()) - 1L);
            }
        } catch (Throwable ignored) {
        }
    }

    /** 破境动效：换了大境界用境界动效，否则用阶动效。 */
    @Inject(method = "applyNpcBreakthroughSuccess", at = @At("RETURN"), remap = false, require = 0)
    private void realmexp$breakthroughSeen(CallbackInfo ci) {
        WanderingCultivatorEntity e = realmexp$self();
        try {
            if (!(e.m_9236_() instanceof ServerLevel level)
                    || !RealmExpansionConfig.npcShowBreakthroughs()) {
                return;
            }
            // Compares with the realm recorded at HEAD; a successful breakthrough that stays in
            // the same realm plays the stage effect.
            int realm = e.getRealm().ordinal();
            /* 境界变了才按大境界播。 */
            BreakthroughShow.Kind kind = realmexp$realmBefore >= 0 && realm != realmexp$realmBefore
                    ? BreakthroughShow.Kind.REALM : BreakthroughShow.Kind.STAGE;
            BreakthroughBursts.burst(level, e, BreakthroughShow.tier(
                    realm, Realm.MORTAL.ordinal()), kind);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 分层时按层号改写修为上限（服务端），结果经缓存。
     */
    @Inject(method = "getMaxCultivation", at = @At("RETURN"), cancellable = true, remap = false, require = 0)
    private void realmexp$layerRequirement(CallbackInfoReturnable<Long> cir) {
        WanderingCultivatorEntity e = realmexp$self();
        // Clients keep the host's value, and only the server substitutes the layer requirement.
        if (e.m_9236_().f_46443_) {
            return;
        }
        try {
            if (!realmexp$layered()) {
                return;
            }
            Realm realm = e.getRealm();
            SubStage stage = e.getSubStage();
            int layer = realmexp$layer();
            /* 缓存键：境界 | 阶 | 层号。 */
            long deriv = ((long) realm.ordinal() << 16) | ((long) stage.ordinal() << 8) | layer;
            long t = e.m_9236_().m_46467_();
            /* 键变了、超过 100 tick 或缓存无效时重算。 */
            if (deriv != realmexp$cachedFor || (t - realmexp$cachedAt) >= 100L || realmexp$cachedMax <= 0) {
                Long base = cir.getReturnValue();
                realmexp$cachedMax = NpcLayers.requirement(realm, stage, layer,
                        e.getPhysique(), base == null ? 1L : base);
                realmexp$cachedFor = deriv;
                realmexp$cachedAt = t;
            }
            cir.setReturnValue(realmexp$cachedMax);
        } catch (Throwable ignored) {
        }
    }

    /**
     * 修炼节奏：修为进满且未到阶尾时就地升一层；到阶尾则交给宿主的破境。
     */
    @Inject(method = "tickNpcCultivationAutonomy", at = @At("HEAD"), remap = false, require = 0)
    private void realmexp$climb(CallbackInfoReturnable<Boolean> cir) {
        WanderingCultivatorEntity e = realmexp$self();
        if (e.m_9236_().f_46443_ || !(e.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        try {
            // Checked first so the hook never advances layers while the host cannot cultivate or
            // is mid-breakthrough.
            if (!canRunCultivationAutonomy() || npcBreakthroughTicks > 0) {
                // 破境期间不抢进度
                return;
            }
            boolean layered = realmexp$layered();
            int layer = layered ? realmexp$layer() : 0;
            SubStage stage = e.getSubStage();
            /* 已过破境的境界不卡阶尾。 */
            boolean pastBreakthrough = NpcLayers.pastBreakthrough(e.getRealm());
            // Without layering, every non-past realm counts as stage end, which leaves all
            // progress handling to the host.
            boolean atStageEnd = !pastBreakthrough && (!layered || layer >= NpcLayers.Layout.last(stage));
            // This call passes through realmexp$layerRequirement, so the comparison uses the layer
            // requirement rather than the host cap.
            boolean upgradeReady = cultivationProgress >= e.getMaxCultivation();

            /* 阶尾且修为已满时，蒲团与炼制的逻辑可以动手。 */
            NpcCushions.tick(e, level, atStageEnd && upgradeReady);

            NpcCraft.tick(e, level, atStageEnd && upgradeReady);

            if (atStageEnd) {
                return; // 阶尾交给宿主破境
            }
            if (!upgradeReady) {
                return; // 层内爬坡，不升层
            }
            // 不分层或已到天梯末层：没有层可升。
            if (pastBreakthrough && (!layered || layer >= HeavenLadder.Rules.LAYERS)) {
                return;
            }

            // ① 层就地累进
            int next = layer + 1;
            // The tag, the synced value and the qi layer are all advanced together, so the next
            // call to layer() settles on the same number.
            e.getPersistentData().m_128405_("teldavo_realm_expansion.layer", next);
            realmexp$self().m_20088_().m_135381_(realmexp$LAYER, next);
            realmexp$qiAtLeast(e, next);
            // 修为清零，并让上限缓存失效。
            cultivationProgress = 0L;
            // Resetting the key makes the next getMaxCultivation call recompute the cap for the
            // new layer.
            realmexp$cachedFor = Long.MIN_VALUE;

            // ② 按配置给升层的属性加点，全为 0 时不动。
            int every = RealmExpansionConfig.npcEveryAttributePerLayer(e.getRealm());
            int points = RealmExpansionConfig.npcPointsPerLayer(e.getRealm());
            if (every > 0 || points > 0) {
                // withGains receives the current attributes, the two configured amounts and a
                // random source bounded by 5, the CSV's field count.
                String newCsv = NpcLayers.withGains(e.getZhenyuanAttrs(), every, points,
                        () -> e.m_217043_().m_188503_(5));
                realmexp$self().m_20088_().m_135381_(DATA_ZHENYUAN_CSV, newCsv);
                applyNpcDerivedCultivationAttributes(false);
            }

            // ③ 同步进度
            syncCultivationProgressNow();

            // ④ 升层动效
            if (RealmExpansionConfig.npcShowBreakthroughs()) {
                BreakthroughBursts.burst(level, e, BreakthroughShow.tier(
                        e.getRealm().ordinal(), Realm.MORTAL.ordinal()),
                        BreakthroughShow.Kind.LAYER);
            } else {
                /* 关掉破境动效时仍保留简单的粒子与音效。 */
                level.m_8767_(ParticleTypes.f_123810_,
                        e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 12, 0.4, 0.6, 0.4, 0.02);
                level.m_5594_(null, e.m_20183_(), SoundEvents.f_144243_,
                        SoundSource.NEUTRAL, 0.6F, 1.2F);
            }
        } catch (Throwable ignored) {
            // 层级修炼是加法——宿主方法对不上时不该把整段修炼断掉。
        }
    }
}
