/*
 * Drives wandering cultivators and beasts through the running game. spawned creates a cultivator
 * the way natural spawning does, passing a forced realm and an optional substage as spawn data,
 * then adds it to the level. Tests advance entities by calling their cultivation tick or ticking
 * the host. They then read layers through the NpcLayerHolder and NpcHomeHolder views, along with
 * targets, corpse loot, saved tags and drawn text. nameplate reaches the renderer's private
 * realmStageComponent by reflection, and tests remove the entities they made in finally blocks.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.client.renderer.CultivatorOverheadRenderer;
import com.teldavo.cultivation.client.renderer.WanderingCultivatorRenderer;
import com.teldavo.cultivation.client.screen.WanderingCultivatorScreen;
import com.teldavo.cultivation.cultivation.MoralityHelper;
import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.SeatEntity;
import com.teldavo.cultivation.entity.XuanGuiEntity;
import com.teldavo.cultivation.entity.npc.CorpseEntity;
import com.teldavo.cultivation.event.CorpseDeathHandler;
import com.teldavo.cultivation.item.HumanBloodEssenceItem;
import com.teldavo.cultivation.registry.ModEntities;
import com.teldavo.realmexpansion.content.NpcHomeHolder;
import com.teldavo.realmexpansion.content.NpcLayerHolder;
import com.teldavo.realmexpansion.content.NpcLayers;
import com.teldavo.realmexpansion.content.RisenEssence;
import com.teldavo.realmexpansion.content.SpiritualWater;
import com.teldavo.realmexpansion.content.TreasureRun;
import com.teldavo.realmexpansion.content.WaterGrade;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import org.junit.jupiter.api.Test;

/** The mixins on the base mod's wandering cultivators and beasts, run by spawning, ticking and fighting them. */
class CultivatorMixinsTest {

    /** A cultivator spawned as the game spawns one: created, finalized with a forced realm, added to the level. */
    static WanderingCultivatorEntity spawned(ServerLevel level, BlockPos at, String realm, String stage) {
        WanderingCultivatorEntity npc = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        npc.m_6027_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
        // The forcedRealmId and forcedSubStageId keys pin the realm, and leaving out the stage key
        // leaves the stage to finalizeSpawn.
        CompoundTag forced = new CompoundTag();
        forced.m_128359_("forcedRealmId", realm);
        if (stage != null) forced.m_128359_("forcedSubStageId", stage);
        // The difficulty is built from the level's current state with zero inhabited time, and the
        // NATURAL reason sends the cultivator down the natural-spawn path.
        npc.finalizeSpawn(level, new DifficultyInstance(level.m_46791_(), level.m_46468_(), 0L, 0.0F),
                MobSpawnType.NATURAL, null, forced);
        // Added to the level only after finalizing, so it enters the world with its realm already
        // set.
        level.m_7967_(npc);
        return npc;
    }

    static Component nameplate(WanderingCultivatorEntity npc) throws Exception {
        // realmStageComponent is private and static (invoked with a null receiver), so reflection
        // reads the nameplate text without rendering.
        Method words = WanderingCultivatorRenderer.class.getDeclaredMethod("realmStageComponent", WanderingCultivatorEntity.class);
        words.setAccessible(true);
        return (Component) words.invoke(null, npc);
    }

    @Test
    void aMortalCultivatorIsBornAtHomeOnTheFirstLayerAndClimbsLayerByLayer() throws Exception {
        ServerLevel level = Game.overworld();
        WanderingCultivatorEntity npc = spawned(level, Game.freshSpot(), "mortal", null);
        try {
            assertEquals(Realm.MORTAL, npc.getRealm());
            assertEquals(SubStage.EARLY, npc.getSubStage(), "a mortal starts at the first layer");
            assertEquals(1, ((NpcLayerHolder) npc).realmexp$shownLayer());
            assertEquals("minecraft:overworld", ((NpcHomeHolder) npc).realmexp$homeWorld(), "stamped with the world it was born in");
            // Absorbing exactly one bar's qi and then ticking the autonomy step moves up one
            // layer. The bar restarts below the old maximum, the maximum grows, and the substage
            // stays EARLY.
            long first = npc.getMaxCultivation();
            npc.absorbCultivationQi(first);
            npc.tickNpcCultivationAutonomy();
            assertEquals(2, ((NpcLayerHolder) npc).realmexp$shownLayer());
            assertTrue(npc.getCultivationProgress() < first, "the bar starts over");
            assertEquals(SubStage.EARLY, npc.getSubStage(), "a layer within the stage, no breakthrough");
            assertTrue(npc.getMaxCultivation() > first);
            // The nameplate check only asks that the text contain the digit 2.
            assertTrue(nameplate(npc).getString().contains("2"), "the nameplate names the layer: " + nameplate(npc).getString());
        } finally {
            npc.m_146870_();
        }
    }

