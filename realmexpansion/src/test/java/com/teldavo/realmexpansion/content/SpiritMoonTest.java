/*
 * Checks that the moon jade item is registered under the mod's "moon_jade" name as the same object
 * SpiritMoon holds, and that using it on the block beneath an empty spot places the moon jade
 * block there.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Moon jade: the spirit moon's stone, a block placed from its item. */
class SpiritMoonTest {

    @Test
    void moonJadeIsPlacedFromItsItem() {
        BlockPos at = Game.freshSpot();
        PondKit.floor(level(), at, 1, Blocks.f_50652_);
        // The player stands one block off the target spot, so the placed block does not go where
        // the player is.
        ServerPlayer player = stand(at.m_7918_(0, 0, -1), 0.0F, 0.0F);
        assertSame(SpiritMoon.MOON_JADE_ITEM.get(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("teldavo_realm_expansion", "moon_jade")));
        hold(player, new ItemStack(SpiritMoon.MOON_JADE_ITEM.get()));
        // The use is aimed at the top face of the block below `at`, so the new block lands at
        // `at`, which the next assertion reads back.
        PondKit.useOn(player, at.m_7495_(), Direction.UP);
        assertSame(SpiritMoon.MOON_JADE.get(), level().m_8055_(at).m_60734_());
        // Clearing the hand afterwards means a later use by this player does not start with a moon
        // jade stack in hand.
        hold(player, ItemStack.f_41583_);
    }
}
