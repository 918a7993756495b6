/*
 * Decides when the world's realm ceiling is lifted for a player and tells players who are held by
 * it. liftedFor combines the mortal-world check, the open-way-up setting and whether any space is
 * awake, reading space state from the network packet on the client and from SkyLines on the
 * server. toldInstead swaps the cultivation mod's "not ready" message for the ceiling message when
 * progress is full but the world still forbids advancing. A five-second player check sends the
 * ceiling message at most once per dimension, tracked per player in TOLD until pressure ends or
 * the player logs out.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.CultivationCapability;
import com.teldavo.cultivation.cultivation.CultivationData;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.cultivation.cultivation.world.WorldRealmRules;
import com.teldavo.realmexpansion.network.SkyLinesPacket;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <b>The mortal world has an upper limit.</b>
 *
 * <p>The world ceiling is lifted only in a mortal world when the way up is
 * open and no space is awake. A player held by the ceiling is told so, once
 * per dimension, and a "not ready" breakthrough line is replaced by the
 * ceiling line when the progress is full but the world holds the player.</p>
 */
@Mod.EventBusSubscriber(modid = "teldavo_realm_expansion", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldCeiling {

    /** Message shown when the world ceiling holds the player back. */
    public static final String HOLDS_LINE =
            "message.teldavo_realm_expansion.world_ceiling.holds";

    /** The cultivation mod's "breakthrough not ready" message key. */
    static final String NOT_READY =
            "message.teldavo_cultivation.breakthrough.not_ready";

    /** Ticks between checks of whether the player is pressured. */
    static final int LOOK_TICKS = 100;

    private WorldCeiling() {}

    /** Pure rules. */
    public static final class Rules {

        private Rules() {}

        /**
         * The ceiling is lifted in a mortal world with the way up open, while
         * neither our space nor another space is awake.
         */
        public static boolean lifted(boolean mortalWorld, boolean openWayUp,
                                     boolean ourSpaceAwake, boolean anotherSpace) {
            // All four conditions must hold; any awake space keeps the ceiling in place even in a
            // mortal world with the way open.
            return openWayUp && mortalWorld && !ourSpaceAwake && !anotherSpace;
        }

        /** Advancing is allowed if the cultivation mod allows it or the ceiling is lifted. */
        public static boolean mayAdvance(boolean theirAnswer, boolean lifted) {
            return theirAnswer || lifted;
        }

        /** Progress grew while the ceiling was lifted. */
        public static boolean inFull(long progressBefore, long progressAfter, boolean lifted) {
            // Both values must come from the same player: before 40 and after 55 while lifted
            // gives true, equal values give false.
            return lifted && progressAfter > progressBefore;
        }

        /**
         * A "not ready" line for full progress that the world holds back.
         */
        public static boolean fullButHeld(boolean notReadyLine, long progress, long max,
                                          boolean worldHolds) {
            // A max of 0 never counts as full; progress 500 of max 500 while held gives true, and
            // 600 of 500 counts too.
            return notReadyLine && worldHolds && max > 0 && progress >= max;
        }

        /** The given line, or empty when it is missing or the ceiling is lifted. */
        public static String named(String siblingLine, boolean lifted) {
            // Any lifted ceiling turns the line into an empty string instead of null.
            return siblingLine == null || siblingLine.isEmpty() || lifted ? "" : siblingLine;
        }

        /**
         * Tell the player when pressured, not lifted, and not yet told in this
         * dimension.
         */
        public static boolean tell(boolean underPressure, boolean lifted, boolean alreadyToldHere) {
            return underPressure && !lifted && !alreadyToldHere;
        }
    }

    /** Whether any other space is awake, read from the client or server side. */
    static boolean anotherSpace(boolean clientSide) {
        return clientSide ? SkyLinesPacket.anyHeard() : SkyLines.anyLine();
    }

    /** Whether the world ceiling is lifted for this entity. */
    public static boolean liftedFor(LivingEntity who) {
        if (!(who instanceof Player player) || player.level() == null) return false;
        boolean mortal;
        try {
            // Any failure of the world rules lookup is treated as the ceiling not being lifted.
            mortal = WorldRealmRules.humanWorld(player.level().dimension());
        } catch (Throwable olderVersion) {
            return false;
        }
        return Rules.lifted(mortal,
                UniverseNumbers.openWayUp,
                SpaceSwitch.on(),
                anotherSpace(player.level().isClientSide));
    }

    /**
     * The ceiling line to show instead of a "not ready" line when the
     * player's progress is full but the world holds it back, or null.
     */
    public static Component toldInstead(ServerPlayer player, Component line) {
        try {
            boolean notReady = line != null && line.getContents() instanceof TranslatableContents words
                    && NOT_READY.equals(words.getKey());
            if (!notReady || player == null) return null;
            CultivationData data = CultivationCapability.get(player).orElse(null);
            if (data == null) return null;
            // Held means the cultivation data's world rules refuse the current realm and
            // sub-stage.
            boolean held = !data.worldCultivation().mayAdvance(data.getRealm(), data.getSubStage());
            // notReady is already known to be true here, so the first argument is passed as a
            // constant.
            return Rules.fullButHeld(true, data.getCultivationProgress(),
                    data.getMaxCultivation(), held)
                    ? Component.translatable(HOLDS_LINE) : null;
        } catch (Throwable olderVersion) {
            // Any failure while reading the line or the data falls back to null, leaving the
            // original line to be shown.
            return null;
        }
    }

    /** Dimension in which each player was last told about the ceiling. */
    private static final Map<UUID, String> TOLD = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Uses the player's own tick count, so each player is checked every 100 ticks, five
        // seconds, counted from that player's spawn.
        if (player.tickCount % LOOK_TICKS != 0) return;
        if (player.isSpectator()) return;

        CultivationData data = CultivationCapability.get(player).orElse(null);
        if (data == null) return;
        Realm realm = data.getRealm();
        boolean underPressure;
        try {
            // Pressure requires a realm and a mortal world; any failure in these checks skips this
            // whole pass.
            underPressure = realm != null
                    && WorldRealmRules.humanWorld(player.level().dimension())
                    && WorldRealmRules.pressured(player.level().dimension(), realm);
        } catch (Throwable olderVersion) {
            return;
        }
        String here = player.level().dimension().location().toString();
        if (!underPressure) {
            // forget, so the player is told again when pressured next time
            TOLD.remove(player.getUUID());
            return;
        }
        // A lifted ceiling sends no message but does not clear TOLD either.
        if (!Rules.tell(true, liftedFor(player), here.equals(TOLD.get(player.getUUID())))) return;
        TOLD.put(player.getUUID(), here);
        player.sendSystemMessage(Component.translatable(HOLDS_LINE));
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Clearing on logout means a player who logs back in under pressure is told again.
        TOLD.remove(event.getEntity().getUUID());
    }
}
