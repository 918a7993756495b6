/*
 * Registers six decorative stone blocks, each with a matching block item, on two deferred
 * registers under the teldavo_realm_expansion namespace. It also exposes string ids for fifteen
 * small worlds. The block and item fields are created when the class initialises, and
 * register(modBus) must be called to attach both registers to the mod event bus. stoneItems gives
 * the six item handles for use elsewhere.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 灵界占位方块与物品注册。
 *
 * <p>注册 6 种占位 stone 及其物品，并提供各小世界的 registry path 常量。
 */
public final class XiaoWorlds {
    private XiaoWorlds() {
    }

    /**
     * Both registers use the same namespace as the string ids below, so every registered id begins
     * with teldavo_realm_expansion.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    // 小世界 registry-path 常量，供其他代码直接引用。
    public static final String JADE_GIANT = "teldavo_realm_expansion:jade_giant";
    public static final String EMBER = "teldavo_realm_expansion:ember";
    public static final String FROSTVEIN = "teldavo_realm_expansion:frostvein";
    public static final String NINE_PEAKS = "teldavo_realm_expansion:nine_peaks";
    public static final String ASTEROID_BELT = "teldavo_realm_expansion:asteroid_belt";
    public static final String COMET = "teldavo_realm_expansion:comet";
    public static final String IMMORTAL_REALM = "teldavo_realm_expansion:immortal_realm";
    public static final String SUNSCAR = "teldavo_realm_expansion:sunscar";
    public static final String PEARLSEA = "teldavo_realm_expansion:pearlsea";
    public static final String STARGLASS = "teldavo_realm_expansion:starglass";
    public static final String WILDHEART = "teldavo_realm_expansion:wildheart";
    public static final String ASHFALL = "teldavo_realm_expansion:ashfall";
    public static final String SPOREMOOR = "teldavo_realm_expansion:sporemoor";
    public static final String PETAL_VALE = "teldavo_realm_expansion:petal_vale";
    /** 全部十五个小世界的 registry path。 */
    public static final List<String> ALL = List.of(
            "teldavo_realm_expansion:spirit_moon",
            JADE_GIANT, EMBER, FROSTVEIN, NINE_PEAKS,
            ASTEROID_BELT, COMET, IMMORTAL_REALM, SUNSCAR,
            PEARLSEA, STARGLASS, WILDHEART, ASHFALL, SPOREMOOR, PETAL_VALE);

    // 所有占位 stone 共用的硬度与抗爆。
    public static final float HARDNESS = 2.0f;
    public static final float BLAST_RESISTANCE = 6.0f;

    /** 占位 stone 的统一模板：指定地图颜色与音效，需要正确工具才能掉落。 */
    private static RegistryObject<Block> stone(String name, MapColor colour, SoundType sound) {
        // The block is built inside a supplier, so construction waits until the registry fires.
        // The properties chain also requires the correct tool for the block to drop.
        return BLOCKS.register(name,
                () -> new Block(BlockBehaviour.Properties.m_284310_()
                        .m_284180_(colour)
                        .m_60918_(sound)
                        .m_60913_(HARDNESS, BLAST_RESISTANCE)
                        .m_60999_()));
    }

    /** 占位 stone 的物品：罕见度 UNCOMMON。 */
    private static RegistryObject<Item> item(String name, RegistryObject<Block> block) {
        // block.get() runs inside the supplier. Forge registers blocks before items, so the block
        // already exists when this item is built.
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));
    }

    public static final RegistryObject<Block> GIANT_JADE = stone("giant_jade", MapColor.f_283812_, SoundType.f_154677_);
    public static final RegistryObject<Block> EMBER_ROCK = stone("ember_rock", MapColor.f_283820_, SoundType.f_56720_);
    public static final RegistryObject<Block> FROST_STONE = stone("frost_stone", MapColor.f_283828_, SoundType.f_154677_);
    public static final RegistryObject<Block> PEAK_STONE = stone("peak_stone", MapColor.f_283947_, SoundType.f_56742_);
    public static final RegistryObject<Block> ASTEROID_ROCK = stone("asteroid_rock", MapColor.f_283875_, SoundType.f_154677_);
    public static final RegistryObject<Block> IMMORTAL_ROCK = stone("immortal_rock", MapColor.f_283757_, SoundType.f_154677_);

    /**
     * Each item reuses its block's name, so the block and item share one registry id.
     */
    public static final RegistryObject<Item> GIANT_JADE_ITEM = item("giant_jade", GIANT_JADE);
    public static final RegistryObject<Item> EMBER_ROCK_ITEM = item("ember_rock", EMBER_ROCK);
    public static final RegistryObject<Item> FROST_STONE_ITEM = item("frost_stone", FROST_STONE);
    public static final RegistryObject<Item> PEAK_STONE_ITEM = item("peak_stone", PEAK_STONE);
    public static final RegistryObject<Item> ASTEROID_ROCK_ITEM = item("asteroid_rock", ASTEROID_ROCK);
    public static final RegistryObject<Item> IMMORTAL_ROCK_ITEM = item("immortal_rock", IMMORTAL_ROCK);

    /** 全部占位 stone 物品。 */
    public static List<RegistryObject<Item>> stoneItems() {
        // This returns the RegistryObject handles, not resolved items. Each caller gets a new
        // immutable list.
        return List.of(GIANT_JADE_ITEM, EMBER_ROCK_ITEM, FROST_STONE_ITEM, PEAK_STONE_ITEM, ASTEROID_ROCK_ITEM, IMMORTAL_ROCK_ITEM);
    }

    /**
     * Both registers must be attached before the registry events fire, or none of the blocks or
     * items are created.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
