/*
 * Registers one glass block and its item, and adds that item to the spiritual water creative tab.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Spirit obsidian glass: the stone's strength, with glass sound and see-through
 * behaviour.
 */
public final class SpiritObsidianGlass {

    private SpiritObsidianGlass() {
    }

    public static final DeferredRegister<Block> BLOCKS
            = DeferredRegister.create(ForgeRegistries.BLOCKS, "teldavo_realm_expansion");

    public static final DeferredRegister<Item> ITEMS
            = DeferredRegister.create(ForgeRegistries.ITEMS, "teldavo_realm_expansion");

    /** Colour as 0xRRGGBB. */
    public static final int COLOR = 0x46D6AA;

    /**
     * Starts from the same stone settings as the plain block, so hardness, blast resistance, tool
     * requirement and light level carry over. The calls chained after that only add the glass
     * sound and the see-through rules.
     */
    public static final RegistryObject<Block> GLASS = BLOCKS.register("spirit_obsidian_glass",
            () -> new GlassBlock(SpiritObsidian.stoneProperties()
                    .m_60918_(SoundType.f_56744_)
                    // see-through: no occlusion, no suffocation, no view blocking,
                    // no mob spawns
                    .m_60955_()
                    .m_60924_((state, level, pos) -> false)
                    .m_60960_((state, level, pos) -> false)
                    .m_60971_((state, level, pos) -> false)
                    .m_60922_((state, level, pos, entity) -> false)));

    /**
     * The item's supplier calls GLASS.get(), so the item can only be built once the block registry
     * has been filled.
     */
    public static final RegistryObject<Item> GLASS_ITEM = ITEMS.register("spirit_obsidian_glass",
            () -> new BlockItem(GLASS.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    private static void fillCreativeTab(BuildCreativeModeTabContentsEvent event) {
        if (!event.getTabKey().equals(SpiritualWater.TAB.getKey())) return;
        event.accept(GLASS_ITEM);
    }

    /**
     * Both registers must be attached to the mod bus here. Without that, GLASS and GLASS_ITEM are
     * never filled, and the tab listener would have no item to add.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        modBus.addListener(SpiritObsidianGlass::fillCreativeTab);
    }
}
