/*
 * Builds a corpse for a fresh player and has the death handler append his essence loot until it
 * reports none given. It then checks that the corpse stays empty while exactly one RisenEssence
 * floats above him. After the entity's call interval it looks for a block at or just above the
 * essence. Finally the player interacts with it, and the test expects the entity removed and a
 * blood essence item somewhere in his inventory.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.CorpseEntity;
import com.teldavo.cultivation.event.CorpseDeathHandler;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A dead player's blood essence does not lie in his corpse: it rises over him, lit, until somebody claims it. */
class RisenEssenceTest {

    @Test
    void theEssenceRisesLitAndIsClaimedByAPlayer() {
        ServerLevel level = Game.overworld();
        BlockPos spot = Game.freshSpot();
        ServerPlayer player = PlayerActs.playerAt(spot);
        PlayerActs.freshData(player);
        CorpseEntity corpse = CorpseEntity.create(level, player);
        int given = 1;
        // Up to fifty tries, since the handler draws on a random source; the loop stops as soon as
        // it returns 0, the value read here as the essence not going into the corpse.
        for (int i = 0; i < 50 && given != 0; i++) {
            given = CorpseDeathHandler.appendPlayerEssenceLoot(player, corpse, RandomSource.m_216327_());
        }
        assertEquals(0, given, "the essence did not go into the corpse");
        assertTrue(corpse.loot().m_7983_());
        List<RisenEssence> risen = level.m_6443_(RisenEssence.class, new AABB(spot).m_82400_(4.0), e -> true);
        assertEquals(1, risen.size());
        RisenEssence essence = risen.get(0);
        assertTrue(essence.m_20186_() > player.m_20186_(), "it rises");
        // One tick past the call interval, so the entity has acted at least once before the light
        // block is looked for.
        Game.host().tick(RisenEssence.Rules.CALL_EVERY + 1);
        assertTrue(level.m_8055_(essence.m_20183_()).m_60713_(Blocks.f_152480_)
                || level.m_8055_(essence.m_20183_().m_7494_()).m_60713_(Blocks.f_152480_), "it gives light");

        essence.m_6096_(player, InteractionHand.MAIN_HAND);
        assertTrue(essence.m_213877_());
        boolean held = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            held |= player.m_150109_().m_8020_(i).m_41720_() instanceof HumanBloodEssenceItem;
        }
        assertTrue(held, "the claimant carries it");
    }
}
