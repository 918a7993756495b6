/*
 * Builds a LOW-grade pond one block deep and fires the same explosion twice next to a lining block
 * two blocks from it. The first is plain and must leave the spirit obsidian in place. The second
 * is wrapped in SpellExplosionMarker with a damage just over WaterNumbers.greatForceDamage, and
 * must clear that block and tell the player standing 15 blocks away that the pond was breached.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.event.SpellExplosionMarker;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** A blast of great force (a technique's heart reported by the cultivation mod) breaks the living lining in its reach. */
class GreatForceTest {

    @Test
    void aGreatTechniqueBlastBreaksTheWetLiningAndBreachesThePond() {
        ServerLevel level = Game.overworld();
        BlockPos pond = Game.freshSpot();
        PlayerActs.pool(level, pond, WaterGrade.LOW, 1);
        BlockPos wet = pond.m_7918_(2, 0, 0);
        ServerPlayer player = PlayerActs.playerAt(pond.m_7918_(15, 0, 0)); // out of the blasts' reach, within earshot

        level.m_254849_(null, wet.m_123341_() + 1.5, wet.m_123342_() + 0.5, wet.m_123343_() + 0.5, 2.0F,
                Level.ExplosionInteraction.BLOCK);
        assertTrue(level.m_8055_(wet).m_60713_(SpiritObsidian.SPIRIT_OBSIDIAN.get()), "an ordinary blast leaves the lining");

        int before = player.receivedMessages().size();
        // One above the threshold makes the blast count as great force; begin and end bracket only
        // this explosion, and the finally ends the marker even when the explosion throws, so it
        // cannot spill into later blasts.
        SpellExplosionMarker.begin(WaterNumbers.greatForceDamage + 1.0F);
        try {
            level.m_254849_(null, wet.m_123341_() + 1.5, wet.m_123342_() + 0.5, wet.m_123343_() + 0.5, 2.0F,
                    Level.ExplosionInteraction.BLOCK);
        } finally {
            SpellExplosionMarker.end();
        }
        assertTrue(level.m_8055_(wet).m_60795_(), "a great blast takes the lining in its reach");
        assertTrue(PlayerActs.toldSince(player, before).stream()
                .anyMatch(line -> Game.says(line, "message.teldavo_realm_expansion.pond_breach.breached")));
    }
}
