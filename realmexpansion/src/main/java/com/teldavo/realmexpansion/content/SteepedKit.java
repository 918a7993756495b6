package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.TeldavoRealmExpansion;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.core.dispenser.ShearsDispenseItemBehavior;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.CandleCakeBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.TntBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Shears, a flint and steel, and a fishing rod, steeped to every water.
 *
 * <p>Durability scales with the grade, and the rod's enchantability rises with
 * it. Immortal tools track how often they have been cleansed.
 *
 * @see WaterGrade
 */
public final class SteepedKit {

  private SteepedKit() {}

  /**
   * The naming and steeping rules, kept apart from the items so they can be
   * used without the game running.
   */
  public static final class Rules {

    private Rules() {}

    /** The three vanilla tools in the kit. */
    public static final List<String> KINDS = List.of("shears", "flint_and_steel", "fishing_rod");

    public static String word(WaterGrade grade) {
      return grade.name().toLowerCase(Locale.ROOT);
    }

    public static String idOf(WaterGrade grade, String kind) {
      return word(grade) + "_spiritual_" + kind;
    }

    /** The grade and kind of a steeped tool's path, or {@code null} if it is not one of ours. */
    public static Object[] parse(String path) {
      if (path == null) return null;
      for (WaterGrade grade : WaterGrade.values()) {
        String head = word(grade) + "_spiritual_";
        if (path.startsWith(head)) {
          String kind = path.substring(head.length());
          return KINDS.contains(kind) ? new Object[] {grade, kind} : null;
        }
      }
      return null;
    }

    /** The tool this one becomes when dipped, or {@code null} if it is not to be touched. */
    public static String steepInto(String namespace, String path, WaterGrade water) {
      if (water == null || namespace == null || path == null) return null;
      if ("minecraft".equals(namespace)) {
        return KINDS.contains(path) ? idOf(water, path) : null;
      }
      if (!"teldavo_realm_expansion".equals(namespace)) return null;
      Object[] p = parse(path);
      if (p == null) return null;
      WaterGrade had = (WaterGrade) p[0];
      return had.ordinal() < water.ordinal() ? idOf(water, (String) p[1]) : null;
    }

    /** The vanilla durability scaled by the grade, rounded and never below 1. */
    public static int uses(int plain, WaterGrade grade) {
      return Math.max(1, Math.round(plain * grade.toolDurabilityScale()));
    }

    /** What a steeped flint and steel does to the block it is used on. */
    public enum OnBlock {
      /** Leave the click to the game. */
      NOTHING,
      /** Light the TNT. */
      LIGHT_TNT,
      /** Skip the candle cake's own use so the item's use runs instead. */
      CAKE_TO_ITEM
    }

    /** Decides what a click on a block does; a denied block use, or crouching without an explicit allow, does nothing. */
    public static OnBlock onBlock(
        boolean tnt, boolean candleCake, boolean denied, boolean allowed, boolean crouching) {
      if (denied) return OnBlock.NOTHING;
      if (crouching && !allowed) return OnBlock.NOTHING;
      if (tnt) return OnBlock.LIGHT_TNT;
      if (candleCake && !allowed) return OnBlock.CAKE_TO_ITEM;
      return OnBlock.NOTHING;
    }

    /** The kinds whose vanilla dispenser behaviour is lent to the steeped ones. */
    public static final List<String> DISPENSED =
        List.of("shears", "flint_and_steel");
  }

  public static final DeferredRegister<Item> ITEMS =
      DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

  private static final Map<String, RegistryObject<Item>> BY_ID = new LinkedHashMap<>();

  static {
    for (WaterGrade grade : WaterGrade.values()) {
      String shears = Rules.idOf(grade, "shears");
      BY_ID.put(shears, ITEMS.register(shears, () -> new Shears(grade)));
      String flint = Rules.idOf(grade, "flint_and_steel");
      BY_ID.put(flint, ITEMS.register(flint, () -> new Flint(grade)));
      String rod = Rules.idOf(grade, "fishing_rod");
      BY_ID.put(rod, ITEMS.register(rod, () -> new Rod(grade)));
    }
  }

  public static java.util.List<RegistryObject<Item>> items() {
    return new ArrayList<>(BY_ID.values());
  }

  public static void register(IEventBus modBus) {
    ITEMS.register(modBus);
    modBus.addListener(SteepedKit::fillCreativeTabs);
    modBus.addListener(SteepedKit::onCommonSetup);
  }

