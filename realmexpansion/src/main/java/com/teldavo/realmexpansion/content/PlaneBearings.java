package com.teldavo.realmexpansion.content;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PlaneBearings {

    static final String WHERE_KEY = "message.teldavo_realm_expansion.myriad.where";
    static final String WHERE_FAR_KEY = "message.teldavo_realm_expansion.myriad.where_far";
    static final String WAY_KEY = "message.teldavo_realm_expansion.myriad.way.";
    static final String PLANE_KEY = "plane.teldavo_realm_expansion.";

    private PlaneBearings() {
    }

    /**
     * The arithmetic of a bearing, free of dimensions and players: a compass way
     * from a fraction of a turn, a rounded distance, a grouped count.
     */
    public static final class Rules {

        private Rules() {
        }

        /** The eight ways, in order from the east, one per eighth of a turn. */
        public static final String[] WAYS = {"east", "south_east", "south", "south_west",
                "west", "north_west", "north", "north_east"};

        /** Distances are rounded to the nearest {@code ROUND} blocks. */
        public static final int ROUND = 100;

        /** Ticks after arriving before the bearing is told. */
        public static final int DELAY_TICKS = 20;

        /**
         * The way for a fraction of a turn, rounded to the nearest of the eight.
         */
        public static String way(double turns) {
            double t = turns - Math.floor(turns);
            int i = Math.floorMod(Math.round(t * WAYS.length), WAYS.length);
            return WAYS[i];
        }

        /**
         * A distance, rounded to the nearest {@code ROUND} blocks, and never below
         * {@code ROUND}; a non-positive distance also gives {@code ROUND}.
         */
        public static long rounded(double blocks) {
            if (!(blocks > 0)) {
                return ROUND;
            }
            return Math.max(ROUND, Math.round(blocks / ROUND) * ROUND);
        }

        /** A number with grouped thousands: {@code 4,300,000}. */
        public static String grouped(long n) {
            return String.format(java.util.Locale.ROOT, "%,d", n);
        }
    }

    /** Players arriving in the sky realm, with the ticks left before they are told their bearing. */
    private static final Map<UUID, Integer> ARRIVING = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!"teldavo_realm_expansion:sky_realm".equals(event.getTo().m_135782_().toString())) {
            return;
        }
        ARRIVING.put(player.m_20148_(), Rules.DELAY_TICKS);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        Integer left = ARRIVING.get(player.m_20148_());
        if (left == null) {
            return;
        }
        if (left > 0) {
            ARRIVING.put(player.m_20148_(), left - 1);
            return;
        }
        ARRIVING.remove(player.m_20148_());
        tell(player);
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ARRIVING.remove(event.getEntity().m_20148_());
    }

    /**
     * Tell the player, in the sky realm, which plane stands here and how far and
     * which way its nearest border lies.
     */
    public static void tell(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (!"teldavo_realm_expansion:sky_realm".equals(Universe.idOf(level.m_46472_()))) {
            return;
        }
        if (!(level.m_7726_().m_8481_().m_62218_() instanceof MyriadPlanes.Source source)) {
            return;
        }
        try {
            MyriadPlanes.Rules.Map map = source.mapFor(level.m_7726_().m_214994_().m_224579_());
            int x = player.m_146903_();
            int z = player.m_146907_();
            int plane = map.plane(x, z);
            List<String> names = source.names();
            if (plane < 0 || plane >= names.size()) {
                return;
            }
            Component name = Component.m_237115_(PLANE_KEY + names.get(plane))
                    .m_130940_(ChatFormatting.GOLD);
            double[] border = map.nearestBorder(x, z);
            Component line = border[0] < 0
                    ? Component.m_237110_(WHERE_FAR_KEY, name,
                    Rules.grouped(500000L))
                    : Component.m_237110_(WHERE_KEY, name,
                    Rules.grouped(Rules.rounded(border[0])),
                    Component.m_237115_(WAY_KEY + Rules.way(border[1])));
            player.m_213846_(line.m_6881_().m_130940_(ChatFormatting.GRAY));
        } catch (RuntimeException planesAreOproar) {
            /* The bearing is best-effort; on failure nothing is said. */
        }
    }
}