    @Test
    void nearACultivatorAtRestNobodyPicksAFight() {
        ServerLevel level = Game.overworld();
        BlockPos at = Game.freshSpot();
        WanderingCultivatorEntity hunter = spawned(level, at, "qi_refining", "early");
        WanderingCultivatorEntity prey = spawned(level, at.m_7918_(3, 0, 0), "qi_refining", "early");
        WanderingCultivatorEntity sitter = spawned(level, at.m_7918_(0, 0, 3), "qi_refining", "early");
        SeatEntity seat = ModEntities.SEAT.get().m_20615_(level);
        try {
            // Morality -500 makes the hunter evil, so its first target request sticks.
            MoralityHelper.setMorality(hunter, -500);
            hunter.m_6710_(prey);
            assertEquals(prey, hunter.m_5448_(), "an evil cultivator takes its prey");
            // The target is cleared before the sitter is seated, so the second request starts from
            // no target.
            hunter.m_6710_(null);
            seat.m_6027_(sitter.m_20185_(), sitter.m_20186_(), sitter.m_20189_());
            level.m_7967_(seat);
            // Forcing the sitter onto a seat at its own position is what isMeditatingOnCushion
            // then reports.
            sitter.m_7998_(seat, true);
            assertTrue(sitter.isMeditatingOnCushion());
            hunter.m_6710_(prey);
            // With a meditator three blocks from the hunter, the same target request is refused.
            assertEquals(null, hunter.m_5448_(), "not near one who meditates");
        } finally {
            sitter.m_8127_();
            for (Entity e : new Entity[] {hunter, prey, sitter, seat}) e.m_146870_();
        }
    }

    @Test
    void aDemonicCultivatorPreysEvenOnACreativePlayer() {
        ServerPlayer player = Game.player();
        WanderingCultivatorEntity npc = spawned(player.m_284548_(), player.m_20183_().m_7918_(3, 0, 0), "qi_refining", "early");
        try {
            // Creative mode is set and confirmed first, since the check under test turns on it.
            player.m_143403_(GameType.CREATIVE);
            assertTrue(player.m_7500_());
            MoralityHelper.setMorality(npc, 0);
            // At morality 0 the creative player is rejected, and the same call at -500 accepts
            // them.
            assertFalse(npc.isCombatTargetPhysicallyValid(player, false), "a creative player is no target");
            MoralityHelper.setMorality(npc, -500);
            assertTrue(npc.isCombatTargetPhysicallyValid(player, false), "but prey to the demonic path");
        } finally {
            player.m_143403_(GameType.SURVIVAL);
            npc.m_146870_();
        }
    }

    @Test
    void theBloodEssenceOfTheSlainRisesInsteadOfLyingInTheCorpse() {
        ServerLevel level = Game.overworld();
        BlockPos at = Game.freshSpot();
        WanderingCultivatorEntity npc = spawned(level, at, "qi_refining", "early");
        // An item put in the cultivator's inventory gives the corpse something carried to check
        // for.
        npc.m_35311_().m_19173_(new ItemStack(Items.f_42416_));
        // An overwhelming hit kills the cultivator at once, so the corpse exists right after.
        npc.m_6469_(level.m_269111_().m_269425_(), 10_000.0F);
        assertFalse(npc.m_6084_());
        // Takes the first corpse within two blocks of the body, and the test fails if none was
        // made.
        CorpseEntity corpse = level.m_45976_(CorpseEntity.class, npc.m_20191_().m_82400_(2.0)).stream().findFirst().orElseThrow();
        boolean carried = false;
        // Scans every loot slot: the carried item must turn up, and no slot may hold a human blood
        // essence item.
        for (int i = 0; i < corpse.loot().m_6643_(); i++) {
            carried |= corpse.loot().m_8020_(i).m_41720_() == Items.f_42416_;
            assertFalse(corpse.loot().m_8020_(i).m_41720_() instanceof HumanBloodEssenceItem, "but not his essence");
        }
        assertTrue(carried, "what he carried lies in the corpse");
        // Instead of lying in the corpse, the essence appears as a RisenEssence entity within
        // three blocks.
        assertFalse(level.m_45976_(RisenEssence.class, npc.m_20191_().m_82400_(3.0)).isEmpty(), "it rose over the body");

        ServerPlayer player = Game.player();
        CorpseEntity mine = CorpseEntity.create(level, player);
        // For a player's corpse, appendPlayerEssenceLoot adds nothing and returns 0, with the
        // random source seeded at 1 so the run repeats.
        assertEquals(0, CorpseDeathHandler.appendPlayerEssenceLoot(player, mine, RandomSource.m_216335_(1L)));
        assertTrue(mine.loot().m_7983_(), "a player's essence rises too");
    }

