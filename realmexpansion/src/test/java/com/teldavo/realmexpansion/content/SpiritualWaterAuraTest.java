/*
 * Builds graded ponds at fresh spots and checks what each pond's aura does over whole seconds of
 * server ticks: to a player in the water or on its bank, to hostile and passive mobs within its
 * reach, and, at the top grades, to the water itself when a hostile mob dies in it. Each test
 * takes baselines before the step it checks (cultivation progress zeroed, a message mark, a count
 * of sent packets), so only qi, messages and sounds from that step are counted. Mobs spawned here
 * are discarded at the end of their test, so a later test's pond cannot catch them.
 */
package com.teldavo.realmexpansion.content;

import static com.teldavo.realmexpansion.content.PondKit.level;
import static com.teldavo.realmexpansion.content.PondKit.stand;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.realmexpansion.Game;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.ZombieVillager;
import org.junit.jupiter.api.Test;

/** A pond's blessing on the beat: the player in or near it, hostile mobs in its reach, and what its water does when one dies in it. */
class SpiritualWaterAuraTest {

    @Test
    void aPlayerInAPondIsBlessedGivenItsQiAndToldWhenHeComesAndGoes() {
        ServerLevel level = level();
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 3, 3, WaterGrade.MID);
        ServerPlayer player = stand(Game.freshSpot(), 0.0F, 0.0F);
        // The player first waits 21 ticks at a fresh spot away from the pond, so he starts outside
        // any pond's reach and the enter message checked later is new.
        Game.host().tick(21);
        // a stronger blessing left over from elsewhere would hide this pond's
        for (MobEffect effect : List.of(MobEffects.f_19605_, MobEffects.f_19598_, MobEffects.f_19608_, QiAbsorption.QI_ABSORPTION.get())) {
            player.m_21195_(effect);
        }
        PondKit.cultivation().setCultivationProgress(0L);
        // mark and sent are the baselines: told(mark) and the sublist from sent hold only what
        // arrives after he steps into the water.
        int mark = PondKit.mark();
        int sent = player.f_8906_.sentPackets().size();
        // Offset (1,0,1) lies inside the 3 by 3 water, and the 20 ticks after it are one second
        // there.
        stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
        Game.host().tick(20);
        SpiritualWaterField.Pond water = SpiritualWaterField.pondAt(level, pond);
        assertTrue(player.m_21023_(MobEffects.f_19605_));
        assertTrue(player.m_21023_(MobEffects.f_19608_), "in the water he breathes it");
        assertTrue(player.m_21023_(QiAbsorption.QI_ABSORPTION.get()));
        // Progress was zeroed just before the move, so after this one second in the water it must
        // equal the pond's contactQi exactly.
        assertEquals(water.contactQi(), PondKit.cultivation().getCultivationProgress());
        assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.blessed_land.enter")));
        assertTrue(player.f_8906_.sentPackets().subList(sent, player.f_8906_.sentPackets().size()).stream()
                .anyMatch(p -> p instanceof ClientboundSoundPacket s && s.sound().m_203334_() == WorldSounds.POND_BLESSING.get()));

        // on the bank, within the reach, the aura is thinner: no water breathing, less qi
        PondKit.cultivation().setCultivationProgress(0L);
        player.m_21195_(MobEffects.f_19608_);
        // (1,0,-6) is six blocks off the pond's starting row, out of the water but still within
        // its reach. bank must fall strictly between zero and the contact amount, and the
        // assertion message prints it if it does not.
        stand(pond.m_7918_(1, 0, -6), 0.0F, 0.0F);
        Game.host().tick(20);
        long bank = PondKit.cultivation().getCultivationProgress();
        assertTrue(bank > 0 && bank < water.contactQi(), String.valueOf(bank));
        assertFalse(player.m_21023_(MobEffects.f_19608_));

