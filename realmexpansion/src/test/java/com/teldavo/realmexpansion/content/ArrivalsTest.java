/*
 * Checks that a follower who crosses into another world with the player takes as his target the
 * other player there whom he dislikes. The test binds a follower in the overworld. It then joins a
 * second player to the server in the nether, with the follower's favour toward him set to -50, and
 * moves the player across. reset unbinds and removes the player's followers and takes the second
 * player off the server.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.mojang.authlib.GameProfile;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A cultivator arriving in a world turns on the players there he bears a grudge. */
class ArrivalsTest {
    private final ServerPlayer player = Game.player();
    private ServerPlayer alt;

    @AfterEach
    void reset() {
        for (WanderingCultivatorEntity npc : Followers.followersOf(player.f_8924_, player.m_20148_())) {
            Followers.unbind(npc);
            npc.m_146870_();
        }
        if (alt != null) Game.host().server.m_6846_().m_11286_(alt);
        AirWorlds.home(player);
    }

    @Test
    void aFollowerComingAlongTurnsOnTheOtherPlayerHeHates() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        WanderingCultivatorEntity friend = FollowersTest.npc(level, spot.m_7918_(2, 0, 0), player, 100);
        FollowersTest.ask(player, friend);

        ServerLevel nether = Game.host().server.m_129880_(Level.f_46429_);
        BlockPos there = Game.freshSpot();
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) nether.m_46597_(there.m_7918_(x, -1, z), Blocks.f_50652_.m_49966_());
        // A UUID built from the name's bytes gives the second player the same id on each run.
        alt = new ServerPlayer(Game.host().server, Game.overworld(), new GameProfile(UUID.nameUUIDFromBytes("Alt".getBytes()), "Alt"));
        Game.host().server.m_6846_().m_11261_(new Connection("Alt"), alt);
        AirWorlds.put(alt, nether, there.m_7918_(3, 0, 0));
        friend.setFavorabilityToward(alt, -50);
        Game.host().tick(6);

        AirWorlds.put(player, nether, there);
        // The follower that came along is searched for within eight blocks of the player's box in
        // the nether, and must now target the second player.
        WanderingCultivatorEntity arrived = nether.m_45976_(WanderingCultivatorEntity.class, player.m_20191_().m_82400_(8)).stream()
                .filter(npc -> Followers.isFollowerOf(npc, player.m_20148_())).findFirst().orElse(null);
        assertNotNull(arrived, "came along");
        assertEquals(alt, arrived.m_5448_());
    }
}
