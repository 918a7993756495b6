/*
 * Drives the shared test player's cultivation data through breakthroughs and checks the layer
 * counters the mod mixes into it, read by casting the data to interfaces such as IMortalLayerInfo
 * and IGenericLayerInfo. Each test first rewrites the player's live capability data with playerAt,
 * so every test starts from a known place even though all of them share one player and leave it
 * changed. breakThrough fills the bar and calls advanceOnSuccess, which is how each climb is made.
 * The tests cover climbing each realm, the roll reset, saving and copying, a new life, the maximum
 * sent to the client and the heaven ladder.
 */
package com.teldavo.realmexpansion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.CultivationDifficulty;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.event.BreakthroughAnimationHandler;
import com.teldavo.cultivation.event.CapabilityEvents;
import com.teldavo.realmexpansion.config.RealmExpansionConfig;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The layer mixins on the base mod's CultivationData: each breakthrough climbs one layer of a realm. */
class LayerBreakthroughTest {

    /**
     * Runs once after the whole class, because every test leaves the shared player somewhere past
     * a fresh mortal.
     */
    @AfterAll
    static void mortalAgain() {
        freshMortal();
    }

    /** The player's own cultivation data, set back to a body at the given place (easy difficulty: rolls always win). */
    static CultivationData playerAt(Realm realm, SubStage stage, long qiLayer) {
        // The live capability object is kept and overwritten through NBT, so casts to the layer
        // interfaces see the reset too. A fresh data object supplies the defaults for everything
        // not set here, and the difficulty is written into the tag as the EASY ordinal before
        // loading.
        CultivationData data = CultivationCapability.get(Game.player()).orElseThrow();
        CultivationData fresh = new CultivationData();
        fresh.setRealm(realm);
        fresh.setSubStage(stage);
        fresh.setQiLayer(qiLayer);
        CompoundTag tag = fresh.serializeNBT();
        tag.m_128405_("Difficulty", CultivationDifficulty.EASY.ordinal());
        data.deserializeNBT(tag);
        return data;
    }

    /** Puts the shared player back to a fresh mortal, as the other tests expect to find him. */
    static void freshMortal() {
        CultivationCapability.get(Game.player()).orElseThrow().deserializeNBT(new CultivationData().serializeNBT());
        // After the reset the new state is sent to the client, so the client does not keep the
        // previous test's realm.
        CapabilityEvents.syncToClient(Game.player());
    }

