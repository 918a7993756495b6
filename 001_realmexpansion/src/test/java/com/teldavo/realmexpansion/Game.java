package com.teldavo.realmexpansion;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import launcher.Host;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * What the tests share: the game booted once per JVM (a client joined to its server), and a fresh place for each test.
 * The game loads every mod found, the stand-ins of the other mods the code names included; a test class tagged
 * {@code @Tag(Game.WITHOUT_OTHER_MODS)} runs in a JVM whose game (and Mixin agent) leaves those out, so that the code's
 * branches for a missing mod run (the pom's {@code other.mods} lists them, the system property {@code launcher.without}
 * carries them).
 */
public final class Game {
    /** The tag of the test classes whose game leaves the other mods out. */
    public static final String WITHOUT_OTHER_MODS = "without-other-mods";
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

    /** The player standing still on bedrock at the spot, his inventory empty, his cultivation data new. */
    public static CultivationData freshMortalAt(BlockPos spot) {
        ServerPlayer player = player();
        overworld().m_7731_(spot.m_7495_(), Blocks.f_50752_.m_49966_(), 3);
        player.m_8999_(overworld(), spot.m_123341_() + 0.5, spot.m_123342_(), spot.m_123343_() + 0.5, 0.0F, 0.0F);
        player.m_20256_(Vec3.f_82478_);
        player.m_150109_().m_6211_();
        CultivationData data = CultivationCapability.get(player).orElseThrow();
        data.deserializeNBT(new CultivationData().serializeNBT());
        return data;
    }

    /** A place at ground level that no other test has used: each call is 1000 blocks further east. */
    public static synchronized BlockPos freshSpot() {
        host();
        return new BlockPos(1000 * ++spots, 64, 0);
    }
}
