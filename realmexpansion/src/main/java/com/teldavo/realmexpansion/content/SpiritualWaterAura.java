/*
 * Once every BEAT ticks on the server, it finds for each player in a level the pond they stand in,
 * or else the best pond or floating grass floor covering them. It then refreshes effects, feeds
 * qi, and passes that pond to the zone handlers. WATCHED is per-player state shared by serve,
 * search and remember: search fills in the cached pond list and where and when it was found, and
 * remember only flips the blessed flag while keeping that cache. The logout and unload handlers
 * drop the state so no stale entries outlive a player or a world.
 */
package com.teldavo.realmexpansion.content;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 灵池光环：每 {@link #BEAT} tick 为每名非旁观玩家判一次所处的灵池或浮空草场，
 * 施加光环效果、灌注灵气，并把所在灵池交给 {@link SafeZone}、{@link SpiritualLand}、
 * {@link FruitTrees}、{@link LivingLand} 处理。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SpiritualWaterAura {

    private SpiritualWaterAura() {}

    /** 判定间隔（tick）。 */
    public static final int BEAT = 20;

    /** 光环效果时长 2.5 秒，长于一拍，续期之间不断档。 */
    private static final int EFFECT_TICKS = BEAT * 5 / 2;

    /** 离上次搜索点超过 8 格才重新搜索附近灵池。 */
    private static final double RESEARCH_DISTANCE_SQR = 8.0 * 8.0;

    /** 搜索结果最多沿用 10 秒。 */
    private static final long RESEARCH_AGE = 20L * 10L;

    private static int radius() {
        return SpiritualWaterField.searchRadius();
    }

    /** 每名玩家的搜索缓存，以及上次是否身处福地。 */
    private record Watch(boolean searched, BlockPos from, long atTick,
                         List<SpiritualWaterField.Pond> ponds, boolean wasBlessed) {
    }

    private static final Map<UUID, Watch> WATCHED = new HashMap<>();

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.f_46443_) {
            return;
        }

        if (!(event.level instanceof ServerLevel level)) {
            return;
        }
        // Runs on ticks 0, 20, 40 and so on; every other tick returns here, so all work below
        // happens at most once per BEAT.
        if (level.m_46467_() % BEAT != 0L) {
            return;
        }
        for (Player raw : level.m_6907_()) {
            if (raw instanceof ServerPlayer player && !player.m_5833_()) {
                serve(level, player);
            }
        }
    }

    /** 玩家退出时丢弃其缓存。 */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        WATCHED.remove(event.getEntity().m_20148_());
    }

    /** 服务端卸载存档时清空各处缓存。 */
    @SubscribeEvent
    public static void onUnload(LevelEvent.Unload event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        SpiritualWaterField.forget(false);
        SpiritualWater.forgetCharges();
        SpiritualLand.forget();
        WATCHED.clear();
    }

    private static void serve(ServerLevel level, ServerPlayer player) {
        BlockPos feet = player.m_20183_();
        // This first search call fills or refreshes the cache, so the second call in the
        // out-of-pond branch hits it with age 0 and distance 0 and costs nothing extra.
        WildCultivators.serve(level, search(level, player));
        BlockPos surface = feet;
        // 脚下或上一格是灵水，即算身在池中
        SpiritualWaterField.Pond pond = null;
        // Feet are checked before the block above, so a player standing in spiritual water at the
        // feet is matched to that pond even if the block overhead holds a different one.
        if (SpiritualWaterField.isSpiritual(level, surface)) {
            pond = SpiritualWaterField.pondAt(level, surface);
        } else if (SpiritualWaterField.isSpiritual(level, surface.m_7494_())) {
            pond = SpiritualWaterField.pondAt(level, surface.m_7494_());
        }

        // 为 true 时不施效果、不灌灵气，其余照常
        boolean stillness = LivingLand.held(player);

        if (pond == null || pond.grade() == SpiritualWaterField.Grade.NONE) {
            // 不在池中：浮空草场与覆盖此处的最强灵池择其灵气高者
            LevitatingGrass.Floor floor = LevitatingGrass.floorUnder(level, player);
            List<SpiritualWaterField.Pond> around = search(level, player);
            SpiritualWaterField.Pond field = null;
            int fieldAura = 0;
            // Only a strictly higher rate replaces the current pick, so among covering ponds with
            // equal aura the first in search order wins.
            for (SpiritualWaterField.Pond candidate : around) {
                if (!candidate.covers(player.m_20185_(), player.m_20186_(), player.m_20189_())) {
                    continue;
                }
                int rate = candidate.auraQiAt(player.m_20185_(), player.m_20186_(), player.m_20189_());
                if (field != null && rate <= fieldAura) {
                    continue;
                }
                field = candidate;
                fieldAura = rate;
            }
            // Ties go to the floor: floor qi 5 against pond aura 5 gives floorWins true, and the
            // pond's aura is then neither applied nor poured.
            boolean floorWins = floor != null && (field == null || floor.qi() >= fieldAura);
            if (floorWins && !stillness) {
                apply(player, floor.amplifier(), false);
                pour(level, player, floor.qi());
            }
            if (field != null) {
                // 池外的光环比池内低一级
                if (!stillness && !floorWins) {
                    // The amplifier is clamped at 0, so a pond with amplifier 0 gives level 0
                    // outside, not -1.
                    apply(player, Math.max(0, field.amplifier() - 1), false);
                    pour(level, player, fieldAura);
                }
                // The zone handlers and the blessed flag still run when the floor won or the
                // player is held still; only effects and qi are skipped.
                SafeZone.serve(level, field);
                SpiritualLand.serve(level, field);
                FruitTrees.serve(level, field, BEAT);
                LivingLand.serve(level, field);
                remember(player, level, true);
                return;
            }

            // Standing on a floor counts as blessed even when stillness suppressed its effects.
            remember(player, level, floor != null);
            return;
        }

        if (!stillness) {
            apply(player, pond.amplifier(), true);
            pour(level, player, DeepFloor.draw(level, player, pond));
            HotSprings.soak(level, player);
            ColdPools.soak(level, player);
        }
        // Like the out-of-pond branch, the pond's zone handlers run whether or not stillness
        // blocked the player's own benefits.
        SafeZone.serve(level, pond);
        SpiritualLand.serve(level, pond);
        FruitTrees.serve(level, pond, BEAT);
        LivingLand.serve(level, pond);
        remember(player, level, true);
    }

    private static void apply(ServerPlayer player, int level, boolean submerged) {
        // 放大器封顶 127
        int amplifier = Math.min(level, 127);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, EFFECT_TICKS, amplifier, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, EFFECT_TICKS, amplifier, true, false, true));
        player.m_7292_(QiAbsorption.badge(amplifier, EFFECT_TICKS));
        // 身在水中时另给水下呼吸
        if (submerged) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19608_, EFFECT_TICKS, 0, true, false, true));
        }
    }

    /**
     * Zero or negative qi does nothing. Particles appear only when the cultivation bridge reports
     * the qi was absorbed.
     */
    private static void pour(ServerLevel level, ServerPlayer player, int qi) {
        if (qi <= 0) {
            return;
        }
        if (!CultivationBridge.absorb(player, qi)) {
            return;
        }
        level.m_8767_(ParticleTypes.f_123748_,
                player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                3, 0.35, 0.5, 0.35, 0.0);
    }

    /** 记下是否身处福地；进出时提示，进入时播音效。 */
    private static void remember(ServerPlayer player, Level level, boolean blessed) {
        // A missing entry counts as not blessed, so a player's first blessed beat plays the sound
        // and shows the enter message.
        Watch had = WATCHED.get(player.m_20148_());
        boolean was = had != null && had.wasBlessed();
        if (blessed && !was) {
            WorldSounds.play(player, WorldSounds.POND_BLESSING, SoundSource.AMBIENT, 0.8F, 1.0F);
        }
        if (blessed != was) {
            player.m_5661_(Component.m_237115_(blessed ? "message.teldavo_realm_expansion.blessed_land.enter"
                    : "message.teldavo_realm_expansion.blessed_land.leave")
                    .m_130940_(blessed ? ChatFormatting.AQUA : ChatFormatting.GRAY), true);
        }
        // Search fields are carried over unchanged; a new entry gets searched=false so the next
        // search call cannot treat its empty pond list as fresh.
        WATCHED.put(player.m_20148_(),
                had == null ? new Watch(false, player.m_20183_().m_7949_(), level.m_46467_(), List.of(), blessed)
                        : new Watch(had.searched(), had.from(), had.atTick(), had.ponds(), blessed));
    }

    /** 上一拍是否判该玩家身处福地。 */
    public static boolean blessed(ServerPlayer player) {
        Watch watch = WATCHED.get(player.m_20148_());
        return watch != null && watch.wasBlessed();
    }

    /** 该位置是否被任一在线玩家缓存中的灵池覆盖。 */
    static boolean blessedByRememberedPond(ServerLevel level, BlockPos pos) {
        // Only players in this level are checked, and a position counts if any one of their cached
        // ponds covers it.
        for (ServerPlayer player : level.m_6907_()) {
            Watch watch = WATCHED.get(player.m_20148_());
            if (watch == null) continue;
            for (SpiritualWaterField.Pond pond : watch.ponds()) {
                // Tests the block's horizontal centre (x and z plus 0.5) at its bottom y, matching
                // how covers is called with player coordinates.
                if (pond.covers(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static List<SpiritualWaterField.Pond> search(ServerLevel level, ServerPlayer player) {
        long tick = level.m_46467_();
        BlockPos feet = player.m_20183_();
        Watch watch = WATCHED.get(player.m_20148_());
        // Fresh only if a real search happened, it is under 200 ticks old, and the player is
        // within 8 blocks of where it ran. For example, a search at tick 1000 is reused through
        // tick 1199 and redone at 1200.
        boolean stillFresh = watch != null && watch.searched()
                && tick - watch.atTick() < RESEARCH_AGE
                && tick >= watch.atTick() // 时钟倒拨：永不信新鲜
                && feet.m_123331_(watch.from()) <= RESEARCH_DISTANCE_SQR;
        if (stillFresh) {
            return watch.ponds();
        }
        List<SpiritualWaterField.Pond> found = SpiritualWaterField.projectingNear(level, feet, radius());
        WATCHED.put(player.m_20148_(),
                new Watch(true, feet.m_7949_(), tick, found, watch != null && watch.wasBlessed()));
        return found;
    }

    /** 搜索半径。 */
    public static int look() {
        return radius();
    }
}
