/*
 * Checks how spirit milk is made and what drinking it does. The player milks a cow standing in a
 * high-grade pond and gets that grade's milk; milking a cow on land leaves the held container
 * unchanged. The player then drinks mid-grade milk while carrying one harmful and one helpful
 * effect. The harmful effect must go, the helpful one stay, the container come back, and
 * cultivation rise by the grade's drink qi, capped at the maximum. Both tests clean up the cows,
 * effects and held item they leave behind.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.hold;
import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Spirit milk: milked from a cow standing in spiritual water, drunk to clear harm and gain qi. */
class SpiritMilkTest {

    static Cow cowAt(ServerLevel level, BlockPos at) {
        // A cow is made from a fresh entity type of cow size, 0.9 by 1.4, then centred on the
        // block and added to the level so it can be interacted with.
        Cow cow = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level);
        cow.m_6034_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        level.m_7967_(cow);
        return cow;
    }

    @Test
    void aCowInSpiritualWaterGivesMilkOfThatGradeAndACowOnLandDoesNot() {
        ServerLevel level = level();
        // Creates a high-grade pond and returns a position in its water, where the wet cow is set.
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 1, 1, WaterGrade.HIGH);
        Cow wet = cowAt(level, pond);
        // The player stands two blocks south of the wet cow, within reach of both cows.
        ServerPlayer player = stand(pond.m_7918_(0, 0, 2), 0.0F, 0.0F);
        hold(player, new ItemStack(Items.f_42446_));
        PondKit.interact(player, wet);
        assertSame(SpiritMilk.MILKS.get(WaterGrade.HIGH).get(), player.m_21205_().m_41720_());

        // Three blocks south of the pond position, this cow is expected to stand on land.
        Cow dry = cowAt(level, pond.m_7918_(0, 0, 3));
        hold(player, new ItemStack(Items.f_42446_));
        PondKit.interact(player, dry);
        // The container is still the plain item, so a cow on land gives no spirit milk.
        assertSame(Items.f_42446_, player.m_21205_().m_41720_());
        // Both cows are discarded, so they do not linger at this spot for later tests.
        wet.m_146870_();
        dry.m_146870_();
        hold(player, ItemStack.f_41583_);
    }

    @Test
    void drinkingSpiritMilkClearsPoisonKeepsTheGoodAndGivesQi() {
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        // Zero progress makes the reading after drinking equal to the qi gained.
        PondKit.cultivation().setCultivationProgress(0L);
        // a stronger, shorter regeneration left by another test would swallow the weaker one given here
        player.m_21195_(MobEffects.f_19605_);
        // The harmful effect, 400 ticks at the lowest level, which drinking must clear.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400, 0));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 400, 0));
        // Drinking goes through the consume helper and returns whatever item is left in hand.
        ItemStack left = PondKit.consume(player, new ItemStack(SpiritMilk.MILKS.get(WaterGrade.MID).get()));
        // Drinking gives back the plain container the milk was taken with.
        assertSame(Items.f_42446_, left.m_41720_());
        assertFalse(player.m_21023_(MobEffects.f_19614_));
        assertTrue(player.m_21023_(MobEffects.f_19605_));
        // The expected qi is capped at the player's maximum cultivation.
        assertEquals(Math.min(PondThieves.Rules.drinkQi(WaterGrade.MID), PondKit.cultivation().getMaxCultivation()),
                PondKit.cultivation().getCultivationProgress());
        // The regeneration is removed, so it cannot swallow a weaker one in later tests.
        player.m_21195_(MobEffects.f_19605_);
        PondKit.hold(player, ItemStack.f_41583_);
    }
}
