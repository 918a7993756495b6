/* Stand-in for Minecraft's Biome (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/** A biome: whether it rains or snows there, how warm it is, and the mobs it spawns. */
public class Biome {
    /** A biome by its id, in the running server's biome registry. */
    public static final Codec<Holder<Biome>> f_47431_ = Codec.STRING.flatXmap(
            id -> {
                Registry<Biome> biomes = biomes();
                Biome biome = biomes == null ? null : biomes.m_7745_(new ResourceLocation(id));
                return biome == null ? DataResult.error(() -> "Unknown biome " + id) : DataResult.success(biomes.m_263177_(biome));
            },
            biome -> biome.m_203543_().map(key -> DataResult.success(key.m_135782_().toString()))
                    .orElseGet(() -> DataResult.error(() -> "Unnamed biome " + biome)));

    private static Registry<Biome> biomes() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_206579_().m_175515_(Registries.f_256952_);
    }

    private final boolean hasPrecipitation;
    private final float temperature;
    private final MobSpawnSettings mobSettings;

    public Biome(boolean hasPrecipitation, float temperature, MobSpawnSettings mobSettings) {
        this.hasPrecipitation = hasPrecipitation;
        this.temperature = temperature;
        this.mobSettings = mobSettings;
    }

    public boolean m_264473_() {
        return hasPrecipitation;
    }

    public float m_47554_() {
        return temperature;
    }

    public MobSpawnSettings m_47518_() {
        return mobSettings;
    }
}
