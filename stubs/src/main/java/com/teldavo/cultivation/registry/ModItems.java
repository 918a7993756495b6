/* Stand-in for the base mod teldavo_cultivation's item registrations (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.registry;

import com.teldavo.cultivation.cultivation.alchemy.PillTier;
import com.teldavo.cultivation.item.AttributePillItem;
import com.teldavo.cultivation.item.CultivationFruitItem;
import com.teldavo.cultivation.item.CultivationPillItem;
import com.teldavo.cultivation.item.FoundationMaterialItem;
import com.teldavo.cultivation.item.GoldenCoreMaterialItem;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.cultivation.item.PillItem;
import com.teldavo.cultivation.item.ProgressionPillItem;
import com.teldavo.cultivation.item.SpiritStoneItem;
import com.teldavo.cultivation.item.ZhenyuanPillItem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The base items other mods look up by id: spirit stones, the graded pills, breakthrough materials, blood essence. */
public final class ModItems {
    public static final String MOD_ID = "teldavo_cultivation";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    public static final RegistryObject<Item> LOW_SPIRIT_STONE = stone("low_spirit_stone", 10);
    public static final RegistryObject<Item> MID_SPIRIT_STONE = stone("mid_spirit_stone", 100);
    public static final RegistryObject<Item> HIGH_SPIRIT_STONE = stone("high_spirit_stone", 1_000);
    public static final RegistryObject<Item> SUPREME_SPIRIT_STONE = stone("supreme_spirit_stone", 10_000);

    /** pill_&lt;family&gt;_&lt;tier&gt; for every family and tier. */
    public static final Map<String, Map<PillTier, RegistryObject<Item>>> PILLS = new LinkedHashMap<>();

    static {
        String[] plain = { "blood_burn", "clear_mind", "divine_stride", "qi_spring", "rejuvenation" };
        for (String family : plain) pills(family, tier -> new PillItem(props(), 0));
        pills("qi_recovery", tier -> new PillItem(props(), tier == PillTier.IMMORTAL ? -1 : 50 << (2 * tier.ordinal())));
        pills("cultivation", tier -> new CultivationPillItem(props(), 100L << (2 * tier.ordinal())));
        pills("zhenyuan", tier -> new ZhenyuanPillItem(props(), 1 + tier.ordinal()));
        pills("body_forging", tier -> new AttributePillItem(props(), AttributePillItem.Family.BODY_FORGING, 1 + tier.ordinal()));
        pills("lightness", tier -> new AttributePillItem(props(), AttributePillItem.Family.LIGHTNESS, 1 + tier.ordinal()));
        pills("sea_expansion", tier -> new AttributePillItem(props(), AttributePillItem.Family.SEA_EXPANSION, 1 + tier.ordinal()));
        pills("sinew", tier -> new AttributePillItem(props(), AttributePillItem.Family.SINEW, 1 + tier.ordinal()));
        pills("spell_nurture", tier -> new AttributePillItem(props(), AttributePillItem.Family.SPELL_NURTURE, 1 + tier.ordinal()));
    }

    public static final RegistryObject<Item> ZHUJI_DAN = ITEMS.register("zhuji_dan", () -> new ProgressionPillItem(props(), true));
    public static final RegistryObject<Item> JIEDAN_PILL = ITEMS.register("jiedan_pill", () -> new ProgressionPillItem(props(), true));
    public static final RegistryObject<Item> BLOOD_SPIRIT_PILL = ITEMS.register("blood_spirit_pill", () -> new ProgressionPillItem(props(), false));
    public static final RegistryObject<Item> BLOOD_JIEDAN_PILL = ITEMS.register("blood_jiedan_pill", () -> new ProgressionPillItem(props(), false));
    public static final RegistryObject<Item> DAO_FOUNDATION_FRUIT = ITEMS.register("dao_foundation_fruit", () -> new FoundationMaterialItem(props(), 10.0));
    public static final RegistryObject<Item> FOUNDATION_SECRET = ITEMS.register("foundation_secret", () -> new FoundationMaterialItem(props(), 5.0));
    public static final RegistryObject<Item> NINGZHEN_CREATION_FRUIT = ITEMS.register("ningzhen_creation_fruit", () -> new GoldenCoreMaterialItem(props(), 10.0));
    public static final RegistryObject<Item> ALL_CREATURES_TRUE_BLOOD = ITEMS.register("all_creatures_true_blood", () -> new GoldenCoreMaterialItem(props(), 8.0));
    public static final RegistryObject<Item> EARTH_EVIL_QI = ITEMS.register("earth_evil_qi", () -> new GoldenCoreMaterialItem(props(), 5.0));
    public static final RegistryObject<Item> HEAVEN_CLEAR_QI = ITEMS.register("heaven_clear_qi", () -> new GoldenCoreMaterialItem(props(), 5.0));
    public static final RegistryObject<Item> BLOOD_TRANSFORMATION_TALISMAN = ITEMS.register("blood_transformation_talisman", () -> new Item(props()));
    public static final RegistryObject<Item> HERB_SEEDS = ITEMS.register("herb_seeds", () -> new Item(props()));
    public static final RegistryObject<Item> CULTIVATION_FRUIT = ITEMS.register("cultivation_fruit", () -> new CultivationFruitItem(props()));

    /** human_blood_essence_&lt;rank&gt;, one per grade: human, cultivator, immortal. */
    public static final int ESSENCE_RANKS = 3;
    public static final List<RegistryObject<Item>> HUMAN_BLOOD_ESSENCE = new ArrayList<>();

    static {
        for (int rank = 0; rank < ESSENCE_RANKS; rank++) {
            final int r = rank;
            HUMAN_BLOOD_ESSENCE.add(ITEMS.register("human_blood_essence_" + rank, () -> new HumanBloodEssenceItem(props(), r)));
        }
    }

    private ModItems() {
    }

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static RegistryObject<Item> stone(String name, int qi) {
        return ITEMS.register(name, () -> new SpiritStoneItem(props(), qi));
    }

    private static void pills(String family, java.util.function.Function<PillTier, Item> make) {
        Map<PillTier, RegistryObject<Item>> tiers = new EnumMap<>(PillTier.class);
        for (PillTier tier : PillTier.values()) {
            tiers.put(tier, ITEMS.register("pill_" + family + "_" + tier.id(), () -> make.apply(tier)));
        }
        PILLS.put(family, tiers);
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
