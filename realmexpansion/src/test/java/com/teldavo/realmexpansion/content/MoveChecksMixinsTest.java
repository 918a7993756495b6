/*
 * Checks three movement behaviours through the game's own packet handler and travel code. A
 * 20-block move packet is rejected for an ordinary player but accepted during an immortal-grade
 * sword flight in creative mode. Drifting weightless in the xiao_system level must keep the packet
 * listener's float counter from building up. While FreeFlightPilot is flying, travel must defer to
 * the pilot and apply no gravity. Each test restores the player's mode, flight, level or velocity
 * in finally blocks because they all share one player.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.realmexpansion.Game;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mixins on moving: a fast steeped flight is not "moved too quickly", weightless drifting is not flying, the pilot replaces travel. */
class MoveChecksMixinsTest {

    @BeforeAll
    static void boot() {
        // withSpace runs once before every test in this class.
        Game.withSpace();
    }

    @AfterAll
    static void mortalAgain() {
        // The shared player gets a fresh CultivationData afterwards, so cultivation state set here
        // does not leak into later classes.
        CultivationCapability.get(Game.player()).orElseThrow().deserializeNBT(new CultivationData().serializeNBT());
    }

    /**
     * Sends a move packet dx blocks along x and reports whether the server kept the new x. A
     * rejected move puts him back, so his x stays unchanged.
     */
    static boolean moved(ServerPlayer player, double dx) {
        double x = player.m_20185_();
        player.f_8906_.handleMovePlayer(new ServerboundMovePlayerPacket(x + dx, player.m_20186_(), player.m_20189_(), 0.0F, 0.0F, false));
        return player.m_20185_() != x;
    }

    @Test
    void aFastSteepedFlightIsNotPutBack() {
        ServerPlayer player = Game.player();
        BlockPos spot = Game.freshSpot();
        player.m_6034_(spot.m_123341_() + 0.5, 80, 0.5);
        player.m_20256_(Vec3.f_82478_);
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // Without flight, a 20-block jump in one packet must be refused.
        assertTrue(!moved(player, 20.0), "an ordinary player moving 20 blocks at once is put back");
        // An iron sword made spiritual at immortal grade starts the flight. The share argument is
        // 0.
        data.startSwordFlight(new ItemStack(SpiritualGear.spiritualOf(Items.f_42383_, WaterGrade.IMMORTAL)), 0);
        // Creative mode is switched on together with the flight, and the finally block puts
        // survival back.
        player.m_143403_(GameType.CREATIVE);
        try {
            Game.host().tick(1);
            assertTrue(moved(player, 20.0), "an immortal-grade sword at full share flies that far in a tick");
        } finally {
            data.stopSwordFlight();
            player.m_143403_(GameType.SURVIVAL);
            // One more tick after stopping lets the reset take effect before the next test.
            Game.host().tick(1);
        }
    }

    @Test
    void driftingWeightlessInSpaceDoesNotCountAsFloating() throws Exception {
        ServerPlayer player = Game.player();
        ServerLevel home = player.m_284548_();
        Vec3 back = player.m_20182_();
        // The float counter is a private field of the packet listener, reached by reflection under
        // its field name.
        Field floating = ServerGamePacketListenerImpl.class.getDeclaredField("f_9737_");
        floating.setAccessible(true);
        SpaceSwitch.joined(true);
        try {
            // Reload after joining, so the xiao_system level exists before it is looked up.
            Game.host().reload();
            ServerLevel space = Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation("teldavo_realm_expansion", "xiao_system")));
            player.m_8999_(space, 60_000.5, 100, 60_000.5, 0.0F, 0.0F);
            Game.host().tick(1);
            assertTrue(UniverseGravity.weightless(player), "space is weightless");
            player.m_20256_(Vec3.f_82478_);
            Game.host().tick(10);
            // After ten ticks at zero velocity the counter reads 1, not 10. This shows it restarts
            // each tick rather than adding up toward the floating check.
            assertEquals(1, floating.getInt(player.f_8906_), "the float count starts over every tick");
        } finally {
            // The order matters here: the player goes back to his own level before space is left
            // and the universe refreshed.
            player.m_8999_(home, back.f_82479_, back.f_82480_, back.f_82481_, 0.0F, 0.0F);
            SpaceSwitch.left();
            Universe.refresh();
            Game.host().tick(1);
        }
    }

    @Test
    void whileThePilotFliesTheGamesOwnTravelStandsAside() {
        ServerPlayer player = Game.player();
        player.m_6034_(Game.freshSpot().m_123341_() + 0.5, 120, 0.5);
        player.m_20256_(Vec3.f_82478_);
        int[] steered = {0};
        // The steering callback counts its calls and returns true.
        FreeFlightPilot.fly(player, p -> ++steered[0] > 0);
        try {
            player.travel(Vec3.f_82478_);
            assertEquals(1, steered[0], "the pilot moved him");
            // Vertical velocity stays at 0, so travel ran no gravity step of its own.
            assertEquals(0.0, player.m_20184_().f_82480_, "and the game's gravity did not");
        } finally {
            FreeFlightPilot.land();
        }
        // After landing, the same call with the pilot gone must pull him down.
        player.travel(Vec3.f_82478_);
        assertTrue(player.m_20184_().f_82480_ < 0.0, "landed, he falls again");
        player.m_20256_(Vec3.f_82478_);
        // Velocity and fall distance are cleared so the fall just caused does not carry into other
        // tests.
        player.f_19789_ = 0.0F;
    }
}
