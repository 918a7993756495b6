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
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** At dusk a beast tide rises near a player of the level: a pack of the beasts mod's beasts at one realm. */
public final class BeastTides {
    public static final long DUSK = 12_000L, DAY = 24_000L;
    /** The mark each beast of a tide carries. */
    public static final String TIDE = "teldavo_tide";

    private BeastTides() {
    }

    /** Each level's tick: at dusk, the tide. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level
                && level.m_46468_() % DAY == DUSK) {
            dusk(level.m_7654_(), level, level.m_46468_());
        }
    }

    /** Dusk in a level: a tide starts 24 blocks from one of its players. */
    public static void dusk(MinecraftServer server, ServerLevel level, long dayTime) {
        List<ServerPlayer> players = level.m_6907_();
        if (players.isEmpty()) return;
        ServerPlayer near = players.get(level.m_213780_().m_188503_(players.size()));
        BlockPos centre = near.m_20183_().m_7918_(24, 0, 24);
        String beast = TmBeasts.BEASTS_MOD + ":dire_wolf";
        begin(server, level, centre, beast, beast, beast, 6, TmBeasts.bornAt(beast));
    }

    /** Spawns the tide: {@code size} beasts, the three kinds in turn, all at the given realm and marked. */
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
            beast.getPersistentData().m_128405_(TIDE, 1);
            level.m_7967_(beast);
        }
    }
}
