/* Stand-in for Minecraft's Biome (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;

/** A biome: whether it rains or snows there, how warm it is, and the mobs it spawns. */
public class Biome {
    /** Biomes are looked up in a data-driven registry that is not loaded here; nothing decodes or encodes. */
    public static final Codec<Holder<Biome>> f_47431_ = Codec.STRING.flatXmap(
            id -> DataResult.error(() -> "No biome registry to find " + id + " in"),
            biome -> DataResult.error(() -> "No biome registry to name " + biome + " from"));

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
