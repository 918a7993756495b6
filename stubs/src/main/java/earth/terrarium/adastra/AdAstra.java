/* Stand-in for the mod Ad Astra's mod entry (plain stand-in written from the mod's callers: AdAstraNatives, which
 * listens to its tick events, and AdAstraWorlds, which reads its planet files under data/<namespace>/planets). Its
 * data is the stand-in's too, in data/ad_astra of this module's resources: a few planet files, one of them
 * unreadable, and one planet's dimension, the moon's. */
package earth.terrarium.adastra;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import earth.terrarium.adastra.api.events.AdAstraEvents;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Its planets, read from their files (the world, whether it has oxygen, its temperature): once a second a living thing
 * in a planet's world with no oxygen is hurt, and one in a world colder than {@value #COLDEST} or hotter than
 * {@value #HOTTEST} degrees is frozen or set alight, unless a listener of the tick event answers false for it.
 */
@Mod.EventBusSubscriber(modid = AdAstra.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdAstra {
    public static final String MOD_ID = "ad_astra";
    /** The folder its planet files are in. */
    public static final String PLANETS = "planets";
    static final int COLDEST = -50;
    static final int HOTTEST = 70;

    /** What a planet's world is like for a living thing. */
    record Planet(boolean oxygen, int temperature) {
    }

    private static volatile Map<String, Planet> planets = Map.of();

    private AdAstra() {
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(new SimpleJsonResourceReloadListener(new Gson(), PLANETS) {
            @Override
            protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
                Map<String, Planet> read = new HashMap<>();
                for (JsonElement file : files.values()) {
                    JsonObject planet = file.isJsonObject() ? file.getAsJsonObject() : new JsonObject();
                    // a file without its world, its oxygen or its temperature is no planet
                    if (!planet.has("dimension") || !planet.has("oxygen") || !planet.has("temperature")) continue;
                    read.put(planet.get("dimension").getAsString(),
                            new Planet(planet.get("oxygen").getAsBoolean(), planet.get("temperature").getAsInt()));
                }
                planets = Map.copyOf(read);
            }
        });
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!(living.m_9236_() instanceof ServerLevel level) || living.f_19797_ % 20 != 0) return;
        Planet planet = planets.get(level.m_46472_().m_135782_().toString());
        if (planet == null) return;
        if (!planet.oxygen() && AdAstraEvents.oxygenTicks(level, living)) {
            living.m_6469_(level.m_269111_().m_269063_(), 1.0F);
        }
        boolean cold = planet.temperature() < COLDEST;
        if ((cold || planet.temperature() > HOTTEST) && AdAstraEvents.temperatureTicks(level, living)) {
            if (cold) living.m_6469_(level.m_269111_().m_269109_(), 1.0F);
            else living.m_20254_(2);
        }
    }
}
