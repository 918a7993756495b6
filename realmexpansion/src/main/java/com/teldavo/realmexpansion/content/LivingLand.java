package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Spiritual and demonic land reject cultivators of the opposite morality:
 * standing on the wrong kind drains qi, or hurts when there is no qi left.
 * The drain grows with the land's {@link WaterGrade}. Animals inside a
 * projecting pond's reach are healed.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LivingLand {

    private LivingLand() {}

    public static final ResourceKey<DamageType>
            SPIRITUAL_LAND =
                    ResourceKey.m_135785_(
                            Registries.f_268580_,
                            new ResourceLocation(
                                    "teldavo_realm_expansion", "spiritual_land"));

    public static final ResourceKey<DamageType>
            DEMONIC_LAND =
                    ResourceKey.m_135785_(
                            Registries.f_268580_,
                            new ResourceLocation(
                                    "teldavo_realm_expansion", "demonic_land"));

    /** Pure, testable rules. */
    public static final class Rules {

        private Rules() {}

        public static boolean rejects(boolean demonicLand, boolean righteous, boolean evil) {
            return demonicLand ? righteous : evil;
        }

        /**
         * Qi lost to the land this cycle — {@code max * percent * (1 + grade)},
         * capped at the whole reserve and rounded <b>up</b>, with a small guard
         * against floating-point overshoot. Never zero.
         */
        public static long drain(long maxQi, double percent, WaterGrade grade) {
            if (maxQi <= 0 || percent <= 0.0 || grade == null) return 0;
            double exact = (double) maxQi * Math.min(100.0, percent * (1 + grade.ordinal())) / 100.0;
            return Math.max(1L, (long) Math.ceil(exact - 1e-9));
        }

        /** Damage dealt when there was no qi to drain: the base plus half of it per grade. */
        public static float harm(double base, WaterGrade grade) {
            if (base <= 0.0 || grade == null) return 0f;
            return (float) (base * (1.0 + 0.5 * grade.ordinal()));
        }

        /** Healing per second, growing with the grade. */
        public static float heal(double perGrade, WaterGrade grade) {
            if (perGrade <= 0.0 || grade == null) return 0f;
            return (float) (perGrade * (1 + grade.ordinal()));
        }
    }

    /** Who was just rejected, and until which game tick; weak keys let gone entities drop out. */
    private static final Map<Object, Long> HELD = new WeakHashMap<>();

    /** Game time of the last level tick seen. */
    private static long heldClock = Long.MIN_VALUE;

    /** How long a rejection holds someone back from absorbing. */
    static final long HOLD_TICKS = 30L;

    /** Whether {@code who} may absorb qi, i.e. is not held by a recent rejection. */
    public static boolean absorbing(Object who) {
        if (who == null) return true;
        Long until = HELD.get(who);
        return until == null || heldClock > until;
    }

    private static void hold(Object who, long now) {
        HELD.put(who, now + HOLD_TICKS);
    }

    /** Which kind of land lies underfoot, and its grade. */
    record LandKind(boolean demonic, WaterGrade grade) {}

    static LandKind landUnder(ServerLevel level, LivingEntity who) {
        BlockPos below = BlockPos.m_274561_(who.m_20185_(), who.m_20186_() - 0.2, who.m_20189_());
        BlockState state = level.m_8055_(below);
        WaterGrade bright = SpiritualLand.spiritualGradeOf(state);
        if (bright != null) return new LandKind(false, bright);
        WaterGrade dark = SpiritualLand.demonicGradeOf(state);
        if (dark != null) return new LandKind(true, dark);
        return null;
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_) return;
        if (!(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();
        heldClock = now;
        // Rejection runs once a second.
        if ((now % 20) != 0) return;

        Set<WanderingCultivatorEntity> seen = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_() || player.m_7500_()) continue;
            rejectPlayer(level, player, now);
            // Cultivators near any player, each handled once.
            for (WanderingCultivatorEntity npc :
                    level.m_6443_(
                            WanderingCultivatorEntity.class, player.m_20191_().m_82400_(64), LivingEntity::m_6084_)) {
                if (seen.add(npc)) rejectCultivator(level, npc, now);
            }
        }
    }

    private static void rejectPlayer(ServerLevel level, ServerPlayer player, long now) {
        LandKind land = landUnder(level, player);
        if (land == null || !enabled(land)) return;
        int morality = MoralityHelper.playerMorality(player);
        if (!Rules.rejects(land.demonic(), MoralityHelper.isRighteous(morality), MoralityHelper.isEvil(morality))) return;

        boolean drained = false;
        Optional<CultivationData> found = CultivationCapability.get(player);
        if (found.isPresent()) {
            CultivationData data = found.get();
            hold(data, now);
            long qi = data.getCurrentQi();
            if (qi > 0) {
                long take = Rules.drain(data.getMaxQi(), WaterNumbers.rejectionQiPercent, land.grade());
                data.setCurrentQi(Math.max(0L, qi - take));
                drained = true;
            }
        }
        hold(player, now);
        afflict(level, player, land, drained);
    }

    private static void rejectCultivator(ServerLevel level, WanderingCultivatorEntity npc, long now) {
        LandKind land = landUnder(level, npc);
        if (land == null || !enabled(land)) return;
        int morality = npc.getMorality();
        if (!Rules.rejects(land.demonic(), MoralityHelper.isRighteous(morality), MoralityHelper.isEvil(morality))) return;

        hold(npc, now);
        long qi = npc.getCurrentQi();
        boolean drained = false;
        if (qi > 0) {
            npc.deductQi(Math.min(qi, Rules.drain(npc.getMaxQi(), WaterNumbers.rejectionQiPercent, land.grade())));
            drained = true;
        }
        afflict(level, npc, land, drained);
    }

    private static boolean enabled(LandKind land) {
        return land.demonic()
                ? WaterNumbers.demonicLandRejects
                : WaterNumbers.spiritualLandRejects;
    }

    /** Particles always; damage only when no qi was drained. */
    private static void afflict(ServerLevel level, LivingEntity who, LandKind land, boolean drained) {
        level.m_8767_(
                land.demonic() ? ParticleTypes.f_123784_ : ParticleTypes.f_123762_,
                who.m_20185_(),
                who.m_20186_() + 0.6,
                who.m_20189_(),
                5,
                0.3,
                0.4,
                0.3,
                0.01);
        if (drained) return;
        float harm = Rules.harm(WaterNumbers.rejectionDamage, land.grade());
        if (harm <= 0f) return;
        DamageSource source;
        try {
            source = new DamageSource(
                    level.m_9598_()
                            .m_175515_(Registries.f_268580_)
                            .m_246971_(land.demonic() ? DEMONIC_LAND : SPIRITUAL_LAND));
        } catch (Throwable missingType) {
            source = level.m_269111_().m_269425_();
        }
        who.m_6469_(source, harm);
    }

    // ------------------------------------------------------------------
    // Animals: healed inside a projecting pond's reach.
    // ------------------------------------------------------------------

    private record Served(String dimension, long core) {}

    /** Ponds already served during the current game tick. */
    private static final Set<Served> SERVED = new HashSet<>();

    private static long servedAt = Long.MIN_VALUE;

    /** Heals wounded animals the pond covers, at most once per pond per tick. */
    public static void serve(ServerLevel level, SpiritualWaterField.Pond pond) {
        if (level == null || pond == null || !pond.projects() || !WaterNumbers.animalsHeal) return;
        long now = level.m_46467_();
        if (now != servedAt) {
            SERVED.clear();
            servedAt = now;
        }
        if (!SERVED.add(new Served(level.m_46472_().m_135782_().toString(), pond.core().m_121878_()))) {
            return;
        }
        float heal = Rules.heal(WaterNumbers.healPerSecond, pond.tier());
        if (heal <= 0f) return;

        double reach = pond.reach();
        SpiritualWaterField.Box rim = pond.box();
        AABB area =
                new AABB(
                        rim.minX() - reach,
                        rim.minY() - reach,
                        rim.minZ() - reach,
                        rim.maxX() + 1 + reach,
                        rim.maxY() + 1 + reach,
                        rim.maxZ() + 1 + reach);
        for (Animal animal :
                level.m_6443_(
                        Animal.class, area, e -> e.m_6084_() && e.m_21223_() < e.m_21233_())) {
            if (!pond.covers(animal.m_20185_(), animal.m_20186_(), animal.m_20189_())) continue;
            animal.m_5634_(heal);
            if (level.m_213780_().m_188503_(3) == 0) {
                level.m_8767_(
                        ParticleTypes.f_123750_,
                        animal.m_20185_(),
                        animal.m_20186_() + animal.m_20206_(),
                        animal.m_20189_(),
                        1,
                        0.2,
                        0.1,
                        0.2,
                        0);
            }
        }
    }

    /** Healing per second for a wandering cultivator; evil ones get none. */
    public static float cultivatorHeal(WanderingCultivatorEntity npc, WaterGrade grade) {
        if (npc == null || !WaterNumbers.animalsHeal) return 0f;
        if (MoralityHelper.isEvil(npc.getMorality())) return 0f;
        return Rules.heal(WaterNumbers.healPerSecond, grade);
    }

    /** Whether the player is held back by a recent rejection. */
    public static boolean held(Player player) {
        return !absorbing(player);
    }
}
