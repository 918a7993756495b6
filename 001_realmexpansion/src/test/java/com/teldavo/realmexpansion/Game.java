package com.teldavo.realmexpansion;

import launcher.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** What the tests share: the game booted once per JVM (a client joined to its server), and a fresh place for each test. */
public final class Game {
    private static int spots;

    private Game() {
    }

    public static Host host() {
        return Host.get();
    }

    public static ServerPlayer player() {
        return Host.get().player;
    }

    public static ServerLevel overworld() {
        return Host.get().server.m_129783_();
    }

    /** A place at ground level that no other test has used: each call is 1000 blocks further east. */
    public static synchronized BlockPos freshSpot() {
        host();
        return new BlockPos(1000 * ++spots, 64, 0);
    }
}
