package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Steeped gear: every vanilla tool and armour piece, registered once per
 * {@link WaterGrade} in a clean and a demonic flavour, with figures scaled by the
 * grade. Also builds the creative tabs that list them.
 */
public final class SpiritualGear {

    private SpiritualGear() {}

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    // ===================================================================== vanilla roots

    /** A vanilla tool's material band. */
    public enum ToolBase {
        WOODEN("wooden"), STONE("stone"), IRON("iron"), GOLDEN("golden"),
        DIAMOND("diamond"), NETHERITE("netherite");

        final String word;

        ToolBase(String word) { this.word = word; }

        Tier tier() {
            return switch (this) {
                case WOODEN -> Tiers.WOOD;
                case STONE -> Tiers.STONE;
                case IRON -> Tiers.IRON;
                case GOLDEN -> Tiers.GOLD;
                case DIAMOND -> Tiers.DIAMOND;
                case NETHERITE -> Tiers.NETHERITE;
            };
        }
    }

    /** A vanilla armour material family. */
    public enum ArmorBase {
        LEATHER("leather"), CHAINMAIL("chainmail"), IRON("iron"),
        GOLDEN("golden"), DIAMOND("diamond"), NETHERITE("netherite");

        final String word;

        ArmorBase(String word) { this.word = word; }

        ArmorMaterial material() {
            return switch (this) {
                case LEATHER -> ArmorMaterials.LEATHER;
                case CHAINMAIL -> ArmorMaterials.CHAIN;
                case IRON -> ArmorMaterials.IRON;
                case GOLDEN -> ArmorMaterials.GOLD;
                case DIAMOND -> ArmorMaterials.DIAMOND;
                case NETHERITE -> ArmorMaterials.NETHERITE;
            };
        }
    }

    /** The five tool kinds. */
    public enum ToolKind {
        SWORD("sword"), PICKAXE("pickaxe"), AXE("axe"), SHOVEL("shovel"), HOE("hoe");

        final String word;

        ToolKind(String word) { this.word = word; }

        /** Attack damage bonus at a grade: the vanilla bonus plus one (the bare fist)
         *  is scaled by the grade's weapon scale, then the fist is taken off again. */
        public float damageAt(ToolBase base, WaterGrade grade) {
            return grade.weaponScale() * (1f + damage(base)) - 1f;
        }

        /** Whether the item constructor for this kind takes a whole-number damage modifier. */
        public boolean wholeModifier() {
            return this == SWORD || this == PICKAXE || this == HOE;
        }

        /** The vanilla attack damage bonus of this kind on the given base. */
        public float damage(ToolBase base) {
            return switch (this) {
                case SWORD -> 3f;
                case PICKAXE -> 1f;
                case SHOVEL -> 1.5f;
                case AXE -> switch (base) {
                    case WOODEN, IRON, GOLDEN -> 6f;
                    case STONE -> 7f;
                    case DIAMOND, NETHERITE -> 5f;
                };
                case HOE -> switch (base) {
                    case WOODEN, GOLDEN -> 0f;
                    case STONE -> -1f;
                    case IRON -> -2f;
                    case DIAMOND -> -3f;
                    case NETHERITE -> -4f;
                };
            };
        }

        /** The vanilla attack speed modifier of this kind on the given base. */
        public float speed(ToolBase base) {
            return switch (this) {
                case SWORD -> -2.4f;
                case PICKAXE -> -2.8f;
                case SHOVEL -> -3.0f;
                case AXE -> switch (base) {
                    case WOODEN, STONE -> -3.2f;
                    case IRON -> -3.1f;
                    case GOLDEN, DIAMOND, NETHERITE -> -3.0f;
                };
                case HOE -> switch (base) {
                    case WOODEN, GOLDEN -> -3.0f;
                    case STONE -> -2.0f;
                    case IRON -> -1.0f;
                    case DIAMOND, NETHERITE -> 0.0f;
                };
            };
        }
    }

