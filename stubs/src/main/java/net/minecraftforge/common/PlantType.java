/* Stand-in for Forge's PlantType (plain stand-in written from the mod's callers). */
package net.minecraftforge.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What ground a plant needs; one instance per name. */
public final class PlantType {
    private static final Map<String, PlantType> TYPES = new ConcurrentHashMap<>();

    public static final PlantType PLAINS = get("plains");
    public static final PlantType CROP = get("crop");

    private final String name;

    private PlantType(String name) {
        this.name = name;
    }

    public static PlantType get(String name) {
        return TYPES.computeIfAbsent(name, PlantType::new);
    }

    public String getName() {
        return name;
    }
}
