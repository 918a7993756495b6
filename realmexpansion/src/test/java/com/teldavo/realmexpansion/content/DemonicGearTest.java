/*
 * Checks a supreme-grade demonic sword. A hit puts wither at amplifier 1 on the struck cow. While
 * the sword is held, a bearer at morality 0 gets wither and loses morality within 21 ticks, while
 * one at -500 does not. The finally block empties the hand, clears wither, heals the player,
 * resets his morality and removes the cow, so later tests meet an unaltered player.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Demonic gear: its sword withers what it strikes; it withers and corrupts a bearer who is not evil, and spares an evil one. */
class DemonicGearTest {

    @Test
    void aDemonicSwordWithersItsTargetAndItsBearerUnlessHeIsEvil() {
        ServerPlayer player = Game.player();
        BlockPos at = Game.freshSpot();
        stand(at, 0.0F, 0.0F);
        Cow cow = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level());
        cow.m_6034_(at.m_123341_() + 1.5, at.m_123342_(), at.m_123343_() + 0.5);
        level().m_7967_(cow);
        try {
            // Any wither left from earlier is removed, so the later assertion sees only what the
            // sword applies.
            player.m_21195_(MobEffects.f_19615_);
            MoralityHelper.setMorality(player, 0);
            PondKit.hold(player, new ItemStack(SpiritualGear.demonicOf(Items.f_42383_, WaterGrade.SUPREME)));
            // The cow takes 1 point from a damage source built from the player, which stands in
            // for the player's own strike.
            cow.m_6469_(player.m_269291_().m_269075_(player), 1.0F);
            // Amplifier 1 is the level expected for a supreme-grade sword.
            assertEquals(1, cow.m_21124_(MobEffects.f_19615_).m_19564_(), "withered at the sword's grade");

            // 21 ticks is more than the 20 ticks of a game second, so an effect applied once a
            // second has run at least once.
            Game.host().tick(21);
            assertNotNull(player.m_21124_(MobEffects.f_19615_), "the sword turns on a neutral bearer");
            assertTrue(MoralityHelper.morality(player) < 0, "and drains his morality");

            MoralityHelper.setMorality(player, -500);
            // Wither from the neutral phase is removed first, so a null result afterwards means
            // the sword applied none.
            player.m_21195_(MobEffects.f_19615_);
            Game.host().tick(21);
            assertNull(player.m_21124_(MobEffects.f_19615_), "an evil bearer is spared");
        } finally {
            PondKit.hold(player, ItemStack.f_41583_);
            player.m_21195_(MobEffects.f_19615_);
            player.m_21153_(player.m_21233_());
            MoralityHelper.setMorality(player, 0);
            cow.m_146870_();
        }
    }
}
