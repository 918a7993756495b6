package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import com.teldavo.sectaddon.compat.tm.BeastTides;
import java.util.List;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import threateningly_mobs.Beast;

/** The sects add-on's beast tide at dusk and this mod's raids hold each other off: a raid waits while a tide is near, a tide while a raid has just held the player. */
class TideTruceTest {

    /** Ticks the overworld into dusk; the tide's beasts that rose around the player. */
    private static List<Beast> dusk(ServerPlayer player) {
        ServerLevel level = Game.overworld();
        level.m_8615_((level.m_46468_() / BeastTides.DAY + 1) * BeastTides.DAY + BeastTides.DUSK - 1);
        Game.host().tick(1);
        return level.m_6443_(Beast.class, player.m_20191_().m_82400_(60.0),
                beast -> beast.getPersistentData().m_128451_(TideTruce.THEIR_TIDE) > 0);
    }

    @Test
    void aTideAtDuskHoldsRaidsOffAndARaidHoldsTheNextTideOff() {
        PlayerActs.inSpace(() -> {
            ServerLevel level = Game.overworld();
            ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
            PlayerActs.freshData(player).setRealm(Realm.NASCENT_SOUL);
            List<Beast> tide = dusk(player);
            assertEquals(6, tide.size(), "the tide rose near him");
            assertTrue(TideTruce.raidHeld(player, level, level.m_46467_()), "no raid while the tide is near");
            tide.forEach(Beast::m_146870_);

            Raids.announce(player, level, "minecraft:overworld", player.m_20183_(), level.m_46467_());
            assertTrue(Raids.busyUntil(player.m_20148_()) > level.m_46467_(), "a raid is coming");
            assertEquals(List.of(), dusk(player), "the raid held the tide");
        });
    }
}