        mark = PondKit.mark();
        // A fresh spot is far from this pond, so one second there must bring the leave message.
        stand(Game.freshSpot(), 0.0F, 0.0F);
        Game.host().tick(20);
        assertTrue(PondKit.told(mark).contains(Game.text("message.teldavo_realm_expansion.blessed_land.leave")));
    }

    @Test
    void hostileMobsInAPondsReachAreHurtAndPushedWhileBeastsAreLeftAlone() {
        ServerLevel level = level();
        // The shulker sits 8.5 blocks along x and the cow 8.5 along z, both out of the water at
        // the same distance. If one is hurt and the other is not, the mob's kind decides, not its
        // distance.
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 3, 3, WaterGrade.LOW);
        stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
        Shulker shulker = new Shulker(EntityType.f_20521_, level);
        shulker.m_6034_(pond.m_123341_() + 8.5, pond.m_123342_(), pond.m_123343_() + 1.5);
        level.m_7967_(shulker);
        // The cow gets a newly built EntityType whose category is CREATURE. That category is what
        // sets it apart from the hostile shulker.
        Cow cow = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level);
        cow.m_6034_(pond.m_123341_() + 1.5, pond.m_123342_(), pond.m_123343_() + 8.5);
        level.m_7967_(cow);
        Game.host().tick(21);
        // The shulker may already be dead after 21 ticks, so either lower health or not being
        // alive passes.
        assertTrue(shulker.m_21223_() < shulker.m_21233_() || !shulker.m_6084_(), "the hostile mob is hurt");
        assertEquals(cow.m_21233_(), cow.m_21223_(), "a beast is not");
        shulker.m_146870_();
        cow.m_146870_();
    }

    @Test
    void anImmortalPondCuresZombieVillagersAndPutsOutFires() {
        ServerLevel level = level();
        // At IMMORTAL grade the patient stands 8.5 along x and the burning cow 8.5 along z, both
        // within reach.
        BlockPos pond = PondKit.pond(level, Game.freshSpot(), 3, 3, WaterGrade.IMMORTAL);
        stand(pond.m_7918_(1, 0, 1), 0.0F, 0.0F);
        ZombieVillager patient = new ZombieVillager(
                new EntityType<>(ZombieVillager::new, MobCategory.MONSTER, 0.6F, 1.95F, "minecraft:zombie_villager"), level);
        patient.m_6034_(pond.m_123341_() + 8.5, pond.m_123342_(), pond.m_123343_() + 1.5);
        level.m_7967_(patient);
        Cow burning = new Cow(new EntityType<>(Cow::new, MobCategory.CREATURE, 0.9F, 1.4F, "minecraft:cow"), level);
        burning.m_6034_(pond.m_123341_() + 1.5, pond.m_123342_(), pond.m_123343_() + 8.5);
        level.m_7967_(burning);
        burning.m_20254_(30);
        Game.host().tick(21);
        assertTrue(patient.m_34408_(), "the zombie villager begins to turn back");
        // The cure must not come through damage: the patient keeps its full health.
        assertEquals(patient.m_21233_(), patient.m_21223_(), "and is not hurt");
        assertFalse(burning.m_6060_());
        patient.m_146870_();
        burning.m_146870_();
    }

    @Test
    void aHostileMobDyingInAGreatPondMakesTheWaterGrowButNotInALesserOne() {
        ServerLevel level = level();
        // Both grades get the same layout. Only SUPREME is expected to spread into the emptied
        // column.
        for (WaterGrade grade : new WaterGrade[] {WaterGrade.TOP, WaterGrade.SUPREME}) {
            // a lined basin four wide with three columns of water: one empty column beside the water
            BlockPos pond = PondKit.pond(level, Game.freshSpot(), 4, 3, grade);
            // Column x = 3 is emptied along its three rows, leaving a lined cell beside the water
            // for growth to fill.
            PondKit.fill(level, pond.m_7918_(3, 0, 0), pond.m_7918_(3, 0, 2), net.minecraft.world.level.block.Blocks.f_50016_.m_49966_());
            stand(pond.m_7918_(0, 0, 5), 0.0F, 0.0F);
            Shulker shulker = new Shulker(EntityType.f_20521_, level);
            shulker.m_6034_(pond.m_123341_() + 2.5, pond.m_123342_(), pond.m_123343_() + 1.5);
            level.m_7967_(shulker);
            // 1000 damage kills the shulker where it stands in the water. The check follows with
            // no tick in between, so the growth must happen as the mob dies.
            shulker.m_6469_(level.m_269111_().m_269425_(), 1000.0F);
            // (3,0,1) is the middle of the emptied column. grew is true only if it now holds water
            // of the same grade.
            boolean grew = SpiritualWater.tierOf(level.m_8055_(pond.m_7918_(3, 0, 1))) == grade;
            assertEquals(grade == WaterGrade.SUPREME, grew, grade.toString());
            shulker.m_146870_();
        }
    }
}
