/*
 * Registers one fluid type, source fluid, flowing fluid, liquid block and bucket for each
 * WaterGrade through four deferred registers, and keeps each grade's handles in a Set looked up by
 * grade. The static initializer queues every entry when the class loads, so by the time register
 * attaches the registers to the mod bus, all grades are already queued. gradeOf maps fluids back
 * to grades through a lazily built table, and kindOf sorts neighbouring blocks for corrosion. The
 * Liquid block turns land and corrodes one neighbour on random ticks. On contact it calls touch,
 * which heals demonic creatures, converts eligible mobs, or burns, damages and poisons the rest
 * and lowers morality.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.event.MoralityEventHandler;
import com.teldavo.realmexpansion.client.DemonicLiquidClient;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 秽灵水：每个 {@link WaterGrade} 品阶一套流体(源 / 流动)、液体方块、桶与流体类型。
 */
public final class DemonicLiquid {

    /**
     * Holder of static registries and nested types only; never instantiated.
     */
    private DemonicLiquid() {}

    /** 流体类型(渲染 / 物理 / 显示标签). */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "teldavo_realm_expansion");
    /** 流体(源 / 流动). */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(ForgeRegistries.FLUIDS, "teldavo_realm_expansion");
    /** 液体方块. */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    /** 桶. */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** 秽灵水本身的伤害类型. */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("teldavo_realm_expansion", "demonic_liquid"));

    /** 一品阶一套：流体、方块、桶，按品阶由 {@link #set(WaterGrade)} 取得. */
    public static final class Set {
        /**
         * Filled once by the static initializer. The registry suppliers read these fields lazily,
         * after the loop body has assigned all of them, so each supplier sees its own grade's
         * complete set.
         */
        private WaterGrade grade;
        private RegistryObject<FluidType> type;
        private RegistryObject<ForgeFlowingFluid> source;
        private RegistryObject<ForgeFlowingFluid> flowing;
        private RegistryObject<LiquidBlock> block;
        private RegistryObject<Item> bucket;
        public WaterGrade grade() { return grade; }
        public RegistryObject<ForgeFlowingFluid> source() { return source; }
        public RegistryObject<ForgeFlowingFluid> flowing() { return flowing; }
        public RegistryObject<LiquidBlock> block() { return block; }
        public RegistryObject<Item> bucket() { return bucket; }
    }

    /**
     * Holds one Set per grade; the static block fills every WaterGrade value, so set never sees a
     * missing grade.
     */
    private static final EnumMap<WaterGrade, Set> SETS = new EnumMap<>(WaterGrade.class);
    /** 流体 → 品阶对照表；注册完成后首次查询时建好，读取无锁. */
    private static volatile java.util.Map<Fluid, WaterGrade> BY_FLUID;

    static {
        // All four registries share the base name from DemonicRules.registryName; the flowing
        // fluid adds "_flowing" and the bucket adds "_bucket". For a base name "x" this gives type
        // "x", fluids "x" and "x_flowing", block "x" and item "x_bucket".
        for (WaterGrade g : WaterGrade.values()) {
            final String name = DemonicRules.registryName(g);
            final Set s = new Set();
            s.grade = g;
            s.type = FLUID_TYPES.register(name, () -> new TieredType(g));
            // propertiesOf(s) runs inside the supplier, not here, because s.block and s.bucket are
            // assigned only further down this loop body.
            s.source = FLUIDS.register(name, () -> new Still(g, propertiesOf(s)));
            s.flowing = FLUIDS.register(name + "_flowing", () -> new Running(g, propertiesOf(s)));
            s.block = BLOCKS.register(name, () -> new Liquid(g, s.source));
            s.bucket = ITEMS.register(name + "_bucket", () -> new Bucket(g, s.source));
            SETS.put(g, s);
        }
    }

    /** 取指定品阶的一套登记名. */
    public static Set set(WaterGrade grade) {
        // EnumMap returns null for a null grade instead of throwing.
        return SETS.get(grade);
    }

    /** 拼本品阶的流体属性——注册执行时用。 */
    private static ForgeFlowingFluid.Properties propertiesOf(Set s) {
        // Links the grade's type, both fluid forms, block and bucket so each fluid can resolve the
        // others; the spread tuning (slope distance, level drop per block, tick rate) comes from
        // the grade.
        WaterGrade g = s.grade;
        return new ForgeFlowingFluid.Properties(s.type, s.source, s.flowing)
                .slopeFindDistance(g.slopeFindDistance())
                .levelDecreasePerBlock(g.levelDecreasePerBlock())
                .tickRate(g.tickRate())
                .block(s.block)
                .bucket(s.bucket);
    }

    // ===== 身份判读 =====

    /** 流体所属品阶；不是秽灵水则为 {@code null}. */
    public static WaterGrade gradeOf(Fluid fluid) {
        if (fluid == null) return null;
        // Reads the volatile field once into a local so the check and the lookup use the same
        // table.
        java.util.Map<Fluid, WaterGrade> map = BY_FLUID;
        if (map == null) {
            // Lookups compare fluid instances by reference; each grade contributes two keys, its
            // source and flowing fluid.
            java.util.IdentityHashMap<Fluid, WaterGrade> built = new java.util.IdentityHashMap<>(16);
            for (Set s : SETS.values()) {
                if (s.source.isPresent() && s.flowing.isPresent()) {
                    built.put(s.source.get(), s.grade);
                    built.put(s.flowing.get(), s.grade);
                } else {
                    // If any handle is not yet present, the partly built table is dropped and
                    // nothing is cached, so a later call after registration builds it afresh.
                    return null; // 注册未完成：不判、不缓存
                }
            }
            // Two threads may both build the table; the results hold the same entries, so the last
            // write wins harmlessly.
            BY_FLUID = built;
            map = built;
        }
        // Any fluid outside the table, including vanilla ones, yields null.
        return map.get(fluid);
    }

    /** 方块中流体的秽灵水品阶；不是则为 {@code null}. */
    public static WaterGrade gradeOf(BlockState state) {
        // Reads the fluid held in the block state, so a plain block with an empty fluid state also
        // yields null.
        return state == null ? null : gradeOf(state.m_60819_().m_76152_());
    }

    /** 判断方块对腐蚀而言属于哪一类. */
    static DemonicRules.Kind kindOf(ServerLevel level, BlockPos pos, BlockState state) {
        // The checks run in a fixed order and the first match wins. For example, a block in the
        // HardenedSpiritObsidian.HOLDS tag is HOLDS even if it also holds demonic fluid, and
        // demonic fluid is tested before spiritual water.
        if (state.m_60795_()) {
            return DemonicRules.Kind.AIR;
        }
        if (state.m_204336_(HardenedSpiritObsidian.HOLDS)) {
            return DemonicRules.Kind.HOLDS;
        }
        // A negative value from this position check, like levitating grass, classes the block as
        // UNBREAKABLE before any fluid test.
        if (state.m_60800_(level, pos) < 0.0F) {
            return DemonicRules.Kind.UNBREAKABLE;
        }
        if (LevitatingGrass.is(state)) {
            return DemonicRules.Kind.UNBREAKABLE;
        }
        Fluid fluid = state.m_60819_().m_76152_();
        if (gradeOf(fluid) != null) {
            return DemonicRules.Kind.DEMONIC;
        }
        if (SpiritualWater.tierOf(fluid) != null) {
            return DemonicRules.Kind.SPIRITUAL;
        }
        // The container test comes after both fluid tests, so a container holding demonic or
        // spiritual fluid takes the fluid kind.
        if (state.m_155947_()) {
            return DemonicRules.Kind.CONTAINER;
        }
        if (state.m_60734_() instanceof LiquidBlock) {
            return DemonicRules.Kind.FLUID;
        }
        return DemonicRules.Kind.BLOCK;
    }

    /** 上次对活物结算接触的时刻. */
    private static final Map<LivingEntity, Long> LAST_TOUCH = new WeakHashMap<>();
    /** 上次向玩家提示腐化的时刻. */
    private static final Map<Player, Long> LAST_TOLD = new WeakHashMap<>();

    /**
     * One block per grade; it refuses to accept other fluids, and pistons destroy it because of
     * PushReaction.DESTROY.
     */
    public static final class Liquid extends LiquidBlock implements LiquidBlockContainer {
        private final WaterGrade grade;

        Liquid(WaterGrade grade, RegistryObject<ForgeFlowingFluid> fluid) {
            super(fluid::get, BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283909_)
                    .m_280170_()
                    .m_60910_()
                    .m_60978_(100.0F)
                    .m_278166_(PushReaction.DESTROY)
                    .m_222994_()
                    .m_60977_()
                    .m_278788_());
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        /** 不接受任何流体放入。 */
        @Override
        public boolean m_6044_(BlockGetter level, BlockPos pos, BlockState state, Fluid f) {
            // Returns false for every fluid, so nothing can be placed into this block as a
            // container.
            return false;
        }

        @Override
        public boolean m_7361_(LevelAccessor level, BlockPos pos,
                                  BlockState state, FluidState fs) {
            // Placement is always reported as failed, which matches the check above.
            return false;
        }

        @Override
        public boolean m_5946_(BlockState state, Fluid fluid) {
            // Returns false for every fluid argument.
            return false;
        }

        /** 随机刻：化地与腐蚀邻格。 */
        @Override
        public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            // Base random-tick behaviour runs first; after that, only fluid states passing the
            // check go on to turn land or corrode.
            super.m_213898_(state, level, pos, random);
            if (!state.m_60819_().m_76170_()) return;
            if (WaterNumbers.demonicTurnsLand) {
                SpiritualLand.turnDemonic(level, pos, grade, random);
            }
            if (!WaterNumbers.demonicCorrodes) return;
            // chance is a denominator: one roll out of chance values must hit zero, so 4 gives
            // roughly one corrosion per four qualifying ticks. A value of zero or less disables
            // corrosion for this grade and speed.
            int chance = DemonicRules.corrosionOdds(grade, WaterNumbers.demonicCorrosionSpeed);
            if (chance <= 0 || random.m_188503_(chance) != 0) return;
            corrode(state, level, pos, random);
        }

        /** 从随机方向起依次查看邻格，腐蚀第一个可被吞没的方块。 */
        private void corrode(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            Direction[] dirs = Direction.values();
            // The random start spreads corrosion evenly; the modulo wraps the walk so all six
            // directions are tried once, e.g. start 4 visits 4, 5, 0, 1, 2, 3.
            int start = random.m_188503_(dirs.length);
            for (int i = 0; i < dirs.length; i++) {
                BlockPos p = pos.m_121945_(dirs[(start + i) % dirs.length]);
                // Positions failing either level check are skipped without reading their state.
                if (level.m_151570_(p) || !level.m_46749_(p)) continue;
                BlockState s = level.m_8055_(p);
                DemonicRules.Kind k = kindOf(level, p, s);
                // Only a spiritual neighbour passes its own grade, so mayEat can weigh it against
                // this grade; every other kind passes null.
                WaterGrade lava = k == DemonicRules.Kind.SPIRITUAL ? SpiritualWater.tierOf(s) : null;
                if (!DemonicRules.mayEat(k, lava, grade, WaterNumbers.demonicSparesContainers)) continue;
                // The Forge fluid-place event may replace the result block or veto it. A null or
                // unchanged state means nothing happens, and the next direction is tried.
                BlockState becomes = ForgeEventFactory.fireFluidPlaceBlockEvent(level, p, pos, m_49966_());
                if (becomes == null || becomes == s) continue;

                level.m_7731_(p, becomes, 3);
                // Effects play at the eaten position using the old state's id, so they reflect
                // what was consumed.
                level.m_46796_(2001, p, Block.m_49956_(s));
                level.m_5594_(null, p, SoundEvents.f_12031_, SoundSource.BLOCKS,
                        0.35F, 0.5F + random.m_188501_() * 0.3F);
                // Returning after the first success caps each successful roll at one block.
                return; // 每次只腐蚀一格
            }
        }

        /** 活物浸入：每 20 tick 最多结算一次。 */
        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            super.m_7892_(state, level, pos, entity);
            // Contact is settled on the server only; client calls and non-server levels return
            // before any cooldown bookkeeping.
            if (level.f_46443_ || !(level instanceof ServerLevel sl)) return;
            if (!(entity instanceof LivingEntity living) || !living.m_6084_()) return;
            // The cooldown is per entity in game time. If the last touch was at 100, a touch at
            // 115 is ignored, while one at 120 is processed and stored. WeakHashMap entries
            // disappear once the entity is no longer referenced elsewhere.
            long now = level.m_46467_();
            Long last = LAST_TOUCH.get(living);
            if (last != null && now - last < 20) return;
            LAST_TOUCH.put(living, now);
            touch(sl, living, grade);
        }

        /** 液面粒子：品阶越高越频繁，顶阶另冒烟。 */
        @Override
        public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource r) {
            super.m_214162_(state, level, pos, r);
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) return; // 上方为空气才冒
            // Higher grades roll more often: the bound max(1, 8 − ordinal) gives 1 in 8 at ordinal
            // 0 and 1 in 5 at ordinal 3; max keeps the bound at least 1 for ordinals of 8 and
            // above.
            if (r.m_188503_(Math.max(1, 8 - grade.ordinal())) != 0) return;
            double x = pos.m_123341_() + r.m_188500_();
            double y = pos.m_123342_() + 1.0;
            double z = pos.m_123343_() + r.m_188500_();
            level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0, 0.02, 0.0);
            // The secondary particle fires on one roll in three, and the top-grade extra fires on
            // one in four, both at the same surface point.
            if (r.m_188503_(3) == 0) level.m_7106_(ParticleTypes.f_123784_, x, y + 0.1, z, 0.0, 0.01, 0.0);
            if (grade.ordinal() >= WaterGrade.TOP.ordinal() && r.m_188503_(4) == 0) {
                level.m_7106_(ParticleTypes.f_123745_, x, y, z, 0.0, 0.015, 0.0);
            }
        }
    }

    /** 活物接触秽灵水的结算：秽生物受益，可转化的生物被转化，其余受伤并损善恶值。 */
    static void touch(ServerLevel sl, LivingEntity entity, WaterGrade grade) {
        // 创造与旁观不受影响
        if (entity instanceof Player p && (p.m_7500_() || p.m_5833_())) return;
        // 秽生物：回血、灭火
        if (DemonicCreatures.isDemonic(entity)) {
            // Heals 1 point only below maximum health; the return skips damage, effects and the
            // morality loss.
            if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
            entity.m_20095_();
            return;
        }
        // Conversion needs a Mob, the config switch and mayTurn to all pass; a converted mob takes
        // no damage and loses no morality.
        if (entity instanceof Mob m && WaterNumbers.demonicTurnsCreatures && DemonicCreatures.mayTurn(m)) {
            DemonicCreatures.turn(m, grade);
            return;
        }
        // 按护具抵消后剩下的份额施加灼烧、伤害与中毒 / 凋零
        double share = SpiritualGear.Demonic.harmShare(DemonicGear.piecesWorn(entity));
        // share is the harm left after worn demonic gear; at zero, fire, damage and effects are
        // skipped, but the morality loss below still applies. With share 0.5: fire round(1.5) = 2,
        // damage is half of damagePerSecond, and effects last round(50) = 50 ticks.
        if (share > 0) {
            int fire = (int) Math.round(3.0 * share);
            if (fire > 0) entity.m_20254_(fire);
            entity.m_6469_(damage(sl), (float) (DemonicRules.damagePerSecond(grade) * share));
            int ticks = (int) Math.round(100 * share);
            if (ticks > 0) {
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, ticks, DemonicRules.poisonAmplifier(grade)));
                int wither = DemonicRules.witherAmplifier(grade);
                // A negative wither amplifier means this grade applies no wither.
                if (wither >= 0) entity.m_7292_(new MobEffectInstance(MobEffects.f_19615_, ticks, wither));
            }
        }
        // The loss is applied per settled contact, so at most once per 20 ticks per entity; zero
        // or less ends the method.
        int morality = DemonicRules.moralityPerSecond(grade, WaterNumbers.demonicMoralityPerSecond);
        if (morality <= 0) return;
        // Any throwable from the morality system is swallowed so the contact effects above still
        // stand. Players lose morality and get a message showing their updated value; wandering
        // cultivators only lose morality; other entities are unaffected.
        try {
            if (entity instanceof ServerPlayer sp) {
                MoralityEventHandler.addPlayerMorality(sp, -morality);
                // 提示每 60 tick 最多一次
                Long told = LAST_TOLD.get(sp);
                long now = sl.m_46467_();
                // The message is limited to once per 60 ticks per player, e.g. told at 200 means
                // silent until 260.
                if (told == null || now - told >= 60) {
                    LAST_TOLD.put(sp, now);
                    sp.m_5661_(
                            Component.m_237110_("message.teldavo_realm_expansion.demonic.corrupts",
                                    new Object[]{ MoralityHelper.fullLineComponent(MoralityHelper.playerMorality(sp)) }),
                            true);
                }
            }
            else if (entity instanceof WanderingCultivatorEntity) {
                MoralityEventHandler.addEntityMorality(entity, -morality);
            }
        } catch (Throwable ignored) {
            // 善恶值系统出错时跳过
        }
    }

    /** 秽灵水伤害；取不到注册的伤害类型时退回通用伤害。 */
    static DamageSource damage(Level level) {
        try {
            // Resolves DAMAGE from the level's registry; if any step throws, the level's generic
            // damage source is used instead.
            return new DamageSource(
                    level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DAMAGE));
        } catch (Throwable ignored) {
            return level.m_269111_().m_269425_();
        }
    }

    /**
     * Source form for one grade; it shares the Properties built for its Set.
     */
    public static final class Still extends ForgeFlowingFluid.Source {
        private final WaterGrade grade;

        Still(WaterGrade grade, ForgeFlowingFluid.Properties properties) {
            super(properties);
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        protected boolean m_5486_(FluidState fs, BlockGetter level, BlockPos pos, Fluid f, Direction d) {
            // Returns false for every argument.
            return false;
        }

        /** 只流入空处或同种流体中。 */
        @Override
        protected boolean m_75977_(BlockGetter level, BlockPos pos, BlockState state, Direction dir, BlockPos to, BlockState toState, FluidState toFluid, Fluid fluid) {
            // Flow needs both this test and the inherited one; the target must hold an empty fluid
            // or one that matches this fluid.
            return (toFluid.m_76178_() || toFluid.m_76152_().m_6212_(this)) && super.m_75977_(level, pos, state, dir, to, toState, toFluid, fluid);
        }
    }

    /** 流动态——同{@link Still}。 */
    public static final class Running extends ForgeFlowingFluid.Flowing {
        /**
         * Only the flowing base class differs; the overrides behave exactly as in Still.
         */
        private final WaterGrade grade;

        Running(WaterGrade grade, ForgeFlowingFluid.Properties properties) {
            super(properties);
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        protected boolean m_5486_(FluidState fs, BlockGetter level, BlockPos pos, Fluid f, Direction d) {
            return false;
        }

        @Override
        protected boolean m_75977_(BlockGetter level, BlockPos pos, BlockState state, Direction dir, BlockPos to, BlockState toState, FluidState toFluid, Fluid fluid) {
            // Same combined test as Still, so source and flowing forms spread under one rule.
            return (toFluid.m_76178_() || toFluid.m_76152_().m_6212_(this)) && super.m_75977_(level, pos, state, dir, to, toState, toFluid, fluid);
        }
    }

    /** 本品阶秽灵水桶。 */
    public static final class Bucket extends BucketItem {
        private final WaterGrade grade;

        /**
         * Buckets stack to a single item and take their rarity from the grade, matching
         * TieredType.
         */
        Bucket(WaterGrade grade, RegistryObject<ForgeFlowingFluid> fluid) {
            super(fluid::get, new Item.Properties()
                    .m_41495_(Items.f_42446_)
                    .m_41487_(1)
                    .m_41497_(grade.rarity()));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
            // The dark red tip line is added after the base tooltip lines.
            super.m_7373_(stack, level, tooltip, flag);
            tooltip.add(
                    Component.m_237115_("item.teldavo_realm_expansion.demonic_liquid_bucket.tip")
                            .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    /** 本品阶秽灵水类型。 */
    public static final class TieredType extends FluidType {
        private final WaterGrade grade;

        TieredType(WaterGrade grade) {
            // Every grade shares the fixed physics (density 3000, viscosity 6000, temperature
            // 1300, no source conversion, extinguishing, hydration or boating); only the
            // description id, rarity and motion scale vary with the grade.
            super(Properties.create()
                    .descriptionId("fluid.teldavo_realm_expansion." + DemonicRules.registryName(grade))
                    .fallDistanceModifier(0.0F)
                    .canExtinguish(false)
                    .canConvertToSource(false)
                    .supportsBoating(false)
                    .canHydrate(false)
                    .rarity(grade.rarity())
                    .density(3000)
                    .viscosity(6000)
                    .temperature(1300)
                    .motionScale(grade.motionScale())
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11783_)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11780_));
            this.grade = grade;
        }

        public WaterGrade grade() {
            return grade;
        }

        @Override
        public void initializeClient(java.util.function.Consumer<IClientFluidTypeExtensions> consumer) {
            // 客户端渲染扩展交由 DemonicLiquidClient 按品阶提供
            consumer.accept(DemonicLiquidClient.deferred(this::grade));
        }
    }

    /** 把各品阶的桶放进灵液的创造模式物品栏。 */
    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Acts only on the spiritual water tab; buckets are added in WaterGrade declaration order.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        for (WaterGrade g : WaterGrade.values()) {
            event.accept(SETS.get(g).bucket());
        }
    }

    /** 注册到 mod 总线。 */
    public static void register(IEventBus modBus) {
        // Each call attaches a deferred register whose entries the static initializer queued on
        // class load, before this method body runs.
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(DemonicLiquid::fillCreativeTab);
    }
}