    /**
     * A vanilla tier scaled by a water grade: durability, mining speed and attack
     * damage are multiplied by the grade's scales, enchantability rises by two per
     * grade, and level and repair ingredient are kept from the base.
     */
    public record SteepedTier(Tier base, WaterGrade grade) implements Tier {
        @Override public int m_6609_() { return Math.round(base.m_6609_() * grade.toolDurabilityScale()); }
        @Override public float m_6624_() { return base.m_6624_() * grade.gearScale(); }
        @Override public float m_6631_() { return base.m_6631_() * grade.weaponScale(); }
        @Override public int m_6604_() { return base.m_6604_(); }
        @Override public int m_6601_() { return base.m_6601_() + grade.ordinal() * 2; }
        @Override public Ingredient m_6282_() { return base.m_6282_(); }
    }

    /** The armour counterpart of {@link SteepedTier}: figures scale with the grade,
     *  while sound, repair ingredient and name are kept from the base. */
    public record SteepedMaterial(ArmorMaterial base, WaterGrade grade) implements ArmorMaterial {
        @Override public int m_266425_(ArmorItem.Type type) { return base.m_266425_(type) * (1 + grade.ordinal()); }
        @Override public int m_7366_(ArmorItem.Type type) { return Math.max(1, Math.round(base.m_7366_(type) * grade.gearScale())); }
        @Override public int m_6646_() { return base.m_6646_() + grade.ordinal() * 2; }
        @Override public SoundEvent m_7344_() { return base.m_7344_(); }
        @Override public Ingredient m_6230_() { return base.m_6230_(); }
        @Override public String m_6082_() { return base.m_6082_(); }
        @Override public float m_6651_() { return base.m_6651_() + grade.ordinal() * 0.5f; }
        @Override public float m_6649_() { return Math.min(1f, base.m_6649_() + grade.ordinal() * 0.05f); }
    }

    /** vanilla item -> grade -> the clean piece of that grade. */
    private static final Map<Item, Map<WaterGrade, RegistryObject<Item>>> BY_VANILLA = new HashMap<>();
    /** The same table for the demonic pieces. */
    private static final Map<Item, Map<WaterGrade, RegistryObject<Item>>> BY_VANILLA_DEMONIC = new HashMap<>();
    private static final Map<ResourceLocation, Root> ROOTS = new HashMap<>();
    private static final List<RegistryObject<Item>> ALL = new ArrayList<>();
    /** The demonic face: one clone per clean piece. */
    private static final List<RegistryObject<Item>> ALL_DEMONIC = new ArrayList<>();

    /** registered name -> piece. */
    private static final Map<String, RegistryObject<Item>> BY_NAME = new HashMap<>();

