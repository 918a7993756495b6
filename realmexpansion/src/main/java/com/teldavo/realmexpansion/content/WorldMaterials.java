/*
 * Registers eight world materials, their ore beds, eleven made blocks, a star-iron tool and armour
 * set and a sea heart pill, then wires them into a creative tab, wanderer stock, wanderer trades
 * and a pill cooldown. Rules holds the tables and plain arithmetic, and the registration code and
 * handlers call into it. Every item goes through item(), which records it by id in BY_ID, so
 * tabOrder and itemOf can find registry objects by string later. A wanderer joining a server level
 * is stocked once with its home world's material, and offer later turns whatever it carries into
 * spirit-stone trades. The pill's eating time is stored in player persistent data, and showWait
 * turns it back into an item cooldown after eating, login and respawn.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.entity.npc.CultivatorTrades;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DropExperienceBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * A static holder with no instances; all registration happens through its static fields, in the
 * order they are written.
 */
public final class WorldMaterials {

    private WorldMaterials() {}

    /**
     * Namespace of the base cultivation mod, used only to look up the spirit stone items that
     * trades are priced in.
     */
    static final String BASE = "teldavo_cultivation";

    /** The pure rules. */
    public static final class Rules {
        private Rules() {}

        /**
         * Namespace for every block and item registered here, and the prefix of home-world ids,
         * the raider marker, the persistent-data keys and the tooltip translation keys.
         */
        public static final String NS = "teldavo_realm_expansion";

        // ---------- the eight material strands ----------

        /**
         * One world material.
         *
         * @param id        the material's item id, lowercase
         * @param world     the home-world id it is for
         * @param source    the ore block id it comes from, lowercase
         * @param price     the spirit stone it sells for, lowercase
         * @param priceCount how many stones a load sells for
         * @param least     the fewest a wanderer carries
         * @param most      the most
         */
        public record Material(String id, String world, String source,
                               String price, int priceCount,
                               int least, int most) {}

        /**
         * Order matters: forWorld and byId return the first match, and tabOrder lists materials
         * and then their sources in this order. Each world id is NS plus a suffix, so it must
         * match, character for character, the home id that HomeWorlds gives a wanderer.
         */
        public static final List<Material> MATERIALS = List.of(
                new Material("cloud_stone", NS + ":sky_realm",
                        "cloud_stone_ore", "low_spirit_stone", 5, 2, 6),
                new Material("moon_dust", NS + ":spirit_moon",
                        "moon_dust_ore", "low_spirit_stone", 3, 3, 8),
                new Material("jade_shard", NS + ":jade_giant",
                        "jade_shard_ore", "low_spirit_stone", 5, 2, 6),
                new Material("ember_cinder", NS + ":ember",
                        "ember_cinder_ore", "low_spirit_stone", 5, 2, 6),
                new Material("frost_crystal", NS + ":frostvein",
                        "frost_crystal_ore", "mid_spirit_stone", 1, 2, 4),
                new Material("star_iron", NS + ":asteroid_belt",
                        "star_iron_ore", "mid_spirit_stone", 3, 1, 4),
                new Material("comet_ice", NS + ":comet",
                        "comet_ice_ore", "mid_spirit_stone", 2, 1, 4),
                new Material("immortal_pearl", NS + ":immortal_realm",
                        "pearl_bed", "high_spirit_stone", 2, 1, 2));

        // ---------- the made blocks and the gear ----------

        /** Blocks made from the materials. */
        public static final List<String> MADE = List.of(
                "hanging_cloud", "cloud_cushion", "moon_lamp", "lunar_glass",
                "jade_bricks", "polished_jade", "everfrost_ice",
                "everfrost_bricks", "comet_lamp", "pearl_block",
                "star_iron_block");

        /** The whole star-iron tier, tools and armour both. */
        public static final List<String> GEAR = List.of(
                "star_iron_sword", "star_iron_pickaxe", "star_iron_axe",
                "star_iron_shovel", "star_iron_hoe", "star_iron_helmet",
                "star_iron_chestplate", "star_iron_leggings", "star_iron_boots");

        /**
         * Used as the last entry of the tab order and as the translation key suffix of the pill's
         * first tooltip line.
         */
        public static final String PILL = "sea_heart_pill";

        /** Blocks mined with a pickaxe. */
        public static final List<String> PICKAXE = List.of(
                "cloud_stone_ore", "moon_dust_ore", "jade_shard_ore",
                "ember_cinder_ore", "frost_crystal_ore", "star_iron_ore",
                "comet_ice_ore", "pearl_bed", "jade_bricks",
                "polished_jade", "pearl_block", "star_iron_block");

        public static final List<String> PICKAXE_SPEED = List.of(
                "everfrost_ice", "everfrost_bricks");

        /** Ids that get a tooltip line. */
        public static final List<String> TIPPED = List.of(
                "cloud_stone", "moon_dust", "jade_shard", "ember_cinder",
                "frost_crystal", "star_iron", "comet_ice", "immortal_pearl",
                "hanging_cloud", "cloud_cushion", "everfrost_ice",
                "comet_lamp", "pearl_block", "sea_heart_pill");

