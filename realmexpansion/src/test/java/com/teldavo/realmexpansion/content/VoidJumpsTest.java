/*
 * Puts a Nascent Soul player on a mid-steeped sword in the xiao system and issues "go ember". Over
 * twenty ticks he must move further along z than twenty ticks at top flight speed allow, and he
 * must receive a line beginning with the arrow and Ember.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A flyer in space with a course set leaps toward the planet, told the distance and time left on the way. */
class VoidJumpsTest {

    @BeforeAll
    static void boot() {
        Game.withSpace();
    }

    @Test
    void aFlyerWithACourseLeapsTowardThePlanet() {
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = MortalActs.freshData(player);
        data.setRealm(Realm.NASCENT_SOUL);
        Space.awake(() -> {
            try {
                // Only the gain in z is measured, so from this start the course to Ember must run
                // toward larger z.
                player.m_8999_(Space.level("teldavo_realm_expansion:xiao_system"), 4000.5, 400, -2000.5, 0.0F, 0.0F);
                data.startSwordFlight(new ItemStack(SpiritualGear.steep(Items.f_42388_, WaterGrade.MID)), 0);
                Game.host().command("/realmexpansion go ember");
                Vec3 from = player.m_20182_();
                int before = player.receivedMessages().size();
                Game.host().tick(20);
                double gained = player.m_20189_() - from.f_82481_;
                // With a top speed of 2 blocks per tick, plain flight covers at most 40 blocks in
                // twenty ticks; anything beyond that counts as a leap.
                assertTrue(gained > 20 * SteepedFlight.topSpeedOf(player), "leaps, not flies: " + gained);
                List<String> told = MortalActs.toldSince(player, before);
                assertTrue(told.stream().anyMatch(line -> line.startsWith("→ Ember · ")), told.toString());
            } finally {
                VoidJumps.go(player, null, null);
                data.stopSwordFlight();
                MortalActs.freshData(player);
                MortalActs.playerAt(Game.overworld(), Game.freshSpot());
            }
        });
    }
}
