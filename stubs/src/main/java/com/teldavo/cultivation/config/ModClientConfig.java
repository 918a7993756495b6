/* Stand-in for the base mod teldavo_cultivation's ModClientConfig (plain stand-in written from the mod's callers). */
package com.teldavo.cultivation.config;

/** The base mod's client settings. */
public final class ModClientConfig {
    /** Where the cultivation HUD sits. */
    public enum HudPosition {
        TOP_LEFT(false), TOP_RIGHT(true), BOTTOM_LEFT(false), BOTTOM_RIGHT(true);

        private final boolean rightAligned;

        HudPosition(boolean rightAligned) {
            this.rightAligned = rightAligned;
        }

        public boolean isRightAligned() {
            return rightAligned;
        }
    }

    private static volatile HudPosition hudPosition = HudPosition.TOP_LEFT;

    private ModClientConfig() {
    }

    public static HudPosition hudPosition() {
        return hudPosition;
    }

    public static void setHudPosition(HudPosition position) {
        hudPosition = position == null ? HudPosition.TOP_LEFT : position;
    }
}
