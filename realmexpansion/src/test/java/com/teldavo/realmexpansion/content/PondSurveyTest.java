/*
 * Builds a one-deep pond of low-grade water and stands a sneaking player over it, holding the
 * growth item registered under index 0. He then right-clicks the pond's top face. The first
 * message must be the survey head, one line must open with a size of 9, one must be the block
 * line, and the pond must still hold 9 sources. The same click without sneaking must produce no
 * survey head.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Sneak-clicking a pond with something that would grow it reads the pond out and says what the item would do. */
class PondSurveyTest {
    /**
     * Each survey line's key is this prefix plus a suffix: "head", "size" or "block".
     */
    private static final String TOLD = PondSurvey.MESSAGE_KEY;

    @Test
    void aSneakClickWithAMatterBlockReadsThePondAndItsGrowth() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(0, 1, 0));
        // A pitch of 90 points the player straight down at the pond he is clicking.
        player.m_7678_(pond.m_123341_() + 0.5, pond.m_123342_() + 1.0, pond.m_123343_() + 0.5, 0.0F, 90.0F);
        player.m_20260_(true);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("teldavo_realm_expansion", PondGrowth.registryName(0)))));
        int before = player.receivedMessages().size();
        PlayerActs.useOn(player, pond, Direction.UP);
        List<String> told = PlayerActs.toldSince(player, before);
        assertTrue(Game.says(told.get(0), TOLD + "head"), told.toString());
        // The size line carries 9, the same count PlayerActs.water reads below, so the survey
        // reports the pond exactly as PlayerActs.pool built it.
        assertTrue(told.stream().anyMatch(line -> line.startsWith(Game.opening(TOLD + "size", 9))), told.toString());
        assertTrue(told.stream().anyMatch(line -> Game.says(line, TOLD + "block")), told.toString());
        assertEquals(9, PlayerActs.water(level, pond, WaterGrade.LOW, 2), "a survey changes nothing");

        player.m_20260_(false);
        before = player.receivedMessages().size();
        PlayerActs.useOn(player, pond, Direction.UP);
        assertTrue(PlayerActs.toldSince(player, before).stream().noneMatch(line -> Game.says(line, TOLD + "head")), "only a sneak-click surveys");
    }
}
