/* Stand-in for Minecraft's MobSpawnSettings (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.biome;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/** The mobs a biome spawns, by category. */
public class MobSpawnSettings {
    public static final MobSpawnSettings f_48338_ = new MobSpawnSettings(Map.of());

    private final Map<MobCategory, Mobs> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings(Map<MobCategory, List<SpawnerData>> spawners) {
        spawners.forEach((category, list) -> this.spawners.put(category, new Mobs(list)));
    }

    public Mobs m_151798_(MobCategory category) {
        return spawners.getOrDefault(category, new Mobs(List.of()));
    }

    /** One kind of mob a biome spawns, with its weight and group size. */
    public record SpawnerData(EntityType<?> f_48404_, int weight, int f_48405_, int f_48406_) {
    }

    /** The mobs of one category. */
    public record Mobs(List<SpawnerData> entries) {
        public boolean m_146337_() {
            return entries.isEmpty();
        }
    }
}
