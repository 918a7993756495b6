/*
 * Builds the layer parts of NPC display text. shownLayer and saysItsOwnLayer look through a
 * CultivatorLike to its entity and treat any failure as having no layer. qiStageWords uses them
 * with QiLayers to name a qi refining stage followed by its layer out of 13. withLayer and
 * withHome only append to a fresh component and never return null.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.realm.SubStage;
import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;
import com.teldavo.realmexpansion.QiLayers;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class NpcLayerText {
    private NpcLayerText() {}

    /** The layer a cultivator shows, or 0 when it has none or reading it fails. */
    public static int shownLayer(Object cultivator) {
        if (cultivator instanceof NpcLayerHolder holder) {
            try {
                // Any throwable counts as no layer, so a holder that cannot answer shows nothing.
                return holder.realmexp$shownLayer();
            } catch (Throwable missingSurface) {
                return 0;
            }
        }
        // One hop to the entity, never back to the same object.
        if (cultivator instanceof CultivatorLike like) {
            Object entity = like.asEntity();
            // The identity check stops the recursion when asEntity hands back the same object. A
            // different object is tried in turn.
            if (entity != cultivator) {
                return shownLayer(entity);
            }
        }
        return 0;
    }

    /** True only for a qi refining wanderer that carries its own layer. */
    public static boolean saysItsOwnLayer(Object cultivator) {
        // Unwraps one CultivatorLike. Anything else is tested as it is.
        Object entity = cultivator instanceof CultivatorLike like
                ? like.asEntity() : cultivator;
        try {
            return entity instanceof WanderingCultivatorEntity npc
                    && npc.getRealm() == Realm.QI_REFINING
                    && npc.qiLayer() >= 1L;
        } catch (Throwable olderBuild) {
            return false;
        }
    }

    /** The text with the layer appended, out of 13. */
    public static MutableComponent withLayer(Component text, int layer) {
        return withLayer(text, layer, 13);
    }

    /** The text with "layer of total" appended; a layer of 0 or less adds nothing. */
    public static MutableComponent withLayer(Component text, int layer, int total) {
        // Built on text.m_6881_(), or on an empty component when text is null, and that result is
        // what gets appended to.
        MutableComponent out = text == null ? Component.m_237119_() : text.m_6881_();
        if (layer <= 0) {
            return out;
        }
        // The max keeps the total from falling below the layer, so layer 15 with a total of 13
        // reads as 15 of 15.
        return out.m_7220_(Component.m_237110_(
                "hud.teldavo_realm_expansion.npc_layer", layer, Math.max(layer, total)));
    }

    /** The qi refining stage name with the layer, or null when none can be told. */
    public static MutableComponent qiStageWords(Object cultivator) {
        if (!saysItsOwnLayer(cultivator)) {
            return null;
        }
        Object entity = cultivator instanceof CultivatorLike like
                ? like.asEntity() : cultivator;
        try {
            if (!(entity instanceof WanderingCultivatorEntity npc)) {
                return null;
            }
            long layer = npc.qiLayer();
            int count = 13;
            // Only layers 1 to 13 are named. Layer 14 or more returns null instead of being
            // clamped.
            if (layer < 1L || layer > count) {
                return null;
            }
            SubStage stage = QiLayers.qiStageOf(layer);
            // The int cast is exact because layer was checked to be 1..13.
            return stage == null
                    ? null
                    : withLayer(stage.displayName(), (int) layer, count);
        } catch (Throwable olderBuild) {
            return null;
        }
    }

    /** The text with the home appended at its end, if there is one. */
    public static MutableComponent withHome(Component text, Component home) {
        MutableComponent out = text == null ? Component.m_237119_() : text.m_6881_();
        if (home == null) {
            return out;
        }
        return out.m_7220_(home);
    }
}
