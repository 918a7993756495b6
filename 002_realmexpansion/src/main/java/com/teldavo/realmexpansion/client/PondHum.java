package com.teldavo.realmexpansion.client;

import com.teldavo.realmexpansion.content.SafeZone;
import com.teldavo.realmexpansion.content.SpiritualWaterField;
import com.teldavo.realmexpansion.content.WaterGrade;
import com.teldavo.realmexpansion.content.WaterNumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * A soft hum played at the player while he stands inside a spiritual pond. Its volume follows the
 * best grade of water he is in; silent where there is none.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", value = Dist.CLIENT)
public final class PondHum {

    private static boolean wasInside;
    private static int sinceLast;

    private PondHum() {}

    /**
     * How loud, how often, and whether the hum is heard at all.
     */
    public static final class Rules {
        private Rules() {}

        public static final float PITCH = 0.8f;

        /** Ticks between repeats while the player stays inside. */
        public static final int PERIOD = 80;

        public static float volume(WaterGrade tier) {
            return tier == null ? 0.0f : 0.2f + 0.05f * tier.ordinal();
        }

        /** True on entering, and again only after a full period inside. */
        public static boolean due(boolean wasInside, boolean isInside, int sinceLast) {
            return isInside && (!wasInside || sinceLast >= PERIOD);
        }

        /** The better of two waters; a missing one never wins. */
        public static WaterGrade better(WaterGrade a, WaterGrade b) {
            if (a == null) return b;
            if (b == null) return a;
            return b.ordinal() > a.ordinal() ? b : a;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (mc.f_91073_ == null || player == null || mc.m_91104_()) return;

        WaterGrade tier = null;
        if (WaterNumbers.pondHum) {
            for (SpiritualWaterField.Pond pond : SpiritualWaterDome.nearby()) {
                if (pond.tier() == null) continue;
                if (!SafeZone.inside(pond.box(), pond.reach(), player.m_20185_(), player.m_20186_(), player.m_20189_())) continue;
                tier = Rules.better(tier, pond.tier());
            }
        }

        boolean inside = tier != null;
        if (sinceLast < Rules.PERIOD) sinceLast++;

        // Played at the player's position, on entering and then once per period while inside.
        if (Rules.due(wasInside, inside, sinceLast)) {
            mc.m_91106_().m_120367_(new SimpleSoundInstance(SoundEvents.f_11737_, SoundSource.AMBIENT,
                    Rules.volume(tier), Rules.PITCH, SoundInstance.m_235150_(),
                    player.m_20185_(), player.m_20186_(), player.m_20189_()));
            sinceLast = 0;
        }
        wasInside = inside;
    }
}