        /** Light levels of the glowing blocks. */
        public static final int MOON_LAMP_LIGHT = 15;
        /**
         * Lamp light values also feed melts: 15 gives true, while 10 and 11 give false.
         */
        public static final int LUNAR_GLASS_LIGHT = 10;

        /**
         * Passed into source() as a fixed light value for every state of that ore.
         */
        public static final int MOON_DUST_ORE_LIGHT = 4;
        public static final int EMBER_CINDER_ORE_LIGHT = 7;
        public static final int PEARL_BLOCK_LIGHT = 6;
        public static final int COMET_LAMP_LIGHT = 11;

        /** How far out along the look ray a hanging cloud is placed. */
        public static final double REACH = 2.5;

        /** Furnace burn times in ticks: a cinder burns three times as long as coal. */
        public static final int COAL_BURN = 1600;
        /**
         * Three times COAL_BURN, 4800 against 1600, and Cinder returns it for every recipe type.
         */
        public static final int CINDER_BURN = 4800;

        /** Block friction of everfrost ice, as blue ice. */
        public static final float BLUE_ICE_FRICTION = 0.989F;

        /** A pill gives this many minutes' worth of qi. */
        public static final int PILL_MINUTES = 10;
        /** Ticks between two pills. */
        public static final int PILL_WAIT = 12000;

        /** The star iron tool tier. */
        public static final int TOOL_LEVEL = 2;
        /**
         * Returned unchanged by StarIronTier, so changing one of these changes every star-iron
         * tool at once.
         */
        public static final int TOOL_USES = 600;
        public static final float TOOL_SPEED = 7.0F;
        public static final float TOOL_DAMAGE = 2.5F;
        public static final int TOOL_ENCHANTMENT = 14;

        /** Damage and attack speed per tool. */
        public static final int SWORD_DAMAGE = 3;
        public static final float SWORD_ATTACK_SPEED = -2.4F;
        public static final int PICKAXE_DAMAGE = 1;
        public static final float PICKAXE_ATTACK_SPEED = -2.8F;
        public static final float AXE_DAMAGE = 5.5F;
        public static final float AXE_ATTACK_SPEED = -3.1F;
        public static final float SHOVEL_DAMAGE = 1.5F;
        public static final float SHOVEL_ATTACK_SPEED = -3.0F;
        public static final int HOE_DAMAGE = -2;
        public static final float HOE_ATTACK_SPEED = -1.0F;

        /** Star iron armour. Per-piece values run boots, leggings,
         *  chestplate, helmet; durability is base health times 20. */
        public static final int ARMOUR_DURABILITY = 20;
        /**
         * Indexed by StarIronArmour.piece, 0 for boots to 3 for helmet. Health times 20 gives
         * durability, for example boots 13 × 20 = 260 and helmet 11 × 20 = 220.
         */
        public static final int[] ARMOUR_HEALTH = {13, 15, 16, 11};
        public static final int[] ARMOUR_DEFENCE = {2, 5, 6, 2};
        public static final int ARMOUR_ENCHANTMENT = 12;
        public static final float ARMOUR_TOUGHNESS = 1.0F;
        public static final float ARMOUR_KNOCKBACK = 0.0F;

        // ---------- rules ----------

        public static Material forWorld(String world) {
            // A null world returns null, as does a world with no material. Both cases make stock
            // give nothing.
            if (world == null) {
                return null;
            }
            // A linear scan over eight entries; with duplicate world ids only the first would ever
            // be found.
            for (Material m : MATERIALS) {
                if (m.world().equals(world)) {
                    return m;
                }
            }
            return null;
        }

        /**
         * Same null and first-match rules as forWorld, but keyed on the material's item id.
         */
        public static Material byId(String id) {
            if (id == null) {
                return null;
            }
            for (Material m : MATERIALS) {
                if (m.id().equals(id)) {
                    return m;
                }
            }
            return null;
        }

        /** How many of a material a wanderer carries, for {@code roll} in [0,1). */
        public static int carried(Material m, double roll) {
            // A null material carries nothing, so stock adds no stack.
            if (m == null) {
                return 0;
            }
            // The span counts whole values from least to most inclusive. When most is below least
            // the span falls to 1, and the result is then always least.
            int span = Math.max(0, m.most() - m.least()) + 1;
            // The roll is clamped to [0, 0.999999] so a roll of exactly 1 cannot reach one past
            // most. For example, least 2 and most 6 give a span of 5; a roll of 0.5 gives
            // floor(2.5) = 2 and so 4 carried, and a roll of 0.9999999 is clamped and gives step 4
            // and so 6.
            int step = (int) Math.floor(Math.max(0.0, Math.min(roll, 0.999999)) * span);
            // The extra min against span - 1 keeps the step in range even if the multiplication
            // rounds up.
            return m.least() + Math.min(step, span - 1);
        }

        /** Whether a lamp's light, one less beside it, melts ice or snow there. */
        public static boolean melts(int lampLight) {
            // Light one block away is one lower. Moon lamp 15 gives 14 beside it and melts; comet
            // lamp 11 gives 10 and does not.
            int beside = lampLight - 1;
            boolean ice = beside > 10;
            boolean snow = beside > 11;
            return ice || snow;
        }

