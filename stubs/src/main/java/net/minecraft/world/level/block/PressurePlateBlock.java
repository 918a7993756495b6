/* Stand-in for Minecraft's PressurePlateBlock (plain stand-in written from the mod's callers). */
package net.minecraft.world.level.block;

public class PressurePlateBlock {
    public static class Sensitivity {
    }
}
