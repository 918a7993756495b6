/*
 * Drops the first dark matter block, named by PondGrowth.registryName(0), into a lined 3-by-3
 * pond. After one catalyst pace it checks that the water spread past nine cells, that lining now
 * stands at distance 3, and that the grown message came.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** A dark matter block dropped in a pond grows it by a ring of water with a new lining around it. */
class PondGrowthTest {

    @Test
    void aDarkMatterBlockGrowsThePondByARing() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        // Five blocks east keeps the player outside the grown pond, whose new rim lies at 3.
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(5, 0, 0));
        int before = player.receivedMessages().size();
        PlayerActs.drop(level, pond, new ItemStack(ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("teldavo_realm_expansion", PondGrowth.registryName(0)))));
        Game.host().tick(PondCatalyst.Rules.PACE_TICKS + 2);
        // Reach 3 counts a 7-by-7 square, wide enough to include the old rim ring once it has
        // turned to water.
        assertTrue(PlayerActs.water(level, pond, WaterGrade.LOW, 3) > 9);
        assertTrue(level.m_8055_(pond.m_7918_(3, 0, 0)).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get()), "a new rim stands around it");
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.pond_growth.grew")));
    }
}