  private static void onCommonSetup(FMLCommonSetupEvent event) {
    event.enqueueWork(SteepedKit::lendDispenserBehaviour);
  }

  /** Gives every steeped shears and flint and steel the dispenser behaviour of the plain one. */
  static void lendDispenserBehaviour() {
    for (String kind : Rules.DISPENSED) {
      DispenseItemBehavior behaviour = dispenserBehaviour(vanilla(kind));
      if (behaviour == null && "shears".equals(kind)) {
        // Fall back to the vanilla shears behaviour.
        behaviour = new ShearsDispenseItemBehavior();
      }
      if (behaviour == null) {
        TeldavoRealmExpansion.LOGGER.warn(
            "[{}] Dispensers will drop a steeped {} rather than use it: their behaviour for the plain one could not be read.",
            "teldavo_realm_expansion",
            kind);
        continue;
      }
      for (WaterGrade grade : WaterGrade.values()) {
        RegistryObject<Item> made = BY_ID.get(Rules.idOf(grade, kind));
        if (made != null && made.isPresent()) {
          DispenserBlock.m_52672_(made.get(), behaviour);
        }
      }
    }
  }

  /**
   * The behaviour vanilla keeps for this item in a dispenser, read by
   * reflection from the static maps of {@code DispenserBlock}, or
   * {@code null} if none is found.
   */
  private static DispenseItemBehavior dispenserBehaviour(net.minecraft.world.item.Item plain) {
    try {
      for (Field field : DispenserBlock.class.getDeclaredFields()) {
        if (!Modifier.isStatic(field.getModifiers()) || !Map.class.isAssignableFrom(field.getType())) {
          continue;
        }
        field.setAccessible(true);
        if (field.get(null) instanceof Map<?, ?> table
            && table.get(plain) instanceof DispenseItemBehavior behaviour) {
          return behaviour;
        }
      }
      return null;
    } catch (ReflectiveOperationException | RuntimeException e) {
      TeldavoRealmExpansion.LOGGER.debug(
          "[{}] The dispenser's table could not be read", "teldavo_realm_expansion", e);
      return null;
    }
  }

