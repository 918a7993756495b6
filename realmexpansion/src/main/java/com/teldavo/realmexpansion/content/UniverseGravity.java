/*
 * Scales gravity and fall distance for living entities in worlds this mod defines, and does
 * nothing when the Cosmos mod is loaded. Joining a level and periodic ticks both go through weigh.
 * weigh keeps the entity's world only if it is not another mod's (ours), then adds, replaces or
 * removes one MULTIPLY_TOTAL modifier under MODIFIER_ID on the Forge entity-gravity attribute.
 * onFall scales falls separately by the same percentage. Rules holds the arithmetic apart from
 * game objects, and players hear a sound when weighing makes them weightless or gives their weight
 * back.
 */
package com.teldavo.realmexpansion.content;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * 让"世界重力"数字变成实感——<em>而且只在没装 Cosmos 时</em>。
 *
 * <p>开关为 {@link UniverseNumbers#gravityWithoutSpaceMod}。对所有活体生效：
 * 进入世界时以及之后每 {@link #LOOK_EVERY} tick，在 {@code ENTITY_GRAVITY} 属性上
 * 施加或移除一个 {@code MULTIPLY_TOTAL} 修饰；坠落距离按同一重力比例缩放。
 * 玩家失重或恢复重力时播放提示音。
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UniverseGravity {

    /** Cosmos 的 mod id；装了它就不插手。 */
    public static final String SPACE_MOD = "cosmos";

    /**
     * Only static handlers and helpers; never instantiated.
     */
    private UniverseGravity() {}

    /** 本模组重力修饰的 id。 */
    public static final UUID MODIFIER_ID = UUID.fromString("2666936f-3742-4be6-8b7c-a23c1b60585e");

    /** 修饰名。 */
    static final String MODIFIER_NAME = "World gravity";

    /** 活体每隔多少 tick 检查一次所在世界的重力。 */
    public static final int LOOK_EVERY = 20;

    // ---- The rule, isolated ------------------------------------------------

    /** 不依赖世界对象的纯计算。 */
    public static final class Rules {

        /** 陆上重力百分比。 */
        public static final double OVERWORLD = 100.0;

        /** 重力百分比上限。 */
        public static final double HEAVIEST = 1000.0;

        /**
         * Static formulas only; never instantiated.
         */
        private Rules() {}

        /**
         * NaN 视为陆上重力，其余钳到 [0, {@link #HEAVIEST}]。
         *
         * @param domainPercent 世界设定的重力百分比
         */
        public static double percent(double domainPercent) {
            // NaN would pass through min and max unchanged, so it is mapped to normal gravity
            // first.
            if (Double.isNaN(domainPercent)) return OVERWORLD;
            // Clamps the value: 1500 becomes 1000, and −20 becomes 0.
            return Math.max(0.0, Math.min(HEAVIEST, domainPercent));
        }

        /** 仅当世界归本模组管且重力与陆上不同时才施加修饰。 */
        public static boolean weighs(boolean domainWeighs, double domainPercent) {
            // Exactly 100 percent needs no modifier, so weigh removes any modifier instead of
            // adding a zero one.
            return domainWeighs && percent(domainPercent) != OVERWORLD;
        }

        /** 百分比转 {@code MULTIPLY_TOTAL} 乘数；比陆上轻时为负。 */
        public static double multiplier(double domainPercent) {
            // Gives the amount added to 1 for MULTIPLY_TOTAL. At 40 percent, 0.4 − 1 = −0.6, so
            // gravity is scaled by 0.4. At 0 percent it is −1.0, which brings gravity to 0.
            return percent(domainPercent) / OVERWORLD - 1.0;
        }

        /** 原版重力加上修饰后的效果。 */
        public static double pull(double gamePull, double domainPercent) {
            // Mirrors what the attribute ends up with. With gamePull 0.08 at 40 percent, 0.08 × (1
            // − 0.6) = 0.032.
            return gamePull * (1.0 + multiplier(domainPercent));
        }

        /** 按重力比例缩放坠落距离。 */
        public static float fall(float fallDistance, double domainPercent) {
            // Fall distance is scaled by the plain ratio. At 40 percent, a 10-block fall counts as
            // 4.0; at 250 percent it counts as 25.0.
            return (float)(fallDistance * percent(domainPercent) / OVERWORLD);
        }

        /** 带着本修饰且重力值不大于 0 即为失重。 */
        public static boolean weightless(boolean carried, double gravity) {
            // A gravity of 0 or below caused by some other source does not count as weightless
            // here.
            return carried && gravity <= 0.0;
        }

        /** 按实体 id 错开检查时刻；every 不大于 1 时每 tick 都检查。 */
        public static boolean due(int tickCount, int id, int every) {
            // Adding the id spreads entities across different ticks. With every 20, id 5 and
            // tickCount 15, (15 + 5) mod 20 = 0, so the check runs. floorMod keeps a negative sum
            // within [0, every).
            return every <= 1 || Math.floorMod(tickCount + id, every) == 0;
        }
    }

    // ---- Seams -------------------------------------------------------------

    /** Cosmos 是否已加载的缓存结果。 */
    private static volatile Boolean spaceModLoaded;

    /** 查询一次后缓存；查询失败时按已加载处理。 */
    public static boolean spaceModLoaded() {
        // The cached Boolean starts null, so the mod list is queried on first use only. Two
        // threads racing here just store the same answer.
        Boolean loaded = spaceModLoaded;
        if (loaded == null) {
            boolean present;
            try {
                present = ModList.get().isLoaded(SPACE_MOD);
            } catch (Throwable notReadyYet) {
                // If the mod list cannot be queried, the code assumes Cosmos is present. That
                // result is cached too, so gravity handling stays off for the rest of the run.
                present = true;
            }
            loaded = present;
            spaceModLoaded = loaded;
        }
        return loaded;
    }

    /** 装了 Cosmos 时本模组的空间与重力一律让位；即 {@link #spaceModLoaded()}。 */
    public static boolean standsDown() {
        return spaceModLoaded();
    }

    // ---- The seam ---------------------------------------------------------

    /** 活体进入服务端世界时立即称重。 */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Every handler checks for Cosmos first, so nothing here touches the attribute when that
        // mod is loaded.
        if (spaceModLoaded()) return;
        if (!(event.getEntity() instanceof LivingEntity who)) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        weigh(who, level);
    }

    /** 在世活体每 {@link #LOOK_EVERY} tick 重新称重。 */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (spaceModLoaded()) return;
        LivingEntity who = event.getEntity();
        // Uses the entity's tick count and id to spread the checks across ticks; see Rules.due.
        if (!Rules.due(who.f_19797_, who.m_19879_(), LOOK_EVERY)) return;
        if (!(who.m_9236_() instanceof ServerLevel level)) return;
        weigh(who, level);
    }

    /** 按所在世界的重力缩放坠落距离。 */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (spaceModLoaded()) return;
        LivingEntity who = event.getEntity();
        // The fall handler checks the switch itself. The tick path instead passes a null world to
        // weigh, which removes the modifier.
        if (!UniverseNumbers.gravityWithoutSpaceMod) return;
        if (!(who.m_9236_() instanceof ServerLevel level)) return;
        Universe.World world = ours(Universe.worldOf(level.m_46472_()));
        // The first argument to weighs is true because ours has already dropped worlds that belong
        // to another mod.
        if (world == null || !Rules.weighs(true, world.gravity())) return;
        event.setDistance(Rules.fall(event.getDistance(), world.gravity()));
    }

    /**
     * 该实体此刻是否因本模组的修饰而失重。
     *
     * <p>装了 Cosmos 时一律返回 false。
     */
    public static boolean weightless(Entity who) {
        if (spaceModLoaded()) return false;
        if (!(who instanceof LivingEntity living)) return false;
        // Reads the Forge gravity attribute. An entity without that attribute gets null, which
        // counts as not weightless.
        return weightless(living.m_21051_(ForgeMod.ENTITY_GRAVITY.get()));
    }

    /** 世界重力仍把它压在地上（未因本修饰失重），引力井便不必再拉它。 */
    public static boolean pressed(LivingEntity who) {
        return !weightless(who);
    }

    /** 此重力属性是否带着本修饰且值不大于 0。 */
    static boolean weightless(AttributeInstance gravity) {
        // Weightless requires both this mod's modifier and a resulting value of 0 or below.
        return gravity != null
                && Rules.weightless(gravity.m_22111_(MODIFIER_ID) != null, gravity.m_22135_());
    }

    // ---- Effects ----------------------------------------------------------

    /** 只保留不归别的模组管的世界。 */
    static Universe.World ours(Universe.World world) {
        // A world marked as another mod's is treated like an unknown world, which leads weigh to
        // remove the modifier.
        return world == null || world.theirs() ? null : world;
    }

    /**
     * 按所在世界重设重力修饰；玩家失重或恢复重力时播放提示音。
     */
    static void weigh(LivingEntity who, ServerLevel level) {
        AttributeInstance gravity = who.m_21051_(ForgeMod.ENTITY_GRAVITY.get());
        // Entities without the gravity attribute are skipped.
        if (gravity == null) return;
        // 先记下改动前是否失重
        boolean before = weightless(gravity);
        // Turning the switch off passes null, which removes the modifier on the next weighing of
        // each entity.
        weigh(gravity, UniverseNumbers.gravityWithoutSpaceMod
                ? ours(Universe.worldOf(level.m_46472_()))
                : null);
        if (who instanceof Player) {
            // Only players hear the change. WorldSounds.Rules.change compares the state before and
            // after.
            felt(who, WorldSounds.Rules.change(before, weightless(gravity)));
        }
    }

    /** 让玩家听到重力变了。 */
    static void felt(LivingEntity who, WorldSounds.Rules.Change change) {
        switch (change) {
            case WEIGHTLESS -> WorldSounds.play(who, WorldSounds.WEIGHTLESS, SoundSource.PLAYERS, 1.0f, 1.0f);
            case WEIGHT_RETURNS -> WorldSounds.play(who, WorldSounds.GRAVITY_RETURN, SoundSource.PLAYERS, 1.0f, 1.0f);
            // Any other change, including none, plays nothing.
            default -> { }
        }
    }

    /**
     * 令修饰与该世界的重力相符；已经相符时不动。
     */
    static void weigh(AttributeInstance gravity, Universe.World world) {
        AttributeModifier had = gravity.m_22111_(MODIFIER_ID);
        // A null world, or 100 percent gravity, means no modifier is wanted.
        if (world == null || !Rules.weighs(true, world.gravity())) {
            // 不需要修饰：移除
            if (had != null) gravity.m_22120_(MODIFIER_ID);
            return;
        }
        double want = Rules.multiplier(world.gravity());
        // Exact equality is enough because want comes from the same formula each time. A match
        // keeps the attribute unchanged on most periodic checks.
        if (had != null && had.m_22218_() == want
                && had.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
            return; // right already, leave the set untouched
        }
        // The old modifier is removed first so the attribute carries only one modifier with
        // MODIFIER_ID when the new value goes in.
        if (had != null) gravity.m_22120_(MODIFIER_ID);
        gravity.m_22118_(new AttributeModifier(
                MODIFIER_ID, MODIFIER_NAME, want, AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
}
