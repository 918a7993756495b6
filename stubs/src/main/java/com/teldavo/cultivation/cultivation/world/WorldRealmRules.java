/* Stand-in for the base mod teldavo_cultivation's WorldRealmRules (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.world;

import com.teldavo.cultivation.cultivation.realm.Realm;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The mortal (human) world holds cultivators back: from Nascent Soul on, gains there are slowed
 * and the way up is closed.
 */
public final class WorldRealmRules {
    /** First realm the human world presses on. */
    public static final Realm HUMAN_CEILING = Realm.NASCENT_SOUL;

    private WorldRealmRules() {
    }

    public static boolean humanWorld(ResourceKey<Level> world) {
        return world != null && "minecraft:overworld".equals(String.valueOf(world.m_135782_()));
    }

    public static boolean pressured(ResourceKey<Level> world, Realm realm) {
        return humanWorld(world) && realm != null && realm.majorRank() >= HUMAN_CEILING.majorRank();
    }

    public static boolean slowGains(ResourceKey<Level> world, Realm realm) {
        return pressured(world, realm);
    }
}
