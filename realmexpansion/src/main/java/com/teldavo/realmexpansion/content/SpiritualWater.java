/*
 * Builds one registered family per WaterGrade (fluid type, still and running fluids, a liquid
 * block and a bucket) and keeps each family in an enum map, so every grade can be looked up and
 * all grades behave alike. Source and flowing fluid states carry a SPREAD budget and source blocks
 * a STEEPS count. Whenever the engine computes a new fluid state or asks whether water may spread,
 * the fluids route the answer through the budget helpers and the NoMix rules. The block passes
 * placement, neighbour changes and random ticks on to the other pond systems, grows and thaws
 * sources, and stamps buckets so their water evaporates. Spirit stones charge a pond toward its
 * next grade: on a server the charge lives in PondCharges, on a client in a bounded map, and the
 * pond is then promoted in place. register(modBus) must be called to attach the deferred registers
 * before any registry object can resolve.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.client.SpiritualWaterClient;

import java.util.Collections;
import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.LiquidBlockContainer;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.common.SoundActions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spiritual water by grade.
 *
 * <p>One identical family per grade (fluid type, source, flowing, block and bucket), differing
 * only in per-grade numbers. Each grade owns a distinct bucket.
 */
public final class SpiritualWater {

  /**
   * Only static members are used, so the class is never instantiated.
   */
  private SpiritualWater() {}

  /**
   * Taken from the inferior grade, the same grade that the single-grade accessors below name.
   */
  public static final int TINT = WaterGrade.INFERIOR.tint();

  /**
   * Every grade reuses the same three minecraft water textures, and stillTexture, flowingTexture
   * and overlayTexture hand them out unchanged; grades differ only through the client extension
   * built in TieredFluidType.
   */
  private static final ResourceLocation STILL =
      new ResourceLocation("minecraft", "block/water_still");
  private static final ResourceLocation FLOWING =
      new ResourceLocation("minecraft", "block/water_flow");
  private static final ResourceLocation OVERLAY =
      new ResourceLocation("minecraft", "block/water_overlay");

