/*
 * Runs each player's heaven climb. The breakthrough key either raises the player one layer inside
 * a layered realm or, at the top step, starts a lightning tribulation that decides whether they
 * cross into the next realm. Running tribulations live in the static STORMS map, keyed by player
 * UUID. The end-phase player tick advances a storm bolt by bolt and wave by wave until survive,
 * while death or logout ends it through fall, which drops layers and sets a waiting time. With no
 * storm running, the tick periodically migrates an old heaven place or begins the climb. set and
 * raise let other code place or raise a player directly, and both discard any storm first.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.cultivation.event.DaoAncestorAdmissionHandler;
import com.teldavo.cultivation.event.SectProtectionDomeHandler;
import com.teldavo.cultivation.event.TimeStasisHandler;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.cultivation.network.TribulationCloudPacket;
import com.teldavo.cultivation.util.ControlledLightningHelper;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.IHeavenState;
import com.teldavo.realmexpansion.LayerPayout;
import com.teldavo.realmexpansion.RealmExpansionLog;
import com.teldavo.realmexpansion.config.HeavenConfig;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;
import com.teldavo.realmexpansion.network.HeavenRealmPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavenRealms {
    /**
     * Margin before a storm's first bolt: the first bolt is due 20 ticks after the key press, and
     * the margin is also added to the cloud duration requested at the start.
     */
    static final int CLOUD_MARGIN_TICKS = 20;
    static final int CLOUD_LIFE_TICKS = 80;
    static final int CLOUD_AGAIN_TICKS = 20;
    /**
     * Period of the look checks and of the cloud refresh, and the pause before each new wave. Half
     * of it (10 ticks) separates bolts within a wave, and four times it (80) caps any cloud
     * duration sent.
     */
    static final int LOOK_EVERY_TICKS = 20;

    /**
     * An entry exists exactly while a tribulation runs for that player, which is what
     * inTribulation tests. Server start and server stop both clear the map, so storms never carry
     * across a restart.
     */
    private static final Map<UUID, Storm> STORMS = new HashMap<>();
    /**
     * True from ServerStoppingEvent until ServerStoppedEvent. onLogout passes it to leavingFalls
     * so that logouts caused by shutdown can be treated differently.
     */
    private static volatile boolean stopping;

    /**
     * Boolean key written into the persistent data of each bolt spawned by strike.
     */
    static final String TRIBULATION_LIGHTNING = "teldavo_cultivation.tribulation_lightning";

    static {
        // Installs the key hook for HeavenLadder. Non-server players get false, and because of the
        // short-circuit &&, onBreakthroughKey runs only once keyMayAct has passed.
        HeavenLadder.breakthroughKey = player -> player instanceof ServerPlayer p
                && keyMayAct(p) && onBreakthroughKey(p);
    }

    private HeavenRealms() {}

    /**
     * Refuses when either of the two player checks fails. Otherwise it defers to the time-stasis
     * check, and if that call throws anything, including linkage errors, the key is allowed.
     */
    static boolean keyMayAct(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_()) {
            return false;
        }
        try {
            return !TimeStasisHandler.isEntityStopped(player);
        } catch (Throwable olderVersion) {
            return true;
        }
    }

    /**
     * Mutable progress of one tribulation. waveAt counts from 1, boltInWave counts bolts already
     * struck in the current wave, and nextBolt is the game time at which tickStorm acts next.
     */
    private static final class Storm {
        final String from;
        final String to;
        final int waves;
        final int bolts;
        final int damage;
        int waveAt = 1;
        int boltInWave = 0;
        long nextBolt;

        Storm(String from, String to, int waves, int bolts, int damage, long nextBolt) {
            this.from = from;
            this.to = to;
            this.waves = waves;
            this.bolts = bolts;
            this.damage = damage;
            this.nextBolt = nextBolt;
        }
    }

    public static boolean inTribulation(ServerPlayer player) {
        return player != null && STORMS.containsKey(player.m_20148_());
    }

    /** Handles the breakthrough key while climbing: a layer up, or the tribulation into the next realm. */
    public static boolean onBreakthroughKey(ServerPlayer player) {
        // Returns false only when the player is not climbing; from then on the key counts as
        // handled, even when a message is the only result. A running storm is reported before
        // anything else, so pressing again mid-storm never restarts it.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (!HeavenLadder.climbing(data)) {
            return false;
        }
        IHeavenState state = (IHeavenState) data;
        String realm = data.getRealm().name();
        int layer = state.realmexp$heavenLayer();
        if (inTribulation(player)) {
            tell(player, "tribulation_running");
            return true;
        }
        // The step for the current realm and layer picks one of three outcomes: summit (nothing
        // above), layer up within the realm, or a tribulation to cross into the next realm.
        HeavenLadder.Rules.Step step = HeavenLadder.Rules.stepFrom(realm, layer);
        if (step == HeavenLadder.Rules.Step.SUMMIT) {
            tell(player, "summit", data.realmDisplayName());
            return true;
        }
        // Progress must reach the requirement of the current layer before either a layer up or a
        // tribulation; this check comes before the waiting check.
        long need = HeavenLadder.requirement(data);
        if (!HeavenLadder.Rules.full(data.getCultivationProgress(), need)) {
            tell(player, "not_full", HeavenLadder.name(data));
            return true;
        }
        if (step == HeavenLadder.Rules.Step.LAYER_UP) {
            int next = HeavenLadder.Rules.layerUp(layer);
            move(player, data, realm, next, true);
            tell(player, "layer", HeavenLadder.name(data));
            // On reaching layer 10 of DALUO_GOLDEN_IMMORTAL the player is shown both possible next
            // realms, false and true road. The road actually taken is chosen at crossing time from
            // the player's m_6144_ state.
            if ("DALUO_GOLDEN_IMMORTAL".equals(realm) && next >= 10) {
                tell(player, "fork", realmName(HeavenLadder.Rules.next(realm, false)),
                        realmName(HeavenLadder.Rules.next(realm, true)));
            }
            ServerLevel level = player.m_284548_();
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return true;
        }
        // After a failed tribulation, fall stores a game-time deadline; secondsLeft turns the
        // remaining ticks into seconds, and any positive value blocks a new attempt.
        long now = player.m_9236_().m_46467_();
        long seconds = HeavenLadder.Rules.secondsLeft(now, state.realmexp$heavenWaitUntil());
        if (seconds > 0L) {
            tell(player, "waiting", seconds);
            return true;
        }
        String to = HeavenLadder.Rules.next(realm, player.m_6144_());
        if (to == null) {
            tell(player, "summit", data.realmDisplayName());
            return true;
        }
        // Admission to DAO_ANCESTOR is checked before the storm, so a refused player never goes
        // through the lightning. crossInto checks it again when the storm is survived.
        if ("DAO_ANCESTOR".equals(to) && !admit(player, Realm.DAO_ANCESTOR)) {
            return true;
        }
        beginStorm(player, realm, to, now);
        return true;
    }

    /** Moves to the given layer of the realm, optionally paying the step reward, and syncs. */
    static void move(ServerPlayer player, CultivationData data, String realm, int layer, boolean pay) {
        // place also zeroes progress. The payout uses the step of the realm being moved within,
        // and the sync comes last so clients see the final layer.
        place(data, realm, layer);
        if (pay) {
            pay(data, HeavenLadder.Rules.stepOf(realm));
        }
        sync(player, data);
    }

    /** Sets the heaven place and resets the cultivation progress. */
    static void place(CultivationData data, String realm, int layer) {
        ((IHeavenState) data).realmexp$setHeaven(realm, layer, 0L);
        // The heaven place is written with a zero third value, and the main cultivation progress
        // is reset too, so each layer starts empty.
        data.setCultivationProgress(0L);
    }

    /** Crosses into the named realm at its first layer; false if it is no realm or admission is refused. */
    static boolean crossInto(ServerPlayer player, CultivationData data, String to, boolean pay) {
        Realm next;
        try {
            // An unknown name fails here, before anything on the player has changed.
            next = Realm.valueOf(to);
        } catch (IllegalArgumentException notARealm) {
            return false;
        }
        // Admission is asked before any field is written, so a refusal leaves realm, sub-stage and
        // heaven place untouched.
        if (!admit(player, next)) {
            return false;
        }
        data.setRealm(next);
        data.setSubStage(SubStage.EARLY);
        data.setCurrentQi(data.getCurrentQi());
        // Every crossing lands on layer 1 with zero progress, and the paid step is that of the
        // realm being entered.
        place(data, to, 1);
        if (pay) {
            pay(data, HeavenLadder.Rules.stepOf(to));
        }
        try {
            // Failures of the admission reconcile are swallowed, so the crossing stands even if
            // that handler throws.
            DaoAncestorAdmissionHandler.reconcilePlayer(player);
        } catch (Throwable ignored) {}
        sync(player, data);
        return true;
    }

    /**
     * When the admission handler throws, every realm except DAO_ANCESTOR is admitted.
     */
    static boolean admit(ServerPlayer player, Realm realm) {
        try {
            return DaoAncestorAdmissionHandler.admitPlayer(player, realm);
        } catch (Throwable notThere) {
            return realm != Realm.DAO_ANCESTOR;
        }
    }

    /** Step payout, recorded via LayerPayout.
     */
    static void pay(CultivationData data, int step) {
        // Truncates the figures to ints. Only positive amounts are applied, and lifespan years are
        // applied as a negative bone-age change.
        double[] figures = payFigures(step);
        int gain = (int) figures[0];
        if (gain > 0) {
            data.addAllZhenyuanAttributes(gain);
            LayerPayout.record(data, LayerPayout.allAttributes(gain));
        }
        int zhenyuan = (int) figures[1];
        if (zhenyuan > 0) {
            data.addUnallocatedZhenyuan(zhenyuan);
        }
        double years = figures[2];
        if (years > 0.0D) {
            data.addBoneAge(-years);
        }
    }

    /** {attribute gain, zhenyuan reward, lifespan bonus years} for a step; all zero when the config is not ready.
 */
    static double[] payFigures(int step) {
        // Every step's figures come from the TRIBULATION_TRANSCENDENCE layer settings, with
        // MAHAYANA's attribute gain as the lower reference. If MAHAYANA has no entry, the top gain
        // is used for both. Zhenyuan and years are clamped at zero, and any exception, such as
        // config values not yet loaded, yields zeros.
        try {
            RealmExpansionConfig.RealmLayerSettings top = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(Realm.TRIBULATION_TRANSCENDENCE);
            RealmExpansionConfig.RealmLayerSettings below = RealmExpansionConfig.GENERIC_REALM_LAYERS.get(Realm.MAHAYANA);
            if (top == null) {
                return new double[]{0.0D, 0.0D, 0.0D};
            }
            int gain = HeavenLadder.Rules.attributeGain(top.attributeGain.get(),
                    below == null ? top.attributeGain.get() : below.attributeGain.get(), step);
            return new double[]{
                    gain,
                    Math.max(0, top.zhenyuanReward.get()),
                    Math.max(0.0D, top.lifespanBonusYears.get())};
        } catch (Throwable notReady) {
            return new double[]{0.0D, 0.0D, 0.0D};
        }
    }

    /** Everything a raise from one place to another would hand out, as {zhenyuan, attribute points}.
 */
    public static long[] planned(int fromPlace, int fromLayer, int toPlace, int toLayer) {
        // Mirrors raise without changing anything. For each pay that raisePays lists, the step is
        // the target's rank minus 9, points add five times that step's attribute gain, and
        // zhenyuan adds its reward. Lifespan years are not included.
        long zhenyuan = 0L;
        long points = 0L;
        for (int paid : HeavenLadder.Rules.raisePays(nameAt(fromPlace), fromLayer,
                nameAt(toPlace), toLayer)) {
            double[] figures = payFigures(HeavenLadder.Rules.RANKS[paid] - 9);
            points += 5L * (long) figures[0];
            zhenyuan += (long) figures[1];
        }
        return new long[]{zhenyuan, points};
    }

    /**
     * Places are 1-based and clamped into range before indexing. Place 0 gives NAMES[0], and any
     * place above NAMES.length gives the last name.
     */
    static String nameAt(int place) {
        return HeavenLadder.Rules.NAMES[Math.max(1, Math.min(HeavenLadder.Rules.NAMES.length, place)) - 1];
    }

    /**
     * Wave count and bolt damage grow with the step of the realm being left, and at least one bolt
     * per wave is enforced. The first cloud request covers the whole storm plus the margin, but
     * cloud caps it at 80 ticks, which is why tickStorm keeps refreshing it.
     */
    private static void beginStorm(ServerPlayer player, String from, String to, long now) {
        int step = HeavenLadder.Rules.stepOf(from);
        int waves = HeavenLadder.Rules.waves(step, HeavenConfig.wavesFirst, HeavenConfig.wavesStep);
        int bolts = Math.max(1, HeavenConfig.boltsPerWave);
        int damage = HeavenLadder.Rules.damage(step, HeavenConfig.boltDamageFirst, HeavenConfig.boltDamageStep);
        STORMS.put(player.m_20148_(), new Storm(from, to, waves, bolts, damage, now + CLOUD_MARGIN_TICKS));
        cloud(player, HeavenLadder.Rules.durationTicks(waves, bolts) + CLOUD_MARGIN_TICKS);
        tell(player, "tribulation", realmName(to), waves);
        waveLine(player, STORMS.get(player.m_20148_()));
    }

    /** Display name of the realm, or the raw name as a literal if it is no Realm. */
    static net.minecraft.network.chat.Component realmName(String realm) {
        try {
            return Realm.valueOf(realm).displayName();
        } catch (IllegalArgumentException notARealm) {
            return net.minecraft.network.chat.Component.m_237113_(realm);
        }
    }

    /**
     * Does nothing for a null storm; otherwise shows the current wave number against the total.
     */
    private static void waveLine(ServerPlayer player, Storm storm) {
        if (storm == null) {
            return;
        }
        player.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                "message.teldavo_realm_expansion.heaven.wave", storm.waveAt, storm.waves), true);
    }

    /**
     * The sky look comes from the player's current realm and tribulation flags; with no capability
     * data nothing is sent. The duration is clamped to 0..80 ticks, and 0 is sent when a storm
     * ends. Any failure, such as a mismatched cultivation mod, is swallowed.
     */
    private static void cloud(ServerPlayer player, int ticks) {
        try {
            CultivationData data = CultivationCapability.get(player).orElse(null);
            TribulationSkyProfile sky = data == null ? null : TribulationSkyProfile.of(
                    data.getRealm(), TribulationHandler.isMetamorphosis(data),
                    data.isLooseImmortalTribulationActive(), data.getSubStage() == SubStage.PEAK);
            if (sky == null) {
                return;
            }
            ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new TribulationCloudPacket(player.m_19879_(), player.m_20148_(),
                            player.m_284548_().m_46472_().m_135782_(),
                            Math.max(0, Math.min(LOOK_EVERY_TICKS * 4, ticks)), sky.palette(), sky.scale()));
        } catch (Throwable ignored) {}
    }

    /**
     * Traced with 3 bolts and 2 waves starting at time 100: bolts fall at 120, 130 and 140. At 150
     * wave 2 begins and the next bolt is set for 170. Bolts fall at 170, 180 and 190, and at 200
     * the last wave is complete, so survive runs.
     */
    private static void tickStorm(ServerPlayer player, Storm storm) {
        long now = player.m_9236_().m_46467_();
        // Every 20 game ticks the cloud is re-sent for 80 ticks, so it never lapses between
        // refreshes.
        if (now % LOOK_EVERY_TICKS == 0L) {
            cloud(player, LOOK_EVERY_TICKS * 4);
        }
        if (now < storm.nextBolt) {
            return;
        }
        if (storm.boltInWave >= storm.bolts) {
            if (storm.waveAt >= storm.waves) {
                survive(player, storm);
                return;
            }
            storm.waveAt++;
            storm.boltInWave = 0;
            storm.nextBolt = now + LOOK_EVERY_TICKS;
            waveLine(player, storm);
            return;
        }
        strike(player, storm.damage);
        storm.boltInWave++;
        storm.nextBolt = now + LOOK_EVERY_TICKS / 2L;
    }

    /** Spawns a visual-only tribulation bolt at the player and deals the softened damage directly.
 */
    private static void strike(ServerPlayer player, int damage) {
        // The bolt is spawned even when no damage follows, so the visual still plays at zero
        // damage.
        ServerLevel level = (ServerLevel) player.m_284548_();
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
            bolt.m_20874_(true);
            ControlledLightningHelper.mark(bolt);
            bolt.getPersistentData().m_128379_(TRIBULATION_LIGHTNING, true);
            level.m_7967_(bolt);
        }
        // Zero damage, or a failing player check, ends here after the bolt has already been
        // spawned.
        if (damage <= 0 || !player.m_6084_()) {
            return;
        }
        float amount = softened(player, damage);
        if (amount > 0.0F) {
            player.f_19802_ = 0;
            player.m_6469_(boltSource(level, bolt, player), amount);
        }
    }

    /** Applies the morality multiplier and the sect dome absorption; each is skipped if unavailable.
 */
    static float softened(ServerPlayer player, int damage) {
        // The morality multiplier is applied first, then the dome absorption works on that result.
        // If either call throws, the amount from the previous stage is kept; if both throw, the
        // raw damage passes through.
        float amount = damage;
        try {
            amount = MoralityHelper.applyTribulationDamageMultiplier(
                    MoralityHelper.playerMorality(player), amount);
        } catch (Throwable ignored) {}
        try {
            amount = SectProtectionDomeHandler.absorbTribulationDamage(player, amount);
        } catch (Throwable ignored) {}
        return amount;
    }

    /**
     * With no bolt, or when the damage type lookup throws, it falls back to the player's generic
     * damage source from m_269548_.
     */
    private static DamageSource boltSource(ServerLevel level, LightningBolt bolt,
                                                 ServerPlayer player) {
        if (bolt == null) {
            return player.m_269291_().m_269548_();
        }
        try {
            return new DamageSource(
                    level.m_9598_().m_175515_(Registries.f_268580_)
                            .m_246971_(DamageTypes.f_268450_),
                    bolt);
        } catch (RuntimeException noType) {
            return player.m_269291_().m_269548_();
        }
    }

    /**
     * The storm entry and the cloud are removed before any check, so the tribulation ends even if
     * the crossing is then skipped. Skips happen when the player stopped climbing, left
     * storm.from, or mayEnter rejects the current layer, and none of them carries a penalty.
     */
    private static void survive(ServerPlayer player, Storm storm) {
        STORMS.remove(player.m_20148_());
        cloud(player, 0);
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (!HeavenLadder.climbing(data)) {
            return;
        }
        IHeavenState state = (IHeavenState) data;
        if (!storm.from.equals(data.getRealm().name())
                || !HeavenLadder.Rules.mayEnter(storm.from, state.realmexp$heavenLayer(), storm.to)) {
            return;
        }
        if (!crossInto(player, data, storm.to, true)) {
            return;
        }
        // A successful crossing clears any waiting deadline left from an earlier failure.
        state.realmexp$setHeavenWaitUntil(0L);
        tell(player, "crossed", HeavenLadder.name(data));
        ServerLevel level = player.m_284548_();
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    /**
     * Doing nothing when no storm is stored keeps fall idempotent, so a death followed by a logout
     * is only penalised once.
     */
    private static void fall(ServerPlayer player) {
        Storm storm = STORMS.remove(player.m_20148_());
        if (storm == null) {
            return;
        }
        cloud(player, 0);
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (!HeavenLadder.climbing(data)) {
            return;
        }
        IHeavenState state = (IHeavenState) data;
        // The layer to drop to comes from fallen, and the wait is configured seconds times 20
        // ticks, with negatives treated as 0. For example, 30 seconds at time 1000 blocks retries
        // until 1600. The drop pays nothing.
        int back = HeavenLadder.Rules.fallen(state.realmexp$heavenLayer());
        long wait = Math.max(0, HeavenConfig.waitSeconds) * 20L;
        state.realmexp$setHeavenWaitUntil(player.m_9236_().m_46467_() + wait);
        move(player, data, data.getRealm().name(), back, false);
        tell(player, "failed", HeavenLadder.name(data), Math.max(0, HeavenConfig.waitSeconds));
    }

    /** Migrates an old heaven place and starts the climb once the player may begin it.
     */
    private static void look(ServerPlayer player) {
        // Only data that implements IHeavenState takes part. The old-place migration runs before
        // the begin check, so a migrated player is judged in their new realm.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || data.getRealm() == null
                || !(data instanceof IHeavenState state)) {
            return;
        }
        int[] old = state.realmexp$oldHeaven();
        if (old != null) {
            moveOldPlace(player, data, state, old);
        }
        String realm = data.getRealm().name();
        if (!HeavenLadder.Rules.mayBegin(realm, state.realmexp$heavenRealm(),
                state.realmexp$heavenLayer(), HeavenConfig.enabled,
                UniverseNumbers.ascension, Ascension.ascended(player))) {
            return;
        }
        // The climb starts at layer 1 and carries the player's current cultivation progress,
        // clamped at zero, into the heaven place.
        state.realmexp$setHeaven(realm, 1, Math.max(0L, data.getCultivationProgress()));
        sync(player, data);
        tell(player, "begin", HeavenLadder.name(data));
    }

    /** One-shot migration from the old heaven place to the current one.
 */
    private static void moveOldPlace(ServerPlayer player, CultivationData data,
                                           IHeavenState state, int[] old) {
        // The progress is read before the old place is cleared, and the clear happens even for
        // players who are not TRUE_IMMORTAL. The migration therefore runs at most once per record.
        long progress = state.realmexp$oldHeavenProgress();
        state.realmexp$clearOldHeaven();
        if (data.getRealm() != Realm.TRUE_IMMORTAL) {
            return;
        }
        // Admission is asked only when the old place asks for DAO_ANCESTOR, and the answer feeds
        // migrate.
        boolean admitted = HeavenLadder.Rules.asksForDaoAncestor(old[0])
                && admit(player, Realm.DAO_ANCESTOR);
        String[] to = HeavenLadder.Rules.migrate(old[0], old[1], admitted);
        if (to == null) {
            return;
        }
        Realm target;
        try {
            target = Realm.valueOf(to[0]);
        } catch (IllegalArgumentException notARealm) {
            return;
        }
        data.setRealm(target);
        data.setSubStage(SubStage.EARLY);
        data.setCurrentQi(data.getCurrentQi());
        // migrate returns the realm name and the layer as text; the layer is parsed here and the
        // saved progress is restored.
        state.realmexp$setHeaven(to[0], Integer.parseInt(to[1]), progress);
        try {
            DaoAncestorAdmissionHandler.reconcilePlayer(player);
        } catch (Throwable ignored) {}
        sync(player, data);
        tell(player, "moved", HeavenLadder.name(data));
        // old[0] is a 1-based index into OLD_KEYS.
        RealmExpansionLog.movedOldHeaven(player.m_36316_().getName(),
                HeavenLadder.Rules.OLD_KEYS[old[0] - 1], old[1], to[0], to[1]);
    }

    /** True when the player stands in a layered realm but has yet to ascend before climbing.
 */
    public static boolean awaitsAscent(ServerPlayer player) {
        // Requires all of: a known realm, that realm being layered, heaven enabled, ascension
        // required, and the player not yet ascended.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        return data != null && data.getRealm() != null
                && HeavenLadder.Rules.layered(data.getRealm().name())
                && HeavenConfig.enabled && UniverseNumbers.ascension
                && !Ascension.ascended(player);
    }

    static boolean mayClimb(ServerPlayer player, CultivationData data) {
        return data != null && data.getRealm() != null && HeavenLadder.Rules.mayClimb(
                data.getRealm().name(), HeavenConfig.enabled,
                UniverseNumbers.ascension, Ascension.ascended(player));
    }

    /**
     * A failure of the capability sync is swallowed, while the heaven realm and layer are still
     * sent to the player and those around them.
     */
    static void sync(ServerPlayer player, CultivationData data) {
        try {
            CapabilityEvents.syncToClient(player);
        } catch (Throwable ignored) {}
        HeavenRealmPacket.sendAround(player, HeavenLadder.realmOf(data), HeavenLadder.layerOf(data));
    }

    /**
     * Every message key sits under message.teldavo_realm_expansion.heaven.
     */
    private static void tell(ServerPlayer player, String what, Object... args) {
        player.m_213846_(Component.m_237110_(
                "message.teldavo_realm_expansion.heaven." + what, args));
    }

    // ───────────────────────────── Events ─────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the end phase on the server counts. While a storm exists, the failing player check
        // freezes it rather than ending it, because onDeath handles the death itself. Look checks
        // run only when no storm is active.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Storm storm = STORMS.get(player.m_20148_());
        if (storm != null) {
            if (!player.m_6084_()) {
                return;
            }
            tickStorm(player, storm);
            return;
        }
        if (player.f_19797_ % LOOK_EVERY_TICKS == 0) {
            look(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Dying with a stored storm is a failed tribulation; other deaths are ignored.
        if (event.getEntity() instanceof ServerPlayer player
                && STORMS.containsKey(player.m_20148_())) {
            fall(player);
        }
    }

    /** Leaving during a tribulation counts as a fall unless the rules exempt it (such as server shutdown).
 */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // When leavingFalls rejects the logout, for example during shutdown, the storm is dropped
        // without any penalty.
        if (!(event.getEntity() instanceof ServerPlayer player)
                || !STORMS.containsKey(player.m_20148_())) {
            return;
        }
        if (HeavenLadder.Rules.leavingFalls(stopping)) {
            fall(player);
        } else {
            STORMS.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        stopping = true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        STORMS.clear();
        stopping = false;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        STORMS.clear();
        stopping = false;
    }


    /** Sends the seen player's heaven place to a player who starts tracking them.
 */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only players who have a heaven realm (1 or more) are sent to the new observer.
        if (!(event.getTarget() instanceof ServerPlayer seen)
                || !(event.getEntity() instanceof ServerPlayer seer)) {
            return;
        }
        CultivationData data = CultivationCapability.get(seen).orElse(null);
        int realm = HeavenLadder.realmOf(data);
        if (realm >= 1) {
            HeavenRealmPacket.sendTo(seer, seen.m_19879_(), realm,
                    HeavenLadder.layerOf(data));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        // On login the player's own heaven place is broadcast, but only when they have one.
        if (HeavenLadder.realmOf(data) >= 1) {
            HeavenRealmPacket.sendAround(player, HeavenLadder.realmOf(data),
                    HeavenLadder.layerOf(data));
        }
    }

    /** Puts the player straight at the given heaven place without payouts, optionally with full progress.
 */
    public static boolean set(ServerPlayer player, int place, int layer, boolean full) {
        // Any storm is removed and the wait cleared before the crossing is tried. A refused
        // crossing therefore returns false after the storm is already gone. Crossing here pays
        // nothing, and move then sets the clamped layer without pay.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (!mayClimb(player, data) || !(data instanceof IHeavenState state)) {
            return false;
        }
        String target = nameAt(place);
        STORMS.remove(player.m_20148_());
        cloud(player, 0);
        state.realmexp$setHeavenWaitUntil(0L);
        if (!target.equals(data.getRealm().name())
                && !crossInto(player, data, target, false)) {
            return false;
        }
        move(player, data, target, HeavenLadder.Rules.clampLayer(layer), false);
        // move zeroed the progress, so it is refilled to the new layer's requirement and synced a
        // second time.
        if (full) {
            data.setCultivationProgress(HeavenLadder.requirement(data));
            sync(player, data);
        }
        return true;
    }

    /** Outcome of raising to a given place, or why it cannot happen.
     */
    public enum Raised { DONE, ALREADY, LOWER, OTHER_ROAD, LOOSE, OFF, NOT_IMMORTAL, CALLING, NO_ASCENT }

    /**
     * The refusals that do not depend on the target place; null when none applies.
     */
    public static Raised refusal(ServerPlayer player) {
        // Checks run in a fixed order, so a Loose Immortal with heaven disabled gets LOOSE, not
        // OFF. The ascension checks apply only when ascension is required and not yet done: a
        // pending flag gives CALLING before the realm-open check.
        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null || data.getRealm() == null
                || !(data instanceof IHeavenState)) {
            return Raised.NOT_IMMORTAL;
        }
        if (data.getRealm() == Realm.LOOSE_IMMORTAL) {
            return Raised.LOOSE;
        }
        if (!HeavenConfig.enabled) {
            return Raised.OFF;
        }
        if (UniverseNumbers.ascension && !Ascension.ascended(player)) {
            if (Ascension.kept(player).m_128471_("pending")) {
                return Raised.CALLING;
            }
            if (!Ascension.realmOpen(player.f_8924_)) {
                return Raised.NO_ASCENT;
            }
        }
        return null;
    }

    /**
     * Raises the player to the given place, walking every layer and realm on the way
     * and paying each step as the climb would.
     */
    public static Raised raise(ServerPlayer player, int place, int layer) {
        // The target-independent refusals come first. A realm without layers is reported as
        // NOT_IMMORTAL.
        Raised refused = refusal(player);
        if (refused != null) {
            return refused;
        }
        CultivationData data = CultivationCapability.get(player).orElse(null);
        String from = data.getRealm().name();
        if (!HeavenLadder.Rules.layered(from)) {
            return Raised.NOT_IMMORTAL;
        }
        IHeavenState state = (IHeavenState) data;
        String to = nameAt(place);
        int toLayer = HeavenLadder.Rules.clampLayer(layer);
        // The climb counts as begun only when a layer is stored for the realm the player is
        // actually in; otherwise the walk starts from layer 1.
        boolean begun = state.realmexp$heavenLayer() >= 1
                && from.equals(state.realmexp$heavenRealm());
        int fromLayer = begun ? state.realmexp$heavenLayer() : 1;
        // A target that is off the route is LOWER when its rank is below the current realm's, and
        // OTHER_ROAD otherwise.
        if (!HeavenLadder.Rules.onTheWay(from, to)) {
            return HeavenLadder.Rules.RANKS[HeavenLadder.Rules.indexOf(to)]
                    < HeavenLadder.Rules.RANKS[HeavenLadder.Rules.indexOf(from)]
                    ? Raised.LOWER : Raised.OTHER_ROAD;
        }
        // Within the same realm only a move to a higher layer is a raise.
        if (begun && from.equals(to)) {
            if (toLayer < fromLayer) {
                return Raised.LOWER;
            }
            if (toLayer == fromLayer) {
                return Raised.ALREADY;
            }
        }
        // Ascension is performed on the spot; if the player still has not ascended afterwards,
        // nothing else has changed yet.
        if (UniverseNumbers.ascension && !Ascension.ascended(player)) {
            Ascension.ascend(player);
            if (!Ascension.ascended(player)) {
                return Raised.NO_ASCENT;
            }
        }
        // From here on state changes: the storm and cloud are discarded and any wait deadline is
        // cleared.
        STORMS.remove(player.m_20148_());
        cloud(player, 0);
        state.realmexp$setHeavenWaitUntil(0L);
        if (!begun) {
            place(data, from, 1);
            tell(player, "begin", HeavenLadder.name(data));
        }
        // Each pay is either a layer up inside the current realm or a crossing into the next realm.
        boolean greatDao = HeavenLadder.Rules.ROADS[HeavenLadder.Rules.indexOf(to)]
                == HeavenLadder.Rules.Road.GREAT_DAO;
        // The road is taken from the target, so the walk follows the same branch at every
        // crossing.
        String atRealm = from;
        int atLayer = fromLayer;
        // Below layer 10 a pay moves up one layer and pays the current realm's step. At layer 10
        // it crosses, and crossInto pays the new realm's step. If the next realm differs from the
        // name raisePays expects, or the crossing is refused, the walk stops where it is. DONE is
        // still returned, with the progress made so far kept.
        for (int paid : HeavenLadder.Rules.raisePays(from, fromLayer, to, toLayer)) {
            if (atLayer < 10) {
                atLayer++;
                place(data, atRealm, atLayer);
                pay(data, HeavenLadder.Rules.stepOf(atRealm));
                continue;
            }
            String next = HeavenLadder.Rules.next(atRealm, greatDao);
            if (next == null || !HeavenLadder.Rules.NAMES[paid].equals(next)
                    || !crossInto(player, data, next, true)) {
                break;
            }
            atRealm = next;
            atLayer = 1;
        }
        // Sends the final place once, after the whole walk.
        sync(player, data);
        return Raised.DONE;
    }
}
