/*
 * Lets the ground a cultivator stands on take part in a tribulation. Spiritual land draws part of
 * every bolt off into the earth, and demonic land feeds it, each by its grade. drawn scales one
 * bolt's damage by the land under the struck entity; tell names the ground to a player when a
 * tribulation begins. Anything that is not graded land leaves the bolt as it is.
 */
package com.teldavo.realmexpansion.content;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * The ground under a tribulation: spiritual land softens the bolts, demonic land sharpens them.
 */
public final class TribulationGround {

    private TribulationGround() {}

    static final String KEY = "message.teldavo_realm_expansion.tribulation_ground.";

    /** Pure rules. */
    public static final class Rules {

        private Rules() {}

        /** How much each grade of land draws off, or adds, in percent. */
        public static final int PER_GRADE = 5;

        /**
         * The percent of a bolt that lands on ground of this kind and grade: Inferior spiritual
         * land lets 95 through, Immortal 65; demonic land adds as much.
         */
        public static int percent(boolean demonic, int grade) {
            int change = PER_GRADE * (Math.max(0, grade) + 1);
            return demonic ? 100 + change : Math.max(0, 100 - change);
        }
    }

    /** One bolt's damage after the ground under {@code who} has had its part. */
    public static float drawn(LivingEntity who, float damage) {
        if (who == null || !(damage > 0) || !(who.m_9236_() instanceof ServerLevel level)) return damage;
        LivingLand.LandKind land = LivingLand.landUnder(level, who);
        if (land == null) return damage;
        return damage * Rules.percent(land.demonic(), land.grade().ordinal()) / 100.0F;
    }

    /** Tell a player, as the storm gathers, what the ground under them will do to it. */
    public static void tell(ServerPlayer player) {
        if (player == null) return;
        LivingLand.LandKind land = LivingLand.landUnder(player.m_284548_(), player);
        if (land == null) return;
        int percent = Rules.percent(land.demonic(), land.grade().ordinal());
        player.m_5661_(land.demonic()
                ? Component.m_237110_(KEY + "feeds", (percent - 100) + "%").m_130940_(ChatFormatting.DARK_RED)
                : Component.m_237110_(KEY + "draws", (100 - percent) + "%").m_130940_(ChatFormatting.AQUA), false);
    }
}
