/*
 * Checks what happens to the body on entering a new great realm. The player is set at the top of
 * nascent soul, left with 4 health and 3 food, and given poison and speed for 600 ticks.
 * TribulationHandler.completeBreakthrough is then called directly, without running a tribulation.
 * The test expects full health, food at 20, poison gone and speed kept. It also expects a
 * BodyRenewal.MESSAGE line among the messages received after the call. A before-each hook places
 * the player at home, and an after-each hook resets cultivation.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Landing in a new great realm renews the body. */
class BodyRenewalTest {
    private final ServerPlayer player = Game.player();

    @BeforeEach
    void stand() {
        AirWorlds.home(player);
    }

    @AfterEach
    void reset() {
        Cultivators.fresh(player);
        // Speed is removed by hand because renewal leaves it in place, and it would otherwise
        // carry into the next test.
        player.m_21195_(MobEffects.f_19596_);
    }

    @Test
    void aGreatRealmHealsFeedsAndWashesOutHarm() {
        CultivationData data = Cultivators.atTop(player, Realm.NASCENT_SOUL);
        player.m_21153_(4.0F);
        player.m_36324_().m_38705_(3);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 600));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 600));
        // The message count is taken before the call, so only lines sent by the breakthrough are
        // searched.
        int heard = player.receivedMessages().size();

        TribulationHandler.completeBreakthrough(player, data, Realm.NASCENT_SOUL, SubStage.PEAK, false, false);
        assertEquals(player.m_21233_(), player.m_21223_());
        // Food is expected back at 20, Minecraft's full bar, from the 3 set above.
        assertEquals(20, player.m_36324_().m_38702_());
        assertFalse(player.m_21023_(MobEffects.f_19614_), "poison washed out");
        assertTrue(player.m_21023_(MobEffects.f_19596_), "speed is no harm");
        assertTrue(player.receivedMessages().subList(heard, player.receivedMessages().size()).stream()
                .anyMatch(m -> Game.says(m.getString(), BodyRenewal.MESSAGE)));
    }
}
