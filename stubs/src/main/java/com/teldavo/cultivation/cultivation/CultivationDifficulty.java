/* Stand-in for the base mod teldavo_cultivation's CultivationDifficulty (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import net.minecraft.network.chat.Component;

public enum CultivationDifficulty {
    EASY, NORMAL, HARD, INFERNO;

    public Component label() {
        return Component.m_237115_("difficulty.teldavo_cultivation." + name().toLowerCase(java.util.Locale.ROOT));
    }
}
