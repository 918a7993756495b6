/* Stand-in for the base mod teldavo_cultivation's TribulationHandler (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.event;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.TribulationSkyProfile;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.util.ControlledLightningHelper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Runs a breakthrough tribulation: waves of bolts, one every {@link #BOLT_EVERY_TICKS} ticks, a
 * pause between waves; surviving the last wave completes the breakthrough.
 */
public final class TribulationHandler {
    public static final String TRIBULATION_LIGHTNING = "teldavo_cultivation.tribulation_lightning";
    public static final int BOLT_EVERY_TICKS = 10, WAVE_GAP_TICKS = 40;

    /** Where each tribulation started from and when its next bolt falls. */
    private static final class Storm {
        final Realm fromRealm;
        final SubStage fromStage;
        int wait;

        Storm(Realm fromRealm, SubStage fromStage) {
            this.fromRealm = fromRealm;
            this.fromStage = fromStage;
        }
    }

    private static final Map<UUID, Storm> STORMS = new ConcurrentHashMap<>();

    /** True while a tribulation bolt's damage is being dealt. */
    private static volatile boolean striking;

    private TribulationHandler() {
    }

    public static void beginTribulation(ServerPlayer player, CultivationData data, int waves, int bolts, int damage) {
        beginTribulationInternal(player, data, waves, bolts, damage, false);
    }

    public static void beginTribulationInternal(ServerPlayer player, CultivationData data, int waves, int bolts,
            int damage, boolean loose) {
        STORMS.put(player.m_20148_(), new Storm(data.getRealm(), data.getSubStage()));
        data.startTribulation(waves, bolts, damage, loose);
        CapabilityEvents.syncToClient(player);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CultivationCapability.get(player).ifPresent(data -> tick(player, data));
    }

    /** One tick of a running tribulation. */
    public static void tick(ServerPlayer player, CultivationData data) {
        if (!data.isInTribulation()) return;
        Storm storm = STORMS.computeIfAbsent(player.m_20148_(), id -> new Storm(data.getRealm(), data.getSubStage()));
        if (!player.m_6084_()) {
            fail(player, data);
            return;
        }
        if (storm.wait > 0) {
            storm.wait--;
            return;
        }
        if (data.getTribulationStrikesRemaining() <= 0) {
            if (data.getTribulationWavesRemaining() <= 0) {
                STORMS.remove(player.m_20148_());
                data.endTribulation();
                completeBreakthrough(player, data, storm.fromRealm, storm.fromStage, true, true);
                return;
            }
            data.beginTribulationWave();
            storm.wait = WAVE_GAP_TICKS;
            return;
        }
        spawnTribulationBolt(player.m_284548_(), player, data.getTribulationDamage());
        data.strikeTaken();
        storm.wait = BOLT_EVERY_TICKS;
    }

    private static void fail(ServerPlayer player, CultivationData data) {
        STORMS.remove(player.m_20148_());
        data.endTribulation();
        data.setCultivationProgress(0L);
        CapabilityEvents.syncToClient(player);
    }

    public static void spawnTribulationBolt(ServerLevel level, ServerPlayer player, float damage) {
        CultivationData data = CultivationCapability.get(player).orElse(null);
        TribulationSkyProfile sky = data == null ? new TribulationSkyProfile(TribulationSkyProfile.GOLD, 1.0F)
                : TribulationSkyProfile.of(data.getRealm(), isMetamorphosis(data),
                        data.isLooseImmortalTribulationActive(), data.getSubStage() == SubStage.PEAK);
        strikeLiving(level, player, MoralityHelper.playerMorality(player), damage, sky);
    }

    /** Drops a (harmless, marked) bolt on the body and deals the tribulation damage itself. */
    public static void strikeLiving(ServerLevel level, LivingEntity target, int morality, float damage,
            TribulationSkyProfile sky) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        if (bolt != null) {
            bolt.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_());
            bolt.m_20874_(true);
            ControlledLightningHelper.mark(bolt);
            bolt.getPersistentData().m_128379_(TRIBULATION_LIGHTNING, true);
            bolt.getPersistentData().m_128405_("teldavo_cultivation.palette", sky == null ? 0 : sky.palette());
            level.m_7967_(bolt);
        }
        float dealt = MoralityHelper.applyTribulationDamageMultiplier(morality, damage);
        applyTribulationBoltDamage(level, target, bolt, dealt, morality);
    }

    public static void applyTribulationBoltDamage(ServerLevel level, LivingEntity target, LightningBolt bolt,
            float damage, int morality) {
        float dealt = target instanceof ServerPlayer player
                ? SectProtectionDomeHandler.absorbTribulationDamage(player, damage) : damage;
        DamageSource source = target.m_269291_().m_269548_();
        striking = true;
        try {
            target.m_6469_(source, dealt);
        } finally {
            striking = false;
        }
    }

    /** Whether this damage is a tribulation bolt's. */
    public static boolean isTribulationDamage(DamageSource source) {
        return striking && source != null;
    }

    /** A beast-blooded body's tribulation reshapes it. */
    public static boolean isMetamorphosis(CultivationData data) {
        return data != null && data.getRace().hasBeastBloodline() && data.getRealm().ordinal() >= Realm.GOLDEN_CORE.ordinal();
    }

    /** Moves the body on and tells it where it now stands. */
    public static void completeBreakthrough(ServerPlayer player, CultivationData data, Realm oldRealm,
            SubStage oldSubStage, boolean isTribulation, boolean animated) {
        data.advanceOnSuccess();
        if (animated) BreakthroughAnimationHandler.play(data);
        Component newStage = data.stageDisplayName();
        if (isTribulation) {
            player.m_5661_(Component.translatable("message.teldavo_cultivation.tribulation.success",
                    player.m_5446_(), oldRealm.displayName(), data.realmDisplayName(), newStage), false);
        } else {
            player.m_5661_(Component.translatable("message.teldavo_cultivation.breakthrough.success",
                    data.realmDisplayName(), newStage), false);
        }
        CapabilityEvents.syncToClient(player);
    }
}
