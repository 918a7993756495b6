/* Stand-in for Minecraft's Items (plain stand-in written from the mod's callers). */
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Registry;
import net.minecraft.core.dispenser.OptionalDispenseItemBehavior;
import net.minecraft.core.dispenser.ShearsDispenseItemBehavior;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.material.Fluids;

/**
 * The vanilla items the mod names, plus those it looks up by id (foods, horse armour, bows and
 * kit), each registered under its vanilla id.
 */
public class Items {
    /** AIR */
    public static final Item f_41852_ = register("air", new BlockItem(Blocks.f_50016_, new Item.Properties()));
    /** STONE_BRICKS */
    public static final Item f_42018_ = register("stone_bricks", new BlockItem(Blocks.f_50222_, new Item.Properties()));

    /** IRON_SWORD, IRON_SHOVEL, IRON_PICKAXE, IRON_AXE, IRON_HOE */
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(Tiers.IRON, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(Tiers.IRON, 1, -2.8F, new Item.Properties()));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42387_ = register("iron_hoe", new HoeItem(Tiers.IRON, -2, -1.0F, new Item.Properties()));
    /** DIAMOND_SWORD, DIAMOND_SHOVEL, DIAMOND_PICKAXE, DIAMOND_AXE, DIAMOND_HOE */
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42389_ = register("diamond_shovel", new ShovelItem(Tiers.DIAMOND, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42390_ = register("diamond_pickaxe", new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties()));
    public static final Item f_42391_ = register("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties()));
    public static final Item f_42392_ = register("diamond_hoe", new HoeItem(Tiers.DIAMOND, -3, 0.0F, new Item.Properties()));
    /** NETHERITE_SWORD, NETHERITE_SHOVEL, NETHERITE_PICKAXE, NETHERITE_AXE, NETHERITE_HOE */
    public static final Item f_42393_ = register("netherite_sword", new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties().m_41486_()));
    public static final Item f_42394_ = register("netherite_shovel", new ShovelItem(Tiers.NETHERITE, 1.5F, -3.0F, new Item.Properties().m_41486_()));
    public static final Item f_42395_ = register("netherite_pickaxe", new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties().m_41486_()));
    public static final Item f_42396_ = register("netherite_axe", new AxeItem(Tiers.NETHERITE, 5.0F, -3.0F, new Item.Properties().m_41486_()));
    public static final Item f_42397_ = register("netherite_hoe", new HoeItem(Tiers.NETHERITE, -4, 0.0F, new Item.Properties().m_41486_()));
    /** WOODEN_SWORD, WOODEN_SHOVEL, WOODEN_PICKAXE, WOODEN_AXE, WOODEN_HOE */
    public static final Item f_42420_ = register("wooden_sword", new SwordItem(Tiers.WOOD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42421_ = register("wooden_shovel", new ShovelItem(Tiers.WOOD, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42422_ = register("wooden_pickaxe", new PickaxeItem(Tiers.WOOD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42423_ = register("wooden_axe", new AxeItem(Tiers.WOOD, 6.0F, -3.2F, new Item.Properties()));
    public static final Item f_42424_ = register("wooden_hoe", new HoeItem(Tiers.WOOD, 0, -3.0F, new Item.Properties()));
    /** STONE_SWORD, STONE_SHOVEL, STONE_PICKAXE, STONE_AXE, STONE_HOE */
    public static final Item f_42425_ = register("stone_sword", new SwordItem(Tiers.STONE, 3, -2.4F, new Item.Properties()));
    public static final Item f_42426_ = register("stone_shovel", new ShovelItem(Tiers.STONE, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42427_ = register("stone_pickaxe", new PickaxeItem(Tiers.STONE, 1, -2.8F, new Item.Properties()));
    public static final Item f_42428_ = register("stone_axe", new AxeItem(Tiers.STONE, 7.0F, -3.2F, new Item.Properties()));
    public static final Item f_42429_ = register("stone_hoe", new HoeItem(Tiers.STONE, -1, -2.0F, new Item.Properties()));
    /** GOLDEN_SWORD, GOLDEN_SHOVEL, GOLDEN_PICKAXE, GOLDEN_AXE, GOLDEN_HOE */
    public static final Item f_42430_ = register("golden_sword", new SwordItem(Tiers.GOLD, 3, -2.4F, new Item.Properties()));
    public static final Item f_42431_ = register("golden_shovel", new ShovelItem(Tiers.GOLD, 1.5F, -3.0F, new Item.Properties()));
    public static final Item f_42432_ = register("golden_pickaxe", new PickaxeItem(Tiers.GOLD, 1, -2.8F, new Item.Properties()));
    public static final Item f_42433_ = register("golden_axe", new AxeItem(Tiers.GOLD, 6.0F, -3.0F, new Item.Properties()));
    public static final Item f_42434_ = register("golden_hoe", new HoeItem(Tiers.GOLD, 0, -3.0F, new Item.Properties()));

    /** LEATHER_HELMET, LEATHER_CHESTPLATE, LEATHER_LEGGINGS, LEATHER_BOOTS */
    public static final Item f_42407_ = armor("leather_helmet", ArmorMaterials.LEATHER, ArmorItem.Type.HELMET);
    public static final Item f_42408_ = armor("leather_chestplate", ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42462_ = armor("leather_leggings", ArmorMaterials.LEATHER, ArmorItem.Type.LEGGINGS);
    public static final Item f_42463_ = armor("leather_boots", ArmorMaterials.LEATHER, ArmorItem.Type.BOOTS);
    /** CHAINMAIL_HELMET, CHAINMAIL_CHESTPLATE, CHAINMAIL_LEGGINGS, CHAINMAIL_BOOTS */
    public static final Item f_42464_ = armor("chainmail_helmet", ArmorMaterials.CHAIN, ArmorItem.Type.HELMET);
    public static final Item f_42465_ = armor("chainmail_chestplate", ArmorMaterials.CHAIN, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42466_ = armor("chainmail_leggings", ArmorMaterials.CHAIN, ArmorItem.Type.LEGGINGS);
    public static final Item f_42467_ = armor("chainmail_boots", ArmorMaterials.CHAIN, ArmorItem.Type.BOOTS);
    /** IRON_HELMET, IRON_CHESTPLATE, IRON_LEGGINGS, IRON_BOOTS */
    public static final Item f_42468_ = armor("iron_helmet", ArmorMaterials.IRON, ArmorItem.Type.HELMET);
    public static final Item f_42469_ = armor("iron_chestplate", ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42470_ = armor("iron_leggings", ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS);
    public static final Item f_42471_ = armor("iron_boots", ArmorMaterials.IRON, ArmorItem.Type.BOOTS);
    /** DIAMOND_HELMET, DIAMOND_CHESTPLATE, DIAMOND_LEGGINGS, DIAMOND_BOOTS */
    public static final Item f_42472_ = armor("diamond_helmet", ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET);
    public static final Item f_42473_ = armor("diamond_chestplate", ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42474_ = armor("diamond_leggings", ArmorMaterials.DIAMOND, ArmorItem.Type.LEGGINGS);
    public static final Item f_42475_ = armor("diamond_boots", ArmorMaterials.DIAMOND, ArmorItem.Type.BOOTS);
    /** GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS */
    public static final Item f_42476_ = armor("golden_helmet", ArmorMaterials.GOLD, ArmorItem.Type.HELMET);
    public static final Item f_42477_ = armor("golden_chestplate", ArmorMaterials.GOLD, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42478_ = armor("golden_leggings", ArmorMaterials.GOLD, ArmorItem.Type.LEGGINGS);
    public static final Item f_42479_ = armor("golden_boots", ArmorMaterials.GOLD, ArmorItem.Type.BOOTS);
    /** NETHERITE_HELMET, NETHERITE_CHESTPLATE, NETHERITE_LEGGINGS, NETHERITE_BOOTS */
    public static final Item f_42480_ = armor("netherite_helmet", ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET);
    public static final Item f_42481_ = armor("netherite_chestplate", ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE);
    public static final Item f_42482_ = armor("netherite_leggings", ArmorMaterials.NETHERITE, ArmorItem.Type.LEGGINGS);
    public static final Item f_42483_ = armor("netherite_boots", ArmorMaterials.NETHERITE, ArmorItem.Type.BOOTS);

    /** IRON_INGOT */
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    static final Item DIAMOND = register("diamond", new Item(new Item.Properties()));
    static final Item GOLD_INGOT = register("gold_ingot", new Item(new Item.Properties()));
    static final Item NETHERITE_INGOT = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    /** LEATHER */
    public static final Item f_42454_ = register("leather", new Item(new Item.Properties()));
    /** BUCKET, WATER_BUCKET, MILK_BUCKET (LAVA_BUCKET between) */
    public static final Item f_42446_ = register("bucket", new BucketItem(() -> Fluids.f_76191_, new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new BucketItem(() -> Fluids.f_76193_,
            new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /** LAVA_BUCKET */
    public static final Item f_42448_ = register("lava_bucket", new BucketItem(() -> Fluids.f_76195_,
            new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /**
     * Registered as a plain Item, where vanilla uses MilkBucketItem, which is drunk and clears the
     * drinker's effects.
     */
    public static final Item f_42455_ = register("milk_bucket", new Item(new Item.Properties().m_41495_(f_42446_).m_41487_(1)));
    /** BONE_MEAL */
    public static final Item f_42499_ = register("bone_meal", new BoneMealItem(new Item.Properties()));
    /** GLASS_BOTTLE */
    public static final Item f_42590_ = register("glass_bottle", new Item(new Item.Properties()));

    static {
        // the blocks' own items that mods name by id (steeped in spiritual water, say)
        register("glass", new BlockItem(Blocks.f_50058_, new Item.Properties()));
        register("oak_sapling", new BlockItem(Blocks.f_50746_, new Item.Properties()));
        register("wheat_seeds", new BlockItem(Blocks.f_50092_, new Item.Properties()));
        for (String stone : new String[] {"stone", "sandstone", "prismarine", "calcite", "packed_mud", "tuff", "basalt"}) {
            register(stone, new BlockItem(BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(stone)), new Item.Properties()));
        }
        food("apple", 4, 0.3F);
        food("baked_potato", 5, 0.6F);
        food("beetroot", 1, 0.6F);
        food("bread", 5, 0.6F);
        food("carrot", 3, 0.6F);
        register("cooked_beef", new Item(new Item.Properties().m_41489_(meal(8, 0.8F).m_38757_().m_38767_())));
        register("cooked_chicken", new Item(new Item.Properties().m_41489_(meal(6, 0.6F).m_38757_().m_38767_())));
        food("cooked_cod", 5, 0.6F);
        register("cooked_mutton", new Item(new Item.Properties().m_41489_(meal(6, 0.8F).m_38757_().m_38767_())));
        register("cooked_porkchop", new Item(new Item.Properties().m_41489_(meal(8, 0.8F).m_38757_().m_38767_())));
        register("cooked_rabbit", new Item(new Item.Properties().m_41489_(meal(5, 0.6F).m_38757_().m_38767_())));
        food("cooked_salmon", 6, 0.8F);
        food("cookie", 2, 0.1F);
        register("dried_kelp", new Item(new Item.Properties().m_41489_(meal(1, 0.3F).m_38766_().m_38767_())));
        register("golden_apple", new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41489_(Foods.f_38830_)));
        FoodProperties enchanted = meal(4, 1.2F)
                .effect(() -> new MobEffectInstance(MobEffects.f_19605_, 400, 1), 1.0F)
                .effect(() -> new MobEffectInstance(MobEffects.f_19606_, 6000, 0), 1.0F)
                .effect(() -> new MobEffectInstance(MobEffects.f_19607_, 6000, 0), 1.0F)
                .effect(() -> new MobEffectInstance(MobEffects.f_19617_, 2400, 3), 1.0F)
                .m_38765_().m_38767_();
        register("enchanted_golden_apple", new Item(new Item.Properties().m_41497_(Rarity.EPIC).m_41489_(enchanted)) {
            @Override
            public boolean m_5812_(ItemStack stack) {
                return true;
            }
        });
        food("golden_carrot", 6, 1.2F);
        food("melon_slice", 2, 0.3F);
        food("pumpkin_pie", 8, 0.3F);

        register("leather_horse_armor", new DyeableHorseArmorItem(3, "leather", new Item.Properties().m_41487_(1)));
        register("iron_horse_armor", new HorseArmorItem(5, "iron", new Item.Properties().m_41487_(1)));
        register("golden_horse_armor", new HorseArmorItem(7, "gold", new Item.Properties().m_41487_(1)));
        register("diamond_horse_armor", new HorseArmorItem(11, "diamond", new Item.Properties().m_41487_(1)));

        // a dispenser shears with plain shears, and lights fire in the empty place before it with flint and steel
        DispenserBlock.m_52672_(register("shears", new ShearsItem(new Item.Properties().m_41503_(238))), new ShearsDispenseItemBehavior());
        DispenserBlock.m_52672_(register("flint_and_steel", new FlintAndSteelItem(new Item.Properties().m_41503_(64))),
                new OptionalDispenseItemBehavior() {
                    @Override
                    protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
                        // Vanilla also lights campfires and candles and primes TNT in front. It
                        // wears the flint and steel through hurt, which rolls Unbreaking. Here
                        // only fire placement is tried, and each success costs exactly one point
                        // of durability.
                        BlockPos front = source.m_7961_().m_121945_(source.m_6414_().m_61143_(DispenserBlock.f_52659_));
                        m_123573_(source.m_7727_().m_46859_(front));
                        if (m_123570_()) {
                            source.m_7727_().m_7731_(front, BaseFireBlock.m_49245_(source.m_7727_(), front), 11);
                            stack.m_41721_(stack.m_41773_() + 1);
                            if (stack.m_41773_() >= stack.m_41776_()) stack.m_41774_(1);
                        }
                        return stack;
                    }
                });
        register("fishing_rod", new FishingRodItem(new Item.Properties().m_41503_(64)));
        register("bow", new BowItem(new Item.Properties().m_41503_(384)));
        register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    }

    private static FoodProperties.Builder meal(int nutrition, float saturation) {
        return new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation);
    }

    private static void food(String name, int nutrition, float saturation) {
        register(name, new Item(new Item.Properties().m_41489_(meal(nutrition, saturation).m_38767_())));
    }

    private static Item armor(String name, ArmorMaterial material, ArmorItem.Type type) {
        Item.Properties properties = new Item.Properties();
        if (material == ArmorMaterials.NETHERITE) properties.m_41486_();
        return register(name, new ArmorItem(material, type, properties));
    }

    private static Item register(String name, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, name, item);
    }
}
