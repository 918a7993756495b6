/*
 * Follows two new players through the start-world offer. The base mod's identity draw marks the
 * offer OPEN in the player's kept tag, and the client opens StartWorldScreen exactly WAIT_DRAWN
 * ticks later. Clicks on its cards and begin button send the pick, which the server keeps as
 * CHOICE, and after enough ticks each player is moved to his own choice and marked DONE. A second
 * ServerPlayer joins on its own Connection, and the test makes him the local client's player for
 * his pick. The finally block removes him and returns the first player and the client to their
 * starting state.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.event.IdentityDrawHandler;
import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.StartWorldClient;
import com.teldavo.realmexpansion.client.StartWorldScreen;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StartWorldPacket;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A new player is asked once which world to start in, on a screen his client opens after the draw, and is then set down on ground he can stand on there. */
class StartWorldsTest {
    /**
     * The world the first player picks.
     */
    private static final String SKY = "teldavo_realm_expansion:sky_realm";

    @BeforeAll
    static void boot() {
        // the worlds of space are offered too, so that two players have two worlds to pick
        Game.withSpace();
    }

    @Test
    void drawnPlayersPickTheirWorldsOnTheScreenAndAreSetDownThere() {
        ServerLevel home = SteepingKit.level();
        BlockPos at = SteepingKit.ground(home, Blocks.f_50652_);
        ServerPlayer player = SteepingKit.stand(home, at, ItemStack.f_41583_);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // Resetting the life and keeping an empty tag make the player new again, with no earlier
        // offer or choice.
        data.resetForNewLifePreservingPreferences();
        StartWorlds.keep(player, new CompoundTag());
        // The UUID is derived from the name's bytes, so the second player gets the same UUID every
        // run.
        ServerPlayer second = new ServerPlayer(Game.host().server, home, new GameProfile(UUID.nameUUIDFromBytes("Second".getBytes()), "Second"));
        Game.host().server.m_6846_().m_11261_(new Connection("Second"), second);
        int mark = SteepingKit.mark();
        try {
            // the base mod's origin draw: the mod offers the start worlds as the identity is set
            IdentityDrawHandler.handleChooseOriginV2(player, true, "wanderer", "", "", false, "human", "", "", false, null);
            assertTrue(StartWorlds.kept(player).m_128471_(StartWorlds.OPEN));
            // The worlds in the offer the client received, in the order its cards are laid out.
            List<String> offered = StartWorldClient.offer().worlds();
            StartWorldScreen screen = opensAfter(StartWorlds.Rules.WAIT_DRAWN);

            // the_moon is not in the offer, so it must be refused and CHOICE left empty.
            RealmExpansionNetwork.sendToServer(new StartWorldPacket("minecraft:the_moon"));
            Game.host().tick(1);
            assertTrue(SteepingKit.toldSince(mark).contains(StartWorlds.KEY + "refused"), "a world not offered is refused");
            assertTrue(StartWorlds.kept(player).m_128461_(StartWorlds.CHOICE).isEmpty());
            pick(screen, offered, SKY);
            assertEquals(SKY, StartWorlds.kept(player).m_128461_(StartWorlds.CHOICE));

            // a second player draws on his own client and picks another world
            NetworkRegistry.setLocalPlayer(() -> second);
            IdentityDrawHandler.handleChooseOriginV2(second, true, "wanderer", "", "", false, "human", "", "", false, null);
            List<String> his = StartWorldClient.offer().worlds();
            // The second player takes his first offered world unless it is SKY, in which case he
            // takes his second. For example, [SKY, X] gives X and [Y, SKY] gives Y.
            String other = his.get(his.get(0).equals(SKY) ? 1 : 0);
            pick(opensAfter(StartWorlds.Rules.WAIT_DRAWN), his, other);
            NetworkRegistry.setLocalPlayer(Game::player);
            assertEquals(other, StartWorlds.kept(second).m_128461_(StartWorlds.CHOICE));

            // 400 ticks give the server time to move both players.
            Game.host().tick(400);

            ServerLevel sky = SteepingKit.level(SKY);
            assertSame(sky, player.m_9236_());
            // The block under the player's feet in the sky world must be the laid platform.
            assertSame(SpiritObsidian.SPIRIT_OBSIDIAN.get(), sky.m_8055_(player.m_20183_().m_7495_()).m_60734_(),
                    "an empty sky gets a platform laid");
            assertEquals(sky.m_46472_(), player.m_8963_());
            assertTrue(StartWorlds.kept(player).m_128471_(StartWorlds.DONE));
            List<String> told = SteepingKit.toldSince(mark);
            assertTrue(told.contains(StartWorlds.KEY + "arrived"), told.toString());
            assertSame(SteepingKit.level(other), second.m_9236_(), "each goes to his own pick");
            assertNotEquals(sky, second.m_9236_());

            // A second draw for the same player must not reopen the offer.
            IdentityDrawHandler.handleChooseOriginV2(player, false, "wanderer", "", "", true, "human", "", "", false, null);
            assertFalse(StartWorlds.kept(player).m_128471_(StartWorlds.OPEN), "asked once only");
        } finally {
            NetworkRegistry.setLocalPlayer(Game::player);
            Minecraft.m_91087_().m_91152_(null);
            Game.host().server.m_6846_().m_11286_(second);
            player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
            SteepingKit.stand(home, at, ItemStack.f_41583_);
            data.resetForNewLifePreservingPreferences();
        }
    }

    /** The client shows the offer on the start-world screen once the offer's wait has passed, not a tick sooner. */
    private static StartWorldScreen opensAfter(int wait) {
        // For a wait of 5, four ticks pass with no screen, then the fifth tick must open it.
        Game.host().tick(wait - 1);
        assertNull(Minecraft.m_91087_().f_91080_);
        Game.host().tick(1);
        return assertInstanceOf(StartWorldScreen.class, Minecraft.m_91087_().f_91080_);
    }

    /** A click on the world's card, then on the begin button, as laid out on the scaled plate; the screen closes. */
    private static void pick(StartWorldScreen screen, List<String> worlds, String world) {
        int index = worlds.indexOf(world);
        // Card positions come from StartWorldScreen.Rules.card, which this helper uses only for
        // the first page, so the index must fall within PAGE.
        assertTrue(index >= 0 && index < StartWorldScreen.Rules.PAGE, worlds.toString());
        float s = StartWorldScreen.Rules.scale(screen.f_96543_, screen.f_96544_);
        // The panel is centred in the scaled space. For example, a width of 854 at scale 2 is 427
        // wide, and a 300-wide panel gives x = round(63.5) = 64. The clicks land 5 units inside
        // each target and are multiplied by s back to screen coordinates.
        int x = Math.round((screen.f_96543_ / s - StartWorldScreen.Rules.PANEL_WIDTH) / 2.0F);
        int y = Math.round((screen.f_96544_ / s - StartWorldScreen.Rules.PANEL_HEIGHT) / 2.0F);
        int[] card = StartWorldScreen.Rules.card(index);
        assertTrue(screen.m_6375_((x + card[0] + 5) * s, (y + card[1] + 5) * s, 0));
        assertTrue(screen.m_6375_((x + StartWorldScreen.Rules.BEGIN_X + 5) * s, (y + StartWorldScreen.Rules.BUTTON_Y + 5) * s, 0));
        // After begin the screen must have closed.
        assertNull(Minecraft.m_91087_().f_91080_);
    }
}
