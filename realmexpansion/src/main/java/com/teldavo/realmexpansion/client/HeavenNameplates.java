/*
 * Keeps a client-side record of each entity's heaven, stored as a realm and a layer under the
 * entity id. The record is filled through accept and read whenever a player's nameplate is drawn,
 * where the name from HeavenLadder is added in gold through a translation key. Logging out clears
 * the record.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.HeavenLadder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A player's nameplate shows where they have climbed to, for entities whose heaven the client
 * has been told about.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
		value = Dist.CLIENT,
		bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HeavenNameplates {

	private HeavenNameplates() {}

	/**
	 * Values are two-element arrays holding realm then layer, which is the order onNameTag reads
	 * them in.
	 */
	private static final Map<Integer, int[]> SEEN = new HashMap<>();

	/** Records an entity's heaven; a realm of zero or below forgets it. */
	public static void accept(int entityId, int realm, int layer) {
		// Sending a realm of 0 or below is how an entry gets dropped.
		if (realm <= 0) {
			SEEN.remove(entityId);
		} else {
			SEEN.put(entityId, new int[]{realm, layer});
		}
	}

	@SubscribeEvent
	public static void onNameTag(RenderNameTagEvent event) {
		// Only players are relabelled, even if some other entity id was recorded.
		if (!(event.getEntity() instanceof Player)) {
			return;
		}

		int[] heaven = SEEN.get(event.getEntity().m_19879_());
		if (heaven == null) {
			return;
		}

		Component realm = HeavenLadder.name(heaven[0], heaven[1])
				.m_130940_(ChatFormatting.GOLD);
		event.setContent(Component.m_237110_(
				"realm.teldavo_realm_expansion.heaven.nameplate",
				event.getContent(), realm));
	}

	@SubscribeEvent
	public static void onLeave(ClientPlayerNetworkEvent.LoggingOut event) {
		// Entity ids only mean something within one connection, so the stale entries are dropped.
		SEEN.clear();
	}
}