    /** The gear tabs, one per grade group, clean groups first and then the demonic
     *  ones. Each tab is placed after the previous one, the first after
     *  {@link SpiritualWater#TAB}. */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, "teldavo_realm_expansion");
    public static final java.util.Map<WaterGrade, RegistryObject<CreativeModeTab>> GRADE_TABS =
            new java.util.EnumMap<>(WaterGrade.class);
    /** The demonic tabs, keyed by every grade their group holds. */
    public static final java.util.Map<WaterGrade, RegistryObject<CreativeModeTab>> DEMONIC_TABS =
            new java.util.EnumMap<>(WaterGrade.class);

    static {
        for (boolean dark : new boolean[]{false, true})
            for (WaterGrade grade : WaterGrade.values()) {
                for (ToolBase base : ToolBase.values())
                    for (ToolKind kind : ToolKind.values())
                        register(grade, dark, vanillaTool(base, kind),
                                base.word + "_" + kind.word, () -> tool(kind, base, grade));
                for (ArmorBase base : ArmorBase.values())
                    for (ArmorItem.Type piece : ArmorItem.Type.values())
                        register(grade, dark, vanillaArmor(base, piece),
                                base.word + "_" + piece.m_266355_(),
                                () -> new ArmorItem(new SteepedMaterial(base.material(), grade), piece, new Item.Properties()));
            }
        // Chain the tabs: each one is placed after the tab registered before it.
        ResourceKey<net.minecraft.world.item.CreativeModeTab> after =
                SpiritualWater.TAB.getKey();
        for (boolean dark : new boolean[]{false, true})
            for (String group : TabGroups.GROUPS) {
                String id = (dark ? "demonic_gear_" : "gear_") + group;
                String iconPiece = nameOf(TabGroups.iconGrade(group), dark, "netherite_sword");
                var previous = after;
                RegistryObject<net.minecraft.world.item.CreativeModeTab> tab = TABS.register(id, () ->
                        net.minecraft.world.item.CreativeModeTab.builder()
                                .m_257941_(net.minecraft.network.chat.Component.m_237115_(
                                        "itemGroup.teldavo_realm_expansion." + id))
                                .m_257737_(() -> new net.minecraft.world.item.ItemStack((ItemLike) BY_NAME.get(iconPiece).get()))
                                .withTabsBefore(new ResourceKey[]{previous})
                                .m_257501_((params, out) -> {
                                    for (WaterGrade grade : TabGroups.gradesOf(group))
                                        for (String name : TabOrder.of(grade, dark)) {
                                            RegistryObject<Item> item = BY_NAME.get(name);
                                            if (item != null) out.m_246326_((ItemLike) item.get());
                                        }
                                })
                                .m_257652_());
                for (WaterGrade grade : TabGroups.gradesOf(group))
                    (dark ? DEMONIC_TABS : GRADE_TABS).put(grade, tab);
                after = tab.getKey();
            }
    }

    /** The vanilla item a registered piece was made from, its grade and whether it is demonic. */
    public record Root(Item vanilla, WaterGrade grade, boolean demonic) {}

    /** The registered name of a piece: the grade prefix, an optional demonic marker, then the tail. */
    public static String nameOf(WaterGrade grade, boolean dark, String tail) {
        return SpiritualGear.Rules.nameOf(grade, dark, tail);
    }

    /** Registers one piece and records it in the lookup tables. */
    private static void register(WaterGrade grade, boolean dark, Item vanilla, String tail, java.util.function.Supplier<Item> make) {
        String name = nameOf(grade, dark, tail);
        RegistryObject<Item> piece = ITEMS.register(name, make);
        (dark ? BY_VANILLA_DEMONIC : BY_VANILLA)
                .computeIfAbsent(vanilla, v -> new java.util.EnumMap<>(WaterGrade.class))
                .put(grade, piece);
        ROOTS.put(new ResourceLocation("teldavo_realm_expansion", name),
                new Root(vanilla, grade, dark));
        (dark ? ALL_DEMONIC : ALL).add(piece);
        BY_NAME.put(name, piece);
    }

    /**
     * Groups the grades into the four gear tabs: inferior/low, mid/high,
     * top/supreme, and immortal for everything else.
     */
    public static final class TabGroups {

        private TabGroups() {}

        /** The group keys, in registration order (also their tab-id suffixes). */
        public static final java.util.List<String> GROUPS =
                java.util.List.of("inferior_low", "mid_high", "top_supreme", "immortal");

        public static String groupOf(WaterGrade grade) {
            return switch (grade) {
                case INFERIOR, LOW -> "inferior_low";
                case MID, HIGH -> "mid_high";
                case TOP, SUPREME -> "top_supreme";
                default -> "immortal";
            };
        }

        /** The grades a group holds, in declaration order. */
        public static java.util.List<WaterGrade> gradesOf(String group) {
            java.util.List<WaterGrade> out = new java.util.ArrayList<>();
            for (WaterGrade grade : WaterGrade.values())
                if (groupOf(grade).equals(group)) out.add(grade);
            return out;
        }

        /** The grade whose piece is the group's tab icon: its last grade, or IMMORTAL for an empty group. */
        public static WaterGrade iconGrade(String group) {
            java.util.List<WaterGrade> grades = gradesOf(group);
            return grades.isEmpty() ? WaterGrade.IMMORTAL : grades.get(grades.size() - 1);
        }
    }

    /** The order pieces appear in a tab: tools by kind, then armour by slot, each across the bases. */
    public static final class TabOrder {

        private TabOrder() {}

        public static java.util.List<String> of(WaterGrade grade) { return of(grade, false); }

        public static java.util.List<String> of(WaterGrade grade, boolean dark) {
            java.util.List<String> out = new java.util.ArrayList<>();
            ToolKind[] tools = {ToolKind.SWORD, ToolKind.AXE, ToolKind.PICKAXE, ToolKind.SHOVEL, ToolKind.HOE};
            for (ToolKind kind : tools)
                for (ToolBase base : ToolBase.values())
                    out.add(Rules.nameOf(grade, dark, base.word + "_" + kind.word));
            for (ArmorItem.Type piece : ArmorItem.Type.values())
                for (ArmorBase base : ArmorBase.values())
                    out.add(Rules.nameOf(grade, dark, base.word + "_" + piece.m_266355_()));
            return out;
        }
    }

    private static Item tool(ToolKind kind, ToolBase base, WaterGrade grade) {
        Tier tier = new SteepedTier(base.tier(), grade);
        Item.Properties props = new Item.Properties();
        float damage = kind.damageAt(base, grade);
        float speed = kind.speed(base);
        return switch (kind) {
            case SWORD -> new SwordItem(tier, Math.round(damage), speed, props);
            case PICKAXE -> new PickaxeItem(tier, Math.round(damage), speed, props);
            case SHOVEL -> new ShovelItem(tier, damage, speed, props);
            case AXE -> new AxeItem(tier, damage, speed, props);
            case HOE -> new HoeItem(tier, Math.round(damage), speed, props);
        };
    }

    private static Item vanillaTool(ToolBase base, ToolKind kind) {
        return switch (base) {
            case WOODEN -> pick(kind, Items.f_42420_, Items.f_42422_, Items.f_42423_, Items.f_42421_, Items.f_42424_);
            case STONE -> pick(kind, Items.f_42425_, Items.f_42427_, Items.f_42428_, Items.f_42426_, Items.f_42429_);
            case IRON -> pick(kind, Items.f_42383_, Items.f_42385_, Items.f_42386_, Items.f_42384_, Items.f_42387_);
            case GOLDEN -> pick(kind, Items.f_42430_, Items.f_42432_, Items.f_42433_, Items.f_42431_, Items.f_42434_);
            case DIAMOND -> pick(kind, Items.f_42388_, Items.f_42390_, Items.f_42391_, Items.f_42389_, Items.f_42392_);
            case NETHERITE -> pick(kind, Items.f_42393_, Items.f_42395_, Items.f_42396_, Items.f_42394_, Items.f_42397_);
        };
    }

    private static Item pick(ToolKind kind, Item sword, Item pickaxe, Item axe, Item shovel, Item hoe) {
        return switch (kind) {
            case SWORD -> sword;
            case PICKAXE -> pickaxe;
            case AXE -> axe;
            case SHOVEL -> shovel;
            case HOE -> hoe;
        };
    }

    private static Item vanillaArmor(ArmorBase base, ArmorItem.Type piece) {
        return switch (base) {
            case LEATHER -> pick(piece, Items.f_42407_, Items.f_42408_, Items.f_42462_, Items.f_42463_);
            case CHAINMAIL -> pick(piece, Items.f_42464_, Items.f_42465_, Items.f_42466_, Items.f_42467_);
            case IRON -> pick(piece, Items.f_42468_, Items.f_42469_, Items.f_42470_, Items.f_42471_);
            case GOLDEN -> pick(piece, Items.f_42476_, Items.f_42477_, Items.f_42478_, Items.f_42479_);
            case DIAMOND -> pick(piece, Items.f_42472_, Items.f_42473_, Items.f_42474_, Items.f_42475_);
            case NETHERITE -> pick(piece, Items.f_42480_, Items.f_42481_, Items.f_42482_, Items.f_42483_);
        };
    }

    private static Item pick(ArmorItem.Type piece, Item helmet, Item chest, Item legs, Item boots) {
        return switch (piece) {
            case HELMET -> helmet;
            case CHESTPLATE -> chest;
            case LEGGINGS -> legs;
            case BOOTS -> boots;
        };
    }

    /** The clean piece a vanilla item becomes at a grade, or {@code null} if there is none. */
    public static Item spiritualOf(Item vanilla, WaterGrade grade) { return lookUp(BY_VANILLA, vanilla, grade); }

    /** The same question for the demonic pieces. */
    public static Item demonicOf(Item vanilla, WaterGrade grade) {
        return lookUp(BY_VANILLA_DEMONIC, vanilla, grade);
    }

    private static Item lookUp(Map<Item, Map<WaterGrade, RegistryObject<Item>>> table, Item vanilla, WaterGrade grade) {
        Map<WaterGrade, RegistryObject<Item>> byGrade = table.get(vanilla);
        if (byGrade == null || grade == null) return null;
        RegistryObject<Item> piece = byGrade.get(grade);
        return piece == null || !piece.isPresent() ? null : piece.get();
    }

    /** The root of a registered piece, or {@code null} for anything that is not one. */
    public static Root rootOf(Item item) {
        if (item == null) return null;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id == null ? null : ROOTS.get(id);
    }

    public static boolean infusable(Item item, WaterGrade grade) {
        return steepInto(item, grade, false) != null;
    }

    public static Item steep(Item item, WaterGrade grade) {
        return steepInto(item, grade, false);
    }

    /** What an item becomes when steeped at a grade: a vanilla item goes straight to
     *  that grade's piece, a steeped piece only to a strictly higher grade; otherwise
     *  {@code null}. */
    public static Item steepInto(Item item, WaterGrade grade, boolean demonic) {
        if (grade == null || item == null) return null;
        if (BY_VANILLA.containsKey(item)) {
            return demonic ? demonicOf(item, grade) : spiritualOf(item, grade);
        }
        Root root = rootOf(item);
        if (!Rules.takes(root == null ? null : root.grade(), grade)) return null;
        return demonic ? demonicOf(root.vanilla(), grade) : spiritualOf(root.vanilla(), grade);
    }

    public static final class Rules {

        private Rules() {}

        /** The registered name of a piece: lower-case grade, an optional
         *  {@code demonic_} marker, then the tail. */
        public static String nameOf(WaterGrade grade, boolean dark, String tail) {
            return grade.name().toLowerCase(java.util.Locale.ROOT) + "_"
                    + (dark ? "demonic_" : "") + tail;
        }

        /** Whether a piece of grade {@code piece} can be steeped by water of grade
         *  {@code essence}: only into a strictly higher grade. A piece without a grade
         *  ({@code null}) is never taken. */
        public static boolean takes(WaterGrade piece, WaterGrade essence) {
            return piece != null && essence != null && essence.ordinal() > piece.ordinal();
        }

    }

    // =================================================== the demonic face

    /** The harm figures of demonic pieces. */
    public static final class Demonic {

        /** Wither duration, in ticks. */
        public static final int WITHER_TICKS = 60;

        private Demonic() {}

        /** The Wither amplifier a demonic piece's grade carries. */
        public static int witherAmplifier(WaterGrade grade) { return grade == null ? 0 : grade.ordinal() / 3; }

        /** The share of harm taken: a quarter for each of the four pieces not worn. */
        public static double harmShare(int piecesWorn) {
            return Math.max(0, 4 - Math.max(0, piecesWorn)) / 4.0;
        }
    }

    public static int count() {
        return ALL.size() + ALL_DEMONIC.size();
    }

    public static List<RegistryObject<Item>> all() {
        return Collections.unmodifiableList(ALL);
    }

    public static List<RegistryObject<Item>> allDemonic() {
        return Collections.unmodifiableList(ALL_DEMONIC);
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        TABS.register(modBus);
    }
}
