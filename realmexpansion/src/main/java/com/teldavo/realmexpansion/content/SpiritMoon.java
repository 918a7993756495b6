/*
 * Registers the moon jade block and its block item through two deferred registers in the mod's
 * namespace, and keeps the string ids for the Spirit Moon and its system. Nothing is registered
 * until register hands both registers to the mod event bus.
 */
package com.teldavo.realmexpansion.content;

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
 * The Spirit Moon's ids and the moon jade block.
 */
public final class SpiritMoon {

    private SpiritMoon() {}

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /**
     * Ids are kept as full namespace:path strings, not ResourceLocation objects.
     */
    public static final String MOON =
            "teldavo_realm_expansion:spirit_moon";
    public static final String SYSTEM = "teldavo_realm_expansion:xiao_system";

    /**
     * Moon jade's hardness and blast resistance.
     */
    public static final float HARDNESS = 2.0F;
    public static final float BLAST_RESISTANCE = 6.0F;

    public static final RegistryObject<Block> MOON_JADE = BLOCKS.register("moon_jade",
            () -> new Block(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283745_)
                    .m_60918_(SoundType.f_154677_)
                    .m_60913_(2.0F, 6.0F)
                    .m_60999_()));

    /**
     * The supplier can call MOON_JADE.get() because Forge fills the block registry before the item
     * registry.
     */
    public static final RegistryObject<Item> MOON_JADE_ITEM = ITEMS.register("moon_jade",
            () -> new BlockItem(MOON_JADE.get(),
                    new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * Both registers must be attached to the mod bus, or neither the block nor its item exists in
     * game.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
    }
}
