package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.DyeableHorseArmorItem;
import net.minecraft.world.item.HorseArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.RegistryObject;

/**
 * Horse armour steeped in each grade of water.
 *
 * <p>Each piece takes its protection from the vanilla piece of the same kind,
 * scaled by the grade, and is tinted with the colour of its water.
 *
 * @see WaterGrade
 */
public final class SteepedHorseArmor {

  private SteepedHorseArmor() {}

  /**
   * The naming and steeping rules, kept apart from the items so they can be
   * used without the game running.
   */
  public static final class Rules {

    private Rules() {}

    /** The vanilla horse armour kinds that are steeped. */
    public static final List<String> KINDS =
        List.of("leather_horse_armor", "iron_horse_armor", "golden_horse_armor", "diamond_horse_armor");

    public static String word(WaterGrade grade) {
      return grade.name().toLowerCase(Locale.ROOT);
    }

    public static String idOf(WaterGrade grade, String kind) {
      return word(grade) + "_spiritual_" + kind;
    }

    /** The grade and kind of a steeped piece's path, or {@code null} if it is not one of ours. */
    public static Object[] parse(String path) {
      if (path == null) {
        return null;
      }
      for (WaterGrade grade : WaterGrade.values()) {
        String head = word(grade) + "_spiritual_";
        if (path.startsWith(head)) {
          String kind = path.substring(head.length());
          return KINDS.contains(kind) ? new Object[] {grade, kind} : null;
        }
      }
      return null;
    }

    /**
     * The id this piece becomes when dipped in {@code water}, or {@code null} if it is not to be touched.
     *
     * <p>A plain piece becomes the piece of the water's grade; a steeped piece only moves up to a higher grade.
     */
    public static String steepInto(String namespace, String path, WaterGrade water) {
      if (water == null || namespace == null || path == null) {
        return null;
      }
      if ("minecraft".equals(namespace)) {
        return KINDS.contains(path) ? idOf(water, path) : null;
      }
      if (!"teldavo_realm_expansion".equals(namespace)) {
        return null;
      }
      Object[] parsed = parse(path);
      if (parsed == null) {
        return null;
      }
      WaterGrade had = (WaterGrade) parsed[0];
      return had.ordinal() < water.ordinal() ? idOf(water, (String) parsed[1]) : null;
    }

    /** The vanilla protection scaled by the grade, rounded and never below 1. */
    public static int protection(int plain, float gearScale) {
      return Math.max(1, Math.round(plain * gearScale));
    }
  }

  public static final net.minecraftforge.registries.DeferredRegister<Item> ITEMS =
      net.minecraftforge.registries.DeferredRegister.create(
          net.minecraftforge.registries.ForgeRegistries.ITEMS, "teldavo_realm_expansion");

  private static final Map<String, RegistryObject<Item>> BY_ID = new LinkedHashMap<>();

  static {
    for (WaterGrade grade : WaterGrade.values()) {
      for (String kind : Rules.KINDS) {
        String id = Rules.idOf(grade, kind);
        BY_ID.put(id, ITEMS.register(id, () -> new Armor(grade, kind)));
      }
    }
  }

  public static List<RegistryObject<Item>> items() {
    return new ArrayList<>(BY_ID.values());
  }

  public static void register(IEventBus modBus) {
    ITEMS.register(modBus);
    modBus.addListener(SteepedHorseArmor::fillCreativeTabs);
  }

  /** Adds each grade's pieces to that grade's tab. */
  private static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
    for (WaterGrade grade : WaterGrade.values()) {
      RegistryObject<CreativeModeTab> tab = SpiritualGear.GRADE_TABS.get(grade);
      if (tab == null || !event.getTabKey().equals(tab.getKey())) {
        continue;
      }
      for (String kind : Rules.KINDS) {
        RegistryObject<Item> made = BY_ID.get(Rules.idOf(grade, kind));
        if (made != null) {
          event.accept(made);
        }
      }
    }
  }

  /** The piece an item becomes when dipped, if it is one of the kinds we touch. */
  public static Item steepInto(Item item, WaterGrade water) {
    if (item == null || water == null) {
      return null;
    }
    ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
    if (key == null) {
      return null;
    }
    String into = Rules.steepInto(key.m_135827_(), key.m_135815_(), water);
    if (into == null) {
      return null;
    }
    RegistryObject<Item> made = BY_ID.get(into);
    return made == null || !made.isPresent() ? null : made.get();
  }

  /** True for any piece that the best water would still steep. */
  public static boolean watchable(Item item) {
    return steepInto(item, WaterGrade.best()) != null;
  }

  /**
   * Dyeable horse armour of one grade, with the vanilla piece's protection
   * scaled by the grade and the vanilla piece's texture.
   */
  public static final class Armor extends DyeableHorseArmorItem {

    final WaterGrade grade;
    final String kind;

    Armor(WaterGrade grade, String kind) {
      super(
          Rules.protection(vanilla(kind).m_41368_(), grade.gearScale()),
          vanilla(kind).m_41367_(),
          new Properties().m_41487_(1).m_41497_(grade.rarity()));
      this.grade = grade;
      this.kind = kind;
    }

    public WaterGrade grade() {
      return grade;
    }

    /** The dyed colour if the stack has one, otherwise the water's tint. */
    @Override
    public int m_41121_(ItemStack stack) {
      CompoundTag display = stack.m_41737_("display");
      return display != null && display.m_128425_("color", 99)
          ? display.m_128451_("color")
          : grade.tint() & 0xFFFFFF;
    }

    /** The vanilla name wrapped in the grade's format. */
    @Override
    public Component m_7626_(ItemStack stack) {
      return Component.m_237110_(
          "format.teldavo_realm_expansion.steeped_block." + Rules.word(grade), vanilla(kind).m_41466_());
    }

    @Override
    public void m_7373_(
        ItemStack stack, @org.jetbrains.annotations.Nullable Level level, List<Component> lines, TooltipFlag flag) {
      String ns = "teldavo_realm_expansion";
      lines.add(Component.m_237110_("tooltip." + ns + ".steeped_block.steeped", Component.m_237115_(grade.nameKey()))
          .m_130940_(net.minecraft.ChatFormatting.GRAY));
      lines.add(Component.m_237110_("tooltip." + ns + ".steeped_horse_armor.protection", m_41368_())
          .m_130940_(net.minecraft.ChatFormatting.BLUE));
    }
  }

  private static HorseArmorItem vanilla(String kind) {
    net.minecraft.world.item.Item item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
        new ResourceLocation("minecraft", kind));
    if (item instanceof HorseArmorItem armor) {
      return armor;
    }
    throw new IllegalStateException("the game has no horse armour " + kind);
  }
}
