/* Stand-in for the config-extension mod's ExtendedConfig (plain stand-in written from the mod's callers). */
package com.teldavo.configext.config;

import net.minecraftforge.common.ForgeConfigSpec;

/** The config-extension mod's client settings: where it places the cultivation HUD. */
public final class ExtendedConfig {
    public static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();
    public static final ForgeConfigSpec.BooleanValue CLIENT_HUD_USE_POSITION;
    public static final ForgeConfigSpec.IntValue CLIENT_HUD_X;
    public static final ForgeConfigSpec.IntValue CLIENT_HUD_Y;
    public static final ForgeConfigSpec CLIENT_SPEC;

    static {
        BUILDER.push("hud");
        CLIENT_HUD_USE_POSITION = BUILDER.define("usePosition", false);
        CLIENT_HUD_X = BUILDER.defineInRange("x", 4, -4096, 4096);
        CLIENT_HUD_Y = BUILDER.defineInRange("y", 4, 0, 4096);
        BUILDER.pop();
        CLIENT_SPEC = BUILDER.build();
    }

    private ExtendedConfig() {
    }
}
