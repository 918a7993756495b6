/* Stand-in for the sect add-on mod's BeastTides (plain stand-in written from the mod's callers). */
package com.teldavo.sectaddon.compat.tm;

import com.teldavo.cultivation.cultivation.beast.BeastCapability;
import com.teldavo.cultivation.cultivation.realm.Realm;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** At dusk a beast tide may rise near a player: a pack of up to three kinds of beasts at one realm. */
public final class BeastTides {
    /** One night in this many brings a tide. */
    public static final int ONE_IN = 7;
    public static final long DUSK = 12_000L, DAY = 24_000L;

    private BeastTides() {
    }

    /** Called each tick with the level's day time; at dusk it may start a tide. */
    public static void dusk(MinecraftServer server, ServerLevel level, long dayTime) {
        if (dayTime % DAY != DUSK || level.m_213780_().m_188503_(ONE_IN) != 0) return;
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return;
        ServerPlayer near = players.get(level.m_213780_().m_188503_(players.size()));
        BlockPos centre = near.m_20183_().m_7918_(24, 0, 24);
        begin(server, level, centre, "minecraft:wolf", "minecraft:spider", "minecraft:polar_bear", 6,
                TmBeasts.bornAt("minecraft:wolf"));
    }

    /** Spawns the tide: {@code size} beasts, the three kinds in turn, all at the given realm. */
    public static void begin(MinecraftServer server, ServerLevel level, BlockPos centre, String first, String second,
            String third, int size, Realm realm) {
        String[] kinds = { first, second, third };
        for (int i = 0; i < size; i++) {
            String kind = kinds[i % kinds.length];
            if (kind == null || kind.isEmpty()) continue;
            EntityType<?> type = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(kind));
            Entity beast = type == null ? null : type.m_20615_(level);
            if (beast == null) continue;
            beast.m_6027_(centre.m_123341_() + 0.5 + (i % 3) - 1, centre.m_123342_(), centre.m_123343_() + 0.5 + (i / 3) - 1);
            BeastCapability.get(beast).ifPresent(data -> data.setRealm(realm));
            level.m_7967_(beast);
        }
    }
}