        /** A hanging cloud lands {@value #REACH} out along the look ray. */
        public static int[] hangAt(double eyeX, double eyeY, double eyeZ,
                                   double lookX, double lookY, double lookZ) {
            // Floors each coordinate rather than truncating, so negative positions round down. For
            // example, eye z -0.3 with look z 0 gives block -1, not 0. With eye (0.5, 65.6, 0.5)
            // looking along +z, the cloud lands at (0, 65, 3).
            return new int[] {
                    (int) Math.floor(eyeX + lookX * REACH),
                    (int) Math.floor(eyeY + lookY * REACH),
                    (int) Math.floor(eyeZ + lookZ * REACH)};
        }

        /** The qi a pill gives: {@value #PILL_MINUTES} minutes' worth, capped at int range. */
        public static int pillQi(int minuteQi) {
            // Zero or negative qi per minute gives zero, never a negative amount.
            if (minuteQi <= 0) {
                return 0;
            }
            // The multiply is done in long and capped at Integer.MAX_VALUE. For example, 100 per
            // minute gives 1000, while 300,000,000 per minute would cap rather than wrap negative.
            return (int) Math.min(Integer.MAX_VALUE, (long) minuteQi * PILL_MINUTES);
        }

        /** Ticks left before another pill can be eaten; 0 if none was eaten. */
        public static int wait(long now, long eatenAt) {
            // Any negative time, such as the -1 from swallowedAt for a player who has never eaten
            // one, means no wait.
            if (eatenAt < 0) {
                return 0;
            }
            // Example: eaten at 1000 and now 5000 gives 1000 + 12000 - 5000 = 8000 ticks left.
            long left = eatenAt + PILL_WAIT - now;
            if (left <= 0) {
                return 0;
            }
            // If the clock reads earlier than the eating time, the remainder could exceed a full
            // wait, so it is capped at PILL_WAIT.
            return (int) Math.min(PILL_WAIT, left);
        }

        /** boots, leggings, chestplate, helmet. */
        public static int armourDurability(int piece) {
            // The piece must be 0 to 3 in boots-first order, or the array lookup throws.
            return ARMOUR_HEALTH[piece] * 20;
        }

        /** A full sword hit: the base 1, the sword's damage and the tier bonus. */
        public static float swordHit() {
            // 1 + 3 + 2.5 = 6.5 damage per full sword hit.
            return 1 + (float) SWORD_DAMAGE + TOOL_DAMAGE;
        }

        /** A full axe hit: the base 1, the axe's damage and the tier bonus. */
        public static float axeHit() {
            // 1 + 5.5 + 2.5 = 9.0 damage per full axe hit.
            return 1 + AXE_DAMAGE + TOOL_DAMAGE;
        }
    }

