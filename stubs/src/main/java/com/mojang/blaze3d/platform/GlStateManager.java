/* Stand-in for Minecraft's GlStateManager (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public static class DestFactor {
    }
    public static class SourceFactor {
    }
}
