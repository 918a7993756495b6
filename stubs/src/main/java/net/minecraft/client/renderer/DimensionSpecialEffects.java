/* Stand-in for Minecraft's DimensionSpecialEffects (plain stand-in written from the mod's callers). */
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public static class SkyType {
    }
}
