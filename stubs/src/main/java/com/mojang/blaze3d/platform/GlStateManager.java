/* Stand-in for Minecraft's GlStateManager (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum DestFactor {
        ONE,
        ZERO
    }

    public enum SourceFactor {
        ONE,
        SRC_ALPHA
    }
}
