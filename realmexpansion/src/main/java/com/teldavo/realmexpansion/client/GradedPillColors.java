package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.GradedPills;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Tints the inferior and top pills of every route so they tell themselves apart at a glance.
 *
 * <p>Layer zero, the pill's body, takes the step colour; other layers are left untinted.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
		bus = Mod.EventBusSubscriber.Bus.MOD,
		value = Dist.CLIENT)
public final class GradedPillColors {

	/** The inferior pill is a dull grey. */
	static final int INFERIOR = 0xA6A6A6;

	static final int TOP = 0xFFF0C8;

	private GradedPillColors() {}

	@SubscribeEvent
	public static void onItemColors(RegisterColorHandlersEvent.Item event) {
		for (Map<GradedPills.Step, RegistryObject<Item>> steps : GradedPills.PILLS.values()) {
			event.register((stack, layer) -> layer == 0 ? INFERIOR : 0xFFFFFFFF,
					steps.get(GradedPills.Step.INFERIOR).get());
			event.register((stack, layer) -> layer == 0 ? TOP : 0xFFFFFFFF,
					steps.get(GradedPills.Step.TOP).get());
		}
	}
}
