/*
 * Spawns wandering cultivators with a set regard toward the player and asks them by a sneaking,
 * empty-handed interact event. The first test expects regard 50 to draw a refusal and regard 100 a
 * follow, and then the follower to close more than a block on the player within 40 ticks. The
 * second expects the follower to target a deeply immoral cultivator who hurt the player, and to be
 * found near the player after the player moves to the nether. Other test classes reuse npc and
 * ask. Reset unbinds and removes followers, stops sneaking and sends the player home.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.cultivation.event.MoralityEventHandler;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A cultivator who thinks well enough of the player follows him when asked, fights for him and comes along between worlds. */
class FollowersTest {
    private final ServerPlayer player = Game.player();

    @AfterEach
    void reset() {
        for (WanderingCultivatorEntity npc : Followers.followersOf(player.f_8924_, player.m_20148_())) {
            Followers.unbind(npc);
            npc.m_146870_();
        }
        player.m_20260_(false);
        AirWorlds.home(player);
    }

    /**
     * The cultivator spawns half a block in on x and z, centred on the block, and his regard is
     * set toward this one player only.
     */
    static WanderingCultivatorEntity npc(ServerLevel level, BlockPos at, ServerPlayer player, int regard) {
        WanderingCultivatorEntity npc = Cultivators.spawn(ModEntities.WANDERING_CULTIVATOR.get(), level,
                at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        npc.setFavorabilityToward(player, regard);
        return npc;
    }

    /** Sneaking, hands empty, the player asks; what he is told. */
    static String ask(ServerPlayer player, WanderingCultivatorEntity npc) {
        player.m_20260_(true);
        int heard = player.receivedMessages().size();
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, npc));
        player.m_20260_(false);
        return player.receivedMessages().get(heard).getString();
    }

    @Test
    void askedHeFollowsUnlessHeThinksTooLittleOfThePlayer() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        WanderingCultivatorEntity cool = npc(level, spot.m_7918_(2, 0, 0), player, 50);
        assertTrue(Game.says(ask(player, cool), "message.teldavo_realm_expansion.followers.too_little_regard"));
        WanderingCultivatorEntity friend = npc(level, spot.m_7918_(2, 0, 1), player, 100);
        assertTrue(Game.says(ask(player, friend), "message.teldavo_realm_expansion.followers.follow"));
        assertTrue(Followers.isFollowerOf(friend, player.m_20148_()));

        // Moving the player six blocks along x gives the follower a distance to close.
        AirWorlds.put(player, level, spot.m_7918_(6, 0, 0));
        double before = friend.m_20270_(player);
        Game.host().tick(40);
        // The follower must end more than one block nearer than he started; the message shows both
        // distances on failure.
        assertTrue(friend.m_20270_(player) < before - 1, "walks after him: " + before + " -> " + friend.m_20270_(player));
    }

    @Test
    void heTurnsOnWhoStrikesThePlayerAndComesAlongToTheNether() {
        ServerLevel level = Game.overworld();
        BlockPos spot = AirWorlds.ground(level);
        AirWorlds.put(player, level, spot);
        WanderingCultivatorEntity friend = npc(level, spot.m_7918_(2, 0, 0), player, 100);
        ask(player, friend);
        // The foe has regard 0 and then morality lowered by 1000, so he is set apart from the
        // friendly follower.
        WanderingCultivatorEntity foe = npc(level, spot.m_7918_(-3, 0, 0), player, 0);
        MoralityEventHandler.addEntityMorality(foe, -1000);
        // The player takes 1 damage with the foe as its source. The friend's target must be the
        // foe right away, with no tick in between.
        player.m_6469_(level.m_269111_().m_269333_(foe), 1.0F);
        assertEquals(foe, friend.m_5448_());

        Game.host().tick(20);
        ServerLevel nether = Game.host().server.m_129880_(Level.f_46429_);
        BlockPos there = Game.freshSpot();
        // A 9 by 9 cobblestone floor, from -4 to 4 on x and z, is laid one block below the arrival
        // spot so the player has ground in the nether.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) nether.m_46597_(there.m_7918_(x, -1, z), net.minecraft.world.level.block.Blocks.f_50652_.m_49966_());
        AirWorlds.put(player, nether, there);
        // Any follower of this player within eight blocks of his box in the nether passes; the
        // friend's own identity is not checked.
        assertTrue(nether.m_45976_(WanderingCultivatorEntity.class, player.m_20191_().m_82400_(8)).stream()
                .anyMatch(npc -> Followers.isFollowerOf(npc, player.m_20148_())), "came along");
    }
}
