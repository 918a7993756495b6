/* Stand-in for the base mod teldavo_cultivation's SubStage (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation.realm;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum SubStage {
    EARLY, MIDDLE, LATE, PEAK;

    /** The following stage; PEAK stays PEAK (leaving it is a realm change). */
    public SubStage next() {
        SubStage[] all = values();
        return all[Math.min(ordinal() + 1, all.length - 1)];
    }

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public MutableComponent displayName() {
        return Component.m_237115_("stage.teldavo_cultivation." + id());
    }
}
