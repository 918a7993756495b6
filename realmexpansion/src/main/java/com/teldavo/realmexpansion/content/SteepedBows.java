package com.teldavo.realmexpansion.content;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A bow and a crossbow for every water grade, steeped from the vanilla ones.
 *
 * <p>An arrow a steeped bow or a charged steeped crossbow looses carries
 * {@link WaterGrade#weaponScale()} times its damage. Every grade is listed in
 * the creative tab of its grade.
 */
public final class SteepedBows {
    private SteepedBows() {}

    public static final class Rules {
        private Rules() {}

        public static final List<String> KINDS = List.of("bow", "crossbow");

        /** Stamped on the arrow a steeped bow fires, so it is counted once. */
        public static final String RAISED = "teldavo_realm_expansion.raised";

        public static String word(WaterGrade grade) {
            return grade.name().toLowerCase(Locale.ROOT);
        }

        public static String idOf(WaterGrade grade, String kind) {
            return word(grade) + "_spiritual_" + kind;
        }

        /**
         * The grade and kind of a steeped id, or null if the path is not one
         * of ours.
         */
        public static Object[] parse(String path) {
            if (path == null) return null;
            for (WaterGrade grade : WaterGrade.values()) {
                String head = word(grade) + "_spiritual_";
                if (path.startsWith(head)) {
                    String kind = path.substring(head.length());
                    return KINDS.contains(kind) ? new Object[] { grade, kind } : null;
                }
            }
            return null;
        }

        /**
         * What a vanilla bow/crossbow becomes in water of this grade, and
         * what a steeped one becomes in a higher grade; null if nothing.
         */
        public static String steepInto(String namespace, String path, WaterGrade water) {
            if (water == null || namespace == null || path == null) return null;
            if ("minecraft".equals(namespace)) {
                return KINDS.contains(path) ? idOf(water, path) : null;
            }
            if (!"teldavo_realm_expansion".equals(namespace)) return null;
            Object[] parsed = parse(path);
            if (parsed == null) return null;
            WaterGrade had = (WaterGrade) parsed[0];
            return had.ordinal() < water.ordinal() ? idOf(water, (String) parsed[1]) : null;
        }

        /** The arrow damage scaled by the grade's weapon scale. */
        public static double raised(double damage, WaterGrade grade) {
            return damage * grade.weaponScale();
        }

        public static int uses(int plain, WaterGrade grade) {
            return Math.max(1, Math.round(plain * grade.toolDurabilityScale()));
        }

        /** The weapon scale as text, without trailing zeros. */
        public static String times(WaterGrade grade) {
            float s = grade.weaponScale();
            if (s == Math.rint(s)) return Integer.toString((int) s);
            String text = String.format(Locale.ROOT, "%.2f", s);
            while (text.endsWith("0")) text = text.substring(0, text.length() - 1);
            return text;
        }
    }

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    private static final Map<String, RegistryObject<Item>> BY_ID = new LinkedHashMap<>();

    static {
        for (WaterGrade grade : WaterGrade.values()) {
            String bow = Rules.idOf(grade, "bow");
            BY_ID.put(bow, ITEMS.register(bow, () -> new Bow(grade)));
            String crossbow = Rules.idOf(grade, "crossbow");
            BY_ID.put(crossbow, ITEMS.register(crossbow, () -> new Crossbow(grade)));
        }
    }

    public static List<RegistryObject<Item>> items() {
        return new ArrayList<>(BY_ID.values());
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(SteepedBows::fillCreativeTabs);
    }

    private static void fillCreativeTabs(BuildCreativeModeTabContentsEvent event) {
        // Each grade's bow and crossbow go into that grade's tab.
        for (WaterGrade grade : WaterGrade.values()) {
            RegistryObject<CreativeModeTab> tab = SpiritualGear.GRADE_TABS.get(grade);
            if (tab == null || !event.getTabKey().equals(tab.getKey())) continue;
            for (String kind : Rules.KINDS) {
                RegistryObject<Item> made = BY_ID.get(Rules.idOf(grade, kind));
                if (made != null) event.accept(made);
            }
        }
    }

    public static Item steepInto(Item item, WaterGrade water) {
        if (item == null || water == null) return null;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        if (key == null) return null;
        String into = Rules.steepInto(key.m_135827_(), key.m_135815_(), water);
        if (into == null) return null;
        RegistryObject<Item> made = BY_ID.get(into);
        return made != null && made.isPresent() ? made.get() : null;
    }

    public static boolean watchable(Item item) {
        if (steepInto(item, WaterGrade.best()) != null) return true;
        // A top-grade piece still grows nothing, but is watched for cleansing.
        return gradeOf(item) == WaterGrade.IMMORTAL;
    }

    /** The grade of a steeped bow/crossbow, or null for any other item. */
    public static WaterGrade gradeOf(Item item) {
        if (item instanceof Bow bow) return bow.grade;
        if (item instanceof Crossbow crossbow) return crossbow.grade;
        return null;
    }

    /**
     * Whether a steeped bow/crossbow in this water is given its next
     * cleansing.
     */
    public static boolean cleansable(ItemStack stack, WaterGrade water) {
        if (stack == null || stack.m_41619_()) return false;
        WaterGrade grade = gradeOf(stack.m_41720_());
        if (grade == null) return false;
        CompoundTag tag = stack.m_41783_();
        int done = tag == null ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings");
        boolean unbreakable = tag != null && tag.m_128471_("Unbreakable");
        return Infusion.Cleansing.cleanses(grade, water, done, unbreakable);
    }

    /**
     * Raises the damage of arrows shot from a charged steeped crossbow.
     */
    @Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Arrows {
        private Arrows() {}

        @SubscribeEvent
        public static void onJoin(EntityJoinLevelEvent event) {
            // Server side only, and an arrow loaded from disk is not raised again.
            if (event.getLevel().f_46443_ || event.loadedFromDisk()) return;
            if (!(event.getEntity() instanceof AbstractArrow arrow) || !arrow.m_36795_()) return;
            if (arrow.getPersistentData().m_128471_(Rules.RAISED)) return;

            Entity owner = arrow.m_19749_();
            if (!(owner instanceof LivingEntity shooter)) return;

            ItemStack main = shooter.m_21205_();
            WaterGrade grade = main.m_41720_() instanceof CrossbowItem && CrossbowItem.m_40932_(main)
                    ? chargedIn(main) : chargedIn(shooter.m_21206_());
            if (grade == null) return;

            arrow.m_36781_(Rules.raised(arrow.m_36789_(), grade));
            arrow.getPersistentData().m_128379_(Rules.RAISED, true);
        }

        /** The grade of a charged steeped crossbow, or null otherwise. */
        private static WaterGrade chargedIn(ItemStack stack) {
            if (!(stack.m_41720_() instanceof Crossbow crossbow)) return null;
            return CrossbowItem.m_40932_(stack) ? crossbow.grade : null;
        }
    }

    private static Item vanilla(String kind) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", kind));
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("the game has no item " + kind);
        }
        return item;
    }

    /** Vanilla durability scaled by the grade, with the grade's rarity. */
    private static Item.Properties properties(String kind, WaterGrade grade) {
        return new Item.Properties()
                .m_41503_(Rules.uses(vanilla(kind).m_41462_(), grade))
                .m_41497_(grade.rarity());
    }

    static Component name(WaterGrade grade, String kind) {
        return Component.m_237110_("format.teldavo_realm_expansion.steeped_block." + Rules.word(grade),
                vanilla(kind).m_41466_());
    }

    static void tooltip(WaterGrade grade, ItemStack stack, List<Component> lines) {
        String ns = "teldavo_realm_expansion";
        lines.add(Component.m_237110_("tooltip." + ns + ".steeped_block.steeped", Component.m_237115_(grade.nameKey()))
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237110_("tooltip." + ns + ".steeped_bow.strike", Rules.times(grade))
                .m_130940_(ChatFormatting.BLUE));

        // Top grade shows its cleansing count, unless already unbreakable.
        if (grade == WaterGrade.IMMORTAL) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || !tag.m_128471_("Unbreakable")) {
                lines.add(Component.m_237110_("tooltip." + ns + ".steeped_block.cleansed",
                                tag == null ? 0 : tag.m_128451_("teldavo_realm_expansion.cleansings"),
                                9)
                        .m_130940_(ChatFormatting.AQUA));
            }
        }
    }

    /** A steeped bow; the arrows it looses are raised by its grade. */
    static final class Bow extends BowItem {
        final WaterGrade grade;

        Bow(WaterGrade grade) {
            super(properties("bow", grade));
            this.grade = grade;
        }

        @Override
        public AbstractArrow customArrow(AbstractArrow arrow) {
            AbstractArrow made = super.customArrow(arrow);
            made.m_36781_(Rules.raised(made.m_36789_(), grade));
            made.getPersistentData().m_128379_(Rules.RAISED, true);
            return made;
        }

        @Override
        public int m_6473_() {
            return 1 + grade.ordinal() * 2;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return name(grade, "bow");
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            tooltip(grade, stack, lines);
        }
    }

    /** A steeped crossbow; its arrows are raised in {@link Arrows}. */
    static final class Crossbow extends CrossbowItem {
        final WaterGrade grade;

        Crossbow(WaterGrade grade) {
            super(properties("crossbow", grade));
            this.grade = grade;
        }

        @Override
        public int m_6473_() {
            return 1 + grade.ordinal() * 2;
        }

        @Override
        public Component m_7626_(ItemStack stack) {
            return name(grade, "crossbow");
        }

        @Override
        public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
            super.m_7373_(stack, level, lines, flag);
            tooltip(grade, stack, lines);
        }
    }
}
