/*
 * Deepens the sky and fog colour above a level's troposphere, using layer data from
 * SkyLayersPacket.heard keyed by Universe.idOf for the level. here() returns null when there is no
 * level, when UniverseGravity.standsDown() holds, or when nothing was heard. sky() and onFogColour
 * pack the incoming colour into 0xRRGGBB, pass it with the height and a light factor to
 * SkyLayers.Rules.sky, and unpack the result. Nothing changes for layers without air or at or
 * below the troposphere, and weatherless reports that same condition for a given height.
 */
package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SkyLayers;
import com.teldavo.realmexpansion.content.SpaceSwitch;
import com.teldavo.realmexpansion.content.Universe;
import com.teldavo.realmexpansion.content.UniverseGravity;
import com.teldavo.realmexpansion.network.SkyLayersPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "teldavo_realm_expansion",
        bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class LayeredSky {

    private LayeredSky() {
    }

    public static SkyLayers.Rules.Layers here(ClientLevel level) {
        if (level == null || UniverseGravity.standsDown()) {
            return null;
        }
        SkyLayersPacket told = SkyLayersPacket.heard(
                Universe.idOf(level.m_46472_()));
        return told == null ? null : told.layers();
    }

    /**
     * Gives the light factor handed to SkyLayers.Rules.sky, with the outer call bounded by 0 and
     * 1.
     */
    static double light(ClientLevel level, float partialTick) {
        return Mth.m_14036_(
                Mth.m_14089_(level.m_46942_(partialTick)
                        * (float) (Math.PI * 2)) * 2.0F + 0.5F,
                0.0F, 1.0F);
    }

    public static Vec3 sky(ClientLevel level, net.minecraft.world.phys.Vec3 eye,
                           float partialTick, Vec3 own) {
        SkyLayers.Rules.Layers layers = here(level);
        // Returns the given colour unchanged, including a null own, whenever there is nothing to
        // deepen.
        if (layers == null || own == null || eye == null
                || !layers.air() || eye.f_82480_ <= layers.troposphere()) {
            return own;
        }
        int deepened = SkyLayers.Rules.sky(layers, eye.f_82480_,
                rgb(own.f_82479_, own.f_82480_, own.f_82481_), light(level, partialTick));
        // Unpacks each 8-bit channel back to 0 to 1, e.g. 0x80 gives 128/255, about 0.502.
        return new Vec3(((deepened >> 16) & 0xFF) / 255.0,
                ((deepened >> 8) & 0xFF) / 255.0,
                (deepened & 0xFF) / 255.0);
    }

    public static boolean weatherless(double y) {
        Minecraft mc = Minecraft.m_91087_();
        SkyLayers.Rules.Layers layers = here(mc.f_91073_);
        return layers != null && layers.air() && y > layers.troposphere();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onFogColour(ViewportEvent.ComputeFogColor event) {
        // Leaves the fog untouched while SpaceSwitch is dormant.
        if (SpaceSwitch.dormant()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        SkyLayers.Rules.Layers layers = here(mc.f_91073_);
        double y = event.getCamera().m_90583_().f_82480_;
        if (layers == null || !layers.air() || y <= layers.troposphere()) {
            return;
        }
        int own = rgb(event.getRed(), event.getGreen(), event.getBlue());
        int deepened = SkyLayers.Rules.sky(layers, y, own,
                light(mc.f_91073_, (float) event.getPartialTick()));
        event.setRed(((deepened >> 16) & 0xFF) / 255.0F);
        event.setGreen(((deepened >> 8) & 0xFF) / 255.0F);
        event.setBlue((deepened & 0xFF) / 255.0F);
    }

    /**
     * Packs red into bits 16 to 23, green into 8 to 15 and blue into 0 to 7.
     */
    static int rgb(double r, double g, double b) {
        return channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    static int channel(double value) {
        // Clamps to 0 to 1 before rounding, so 0.5 gives 128 and 1.7 gives 255.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, value)) * 255.0);
    }
}
