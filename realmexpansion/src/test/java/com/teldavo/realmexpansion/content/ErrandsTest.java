/*
 * Has the player ask a nearby cultivator with regard 100 to follow. After one errand period, the
 * follower's tag text must equal the translated follow line filled with the player's profile name.
 * Once the bond is undone and another period passes, the tag must be null.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** A follower's nametag names the player he follows, and drops the line when he is let go. */
class ErrandsTest {

    @Test
    void aFollowersTagNamesHisMasterUntilHeIsLetGo() {
        ServerPlayer player = Game.player();
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        WanderingCultivatorEntity npc = FollowersTest.npc(level, spot.m_7918_(2, 0, 0), player, 100);
        try {
            FollowersTest.ask(player, npc);
            // A full Errands.EVERY of ticks passes before each read, giving the tag update a
            // chance to run.
            Game.host().tick(Errands.EVERY);
            String tag = Errands.words(npc).getString();
            assertTrue(tag.equals(Game.text(Errands.KEY + "follow", player.m_36316_().getName())), tag);

            Followers.unbind(npc);
            Game.host().tick(Errands.EVERY);
            assertNull(Errands.words(npc));
        } finally {
            // The cultivator is removed in finally so that a failed assertion does not leave him
            // standing in the overworld for later tests.
            npc.m_146870_();
        }
    }
}
