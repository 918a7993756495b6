/* Stand-in for the sect add-on mod teldavo_sects's mod entry (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon;

import com.teldavo.sectaddon.client.TmBeastNameTags;
import com.teldavo.sectaddon.compat.tm.BeastTides;
import com.teldavo.sectaddon.compat.tm.TmBeasts;
import com.teldavo.sectaddon.menu.ReservoirBlock;
import com.teldavo.sectaddon.menu.ReservoirBlockEntity;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the spirit reservoir (block, item, block entity) and puts the beasts mod's side on the game
 * bus: its beasts set up as they join, a beast tide at dusk, and (on a client) the beasts' captions.
 */
@Mod(SectsAddon.MOD_ID)
public class SectsAddon {
    public static final String MOD_ID = "teldavo_sects";
    static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, MOD_ID);
    static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MOD_ID);

    public static final RegistryObject<Block> RESERVOIR = BLOCKS.register("spirit_reservoir",
            () -> new ReservoirBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.0F)));
    public static final RegistryObject<Item> RESERVOIR_ITEM = ITEMS.register("spirit_reservoir",
            () -> new BlockItem(RESERVOIR.get(), new Item.Properties()));
    public static final RegistryObject<BlockEntityType<ReservoirBlockEntity>> RESERVOIR_ENTITY =
            BLOCK_ENTITIES.register("spirit_reservoir", () -> BlockEntityType.Builder.m_155273_(
                    (pos, state) -> new ReservoirBlockEntity(SectsAddon.RESERVOIR_ENTITY.get(), pos, state),
                    RESERVOIR.get()).m_58966_(null));

    public SectsAddon(FMLJavaModLoadingContext context) {
        IEventBus bus = context.getModEventBus();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
        MinecraftForge.EVENT_BUS.register(TmBeasts.class);
        MinecraftForge.EVENT_BUS.register(BeastTides.class);
        if (FMLEnvironment.dist == Dist.CLIENT) MinecraftForge.EVENT_BUS.register(TmBeastNameTags.class);
    }
}
