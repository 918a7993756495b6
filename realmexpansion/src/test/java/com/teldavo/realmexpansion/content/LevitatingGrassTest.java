/*
 * Covers levitating grass in two ways. A player holding two spiritual grass blocks faces south and
 * uses one in the air, and the block must land reach blocks ahead at eye height. A 5 by 5 floor of
 * grass under a Foundation Building player must be measured as 25 blocks and, after one aura beat,
 * give the qi absorption effect and qi.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Levitating grass is set in open air ahead of the player, and a floor of it gives qi to who stands on it. */
class LevitatingGrassTest {

    @Test
    void grassUsedInTheAirIsSetAheadInTheOpen() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        // Yaw 0 and pitch 0 point straight along +z, so only the z coordinate changes between the
        // eye and the placed block.
        player.m_146922_(0.0F); // facing south, along +z
        player.m_146926_(0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SpiritualLand.GRASS_BLOCK.get().m_5456_(), 2));
        // Calling use on the item directly, rather than placing against a block, is the in-air
        // path.
        player.m_21120_(InteractionHand.MAIN_HAND).m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND);
        int reach = LevitatingGrass.Rules.reach(WaterNumbers.levitatingGrassReach);
        // The target is the eye position moved reach blocks along z, truncated to a block
        // position.
        BlockPos ahead = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_() + reach);
        assertTrue(LevitatingGrass.is(level.m_8055_(ahead)), "grass at " + ahead);
        // One of the two blocks is spent.
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());
    }

    @Test
    void standingOnAGrassFloorPoursQi() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        // dx and dz run from -2 to 2, which lays 5 by 5 = 25 blocks one below the spot.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                level.m_7731_(spot.m_7918_(dx, -1, dz), SpiritualLand.GRASS_BLOCK.get().m_49966_(), 3);
            }
        }
        ServerPlayer player = PlayerActs.playerAt(spot);
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.FOUNDATION_BUILDING);
        // Every block of the floor is counted, and nothing else beneath him is.
        assertEquals(25, LevitatingGrass.floorUnder(level, player).blocks());
        // One aura beat is the least wait after which the effect and the qi must be present.
        Game.host().tick(SpiritualWaterAura.BEAT);
        assertTrue(player.m_21023_(QiAbsorption.QI_ABSORPTION.get()), "the floor's aura");
        // Either progress or current qi may rise, so the assertion accepts both.
        assertTrue(data.getCultivationProgress() > 0 || data.getCurrentQi() > 0, "qi poured in");
    }
}
