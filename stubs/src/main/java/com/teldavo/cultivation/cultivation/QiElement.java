/* Stand-in for the base mod teldavo_cultivation's QiElement (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.cultivation;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum QiElement {
    NEUTRAL, METAL, WOOD, WATER, FIRE, EARTH, THUNDER, WIND, ICE;

    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public MutableComponent displayName() {
        return Component.m_237115_("element.teldavo_cultivation." + id());
    }

    public static QiElement byId(String id) {
        for (QiElement element : values()) if (element.id().equals(id)) return element;
        return null;
    }
}
