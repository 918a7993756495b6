package com.teldavo.realmexpansion.content;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Culls natural and chunk-generation hostile spawns in the sky realm. In the verdant
 * biome a share per height band decides; elsewhere every hostile may spawn. When ponds
 * are safe, a spot blessed by a remembered pond refuses hostiles no matter the share.
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SkyRealmSpawns {

    private SkyRealmSpawns() {}

    /** PURE tuning. */
    public static final class Rules {

        /** Top of the low sky. */
        public static final int LOW_TOP = 120;
        /** Top of the middle sky — above it is the high band. */
        public static final int MIDDLE_TOP = 240;

        private Rules() {}

        /** 0 = low sky, 1 = middle sky, 2 = the high band. */
        public static int band(int y) {
            return y < LOW_TOP ? 0 : (y < MIDDLE_TOP ? 1 : 2);
        }

        /** The table's number for a band, clamped to 0..100. */
        public static int share(int band, int low, int middle, int high) {
            int s = band <= 0 ? low : (band == 1 ? middle : high);
            return Math.max(0, Math.min(100, s));
        }

        /** The whole verdict: non-hostiles pass; a blessed spot refuses; otherwise the roll. */
        public static boolean allowed(boolean hostile, boolean blessed,
                                      boolean pondsSafe, int share, double roll) {
            if (!hostile) return true;
            if (pondsSafe && blessed) return false;
            return roll * 100.0 < share;
        }
    }

    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        MobSpawnType how = event.getSpawnType();
        if (how != MobSpawnType.NATURAL && how != MobSpawnType.CHUNK_GENERATION) return;

        ServerLevel level = event.getLevel().m_6018_();
        if (!"teldavo_realm_expansion:sky_realm".equals(Universe.idOf(level.m_46472_()))) return;

        Mob mob = event.getEntity();
        boolean hostile = SafeZone.isHostile(mob);
        if (!hostile) return;

        BlockPos at = BlockPos.m_274561_(event.getX(), event.getY(), event.getZ());
        // outside the verdant biome every hostile may spawn
        int shareNow = !level.m_204166_(at).m_203656_(MyriadPlanes.VERDANT) ? 100
                : Rules.share(Rules.band(at.m_123342_()),
                UniverseNumbers.skyMonstersLow,
                UniverseNumbers.skyMonstersMiddle,
                UniverseNumbers.skyMonstersHigh);

        boolean blessed = UniverseNumbers.skyPondsSafe
                && SpiritualWaterAura.blessedByRememberedPond(level, at);
        if (!Rules.allowed(true, blessed, UniverseNumbers.skyPondsSafe,
                shareNow, level.f_46441_.m_188500_())) {
            event.setResult(Event.Result.DENY);
        }
    }
}