  private static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
    for (WaterGrade grade : WaterGrade.values()) {
      RegistryObject<CreativeModeTab> tab = SpiritualGear.GRADE_TABS.get(grade);
      if (tab == null || !event.getTabKey().equals(tab.getKey())) continue;
      for (String kind : Rules.KINDS) {
        RegistryObject<Item> made = BY_ID.get(Rules.idOf(grade, kind));
        if (made != null) event.accept(made);
      }
    }
  }

  /** The tool an item becomes when dipped, if it is one of the kinds we touch. */
  public static Item steepInto(Item item, WaterGrade water) {
    if (item == null || water == null) return null;
    ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
    if (key == null) return null;
    String into = Rules.steepInto(key.m_135827_(), key.m_135815_(), water);
    if (into == null) return null;
    RegistryObject<Item> made = BY_ID.get(into);
    return made == null || !made.isPresent() ? null : made.get();
  }

  /** True for any tool the best water would still steep, and for immortal tools. */
  public static boolean watchable(Item item) {
    if (steepInto(item, WaterGrade.best()) != null) return true;
    return gradeOf(item) == WaterGrade.IMMORTAL;
  }

  public static WaterGrade gradeOf(Item item) {
    if (item instanceof Shears s) return s.grade;
    if (item instanceof Flint f) return f.grade;
    if (item instanceof Rod r) return r.grade;
    return null;
  }

  /** Whether a bottle of this water can cleanse the stack once more. */
  public static boolean cleansable(ItemStack stack, WaterGrade water) {
    if (stack == null || stack.m_41619_()) return false;
    WaterGrade grade = gradeOf(stack.m_41720_());
    if (grade == null) return false;
    CompoundTag tag = stack.m_41783_();
    int done = tag == null ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings");
    boolean unbreakable = tag != null && tag.m_128471_("Unbreakable");
    return Infusion.Cleansing.cleanses(grade, water, done, unbreakable);
  }

  /** Block clicks with a steeped flint and steel: lighting TNT and handling candle cakes. */
  @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
  public static final class Uses {

    private Uses() {}

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onUseOnBlock(PlayerInteractEvent.RightClickBlock event) {
      ItemStack stack = event.getItemStack();
      if (!(stack.m_41720_() instanceof Flint)) return;
      Player player = event.getEntity();
      if (player.m_5833_()) return;
      net.minecraft.world.level.Level level = event.getLevel();
      BlockPos pos = event.getPos();
      BlockState state = level.m_8055_(pos);
      Rules.OnBlock what = Rules.onBlock(
          state.m_60734_() instanceof TntBlock,
          state.m_60734_() instanceof CandleCakeBlock,
          event.getUseBlock() == Event.Result.DENY,
          event.getUseBlock() == Event.Result.ALLOW,
          player.m_36341_());
      if (what == Rules.OnBlock.CAKE_TO_ITEM) {
        event.setUseBlock(Event.Result.DENY);
      } else if (what == Rules.OnBlock.LIGHT_TNT) {
        net.minecraft.world.item.Item item = stack.m_41720_();
        state.m_60734_().onCaughtFire(state, level, pos, event.getHitVec().m_82434_(), player);
        level.m_7731_(pos, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 11);
        if (!player.m_7500_()) {
          stack.m_41622_(1, player, p -> p.m_21190_(event.getHand()));
        }
        player.m_36246_(net.minecraft.stats.Stats.f_12982_.m_12902_(item));
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.m_19078_(level.f_46443_));
      }
    }
  }

  private static net.minecraft.world.item.Item vanilla(String kind) {
    net.minecraft.world.item.Item item =
        ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", kind));
    if (item == null || item == net.minecraft.world.item.Items.f_41852_) {
      throw new IllegalStateException("the game has no item " + kind);
    }
    return item;
  }

  private static net.minecraft.world.item.Item.Properties properties(String kind, WaterGrade grade) {
    return new net.minecraft.world.item.Item.Properties()
        .m_41503_(Rules.uses(vanilla(kind).m_41462_(), grade))
        .m_41497_(grade.rarity());
  }

  /** The vanilla name wrapped in the grade's format. */
  static Component name(WaterGrade grade, String kind) {
    return Component.m_237110_(
        "format.teldavo_realm_expansion.steeped_block." + Rules.word(grade), vanilla(kind).m_41466_());
  }

  static void tooltip(WaterGrade grade, ItemStack stack, List<Component> lines) {
    String ns = "teldavo_realm_expansion";
    lines.add(Component.m_237110_("tooltip." + ns + ".steeped_block.steeped", Component.m_237115_(grade.nameKey()))
        .m_130940_(ChatFormatting.GRAY));
    // Immortal tools show their cleansing count until they are unbreakable.
    if (grade == WaterGrade.IMMORTAL) {
      CompoundTag tag = stack.m_41783_();
      if (tag == null || !tag.m_128471_("Unbreakable")) {
        int cleansings = tag == null
            ? 0
            : tag.m_128451_("teldavo_realm_expansion.cleansings");
        lines.add(Component.m_237110_(
                "tooltip." + ns + ".steeped_block.cleansed",
                cleansings,
                9)
            .m_130940_(ChatFormatting.AQUA));
      }
    }
  }

  static final class Shears extends ShearsItem {
    final WaterGrade grade;

    Shears(WaterGrade grade) {
      super(properties("shears", grade));
      this.grade = grade;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
      return SteepedKit.name(grade, "shears");
    }

    @Override
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, List<Component> lines, TooltipFlag flag) {
      SteepedKit.tooltip(grade, stack, lines);
    }
  }

  static final class Flint extends FlintAndSteelItem {
    final WaterGrade grade;

    Flint(WaterGrade grade) {
      super(properties("flint_and_steel", grade));
      this.grade = grade;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
      return SteepedKit.name(grade, "flint_and_steel");
    }

    @Override
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, List<Component> lines, TooltipFlag flag) {
      SteepedKit.tooltip(grade, stack, lines);
    }
  }

  static final class Rod extends FishingRodItem {
    final WaterGrade grade;

    Rod(WaterGrade grade) {
      super(properties("fishing_rod", grade));
      this.grade = grade;
    }

    /** Enchantability rises by two with each grade. */
    @Override
    public int m_6473_() {
      return 1 + grade.ordinal() * 2;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
      return SteepedKit.name(grade, "fishing_rod");
    }

    @Override
    public void m_7373_(ItemStack stack, net.minecraft.world.level.Level level, List<Component> lines, TooltipFlag flag) {
      SteepedKit.tooltip(grade, stack, lines);
    }
  }
}
