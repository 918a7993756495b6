/* Stand-in for the sect add-on mod's TmBeastNameTags (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.client;

import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.beast.BeastCultivationData;
import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Captions over cultivating beasts: their realm in the name tag and a realm line above them. */
public final class TmBeastNameTags {
    /** The caption last drawn over each beast, by entity id. */
    private static final Map<Integer, Component> CAPTIONS = new ConcurrentHashMap<>();

    private TmBeastNameTags() {
    }

    @SubscribeEvent
    public static void onRender(RenderLivingEvent.Post<?, ?> event) {
        BeastCultivationData data = BeastCapability.get(event.getEntity()).orElse(null);
        if (data == null) return;
        Component caption = PublicCultivationProfile.realmStage(
                BeastProgressionRules.beastDisplayName(data.getRealm()), Component.m_237119_());
        CAPTIONS.put(event.getEntity().m_19879_(), caption);
    }

    @SubscribeEvent
    public static void onNameTag(RenderNameTagEvent event) {
        BeastCultivationData data = BeastCapability.get(event.getEntity()).orElse(null);
        if (data == null) return;
        event.setContent(Component.m_237110_("tag.teldavo_sects.beast",
                event.getContent(), BeastProgressionRules.beastDisplayName(data.getRealm())));
    }

    public static Component captionOf(int entityId) {
        return CAPTIONS.get(entityId);
    }
}
