/* Stand-in for the base mod teldavo_cultivation's BlockQiSpecs (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.qi;

import com.teldavo.cultivation.cultivation.QiElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** The blocks that give off qi, by registry id. */
public final class BlockQiSpecs {
    private static final Map<String, BlockQiSpec> SPECS = Map.of(
            "minecraft:water", new BlockQiSpec(1.0, QiElement.WATER),
            "minecraft:lava", new BlockQiSpec(2.0, QiElement.FIRE),
            "minecraft:gold_block", new BlockQiSpec(4.0, QiElement.METAL),
            "minecraft:diamond_block", new BlockQiSpec(6.0, QiElement.EARTH),
            "minecraft:emerald_block", new BlockQiSpec(6.0, QiElement.WOOD),
            "minecraft:amethyst_block", new BlockQiSpec(3.0, QiElement.NEUTRAL),
            "teldavo_cultivation:spirit_vein_core", new BlockQiSpec(12.0, QiElement.NEUTRAL));

    private BlockQiSpecs() {
    }

    /** The spec of a block state, or null when the block gives off no qi. */
    public static BlockQiSpec of(BlockState state) {
        if (state == null) return null;
        ResourceLocation key = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        return key == null ? null : SPECS.get(key.toString());
    }
}
