/*
 * Uses the star chart item with space first asleep and then awake, and checks the messages and the
 * client screen that result. Game.withSpace in the class setup makes the space worlds available.
 * The awake part runs inside SteepingKit.spaceAwake: using the chart opens StarChartScreen on the
 * client, a visit to SPACE is recorded, and a chart request is answered by a message when no chart
 * is carried and by the screen when one is worn in curio slot 0. Each check reads messages from a
 * fresh mark, so messages from earlier steps are not counted.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import com.teldavo.realmexpansion.client.StarChartScreen;
import com.teldavo.realmexpansion.network.RealmExpansionNetwork;
import com.teldavo.realmexpansion.network.StarChartRequestPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * The star chart: asleep it says so; awake it opens the chart of every space (for a player who carries it, or wears it
 * as a curio), and the worlds a player reaches are kept as visited.
 */
class StarChartTest {
    /**
     * The space world the player visits in this test.
     */
    private static final String SPACE = "teldavo_realm_expansion:xiao_system";

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void theChartSleepsWithSpaceAndOpensWhenItWakes() throws Exception {
        ServerLevel home = SteepingKit.level();
        BlockPos at = SteepingKit.ground(home, Blocks.f_50652_);
        ServerPlayer player = SteepingKit.stand(home, at, new ItemStack(StarChart.CHART.get()));
        int mark = SteepingKit.mark();
        // joined(false) holds space asleep for this one use. left() runs in finally, so the state
        // is undone even if the use throws.
        SpaceSwitch.joined(false);
        try {
            StarChart.CHART.get().m_7203_(home, player, InteractionHand.MAIN_HAND);
        } finally {
            SpaceSwitch.left();
        }
        assertTrue(SteepingKit.toldSince(mark).contains(SpaceSwitch.ASLEEP_LINE));

        // The curio inventory is fetched up front so the finally block can clear the slot it
        // fills.
        CuriosApi.Inventory charms = CuriosApi.getCuriosInventory(player).resolve().orElseThrow();
        SteepingKit.spaceAwake(() -> {
            try {
                StarChart.CHART.get().m_7203_(home, player, InteractionHand.MAIN_HAND);
                // One tick lets the server's answer reach the client before the screen is checked.
                // The screen is then closed, so the next opening is seen fresh.
                Game.host().tick(1);
                assertInstanceOf(StarChartScreen.class, Minecraft.m_91087_().f_91080_);
                Minecraft.m_91087_().m_91152_(null);

                // Standing in SPACE and then back home is the trip that must be kept as visited.
                SteepingKit.stand(SteepingKit.level(SPACE), new BlockPos(0, 100, 0), ItemStack.f_41583_);
                SteepingKit.stand(home, at, ItemStack.f_41583_);
                assertTrue(StarChart.visited(player).contains(SPACE), "a world reached is visited");

                player.m_150109_().m_6211_();
                int none = SteepingKit.mark();
                // The request goes from client to server, so a tick must pass before its answer
                // can be checked.
                RealmExpansionNetwork.sendToServer(new StarChartRequestPacket());
                Game.host().tick(1);
                assertTrue(SteepingKit.toldSince(none).contains(StarChart.NONE_KEY), "a player with no chart is told so");
                assertFalse(Minecraft.m_91087_().f_91080_ instanceof StarChartScreen);

                charms.setStackInSlot(0, new ItemStack(StarChart.CHART.get()));
                RealmExpansionNetwork.sendToServer(new StarChartRequestPacket());
                Game.host().tick(1);
                assertInstanceOf(StarChartScreen.class, Minecraft.m_91087_().f_91080_, "a chart worn as a curio is carried");
            } finally {
                // The worn chart and any open screen are cleared even on failure, so later tests
                // start without them.
                charms.setStackInSlot(0, ItemStack.f_41583_);
                Minecraft.m_91087_().m_91152_(null);
            }
        });
    }
}
