/*
 * Registers a client-side item color handler for each spirit bottle, one per water grade, so the
 * bottle's first layer shows that grade's tint.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SpiritBottle;
import com.teldavo.realmexpansion.content.WaterGrade;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 灵性瓶染色——用水的色调，称那瓶里是哪一等的水。 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class SpiritBottleClient {

    private SpiritBottleClient() {}

    @SubscribeEvent
    public static void onItemColors(RegisterColorHandlersEvent.Item event) {
        for (WaterGrade grade : WaterGrade.values()) {
            // Masking with 0xFFFFFF keeps only the RGB bytes of the grade's tint; each loop pass
            // captures its own tint in the lambda.
            int tint = grade.tint() & 0xFFFFFF;
            event.register((stack, layer) -> layer == 0 ? tint : -1,
                    SpiritBottle.BOTTLES.get(grade).get());
        }
    }
}
