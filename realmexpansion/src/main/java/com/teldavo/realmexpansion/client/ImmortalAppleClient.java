/*
 * Registers an item colour handler on the mod bus so the immortal apple's base layer takes the
 * immortal grade tint.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.ImmortalApple;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tints the apple's base layer with the immortal grade colour rather than using a second
 * texture.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
		bus = Mod.EventBusSubscriber.Bus.MOD,
		value = Dist.CLIENT)
public final class ImmortalAppleClient {

	private ImmortalAppleClient() {}

	@SubscribeEvent
	public static void onItemColors(RegisterColorHandlersEvent.Item event) {
		// The mask keeps only the RGB bits of the grade tint. The value is computed once, when the
		// handler is registered.
		int tint = WaterGrade.IMMORTAL.tint() & 0xFFFFFF;
		// Layer 0 takes the tint, and every other layer returns white, which leaves it unchanged.
		event.register((stack, layer) -> layer == 0 ? tint : 0xFFFFFFFF,
				ImmortalApple.APPLE.get());
	}
}