    /** Puts the shared player, standing still, at a place in the overworld. */
    static ServerPlayer standIn(BlockPos at) {
        ServerPlayer player = Game.player();
        // The +0.5 on x and z places the player at the centre of the given block rather than on
        // its corner.
        player.m_8999_(Game.overworld(), at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        return player;
    }

    /** Fills the bar and breaks through, as a won roll does. */
    static void breakThrough(CultivationData data) {
        // The bar is filled first so the step sees a full bar, as it would after a real roll;
        // advanceOnSuccess then climbs exactly one layer or stage.
        data.setCultivationProgress(data.getMaxCultivation());
        data.advanceOnSuccess();
    }

    @Test
    void mortalIsClimbedLayerByLayerAndPaysAsItGoes() {
        // Starts at layer 1 of the mortal realm; the first requirement is kept so the second
        // layer's larger one can be compared with it.
        CultivationData data = playerAt(Realm.MORTAL, SubStage.EARLY, 1);
        IMortalLayerInfo mortal = (IMortalLayerInfo) data;
        int total = RealmExpansionConfig.mortalLayerCount();
        assertEquals(1, mortal.realmexp$peekMortalLayer());
        assertEquals(total, mortal.realmexp$peekMortalTotalLayers());
        long first = data.getMaxCultivation();
        breakThrough(data);
        assertEquals(Realm.MORTAL, data.getRealm(), "one layer up, still mortal");
        assertEquals(2, mortal.realmexp$peekMortalLayer());
        // Climbing a layer empties the bar back to 0.
        assertEquals(0L, data.getCultivationProgress());
        assertTrue(data.getMaxCultivation() > first, "each layer asks more than the one before");
        while (data.getSubStage() == SubStage.EARLY) breakThrough(data);
        assertEquals(SubStage.MIDDLE, data.getSubStage(), "the stage follows the layer");
        while (data.getRealm() == Realm.MORTAL) breakThrough(data);
        assertEquals(Realm.QI_REFINING, data.getRealm(), "the last layer leaves the realm");
        // The second mortal mark counts the layers paid for, which after leaving the realm must
        // equal the configured layer count.
        assertEquals(total, mortal.realmexp$mortalMarks()[1], "every layer paid once");
        assertTrue(data.getAttrConstitution() > 0, "the stages cleared paid an all-attribute bonus");
    }

    @Test
    void qiRefiningLayersFollowTheQiLayerAndPeakStepsLeadToFoundation() {
        CultivationData data = playerAt(Realm.QI_REFINING, SubStage.EARLY, 1);
        IQiRefiningLayerInfo qi = (IQiRefiningLayerInfo) data;
        int total = qi.realmexp$peekQiRefiningTotalLayers();
        // The qi refining layer count must match the locked preset, and each layer adds the
        // configured gain to the qi sea attribute.
        assertEquals(RealmExpansionConfig.LOCKED_PRESET.layerCount(), total);
        int attrs = data.getAttrQiSea();
        breakThrough(data);
        assertEquals(2, qi.realmexp$peekQiRefiningLayer());
        assertEquals(2L, data.getQiLayer(), "the base mod's qi layer keeps in step");
        assertEquals(SubStage.EARLY, data.getSubStage());
        assertEquals(attrs + RealmExpansionConfig.QI_REFINING_LAYER_ATTRIBUTE_GAIN.get(), data.getAttrQiSea());
        while (data.getRealm() == Realm.QI_REFINING) {
            // While climbing, the layer never passes the total; the realm must end at foundation
            // building, starting from its first layer.
            assertTrue(qi.realmexp$peekQiRefiningLayer() <= total);
            breakThrough(data);
        }
        assertEquals(Realm.FOUNDATION_BUILDING, data.getRealm());
        assertEquals(1, ((IFoundationLayerInfo) data).realmexp$peekFoundationLayer());
    }

    @Test
    void foundationAndLaterRealmsHaveLayersToo() {
        // The qi layer passed here is 13; foundation layers still start at 1, so one breakthrough
        // leaves layer 2 and the same realm.
        CultivationData data = playerAt(Realm.FOUNDATION_BUILDING, SubStage.EARLY, 13);
        IFoundationLayerInfo foundation = (IFoundationLayerInfo) data;
        breakThrough(data);
        assertEquals(2, foundation.realmexp$peekFoundationLayer());
        assertEquals(Realm.FOUNDATION_BUILDING, data.getRealm());
        while (data.getRealm() == Realm.FOUNDATION_BUILDING) breakThrough(data);
        IGenericLayerInfo generic = (IGenericLayerInfo) data;
        assertEquals(Realm.GOLDEN_CORE, data.getRealm());
        assertEquals(1, generic.realmexp$peekGenericLayer(Realm.GOLDEN_CORE));
        // Golden core's second layer must ask a different maximum from its first.
        long first = data.getMaxCultivation();
        breakThrough(data);
        assertEquals(2, generic.realmexp$peekGenericLayer(Realm.GOLDEN_CORE));
        assertNotEquals(first, data.getMaxCultivation());
    }

    @Test
    void eachLayerClimbedSpendsTheRoll() {
        // In each of the four realms one recorded failure is cleared by a single breakthrough,
        // which must still leave the player in the same realm.
        for (Realm realm : new Realm[]{Realm.MORTAL, Realm.QI_REFINING, Realm.FOUNDATION_BUILDING, Realm.GOLDEN_CORE}) {
            CultivationData data = playerAt(realm, SubStage.EARLY, 1);
            data.progression().addFailure();
            breakThrough(data);
            assertEquals(realm, data.getRealm(), "a layer, not the realm");
            assertEquals(0, data.progression().failures(), realm + ": the next layer is a fresh roll");
        }
    }

    @Test
    void layerMarksAreSavedCarriedAndStartOverInANewLife() {
        CultivationData data = playerAt(Realm.GOLDEN_CORE, SubStage.EARLY, 13);
        breakThrough(data);
        CompoundTag saved = data.serializeNBT();
        // One breakthrough from the first golden core layer is saved as 2 under
        // "realmexp_layer_golden_core"; loading that tag into fresh data and copyFrom onto fresh
        // data must both keep layer 2.
        assertEquals(2, saved.m_128451_("realmexp_layer_golden_core"));
        CultivationData loaded = new CultivationData();
        loaded.deserializeNBT(saved);
        assertEquals(2, ((IGenericLayerInfo) loaded).realmexp$peekGenericLayer(Realm.GOLDEN_CORE));

        CultivationData respawned = new CultivationData();
        respawned.copyFrom(data);
        assertEquals(2, ((IGenericLayerInfo) respawned).realmexp$genericMarks().get(Realm.GOLDEN_CORE));

        // A new life clears both the mortal payment count and the generic layer marks.
        data.resetForNewLifePreservingPreferences();
        assertEquals(0, ((IMortalLayerInfo) data).realmexp$mortalMarks()[1], "a new life is paid again");
        assertTrue(((IGenericLayerInfo) data).realmexp$genericMarks().isEmpty());
        // Two mortal breakthroughs reach layer 3; after the realm is forced to qi refining,
        // dispersal must return true and put the mortal layer back at 1.
        data = playerAt(Realm.MORTAL, SubStage.EARLY, 1);
        breakThrough(data);
        breakThrough(data);
        data.setRealm(Realm.QI_REFINING);
        assertTrue(data.dispersalReturnToMortal());
        assertEquals(1, ((IMortalLayerInfo) data).realmexp$peekMortalLayer(), "a dispersed body climbs mortal again from the first layer");
    }

    @Test
    void theClientShowsTheMaximumTheServerServed() throws Exception {
        CultivationData data = playerAt(Realm.QI_REFINING, SubStage.MIDDLE, 5);
        AtomicReference<CompoundTag> sent = new AtomicReference<>();
        // The client tag is built on a thread named "Server thread"; join waits for it, and the
        // tag that thread wrote is then visible here.
        Thread server = new Thread(() -> sent.set(data.serializeNBTForClient()), "Server thread");
        server.start();
        server.join();
        long served = sent.get().m_128454_("teldavo_realm_expansion.served_max");
        assertEquals(data.getMaxCultivation(), served);
        CultivationData client = new CultivationData();
        // The served maximum is raised by 7 in the tag, so the client can only show that number by
        // reading it: served 500 must show 507, whatever it would reckon itself.
        sent.get().m_128356_("teldavo_realm_expansion.served_max", served + 7);
        client.deserializeNBT(sent.get());
        assertEquals(served + 7, client.getMaxCultivation(), "the client takes the server's number, not its own reckoning");
    }

    @Test
    void onTheHeavenLadderTheBarAndTheStepsAreTheLaddersAndTheyTravelWithTheBody() throws InterruptedException {
        CultivationData data = playerAt(Realm.TRUE_IMMORTAL, SubStage.EARLY, 13);
        while (BreakthroughAnimationHandler.pending(data)) Thread.sleep(50); // a breakthrough another test pressed still plays
        IHeavenState heaven = (IHeavenState) data;
        // Puts the data on the ladder at true immortal, layer 2, with no progress; the finally
        // block clears this so later tests never start on the ladder, even after a failed
        // assertion.
        heaven.realmexp$setHeaven("TRUE_IMMORTAL", 2, 0L);
        try {
            // On the ladder, the maximum is the ladder's requirement, a breakthrough is only
            // possible once the bar is full, and the filled bar is copied into the ladder's own
            // progress.
            assertEquals(HeavenLadder.requirement(data), data.getMaxCultivation());
            assertFalse(data.canBreakthrough());
            data.setCultivationProgress(data.getMaxCultivation());
            assertTrue(data.canBreakthrough());
            assertEquals(data.getMaxCultivation(), heaven.realmexp$heavenProgress(), "the ladder's bar follows");
            // After advanceOnSuccess the realm must still be true immortal and the ladder layer 2.
            data.advanceOnSuccess();
            assertEquals(Realm.TRUE_IMMORTAL, data.getRealm(), "the base mod's step does not run on the ladder");
            assertEquals(2, heaven.realmexp$heavenLayer());

            // Saving and loading must carry the ladder layer and the bar, and copyFrom must carry
            // the ladder's realm name.
            CompoundTag saved = data.serializeNBT();
            CultivationData loaded = new CultivationData();
            loaded.deserializeNBT(saved);
            assertEquals(2, ((IHeavenState) loaded).realmexp$heavenLayer());
            assertEquals(data.getCultivationProgress(), loaded.getCultivationProgress());
            CultivationData respawned = new CultivationData();
            respawned.copyFrom(data);
            assertEquals("TRUE_IMMORTAL", ((IHeavenState) respawned).realmexp$heavenRealm());
        } finally {
            heaven.realmexp$setHeaven("", 0, 0L);
        }
    }
}
