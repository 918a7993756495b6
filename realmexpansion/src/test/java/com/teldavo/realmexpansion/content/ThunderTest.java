/*
 * Covers thunder content tied to tribulations. A tribulation bolt charges a sword in hand by one,
 * stops at the most bolts, and ignores a non-blade. A sword with four charges turns a 10-point hit
 * into 14 and arcs 2 to a mob three blocks off, while a mob thirty blocks away is untouched. The
 * tooltip names the charges, and a three-wave tribulation's thunder comes at pitch 1.0 then 0.5
 * with the last wave silent and held back. Only a tribulation, not a plain breakthrough, grants
 * the tempered effect that halves lightning damage.
 */
package com.teldavo.realmexpansion.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.TribulationHandler;
import com.teldavo.realmexpansion.Game;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

/** The thunder of a tribulation: the blade it charges, the thunder rolling in, and the body it tempers. */
class ThunderTest {

    private static ItemStack charged(int bolts) {
        ItemStack sword = new ItemStack(Items.f_42383_);
        // With zero bolts the tag is left untouched, so charged(0) is a plain sword.
        if (bolts > 0) sword.m_41784_().m_128405_(ThunderEdge.KEY, bolts);
        return sword;
    }

    /** Ticks a running tribulation to its end; returns the ticks it took. */
    private static int weather(ServerPlayer player, CultivationData data) {
        int ticks = 0;
        // The 600-tick cap stops a tribulation that never ends from looping forever; the assertion
        // after the loop then fails.
        while (data.isInTribulation() && ticks < 600) {
            Game.host().tick(1);
            ticks++;
        }
        assertFalse(data.isInTribulation());
        return ticks;
    }

    @Test
    void aTribulationBoltChargesTheBladeInHand() {
        ServerPlayer player = MortalActs.freshPlayer();
        ItemStack sword = charged(0);
        player.m_21008_(InteractionHand.MAIN_HAND, sword);
        // The message count is read first so toldSince sees only the messages that follow.
        int before = player.receivedMessages().size();
        TribulationHandler.spawnTribulationBolt(player.m_284548_(), player, 0.0F);
        assertEquals(1, ThunderEdge.bolts(sword));
        assertTrue(Game.says(MortalActs.toldSince(player, before).get(0), "message.teldavo_realm_expansion.thunder_edge.refined"));

        // Set straight to the maximum so the next bolt can show that the charge does not rise past
        // it.
        sword.m_41784_().m_128405_(ThunderEdge.KEY, ThunderEdge.Rules.MOST_BOLTS);
        TribulationHandler.spawnTribulationBolt(player.m_284548_(), player, 0.0F);
        assertEquals(ThunderEdge.Rules.MOST_BOLTS, ThunderEdge.bolts(sword));
        ItemStack bucket = new ItemStack(Items.f_42446_);
        player.m_21008_(InteractionHand.MAIN_HAND, bucket);
        TribulationHandler.spawnTribulationBolt(player.m_284548_(), player, 0.0F);
        // The bucket is now in hand, so the bolt must leave it without a charge.
        assertEquals(0, ThunderEdge.bolts(bucket), "only a blade takes the charge");
    }

    @Test
    void aChargedBladeStrikesHarderAndArcsToTheNearestFoes() {
        ServerPlayer player = MortalActs.freshPlayer();
        player.m_21008_(InteractionHand.MAIN_HAND, charged(4));
        double x = player.m_20185_();
        double z = player.m_20189_();
        Shulker struck = MortalActs.mobAt(player.m_284548_(), x, player.m_20186_(), z + 2);
        Shulker near = MortalActs.mobAt(player.m_284548_(), x + 3, player.m_20186_(), z + 2);
        Shulker far = MortalActs.mobAt(player.m_284548_(), x + 30, player.m_20186_(), z + 2);
        try {
            struck.m_6469_(player.m_269291_().m_269075_(player), 10.0F);
            // Four charges at +10% each turn 10 damage into 14.
            assertEquals(14.0F, struck.m_21233_() - struck.m_21223_(), 1e-4, "+10% a charge");
            // The extra 4 from the charges is halved, so the mob three blocks off takes 2.
            assertEquals(2.0F, near.m_21233_() - near.m_21223_(), 1e-4, "half the lightning leaps");
            // Thirty blocks is out of the arc's reach, so this mob keeps full health.
            assertEquals(far.m_21233_(), far.m_21223_());
        } finally {
            struck.m_146870_();
            near.m_146870_();
            far.m_146870_();
        }
    }

