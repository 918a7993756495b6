/* Stand-in for the base mod teldavo_cultivation's BeastCapability (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.beast;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Every mob can cultivate as a beast; its record is kept in its persistent data between loads. */
public final class BeastCapability {
    public static final String SAVE_KEY = "teldavo_cultivation.beast";

    private static final Map<Entity, BeastCultivationData> HELD = Collections.synchronizedMap(new WeakHashMap<>());

    private BeastCapability() {
    }

    public static Optional<BeastCultivationData> get(Entity entity) {
        if (!(entity instanceof Mob)) return Optional.empty();
        return Optional.of(HELD.computeIfAbsent(entity, BeastCapability::attach));
    }

    private static BeastCultivationData attach(Entity entity) {
        BeastCultivationData data = new BeastCultivationData();
        CompoundTag saved = entity.getPersistentData();
        if (saved.m_128441_(SAVE_KEY)) data.load(saved.m_128469_(SAVE_KEY));
        return data;
    }

    public static void save(Entity entity) {
        BeastCultivationData data = HELD.get(entity);
        if (data != null) entity.getPersistentData().m_128365_(SAVE_KEY, data.save());
    }
}