  /**
   * All five registers share the mod namespace, and none takes effect until register(modBus)
   * attaches it to the bus.
   */
  public static final DeferredRegister<FluidType> FLUID_TYPES =
      DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "teldavo_realm_expansion");
  public static final DeferredRegister<Fluid> FLUIDS =
      DeferredRegister.create(ForgeRegistries.FLUIDS, "teldavo_realm_expansion");
  public static final DeferredRegister<Block> BLOCKS =
      DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");
  public static final DeferredRegister<CreativeModeTab> TABS =
      DeferredRegister.create(Registries.f_279569_, "teldavo_realm_expansion");

  /** One grade's registered family. */
  public static final class Set {
    /**
     * Assigned in the static block before any supplier can run, because propertiesOf reads it when
     * a fluid is constructed.
     */
    private WaterGrade tier;
    /**
     * Each field is assigned once in the static block. The suppliers capture the Set itself, so a
     * fluid built later can reach its siblings' registry objects through propertiesOf.
     */
    private RegistryObject<FluidType> type;
    private RegistryObject<ForgeFlowingFluid> source;
    private RegistryObject<ForgeFlowingFluid> flowing;
    private RegistryObject<LiquidBlock> block;
    private RegistryObject<Item> bucket;

    /**
     * These return registry objects rather than values; calling get on them succeeds only after
     * the registry events have run.
     */
    public RegistryObject<FluidType> type() {
      return type;
    }

    public RegistryObject<ForgeFlowingFluid> source() {
      return source;
    }

    public RegistryObject<ForgeFlowingFluid> flowing() {
      return flowing;
    }

    public RegistryObject<LiquidBlock> block() {
      return block;
    }

    public RegistryObject<Item> bucket() {
      return bucket;
    }
  }

  /**
   * Filled for every grade by the static block below, so lookups by grade always find an entry.
   */
  private static final Map<WaterGrade, Set> SETS = new EnumMap<>(WaterGrade.class);

  static {
    // Every supplier runs later, during registry events, so by the time one builds its object all
    // five fields of its Set are assigned, even though the fluids reference the block and bucket
    // registered after them.
    for (WaterGrade tier : WaterGrade.values()) {
      Set set = new Set();
      set.tier = tier;
      // Type, source and block share one registry name, which works because they sit in different
      // registries. Flowing fluid and bucket get names of their own.
      set.type = FLUID_TYPES.register(tier.registryName(), () -> new TieredFluidType(tier));
      set.source = FLUIDS.register(tier.registryName(), () -> new Still(tier, propertiesOf(set)));
      set.flowing =
          FLUIDS.register(tier.flowingName(), () -> new Running(tier, propertiesOf(set)));
      // Block and bucket receive the source's registry object, not the fluid, and resolve it
      // through fluid::get only when needed.
      set.block = BLOCKS.register(tier.registryName(), () -> new Liquid(tier, set.source));
      set.bucket = ITEMS.register(tier.bucketName(), () -> new Bucket(tier, set.source));
      SETS.put(tier, set);
    }
  }

  /** The family for this grade. Never {@code null}; every grade is built. */
  public static Set set(WaterGrade tier) {
    // Returns the entry the static block stored, so it is null only for a null grade.
    return SETS.get(tier);
  }

  // --- Single-grade accessors --------------------------------------------------------------
  // These name the inferior grade.
  public static final RegistryObject<FluidType> SPIRITUAL_WATER_TYPE =
      SETS.get(WaterGrade.INFERIOR).type();
  /**
   * Static initialisers run in source order, so these reads happen after the static block has
   * filled SETS; moving the accessors above that block would read an empty map.
   */
  public static final RegistryObject<ForgeFlowingFluid> SPIRITUAL_WATER =
      SETS.get(WaterGrade.INFERIOR).source();
  public static final RegistryObject<ForgeFlowingFluid> SPIRITUAL_WATER_FLOWING =
      SETS.get(WaterGrade.INFERIOR).flowing();
  public static final RegistryObject<LiquidBlock> SPIRITUAL_WATER_BLOCK =
      SETS.get(WaterGrade.INFERIOR).block();
  /** Inferior's own bucket. */
  public static final RegistryObject<Item> SPIRITUAL_WATER_BUCKET =
      SETS.get(WaterGrade.INFERIOR).bucket();

  /**
   * The tab's icon is the inferior bucket. Its contents are built from the registry objects each
   * time the display list is generated, never at class load.
   */
  public static final RegistryObject<CreativeModeTab> TAB =
      TABS.register(
          "realm_expansion",
          () ->
              CreativeModeTab.builder()
                  .m_257941_(Component.m_237115_("itemGroup.teldavo_realm_expansion"))
                  .m_257737_(() -> new ItemStack(SPIRITUAL_WATER_BUCKET.get()))
                  .m_257501_(
                      (params, out) -> {
                        // Buckets are listed in enum order, followed by the moon jade item and
                        // then every stone item from XiaoWorlds.
                        for (WaterGrade tier : WaterGrade.values()) {
                          out.m_246326_(SETS.get(tier).bucket().get());
                        }
                        out.m_246326_(SpiritMoon.MOON_JADE_ITEM.get());
                        for (RegistryObject<Item> stone : XiaoWorlds.stoneItems()) {
                          out.m_246326_(stone.get());
                        }
                      })
                  .m_257652_());

  /** Fluid to grade, built once every fluid is registered. */
  private static volatile Map<Fluid, WaterGrade> BY_FLUID;

  // --- Block and fluid-state properties ---------------------------------------------------
  /** Steeps a source block has left before it is used up, 0..10. */
  public static final IntegerProperty STEEPS = IntegerProperty.m_61631_("steeps", 0, 10);

  /** The spread budget a block of water carries, 0..15. */
  public static final IntegerProperty SPREAD = IntegerProperty.m_61631_("spread", 0, 15);

  // --- Charging --------------------------------------------------------------------------
  /** Client-side charge cache size; servers keep charges in {@link PondCharges}. */
  private static final int CHARGE_SIZE = 128;

  /**
   * The third constructor argument, true, makes the map access-ordered, so getOrDefault and put
   * move an entry to the young end. After each put, removeEldestEntry drops the least recently
   * used entry once the size passes 128; for example, the 129th distinct pond evicts the one
   * touched longest ago. The synchronized wrapper serialises individual calls on this shared map.
   */
  private static final Map<Charged, Long> CHARGE =
      Collections.synchronizedMap(
          new LinkedHashMap<Charged, Long>(32, 0.75f, true) {
            // Called by the map after each insertion; answering true removes the eldest entry.
            @Override
            protected boolean removeEldestEntry(Map.Entry<Charged, Long> eldest) {
              return size() > CHARGE_SIZE;
            }
          });

  /** Largest radius {@link #convert} reaches, in blocks. */
  public static final int MOST_POND_RADIUS = 16;

  /** The grade of {@code fluid}, or {@code null} when it is not spiritual water. */
  public static WaterGrade tierOf(Fluid fluid) {
    // A null fluid is never spiritual water.
    if (fluid == null) {
      return null;
    }
    // Reads the volatile table once into a local. Until every fluid is registered buildTable
    // yields null, so spiritual fluids also answer null then, and the next call tries again.
    Map<Fluid, WaterGrade> table = BY_FLUID;
    if (table == null) {
      table = buildTable();
      if (table == null) {
        return null;
      }
    }
    return table.get(fluid);
  }

  /** Builds the fluid table, or returns {@code null} while any fluid is still unregistered. */
  private static Map<Fluid, WaterGrade> buildTable() {
    // Keys are compared by identity, which is enough because each fluid is a single registered
    // instance. Each grade adds two entries, its source and its flowing fluid.
    Map<Fluid, WaterGrade> table = new IdentityHashMap<>(16);
    for (WaterGrade tier : WaterGrade.values()) {
      Set set = SETS.get(tier);
      // One missing fluid abandons the whole table, so a partial table is never published and no
      // grade is reported as absent by mistake.
      if (!set.source().isPresent() || !set.flowing().isPresent()) {
        return null;
      }
      table.put(set.source().get(), tier);
      table.put(set.flowing().get(), tier);
    }
    // Published only once complete; later calls return straight from the stored table.
    BY_FLUID = table;
    return table;
  }

  public static WaterGrade tierOf(BlockState state) {
    // Maps a block state to its fluid state, then to the fluid. A null state answers null without
    // touching the table.
    return state == null ? null : tierOf(state.m_60819_().m_76152_());
  }

  // --- Mixing rules -----------------------------------------------------------------------
  // Named predicates, so each rule has one home.
  public static final class NoMix {
    /**
     * A holder for static rules only.
     */
    private NoMix() {}

    /** May {@code incoming} be poured into {@code sitting}? Never. */
    public static boolean mayPourInto(WaterGrade sitting, WaterGrade incoming) {
      // Answers false for every pair, so m_6044_ and m_7361_ on the block never let a fluid be
      // placed into it.
      return false;
    }

    /**
     * May {@code incoming} be poured over {@code sitting}? Only over flowing water of the same
     * grade; a source is never poured over.
     */
    public static boolean mayPourOver(
        WaterGrade sitting, WaterGrade incoming, boolean sittingIsSource) {
      // For example, flowing INFERIOR water with INFERIOR poured over it answers true. A source of
      // the same grade answers false, and an unknown sitting grade (null) answers false.
      return !sittingIsSource && sitting != null && sitting == incoming;
    }

    /** May {@code sitting} be replaced by {@code incoming}? Never. */
    public static boolean mayBeReplaced(WaterGrade sitting, WaterGrade incoming) {
      // Answers false for every pair, so the m_5486_ override on Still and Running is always
      // false.
      return false;
    }

    /** Water spreads into empty space or into its own grade, and nowhere else. */
    public static boolean maySpreadInto(
        WaterGrade spreading, WaterGrade sitting, boolean intoEmpty) {
      // && binds tighter than ||, so this reads intoEmpty || (sitting != null && sitting ==
      // spreading). Spreading into plain water has a null sitting grade and a non-empty state, so
      // it answers false.
      return intoEmpty || sitting != null && sitting == spreading;
    }

    /** {@link #maySpreadInto}, answered from the existing fluid state. */
    static boolean maySpreadInto(WaterGrade spreading, FluidState existing) {
      // The existing state's emptiness check stands in for intoEmpty, and its fluid gives the
      // sitting grade.
      return maySpreadInto(
          spreading, SpiritualWater.tierOf(existing.m_76152_()), existing.m_76178_());
    }
  }

  /**
   * Pure arithmetic for pond growth; Liquid.growthOddsOf and grow feed it the configured numbers
   * and a random roll.
   */
  public static final class Growth {
    private Growth() {}

    /** One-in-{@code n} odds of growing per random tick, or 0 when the pond does not grow. */
    public static int odds(boolean onItsOwn, double speed, int tierOdds) {
      // Written as !(speed <= 0.0) so that a NaN speed is rejected too, since every comparison
      // with NaN is false. Example: tierOdds 40 and speed 2.0 give round(20.0) = 20, one chance in
      // 20. Speed 100 gives round(0.4) = 0, which max lifts to 1, so the pond grows on every tick.
      if (onItsOwn && !(speed <= 0.0) && tierOdds > 0) {
        return Math.max(1, (int) Math.round(tierOdds / speed));
      }
      return 0;
    }

    public static boolean grows(int odds, int roll) {
      // The roll is meant to lie in 0..odds-1. Odds of 0 never grow, whatever the roll.
      return odds > 0 && roll == 0;
    }

    /** A flowing block of the growing grade may be grown over. */
    public static boolean ownSpill(WaterGrade growing, WaterGrade there, boolean source) {
      // A null growing grade never matches, so the two-argument canGrowInto never counts water as
      // its own spill.
      return growing != null && growing == there && !source;
    }
  }

  public static final class Evaporation {
    /**
     * The tag key under which a bucket stores the game time it was filled.
     */
    public static final String FILLED = "Filled";
    public static final int TICKS_PER_SECOND = 20;

    private Evaporation() {}

    public static long holdTicks(int seconds) {
      // The cast to long comes before the multiply, so large settings cannot overflow int.
      // Example: 300 seconds gives 6000 ticks, and 0 or a negative value gives 0.
      return seconds <= 0 ? 0 : seconds * (long) TICKS_PER_SECOND;
    }

    public static boolean evaporated(long now, long filled, int seconds) {
      // Nothing evaporates when the setting is 0 or below, or when the bucket was never stamped
      // (filled < 0). Example: now 7000, filled 1000, 300 seconds gives 6000 >= 6000, so it has
      // evaporated.
      return seconds > 0 && filled >= 0 && now - filled >= holdTicks(seconds);
    }

    public static long ticksLeft(long now, long filled, int seconds) {
      long hold = holdTicks(seconds);
      // An unstamped bucket reports the full hold, and the result is floored at 0. Example: now
      // 4000, filled 1000, 300 seconds gives 6000 - 3000 = 3000 ticks left.
      return filled < 0 ? hold : Math.max(0, hold - (now - filled));
    }

    /** Remaining time as {@code m:ss}. */
    public static String clock(long ticks) {
      // Negative ticks clamp to 0:00. Example: 3000 ticks is 150 seconds, shown as 2:30, and 1300
      // ticks is 65 seconds, shown as 1:05 with the zero padding.
      long seconds = Math.max(0, ticks) / TICKS_PER_SECOND;
      return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
  }

  /** How many steeps a source block allows before it is used up. */
  public static final class SteepBudget {
    /**
     * Matches the upper bound of STEEPS and the value of 10 that Liquid writes into its default
     * state.
     */
    public static final int MOST = 10;

    private SteepBudget() {}

    public static int fresh(int setting) {
      // Clamps the configured setting into 0..MOST. For example, 25 becomes 10 and -3 becomes 0.
      return Math.max(0, Math.min(MOST, setting));
    }

    public static int left(int written, int setting) {
      // The count stored on the block is capped by the current setting, so lowering the setting
      // also lowers blocks that stored more. For example, written 10 with setting 4 gives 4.
      return Math.max(0, Math.min(written, fresh(setting)));
    }

    public static int steepsLeft(int had) {
      // Spends one steep and never goes below zero.
      return Math.max(0, had - 1);
    }

    public static boolean consumed(int left) {
      return left <= 0;
    }

    public static boolean charges(int setting) {
      // A setting of 0 or below turns steep charging off entirely, and chargeSteep then returns at
      // once.
      return setting > 0;
    }
  }

  /**
   * Spend one steep from the source block feeding {@code spot}.
   *
   * @return {@code true} when that spent the source and it was removed
   */
  public static boolean chargeSteep(ServerLevel level, BlockPos spot) {
    // Reads the configured setting on every call, so a changed setting takes effect at once.
    int setting = WaterNumbers.steepsPerSourceBlock;
    if (!SteepBudget.charges(setting)) {
      return false;
    }
    // Only spiritual water at the spot is charged; any other block returns false and spends
    // nothing.
    WaterGrade grade = tierOf(level.m_8055_(spot));
    if (grade == null) {
      return false;
    }
    // A source at the spot pays for itself. Otherwise VesselSiphon.nearestSource looks for a
    // source of the same grade, and finding none means nothing is charged.
    BlockPos source =
        level.m_6425_(spot).m_76170_() ? spot : VesselSiphon.nearestSource(level, spot, grade);
    if (source == null) {
      return false;
    }
    BlockState state = level.m_8055_(source);
    // Only this module's Liquid blocks that carry STEEPS are charged; any other block found at the
    // source position returns false.
    if (state.m_60734_() instanceof Liquid && state.m_61138_(STEEPS)) {
      // Trace with setting 10: stored 10 gives left(10, 10) = 10, and one steep spent leaves 9.
      // Stored 1 leaves 0, so the budget is consumed.
      int left = SteepBudget.steepsLeft(SteepBudget.left(state.m_61143_(STEEPS), setting));
      if (!SteepBudget.consumed(left)) {
        // The count is written back with flag 2, and false is returned because the source is still
        // there.
        level.m_7731_(source, state.m_61124_(STEEPS, left), 2);
        return false;
      }
      // The spent source is replaced by the default state of Blocks.f_50016_ with flag 3, and 12
      // particles and a sound are emitted just above the block.
      level.m_7731_(source, Blocks.f_50016_.m_49966_(), 3);
      level.m_8767_(
          ParticleTypes.f_123796_,
          source.m_123341_() + 0.5,
          source.m_123342_() + 1.0,
          source.m_123343_() + 0.5,
          12,
          0.3,
          0.2,
          0.3,
          0.02);
      level.m_5594_(null, source, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 1.0F);
      // Only this removal path calls SpiritualWaterField.forget; a plain decrement leaves the
      // pond's size and shape as they were.
      SpiritualWaterField.forget();
      return true;
    }
    return false;
  }

  // --- Spread budget ----------------------------------------------------------------------

  /**
   * How far water runs sideways: a grade's reach is spreadBase less spreadStep per grade above
   * Inferior, within 0..15; each sideways block spends one, falling spends nothing.
   */
  public static final class Spread {
    /** The most a SPREAD value can hold. */
    public static final int MOST = 15;

    private Spread() {}

    /** Blocks this grade runs sideways from a fresh source: 13 down to 1 with the defaults. */
    public static int reach(WaterGrade grade) {
      int steps = grade == null ? 0 : grade.ordinal();
      return Math.max(0, Math.min(MOST, WaterNumbers.spreadBase - WaterNumbers.spreadStep * steps));
    }

    /** A stored value as a budget: never more than the grade's reach. */
    public static int budget(int raw, WaterGrade grade) {
      return Math.min(raw, reach(grade));
    }

    /** What a block with this budget offers the next: all of it downward, one less sideways. */
    public static int offer(int budget, boolean fromAbove) {
      if (budget < 0) {
        return -1;
      }
      return fromAbove ? budget : budget - 1;
    }

    public static int best(int a, int b) {
      return Math.max(a, b);
    }

    /** Flowing water exists only while some neighbour offers it a budget. */
    public static boolean exists(int budget) {
      return budget >= 0;
    }

    /** With settling on, flowing water that rests within its reach becomes a source. */
    public static boolean settles(int budget, boolean resting, boolean settling) {
      return settling && resting && exists(budget);
    }

    public static boolean flowsSideways(int budget) {
      return budget > 0;
    }
  }

  /** The spread budget {@code state} carries, or -1 when it carries none. */
  static int budgetOf(FluidState state, WaterGrade grade) {
    // -1 means no budget: a null state, an empty state, or a state without SPREAD. Otherwise
    // Spread.budget turns the stored raw value into the grade's budget.
    if (state != null && !state.m_76178_() && state.m_61138_(SPREAD)) {
      return Spread.budget(state.m_61143_(SPREAD), grade);
    }
    return -1;
  }

  /** The best budget this position is offered by same-fluid neighbours beside and above it. */
  static int budgetAround(LevelReader level, BlockPos pos, Fluid self, WaterGrade grade) {
    // Starts at -1, so with no same-fluid neighbour the position is offered nothing and budgeted
    // treats it that way.
    int best = -1;
    // The four horizontal neighbours offer with false and the block above offers with true, so
    // Spread.offer can treat falling water differently from sideways flow. Spread.best keeps the
    // better of each pair.
    for (Direction side : Direction.Plane.HORIZONTAL) {
      FluidState there = level.m_6425_(pos.m_121945_(side));
      // Only neighbours holding this same fluid contribute; other fluids and other grades offer
      // nothing.
      if (!there.m_76178_() && there.m_76152_().m_6212_(self)) {
        best = Spread.best(best, Spread.offer(budgetOf(there, grade), false));
      }
    }
    // The block below is never consulted, so water beneath cannot feed a budget upward.
    FluidState above = level.m_6425_(pos.m_7494_());
    if (!above.m_76178_() && above.m_76152_().m_6212_(self)) {
      best = Spread.best(best, Spread.offer(budgetOf(above, grade), true));
    }
    return best;
  }

  /** Whether the water at {@code pos} rests on solid ground or on a source of its own fluid. */
  static boolean resting(LevelReader level, BlockPos pos, Fluid self) {
    // Water rests when the block below passes the m_280296_ check. Otherwise it rests only on a
    // non-empty source of its own fluid.
    BlockState below = level.m_8055_(pos.m_7495_());
    if (below.m_280296_()) {
      return true;
    }
    FluidState fluid = below.m_60819_();
    return !fluid.m_76178_() && fluid.m_76152_().m_6212_(self) && fluid.m_76170_();
  }

  /**
   * Stamps the engine's new state with the budget its neighbours offer: flowing water with no
   * budget left is gone, and flowing water that settles becomes a source.
   */
  static FluidState budgeted(
      FluidState engine,
      LevelReader level,
      BlockPos pos,
      ForgeFlowingFluid self,
      WaterGrade grade) {
    // Empty results from the engine pass through untouched, so removal is never overridden.
    if (engine.m_76178_()) {
      return engine;
    }
    int budget = budgetAround(level, pos, self, grade);
    // A source keeps the engine's state and only records the offered budget, floored at 0, so a
    // lone source stores 0.
    if (engine.m_76170_()) {
      return engine.m_61124_(SPREAD, Math.max(0, budget));
    }
    // Flowing water that no neighbour offers a budget to becomes the default state of
    // Fluids.f_76191_, which removes it.
    if (!Spread.exists(budget)) {
      return Fluids.f_76191_.m_76145_();
    }
    // When Spread.settles agrees, given whether the water rests and the configured spreadSettles,
    // the flowing water turns into this fluid's source state via m_76068_(false) and keeps the
    // budget it was offered.
    if (Spread.settles(budget, resting(level, pos, self), WaterNumbers.spreadSettles)) {
      return self.m_76068_(false).m_61124_(SPREAD, budget);
    }
    return engine.m_61124_(SPREAD, budget);
  }

  /** Water always falls; it flows sideways only while its budget allows. */
  static boolean mayLeave(BlockState fromState, Direction direction, WaterGrade grade) {
    // Falling is always allowed, whatever the budget.
    if (direction == Direction.DOWN) {
      return true;
    }
    // Sideways flow depends on the budget stored in the source block's fluid state; a state
    // without SPREAD gives -1, which Spread.flowsSideways judges.
    return Spread.flowsSideways(budgetOf(fromState.m_60819_(), grade));
  }

  // --- Fluids -----------------------------------------------------------------------------

  public static final class Still extends ForgeFlowingFluid.Source {
    /**
     * The grade whose tick rate and mixing rules this fluid uses.
     */
    private final WaterGrade tier;

    Still(WaterGrade tier, ForgeFlowingFluid.Properties properties) {
      super(properties);
      this.tier = tier;
      // The builder below adds SPREAD, so the default state is given a value explicitly, the top
      // of the 0..15 range, until budgeted rewrites it.
      m_76142_(m_76145_().m_61124_(SpiritualWater.SPREAD, 15));
    }

    public WaterGrade tier() {
      return tier;
    }

    /**
     * The tick rate comes from tier.liveTickRate() on each call, not from the fixed tickRate
     * placed in the properties.
     */
    public int m_6718_(LevelReader level) {
      return tier.liveTickRate();
    }

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
      // The engine's own properties are added first, and SPREAD is appended so every state of this
      // fluid carries a budget.
      super.m_7180_(builder);
      builder.m_61104_(SpiritualWater.SPREAD);
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
      // Copies SPREAD from the fluid state into the block state only when both define it;
      // otherwise the engine's block state is returned unchanged.
      BlockState block = super.m_5804_(state);
      return block.m_61138_(SpiritualWater.SPREAD) && state.m_61138_(SpiritualWater.SPREAD)
          ? block.m_61124_(SpiritualWater.SPREAD, state.m_61143_(SpiritualWater.SPREAD))
          : block;
    }

    @Override
    protected FluidState m_76035_(Level level, BlockPos pos, BlockState state) {
      // Every state the engine computes for a position passes through budgeted before it is
      // written.
      return SpiritualWater.budgeted(super.m_76035_(level, pos, state), level, pos, this, tier);
    }

    protected boolean m_5486_(
        FluidState state, BlockGetter getter, BlockPos pos, Fluid fluid, Direction direction) {
      // Delegates to NoMix.mayBeReplaced, which is false for every pair.
      return NoMix.mayBeReplaced(tier, SpiritualWater.tierOf(fluid));
    }

    @Override
    protected boolean m_75977_(
        BlockGetter getter,
        BlockPos from,
        BlockState fromState,
        Direction direction,
        BlockPos to,
        BlockState toState,
        FluidState existing,
        Fluid spreading) {
      // The checks short-circuit in order: the budget allows the direction, the grades do not mix,
      // and only then the engine's own spread rule.
      return SpiritualWater.mayLeave(fromState, direction, tier)
          && NoMix.maySpreadInto(tier, existing)
          && super.m_75977_(
              getter, from, fromState, direction, to, toState, existing, spreading);
    }
  }

  public static final class Running extends ForgeFlowingFluid.Flowing {
    private final WaterGrade tier;

    Running(WaterGrade tier, ForgeFlowingFluid.Properties properties) {
      super(properties);
      this.tier = tier;
      // As for Still: flowing states start at SPREAD 15 until budgeted gives them a real budget.
      m_76142_(m_76145_().m_61124_(SpiritualWater.SPREAD, 15));
    }

    public WaterGrade tier() {
      return tier;
    }

    /**
     * Same live tick rate as Still, so both halves of a grade tick at one pace.
     */
    public int m_6718_(LevelReader level) {
      return tier.liveTickRate();
    }

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
      super.m_7180_(builder);
      builder.m_61104_(SpiritualWater.SPREAD);
    }

    @Override
    protected BlockState m_5804_(FluidState state) {
      BlockState block = super.m_5804_(state);
      return block.m_61138_(SpiritualWater.SPREAD) && state.m_61138_(SpiritualWater.SPREAD)
          ? block.m_61124_(SpiritualWater.SPREAD, state.m_61143_(SpiritualWater.SPREAD))
          : block;
    }

    @Override
    protected FluidState m_76035_(Level level, BlockPos pos, BlockState state) {
      // Flowing states are budgeted as well; this is where budgeted can remove flowing water or
      // settle it into a source.
      return SpiritualWater.budgeted(super.m_76035_(level, pos, state), level, pos, this, tier);
    }

    protected boolean m_5486_(
        FluidState state, BlockGetter getter, BlockPos pos, Fluid fluid, Direction direction) {
      return NoMix.mayBeReplaced(tier, SpiritualWater.tierOf(fluid));
    }

    @Override
    protected boolean m_75977_(
        BlockGetter getter,
        BlockPos from,
        BlockState fromState,
        Direction direction,
        BlockPos to,
        BlockState toState,
        FluidState existing,
        Fluid spreading) {
      // The same three ordered checks as Still, so a grade's flowing water obeys the same rules as
      // its source.
      return SpiritualWater.mayLeave(fromState, direction, tier)
          && NoMix.maySpreadInto(tier, existing)
          && super.m_75977_(
              getter, from, fromState, direction, to, toState, existing, spreading);
    }
  }

  // --- Block ------------------------------------------------------------------------------

  public static final class Liquid extends LiquidBlock implements LiquidBlockContainer {
    private final WaterGrade tier;

    Liquid(WaterGrade tier, RegistryObject<ForgeFlowingFluid> fluid) {
      // The light function ignores the state and returns tier.lightLevel(), so every block of a
      // grade gives the same light.
      super(
          fluid::get,
          BlockBehaviour.Properties.m_284310_()
              .m_284180_(MapColor.f_283745_)
              .m_280170_()
              .m_60910_()
              .m_60978_(100.0F)
              .m_278166_(PushReaction.DESTROY)
              .m_222994_()
              .m_60977_()
              .m_60953_(state -> tier.lightLevel())
              .m_278788_());
      this.tier = tier;
      // The default state starts with SPREAD 0 and STEEPS 10 (SteepBudget.MOST), so a freshly
      // placed source has its full steep budget.
      m_49959_(
          m_49965_()
              .m_61090_()
              .m_61124_(f_54688_, 0)
              .m_61124_(SpiritualWater.SPREAD, 0)
              .m_61124_(SpiritualWater.STEEPS, 10));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      // Both mod properties are added after the engine's level property, so every block state
      // stores a budget and a steep count.
      super.m_7926_(builder);
      builder.m_61104_(SpiritualWater.SPREAD);
      builder.m_61104_(SpiritualWater.STEEPS);
    }

    /** The fluid state carries the block's stored spread budget. */
    @Override
    public FluidState m_5888_(BlockState state) {
      // The block's stored SPREAD is copied onto the fluid state, so the budget survives the round
      // trip between block and fluid. When the values already match, the engine's state is
      // returned as it is.
      FluidState fluid = super.m_5888_(state);
      if (!fluid.m_76178_() && fluid.m_61138_(SpiritualWater.SPREAD)) {
        int stored = state.m_61143_(SpiritualWater.SPREAD);
        return fluid.m_61143_(SpiritualWater.SPREAD).intValue() == stored
            ? fluid
            : fluid.m_61124_(SpiritualWater.SPREAD, Integer.valueOf(stored));
      }
      return fluid;
    }

    @Override
    public void m_6807_(
        BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {
      super.m_6807_(state, level, pos, old, moving);
      // Everything below runs on the server only.
      if (level.f_46443_) {
        return;
      }
      SpiritualWaterField.notice(level, pos);
      // SpiritualWaterField hears of every placement. ExposedWater and RuinedWater hear only when
      // the block type changed, not when just the level, budget or steeps changed.
      if (old.m_60734_() != state.m_60734_()) {
        ExposedWater.changed(state, level, pos);
        RuinedWater.noticed(level, pos);
      }
    }

    @Override
    public void m_6861_(
        BlockState state,
        Level level,
        BlockPos pos,
        Block neighbour,
        BlockPos from,
        boolean moving) {
      // After the engine's handling, breach, exposure and ruin checks run on the server for every
      // neighbour update.
      super.m_6861_(state, level, pos, neighbour, from, moving);
      if (level.f_46443_) {
        return;
      }
      PondBreach.changedBeside(level, pos, state, neighbour, from);
      ExposedWater.changed(state, level, pos);
      RuinedWater.noticed(level, pos);
    }

    /**
     * This tick does nothing but pass to ExposedWater.due.
     */
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
      ExposedWater.due(state, level, pos);
    }

    public WaterGrade tier() {
      return tier;
    }

    /** A bucket filled here starts its evaporation clock now. */
    @Override
    public ItemStack m_142598_(LevelAccessor level, BlockPos pos, BlockState state) {
      // Only a non-empty result is stamped, and only when the level's data is available, so a
      // bucket drawn here starts its evaporation clock at fill time.
      ItemStack filled = super.m_142598_(level, pos, state);
      if (!filled.m_41619_() && level.m_6106_() != null) {
        Bucket.stamp(filled, level.m_6106_().m_6793_());
      }
      return filled;
    }

    /**
     * Always false through NoMix.mayPourInto, so no fluid can be placed into this block.
     */
    public boolean m_6044_(BlockGetter getter, BlockPos pos, BlockState state, Fluid fluid) {
      return NoMix.mayPourInto(tier, SpiritualWater.tierOf(fluid));
    }

    public boolean m_7361_(LevelAccessor level, BlockPos pos, BlockState state, FluidState fluid) {
      return NoMix.mayPourInto(tier, SpiritualWater.tierOf(fluid.m_76152_()));
    }

    public boolean m_5946_(BlockState state, Fluid fluid) {
      // True only for flowing water of the same grade; a source is never poured over.
      return NoMix.mayPourOver(tier, SpiritualWater.tierOf(fluid), state.m_60819_().m_76170_());
    }

    @Override
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
      // Grades that guard their sources refuse to let a source block be replaced by placement;
      // flowing water still defers to the engine.
      if (tier.guardsSources() && state.m_60819_().m_76170_()) {
        return false;
      }
      return super.m_6864_(state, context);
    }

    /**
     * Always true, so every block of this kind receives random ticks.
     */
    public boolean m_6724_(BlockState state) {
      return true;
    }

    @Override
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
      // The order matters. Water of its own sea returns at once. The backstop runs for all other
      // water. Flowing water then stops, and only sources go on to the field, dilution, ruin,
      // moss, thawing (for warm grades) and finally growth.
      super.m_213898_(state, level, pos, random);
      if (ExposedWater.ownSea(level, pos, state)) {
        return;
      }
      ExposedWater.backstop(state, level, pos);
      if (!state.m_60819_().m_76170_()) {
        return;
      }
      SpiritualWaterField.notice(level, pos);
      DilutedWater.besideSpiritual(level, pos);
      RuinedWater.noticed(level, pos);
      SpiritMoss.ticked(level, pos, random);
      if (tier.warms()) {
        thaw(level, pos, random);
      }
      grow(state, level, pos, random);
    }

    /** Grow the source at {@code pos} into one neighbour, ignoring the growth odds. */
    static boolean growFrom(ServerLevel level, BlockPos pos, RandomSource random) {
      // Ignores the growth odds but still obeys the hardened obsidian rule, passing true for the
      // first argument. Through the two-argument canGrowInto the grade is null, so it never grows
      // into its own spill.
      BlockState state = level.m_8055_(pos);
      if (state.m_60734_() instanceof Liquid && state.m_60819_().m_76170_()) {
        if (!HardenedSpiritObsidian.Rule.mayGrow(true, HardenedSpiritObsidian.touches(level, pos))) {
          return false;
        }
        Direction[] around = Direction.values();
        // Starting at a random index and wrapping through all six directions gives each side a
        // fair first chance. UP is skipped, so growth never climbs.
        int start = random.m_188503_(around.length);
        for (int i = 0; i < around.length; i++) {
          Direction side = around[(start + i) % around.length];
          if (side != Direction.UP) {
            BlockPos next = pos.m_121945_(side);
            if (canGrowInto(level, next)) {
              // The neighbour receives the source's whole state, SPREAD and STEEPS included, and
              // level event 2001 is fired with that state's id.
              level.m_7731_(next, state, 3);
              level.m_46796_(2001, next, Block.m_49956_(state));
              return true;
            }
          }
        }
        return false;
      }
      return false;
    }

    static int growthOddsOf(WaterGrade tier) {
      // Combines the configured switch and speed with the grade's own odds; 0 means this grade
      // never grows by chance.
      return Growth.odds(
          WaterNumbers.pondGrowsOnItsOwn, WaterNumbers.growthSpeed, tier.growthOdds());
    }

    private void grow(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
      int odds = growthOddsOf(tier);
      // A roll is drawn only when the odds are positive, and otherwise 1 is passed so grows
      // answers false. Example: odds 20 grows when the draw from 0..19 is 0.
      if (!Growth.grows(odds, odds > 0 ? random.m_188503_(odds) : 1)) {
        return;
      }
      // Unlike growFrom, this passes the real SpiritObsidian contact as the first argument.
      if (!HardenedSpiritObsidian.Rule.mayGrow(
          SpiritObsidian.touches(level, pos), HardenedSpiritObsidian.touches(level, pos))) {
        return;
      }
      Direction[] around = Direction.values();
      int start = random.m_188503_(around.length);
      for (int i = 0; i < around.length; i++) {
        Direction side = around[(start + i) % around.length];
        if (side != Direction.UP) {
          BlockPos next = pos.m_121945_(side);
          if (canGrowInto(level, next, tier)) {
            level.m_7731_(next, state, 3);
            level.m_46796_(2001, next, Block.m_49956_(state));
            return;
          }
        }
      }
      // Called only when no neighbour accepted the growth.
      PondCatalyst.growsByItself(level, pos);
    }

    static boolean canGrowInto(ServerLevel level, BlockPos next) {
      return canGrowInto(level, next, null);
    }

    /**
     * Water may grow into air, plain water or its own grade's flowing water, when the spot is
     * supported by solid ground or spiritual water below.
     */
    static boolean canGrowInto(ServerLevel level, BlockPos next, WaterGrade grade) {
      // The checks run cheapest-veto first: hardened obsidian below, then drying, then what
      // occupies the spot.
      if (!HardenedSpiritObsidian.Rule.mayEnter(HardenedSpiritObsidian.under(level, next))) {
        return false;
      }
      if (ExposedWater.wouldDry(level, next)) {
        return false;
      }
      BlockState there = level.m_8055_(next);
      FluidState fluid = there.m_60819_();
      // Only flowing water of the growing grade counts as own spill; a source of that grade never
      // does.
      boolean ownSpill = Growth.ownSpill(grade, SpiritualWater.tierOf(there), fluid.m_76170_());
      // Any other fluid blocks growth unless it is Fluids.f_76193_, and in that case the support
      // check below is skipped.
      if (!fluid.m_76178_() && !ownSpill) {
        return fluid.m_76152_().m_6212_(Fluids.f_76193_);
      }
      // A non-fluid block is accepted only when it passes the m_60795_ check.
      if (!ownSpill && !there.m_60795_()) {
        return false;
      }
      BlockState under = level.m_8055_(next.m_7495_());
      // The spot needs support below: a block passing the m_280296_ check, or any grade of
      // spiritual water.
      return under.m_280296_() || SpiritualWater.tierOf(under) != null;
    }

    /** Thaws the first frozen neighbour found, starting from a random side. */
    private static void thaw(ServerLevel level, BlockPos pos, RandomSource random) {
      // Only the first matching neighbour, in random rotated order, changes; one call converts at
      // most one block.
      Direction[] around = Direction.values();
      int start = random.m_188503_(around.length);
      for (int i = 0; i < around.length; i++) {
        BlockPos next = pos.m_121945_(around[(start + i) % around.length]);
        BlockState there = level.m_8055_(next);
        if (there.m_60713_(Blocks.f_50126_)
            || there.m_60713_(Blocks.f_50449_)
            || there.m_60713_(Blocks.f_152499_)) {
          level.m_7731_(next, Blocks.f_49990_.m_49966_(), 3);
          return;
        }
        if (there.m_60713_(Blocks.f_50125_)) {
          level.m_7731_(next, Blocks.f_50016_.m_49966_(), 3);
          return;
        }
      }
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
      // On the server, warm grades cut the value read by m_146888_ by 8 on each call, never below
      // 0.
      super.m_7892_(state, level, pos, entity);
      if (level.f_46443_) {
        return;
      }
      if (tier.warms() && entity.m_146888_() > 0) {
        entity.m_146917_(Math.max(0, entity.m_146888_() - 8));
      }
      // Players get none of the mob effects below.
      if (entity instanceof Player) {
        return;
      }
      if (entity instanceof LivingEntity living) {
        // Once a second, mobs in a graded pond are soothed and regenerate.
        if (level.m_46467_() % 20L != 0L) {
          return;
        }
        SpiritualWaterField.Pond pond = SpiritualWaterField.pondAt(level, pos);
        // A pond whose grade is NONE gives no effects.
        if (pond.grade() == SpiritualWaterField.Grade.NONE) {
          return;
        }
        // The first effect lasts 60 ticks at level 0. The second lasts 40 ticks, with the pond's
        // amplifier capped at 127.
        living.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, true, false));
        living.m_7292_(
            new MobEffectInstance(
                MobEffects.f_19605_, 40, Math.min(pond.amplifier(), 127), true, false));
        return;
      }
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
      super.m_214162_(state, level, pos, random);
      // Particles appear only when the block above passes the m_60795_ check.
      if (!level.m_8055_(pos.m_7494_()).m_60795_()) {
        return;
      }
      // The chance is one in max(1, 8 - ordinal): the first grade shows particles on 1 call in 8,
      // and grades at ordinal 7 or above on every call.
      if (random.m_188503_(Math.max(1, 8 - tier.ordinal())) != 0) {
        return;
      }
      double x = pos.m_123341_() + random.m_188500_();
      double y = pos.m_123342_() + 1.0;
      double z = pos.m_123343_() + random.m_188500_();
      // The IMMORTAL grade with positive light uses its own particle pair and returns before the
      // default particles.
      if (tier == WaterGrade.IMMORTAL && tier.lightLevel() > 0) {
        level.m_7106_(
            ParticleTypes.f_175828_, x, y + 0.1, z, 0.0, 0.004 + random.m_188500_() * 0.006, 0.0);
        if (random.m_188503_(4) == 0) {
          level.m_7106_(ParticleTypes.f_123810_, x, y, z, 0.0, 0.008, 0.0);
        }
        return;
      }
      level.m_7106_(
          ParticleTypes.f_123810_, x, y, z, 0.0, 0.012 + random.m_188500_() * 0.015, 0.0);
      if (random.m_188503_(3) == 0) {
        level.m_7106_(ParticleTypes.f_123748_, x, y + 0.2, z, 0.0, 0.01, 0.0);
      }
    }
  }

  // --- Bucket -----------------------------------------------------------------------------

  /** A grade's bucket; its water evaporates a configured time after it was filled. */
  public static final class Bucket extends BucketItem {
    /**
     * The grade behind this bucket's rarity and tooltip lines.
     */
    private final WaterGrade tier;
    private static final String EVAPORATES_KEY =
        "item.teldavo_realm_expansion.spiritual_water_bucket.evaporates";
    private static final String EVAPORATED_KEY =
        "message.teldavo_realm_expansion.spiritual_water_bucket.evaporated";

    /**
     * Built from the grade's rarity, with the fluid resolved later through the registry object.
     */
    Bucket(WaterGrade tier, RegistryObject<ForgeFlowingFluid> fluid) {
      super(
          fluid::get,
          new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1).m_41497_(tier.rarity()));
      this.tier = tier;
    }

    public WaterGrade tier() {
      return tier;
    }

    public static void stamp(ItemStack stack, long now) {
      // Writes the fill time as a long, replacing any earlier stamp on this stack.
      stack.m_41784_().m_128356_(Evaporation.FILLED, now);
    }

    /** The game time the bucket was filled, or -1 when it was never stamped. */
    public static long filledAt(ItemStack stack) {
      CompoundTag tag = stack.m_41783_();
      // Only a numeric tag under FILLED counts; any other content reads as never stamped.
      if (tag != null && tag.m_128425_(Evaporation.FILLED, 99)) {
        return tag.m_128454_(Evaporation.FILLED);
      }
      return -1L;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
      // Runs on the server only.
      super.m_6883_(stack, level, holder, slot, selected);
      if (level.f_46443_) {
        return;
      }
      long now = level.m_46467_();
      long filled = filledAt(stack);
      // A bucket that reaches an inventory without a stamp starts its clock on this tick instead
      // of evaporating at once.
      if (filled < 0L) {
        stamp(stack, now);
        return;
      }
      if (Evaporation.evaporated(now, filled, WaterNumbers.bucketEvaporateSeconds)) {
        evaporate(level, holder, stack);
      }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
        Level level, Player player, InteractionHand hand) {
      ItemStack stack = player.m_21120_(hand);
      long now = level.m_46467_();
      // Use may stamp on either side, so an unstamped bucket cannot evaporate on the first use.
      if (filledAt(stack) < 0L) {
        stamp(stack, now);
      }
      // An evaporated bucket hands back an empty bucket instead of pouring; only the server plays
      // the effects.
      if (Evaporation.evaporated(now, filledAt(stack), WaterNumbers.bucketEvaporateSeconds)) {
        if (!level.f_46443_) {
          gone(level, player);
        }
        return InteractionResultHolder.m_19096_(new ItemStack(Items.f_42446_));
      }
      return super.m_7203_(level, player, hand);
    }

    /** Swaps this exact stack for an empty bucket in the holder's inventory. */
    private static void evaporate(Level level, Entity holder, ItemStack stack) {
      // Stacks are matched by identity (==), not by equal contents, so only this exact stack in
      // the main, armour or offhand list is swapped.
      ItemStack empty = new ItemStack(Items.f_42446_);
      boolean replaced = false;
      if (holder instanceof Player player) {
        Inventory inventory = player.m_150109_();
        for (NonNullList<ItemStack> compartment :
            List.of(inventory.f_35974_, inventory.f_35975_, inventory.f_35976_)) {
          // The !replaced condition ends each inner scan once the swap is done.
          for (int i = 0; i < compartment.size() && !replaced; i++) {
            if (compartment.get(i) == stack) {
              compartment.set(i, empty);
              replaced = true;
            }
          }
        }
      }
      // Non-player holders, or a stack not found, change nothing and play no effects.
      if (!replaced) {
        return;
      }
      gone(level, holder);
    }

    private static void gone(Level level, Entity holder) {
      // Particles are sent only from a server level; the sound and the message follow on any side.
      if (level instanceof ServerLevel server) {
        server.m_8767_(
            ParticleTypes.f_123796_,
            holder.m_20185_(),
            holder.m_20186_() + 1.0,
            holder.m_20189_(),
            10,
            0.3,
            0.3,
            0.3,
            0.02);
      }
      level.m_5594_(
          null, holder.m_20183_(), SoundEvents.f_11937_, SoundSource.PLAYERS, 1.0F, 1.0F);
      if (holder instanceof Player player) {
        player.m_5661_(Component.m_237115_(EVAPORATED_KEY), true);
      }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
      // The grade name and the grade tip are always added; the evaporation line only when the
      // setting is above 0.
      super.m_7373_(stack, level, lines, flag);
      lines.add(Component.m_237115_(tier.nameKey()).m_130940_(ChatFormatting.AQUA));
      lines.add(Component.m_237115_(tier.bucketTipKey()).m_130940_(ChatFormatting.DARK_AQUA));
      int seconds = WaterNumbers.bucketEvaporateSeconds;
      if (seconds <= 0) {
        return;
      }
      // Without a level the full hold is shown. Otherwise ticksLeft is used, which also shows the
      // full hold for an unstamped bucket.
      long now = level == null ? -1L : level.m_46467_();
      long left =
          now < 0L
              ? Evaporation.holdTicks(seconds)
              : Evaporation.ticksLeft(now, filledAt(stack), seconds);
      lines.add(
          Component.m_237110_(EVAPORATES_KEY, new Object[] {Evaporation.clock(left)})
              .m_130940_(ChatFormatting.GRAY));
    }
  }

  // --- Fluid type -------------------------------------------------------------------------

  public static final class TieredFluidType extends FluidType {
    private final WaterGrade tier;

    TieredFluidType(WaterGrade tier) {
      // Properties are fixed at construction; the grade's motion scale, light, temperature and
      // rarity are read here once.
      super(
          FluidType.Properties.create()
              .descriptionId(tier.descriptionId())
              .fallDistanceModifier(0.0F)
              .canExtinguish(true)
              .canConvertToSource(false)
              .supportsBoating(true)
              .canHydrate(true)
              .rarity(tier.rarity())
              .sound(SoundActions.BUCKET_FILL, SoundEvents.f_11781_)
              .sound(SoundActions.BUCKET_EMPTY, SoundEvents.f_11778_)
              .motionScale(tier.motionScale())
              .lightLevel(tier.lightLevel())
              .temperature(tier.temperature()));
      this.tier = tier;
    }

    public WaterGrade tier() {
      return tier;
    }

    /**
     * Unlike the fixed motionScale in the properties, this reads tier.liveMotionScale() on every
     * call.
     */
    public double motionScale(Entity entity) {
      return tier.liveMotionScale();
    }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
      // The client extension gets a method reference to tier rather than the value itself.
      consumer.accept(SpiritualWaterClient.deferred(this::tier));
    }
  }

  // --- Charging --------------------------------------------------------------------------

  private record Charged(String dimension, long core, int tier) {}

  /** Clears the client-side charge cache. */
  public static void forgetCharges() {
    // Only the client map is cleared; charges kept in PondCharges are untouched.
    CHARGE.clear();
  }

  /**
   * Where a pond stands on the rung it would climb next.
   *
   * @param up   the grade that climbing would reach
   * @param have spirit stones charged so far
   * @param need the pond's {@link StonePrice#rungPrice} for {@code up}
   */
  public record Rung(WaterGrade up, long have, long need) {
    /**
     * Never negative. For example, need 50 and have 60 give 0.
     */
    public long left() {
      return Math.max(0L, need - have);
    }
  }

  /** The pond's rung, or {@code null} when it is not water or its grade is already the top. */
  public static Rung rungAt(Level level, BlockPos pos) {
    SpiritualWaterField.Pond pond = SpiritualWaterField.pondAt(level, pos);
    WaterGrade tier = pond.tier();
    // Null when the pond holds no water or its grade has no next grade.
    if (tier == null || tier.next() == null) {
      return null;
    }
    WaterGrade up = tier.next();
    // have comes from the charge keyed by the pond core and the current grade; need is the price
    // of the next grade for this pond's source count.
    return new Rung(up, charged(level, pond.core(), tier), StonePrice.rungPrice(up, sources(level, pos)));
  }

  /** Source blocks in the pond joined to {@code pos}. */
  static int sources(Level level, BlockPos pos) {
    // Counts only the joined blocks whose fluid is a source; flowing blocks add nothing to the
    // price.
    int sources = 0;
    for (BlockPos at : SpiritualWaterField.joinedBlocks(level, pos)) {
      if (level.m_6425_(at).m_76170_()) {
        sources++;
      }
    }
    return sources;
  }

  /** Stones charged to the pond keyed by {@code core}, toward climbing from {@code tier}. */
  private static long charged(Level level, BlockPos core, WaterGrade tier) {
    // On a server the charge comes from PondCharges, keyed by the core's packed long and the
    // grade's ordinal. A client reads its cache, where the dimension name is part of the key, and
    // a missing entry counts as 0.
    if (level instanceof ServerLevel server) {
      return PondCharges.of(server).pond(core.m_121878_(), tier.ordinal());
    }
    return CHARGE.getOrDefault(
        new Charged(level.m_46472_().m_135782_().toString(), core.m_121878_(), tier.ordinal()),
        0L);
  }

  private static void charge(Level level, BlockPos core, WaterGrade tier, long count) {
    if (level instanceof ServerLevel server) {
      PondCharges.of(server).setPond(core.m_121878_(), tier.ordinal(), count);
      return;
    }
    Charged key =
        new Charged(level.m_46472_().m_135782_().toString(), core.m_121878_(), tier.ordinal());
    // A count of 0 or less removes the client entry, so the cache holds only positive charges.
    if (count <= 0) {
      CHARGE.remove(key);
    } else {
      CHARGE.put(key, count);
    }
  }

  /**
   * Spirit stones may be thrown into a pond; each counts toward its next rung. The pond must
   * already have the blocks the next grade needs. When the charge reaches the price the pond is
   * promoted and its charge cleared.
   *
   * @return the payment, {@link StonePrice.Payment#NONE} when nothing was taken
   */
  public static StonePrice.Payment feed(Level level, BlockPos pos, long perStone, int held) {
    // A non-positive stone value or count takes nothing.
    if (perStone <= 0 || held <= 0) {
      return StonePrice.Payment.NONE;
    }
    SpiritualWaterField.Pond pond = SpiritualWaterField.pondAt(level, pos);
    WaterGrade tier = pond.tier();
    if (tier == null) {
      return StonePrice.Payment.NONE; // not water
    }
    WaterGrade up = tier.next();
    if (up == null) {
      return StonePrice.Payment.NONE; // already at the top
    }
    // The pond must already hold blocksToReach of the next grade; a smaller pond accepts no
    // stones.
    if (pond.blocks() < up.blocksToReach()) {
      return StonePrice.Payment.NONE; // too small for the next grade
    }
    long need = StonePrice.rungPrice(up, sources(level, pos));
    long have = charged(level, pond.core(), tier);
    // Only the remainder, need - have, is offered to StonePrice.pay. Example: need 100, have 30,
    // so 70 is owed.
    StonePrice.Payment pay = StonePrice.pay(held, perStone, need - have);
    if (!pay.took()) {
      return StonePrice.Payment.NONE;
    }
    // Continuing the example: paid 70 reaches 100 and promotes; paid 40 stores 70 under the
    // current grade.
    if (have + pay.paid() >= need) {
      // The charge is cleared before promotion, so nothing is left under the old grade's key; the
      // next rung is keyed by a different ordinal and starts from 0.
      charge(level, pond.core(), tier, 0L);
      promote(level, pos, up);
    } else {
      charge(level, pond.core(), tier, have + pay.paid());
    }
    return pay;
  }

  /**
   * Promote the pond containing {@code pos} to {@code to}, keeping its shape, amounts, spread
   * budgets and steeps.
   */
  public static void promote(Level level, BlockPos pos, WaterGrade to) {
    // Every joined block is rewritten from the target grade's default state, so anything not
    // copied below takes that default.
    LiquidBlock block = SETS.get(to).block().get();
    for (BlockPos at : SpiritualWaterField.joinedBlocks(level, pos)) {
      FluidState was = level.m_6425_(at);
      BlockState next = block.m_49966_();
      // Only flowing blocks carry an amount, mapped as 8 minus the amount and clamped to 1..15.
      // Example: amount 6 gives 2, and amount 8 gives 0, clamped to 1. Sources keep the default
      // level 0.
      if (!was.m_76170_() && next.m_61138_(LiquidBlock.f_54688_)) {
        // Carry the amount over on the block's level scale.
        next =
            next.m_61124_(
                LiquidBlock.f_54688_, Math.max(1, Math.min(15, 8 - was.m_76186_())));
      }
      if (was.m_61138_(SPREAD) && next.m_61138_(SPREAD)) {
        // Carry the spread budget the block had left.
        next = next.m_61124_(SPREAD, was.m_61143_(SPREAD));
      }
      // Carry the steeps the block had left.
      BlockState old = level.m_8055_(at);
      if (old.m_61138_(STEEPS) && next.m_61138_(STEEPS)) {
        next = next.m_61124_(STEEPS, old.m_61143_(STEEPS));
      }
      // Flag 3 is used for every block, so each rewrite fires Liquid.m_6807_ and its field notice.
      level.m_7731_(at, next, 3);
    }
    // Called once after the whole pond is rewritten.
    SpiritualWaterField.forget();
  }

  /**
   * Put {@code to} over every water block within {@code radius} of {@code center}, leaving blocks
   * already of that grade alone.
   *
   * @return blocks that changed
   */
  public static int convert(Level level, BlockPos center, int radius, WaterGrade to) {
    LiquidBlock block = SETS.get(to).block().get();
    // The radius is clamped to 0..16, and the cube spans 2r+1 on each side. At 16 that is 33
    // cubed, 35937 positions.
    int r = Math.max(0, Math.min(MOST_POND_RADIUS, radius));
    int changed = 0;
    for (BlockPos at : BlockPos.m_121940_(center.m_7918_(-r, -r, -r), center.m_7918_(r, r, r))) {
      BlockState state = level.m_8055_(at);
      if (state.m_60734_() == block) {
        continue;
      }
      // Only Blocks.f_49990_ or this module's Liquid blocks change; every other block in the cube
      // stays as it is.
      if (!state.m_60713_(Blocks.f_49990_) && !(state.m_60734_() instanceof Liquid)) {
        continue;
      }
      FluidState was = state.m_60819_();
      BlockState next = block.m_49966_();
      // The same amount mapping as promote, but SPREAD and STEEPS are not carried over, so
      // converted blocks take the defaults SPREAD 0 and STEEPS 10.
      if (!was.m_76170_() && next.m_61138_(LiquidBlock.f_54688_)) {
        next =
            next.m_61124_(
                LiquidBlock.f_54688_, Math.max(1, Math.min(15, 8 - was.m_76186_())));
      }
      // m_7949_ is taken from the iterated position before writing.
      level.m_7731_(at.m_7949_(), next, 3);
      changed++;
    }
    SpiritualWaterField.forget();
    return changed;
  }

  // --- Readouts ---------------------------------------------------------------------------
  /** The grade of the pond at {@code pos}. */
  public static SpiritualWaterField.Grade gradeAt(Level level, BlockPos pos) {
    return SpiritualWaterField.pondAt(level, pos).grade();
  }

  /** The water grade at {@code pos}. */
  public static WaterGrade tierAt(Level level, BlockPos pos) {
    return SpiritualWaterField.tierAt(level, pos);
  }

  /** One line describing the water at {@code pos}: its kind, grade, size, qi and reach. */
  public static Component describeAt(Level level, BlockPos pos) {
    // Water with no grade gives the fixed none message instead of the readout.
    SpiritualWaterField.Readout read = SpiritualWaterField.readoutAt(level, pos);
    if (read.tier() == null) {
      return Component.m_237115_("message.teldavo_realm_expansion.spiritual_water.none");
    }
    // A capped block count shows with a trailing plus, so 512 capped reads 512+.
    return Component.m_237110_(
        "message.teldavo_realm_expansion.spiritual_water.readout",
        Component.m_237115_(read.tier().nameKey()),
        Component.m_237115_(read.grade().nameKey()),
        read.capped() ? read.blocks() + "+" : String.valueOf(read.blocks()),
        read.contactQi(),
        read.auraQi(),
        read.reach());
  }

  private static ForgeFlowingFluid.Properties propertiesOf(Set set) {
    // Called only from inside the fluid suppliers, when the static block has already assigned
    // every field of the Set.
    WaterGrade tier = set.tier;
    // The engine's slope distance, level drop per block and base tick rate all come from the
    // grade, and the block and bucket registry objects are linked here.
    return new ForgeFlowingFluid.Properties(set.type, set.source, set.flowing)
        .slopeFindDistance(tier.slopeFindDistance())
        .levelDecreasePerBlock(tier.levelDecreasePerBlock())
        .tickRate(tier.tickRate())
        .block(set.block)
        .bucket(set.bucket);
  }

  public static void register(IEventBus modBus) {
    // Attaches each register to the mod bus; no family exists in any registry until this has run.
    FLUID_TYPES.register(modBus);
    FLUIDS.register(modBus);
    BLOCKS.register(modBus);
    ITEMS.register(modBus);
    TABS.register(modBus);
  }

  /**
   * The same vanilla locations for every grade.
   */
  public static ResourceLocation stillTexture() {
    return STILL;
  }

  public static ResourceLocation flowingTexture() {
    return FLOWING;
  }

  public static ResourceLocation overlayTexture() {
    return OVERLAY;
  }
}
