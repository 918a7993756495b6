package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A pond fed far past what it can eat bursts: players near are flung and its floor gives way. */
class PondGeyserTest {

    @Test
    void anOverfedPondBurstsAndItsFloorGivesWay() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        PondLedger.of(level).setPieces(pond.m_121878_(), 40L); // fed long before, well past eleven meals of three
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(4, 0, 0));
        int before = player.receivedMessages().size();
        PlayerActs.drop(level, pond, new ItemStack(Items.f_42454_));
        Game.host().tick(PondCatalyst.Rules.PACE_TICKS + 1);
        assertTrue(PlayerActs.toldSince(player, before).contains(Game.text("message.teldavo_realm_expansion.pond_geyser.burst")),
                PlayerActs.toldSince(player, before).toString());
        assertTrue(player.m_20184_().f_82480_ > 0 || player.m_20186_() > pond.m_123342_(), "flung upward");
        assertTrue(level.m_8055_(pond.m_7495_()).m_60795_(), "the floor under the middle gave way");
    }
}
