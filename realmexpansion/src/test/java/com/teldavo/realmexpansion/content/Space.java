package com.teldavo.realmexpansion.content;

import com.teldavo.realmexpansion.Game;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

/**
 * Space as a server with its worlds switched on has it (space ships asleep): the switch on, then the
 * game's /reload so that the universe reads its files; and asleep again afterwards.
 */
public final class Space {
    private Space() {
    }

    /** Runs the body with space awake and the universe charted from the shipped files. */
    public static void awake(Runnable body) {
        SpaceSwitch.joined(true);
        try {
            Game.host().reload();
            body.run();
        } catch (java.io.IOException unreadable) {
            throw new IllegalStateException(unreadable);
        } finally {
            SpaceSwitch.left();
            Universe.refresh();
        }
    }

    /** The server's level for a world id such as {@code teldavo_realm_expansion:xiao_system}. */
    public static ServerLevel level(String id) {
        return Game.host().server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }
}