    @Test
    void theTooltipTellsTheCharges() {
        List<Component> tip = new ArrayList<>(List.of(Component.m_237113_("Iron Sword")));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(charged(3), Game.player(), tip, () -> false));
        // The original name line stays first, so the charges line is expected at index 1.
        assertEquals(Game.text("tooltip.teldavo_realm_expansion.thunder_edge", 3, 10, 30), tip.get(1).getString());
    }

    @Test
    void tribulationThunderRollsNearerAndDeeperAndHushesBeforeTheLastWave() {
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        var mark = MortalActs.mark(player);
        // A three-wave tribulation, as the tick bound below counts.
        TribulationHandler.beginTribulation(player, data, 3, 1, 0);
        int ticks = weather(player, data);

        List<Float> pitches = new ArrayList<>();
        for (ClientboundSoundPacket sound : MortalActs.soundsSince(player, mark)) {
            // Only thunder sounds in the weather source are kept, so other sounds sent during the
            // tribulation are ignored.
            if (sound.sound().m_203334_() == SoundEvents.f_12090_ && sound.source() == SoundSource.WEATHER) pitches.add(sound.pitch());
        }
        assertEquals(List.of(1.0F, 0.5F), pitches, "the first wave far and high, the second at hand and deep, the last silent");
        // Each of the three waves takes at least a wave gap plus a bolt interval, and the hush
        // adds its own ticks on top.
        assertTrue(ticks >= 3 * (TribulationHandler.WAVE_GAP_TICKS + TribulationHandler.BOLT_EVERY_TICKS)
                + ThunderRoll.Rules.HUSH_TICKS, "the last wave is held back: " + ticks);
        // Resets the player's data so later tests do not inherit the tribulation's results.
        MortalActs.freshData(player);
    }

    @Test
    void survivingATribulationTempersTheBodyAndAnOrdinaryStepDoesNot() {
        ServerPlayer player = MortalActs.freshPlayer();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        // A plain breakthrough must not grant the tempered effect.
        TribulationHandler.completeBreakthrough(player, data, Realm.MORTAL, SubStage.EARLY, false, false);
        assertFalse(player.m_21023_(ThunderTempered.TEMPERED.get()));

        int before = player.receivedMessages().size();
        TribulationHandler.beginTribulation(player, data, 1, 1, 0);
        weather(player, data);
        // The 30-tick tolerance allows for the time that passed between the effect being given and
        // this read.
        assertEquals(ThunderTempered.Rules.TICKS, player.m_21124_(ThunderTempered.TEMPERED.get()).m_19557_(), 30);
        assertTrue(MortalActs.toldSince(player, before).contains(Game.text(ThunderTempered.MESSAGE)));
        MortalActs.freshData(player);
    }

    @Test
    void aTemperedBodyTakesHalfFromLightningOnly() {
        ServerPlayer player = MortalActs.freshPlayer();
        player.m_7292_(new MobEffectInstance(ThunderTempered.TEMPERED.get(), 200));
        float full = player.m_21223_();
        // 8 lightning damage is halved to 4.
        player.m_6469_(player.m_269291_().m_269548_(), 8.0F);
        assertEquals(4.0F, full - player.m_21223_(), 1e-4);

        // Zeroed before the second hit, which must land in full for the 4-point comparison to
        // hold.
        player.f_19802_ = 0;
        float before = player.m_21223_();
        player.m_6469_(player.m_269291_().m_269425_(), 4.0F);
        assertEquals(4.0F, before - player.m_21223_(), 1e-4, "other harm is not softened");
        // Moves the player to a fresh spot for the tests that follow.
        MortalActs.playerAt(Game.overworld(), Game.freshSpot());
    }
}
