/* Stand-in for the base mod teldavo_cultivation's MoralityHelper (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Morality runs from -1000 (evil) to 1000 (righteous); it is kept in the body's persistent data. */
public final class MoralityHelper {
    public static final String KEY = "teldavo_cultivation.morality";
    public static final int MIN = -1000, MAX = 1000, RIGHTEOUS_FROM = 200, EVIL_FROM = -200;

    private MoralityHelper() {
    }

    public static int morality(Entity body) {
        return body == null ? 0 : body.getPersistentData().m_128451_(KEY);
    }

    public static void setMorality(Entity body, int value) {
        if (body != null) body.getPersistentData().m_128405_(KEY, Math.max(MIN, Math.min(MAX, value)));
    }

    public static int playerMorality(ServerPlayer player) {
        return morality(player);
    }

    public static boolean isRighteous(int morality) {
        return morality >= RIGHTEOUS_FROM;
    }

    public static boolean isEvil(int morality) {
        return morality <= EVIL_FROM;
    }

    /** Evil bodies draw harder bolts, righteous ones softer. */
    public static float applyTribulationDamageMultiplier(int morality, float damage) {
        if (isEvil(morality)) return damage * 1.5F;
        if (isRighteous(morality)) return damage * 0.8F;
        return damage;
    }

    /** "Morality: 250 (Righteous)" */
    public static Component fullLineComponent(int morality) {
        String band = isEvil(morality) ? "evil" : isRighteous(morality) ? "righteous" : "neutral";
        ChatFormatting colour = isEvil(morality) ? ChatFormatting.RED
                : isRighteous(morality) ? ChatFormatting.GOLD : ChatFormatting.GRAY;
        return Component.m_237110_("morality.teldavo_cultivation.line", morality,
                Component.m_237115_("morality.teldavo_cultivation." + band)).m_130940_(colour);
    }
}
