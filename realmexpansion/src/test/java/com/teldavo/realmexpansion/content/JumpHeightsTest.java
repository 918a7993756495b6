/*
 * Posts jump and fall events for a Golden Core player and then for a fresh mortal. The jump
 * handler must scale the vanilla upward push to the realm's height, and the fall handler must cut
 * a fall of that height down to a plain jump's fall. A fresh mortal's push must stay exactly
 * vanilla.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import org.junit.jupiter.api.Test;

/** A cultivator jumps as high as his realm allows, and the fall from that height does not hurt him. */
class JumpHeightsTest {

    @Test
    void aCultivatorJumpsHigherAndFallsThatFarUnhurt() {
        ServerPlayer player = PlayerActs.playerAt(Game.freshSpot());
        CultivationData data = PlayerActs.freshData(player);
        data.setRealm(Realm.GOLDEN_CORE);
        double height = CultivatedJump.heightOf(player);
        assertTrue(height > JumpHeights.VANILLA_HEIGHT);

        // The velocity is set to the vanilla push before the event, so the handler rewrites the
        // push the game itself would give.
        player.m_20334_(0.0, JumpHeights.VANILLA_PUSH, 0.0);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        double push = player.m_20184_().f_82480_;
        // heightFor turns the rewritten vertical velocity back into a height. Within 0.01 it must
        // equal heightOf for this realm.
        assertEquals(height, JumpHeights.heightFor(push), 0.01, "the push reaches the realm's height");

        LivingFallEvent fall = new LivingFallEvent(player, (float) height, 1.0F);
        MinecraftForge.EVENT_BUS.post(fall);
        // The fall from the realm's full height is reduced to at most a plain jump's height, plus
        // 0.01 tolerance.
        assertTrue(fall.getDistance() <= JumpHeights.VANILLA_HEIGHT + 0.01, "no more than a plain jump's fall: " + fall.getDistance());

        // Resetting the data makes him a mortal again, which the last assertion checks against.
        PlayerActs.freshData(player);
        player.m_20334_(0.0, JumpHeights.VANILLA_PUSH, 0.0);
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        // The tolerance of 1e-9 demands that the push is left untouched, not merely close.
        assertEquals(JumpHeights.VANILLA_PUSH, player.m_20184_().f_82480_, 1.0E-9, "a mortal at his first layer jumps plainly");
    }
}
