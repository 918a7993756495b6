/* Stand-in for the config-extension mod's HudPlacement (plain stand-in written from the mod's callers). */
package com.teldavo.configext.client;

import com.teldavo.configext.config.ExtendedConfig;

/** Where the HUD goes when the position setting is on; y is -1 when it is off. A negative x counts from the right. */
public final class HudPlacement {
    private HudPlacement() {
    }

    public static int x(int screenWidth) {
        int x = ExtendedConfig.CLIENT_HUD_X.get();
        return x < 0 ? Math.max(0, screenWidth + x) : Math.min(x, Math.max(0, screenWidth - 1));
    }

    public static int y() {
        return Boolean.TRUE.equals(ExtendedConfig.CLIENT_HUD_USE_POSITION.get()) ? ExtendedConfig.CLIENT_HUD_Y.get() : -1;
    }
}
