/*
 * Checks that the base mod's treasure dash and shadow step are stretched by the space blink factor
 * in the xiao_system world. Space is woken by hand: the switch is set on and the game reloaded so
 * the universe reads its files. A treasure dash resolved for a shulker, and a shadow step cast by
 * the test player, must each reach the factor times their normal distance. The finally block
 * returns the player home, then sends space back to sleep and refreshes the universe. After all
 * tests, the player's cultivation data is reset.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.spell.Spell;
import com.teldavo.cultivation.event.TreasureMovementHelper;
import com.teldavo.cultivation.network.CastSpellPacket;
import com.teldavo.cultivation.network.ModNetwork;
import com.teldavo.realmexpansion.Game;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The mixins that stretch the base mod's shadow step and treasure dash in a weightless world, as its thunder blink is. */
class SpaceReachMixinsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @AfterAll
    static void mortalAgain() {
        // Overwrites the player's cultivation with a fresh, unset record, so the realm and qi
        // granted below do not leak into later test classes.
        CultivationCapability.get(Game.player()).orElseThrow().deserializeNBT(new CultivationData().serializeNBT());
    }

    @Test
    void aShadowStepAndATreasureDashGoTheSpaceFactorFarther() throws Exception {
        ServerPlayer player = Game.player();
        ServerLevel home = player.m_284548_();
        // The player's position is saved so the finally block can return them to the same spot.
        Vec3 back = player.m_20182_();
        SpaceSwitch.joined(true);
        try {
            // The reload after the switch is what makes the space world's data load. Without it,
            // the level lookup below finds nothing.
            Game.host().reload();
            ServerLevel space = Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation("teldavo_realm_expansion", "xiao_system")));
            // The factor is read from the tuned value, so the expected distances follow any change
            // to it.
            double factor = UniverseNumbers.spaceBlinkFactor;

            Shulker mob = EntityType.f_20521_.m_20615_(space);
            mob.m_6034_(40_000, 100, 40_000);
            // The expected x is 40,000 plus 8 times the factor; with a factor of 2 that would be
            // 40,016.
            assertEquals(40_000 + 8.0 * factor, TreasureMovementHelper.resolveTreasureDashDestination(
                    space, mob, new Vec3(1, 0, 0), 8.0).f_82479_, 1e-6);

            CultivationData data = CultivationCapability.get(player).orElseThrow();
            // Foundation building with full qi is set so the shadow step can be cast.
            data.setRealm(Realm.FOUNDATION_BUILDING);
            data.setCurrentQi(data.getMaxQi());
            // A yaw of -90 faces the positive x axis, so the step moves the player east from
            // 50,000.5.
            player.m_8999_(space, 50_000.5, 100, 50_000.5, -90.0F, 0.0F);
            // The assertion that follows reads the position right away, so the cast must be
            // handled before this send returns.
            ModNetwork.CHANNEL.sendToServer(new CastSpellPacket(Spell.SHADOW_STEP, 1));
            // Expected x is 50,000.5 plus 30 times the factor. One factor only: the step is not
            // stretched twice by stacked mixins.
            assertEquals(50_000.5 + 30.0 * factor, player.m_20185_(), 1e-6, "a shadow step of 30 blocks, stretched once");
        } finally {
            // The player leaves the space world before it is switched off and the universe
            // refreshed.
            player.m_8999_(home, back.f_82479_, back.f_82480_, back.f_82481_, 0.0F, 0.0F);
            SpaceSwitch.left();
            Universe.refresh();
        }
    }
}
