/* Stand-in for Minecraft's PoseStack (plain stand-in written from the mod's callers). */
package com.mojang.blaze3d.vertex;

public class PoseStack {
    public static class Pose {
    }
}