    @Test
    void aBeastShowsItsLayerOverItsHead() {
        ServerLevel level = Game.overworld();
        XuanGuiEntity beast = ModEntities.XUAN_GUI.get().m_20615_(level);
        BlockPos at = Game.freshSpot();
        beast.m_6027_(at.m_123341_(), at.m_123342_(), at.m_123343_());
        level.m_7967_(beast);
        try {
            // orElseThrow fails the test if the beast lacks the cultivation capability.
            BeastCultivationData data = BeastCapability.get(beast).orElseThrow();
            data.setRealm(Realm.GOLDEN_CORE);
            data.addQi(1_000_000L);
            // The mirror sync copies the beast's cultivation to what NpcLayerHolder reports, so
            // the layer read next reflects the added qi.
            beast.syncCultivationMirror();
            int layer = ((NpcLayerHolder) beast).realmexp$shownLayer();
            assertTrue(layer > 0, "the beast's layer is synced");
            // The overhead text must contain the layer number written as digits.
            assertTrue(CultivatorOverheadRenderer.realmStage(beast).getString().contains(String.valueOf(layer)),
                    CultivatorOverheadRenderer.realmStage(beast).getString());
        } finally {
            beast.m_146870_();
        }
    }

    @Test
    void aCultivatorLeavingAFullPeakTakesTheBestFoundation() {
        WanderingCultivatorEntity npc = spawned(Game.overworld(), Game.freshSpot(), "qi_refining", "peak");
        try {
            // Layer 13 at the peak is the last step, so a full bar there lets the autonomy tick
            // start the breakthrough and return true.
            npc.setQiLayer(13L);
            npc.absorbCultivationQi(npc.getMaxCultivation());
            assertTrue(npc.tickNpcCultivationAutonomy(), "a full bar at the last peak step starts the breakthrough");
            // Ticking one past BREAKTHROUGH_TICKS lets the breakthrough finish before the realm is
            // read.
            Game.host().tick(WanderingCultivatorEntity.BREAKTHROUGH_TICKS + 1);
            assertEquals(Realm.FOUNDATION_BUILDING, npc.getRealm());
            CompoundTag saved = new CompoundTag();
            // The chosen foundation dao is read back from the saved tag under FoundationDao.
            npc.m_20240_(saved);
            assertEquals("HEAVEN", saved.m_128461_("FoundationDao"), "the whole peak opened the best foundation");
        } finally {
            npc.m_146870_();
        }
    }

    @Test
    void aWoundedCultivatorRunningWithTreasureSlipsAwayThroughTheVoid() {
        ServerPlayer player = LayerBreakthroughTest.standIn(Game.freshSpot());
        ServerLevel level = player.m_284548_();
        BlockPos at = player.m_20183_().m_7918_(6, 0, 0);
        WanderingCultivatorEntity npc = spawned(level, at, "qi_refining", "early");
        ItemEntity loot = new ItemEntity(level, at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                new ItemStack(SpiritualWater.set(WaterGrade.LOW).bucket().get()));
        level.m_7967_(loot);
        try {
            // Health set to a fifth of its maximum makes the cultivator wounded, which the void
            // step needs.
            npc.m_21153_(npc.m_21233_() * 0.2F);
            // Allows up to 60 ticks for it to take the bucket, stopping as soon as TreasureRun
            // sees it carrying.
            for (int t = 0; t < 60 && !TreasureRun.carrying(npc); t++) Game.host().tick(1);
            assertTrue(TreasureRun.carrying(npc), "he took the water and runs from the player");
            double jump = 0.0;
            // Over at most five ticks, the largest move in a single tick is kept. A step of 8
            // blocks or more counts as slipping through the void, and reaching it ends the loop
            // early.
            for (int t = 0; t < 5 && jump < 8.0; t++) {
                Vec3 was = npc.m_20182_();
                Game.host().tick(1);
                jump = Math.max(jump, npc.m_20182_().m_82554_(was));
            }
            assertTrue(jump >= 8.0, "once he runs, a wounded carrier steps through the void: " + jump);
        } finally {
            npc.m_146870_();
            loot.m_146870_();
        }
    }

    @Test
    void theDetailPageShowsReadableFigures() {
        WanderingCultivatorEntity npc = spawned(Game.overworld(), Game.freshSpot(), "foundation_building", "middle");
        Minecraft mc = Minecraft.m_91087_();
        try {
            // 123,456 qi and one tick give a nonzero layer and a progress figure to format.
            npc.absorbCultivationQi(123_456L);
            npc.tickNpcCultivationAutonomy();
            int layer = ((NpcLayerHolder) npc).realmexp$shownLayer();
            assertTrue(layer > 0);
            mc.m_91152_(new WanderingCultivatorScreen(npc));
            GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            // Renders the opened detail screen once into graphics that record every text drawn.
            mc.f_91080_.m_88315_(g, 0, 0, 0.0F);
            List<String> lines = g.texts.stream().map(GuiGraphics.Text::text).toList();
            // The raw "progress / max" text must be absent, and only its readableRatio form may be
            // drawn.
            String raw = npc.getCultivationProgress() + " / " + npc.getMaxCultivation();
            assertTrue(lines.contains(NpcLayers.readableRatio(raw)) && !lines.contains(raw), lines.toString());
        } finally {
            // The screen is closed in finally so later client tests do not draw over it.
            mc.m_91152_(null);
            npc.m_146870_();
        }
    }
}
