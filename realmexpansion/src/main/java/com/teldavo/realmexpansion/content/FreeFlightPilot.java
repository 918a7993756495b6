/*
 * Holds at most one player marked as flying, plus a predicate telling whether he has travelled.
 * fly sets both and land clears only the player. Checks compare by reference and read each
 * volatile field once.
 */
package com.teldavo.realmexpansion.content;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

public final class FreeFlightPilot {
    private static volatile Player pilot;
    private static volatile Predicate<Player> mover;

    private FreeFlightPilot() {
    }

    public static void fly(Player player, Predicate<Player> travelled) {
        // The mover is stored before the pilot, so a reader who sees the new pilot also sees its
        // predicate.
        mover = travelled;
        pilot = player;
    }

    public static void land() {
        pilot = null;
    }

    public static boolean flying(Player player) {
        Player current = pilot;
        return current != null && current == player;
    }

    public static boolean travelled(Player player) {
        Player current = pilot;
        if (current == null || current != player) return false;
        Predicate<Player> now = mover;
        return now != null && now.test(player);
    }
}
