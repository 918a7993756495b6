/*
 * Checks a blood seal talisman against a beast's choice of target on a running server. The shared
 * Game player is placed three blocks from a ground spot and given the seal in inventory slot 5. A
 * foundation-building beast and a mortal prey are spawned two blocks apart. The beast is pointed
 * at the prey twice: once while the seal has uses left, and once after the seal's count is pushed
 * to the spent value. After each test the inventory is emptied and the player sent home, so later
 * tests that share this player start alike.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A carried blood seal turns a hunting beast away from its bearer, a use at a time. */
class BloodSealTest {
    /**
     * One player is shared by every test through Game.player(), so whatever a test changes must be
     * undone in reset.
     */
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        player.m_150109_().m_6211_();
        AirWorlds.home(player);
    }

    @Test
    void theSealTurnsTheBeastAwayAndWearsUntilSpent() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot.m_7918_(3, 0, 0));
        ItemStack seal = new ItemStack(BloodSeal.TALISMAN.get());
        player.m_150109_().m_6836_(5, seal);
        // The beast is two realms above the mortal prey; both come from the helper in
        // BeastBloodHungerTest.
        Shulker beast = BeastBloodHungerTest.beast(level, spot, Realm.FOUNDATION_BUILDING);
        Shulker prey = BeastBloodHungerTest.beast(level, spot.m_7918_(-2, 0, 0), Realm.MORTAL);

        beast.m_6710_(prey);
        assertEquals(prey, beast.m_5448_());
        // The seal's stack in slot 5 is expected to read 1 after this single targeting.
        assertEquals(1, player.m_150109_().m_8020_(5).m_41773_(), "one use spent");

        // Setting the stack's count to BloodSeal.Rules.USES marks every use as taken.
        player.m_150109_().m_8020_(5).m_41721_(BloodSeal.Rules.USES);
        // The target is cleared first, so the second call starts from no target, as the first one
        // did.
        beast.m_6710_(null);
        beast.m_6710_(prey);
        assertEquals(player, beast.m_5448_(), "a spent seal no longer helps");
    }
}
