/*
 * Runs the climb through the heaven realms for players on the ladder. The breakthrough key banks a
 * full cultivation bar as a fill, moves up a layer, or starts a tribulation storm toward the next
 * realm. Running storms live in an in-memory map keyed by player UUID. The per-player end-of-tick
 * handler drives each storm's waves and bolts: surviving every wave crosses the player into the
 * next realm, while death or logout makes them fall to a lower layer and wait. Players with no
 * storm are checked once a second to migrate old-format heaven data or start them on the ladder.
 * Every change of place is pushed out through sync. A separate raise path walks the same ladder
 * without a storm and pays the same per-entry bonus.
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
import com.teldavo.cultivation.event.TribulationSkyHandler;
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
import java.util.Locale;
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

/** Climbing the heaven realms: layers, banked fills, and the tribulation
 *  storms between realms. */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavenRealms {

    /**
     * Key of a boolean flag that strike writes into each spawned bolt's persistent data, alongside
     * ControlledLightningHelper.mark.
     */
    static final String TRIBULATION_LIGHTNING = "teldavo_cultivation.tribulation_lightning";

    static {
        // The breakthrough key reaches the ladder through this hook.
        HeavenLadder.breakthroughKey = player -> player instanceof ServerPlayer sp
                && (keyMayAct(sp) && onBreakthroughKey(sp));
    }

    private HeavenRealms() {}

    /** Alive, not a spectator, and not held in time stasis. */
    static boolean keyMayAct(ServerPlayer sp) {
        // A dead or spectating player is refused before the stasis check is asked.
        if (!sp.m_6084_() || sp.m_5833_()) return false;
        // If the stasis check throws anything, including a linkage error, the key is allowed to
        // act rather than blocked.
        try { return !TimeStasisHandler.isEntityStopped(sp); }
        catch (Throwable olderVersion) { return true; }
    }

    /** One running tribulation: where it leads and how far it has got. */
    private static final class Storm {
        /**
         * Realm enum names. survive compares from with the player's realm at the end of the storm,
         * and to is the realm crossInto is asked to enter.
         */
        final String from;
        final String to;
        /**
         * Fixed when the storm begins: waves and bolts are already shrunk by karma, and damage is
         * the unscaled per-bolt figure before colour, morality and dome.
         */
        final int waves;
        final int bolts;
        final int damage;
        /**
         * waveAt runs from 1 up to waves and boltInWave from 0 up to bolts. When boltInWave
         * reaches bolts, tickStorm either starts the next wave or, after the last wave, calls
         * survive.
         */
        int waveAt = 1;
        int boltInWave = 0;
        /**
         * World game time, in ticks, before which tickStorm does nothing but refresh the cloud.
         */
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

    /**
     * A player is in tribulation exactly while STORMS holds their UUID. Entries are removed by
     * survive, fall, logout, set, raise and the server start and stop handlers.
     */
    public static boolean inTribulation(ServerPlayer sp) {
        return sp != null && STORMS.containsKey(sp.m_20148_());
    }

    /** The breakthrough key of a climbing immortal: bank a full bar, go up a
     *  layer, or call the storm into the next realm. False only when the
     *  player is not on the ladder. */
    public static boolean onBreakthroughKey(ServerPlayer sp) {
        // The cast to IHeavenState below happens only after HeavenLadder.climbing has accepted
        // this data.
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        if (!HeavenLadder.climbing(data)) return false;
        IHeavenState h = (IHeavenState) data;
        String realm = data.getRealm().name();
        int layer = h.realmexp$heavenLayer();

        // A key press during a storm only reports it, so it can never bank, move or start a second
        // storm.
        if (inTribulation(sp)) {
            tell(sp, "tribulation_running");
            return true;
        }

        // SUMMIT ends here, LAYER_UP moves within the realm, and any other step means the top of a
        // realm, where a storm is needed.
        HeavenLadder.Rules.Step step = HeavenLadder.Rules.stepFrom(realm, layer);
        if (step == HeavenLadder.Rules.Step.SUMMIT) {
            tell(sp, "summit", data.realmDisplayName());
            return true;
        }

        long need = HeavenLadder.requirement(data);
        // Below a full bar nothing changes; the message names the current place.
        if (!HeavenLadder.Rules.full(data.getCultivationProgress(), need)) {
            tell(sp, "not_full", HeavenLadder.name(data));
            return true;
        }

        // A full bar is banked before anything else.
        if (bank(sp, data)) return true;

        // Reached only when bank declined the bar, for example because no more fills are allowed.
        // Moving up then resets fills and the bar through place, so the next layer starts its own
        // fills from zero.
        if (step == HeavenLadder.Rules.Step.LAYER_UP) {
            // move pays the entry bonus for the current realm's rung, because a layer up is passed
            // pay = true.
            int next = HeavenLadder.Rules.layerUp(layer);
            move(sp, data, realm, next, true);
            CultivationRecord.heavenLanded(sp, data, false);
            tell(sp, "layer", HeavenLadder.name(data));
            // At the top of Daluo both roads onward are shown.
            if ("DALUO_GOLDEN_IMMORTAL".equals(realm) && next >= 13) {
                tell(sp, "fork",
                        realmName(HeavenLadder.Rules.next(realm, false)),
                        realmName(HeavenLadder.Rules.next(realm, true)));
            }
            ServerLevel lvl = sp.m_284548_();
            lvl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return true;
        }

        // Top of a realm: wait out any cooldown, then call the storm.
        // Sneaking picks the great dao road.
        long now = sp.m_9236_().m_46467_();
        // The wait-until tick is set by fall and cleared by survive, set and raise; secondsLeft
        // turns the remaining ticks into whole seconds.
        long left = HeavenLadder.Rules.secondsLeft(now, h.realmexp$heavenWaitUntil());
        if (left > 0) {
            tell(sp, "waiting", left);
            return true;
        }
        // Sneaking while pressing picks the great dao road. A null result means that road has no
        // realm after this one, which is reported like the summit.
        String to = HeavenLadder.Rules.next(realm, sp.m_6144_());
        if (to == null) {
            tell(sp, "summit", data.realmDisplayName());
            return true;
        }
        // Admission to Dao Ancestor is checked before the storm, so a refused player never takes
        // the waves.
        if ("DAO_ANCESTOR".equals(to) && !admit(sp, Realm.DAO_ANCESTOR)) return true;
        // The key press is always consumed here; the outcome of the storm arrives later through
        // tickStorm.
        beginStorm(sp, realm, to, now);
        return true;
    }

    /** A full bar below the fill limit is banked as one fill and the bar
     *  starts again. */
    static boolean bank(ServerPlayer sp, CultivationData data) {
        // Also used from look, where the player may not be climbing, so every precondition is
        // checked again here.
        if (!HeavenLadder.climbing(data) || !(data instanceof IHeavenState h)) return false;
        if (!HeavenLadder.Rules.full(data.getCultivationProgress(), HeavenLadder.requirement(data)))
            return false;
        // cap comes from HeavenLadder.fills for the current place, and moreFills decides whether
        // one more fill fits.
        long cap = HeavenLadder.fills(data);
        long have = h.realmexp$heavenFills();
        if (!HeavenLadder.Rules.moreFills(have, cap)) return false;

        // Example: with 2 fills banked and a cap of 5, this stores 3, empties the bar and reports
        // "3" of "5". Locale.ROOT grouping prints large numbers as 1,000.
        h.realmexp$setHeavenFills(have + 1);
        data.setCultivationProgress(0);
        sync(sp, data);
        tell(sp, "filled", HeavenLadder.name(data),
                String.format(Locale.ROOT, "%,d", have + 1),
                String.format(Locale.ROOT, "%,d", cap));
        ServerLevel lvl = sp.m_284548_();
        lvl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // True tells the key handler the press was used up by banking.
        return true;
    }

    /** Go to a place in the ladder, paying for it if asked to. */
    static void move(ServerPlayer sp, CultivationData data, String realm, int layer, boolean pay) {
        // place always empties the bar. pay is true for a layer up and false for a fall or a
        // direct set, so those two never grant a bonus.
        place(data, realm, layer);
        if (pay) pay(data, HeavenLadder.Rules.stepOf(realm));
        sync(sp, data);
    }

    /** Set the heaven place with no fills and an empty bar. */
    static void place(CultivationData data, String realm, int layer) {
        ((IHeavenState) data).realmexp$setHeaven(realm, layer, 0);
        // The bar is emptied separately from the heaven place written just above.
        data.setCultivationProgress(0);
    }

    /** Enter the named realm at layer 1, if it is a realm and the player is
     *  admitted to it. */
    static boolean crossInto(ServerPlayer sp, CultivationData data, String toRealm,
                             boolean payEntry) {
        Realm target;
        // An unknown realm name returns false before anything is written.
        try { target = Realm.valueOf(toRealm); }
        catch (IllegalArgumentException notARealm) { return false; }
        // Admission is checked before any write, so a refusal leaves the player's realm and place
        // untouched.
        if (!admit(sp, target)) return false;
        data.setRealm(target);
        data.setSubStage(SubStage.EARLY);
        data.setCurrentQi(data.getCurrentQi());
        // The new realm always starts at layer 1 with an empty bar.
        place(data, toRealm, 1);
        // survive and raise pay the entry; set does not.
        if (payEntry) pay(data, HeavenLadder.Rules.stepOf(toRealm));
        // A failure to reconcile Dao Ancestor status is ignored, so the crossing still stands and
        // is synced.
        try { DaoAncestorAdmissionHandler.reconcilePlayer(sp); }
        catch (Throwable ignored) {}
        sync(sp, data);
        return true;
    }

    /**
     * Any Throwable from the admission handler, such as a missing class, leaves every realm open
     * except Dao Ancestor.
     */
    static boolean admit(ServerPlayer sp, Realm target) {
        try { return DaoAncestorAdmissionHandler.admitPlayer(sp, target); }
        // Without the admission handler only Dao Ancestor stays closed.
        catch (Throwable notThere) { return target != Realm.DAO_ANCESTOR; }
    }

    /** The bonus of one entry into one rung: attributes, unallocated
     *  zhenyuan and lifespan. */
    static void pay(CultivationData data, int step) {
        // The figures are { attribute gain, unallocated zhenyuan, lifespan years }. The casts
        // below truncate, and each figure is applied only when it is positive.
        double[] figures = payFigures(step);
        int attr = (int) figures[0];
        if (attr > 0) {
            data.addAllZhenyuanAttributes(attr);
            LayerPayout.record(data, LayerPayout.allAttributes(attr));
        }
        int zy = (int) figures[1];
        if (zy > 0) data.addUnallocatedZhenyuan(zy);
        double years = figures[2];
        // Lifespan is granted by lowering bone age by the year figure.
        if (years > 0) data.addBoneAge(-years);
    }

    /** The three figures of {@link #pay} as numbers instead of effects. */
    static double[] payFigures(int step) {
        // Every figure comes from the Tribulation Transcendence layer settings. Any exception, for
        // example config values not yet loaded, gives all zeros, so pay then grants nothing.
        try {
            RealmExpansionConfig.RealmLayerSettings top =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(Realm.TRIBULATION_TRANSCENDENCE);
            if (top == null) return new double[]{0, 0, 0};
            int[] gains = layerGains();
            // The attribute gain depends on the rung step as well as on the two configured layer
            // gains.
            int gain = HeavenLadder.Rules.attributeGain(gains[0], gains[1], step);
            // Negative configured rewards are clamped to 0, so pay never takes anything away.
            return new double[]{gain,
                    Math.max(0, top.zhenyuanReward.get()),
                    Math.max(0.0D, top.lifespanBonusYears.get())};
        } catch (Throwable notInSession) { return new double[]{0, 0, 0}; }
    }

    /** The attribute gains of the Tribulation Transcendence and Mahayana
     *  layers, as {@code { top, below }}; a missing Mahayana uses the top one. */
    static int[] layerGains() {
        try {
            RealmExpansionConfig.RealmLayerSettings top =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(Realm.TRIBULATION_TRANSCENDENCE);
            RealmExpansionConfig.RealmLayerSettings mahayana =
                    RealmExpansionConfig.GENERIC_REALM_LAYERS.get(Realm.MAHAYANA);
            if (top == null) return new int[]{0, 0};
            int topGain = top.attributeGain.get();
            return new int[]{topGain,
                    mahayana == null ? topGain : mahayana.attributeGain.get()};
        } catch (Throwable notInSession) { return new int[]{0, 0}; }
    }

    /** The sum of {@link #pay} for every rung a raise reaches, as
     *  {@code { zhenyuan, attribute points }}. */
    public static long[] planned(int fromPlace, int fromLayer, int toPlace, int toLayer) {
        long zy = 0, attrs = 0;
        // raisePays yields one ladder index for each entry the raise would pay, the same sequence
        // raise itself walks.
        for (int paid : HeavenLadder.Rules.raisePays(
                nameAt(fromPlace), fromLayer, nameAt(toPlace), toLayer)) {
            // Each paid index is turned into a rung step through its rank minus 9 before being
            // priced.
            double[] f = payFigures(HeavenLadder.Rules.RANKS[paid] - 9);
            // The attribute total counts each entry's gain five times.
            attrs += 5L * (long) f[0];
            zy += (long) f[1];
        }
        return new long[]{zy, attrs};
    }

    /** The realm name for a 1-based ladder place, clamped at both ends. */
    static String nameAt(int step1) {
        // The 1-based place is clamped before the 0-based lookup. For example, 0 gives NAMES[0],
        // and any value past the end gives the last name.
        return HeavenLadder.Rules.NAMES[
                Math.max(1, Math.min(HeavenLadder.Rules.NAMES.length, step1)) - 1];
    }

    // ── The storm ──

    /** Waves, bolts per wave and damage per bolt of the storm out of a realm. */
    static int[] stormFigures(String fromRealm) {
        // Storms grow with the rung being left: the wave count comes from the configured first
        // count and step, and at least one bolt per wave is forced.
        int step = HeavenLadder.Rules.stepOf(fromRealm);
        int waves = HeavenLadder.Rules.waves(step,
                HeavenConfig.wavesFirst, HeavenConfig.wavesStep);
        int bolts = Math.max(1, HeavenConfig.boltsPerWave);
        int[] gain = layerGains();
        int perBolt = HeavenLadder.Rules.boltDamage(step, gain[0], gain[1],
                waves, bolts, HeavenConfig.stormShare);
        return new int[]{waves, bolts, perBolt};
    }

    private static void beginStorm(ServerPlayer sp, String from, String to, long now) {
        // Figures are { waves, bolts per wave, damage per bolt }.
        int[] fig = stormFigures(from);
        // Karma may shrink the waves and bolts; the damage per bolt stays.
        int karma = TribulationKarma.share(sp);
        // karmic returns { waves, bolts }, possibly smaller than the base figures.
        int[] shrunk = TribulationKarma.Rules.karmic(fig[0], fig[1], karma);
        int waves = shrunk[0], bolts = shrunk[1];
        int perBolt = fig[2];

        // The first bolt is delayed by CLOUD_MARGIN_TICKS (20 ticks), so the cloud appears before
        // any lightning.
        STORMS.put(sp.m_20148_(), new Storm(from, to, waves, bolts, perBolt,
                now + CLOUD_MARGIN_TICKS));
        // The requested life covers the whole storm plus the margin, but cloud clamps it to
        // CLOUD_LIFE_TICKS, so tickStorm keeps renewing the cloud.
        cloud(sp, HeavenLadder.Rules.durationTicks(waves, bolts) + CLOUD_MARGIN_TICKS);
        tell(sp, "tribulation", realmName(to), waves);
        // The karma message is shown only when karma actually shrank the waves or the bolts.
        if (shrunk[0] != fig[0] || shrunk[1] != fig[1])
            TribulationKarma.tell(sp, karma);
        ThunderRoll.roll(sp, 1, waves);
        // A failure in the ground message never stops the storm from starting.
        try { TribulationGround.tell(sp); }
        catch (Throwable playerAwayOrSaveUnavailable) {}
        // Show the first wave.
        waveLine(sp, STORMS.get(sp.m_20148_()));
    }

    /** A {@link Realm}'s display name, or the raw string where it is not one. */
    static Component realmName(String realm) {
        // Names that are not Realm constants are shown as literal text.
        try { return Realm.valueOf(realm).displayName(); }
        catch (IllegalArgumentException notARealm) { return Component.m_237113_(realm); }
    }

    /** "Wave n of total" in the action bar. */
    private static void waveLine(ServerPlayer sp, Storm st) {
        // Null-tolerant, because callers pass the result of a map lookup.
        if (st == null) return;
        sp.m_5661_(Component.m_237110_("message.teldavo_realm_expansion.heaven.wave",
                new Object[]{st.waveAt, st.waves}), true);
    }

    /** Show the storm cloud to the player and everyone tracking them, for at
     *  most {@link #CLOUD_LIFE_TICKS}. */
    private static void cloud(ServerPlayer sp, int life) {
        try {
            CultivationData data = CultivationCapability.get(sp).orElse(null);
            // The sky look comes from the player's current realm, metamorphosis state, loose
            // immortal tribulation flag and peak sub-stage. With no data, there is no profile.
            TribulationSkyProfile sky = data == null ? null : TribulationSkyProfile.of(
                    data.getRealm(), TribulationHandler.isMetamorphosis(data),
                    data.isLooseImmortalTribulationActive(),
                    data.getSubStage() == SubStage.PEAK);
            // No sky profile, no cloud.
            if (sky == null) return;
            // Sent to the player and everyone tracking them. The life is clamped to 0 to 80 ticks,
            // and callers pass 0 when a storm ends.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> sp),
                    new TribulationCloudPacket(
                            sp.m_19879_(), sp.m_20148_(),
                            sp.m_284548_().m_46472_().m_135782_(),
                            Math.max(0, Math.min(CLOUD_LIFE_TICKS, life)),
                            sky.palette(), sky.scale()));
        } catch (Throwable clientOnly) {}
    }

    // Storm timing, in ticks.
    static final int CLOUD_MARGIN_TICKS = 20;
    /**
     * Longer than the 20-tick refresh, so each renewal overlaps the previous cloud and it never
     * lapses mid-storm.
     */
    static final int CLOUD_LIFE_TICKS = 80;
    static final int CLOUD_AGAIN_TICKS = 20;
    /**
     * Held in memory only, so storms are not saved. It is cleared at server start and after the
     * server stops.
     */
    private static final Map<UUID, Storm> STORMS = new HashMap<>();

    private static void tickStorm(ServerPlayer sp, Storm st) {
        // World time drives both the refresh rhythm and the bolt schedule, independent of when the
        // storm began.
        long now = sp.m_9236_().m_46467_();
        // Keep the cloud alive while the storm runs.
        if (now % CLOUD_AGAIN_TICKS == 0) cloud(sp, CLOUD_LIFE_TICKS);
        // Nothing else happens until nextBolt is reached.
        if (now < st.nextBolt) return;

        // A wave is done: survive after the last one, otherwise start the next
        // after a break.
            if (st.boltInWave >= st.bolts) {
                // survive runs one bolt interval after the last bolt of the last wave, because
                // that tick first sees the wave as complete.
                if (st.waveAt >= st.waves) {
                    survive(sp, st);
                } else {
                    // The next wave starts 20 ticks after the completing tick, so 30 ticks after
                    // its last bolt.
                    st.waveAt++;
                    st.boltInWave = 0;
                    st.nextBolt = now + 20L;
                    // A hushed wave waits longer and rolls no thunder.
                    int left = st.waves - st.waveAt + 1;
                    // left counts the waves still to come, including this one. A hushed wave adds
                    // 60 ticks, making an 80-tick pause with no thunder.
                    if (ThunderRoll.Rules.hushes(st.waves, left)) {
                        st.nextBolt += 60L;
                    } else {
                        ThunderRoll.roll(sp, st.waveAt, st.waves);
                    }
                    waveLine(sp, st);
                }
                // A wave change never fires a bolt on the same tick.
                return;
            }
            // The bolt's colour scales its damage.
            int colour = BoltColours.Rules.colour(st.waveAt, st.waves, true);
            // Colour picks a damage percentage, with integer arithmetic. For example, 150 damage
            // at 70 percent gives 105.
            strike(sp, st.damage * BoltColours.Rules.percent(colour) / 100, colour);
            st.boltInWave++;
            // Bolts in a wave fall 10 ticks apart. A 5-bolt wave starting at tick t strikes at t,
            // t+10 and so on up to t+40, and ends at t+50.
            st.nextBolt = now + 10L;
    }

    /** Strike the player with a tribulation bolt of the given colour. */
    private static void strike(ServerPlayer sp, int damage, int colour) {
        ServerLevel lvl = sp.m_284548_();
        // Creation can return null. Damage is then still dealt, using the fallback source.
        LightningBolt bolt = EntityType.f_20465_.m_20615_(lvl);
        if (bolt != null) {
            bolt.m_6027_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_());
            // The bolt is visual only, so its damage comes solely from the hurt call below.
            bolt.m_20874_(true);
            ControlledLightningHelper.mark(bolt);
            bolt.getPersistentData().m_128379_(TRIBULATION_LIGHTNING, true);
            lvl.m_7967_(bolt);
        }
        // Flash the sky in the bolt's colour.
        painted(sp, colour);
        // A dead player, or a zero or negative figure, gets only the visuals.
        if (damage > 0 && sp.m_6084_()) {
            float amount = softened(sp, damage);
            if (!(amount > 0)) return; // fully protected reads as a miss, not a hit
            // If TribulationGround throws, the softened amount is used unchanged.
            try { amount = TribulationGround.drawn(sp, amount); }
            catch (Throwable disabled) {}
            // Clear invulnerability so every bolt lands.
            sp.f_19802_ = 0;
            // Invulnerability was cleared just above, so bolts 10 ticks apart all land despite the
            // hurt cooldown.
            sp.m_6469_(boltSource(lvl, bolt, sp), amount);
            // A failure in ThunderEdge does not undo the hit.
            try { ThunderEdge.boltLanded(sp); }
            catch (Throwable survives) {}
        }
    }

    /** Bolt damage after the morality multiplier and any sect protection dome. */
    static float softened(ServerPlayer sp, int damage) {
        // Morality is applied first, then the dome. If either step throws, the value from the
        // previous step is kept.
        float dmg = damage;
        try {
            dmg = MoralityHelper.applyTribulationDamageMultiplier(
                    MoralityHelper.playerMorality(sp), dmg);
        } catch (Throwable playerGone) {}
        try { dmg = SectProtectionDomeHandler.absorbTribulationDamage(sp, dmg); }
        catch (Throwable midRemoval) {}
        return dmg;
    }

    /** Flash the tribulation sky in the bolt's colour. */
    private static void painted(ServerPlayer sp, int colour) {
        try {
            CultivationData data = CultivationCapability.get(sp).orElse(null);
            TribulationSkyProfile sky = data == null ? null : TribulationSkyProfile.of(
                    data.getRealm(), TribulationHandler.isMetamorphosis(data),
                    data.isLooseImmortalTribulationActive(),
                    data.getSubStage() == SubStage.PEAK);
            // Keeps the profile's scale but replaces its palette with the bolt's colour.
            if (sky != null) TribulationSkyHandler.strike(
                    sp, new TribulationSkyProfile(colour, sky.scale()));
        } catch (Throwable clientOnly) {}
    }

    /** Lightning damage caused by the bolt, or the fallback source when there
     *  is no bolt or no lightning damage type. */
    private static DamageSource boltSource(ServerLevel lvl, LightningBolt bolt, ServerPlayer sp) {
        // Without a bolt entity there is no causing entity to attach, so the fallback source is
        // used.
        if (bolt == null)
            return sp.m_269291_().m_269548_(); // the fallback
        try {
            // Lightning damage with the bolt as the causing entity. A registry lookup failure
            // drops to the same fallback.
            return new DamageSource(
                    lvl.m_9598_().m_175515_(Registries.f_268580_)
                            .m_246971_(DamageTypes.f_268450_),
                    bolt);
        } catch (RuntimeException noLightningType) {
            return sp.m_269291_().m_269548_(); // the fallback
        }
    }

    /** Every wave taken: cross into the next realm. */
    private static void survive(ServerPlayer sp, Storm st) {
        // The storm is removed first, so any early return below still ends it.
        STORMS.remove(sp.m_20148_());
        cloud(sp, 0);
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        // A player who is no longer climbing just loses the storm, with no crossing and no fall.
        if (!HeavenLadder.climbing(data)) return;
        IHeavenState h = (IHeavenState) data;

        // If the realm changed during the storm or the place no longer allows entry, the storm
        // simply ends: no crossing, no wait and no fall.
        if (st.from.equals(data.getRealm().name())
                && HeavenLadder.Rules.mayEnter(st.from, h.realmexp$heavenLayer(), st.to)) {
            // crossInto is told to pay the entry. If admission now refuses, nothing after this
            // point runs.
            if (!crossInto(sp, data, st.to, true)) return;
            CultivationRecord.heavenLanded(sp, data, true);
            GreatRealms.crossed(sp, st.from, st.to);
            try { ThunderTempered.weathered(sp, true); }
            catch (Throwable oldSaveOrDisabled) {}
            // The cooldown is cleared so the next realm starts with no wait.
            h.realmexp$setHeavenWaitUntil(0);
            tell(sp, "crossed", HeavenLadder.name(data));
            ServerLevel lvl = sp.m_284548_();
            lvl.m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                    SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
            return;
        }
    }

    /** Failed storm: fall back and begin waiting. */
    private static void fall(ServerPlayer sp) {
        // Returns with no effect when no storm is running, for example on a second call.
        Storm st = STORMS.remove(sp.m_20148_());
        if (st == null) return;
        cloud(sp, 0);
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        if (!HeavenLadder.climbing(data)) return;
        IHeavenState h = (IHeavenState) data;
        // fallen picks the lower layer within the same realm. The realm never changes on a fall.
        int lower = HeavenLadder.Rules.fallen(h.realmexp$heavenLayer());
        // Example: 30 configured seconds gives 600 ticks. A negative setting gives no wait.
        long wait = Math.max(0, HeavenConfig.waitSeconds) * 20L;
        h.realmexp$setHeavenWaitUntil(sp.m_9236_().m_46467_() + wait);
        // No bonus is paid for the lower place, and the bar and fills are reset.
        move(sp, data, data.getRealm().name(), lower, false);
        tell(sp, "failed", HeavenLadder.name(data), Math.max(0, HeavenConfig.waitSeconds));
    }

    // ── Looking: arrival, old save migration ──

    static final int LOOK_EVERY_TICKS = 20;

    private static void look(ServerPlayer sp) {
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        // Only players with heaven state are examined, once a second from onPlayerTick.
        if (data == null || data.getRealm() == null || !(data instanceof IHeavenState h)) return;

        // An old-format heaven place is moved onto the ladder once; only a
        // True Immortal is moved.
        int[] old = h.realmexp$oldHeaven();
        // Old data is cleared before the realm check, so a player who is not a True Immortal loses
        // it without being moved.
        if (old != null) {
            long saved = h.realmexp$oldHeavenProgress();
            h.realmexp$clearOldHeaven();
            if (data.getRealm() == Realm.TRUE_IMMORTAL) {
                // An old place that asks for Dao Ancestor needs admission.
                boolean godSide = HeavenLadder.Rules.asksForDaoAncestor(old[0])
                        && admit(sp, Realm.DAO_ANCESTOR);
                // migrate returns { realm name, layer as a string }, or null when the old place
                // has no ladder match.
                String[] to = HeavenLadder.Rules.migrate(old[0], old[1], godSide);
                if (to != null) {
                    Realm r;
                    try { r = Realm.valueOf(to[0]); }
                    catch (IllegalArgumentException ignored) { r = null; }
                    if (r != null) {
                        data.setRealm(r);
                        data.setSubStage(SubStage.EARLY);
                        data.setCurrentQi(data.getCurrentQi());
                        // The old progress is carried into the new place.
                        h.realmexp$setHeaven(to[0], Integer.parseInt(to[1]), saved);
                        try { DaoAncestorAdmissionHandler.reconcilePlayer(sp); }
                        catch (Throwable ignored) {}
                        sync(sp, data);
                        tell(sp, "moved", HeavenLadder.name(data));
                        // OLD_KEYS is indexed with old[0] - 1, so old[0] is 1-based.
                        RealmExpansionLog.movedOldHeaven(
                                sp.m_36316_().getName(),
                                HeavenLadder.Rules.OLD_KEYS[old[0] - 1],
                                old[1], to[0], to[1]);
                    }
                }
            }
        }

        String realm = data.getRealm().name();
        // mayBegin decides whether to start the ladder here. For everyone else, including players
        // already climbing, a full bar is banked on this once-a-second check.
        if (!HeavenLadder.Rules.mayBegin(realm, h.realmexp$heavenRealm(),
                h.realmexp$heavenLayer(), HeavenConfig.enabled,
                UniverseNumbers.ascension, Ascension.ascended(sp))) {
            // Not starting the ladder: only a full bar is banked.
            bank(sp, data);
            return;
        }
        // The ladder starts at layer 1 of the current realm and keeps the current bar.
        h.realmexp$setHeaven(realm, 1, Math.max(0, data.getCultivationProgress()));
        sync(sp, data);
        tell(sp, "begin", HeavenLadder.name(data));
    }

    /** A layered immortal who still has to ascend before climbing. */
    public static boolean awaitsAscent(ServerPlayer sp) {
        // True only when the realm is layered, the ladder and ascension are both enabled, and the
        // player has not ascended.
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        return data != null && data.getRealm() != null
                && HeavenLadder.Rules.layered(data.getRealm().name())
                && HeavenConfig.enabled
                && UniverseNumbers.ascension
                && !Ascension.ascended(sp);
    }

    /** Whether the player may be placed on the ladder. */
    static boolean mayClimb(ServerPlayer sp, CultivationData data) {
        // Used by set, which needs the same realm, config and ascension gate as climbing.
        return data != null && data.getRealm() != null
                && HeavenLadder.Rules.mayClimb(data.getRealm().name(),
                HeavenConfig.enabled, UniverseNumbers.ascension, Ascension.ascended(sp));
    }

    /** Sync the capability to the client and the heaven place to those around. */
    static void sync(ServerPlayer sp, CultivationData data) {
        // A failed capability sync does not stop the heaven place packet to nearby players.
        try { CapabilityEvents.syncToClient(sp); } catch (Throwable ignored) {}
        // realmOf and layerOf are also called on null data elsewhere in this class.
        HeavenRealmPacket.sendAround(sp, HeavenLadder.realmOf(data), HeavenLadder.layerOf(data));
    }

    private static void tell(ServerPlayer sp, String key, Object... args) {
        // Message keys are prefixed here; args become the translation arguments.
        sp.m_213846_(Component.m_237110_(
                "message.teldavo_realm_expansion.heaven." + key, args));
    }

    // ── Forge events ──

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // END phase only, so each storm advances once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Client-side players are ignored; storms exist only on the server.
        if (!(event.player instanceof ServerPlayer sp)) return;

        Storm st = STORMS.get(sp.m_20148_());
        if (st != null) {
            // A dead player's storm is left alone here; onDeath turns it into a fall.
            if (!sp.m_6084_()) return; // death handled by the event below
            tickStorm(sp, st);
        } else if (sp.f_19797_ % LOOK_EVERY_TICKS == 0) {
            // Players with no storm get look on every 20th tick of their own tick count.
            look(sp);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Only a death during a storm is handled, and it always falls.
        if (event.getEntity() instanceof ServerPlayer sp && STORMS.containsKey(sp.m_20148_()))
            fall(sp);
    }

    /**
     * Set while the server is stopping, so logouts caused by shutdown can be told apart from
     * ordinary ones.
     */
    private static volatile boolean stopping;

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Logouts without a storm are ignored. Otherwise leavingFalls decides between falling and
        // silently dropping the storm.
        if (!STORMS.containsKey(sp.m_20148_())) return;
        // Whether leaving falls depends on whether the server is stopping.
        if (HeavenLadder.Rules.leavingFalls(stopping)) fall(sp);
        else STORMS.remove(sp.m_20148_());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Cleared again once the server has stopped or starts.
        stopping = true;
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Any storms left after shutdown are discarded without a fall.
        STORMS.clear();
        stopping = false;
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        // Storms from a previous world must not carry over.
        STORMS.clear();
        // The flag is reset too, in case a stop never reached the stopped event.
        stopping = false;
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Only players watching players are handled.
        if (!(event.getTarget() instanceof ServerPlayer target)) return;
        if (!(event.getEntity() instanceof ServerPlayer watcher)) return;

        CultivationData data = CultivationCapability.get(target).orElse(null);
        int realm = HeavenLadder.realmOf(data);
        // A realm index of 1 or more means the target is on the ladder; anyone else sends nothing.
        if (realm >= 1)
            HeavenRealmPacket.sendTo(watcher, target.m_19879_(), realm,
                    HeavenLadder.layerOf(data));
    }

    /** A player who logs in on the ladder shows their place to those around. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only players already on the ladder are announced.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        if (HeavenLadder.realmOf(data) >= 1)
            HeavenRealmPacket.sendAround(sp, HeavenLadder.realmOf(data),
                    HeavenLadder.layerOf(data));
    }

    /**
     * Put a player at a place on the ladder, dropping any running storm and
     * wait. {@code full} fills the bar.
     */
    public static boolean set(ServerPlayer sp, int step, int minor, boolean full) {
        // Fails without changes unless mayClimb accepts the player and the data carries heaven
        // state.
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        if (!mayClimb(sp, data) || !(data instanceof IHeavenState h)) return false;

        String realm = nameAt(step);
        // A running storm is dropped without a fall, and its cloud is cleared.
        STORMS.remove(sp.m_20148_());
        cloud(sp, 0);
        h.realmexp$setHeavenWaitUntil(0);
        // Changing realm goes through crossInto without an entry bonus, so Dao Ancestor admission
        // can still refuse; the storm and wait are already gone by then.
        if (!realm.equals(data.getRealm().name()) && !crossInto(sp, data, realm, false))
            return false;
        // The layer is clamped and never paid, whether or not the realm changed.
        move(sp, data, realm, HeavenLadder.Rules.clampLayer(minor), false);
        if (full) {
            // The bar is filled after move emptied it, which needs a second sync.
            data.setCultivationProgress(HeavenLadder.requirement(data));
            sync(sp, data);
        }
        return true;
    }

    // ── Raising the realm without climbing ──

    /** The outcome of a raise. */
    public enum Raised {
        /**
         * Result of refusal and raise. DONE means the walk ran; every other value explains a
         * refusal.
         */
        DONE, ALREADY, LOWER, OTHER_ROAD, LOOSE, OFF, NOT_IMMORTAL, CALLING, NO_ASCENT
    }

    /** Why the player cannot be raised, or null if they can. Nothing is written. */
    public static Raised refusal(ServerPlayer sp) {
        // Only reads data. Checks run in order, so the first failing one names the outcome.
        CultivationData data = CultivationCapability.get(sp).orElse(null);
        if (data == null || data.getRealm() == null || !(data instanceof IHeavenState))
            return Raised.NOT_IMMORTAL;
        if (data.getRealm() == Realm.LOOSE_IMMORTAL) return Raised.LOOSE;
        if (!HeavenConfig.enabled) return Raised.OFF;
        if (UniverseNumbers.ascension && !Ascension.ascended(sp)) {
            // A pending flag in the kept ascension data means an ascension is already under way.
            if (Ascension.kept(sp).m_128471_("pending")) return Raised.CALLING;
            if (!Ascension.realmOpen(sp.f_8924_)) return Raised.NO_ASCENT;
        }
        // Null means raise may go ahead.
        return null;
    }

    /** Raise a layered immortal to a place at or above where they stand, with
     *  no storm: each layer and realm entered on the way is paid. An
     *  unascended player is ascended first. */
    public static Raised raise(ServerPlayer sp, int step, int minor) {
        Raised refused = refusal(sp);
        if (refused != null) return refused;
        // Non-null here, because refusal has already accepted the data.
        CultivationData data = CultivationCapability.get(sp).orElse(null);

        String from = data.getRealm().name();
        // Only layered realms can be raised.
        if (!HeavenLadder.Rules.layered(from)) return Raised.NOT_IMMORTAL;
        IHeavenState h = (IHeavenState) data;

        String to = nameAt(step);
        int toLayer = HeavenLadder.Rules.clampLayer(minor);

        // Where the player stands on the ladder; layer 1 if not yet begun here.
        boolean invested = h.realmexp$heavenLayer() >= 1
                && from.equals(h.realmexp$heavenRealm());
        // did is the layer the walk starts from.
        int did = invested ? h.realmexp$heavenLayer() : 1;

        // A target off the player's road is LOWER when its rank is below the current realm's, and
        // OTHER_ROAD otherwise.
        if (!HeavenLadder.Rules.onTheWay(from, to)) {
            return HeavenLadder.Rules.RANKS[HeavenLadder.Rules.indexOf(to)]
                    < HeavenLadder.Rules.RANKS[HeavenLadder.Rules.indexOf(from)]
                    ? Raised.LOWER : Raised.OTHER_ROAD;
        }
        // Within the same realm, only a higher layer counts as a raise.
        if (invested && from.equals(to)) {
            if (toLayer < did) return Raised.LOWER;
            if (toLayer == did) return Raised.ALREADY;
        }

        // Ascension is forced first. If the player is still not ascended afterwards, nothing has
        // been written.
        if (UniverseNumbers.ascension && !Ascension.ascended(sp)) {
            Ascension.ascend(sp);
            if (!Ascension.ascended(sp)) return Raised.NO_ASCENT;
        }

        // A running storm and any wait are dropped, with no fall.
        STORMS.remove(sp.m_20148_());
        cloud(sp, 0);
        h.realmexp$setHeavenWaitUntil(0);
        // A player not yet on this realm's ladder is placed at layer 1 without a bonus, just as
        // look would begin it.
        if (!invested) {
            place(data, from, 1);
            tell(sp, "begin", HeavenLadder.name(data));
        }

        // Walk up layer by layer, crossing into the next realm at layer 13;
        // the road at a fork is the one the target lies on.
        boolean great = HeavenLadder.Rules.ROADS[HeavenLadder.Rules.indexOf(to)]
                == HeavenLadder.Rules.Road.GREAT_DAO;
        // Each entry from raisePays is one paid step. Below layer 13 it is a layer up, and at 13
        // it is a crossing that starts the next realm at layer 1 with its entry paid.
        String realm = from;
        int layer = did;
        for (int rank : HeavenLadder.Rules.raisePays(from, did, to, toLayer)) {
            if (layer < 13) {
                layer++;
                place(data, realm, layer);
                pay(data, HeavenLadder.Rules.stepOf(realm));
            } else {
                // The crossing must name the same realm as the paid entry and pass admission;
                // otherwise the walk stops where it stands.
                String into = HeavenLadder.Rules.next(realm, great);
                if (into == null || !HeavenLadder.Rules.NAMES[rank].equals(into)
                        || !crossInto(sp, data, into, true)) break;
                realm = into;
                layer = 1;
            }
        }
        // Sent once at the end, however far the walk got.
        sync(sp, data);
        return Raised.DONE;
    }
}
