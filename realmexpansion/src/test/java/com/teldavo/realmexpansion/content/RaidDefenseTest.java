/*
 * Inside the space setup, a nascent-soul player's respawn point is set at a grounded base. A raid
 * is announced with a 10-second warning, and the test ticks until a landing message arrives. The
 * player is then moved two blocks beside the first raider found. A neutral follower is bound to
 * him and the raider's morality is set to -1000. The test ticks until the follower picks a target,
 * which must be a raider. The finally block removes every raider and the follower and clears the
 * respawn point.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** A player's followers turn on the raiders who come for him, unbidden. */
class RaidDefenseTest {

    @Test
    void aFollowerTakesUpARaiderNearHim() {
        PlayerActs.inSpace(() -> {
            ServerLevel level = Game.overworld();
            BlockPos base = Game.freshSpot();
            MortalActs.ground(level, base, 55);
            ServerPlayer player = PlayerActs.playerAt(base);
            PlayerActs.freshData(player).setRealm(Realm.NASCENT_SOUL);
            player.m_9158_(Level.f_46428_, base, 0.0F, true, false);
            List<WanderingCultivatorEntity> raiders = List.of();
            WanderingCultivatorEntity follower = null;
            try (AutoCloseable soon = PlayerActs.setting("raidWarningSeconds", 10)) {
                int before = player.receivedMessages().size();
                Raids.announce(player, level, "minecraft:overworld", base, level.m_46467_());
                // Ticks at most 300 times and stops at the first message whose text starts with
                // Raids.LANDED.
                for (int i = 0; i < 300 && PlayerActs.toldSince(player, before).stream()
                        .noneMatch(line -> line.startsWith(Raids.LANDED)); i++) {
                    Game.host().tick(1);
                }
                // Raiders are taken from a 60-block box round the base, filtered by
                // Raids::raiding, so other cultivators nearby are not counted.
                raiders = level.m_6443_(WanderingCultivatorEntity.class, new AABB(base).m_82400_(60.0), Raids::raiding);
                assertFalse(raiders.isEmpty(), "the party landed");
                WanderingCultivatorEntity raider = raiders.get(0);
                BlockPos reached = raider.m_20183_().m_7918_(2, 0, 0); // the raider has come up to the player
                player.m_8999_(level, reached.m_123341_() + 0.5, reached.m_123342_(), reached.m_123343_() + 0.5, 0.0F, 0.0F);
                follower = PlayerActs.cultivator(level, reached);
                MoralityHelper.setMorality(raider, -1000); // an evil raider: one any follower may fight
                MoralityHelper.setMorality(follower, 0);
                level.m_7967_(follower);
                Followers.bind(follower, player);
                // Waits up to five RaidDefense.Rules.EVERY periods and stops as soon as the
                // follower has any target.
                for (int i = 0; i < 5 * RaidDefense.Rules.EVERY && follower.m_5448_() == null; i++) Game.host().tick(1);
                assertTrue(Raids.raiding(follower.m_5448_()), "the follower fights a raider: " + follower.m_5448_());
            } catch (Exception e) {
                // Any exception, including one thrown when the setting closes, fails the test as
                // an AssertionError.
                throw new AssertionError(e);
            } finally {
                raiders.forEach(WanderingCultivatorEntity::m_146870_);
                if (follower != null) follower.m_146870_();
                player.m_9158_(Level.f_46428_, null, 0.0F, false, false);
            }
        });
    }
}
