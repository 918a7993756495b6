/*
 * Keeps, per entity id, the last layer and realm ordinal synced to the client, and turns them into
 * the realm line shown under a name. accept writes entries, and layerOf and realmOf read them.
 * withLayer combines both through Rules.form to choose between the caller's own line and one with
 * the layer appended. The shared static map KNOWN is kept bounded by forgetGone and is emptied by
 * onLeave.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.realmexpansion.HeavenLadder;
import com.teldavo.realmexpansion.QiLayers;
import com.teldavo.realmexpansion.content.NpcLayerText;
import com.teldavo.realmexpansion.content.NpcLayers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntPredicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side record of the layer and realm last synced for each entity, used
 * to append the layer to the realm shown under an entity's name.
 *
 * <p>The record is bounded: once it holds {@link #MOST_REMEMBERED} entries,
 * entries for entities no longer in the client level are dropped, and if that
 * is not enough the record is cleared. It is also cleared on logout.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BeastLayerTags {
    private BeastLayerTags() {}

    /**
     * Maps an entity id to a two-slot array: slot 0 holds the layer and slot 1 the realm ordinal,
     * as indexed in Realm.values().
     */
    private static final Map<Integer, int[]> KNOWN = new HashMap<>();
    /** Size at which entries for entities no longer in the level are dropped. */
    static final int MOST_REMEMBERED = 4000;

    /**
     * Which form the realm line takes once a layer is known.
     */
    public enum Form {
        /** No layer, or a layer at a realm without one: the name stands alone. */
        NONE,
        /** Qi refining: the realm with its qi stage, followed by the layer. */
        QI_LAYER,
        /** A laddered realm: the realm with the stage of the layer, followed by the layer. */
        STAGE_LAYER,
        /** A layered realm: the realm followed by the layer. */
        LAYER
    }

    /**
     * The decisions of {@link BeastLayerTags}, with the realm facts handed in
     * instead of read.
     */
    public static final class Rules {
        private Rules() {}

        /**
         * Layers outside 1 to 13 give NONE whatever the realm, so layer 14 at qi refining still
         * shows nothing. The checks run in order: qi refining wins, then laddered, then layered,
         * so a realm that is both laddered and layered gives STAGE_LAYER.
         */
        public static Form form(int layer, boolean isQiRefining, boolean isLaddered, boolean layered) {
            if (layer < 1 || layer > 13) return Form.NONE;
            if (isQiRefining) return Form.QI_LAYER;
            if (isLaddered) return Form.STAGE_LAYER;
            if (layered) return Form.LAYER;
            return Form.NONE;
        }

        /**
         * Drops every entry whose id fails {@code hearable}; if the map still
         * holds {@code most} or more entries, clears it.
         */
        public static void forget(Map<Integer, int[]> known, IntPredicate hearable, int most) {
            // Removing through the key set view edits the map in place, so the caller's own map is
            // the one pruned.
            known.keySet().removeIf(id -> !hearable.test(id));
            // Example with most at 4000: if 3990 ids survive the prune, they are kept. If all 4000
            // survive, the map is emptied entirely.
            if (known.size() >= most) known.clear();
        }
    }

    /** Records a synced layer and realm ordinal; a layer of zero or less forgets the entity. */
    public static void accept(int id, int layer, int realm) {
        if (layer <= 0) { KNOWN.remove(id); return; }
        // Pruning runs only when a new id arrives at the bound, and updating an id already held
        // never prunes. After the put the map therefore never holds more than MOST_REMEMBERED
        // entries.
        if (KNOWN.size() >= MOST_REMEMBERED && !KNOWN.containsKey(id)) forgetGone();
        KNOWN.put(id, new int[]{layer, realm});
    }

    public static int layerOf(int id) {
        int[] known = KNOWN.get(id);
        return known == null ? 0 : known[0];
    }

    public static Realm realmOf(int id) {
        int[] known = KNOWN.get(id);
        if (known == null) return null;
        Realm[] realms = Realm.values();
        // An ordinal outside the current Realm values gives null, which withLayer treats as no
        // known realm.
        return known[1] >= 0 && known[1] < realms.length ? realms[known[1]] : null;
    }

    /**
     * The realm line with the known layer appended. Returns {@code theirs} when
     * no layer or realm is known, when the form is {@link Form#NONE}, or when
     * building the line fails.
     */
    public static Component withLayer(Component realmWords, Component stageWords, Component theirs, int id) {
        // A failure here must cost only this line, not the caller's label.
        try {
            int layer = layerOf(id);
            Realm realm = realmOf(id);
            if (layer <= 0 || realm == null || realmWords == null) return theirs;
            // pastQi is passed negated as isQiRefining, so only Realm.QI_REFINING takes the
            // QI_LAYER form.
            boolean pastQi = realm != Realm.QI_REFINING;
            boolean ladder = NpcLayers.laddered(realm);
            return switch (Rules.form(layer, !pastQi, ladder, HeavenLadder.Rules.layered(realm.name()))) {
                // The qi stage comes from qiStage(layer), and NpcLayerText then appends the layer
                // number to the realm-and-stage words.
                case QI_LAYER -> NpcLayerText.withLayer(
                        PublicCultivationProfile.realmStage(realmWords, qiStage(layer).displayName()), layer);
                case STAGE_LAYER -> NpcLayerText.withLayer(
                        PublicCultivationProfile.realmStage(realmWords, com.teldavo.realmexpansion.content.NpcLayers.Layout.stageOf(layer).displayName()), layer);
                case LAYER -> NpcLayerText.withLayer(realmWords, layer);
                case NONE -> theirs;
            };
        } catch (Throwable keepTheirWords) {
            return theirs;
        }
    }

    /** The qi refining stage for a layer, falling back to the shared layout. */
    public static SubStage qiStage(int layer) {
        // QiLayers is asked first; a null from it falls back to NpcLayers.Layout, so a layer
        // QiLayers does not map still gets a stage.
        SubStage theirs = QiLayers.qiStageOf(layer);
        return theirs != null ? theirs : com.teldavo.realmexpansion.content.NpcLayers.Layout.stageOf(layer);
    }

    // ---- gone -----------------------------------------------------------------------

    /** Drops entries for entities no longer in the client level. */
    static void forgetGone() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // An id counts as present only while a client level exists and m_6815_ finds it there.
        // With no level, every entry is dropped.
        Rules.forget(KNOWN, id -> level != null && level.m_6815_(id) != null, MOST_REMEMBERED);
    }

    @SubscribeEvent
    public static void onLeave(ClientPlayerNetworkEvent.LoggingOut e) {
        // Clearing on logout keeps ids recorded in one session from being matched against entities
        // in the next.
        KNOWN.clear();
    }
}
