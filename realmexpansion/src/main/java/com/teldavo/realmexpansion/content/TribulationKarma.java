/*
 * Lets a cultivator's karma change the tribulation that comes for them. share reads the player's
 * morality from the cultivation mod and turns it into a percent: a righteous cultivator's storm
 * comes lighter, an evil one's heavier. Rules.karmic scales the wave and bolt counts by that
 * percent, never below one of each, and tell names the change to the player.
 */
package com.teldavo.realmexpansion.content;

import com.teldavo.cultivation.cultivation.MoralityHelper;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Karma makes a tribulation longer or shorter: its waves and bolts grow or shrink by the karma's
 * share.
 */
public final class TribulationKarma {

    private TribulationKarma() {}

    static final String KEY = "message.teldavo_realm_expansion.tribulation_karma.";

    /** Pure rules. */
    public static final class Rules {

        private Rules() {}

        /** The share a righteous cultivator's storm changes by, and an evil one's, in percent. */
        public static final int RIGHTEOUS = -20, EVIL = 20;

        /** The share of a cultivator who is righteous, evil, or neither. */
        public static int share(boolean righteous, boolean evil) {
            return righteous ? RIGHTEOUS : evil ? EVIL : 0;
        }

        /** {@code {waves, bolts}} changed by {@code share} percent, each at least one. */
        public static int[] karmic(int waves, int bolts, int share) {
            return new int[] { scaled(waves, share), scaled(bolts, share) };
        }

        /** A count changed by {@code share} percent and rounded; 5 at -20% is 4, at +20% is 6. */
        static int scaled(int count, int share) {
            if (count < 1 || share == 0) return count;
            long s = Math.round(count * (100.0 + Math.max(-100, share)) / 100.0);
            return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, s));
        }
    }

    /** The player's karma share, in percent; 0 when it cannot be read. */
    public static int share(ServerPlayer player) {
        try {
            int morality = MoralityHelper.playerMorality(player);
            return Rules.share(MoralityHelper.isRighteous(morality), MoralityHelper.isEvil(morality));
        } catch (Throwable unread) {
            return 0;
        }
    }

    /** Tell the player how their karma changed the storm. */
    public static void tell(ServerPlayer player, int share) {
        if (player == null || share == 0) return;
        player.m_5661_(Component.m_237110_(KEY + (share < 0 ? "less" : "more"), Math.abs(share) + "%")
                .m_130940_(share < 0 ? ChatFormatting.GREEN : ChatFormatting.RED), false);
    }
}