    // ---------- the registers ----------

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, Rules.NS);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, Rules.NS);

    /**
     * Must be declared before the item fields below: static fields initialise in written order,
     * and each item() call writes into this map. Its insertion order follows field order, but
     * lookups go by tabOrder.
     */
    private static final Map<String, RegistryObject<Item>> BY_ID = new LinkedHashMap<>();

    /** Registers an item and remembers it by id, for {@link #tabOrder} and
     *  {@link #itemOf}. */
    private static RegistryObject<Item> item(String id, Supplier<Item> made) {
        // The registry object is stored whether or not the item has been built yet; itemOf checks
        // whether it is present before use.
        RegistryObject<Item> item = ITEMS.register(id, made);
        BY_ID.put(id, item);
        return item;
    }

    private static RegistryObject<Item> material(String id, Rarity rarity) {
        // The tooltip id is the same string as the registry id, so the translation key is
        // tooltip.NS.id.
        return item(id, () -> new Tipped(new Item.Properties().m_41497_(rarity), id));
    }

    /** An ore bed: blast resistance 3.0, needs the right tool, drops
     *  {@code least}..{@code most} experience. */
    private static RegistryObject<Block> source(String id, MapColor color, SoundType sound,
                                                float hardness, int light, int least, int most) {
        // The light lambda ignores the state and always returns the given value. Experience drops
        // are drawn uniformly from least to most, for example 3 to 7 for the pearl bed.
        return BLOCKS.register(id, () -> new DropExperienceBlock(BlockBehaviour.Properties
                .m_284310_()
                .m_284180_(color)
                .m_60918_(sound)
                .m_60913_(hardness, 3.0F)
                .m_60953_(state -> light)
                .m_60999_(),
                UniformInt.m_146622_(least, most)));
    }

    // ---------- the eight items ----------

    public static final RegistryObject<Item> CLOUD_STONE = material("cloud_stone", Rarity.COMMON);
    public static final RegistryObject<Item> MOON_DUST = material("moon_dust", Rarity.COMMON);
    public static final RegistryObject<Item> JADE_SHARD = material("jade_shard", Rarity.COMMON);
    /**
     * Registered through item() directly, not material(), because it needs the Cinder subclass for
     * its burn time; it keeps the default rarity.
     */
    public static final RegistryObject<Item> EMBER_CINDER = item("ember_cinder",
            () -> new Cinder(new Item.Properties(), "ember_cinder"));
    public static final RegistryObject<Item> FROST_CRYSTAL = material("frost_crystal", Rarity.COMMON);
    public static final RegistryObject<Item> STAR_IRON = material("star_iron", Rarity.UNCOMMON);
    public static final RegistryObject<Item> COMET_ICE = material("comet_ice", Rarity.UNCOMMON);
    public static final RegistryObject<Item> IMMORTAL_PEARL = material("immortal_pearl", Rarity.RARE);

    // ---------- the eight source ore blocks ----------

    public static final RegistryObject<Block> CLOUD_STONE_ORE = source("cloud_stone_ore",
            MapColor.f_283947_, SoundType.f_56742_, 3.0F, 0, 1, 3);
    public static final RegistryObject<Block> MOON_DUST_ORE = source("moon_dust_ore",
            MapColor.f_283916_, SoundType.f_154677_, 3.0F, Rules.MOON_DUST_ORE_LIGHT, 1, 3);
    public static final RegistryObject<Block> JADE_SHARD_ORE = source("jade_shard_ore",
            MapColor.f_283812_, SoundType.f_154677_, 3.0F, 0, 1, 3);
    public static final RegistryObject<Block> EMBER_CINDER_ORE = source("ember_cinder_ore",
            MapColor.f_283820_, SoundType.f_56720_, 3.0F, Rules.EMBER_CINDER_ORE_LIGHT, 1, 3);
    public static final RegistryObject<Block> FROST_CRYSTAL_ORE = source("frost_crystal_ore",
            MapColor.f_283828_, SoundType.f_154677_, 3.0F, 0, 2, 4);
    public static final RegistryObject<Block> STAR_IRON_ORE = source("star_iron_ore",
            MapColor.f_283875_, SoundType.f_154677_, 4.0F, 0, 2, 5);
    public static final RegistryObject<Block> COMET_ICE_ORE = source("comet_ice_ore",
            MapColor.f_283828_, SoundType.f_56744_, 3.0F, 0, 2, 4);
    public static final RegistryObject<Block> PEARL_BED = source("pearl_bed",
            MapColor.f_283757_, SoundType.f_154660_, 3.0F, 0, 3, 7);

    // ---------- the made blocks ----------

    public static final RegistryObject<Block> HANGING_CLOUD = BLOCKS.register("hanging_cloud",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56745_)));

    public static final RegistryObject<Block> CLOUD_CUSHION = BLOCKS.register("cloud_cushion",
            () -> new Cushion(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283811_)
                    .m_60978_(0.8F)
                    .m_60918_(SoundType.f_56745_)));

    public static final RegistryObject<Block> MOON_LAMP = BLOCKS.register("moon_lamp",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283916_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> Rules.MOON_LAMP_LIGHT)));

    public static final RegistryObject<Block> LUNAR_GLASS = BLOCKS.register("lunar_glass",
            () -> new GlassBlock(BlockBehaviour.Properties
                    .m_60926_(Blocks.f_50058_)
                    .m_284180_(MapColor.f_283916_)
                    .m_60953_(state -> Rules.LUNAR_GLASS_LIGHT)));

    public static final RegistryObject<Block> JADE_BRICKS = BLOCKS.register("jade_bricks",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283812_)
                    .m_60913_(1.5F, 6.0F)
                    .m_60918_(SoundType.f_154678_)
                    .m_60999_()));

    public static final RegistryObject<Block> POLISHED_JADE = BLOCKS.register("polished_jade",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283812_)
                    .m_60913_(1.5F, 6.0F)
                    .m_60918_(SoundType.f_154680_)
                    .m_60999_()));

    /** Slippery as blue ice. */
    public static final RegistryObject<Block> EVERFROST_ICE = BLOCKS.register("everfrost_ice",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283828_)
                    .m_60978_(2.8F)
                    .m_60911_(Rules.BLUE_ICE_FRICTION)
                    .m_60918_(SoundType.f_56744_)));

    public static final RegistryObject<Block> EVERFROST_BRICKS = BLOCKS.register("everfrost_bricks",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283828_)
                    .m_60978_(2.8F)
                    .m_60918_(SoundType.f_56744_)));

    public static final RegistryObject<Block> COMET_LAMP = BLOCKS.register("comet_lamp",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283828_)
                    .m_60978_(0.3F)
                    .m_60918_(SoundType.f_56744_)
                    .m_60953_(state -> Rules.COMET_LAMP_LIGHT)));

    public static final RegistryObject<Block> PEARL_BLOCK = BLOCKS.register("pearl_block",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283942_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_154660_)
                    .m_60953_(state -> Rules.PEARL_BLOCK_LIGHT)
                    .m_60999_()));

    public static final RegistryObject<Block> STAR_IRON_BLOCK = BLOCKS.register("star_iron_block",
            () -> new Block(BlockBehaviour.Properties
                    .m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(5.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()));

    // ---------- the block items ----------

    private static RegistryObject<Item> blockItem(RegistryObject<Block> block, Rarity rarity) {
        // Takes the item id from the block's registry path, so each block item shares its block's
        // id and fits the tab order and the TIPPED check. block.get() is called only inside the
        // supplier, once blocks exist.
        String id = block.getId().m_135815_();
        return item(id, () -> new TippedBlock(block.get(),
                new Item.Properties().m_41497_(rarity), id));
    }

    public static final RegistryObject<Item> CLOUD_STONE_ORE_ITEM =
            blockItem(CLOUD_STONE_ORE, Rarity.COMMON);
    public static final RegistryObject<Item> MOON_DUST_ORE_ITEM =
            blockItem(MOON_DUST_ORE, Rarity.COMMON);
    public static final RegistryObject<Item> JADE_SHARD_ORE_ITEM =
            blockItem(JADE_SHARD_ORE, Rarity.COMMON);
    public static final RegistryObject<Item> EMBER_CINDER_ORE_ITEM =
            blockItem(EMBER_CINDER_ORE, Rarity.COMMON);
    public static final RegistryObject<Item> FROST_CRYSTAL_ORE_ITEM =
            blockItem(FROST_CRYSTAL_ORE, Rarity.COMMON);
    public static final RegistryObject<Item> STAR_IRON_ORE_ITEM =
            blockItem(STAR_IRON_ORE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> COMET_ICE_ORE_ITEM =
            blockItem(COMET_ICE_ORE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> PEARL_BED_ITEM =
            blockItem(PEARL_BED, Rarity.RARE);

    /**
     * Uses its own class so that using it in the air places the block; it has no rarity set,
     * unlike blockItem.
     */
    public static final RegistryObject<Item> HANGING_CLOUD_ITEM = item("hanging_cloud",
            () -> new HangingCloud(HANGING_CLOUD.get(), new Item.Properties()));
    public static final RegistryObject<Item> CLOUD_CUSHION_ITEM =
            blockItem(CLOUD_CUSHION, Rarity.COMMON);
    public static final RegistryObject<Item> MOON_LAMP_ITEM =
            blockItem(MOON_LAMP, Rarity.COMMON);
    public static final RegistryObject<Item> LUNAR_GLASS_ITEM =
            blockItem(LUNAR_GLASS, Rarity.COMMON);
    public static final RegistryObject<Item> JADE_BRICKS_ITEM =
            blockItem(JADE_BRICKS, Rarity.COMMON);
    public static final RegistryObject<Item> POLISHED_JADE_ITEM =
            blockItem(POLISHED_JADE, Rarity.COMMON);
    public static final RegistryObject<Item> EVERFROST_ICE_ITEM =
            blockItem(EVERFROST_ICE, Rarity.UNCOMMON);
    public static final RegistryObject<Item> EVERFROST_BRICKS_ITEM =
            blockItem(EVERFROST_BRICKS, Rarity.UNCOMMON);
    public static final RegistryObject<Item> COMET_LAMP_ITEM =
            blockItem(COMET_LAMP, Rarity.UNCOMMON);
    public static final RegistryObject<Item> PEARL_BLOCK_ITEM =
            blockItem(PEARL_BLOCK, Rarity.RARE);
    public static final RegistryObject<Item> STAR_IRON_BLOCK_ITEM =
            blockItem(STAR_IRON_BLOCK, Rarity.UNCOMMON);

    // ---------- star iron gear and the pill ----------

    public enum StarIronTier implements Tier {
        /**
         * The single tier shared by all five star-iron tools.
         */
        TIER;

        @Override public int m_6609_() { return Rules.TOOL_USES; }
        @Override public float m_6624_() { return Rules.TOOL_SPEED; }
        @Override public float m_6631_() { return Rules.TOOL_DAMAGE; }
        @Override public int m_6604_() { return Rules.TOOL_LEVEL; }
        @Override public int m_6601_() { return Rules.TOOL_ENCHANTMENT; }
        @Override public Ingredient m_6282_() {
            // The repair ingredient is resolved from STAR_IRON each time it is asked for, not when
            // the class loads.
            return Ingredient.m_43929_(STAR_IRON.get());
        }
    }

    public static final RegistryObject<Item> STAR_IRON_SWORD = item("star_iron_sword",
            () -> new SwordItem(StarIronTier.TIER, Rules.SWORD_DAMAGE,
                    Rules.SWORD_ATTACK_SPEED, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_PICKAXE = item("star_iron_pickaxe",
            () -> new PickaxeItem(StarIronTier.TIER, Rules.PICKAXE_DAMAGE,
                    Rules.PICKAXE_ATTACK_SPEED, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_AXE = item("star_iron_axe",
            () -> new AxeItem(StarIronTier.TIER, Rules.AXE_DAMAGE,
                    Rules.AXE_ATTACK_SPEED, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_SHOVEL = item("star_iron_shovel",
            () -> new ShovelItem(StarIronTier.TIER, Rules.SHOVEL_DAMAGE,
                    Rules.SHOVEL_ATTACK_SPEED, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_HOE = item("star_iron_hoe",
            () -> new HoeItem(StarIronTier.TIER, Rules.HOE_DAMAGE,
                    Rules.HOE_ATTACK_SPEED, new Item.Properties()));

    public enum StarIronArmour implements ArmorMaterial {
        ARMOUR;

        /**
         * An exhaustive switch over the four armour types. Its indices must stay in the same order
         * as ARMOUR_HEALTH and ARMOUR_DEFENCE.
         */
        private static int piece(ArmorItem.Type type) {
            return switch (type) {
                case BOOTS -> 0;
                case LEGGINGS -> 1;
                case CHESTPLATE -> 2;
                case HELMET -> 3;
            };
        }

        @Override public int m_266425_(ArmorItem.Type type) {
            // Goes through Rules.armourDurability, so durability is health times 20 for each
            // piece.
            return Rules.armourDurability(piece(type));
        }

        @Override public int m_7366_(ArmorItem.Type type) {
            // Defence per piece, for example 6 for the chestplate and 2 for boots or helmet.
            return Rules.ARMOUR_DEFENCE[piece(type)];
        }

        @Override public int m_6646_() {
            return Rules.ARMOUR_ENCHANTMENT;
        }

        @Override public SoundEvent m_7344_() {
            return SoundEvents.f_11677_;
        }

        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(STAR_IRON.get());
        }

        @Override public String m_6082_() {
            // A namespaced name built from NS.
            return Rules.NS + ":star_iron";
        }

        @Override public float m_6651_() {
            return Rules.ARMOUR_TOUGHNESS;
        }

        @Override public float m_6649_() {
            return Rules.ARMOUR_KNOCKBACK;
        }
    }

    public static final RegistryObject<Item> STAR_IRON_HELMET = item("star_iron_helmet",
            () -> new ArmorItem(StarIronArmour.ARMOUR, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_CHESTPLATE = item("star_iron_chestplate",
            () -> new ArmorItem(StarIronArmour.ARMOUR, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_LEGGINGS = item("star_iron_leggings",
            () -> new ArmorItem(StarIronArmour.ARMOUR, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> STAR_IRON_BOOTS = item("star_iron_boots",
            () -> new ArmorItem(StarIronArmour.ARMOUR, ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * The pill builds its own properties, so the constructor reference needs no arguments.
     */
    public static final RegistryObject<Item> SEA_HEART_PILL = item("sea_heart_pill", Pill::new);

    // ---------- wiring ----------

    public static void register(IEventBus modBus) {
        // Both deferred registers and the tab listener must be attached to the mod bus before
        // registration runs, or none of the fields above resolve.
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(WorldMaterials::fillCreativeTab);
    }

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Acts only on the tab owned by SpiritualWater; every other tab is left untouched.
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) {
            return;
        }
        // Walks the fixed tab order and skips any id with no registered item, so a name in Rules
        // with no matching field is silently left out.
        for (String id : tabOrder()) {
            RegistryObject<Item> item = BY_ID.get(id);
            if (item != null) {
                event.accept(item);
            }
        }
    }

    /** Materials, then their source ores, the made blocks, the gear and the pill. */
    static List<String> tabOrder() {
        // Rebuilt on every call: eight material ids, then their eight sources, then MADE, GEAR and
        // the pill.
        List<String> out = new ArrayList<>();
        for (Rules.Material m : Rules.MATERIALS) {
            out.add(m.id());
        }
        for (Rules.Material m : Rules.MATERIALS) {
            out.add(m.source());
        }
        out.addAll(Rules.MADE);
        out.addAll(Rules.GEAR);
        out.add(Rules.PILL);
        return out;
    }

    /**
     * Returns null both for an unknown id and for a registry object that has not resolved yet, and
     * callers treat both as "skip".
     */
    static Item itemOf(String id) {
        RegistryObject<Item> item = BY_ID.get(id);
        return item == null || !item.isPresent() ? null : item.get();
    }

    // ---------- the world's goods ----------

    /** Marks a wanderer already stocked with its world's material. */
    static final String STOCKED = Rules.NS + ".world_goods";

    /** The game time the player last ate a sea heart pill. */
    static final String SWALLOWED = Rules.NS + ".sea_heart_pill";

    /** Gives a wanderer, once, some of its home world's material. Raiders
     *  and wanderers without a home get none. */
    static void stock(WanderingCultivatorEntity npc) {
        // The flag in persistent data makes stocking run once per wanderer across level joins.
        // Raiders return before the flag is set.
        var data = npc.getPersistentData();
        if (data.m_128471_(STOCKED) || npc.m_19880_().contains(Rules.NS + ".raider")) {
            return;
        }
        // A wanderer with no home, or an empty one, is also left unmarked and will be checked
        // again on its next join.
        String home = HomeWorlds.homeOf(npc);
        if (home == null || home.isEmpty()) {
            return;
        }
        // Marked before the material lookup, so a home world with no material still counts as
        // stocked and is not retried.
        data.m_128379_(STOCKED, true);
        Rules.Material material = Rules.forWorld(home);
        Item item = material == null ? null : itemOf(material.id());
        if (item == null) {
            return;
        }
        // The roll comes from the wanderer's own random source and is mapped through carried. For
        // example, moon dust with a roll of 0.4 gives 3 + floor(0.4 × 6) = 5.
        int count = Rules.carried(material, npc.m_217043_().m_188500_());
        if (count > 0) {
            npc.m_35311_().m_19173_(new ItemStack(item, count));
        }
    }

    // ---------- the world's offer ----------

    /** Adds a trade for each world material the wanderer carries and does
     *  not already sell, priced in spirit stones, as many uses as it carries. */
    public static void offer(WanderingCultivatorEntity npc, MerchantOffers offers) {
        // A null wanderer or null offer list adds nothing.
        if (npc == null || offers == null) {
            return;
        }
        for (Rules.Material m : Rules.MATERIALS) {
            Item item = itemOf(m.id());
            if (item == null) {
                continue;
            }
            // Counts every matching stack in the wanderer's container, so stock split over slots
            // is summed.
            int carried = count(npc.m_35311_(), item);
            // Skips a material when any existing offer already matches the item, so calling offer
            // repeatedly adds no duplicate trades.
            if (carried <= 0 || offered(offers, item)) {
                continue;
            }
            // The price stone is looked up in the base mod's namespace by the material's price id,
            // for example low_spirit_stone.
            Item stone = ForgeRegistries.ITEMS.getValue(
                    new ResourceLocation(BASE, m.price()));
            // The trade is skipped unless the lookup yields a real item that CultivatorTrades
            // accepts as a spirit stone.
            if (stone == null || stone == Items.f_41852_ || !CultivatorTrades.isSpiritStone(stone)) {
                continue;
            }
            // The player pays priceCount stones for one material, and the trade can be used as
            // many times as the wanderer carries. For example, 5 moon dust gives 3 low spirit
            // stones for 1 moon dust, with 5 uses, no experience and a 0 price multiplier.
            offers.add(new MerchantOffer(new ItemStack(stone, m.priceCount()),
                    new ItemStack(item), carried, 0, 0.0F));
        }
    }

    /**
     * Sums stack sizes over every slot, skipping stacks for which the first check is true.
     */
    private static int count(SimpleContainer pack, Item item) {
        int n = 0;
        for (int i = 0; i < pack.m_6643_(); i++) {
            ItemStack stack = pack.m_8020_(i);
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                n += stack.m_41613_();
            }
        }
        return n;
    }

    /**
     * Stops at the first offer whose checked stack matches the item.
     */
    private static boolean offered(MerchantOffers offers, Item item) {
        for (MerchantOffer offer : offers) {
            if (offer.m_45368_().m_150930_(item)) {
                return true;
            }
        }
        return false;
    }

    // ---------- the pill's wait ----------

    /** Kept under the player's "PlayerPersisted" compound; -1 if never eaten. */
    static long swallowedAt(Player player) {
        // Reads from the nested "PlayerPersisted" compound. A missing key gives -1, which
        // Rules.wait treats as never eaten.
        CompoundTag kept = player.getPersistentData().m_128469_("PlayerPersisted");
        return kept.m_128441_(SWALLOWED) ? kept.m_128454_(SWALLOWED) : -1L;
    }

    /**
     * Stores the game time of the last qi-giving pill.
     */
    static void swallowed(Player player, long now) {
        var data = player.getPersistentData();
        CompoundTag kept = data.m_128469_("PlayerPersisted");
        kept.m_128356_(SWALLOWED, now);
        // Putting the compound back under its key keeps the write whether or not the earlier
        // lookup returned a compound already attached to the data.
        data.m_128365_("PlayerPersisted", kept);
    }

    /** Shows the time left until the next pill as the pill's cooldown. */
    static void showWait(Player player) {
        // Returns early when the level flag checked here is set or the pill has not been
        // registered, since the cooldown needs the registered pill item.
        if (player.m_9236_().f_46443_ || !SEA_HEART_PILL.isPresent()) {
            return;
        }
        // Example: eaten at tick 1000 and logging in at tick 7000 gives a 6000-tick cooldown. With
        // no time stored, left is 0 and nothing is set.
        int left = Rules.wait(player.m_9236_().m_46467_(), swallowedAt(player));
        if (left > 0) {
            player.m_36335_().m_41524_(SEA_HEART_PILL.get(), left);
        }
    }

    /**
     * Registered on the bus that the annotation selects for NS, separate from the mod-bus listener
     * added in register.
     */
    @Mod.EventBusSubscriber(modid = Rules.NS)
    public static final class Events {
        private Events() {}

        // Server side only: stocking changes the wanderer's data and inventory.
        @SubscribeEvent
        public static void onJoin(EntityJoinLevelEvent event) {
            if (event.getLevel().m_5776_()) {
                return;
            }
            if (event.getEntity() instanceof WanderingCultivatorEntity npc) {
                stock(npc);
            }
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Item cooldowns are not part of the stored time, so the remaining wait is shown again
            // from the persisted time when the player logs in.
            showWait(event.getEntity());
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            // The same rebuild after respawn, since the persisted time is kept across it.
            showWait(event.getEntity());
        }
    }

    // ---------- the items ----------

    /** A world material: an item with one tooltip line. */
    public static class Tipped extends Item {
        /**
         * Used only to build the translation key; it is the registry id passed in at registration.
         */
        private final String id;

        Tipped(Properties properties, String id) {
            super(properties);
            this.id = id;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level,
                            List<Component> lines, TooltipFlag flag) {
            // Adds one gray line keyed tooltip.NS.id, for example
            // tooltip.teldavo_realm_expansion.moon_dust.
            lines.add(Component.m_237115_("tooltip." + Rules.NS + "." + id)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /** Ember cinder: a fuel that burns three times as long as coal. */
    public static final class Cinder extends Tipped {
        Cinder(Properties properties, String id) {
            super(properties, id);
        }

        @Override
        public int getBurnTime(ItemStack stack, RecipeType<?> recipeType) {
            // The same for every recipe type, so the cinder burns for 4800 ticks wherever fuel is
            // accepted.
            return Rules.CINDER_BURN;
        }
    }

    /** A block item with a tooltip line when its id is in {@link Rules#TIPPED}. */
    public static class TippedBlock extends BlockItem {
        private final String id;

        TippedBlock(Block block, Properties properties, String id) {
            super(block, properties);
            this.id = id;
        }

        @Override
        public void m_7373_(ItemStack stack, Level level,
                            List<Component> lines, TooltipFlag flag) {
            // Only ids in TIPPED get the line. For example, everfrost_ice has a tooltip and
            // moon_lamp does not.
            if (Rules.TIPPED.contains(id)) {
                lines.add(Component.m_237115_("tooltip." + Rules.NS + "." + id)
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    /** Places its cloud in mid-air, {@link Rules#REACH} out along the
     *  player's look, rather than against a clicked block. */
    public static final class HangingCloud extends TippedBlock {
        HangingCloud(Block block, Properties properties) {
            super(block, properties, "hanging_cloud");
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // The target block is computed from the eye position and look vector through
            // Rules.hangAt, so placement does not depend on what the player is aiming at.
            ItemStack stack = player.m_21120_(hand);
            var eye = player.m_146892_();
            var look = player.m_20154_();
            int[] at = Rules.hangAt(eye.f_82479_, eye.f_82480_, eye.f_82481_,
                    look.f_82479_, look.f_82480_, look.f_82481_);
            BlockPos pos = new BlockPos(at[0], at[1], at[2]);
            Direction face = player.m_6350_().m_122424_();

            // Any failed check returns the stack unchanged, so nothing is used up.
            if (!player.m_36326_() || !player.m_36204_(pos, face, stack) || !level.m_7966_(player, pos)) {
                return InteractionResultHolder.m_19098_(stack);
            }
            // Only into air or another replaceable block.
            if (!level.m_8055_(pos).m_247087_()) {
                return InteractionResultHolder.m_19098_(stack);
            }
            // Place through the normal block item path, as if that spot were clicked.
            var placed = stack.m_41661_(new UseOnContext(player, hand,
                    new BlockHitResult(Vec3.m_82512_(pos), face, pos, false)));
            // The result follows the placement outcome; a failed placement hands the stack back
            // unchanged.
            return placed.m_19077_()
                    ? InteractionResultHolder.m_19092_(stack, level.m_5776_())
                    : InteractionResultHolder.m_19098_(stack);
        }
    }

    /** A cloud cushion: landing on it does no fall damage. */
    public static final class Cushion extends Block {
        Cushion(Properties properties) {
            super(properties);
        }

        @Override
        public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
            // The real fall distance is passed with a multiplier of 0, so a 20-block fall works
            // out to 20 × 0 = 0 damage. The override replaces the inherited fall handling for this
            // block.
            entity.m_142535_(fallDistance, 0.0F, level.m_269111_().m_268989_());
        }
    }

    /** The sea heart pill: a food with no nourishment that gives qi at most
     *  once per {@link Rules#PILL_WAIT} ticks. */
    public static final class Pill extends Item {
        Pill() {
            // The food settings give no hunger or saturation, so eating the pill only has the
            // effects coded in this class.
            super(new Item.Properties()
                    .m_41497_(Rarity.RARE)
                    .m_41489_(new FoodProperties.Builder()
                            .m_38760_(0)
                            .m_38758_(0.0F)
                            .m_38765_()
                            .m_38766_()
                            .m_38767_()));
        }

        @Override
        public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity eater) {
            // Runs only when the level flag is unset and the eater is a player; any other eater
            // just goes on to the inherited finish.
            if (!level.f_46443_ && eater instanceof Player player) {
                long now = level.m_46467_();
                // Qi only once the wait is over; the pill is eaten either way.
                if (Rules.wait(now, swallowedAt(player)) == 0) {
                    // The qi is ten minutes' worth of immortal-grade water. For example, if
                    // drinkQi gave 50, the pill would give 500.
                    CultivationBridge.absorb(player,
                            Rules.pillQi(PondThieves.Rules.drinkQi(WaterGrade.IMMORTAL)));
                    // The time is stored only when qi was given, so eating a pill during the wait
                    // does not restart the countdown.
                    swallowed(player, now);
                }
                // Called after swallowed, so a fresh pill shows a full 12000-tick cooldown and an
                // early pill shows what is still left.
                showWait(player);
            }
            // The inherited finish runs whether or not qi was given, so the pill is used up either
            // way.
            return super.m_5922_(stack, level, eater);
        }

        @Override
        public void m_7373_(ItemStack stack, Level level,
                            List<Component> lines, TooltipFlag flag) {
            // The first line fills its translation with the same qi amount that finishing the pill
            // gives, and the second gray line is the wait text.
            lines.add(Component.m_237110_("tooltip." + Rules.NS + "." + Rules.PILL,
                            Rules.pillQi(PondThieves.Rules.drinkQi(WaterGrade.IMMORTAL)))
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237115_("tooltip." + Rules.NS
                            + ".sea_heart_pill.wait")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
