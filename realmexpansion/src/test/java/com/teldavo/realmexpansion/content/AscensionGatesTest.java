/*
 * Follows a mortal who binds an ascension gate in the overworld and ascends to the sky realm.
 * There he uses the stone raised for the gate to go down, and he is drawn back when the visit
 * ends. The visit length is set to 60 seconds through a setting restored when the try closes. The
 * finally drops the ascension tag, respawn point, held gate item and realm so later tests start
 * with a mortal at home. Each message check reads only what was said since a saved count.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * A mortal binds a gate in his world; once ascended, the stone raised for it in the sky realm takes him down to it
 * for a timed visit, and when the time runs out he is drawn back up to the stone.
 */
class AscensionGatesTest {

    /** The stone raised round the player's landing spot in the sky realm. */
    private static BlockPos stoneNear(ServerLevel sky, BlockPos home) {
        // Scans a box nine blocks wide round home, from STONE_FALL below it to one above, for the
        // stone's block entity; the position is copied because the iteration reuses one mutable
        // position.
        for (BlockPos at : BlockPos.m_121940_(home.m_7918_(-4, -AscensionGates.STONE_FALL, -4), home.m_7918_(4, 1, 4))) {
            if (sky.m_7702_(at) instanceof AscensionGates.StoneEntity) return at.m_7949_();
        }
        return null;
    }

    @Test
    void theStoneTakesTheAscendedDownToHisGateUntilHisTimeIsUp() throws Exception {
        ServerPlayer player = Game.player();
        ServerLevel overworld = Game.overworld();
        BlockPos feet = AirWorlds.ground(overworld);
        BlockPos gate = feet.m_7918_(3, 0, 0);
        AirWorlds.put(player, overworld, feet);
        Cultivators.fresh(player);
        try (AutoCloseable visit = PlayerActs.setting("ascensionVisitSeconds", 60)) {
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(AscensionGates.GATE_ITEM.get()));
            int before = player.receivedMessages().size();
            // Using the gate item on the top face of the block under gate places the gate block at
            // gate and binds it.
            PlayerActs.useOn(player, gate.m_7495_(), Direction.UP);
            assertEquals(AscensionGates.GATE_BLOCK.get(), overworld.m_8055_(gate).m_60734_());
            assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(l -> Game.says(l, AscensionGates.BOUND_KEY)));

            Game.host().tick(11);
            Cultivators.at(player, Realm.TRUE_IMMORTAL, SubStage.EARLY);
            // The countdown in ticks, plus eleven ticks and one second, gives the call up time to
            // land.
            Game.host().tick(11 + UniverseNumbers.ascensionCountSeconds * 20 + 20);
            ServerLevel sky = AirWorlds.level("sky_realm");
            assertEquals(sky, player.m_9236_(), "ascended");
            BlockPos stone = stoneNear(sky, Ascension.home(player));
            assertNotNull(stone, "a stone is raised for the gate");

            AirWorlds.put(player, sky, stone.m_7494_());
            before = player.receivedMessages().size();
            PlayerActs.useOn(player, stone, Direction.UP);
            assertEquals(overworld, player.m_9236_(), "down at the gate");
            assertEquals(gate.m_7494_(), player.m_20183_());
            assertTrue(Game.says(PlayerActs.toldSince(player, before).get(0), AscensionGates.OPENS_KEY));

            before = player.receivedMessages().size();
            // Sixty seconds of visit plus two more pass before he must be back above the stone.
            Game.host().tick(60 * 20 + 40);
            assertEquals(sky, player.m_9236_(), "drawn back up");
            assertEquals(stone.m_7494_(), player.m_20183_());
            assertTrue(PlayerActs.toldSince(player, before).stream().anyMatch(l -> Game.says(l, AscensionGates.BACK_KEY)));
        } finally {
            player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(Ascension.TAG);
            player.m_9158_(null, null, 0, false, false);
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Cultivators.fresh(player);
            AirWorlds.home(player);
        }
    }
}
