/*
 * Turns a cultivator's layer into chat text for NPC lines. shownLayer finds the layer through
 * NpcLayerHolder and unwraps CultivatorLike wrappers to their entity; saysItsOwnLayer says whether
 * the NPC reports its own Qi Refining layer; withLayer and withHome attach the layer or a home
 * name to a message copy.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.entity.npc.CultivatorLike;
import com.teldavo.cultivation.entity.npc.WanderingCultivatorEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class NpcLayerText {

    private NpcLayerText() {}

    /**
     * Returns 0 when no layer can be read. The entity != cultivator check stops a CultivatorLike
     * whose asEntity returns itself from recursing forever.
     */
    public static int shownLayer(Object cultivator) {
        if (cultivator instanceof NpcLayerHolder holder) {
            // Any Throwable from the holder, errors included, falls back to 0 rather than
            // propagating.
            try {
                return holder.realmexp$shownLayer();
            } catch (Throwable notReady) {
                return 0;
            }
        }
        if (cultivator instanceof CultivatorLike like) {
            Object entity = like.asEntity();
            if (entity != cultivator) {
                return shownLayer(entity);
            }
        }
        return 0;
    }

    public static boolean saysItsOwnLayer(Object cultivator) {
        // True only for a WanderingCultivatorEntity in QI_REFINING with qiLayer of at least 1. Any
        // Throwable from those calls gives false.
        Object entity = cultivator instanceof CultivatorLike like ? like.asEntity() : cultivator;
        try {
            return entity instanceof WanderingCultivatorEntity npc
                    && npc.getRealm() == Realm.QI_REFINING
                    && npc.qiLayer() >= 1L;
        } catch (Throwable olderBuild) {
            return false;
        }
    }

    public static MutableComponent withLayer(Component text, int layer) {
        MutableComponent out = text == null ? Component.m_237119_() : text.m_6881_();
        // A layer of 0 or less leaves the copied text unchanged. Layer 5 appends the npc_layer
        // translation with argument 5.
        if (layer <= 0) {
            return out;
        }
        return out.m_7220_(Component.m_237110_("hud.teldavo_realm_expansion.npc_layer", layer));
    }

    /** 把洞府名接在消息后面；没有洞府就原样返回。 */
    public static MutableComponent withHome(Component text, Component home) {
        MutableComponent out = text == null ? Component.m_237119_() : text.m_6881_();
        if (home == null) {
            return out;
        }
        return out.m_7220_(home);
    }
}
